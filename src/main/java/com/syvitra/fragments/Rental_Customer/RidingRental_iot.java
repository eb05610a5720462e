/*
 * Runs the in-ride bottom sheet for a rental booking. It shows the remaining ride time, sends
 * helmet, handle, engine and park commands to the vehicle through BluetoothHandler, and lets the
 * rider call the owner after a runtime permission check. setupDialog inflates and wires the views
 * and builds the countdown. onResume then loads the booking from shared preferences and starts the
 * countdown at its end time, and onPause stops it. The helmet must be picked before the handle can
 * be toggled, and with both open the first control group is swapped for the second. Parking swaps
 * them back, and only then can the sheet be closed; the end-of-ride dialog saves status 101, hands
 * off to the host activity and disconnects Bluetooth.
 */
package com.syvitra.fragments.Rental_Customer;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvitra.DataModels.RentalBookingData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.UserPermissionData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.BluetoothHandler;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.Utills.TimeElapseCounter_Inverted;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.BluetoothEventHandler;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.TimeElapseListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A simple {@link Fragment} subclass.
 */
public class RidingRental_iot extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {
    /**
     * Parent of the inflated layout, i.e. the sheet container supplied by the dialog, which
     * carries the BottomSheetBehavior.
     */
    private View bottomSheet;
    private ImageView closeIV, maximizeIV, callIV, helmetLockIV, engineStartIV, handleLockIV, parkVehicleIV;
    private TextView expirationDateTime, helmetTV, handleTV, engineTV, parkTV;
    private TextInputLayout estimateCont;
    private BottomSheetBehavior mBottomSheetBehavior;
    private EditText bikeNumberET, bikeDetailsET, rideDurationET;

    /**
     * Shown just before placing a call to the owner and dismissed in onResume when the screen
     * returns, or by either API callback.
     */
    private ProgressDialogCustom progressDialog;
    /**
     * Registered with this fragment as listener, so onResponse and onError below receive its
     * results.
     */
    private ApiCallHandler estimateApiCall;
    /**
     * Host activity cast in setupDialog; stays null if the activity does not implement
     * FragmentToggleListener, and is used by the maximize button and the end-of-ride dialog.
     */
    private FragmentToggleListener mFragmentToggleListener;

    /**
     * firstLL holds the pre-ride controls (helmet and handle) and secondLL the in-ride ones;
     * showInRideButtons and showParkButtons swap which of the two is visible.
     */
    private LinearLayout bikeControlsLL, helmetLockLL, handleLockLL, engineStartLL, parkVehicleLL, firstLL, secondLL;

    /**
     * Built in setupDialog, started in onResume with the booking end time and stopped in onPause.
     */
    private TimeElapseCounter_Inverted mTimeElapseCounter;
    /**
     * The first tap on the handle control sends an explicit lockHandle to the device before the
     * normal toggle runs.
     */
    private boolean isFirstUse = true;

    /**
     * Loaded in onResume; showExpirationDateFormat, shouldShowTimer and the call actions read it,
     * so they depend on onResume having run first.
     */
    private RentalBookingData mData;

    /**
     * Rebuilt by every checkUserPermission call and then read by seekUserPermission and
     * handleRequestPermissionResult, so the check has to run before either of them.
     */
    private ArrayList<UserPermissionData> mUserPermissionAL;


