/*
 * Shows a bottom sheet for picking up a booked rental vehicle: it fills vehicle, owner, OTP,
 * pickup address and booking dates from the rental booking stored in shared preferences, and shows
 * a countdown to the booking start while the sheet is resumed. onResume chooses between the OTP
 * and a pair-up button from the booking status and starts the counter, and onPause stops it.
 * Buttons call the owner or support number after a CALL_PHONE check, open map directions to the
 * pickup point, or move the ride on by saving a status code and passing a code to the host
 * activity's FragmentToggleListener.
 */
package com.syvitra.fragments.Rental_Customer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.syvitra.DataModels.RentalBookingData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.UserPermissionData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.Utills.TimeElapseCounter_Inverted;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.TimeElapseListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ReceiveVehicle extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Static holder for the instance handed out by getInstance, so the same fragment and its
     * fields are reused across showings.
     */
    private static ReceiveVehicle mThis;
    private View bottomSheet;
    private ImageView closeIV;
    private Button scanVehicleBT;
    private Button pairUpBT;
    private Button callSyvitraBT, cancelBookingBT;
    private ImageView navigateIV;
    private FragmentToggleListener mFragmentToggleListener;
    private CircleImageView iconIV, ownerIV;
    private TextView titleTV, subTitleTV;
    private TextView otpTV, addressTV, timeRemainingTV, headerTV;
    private TextView ownerName;
    private TextView fromDate, fromTime, toDate, toTime;
    private String otpStr = "";

    private TimeElapseCounter_Inverted mTimeElapseCounter;

    /**
     * Creates the instance only on the first call; later calls return that same object.
     */
    public static ReceiveVehicle getInstance() {
        if (mThis == null) {
            mThis = new ReceiveVehicle();
        }
        return mThis;
    }

    public ReceiveVehicle() {
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View rootView = View.inflate(getContext(), R.layout.fragment_receive_vehicle, null);
        dialog.setContentView(rootView);
        // After setContentView the inflated layout sits inside the dialog's bottom-sheet
        // container, whose layout params carry the behavior that drives dragging and hiding.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) rootView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) rootView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        // With this callback registered, dragging the sheet to the hidden state dismisses the
        // dialog.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) rootView.getParent();

        closeIV = rootView.findViewById(R.id.close);

        iconIV = rootView.findViewById(R.id.iconIV);
        ownerIV = rootView.findViewById(R.id.ownerIV);
        titleTV = rootView.findViewById(R.id.titleTV);
        subTitleTV = rootView.findViewById(R.id.subTitleTV);
        scanVehicleBT = rootView.findViewById(R.id.scanVehicle);
        pairUpBT = rootView.findViewById(R.id.pairUp);
         otpTV = rootView.findViewById(R.id.otp);
        ownerName = rootView.findViewById(R.id.ownerName);
        addressTV = rootView.findViewById(R.id.addressTV);
        timeRemainingTV = rootView.findViewById(R.id.remainingTimeTV);
        navigateIV = rootView.findViewById(R.id.navigateIV);

        headerTV = rootView.findViewById(R.id.headerTV);

        fromDate = rootView.findViewById(R.id.fromDateTV);
        fromTime = rootView.findViewById(R.id.fromTimeTV);
        toDate = rootView.findViewById(R.id.toDateTV);
        toTime = rootView.findViewById(R.id.toTimeTV);

        callSyvitraBT = rootView.findViewById(R.id.reportDelay);
        cancelBookingBT = rootView.findViewById(R.id.cancelBooking);

        closeIV.setOnClickListener(this);
        scanVehicleBT.setOnClickListener(this);
        ownerName.setOnClickListener(this);
        navigateIV.setOnClickListener(this);
        callSyvitraBT.setOnClickListener(this);
        cancelBookingBT.setOnClickListener(this);
        pairUpBT.setOnClickListener(this);

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height is in pixels; this large value lets the collapsed sheet show as much content
        // as fits on screen.
        mBottomSheetBehavior.setPeekHeight(3200);
        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        // The counter hands each time string to onTimeElapse, shown as the wait until the booking
        // starts, and calls onCounterEnded when it finishes. It is started in onResume and stopped
        // in onPause, so the label updates only while the sheet is in front.
        mTimeElapseCounter = new TimeElapseCounter_Inverted(new TimeElapseListener() {
            @Override
            public void onTimeElapse(String time) {
                Log.i("onTimeElapse", time);
                timeRemainingTV.setText("Booking start in " + time);
            }

            @Override
            public void onCounterEnded() {
                timeRemainingTV.setText("Ready to receive vehicel! ");
            }
        });

        // A NullPointerException from a missing booking is printed and skips everything after it,
        // including the listener assignment; a ClassCastException from an activity without
        // FragmentToggleListener is swallowed silently. In both cases mFragmentToggleListener
        // stays null.
        try {
            mData = new SharedPreferencesHandler(getContext()).readRentalBooking();
            Picasso.get().load(mData.vehicleImage).into(iconIV);
            titleTV.setText(mData.vehicleBrand + " " + mData.vehicleModel);
            subTitleTV.setText(mData.vehicleNumber);
            otpTV.setText(mData.otp);

            Picasso.get().load(mData.ownerImage).into(ownerIV);
            ownerName.setText(mData.ownerName);

            addressTV.setText(mData.pickAddress);
            headerTV.setText("Booked for " + mData.noOfDays + " days");

            fromDate.setText(mData.startDateStr);
            fromTime.setText(mData.startTimeStr);
            toDate.setText(mData.endDateStr);
            toTime.setText(mData.endTimeStr);

            mFragmentToggleListener = ((FragmentToggleListener) getActivity());
        } catch (ClassCastException e) {
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    private BottomSheetBehavior mBottomSheetBehavior;
    private ApiCallHandler estimateApiCall;
    private ProgressDialogCustom progressDialog;
    private RentalBookingData mData;
    /**
     * Built by checkUserPermission and then read by seekUserPermission and
     * handleRequestPermissionResult; it is null until the first check runs.
     */
    private ArrayList<UserPermissionData> mUserPermissionAL;

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:
                    dismiss();
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void onClick(View v) {
        // The call buttons show the progress dialog before dialing; onResume dismisses it when the
        // user returns from the phone app.
        switch (v.getId()) {
            case R.id.ownerName:
                // checkUserPermission has to run before seekUserPermission because it builds the
                // list that seekUserPermission walks.
                if (checkUserPermission()) {
                    progressDialog.show();
                    GlobalMethods.makeCall(mData.ownerContact, getContext());
                } else
                    seekUserPermission();
                break;


            case R.id.navigateIV:
                // Builds a directions query from the device's current position to the booking's
                // pickup point, for example current 12.97,77.59 and pickup 12.93,77.62 give
                // saddr=12.97,77.59&daddr=12.93,77.62 with driving mode, and opens it with
                // ACTION_VIEW.
                Location location = new LocationHandler(getContext()).getNewLocation();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?" + "saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + mData.pickLat + "," + mData.pickLon + "&directionsmode=driving"));
                startActivity(intent);
                break;

            // Saves ride status 5106 before passing that code to the activity, then closes this
            // sheet.
            case R.id.scanVehicle:
                RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                mRideStatusData.rideSatus = 5106;
                new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);
                mFragmentToggleListener.doFragmentToggle(5106);
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;

            // Dismisses and toggles to 50008 without writing a new ride status.
            case R.id.pairUp:
                dismiss();
                mFragmentToggleListener.doFragmentToggle(50008);
                break;

            case R.id.reportDelay:
                if (checkUserPermission()) {
                    progressDialog.show();
                    GlobalMethods.makeCall(mData.syvitraContact, getContext());
                } else
                    seekUserPermission();
                break;

            // Saves status 5107 and toggles with the saved value; unlike the scan button, this
            // branch does not dismiss the sheet.
            case R.id.cancelBooking:
                RideStatusData mRideStatusData1 = new SharedPreferencesHandler(getContext()).readRideStatus();
                mRideStatusData1.rideSatus = 5107;
                new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData1);
                mFragmentToggleListener.doFragmentToggle(mRideStatusData1.rideSatus);
                break;
        }
    }

    /**
     * Both API callbacks only log and close the progress dialog.
     */
    @Override
    public void onResponse(String response, String tag) {
        Log.i("onResponseEstimate", response);
        progressDialog.dismiss();
    }

    @Override
    public void onError(String error, String tag) {
        Log.i("onError", error);
        progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * A status of "2" shows the pair-up button and hides the OTP; any other value shows the OTP
     * and hides pair-up. The counter then restarts from the booking's startTime on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            progressDialog.dismiss();

            if (mData.status.compareToIgnoreCase("2") == 0) {
                pairUpBT.setVisibility(View.VISIBLE);
                otpTV.setVisibility(View.GONE);
            } else {
                otpTV.setVisibility(View.VISIBLE);
                pairUpBT.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mTimeElapseCounter.startTimer(mData.startTime);
    }

    /**
     * Stopping here pairs with the start in onResume so the counter does not keep running while
     * the sheet is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        mTimeElapseCounter.stopTimer();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds a new one-entry list holding CALL_PHONE, marked mandatory, and records for each entry
     * whether it is currently granted. Returns true only when no entry is denied; below API 23
     * (M), where permissions are granted at install time, it returns true without checking.
     */
    private boolean checkUserPermission() {
        boolean mFlag = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            mUserPermissionAL = new ArrayList<UserPermissionData>();

            UserPermissionData mUserPermissionData1 = new UserPermissionData();
            mUserPermissionData1.permissionName = Manifest.permission.CALL_PHONE;
            mUserPermissionData1.isGranted = false;
            mUserPermissionData1.isMandatory = true;

            mUserPermissionAL.add(mUserPermissionData1);

            int mNoOfDeniedPermission = 0;
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName) != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    mNoOfDeniedPermission++;
                } else {
                    mUserPermissionAL.get(i).isGranted = true;
                }
            }

            if (mNoOfDeniedPermission > 0) {
                mFlag = false;
                Log.i("pFlow", "checkUserPermission false");
            } else {
                mFlag = true;
                Log.i("pFlow", "checkUserPermission true");
            }

        } else {
            Log.i("pFlow", "checkUserPermission <5.0");
            mFlag = true;
        }
        return mFlag;
    }

    /**
     * Runs only on API 23 and above. Recounts the denied entries in mUserPermissionAL, then copies
     * their names into an array sized to that count, so one denied entry gives a one-element array
     * filled at index 0. The system dialog is then asked for CALL_PHONE with request code 1000.
     */
    private void seekUserPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int mNoOfDeniedPermission = 0;
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName) != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    mNoOfDeniedPermission++;
                } else {
                    mUserPermissionAL.get(i).isGranted = true;
                }
            }

            String[] permissions = new String[mNoOfDeniedPermission];
            int index = 0;
            for (int i = 0; i < mUserPermissionAL.size(); i++) {

                if (!mUserPermissionAL.get(i).isGranted) {
                    permissions[index] = mUserPermissionAL.get(i).permissionName;
                    Log.i("pFlow", permissions[index] + " " + index);
                    index++;
                }
            }

            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1000);
        }
    }

    /**
     * For request code 1000, writes each grant result onto mUserPermissionAL by position, so the
     * list order has to match the order the permissions were requested in. If every mandatory
     * entry ends up granted it dials the rider number from the stored rider profile; otherwise it
     * passes that number to showCallIntent instead.
     */
    private void handleRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1000: {
                for (int i = 0; i < grantResults.length; i++) {
                    mUserPermissionAL.get(i).isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }

                boolean mFlagMandatoryPermission = true;
                for (int i = 0; i < mUserPermissionAL.size(); i++) {
                    boolean isTrue = mUserPermissionAL.get(i).isGranted;

                    if (mUserPermissionAL.get(i).isMandatory && !mUserPermissionAL.get(i).isGranted) {
                        mFlagMandatoryPermission = false;
                    }
                }

                if (mFlagMandatoryPermission) {
                    Log.i("pFlow", "allMandatoryPermissionsGranted true");
                    String mMobNumber = new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber;
                    GlobalMethods.makeCall(mMobNumber, getContext());
                } else {
                    Log.i("pFlow", "allMandatoryPermissionsGranted false");
                    String mMobNumber = new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber;
                    GlobalMethods.showCallIntent(mMobNumber, getContext());
                }

            }
        }
    }
}
