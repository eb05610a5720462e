/*
 * Shows the customer's active rental booking as a bottom sheet and lets them return the vehicle by
 * entering a four-digit OTP. setupDialog binds the views, creates the helpers, loads the booking
 * from shared preferences into mData and fills the screen. onResume starts a countdown to
 * mData.endTime and onPause stops it, so setupDialog must run before the fragment resumes. The
 * four OTP fields move focus between themselves, and the fourth calls verifyOTP, which posts to
 * the return endpoint. The reply comes back through onResponse, where response code 1 clears the
 * rental status, stores ride status 102 and asks the host activity to toggle fragments 101 and
 * then 102.
 */
package com.syvitra.fragments.Rental_Customer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnVehicle extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;

    /**
     * Static holder for the object getInstance returns; nothing in this class ever resets it, so
     * every later call gets the same fragment object.
     */
    private static ReturnVehicle mThis =null;

    /**
     * Host activity, cast in setupDialog. It stays null when the activity does not implement
     * FragmentToggleListener, yet the success dialog's OK handler calls it.
     */
    private FragmentToggleListener mFragmentToggleListener;

    /**
     * Shown before calls and the OTP post. It is dismissed in onResponse, onError and onResume.
     */
    private ProgressDialogCustom progressDialog;
    
    /**
     * Booking read from shared preferences in setupDialog. It supplies every displayed field, both
     * call numbers, the drop coordinates and the countdown end time.
     */
    private RentalBookingData mData;

    /**
     * Rebuilt by each checkUserPermission call with one mandatory CALL_PHONE entry.
     * seekUserPermission iterates it, so checkUserPermission must have run first, which onClick
     * ensures by calling it before seekUserPermission.
     */
    private ArrayList<UserPermissionData> mUserPermissionAL;

    /**
     * Posts the OTP, with this fragment as the listener, so replies arrive in onResponse or
     * onError.
     */
    private ApiCallHandler estimateApiCall;

    /**
     * Creates the instance with the empty constructor on the first call and returns the stored one
     * afterwards. There is no synchronization around the null check.
     */
    public static ReturnVehicle getInstance() {
        if (mThis == null) {
            mThis = new ReturnVehicle();
        }
        return mThis;
    }

    private TextView titleTV, subTitleTV, ownerName, addressTV, fromDate, fromTime,toDate,toTime, headerTV;
    private ImageView closeIV;
    private Button callSyvitraBT;

    private CircleImageView iconIV, ownerIV;
    private EditText otp1,otp2,otp3,otp4;
    /**
     * Holds the four OTP digits joined by verifyOTP; it is rebuilt on each verification attempt.
     */
    private String otpStr="";

    public ReturnVehicle() {
        // Required empty public constructor
    }

    /**
     * Builds the whole sheet. It inflates the layout, attaches the hide callback, binds views and
     * listeners, creates the API handler, the progress dialog and the countdown, then loads the
     * booking. mData must be read before the views are filled and before onResume starts the
     * timer.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_return_vehicle, null);
        dialog.setContentView(contentView);
        // The content view's parent is the sheet container inside a CoordinatorLayout, and its
        // layout params carry the BottomSheetBehavior used below.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        // The hide callback is attached only when the behavior really is a BottomSheetBehavior.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) contentView.getParent();

        closeIV = (ImageView)contentView.findViewById(R.id.close);
        iconIV = (CircleImageView) contentView.findViewById(R.id.iconIV);
        ownerIV = (CircleImageView) contentView.findViewById(R.id.ownerIV);
        titleTV = (TextView) contentView.findViewById(R.id.titleTV);
        subTitleTV = (TextView)contentView.findViewById(R.id.subTitleTV);

        otp1 = (EditText)contentView.findViewById(R.id.otp_1);
        otp2 = (EditText)contentView.findViewById(R.id.otp_2);
        otp3 = (EditText)contentView.findViewById(R.id.otp_3);
        otp4 = (EditText) contentView.findViewById(R.id.otp_4);



        ownerName = (TextView) contentView.findViewById(R.id.ownerName);
        addressTV = (TextView)contentView.findViewById(R.id.addressTV);
        headerTV = (TextView)contentView.findViewById(R.id.headerTV);
        
        fromDate = (TextView)contentView.findViewById(R.id.fromDateTV);
        fromTime = (TextView)contentView.findViewById(R.id.fromTimeTV);
        toDate = (TextView)contentView.findViewById(R.id.toDateTV);
        toTime = (TextView)contentView.findViewById(R.id.toTimeTV);

        callSyvitraBT = (Button) contentView.findViewById(R.id.reportDelay);
        addressTV=(TextView)contentView.findViewById(R.id.addressTV);

        closeIV.setOnClickListener(this);
        ownerName.setOnClickListener(this);
        callSyvitraBT.setOnClickListener(this);



        otp1.addTextChangedListener(new GenericTextWatcher(otp1));
        otp2.addTextChangedListener(new GenericTextWatcher(otp2));
        otp3.addTextChangedListener(new GenericTextWatcher(otp3));
        otp4.addTextChangedListener(new GenericTextWatcher(otp4));

        addressTV.setOnClickListener(this);

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // In the collapsed state the sheet shows up to 3200 pixels, so content shorter than that
        // appears fully open.
        mBottomSheetBehavior.setPeekHeight(3200);


        estimateApiCall = new ApiCallHandler(getContext(), this);

        progressDialog = new ProgressDialogCustom(getActivity());

        // Countdown that writes each formatted remaining time into the header. When it ends it
        // replaces the header with an expiry message. It is started in onResume and stopped in
        // onPause.
        mTimeElapseCounter = new TimeElapseCounter_Inverted(new TimeElapseListener() {
            @Override
            public void onTimeElapse(String formattedTime) {
                Log.i("onTimeElapse",formattedTime);
                headerTV.setText("Your Booking slot \n ends in " + formattedTime);
            }

            @Override
            public void onCounterEnded() {
                headerTV.setText("Your booking slot has expired! ");
            }
        });

        mData= new SharedPreferencesHandler(getContext()).readRentalBooking();

        Picasso.get().load(mData.vehicleImage).into(iconIV);
        titleTV.setText(mData.vehicleBrand + " " + mData.vehicleModel);
        subTitleTV.setText(mData.vehicleNumber);
        Picasso.get().load(mData.ownerImage).into(ownerIV);
        ownerName.setText(mData.ownerName);
        addressTV.setText(mData.dropAddress);

        headerTV.setText("Your booking slot ends in 03:50");
        fromDate.setText(mData.startDateStr);
        fromTime.setText(mData.startTimeStr);
        toDate.setText(mData.endDateStr);
        toTime.setText(mData.endTimeStr);
        // A ClassCastException is swallowed here, which leaves mFragmentToggleListener null.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }
    }



    /**
     * Dismisses the dialog fragment when the user drags the sheet to the hidden state, so no
     * invisible dialog stays open.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int i) {

            if (i == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();

            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }

    };


    /**
     * Handles the click targets: close dismisses the sheet, navigateIV opens driving directions,
     * and ownerName and reportDelay place a call once CALL_PHONE is granted or otherwise request
     * it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close:
                dismiss();
                break;
            case R.id.navigateIV:
                Location location = new LocationHandler(getContext()).getNewLocation();
                // Example: a current location of 12.9,77.6 and a drop point of 13.0,77.7 give
                // saddr=12.9,77.6&daddr=13.0,77.7 in the maps URL.
                String directions = "http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + mData.dropLat + "," + mData.dropLon + "&directionsmode=driving";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(directions)));
                break;
            case R.id.ownerName:
                // checkUserPermission also rebuilds mUserPermissionAL, which seekUserPermission
                // then walks, so the order of these calls matters.
                if (checkUserPermission()) {
                    progressDialog.show();
                    GlobalMethods.makeCall(mData.ownerContact, getContext());
                }else{
                    seekUserPermission();
                }
                break;
            case R.id.reportDelay:

                if (checkUserPermission()) {
                    progressDialog.show();
                    GlobalMethods.makeCall(mData.syvitraContact, getContext());
                }else{
                    seekUserPermission();
                }
                break;
        }
    }



    /**
     * Acts only on the tag verifyOTP passes. It reads the integer "response"; 1 means the return
     * succeeded, and any other value shows the invalid-OTP dialog. A JSON error only prints a
     * stack trace, and the progress dialog is already gone by then.
     */
    @Override
    public void onResponse(String response, String endPoint) {
        progressDialog.dismiss();
        if(endPoint.compareToIgnoreCase("rentalCustomerReturnVehicle.php")==0){
            try {
                int responseCode = new JSONObject(response).getInt("response");

                if(responseCode==1){
                    // The rental status is set to -1 before the success dialog is shown.
                    new SharedPreferencesHandler(getContext()).saveRentalStatus(-1);
                    AlertDialog alertDialogDebug=new AlertDialog.Builder(getActivity())
                            .setTitle("Thanks for using Syvitra Renntals")
                            .setCancelable(false)
                            .setMessage("Your ride was completed successfully!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Pressing OK stores ride status 102, closes the dialog, then
                                    // calls the host with 101 and then 102. Both calls need
                                    // mFragmentToggleListener to be non-null.
                                    RideStatusData rideStatusData = new RideStatusData();
                                    rideStatusData.rideSatus=102;
                                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

                                    dialog.dismiss();
                                    mFragmentToggleListener.doFragmentToggle(101);
                                    mFragmentToggleListener.doFragmentToggle(102);
                                }
                            })
                            .create();
                    // The dialog is shown only if it is not already showing. It is non-cancelable,
                    // so OK is the only way to close it.
                    if(alertDialogDebug != null && !alertDialogDebug.isShowing()) {
                        alertDialogDebug.show();
                    }
                }else{
                    AlertDialog alertDialogDebug=new AlertDialog.Builder(getActivity())
                            .setTitle("Invalid OTP")
                            .setCancelable(false)
                            .setMessage("The entered OTP is incorrect, please check and retry.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    if(alertDialogDebug != null && !alertDialogDebug.isShowing()) {
                        alertDialogDebug.show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Logs the error and hides the progress dialog. No message reaches the user, and the OTP
     * fields keep their digits.
     */
    @Override
    public void onError(String error, String endPoint) {
        Log.i("onError",error);
        progressDialog.dismiss();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Hides any progress dialog left showing, for example after a call click showed it before
     * handing off to the dialer. It then restarts the countdown from mData.endTime.
     */
    @Override
    public void onResume() {
        super.onResume();
        progressDialog.dismiss();
        mTimeElapseCounter.startTimer(mData.endTime);
    }

    private TimeElapseCounter_Inverted mTimeElapseCounter;

    /**
     * Stops the countdown so it does not update the header while the fragment is paused; onResume
     * starts it again.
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
     * On API 23 and above, rebuilds the list with CALL_PHONE marked mandatory and checks each
     * entry with checkSelfPermission. It returns true only when no entry is missing. Below API 23
     * it returns true without checking.
     */
    private boolean checkUserPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            mUserPermissionAL = new ArrayList<>();
            int countRemainingPermission=0;
            UserPermissionData temp_callPhone = new UserPermissionData();
            temp_callPhone.permissionName = "android.permission.CALL_PHONE";
            temp_callPhone.isGranted = false;
            temp_callPhone.isMandatory= true;
            mUserPermissionAL.add(temp_callPhone);

            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName) != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    countRemainingPermission++;
                }else{
                    mUserPermissionAL.get(i).isGranted = true;
                }
            }

            if (countRemainingPermission > 0) {
                Log.i("pFlow","checkUserPermission false");
               return false;
            }else{
                Log.i("pFlow","checkUserPermission true");
                return true;
            }

        } else {
            Log.i("pFlow","checkUserPermission <5.0");
            return true;
        }
    }

    /**
     * On API 23 and above, re-checks each list entry and collects the missing names into
     * permissionStr. It then requests CALL_PHONE with request code 1000, the code
     * handleRequestPermissionResult matches. Below API 23 it does nothing.
     */
    private void seekUserPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int countRemainingPermission=0;

            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if (getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName) != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    countRemainingPermission++;
                }else{
                    mUserPermissionAL.get(i).isGranted = true;
                }
            }


            // The array is sized to the missing count, so the next loop fills each slot once. With
            // the single entry that size is 0 or 1.
            String[] permissionStr = new String[countRemainingPermission];
            int counter = 0;
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if(!mUserPermissionAL.get(i).isGranted){
                    permissionStr[counter] = mUserPermissionAL.get(i).permissionName;
                    Log.i("pFlow",permissionStr[counter] + " " + counter);
                    counter++;
                }
            }

            requestPermissions(
                    new String[]{"android.permission.CALL_PHONE"}
                    , 1000);

        }
    }


    /**
     * Copies grant results onto the list by position, then checks every mandatory entry. If all
     * are granted, it calls the rider number from the stored profile. Otherwise it passes that
     * same number to showCallIntent.
     */
    private void handleRequestPermissionResult(int requestCode,
                                               @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1000: {
                // If request is cancelled, the result arrays are empty.

                for(int i=0;i<grantResults.length;i++){
                    // Result index i is matched to list index i. This lines up because both hold
                    // only the CALL_PHONE entry. A cancelled request gives an empty array, so the
                    // flags keep their earlier values.
                    mUserPermissionAL.get(i).isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }


                boolean allMandatoryPermissionsGranted=true;
                for(int i=0;i<mUserPermissionAL.size();i++){
                    boolean agranted= mUserPermissionAL.get(i).isGranted;

                    if(mUserPermissionAL.get(i).isMandatory && !mUserPermissionAL.get(i).isGranted){
                        allMandatoryPermissionsGranted = false;
                    }
                }

                if (allMandatoryPermissionsGranted) {
                    Log.i("pFlow","allMandatoryPermissionsGranted true");
                    String contactStr = new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber;
                    GlobalMethods.makeCall(contactStr, getContext());

                } else {
                    Log.i("pFlow","allMandatoryPermissionsGranted false");
                    // permission denied
                    String contactStr = new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber;
                    GlobalMethods.showCallIntent(contactStr, getContext());
                }
                return;
            }
        }


    }

    /**
     * One watcher per OTP field, keyed by that field's view id. One character moves focus forward,
     * an empty field moves focus back, and a digit in the fourth field triggers verification.
     */
    public class GenericTextWatcher implements TextWatcher
    {

        private View view;


        private GenericTextWatcher(View view)
        {
            this.view = view;
        }



        @Override
        public void afterTextChanged(Editable editable) {

            String text = editable.toString();

            // Example: typing 7 into otp_2 gives length 1, so focus moves to otp_3. Deleting it
            // gives length 0, so focus returns to otp_1. otp_1 has no backward step.
            switch(view.getId()){

                case R.id.otp_1:
                    if(text.length()==1)
                        otp2.requestFocus();
                    break;
                case R.id.otp_2:
                    if(text.length()==1)
                        otp3.requestFocus();
                    if (text.length()==0)
                        otp1.requestFocus();
                    break;
                case R.id.otp_3:
                    if(text.length()==1)
                        otp4.requestFocus();
                    if (text.length()==0)
                        otp2.requestFocus();
                    break;
                // The fourth field moves focus nowhere forward. A single character calls
                // verifyOTP, which still checks that all four fields are filled.
                case R.id.otp_4:
                    if(text.length()==1){
                        verifyOTP();

                    }
                    if (text.length()==0)
                        otp3.requestFocus();
                    break;

            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after){}

        public void onTextChanged(CharSequence s, int start, int before, int count){}


    }
    /**
     * Joins the trimmed text of the four fields and posts bookingId and otp only when the result
     * is exactly four characters. Example: "1", "2", "" and "4" give "124", length 3, so the
     * snackbar is shown instead.
     */
    private void verifyOTP() {
        otpStr = "" + otp1.getText().toString().trim() + otp2.getText().toString().trim() + otp3.getText().toString().trim() + otp4.getText().toString().trim();
        if (otpStr.length() == 4) {
            progressDialog.show();
            HashMap hashMap = new HashMap<>();
            // The booking id is read again from shared preferences here instead of being taken
            // from mData.
            hashMap.put("bookingId", new SharedPreferencesHandler(getContext()).readRentalBooking().bookingId);
            hashMap.put("otp", "" + otpStr);


            // The third argument is the endpoint tag that onResponse compares, ignoring case, to
            // pick the handling branch.
            estimateApiCall.postRequest("https://backend.example/rentalCustomerReturnVehicle.php", hashMap, "rentalCustomerReturnVehicle.php");

        } else {
            GlobalMethods.showSnackBar(otp1, "Please enter the 4 digit OTP received from hub in-charge.", getContext());
        }
    }
}