    /*
     * The BottomSheetBehaviour.BottomSheetCallback, which is triggered during changing states.
     * */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            // Dragging the sheet fully down hides it; dismissing here removes the fragment instead
            // of leaving an invisible dialog on screen.
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
                dismiss();
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };

    /*
     *
     *
     * Bluetooth initialization */

    BluetoothHandler mHandler = new BluetoothHandler(getActivity(), new BluetoothEventHandler() {
        // Every device callback only logs. The UI flags and icons are changed in the toggle
        // methods as soon as a command is sent, not when the device confirms it.
        @Override
        public void onDisconnect() {
            Log.i("BluetoothHandler", "onDisconnect");
        }

        @Override
        public void onDisconnectError(String error) {
            Log.i("BluetoothHandler", "error: " + error);
        }

        @Override
        public void onTurnedOn() {
            Log.i("BluetoothHandler", "onTurnedOn");
        }

        @Override
        public void onEngineTurnedOn() {
            Log.i("BluetoothHandler", "onEngineTurnedOn");
        }

        @Override
        public void onEngineTurnedOff() {
            Log.i("BluetoothHandler", "onEngineTurnedOff");
        }

        @Override
        public void onHandleUnlocked() {
            Log.i("BluetoothHandler", "onHandleUnlocked");
        }

        @Override
        public void onHandleLocked() {
            Log.i("BluetoothHandler", "onHandleLocked");
        }

        @Override
        public void onUnlockHelmet() {
            Log.i("BluetoothHandler", "onUnlockHelmet");
        }

        @Override
        public void onTurnOnError(String error) {
            Log.i("BluetoothHandler", "onTurnOnError " + error);
        }

        @Override
        public void connectionSuccess() {
            Log.i("BluetoothHandler", "connectionSuccess");
        }

        @Override
        public void connectionError(String error) {
            Log.i("BluetoothHandler", "connectionError " + error);
        }
    });

    /**
     * Starting state: handle and helmet locked, engine off. Each toggle method reads these flags
     * to decide which command to send next.
     */
    boolean isHandleLocked = true, isHelmetLocked = true, isEngineStarted = false;


    /**
     * Default empty constructor
     */
    public RidingRental_iot() {

    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated without a root because setContentView on the next line puts it inside the
        // dialog's own container.
        View view = View.inflate(getContext(), R.layout.rental_fragment_riding_rental_iot, null);
        dialog.setContentView(view);
        // The parent only exists after setContentView. Its CoordinatorLayout params hold the
        // BottomSheetBehavior that the dialog installed.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // The hide callback is attached only when the container really uses a BottomSheetBehavior.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) view.getParent();
        bikeNumberET = (EditText) view.findViewById(R.id.bikeNumber);
        bikeDetailsET = (EditText) view.findViewById(R.id.bikeDetails);
        rideDurationET = (EditText) view.findViewById(R.id.rideDuration);
        maximizeIV = (ImageView) view.findViewById(R.id.maximize);
        callIV = (ImageView) view.findViewById(R.id.callBT);
        closeIV = (ImageView) view.findViewById(R.id.close);
        handleLockIV = (ImageView) view.findViewById(R.id.handleLockIV);
        helmetLockIV = (ImageView) view.findViewById(R.id.helmetIV);
        engineStartIV = (ImageView) view.findViewById(R.id.engineStartIV);
        parkVehicleIV = (ImageView) view.findViewById(R.id.parkVehicleIV);

        expirationDateTime = (TextView) view.findViewById(R.id.expirationDateTime);

        bikeControlsLL = (LinearLayout) view.findViewById(R.id.bikeControlsLL);
        helmetLockLL = (LinearLayout) view.findViewById(R.id.helmetLockLL);
        handleLockLL = (LinearLayout) view.findViewById(R.id.handleLockLL);
        engineStartLL = (LinearLayout) view.findViewById(R.id.engineStartLL);
        parkVehicleLL = (LinearLayout) view.findViewById(R.id.parkVehicleLL);

        firstLL = (LinearLayout) view.findViewById(R.id.first);
        secondLL = (LinearLayout) view.findViewById(R.id.second);

        helmetTV = (TextView) view.findViewById(R.id.helmetTV);
        handleTV = (TextView) view.findViewById(R.id.handleTV);
        engineTV = (TextView) view.findViewById(R.id.engineTV);
        parkTV = (TextView) view.findViewById(R.id.parkVehicleTV);

        // All clicks go to onClick and are told apart by view id. The vehicle controls listen on
        // their LinearLayout rows, so the whole row is the touch target.
        closeIV.setOnClickListener(this);
        callIV.setOnClickListener(this);
        maximizeIV.setOnClickListener(this);
        handleLockLL.setOnClickListener(this);
        helmetLockLL.setOnClickListener(this);
        parkVehicleLL.setOnClickListener(this);
        engineStartLL.setOnClickListener(this);

        progressDialog = new ProgressDialogCustom(getActivity());

        mBottomSheetBehavior = BottomSheetBehavior.from((View) bottomSheet);
        // Peek height is in pixels; a value this large makes the collapsed state show as much of
        // the sheet as the screen allows.
        mBottomSheetBehavior.setPeekHeight(2500);

        estimateApiCall = new ApiCallHandler(getContext(), this);
        // Placeholder shown until the countdown delivers its first tick.
        rideDurationET.setText("00:00:00");
        // These three fields are display-only; the code fills them but the rider cannot edit them.
        GlobalMethods.setEditTextDisabled(bikeDetailsET);
        GlobalMethods.setEditTextDisabled(rideDurationET);
        GlobalMethods.setEditTextDisabled(bikeNumberET);

        // If the cast fails the exception is swallowed and mFragmentToggleListener stays null.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {

        }

        // Each tick delivers the already formatted remaining time. onCounterEnded fires once the
        // booking end time is reached.
        mTimeElapseCounter = new TimeElapseCounter_Inverted(new TimeElapseListener() {
            @Override
            public void onTimeElapse(String time) {
                Log.i("onTimeElapse", time);
                // Re-evaluated on every tick, so the field switches from the expiration date to
                // the live countdown once the end is within 24 hours.
                if (shouldShowTimer())
                    rideDurationET.setText(time);
                else
                    rideDurationET.setText(showExpirationDateFormat());
            }

            @Override
            public void onCounterEnded() {
                showEndRideDialog();
            }
        });
    }

    /**
     * Formats mData.endTime, epoch milliseconds, in the default locale and time zone: the weekday
     * name and a comma, then the month abbreviation and day joined by " | ", and on a second line
     * the 12-hour time with AM/PM.
     */
    private String showExpirationDateFormat() {
        String ret = "";
        long endTime = mData.endTime;
        //create date and time object of expiration date and time
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        String dayOfWeek = sdf.format(endTime);
        sdf = new SimpleDateFormat("dd");
        String date = sdf.format(endTime);
        sdf = new SimpleDateFormat("MMM | dd");
        String dayOfMonth = sdf.format(endTime);
        sdf = new SimpleDateFormat("hh:mm a");
        String time = sdf.format(endTime);

        ret = dayOfWeek + ", " + dayOfMonth + "\n" + time;

        return ret;
    }

    /**
     * True when the booking ends within 24 hours, and also once the end time has passed, because
     * the difference then goes negative. Example: with 30 hours left, 108,000,000 ms exceeds
     * 86,400,000, so the date is shown instead of the timer.
     */
    private boolean shouldShowTimer() {
        boolean ret = false;
        long endTime = mData.endTime;
        long rideTimeLeft = endTime - Calendar.getInstance().getTimeInMillis();
        // 86,400,000 ms is one day; it fits in an int and is widened to long for the comparison.
        int interval = 24 * 60 * 60 * 1000;

        if (rideTimeLeft <= interval)
            ret = true;

        return ret;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                // firstLL is visible before the locks are opened and again after parking, so the
                // sheet can only be closed when the vehicle is not mid-ride.
                if (firstLL.getVisibility() == View.VISIBLE) {
                    dismiss();
                    showEndRideDialog();
                } else
                    Toast.makeText(getContext(), "Please park your vehicle first.", Toast.LENGTH_LONG).show();
                break;
            case R.id.maximize:
                dismiss();
                // Closes the sheet and asks the host activity to switch to the view identified by
                // 50008.
                mFragmentToggleListener.doFragmentToggle(50008);
                break;
            case R.id.callBT:
                // With the permission already granted the call goes straight out. Otherwise the
                // system prompt is raised and the call is finished in
                // handleRequestPermissionResult.
                if (checkUserPermission()) {
                    progressDialog.show();
                    GlobalMethods.makeCall(mData.ownerContact, getContext());
                } else
                    seekUserPermission();
                break;
            case R.id.handleLockLL:
                // Only on the first tap does the device get an explicit lock command.
                // toggleHandleLock then flips the flag and may send unlock straight after it.
                if (isFirstUse) {
                    mHandler.lockHandle();
                    isFirstUse = false;
                }
                toggleHandleLock();
                break;
            case R.id.helmetLockLL:
                toggleHelmetLock();
                break;
            case R.id.engineStartLL:
                toggleEngineStart();
                break;
            case R.id.parkVehicleLL:
                // Parking needs confirmation. Yes sends stopEngine and swaps the in-ride controls
                // back to the first group.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Parking Confirmation")
                        .setCancelable(false)
                        .setMessage("Are you sure you want to park?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                mHandler.stopEngine();
                                showParkButtons();
                            }
                        }).show();
                break;
        }
    }

    /**
     * Both API callbacks only log the tag and dismiss the progress dialog; the response body is
     * not read.
     */
    @Override
    public void onResponse(String tag, String data) {
        Log.i("onResponse", tag);
        progressDialog.dismiss();
    }

    @Override
    public void onError(String tag, String data) {
        Log.i("onError", tag);
        progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        // The booking is read from shared preferences on every resume, so the countdown restarts
        // from the stored end time after returning from a call or from background.
        super.onResume();
        /*
         * Retrieve rental ride data*/
        SharedPreferencesHandler mSharedPreferenceHandler = new SharedPreferencesHandler(getContext());
        mData = mSharedPreferenceHandler.readRentalBooking();

        /*
         * Start the time elapse/countdown of ride */
        mTimeElapseCounter.startTimer(mData.endTime);
        // Clears the progress dialog that was shown before leaving for a phone call.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onPause() {
        // Pairs with onResume: the countdown stops while the fragment is not in the foreground and
        // is restarted from the end time on resume.
        super.onPause();
        Log.i("TimeElapseCounter", "onPause");
        mTimeElapseCounter.stopTimer();
    }

    /*
     * Check if required permissions are granted by the user.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is handled here because requestPermissions was called on this fragment, not
        // on its activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /*
     * Check whether user permissions are prior granted or not.
     * @return true if prior granted, false otherwise.
     */
    private boolean checkUserPermission() {
        // Runtime permission checks exist only from API 23. Below that, the permission is granted
        // at install, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The list holds a single mandatory entry for CALL_PHONE, marked not granted until
            // checked below.
            mUserPermissionAL = new ArrayList<>();
            UserPermissionData permissionData = new UserPermissionData();
            permissionData.permissionName = android.Manifest.permission.CALL_PHONE;
            permissionData.isGranted = false;
            permissionData.isMandatory = true;
            mUserPermissionAL.add(permissionData);

            // Each entry's isGranted is refreshed from the system, and any denied entry makes the
            // whole check return false.
            int permissionsDenied = 0;
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName)
                        != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    permissionsDenied++;
                } else
                    mUserPermissionAL.get(i).isGranted = true;
            }
            if (permissionsDenied > 0) {
                Log.i("pFlow", "checkUserPermission false");
                return false;
            }
            Log.i("pFlow", "checkUserPermission true");
            return true;
        } else {
            Log.i("pFlow", "checkUserPermission <5.0");
            return true;
        }
    }

    /*
     * Reinstate user permissions check and request.
     */
    private void seekUserPermission() {
        // Does nothing below API 23, where checkUserPermission already returns true and this
        // method is never reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /*
             * Check how many permissions are denied*/
            int permissionsDenied = 0;
            // Refreshes each entry and counts denials so the array below can be sized exactly.
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName)
                        != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    permissionsDenied++;
                } else
                    mUserPermissionAL.get(i).isGranted = true;
            }
            /*
             * Add the denied permissions to an array*/
            String[] permissionArray = new String[permissionsDenied];
            // Copies the denied names into the array and logs them; the request that follows names
            // CALL_PHONE with request code 1000.
            int counter = 0;
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (!mUserPermissionAL.get(i).isGranted) {
                    permissionArray[counter] = mUserPermissionAL.get(i).permissionName;
                    Log.i("pFlow", permissionArray[counter] + " " + counter);
                    ++counter;
                }
            }
            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, 1000);
        }
    }

    /*
     * Process the user permission request result.
     */
    private void handleRequestPermissionResult(int requestCode,
                                               @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 1000, the code used by seekUserPermission, is processed; any other result is
        // ignored.
        if (requestCode == 1000) {
            // Results are matched to list entries by index, which lines up because the list and
            // the request both hold CALL_PHONE as their only item.
            for (int i = 0; i < grantResults.length; i++)
                mUserPermissionAL.get(i).isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

            // A single denied mandatory entry sets this to false.
            boolean allMandatoryPermissionsGranted = true;
            // iterate through all permissions and check if mandatory ones are granted
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                boolean isAvailable = mUserPermissionAL.get(i).isGranted;
                if (mUserPermissionAL.get(i).isMandatory && !mUserPermissionAL.get(i).isGranted) {
                    allMandatoryPermissionsGranted = false;
                }

            }
            // When granted, the call goes straight to the owner; otherwise the same number is
            // passed to GlobalMethods.showCallIntent.
            if (allMandatoryPermissionsGranted) {
                Log.i("pFlow", "allMandatoryPermissionsGranted true");
                GlobalMethods.makeCall(mData.ownerContact, getContext());
            } else {
                Log.i("pFlow", "allMandatoryPermissionsGranted false");
                GlobalMethods.showCallIntent(mData.ownerContact, getContext());
            }

        }
    }

    /**
     * Flips the handle state and sends the matching lock or unlock command, but only after the
     * helmet has been picked.
     */
    private void toggleHandleLock() {
            /*
             * Only allow toggling the handle lock once the user has picked up the helmet.
             * */
        if (isHelmetLocked)
            Toast.makeText(getContext(), "Please pick helmet first.", Toast.LENGTH_LONG).show();
        else {
            // The flag is flipped first and the icon, the device command and the label then follow
            // its new value.
            isHandleLocked = !isHandleLocked;

            if (isHandleLocked) {
                // setBackground only exists from API 16, so older versions use the deprecated
                // setBackgroundDrawable; the same split recurs below.
                if (Build.VERSION.SDK_INT < 16)
                    handleLockIV.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.locked));
                else
                    handleLockIV.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.locked));

                mHandler.lockHandle();
                handleTV.setText("Handle Locked");
            } else {
                if (Build.VERSION.SDK_INT < 16)
                    handleLockIV.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.unlocked));
                else
                    handleLockIV.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.unlocked));
                mHandler.unlockHandle();
                handleTV.setText("Handle Unlocked");
            }

            // With the helmet already picked, unlocking the handle is what moves the rider on to
            // the in-ride controls.
            if (!isHandleLocked && !isHelmetLocked) {
                showInRideButtons();
            }
        }
    }

    /**
     * One-way: every tap marks the helmet as picked and sends unlockHelmet again; nothing in this
     * class sets isHelmetLocked back to true.
     */
    private void toggleHelmetLock() {
        isHelmetLocked = false;

        if (Build.VERSION.SDK_INT < 16)
            helmetLockIV.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.helmet));
        else
            helmetLockIV.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.helmet));

        mHandler.unlockHelmet();
            /*
             * If both locks are open, then show the in-ride buttons.
             * */
        if (!isHandleLocked && !isHelmetLocked) {
            showInRideButtons();
        }
        // The label is set after the check, so it reads "Pick Helmet" even when the control group
        // is already being swapped.
        helmetTV.setText("Pick Helmet");
    }

    /**
     * Stopping the engine needs a confirmation dialog, while starting it takes effect at once; the
     * flag decides which of the two happens.
     */
    private void toggleEngineStart() {
        if (isEngineStarted) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Stop Ride Confirmation")
                    .setCancelable(false)
                    .setMessage("Are you sure you want to stop?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if (Build.VERSION.SDK_INT < 16)
                                engineStartIV.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.start_trip));
                            else
                                engineStartIV.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.start_trip));

                            engineTV.setText("Start Engine");
                            mHandler.stopEngine();
                            // The flag is only cleared when the rider confirms, so choosing No
                            // leaves the engine running and the stop icon in place.
                            isEngineStarted = false;
                        }
                    }).show();
        } else {
            if (Build.VERSION.SDK_INT < 16)
                engineStartIV.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.stop_engine));
            else
                engineStartIV.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.stop_engine));

            engineTV.setText("Stop Engine");
            mHandler.startEngine();
            isEngineStarted = true;
        }
    }

    /*
     * The method called when both bike locks have been opened,
     * to bring the other buttons [set to visibilty GONE].
     * */
    private void showInRideButtons() {
            /*
             * Effect 1*/
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(secondLL, "alpha", 0);
        // Fades secondLL out over 500 ms; this is the first phase of the sequence.
        alpha1.setDuration(500);
            /*
             * Effect 2*/
        ObjectAnimator translateX = ObjectAnimator.ofFloat(secondLL, "translationX", -500, 0);
        translateX.setDuration(900);
            /*
             * Effect 3*/
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(secondLL, "alpha", 0, 1);
        alpha2.setDuration(500);
            /*
             * Mix effects*/
        AnimatorSet set = new AnimatorSet();
        // alpha1 runs from 0 to 500 ms, then translateX and alpha2 start together; the slide-in of
        // 900 ms ends the sequence at 1400 ms.
        set.play(translateX)
                .with(alpha2)
                .after(alpha1);
            /*
             * Run effects*/
        set.start();
        // The 1400 ms delay equals the total animation length, so the visibility swap happens as
        // the animation finishes. The Handler is bound to the looper of the thread it is created
        // on, here the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                firstLL.setVisibility(View.GONE);
                secondLL.setVisibility(View.VISIBLE);
            }
        }, 1400);
    }

    /*
     * The method called when the vehicle has been parked, to bring
     * the other buttons [set to GONE]
     *
     * The timer and left/right animation is same as above method.
     * */
    private void showParkButtons() {
            /*
             * Effect 1*/
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(firstLL, "alpha", 0);
        // Same three-phase sequence as showInRideButtons, but played on firstLL.
        alpha1.setDuration(500);
            /*
             * Effect 2*/
        ObjectAnimator translateX = ObjectAnimator.ofFloat(firstLL, "translationX", -500, 0);
        translateX.setDuration(900);
            /*
             * Effect 3*/
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(firstLL, "alpha", 0, 1);
        alpha2.setDuration(500);
            /*
             * Mix effects*/
        AnimatorSet set = new AnimatorSet();
        set.play(translateX)
                .with(alpha2)
                .after(alpha1);
            /*
             * Run effects*/
        set.start();
        // After the same 1400 ms the groups swap the other way, which makes the close button
        // usable again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                firstLL.setVisibility(View.VISIBLE);
                secondLL.setVisibility(View.GONE);
            }
        }, 1400);
    }

    /**
     * Shown when the countdown ends or when the sheet is closed from the first control group. Only
     * the positive button is offered, and the dialog cannot be cancelled.
     */
    private void showEndRideDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Rental Time Slot Ended")
                .setCancelable(false)
                .setMessage("Thank you for riding with us, wish you a good day ahead...")
                .setPositiveButton("Thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The fragment is dismissed before the status is saved, so the dialog's
                        // own context is used for the shared preferences below instead of the
                        // fragment's.
                        dismiss();
                        dialogInterface.dismiss();
                        /*
                         * Rental ride has ended. Now update the shared preference ride status.
                         * */
                        RideStatusData data = new RideStatusData();
                        // The same status code 101 is stored here and passed to the host below, so
                        // the saved status and the screen shown next agree.
                        data.rideSatus = 101;
                        SharedPreferencesHandler handler = new SharedPreferencesHandler(((AlertDialog) dialogInterface).getContext());
                        handler.saveRideStatus(data);
                        /*
                         * Switch to the fragment for the new ride status*/
                        mFragmentToggleListener.doFragmentToggle(101);
                        // The Bluetooth link is closed only after the status is saved and the host
                        // has been asked to switch screens.
                        mHandler.Disconnect();
                    }
                }).show();
    }

    // Intentionally saves no state.
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
