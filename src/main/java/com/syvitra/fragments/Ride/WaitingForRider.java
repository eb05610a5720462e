/*
 * Shows a bottom sheet while the customer waits for the assigned rider: it fills the OTP text,
 * rider name, bike details, rating and photo from the ride status and rider profile stored through
 * SharedPreferencesHandler. It switches between a summary row and a detail panel as the sheet
 * settles collapsed or expanded. The two call buttons check the call permission with
 * checkUserPermission and either place the call or request the permission with seekUserPermission.
 * That request returns through onRequestPermissionsResult to handleRequestPermissionResult, which
 * reads the list checkUserPermission built, so that method must run first. The cancel button
 * dismisses the sheet and notifies the host activity through FragmentToggleListener.
 */
package com.syvitra.fragments.Ride;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.DataModels.UserPermissionData;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class WaitingForRider extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {
    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;
    private String couponStr;
    private TextView otpTv,otpTv_Summary;
    private EditText riderNameET,riderNameET_Summary,bikeDetailsET,bikeNumberCont,bikeDetailsET_Summary;
    private ImageView cancelRideBT,callIV,callIV_Summary,minimizeIV,maximizeIV;
    private LinearLayout summaryLL;
    private ConstraintLayout detailsCL;
    private RatingBar ratingBar;
    /**
     * Stays null when the host activity does not implement FragmentToggleListener; the cancel
     * branch checks for that before notifying.
     */
    private FragmentToggleListener mFragmentToggleListener;
    private ProgressDialogCustom progressDialog;
    /**
     * Null until checkUserPermission runs on API 23 or higher, which rebuilds it on every call;
     * seekUserPermission and handleRequestPermissionResult both read it.
     */
    private ArrayList<UserPermissionData> mUserPermissionAL;
    private CircleImageView riderImage;
    /**
     * Last settled sheet state, written only by the sheet callback and read only in the minimize
     * and maximize log lines.
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;

    /**
     * The content view is built here rather than in onCreateView; the lint suppression covers
     * setupDialog, which the support library marks as restricted.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_waiting_for_rider, null);
        dialog.setContentView(contentView);
        // The content view has a parent only after setContentView, and that parent is the sheet
        // container whose CoordinatorLayout params carry the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        View layout = (View) contentView.getParent();
        layout.setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // Registering the callback is what keeps summaryLL and detailsCL in step with the sheet
        // state.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) contentView.getParent();
        otpTv = (TextView)contentView.findViewById(R.id.OtpTV);
        otpTv_Summary = (TextView)contentView.findViewById(R.id.OtpTV_Summary);
        riderNameET = (EditText)contentView.findViewById(R.id.riderName);
        riderNameET_Summary = (EditText)contentView.findViewById(R.id.riderName_Summary);
        bikeDetailsET = (EditText)contentView.findViewById(R.id.bikeDetails);
        bikeNumberCont = (EditText)contentView.findViewById(R.id.bikeNumber);
        bikeDetailsET_Summary = (EditText)contentView.findViewById(R.id.bikeDetails_Summary);
        cancelRideBT = (ImageView)contentView.findViewById(R.id.cancelBooking);
        callIV = (ImageView)contentView.findViewById(R.id.callBT);
        callIV_Summary = (ImageView)contentView.findViewById(R.id.callBT_Summary);
        minimizeIV = (ImageView)contentView.findViewById(R.id.minimize);
        maximizeIV = (ImageView)contentView.findViewById(R.id.maximize);
        detailsCL = (ConstraintLayout)contentView.findViewById(R.id.details);
        summaryLL = (LinearLayout)contentView.findViewById(R.id.summary);
        ratingBar = (RatingBar)contentView.findViewById(R.id.riderRating);
        riderImage = (CircleImageView)contentView.findViewById(R.id.riderImage);

        progressDialog = new ProgressDialogCustom(getActivity());
        // BottomSheetBehavior.from throws IllegalArgumentException if the view's params are not
        // CoordinatorLayout params holding a BottomSheetBehavior, so this relies on the same
        // container found above.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The peek height is given in pixels, so the collapsed height differs across screen
        // densities.
        mBottomSheetBehavior.setPeekHeight(780);
        SharedPreferencesHandler preferencesHandler = new SharedPreferencesHandler(getContext());

        preferencesHandler.readRateCard();

        callIV.setOnClickListener(this);
        callIV_Summary.setOnClickListener(this);
        cancelRideBT.setOnClickListener(this);
        minimizeIV.setOnClickListener(this);
        maximizeIV.setOnClickListener(this);

        // A failed cast is swallowed, so the sheet still opens and the cancel button only skips
        // notifying the host.
        try{
            mFragmentToggleListener = (FragmentToggleListener)getActivity();
        }
        catch (ClassCastException c){

        }
        // Both records are read once when the dialog is set up; Java string concatenation turns a
        // null OTP into the text "null".
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        RiderProfileData riderProfileData = new SharedPreferencesHandler(getContext()).readRiderProfile();
        otpTv.setText("OTP to start ride is "+rideStatusData.otp_customerRequest);
        otpTv_Summary.setText("Your OTP is "+rideStatusData.otp_customerRequest);
        riderNameET.setText(riderProfileData.riderName);
        riderNameET_Summary.setText(riderProfileData.riderName);
        bikeNumberCont.setText(riderProfileData.bikeNumber);
        bikeDetailsET.setText(riderProfileData.bikeColor + " coloured " + riderProfileData.bikeBrand);
        bikeDetailsET_Summary.setText(riderProfileData.bikeNumber);
        ratingBar.setRating(riderProfileData.rating);
        // Picasso loads the image asynchronously, so the photo may appear after the sheet is
        // shown.
        Picasso.get().load(riderProfileData.profileImageUrl).into(riderImage);
        bikeDetailsET_Summary.setText(riderProfileData.bikeNumber);
        GlobalMethods.setEditTextDisabled(riderNameET);
        GlobalMethods.setEditTextDisabled(bikeNumberCont);
        GlobalMethods.setEditTextDisabled(bikeDetailsET);
        GlobalMethods.setEditTextDisabled(riderNameET_Summary);
        GlobalMethods.setEditTextDisabled(bikeDetailsET_Summary);
        Log.i("UrlImageProfile2","test: "+ riderProfileData.profileImageUrl);
    }


    @Override
    public void onClick(View view) {
        // The two call buttons run the same steps and read the rider number from preferences again
        // on each click.
        switch(view.getId()){
            case R.id.callBT:
                String number = new SharedPreferencesHandler(getContext()).readRiderProfile()
                        .riderNumber;
                boolean permissionState = checkUserPermission();
                if (permissionState){
                    // The progress dialog stays up while the call runs, and onResume dismisses it
                    // when the fragment returns to the front.
                    progressDialog.show();
                    GlobalMethods.makeCall(number, getContext());
                }else {
                    // Relies on the list checkUserPermission just filled on API 23 or higher;
                    // below that, checkUserPermission returns true, so this branch is never
                    // reached.
                    seekUserPermission();
                }
                break;
            case R.id.callBT_Summary:
                String number1 = new SharedPreferencesHandler(getContext()).readRiderProfile()
                        .riderNumber;
                boolean permissionState1 = checkUserPermission();
                if (permissionState1){
                    progressDialog.show();
                    GlobalMethods.makeCall(number1, getContext());
                }else {
                    seekUserPermission();
                }
                break;

            case R.id.cancelBooking:
                // The sheet is dismissed before the host is told, so the host's toggle runs with
                // this sheet already closing.
                dismiss();
                if (mFragmentToggleListener != null)
                    mFragmentToggleListener.doFragmentToggle(207);
                break;
            // The maximize button closes the sheet instead of expanding it.
            case R.id.maximize:
                Log.i("onStateChanged", "onChanging " +bottomSheetState);
                dismiss();

                break;
            case R.id.minimize:
                Log.i("onStateChanged", "onChanging " +bottomSheetState);
                // Collapsing makes the sheet callback show the summary row and hide the detail
                // panel.
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handling is forwarded so the request code 1000 used in seekUserPermission is matched in
        // one place.
        handleRequestPermissionResult(requestCode,permissions,grantResults);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clears the dialog shown before a call once the user comes back from the dialer.
        if(progressDialog!=null)
            progressDialog.dismiss();
    }
    /**
     * Only the hidden, collapsed and expanded states are handled; dragging and settling leave both
     * the stored state and the views unchanged.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            Log.i("onStateChanged", "" +newState);
            if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetState = BottomSheetBehavior.STATE_HIDDEN;
            }else if (newState == BottomSheetBehavior.STATE_COLLAPSED){
                bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
                // Collapsed shows only the summary row and expanded shows only the detail panel,
                // so the two are never visible at the same time after a settled state.
                summaryLL.setVisibility(View.VISIBLE);
                detailsCL.setVisibility(View.GONE);
            }else if (newState == BottomSheetBehavior.STATE_EXPANDED){
                bottomSheetState = BottomSheetBehavior.STATE_EXPANDED;
                summaryLL.setVisibility(View.GONE);
                detailsCL.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }


    };


    /**
     * Returns true only when every permission in the list is granted. Below API 23, CALL_PHONE is
     * granted at install time, so that branch returns true and the caller places the call.
     */
    private boolean checkUserPermission() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // The list is rebuilt on each call with one mandatory CALL_PHONE entry, starting as
            // not granted until the loop below checks it.
            mUserPermissionAL = new ArrayList<UserPermissionData>();

            UserPermissionData data3 = new UserPermissionData();

            data3.permissionName =  android.Manifest.permission.CALL_PHONE;
            data3.isGranted = false;
            data3.isMandatory = true;

            mUserPermissionAL.add(data3);
        }else {
            Log.i("pFlow", "checkUserPermission <5.0");
            return true;
        }
        int deniedPermissionCount = 0;
        for (int i = 0; i < mUserPermissionAL.size(); i++) {
            int KittenPermission = getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName);
            if (KittenPermission != PackageManager.PERMISSION_GRANTED) {
                mUserPermissionAL.get(i).isGranted = false;
                deniedPermissionCount++;
            } else {
                mUserPermissionAL.get(i).isGranted = true;
            }
        }
        // For example, with CALL_PHONE denied the count is 1 and the method returns false; with it
        // granted the count is 0 and it returns true.
        if(deniedPermissionCount>0){
            Log.i("pFlow", "checkUserPermission false");
            return false;
        }else {
            Log.i("pFlow", "checkUserPermission true");
            return true;
        }
    }
    /**
     * Does nothing below API 23, where call permission needs no runtime request.
     */
    private void seekUserPermission() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            int deniedPermissionCount = 0;
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                int KittenPermission = getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName);
                if (KittenPermission != PackageManager.PERMISSION_GRANTED) {
                    mUserPermissionAL.get(i).isGranted = false;
                    deniedPermissionCount++;
                } else {
                    mUserPermissionAL.get(i).isGranted = true;
                }
            }
            // For example, with one entry denied the array has length 1 and CALL_PHONE is stored
            // at index 0 before the index moves to 1.
            int deniedPermissionIndex = 0;
            String[] deniedPermissions = new String[deniedPermissionCount];
            for (int i = 0; i < mUserPermissionAL.size(); i++) {
                if(mUserPermissionAL.get(i).isGranted == false){
                    deniedPermissions[deniedPermissionIndex] = mUserPermissionAL.get(i).permissionName;
                    Log.i("pFlow", deniedPermissions[deniedPermissionIndex]+" "+deniedPermissionIndex);
                    deniedPermissionIndex++;
                }
            }
            // The request code 1000 is the only code handleRequestPermissionResult acts on;
            // results arriving under any other code are ignored.
            requestPermissions(
                    new String[]{Manifest.permission.CALL_PHONE},
                    1000);
        }
    }

    /**
     * Entries of grantResults are matched to list entries by position, so the request order must
     * match the list order; the single CALL_PHONE request lines up with list entry 0.
     */
    private void handleRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        switch(requestCode){
            case 1000:
                boolean allMandatoryPermissionsGranted= true;
                // If grantResults is empty, the entries keep the values seekUserPermission set, so
                // a denied CALL_PHONE stays false and the fallback below runs.
                for (int j = 0; j<grantResults.length;j++){
                    mUserPermissionAL.get(j).isGranted = grantResults[j] == PackageManager.PERMISSION_GRANTED;
                }
                // Any mandatory entry that is not granted makes the whole result false; entries
                // not marked mandatory never affect it.
                for (int i = 0; i<mUserPermissionAL.size();i++){
                    boolean isGranted = mUserPermissionAL.get(i).isGranted;
                    if(mUserPermissionAL.get(i).isMandatory)
                        if(mUserPermissionAL.get(i).isGranted)
                            continue;
                        else{
                            allMandatoryPermissionsGranted = false;
                            continue;
                        }
                }
                // With the permission granted the call is placed directly; otherwise
                // showCallIntent is used with the same stored rider number.
                if(allMandatoryPermissionsGranted){
                    Log.i("pFlow", "allMandatoryPermissionsGranted true");
                    String number = new SharedPreferencesHandler(getContext()).readRiderProfile()
                            .riderNumber;
                    GlobalMethods.makeCall(number, getContext());
                }else {
                    Log.i("pFlow", "allMandatoryPermissionsGranted false");
                    String number = new SharedPreferencesHandler(getContext()).readRiderProfile()
                            .riderNumber;
                    GlobalMethods.showCallIntent(number, getContext());
                }
                break;
        }
    }

    /**
     * Has an empty body, so any response delivered through this listener is ignored.
     */
    @Override
    public void onResponse(String response, String task) {

    }

    /**
     * Has an empty body, so errors delivered through this listener produce no message or change in
     * the sheet.
     */
    @Override
    public void onError(String errorCode, String errorMessage) {

    }
    /**
     * Has an empty body and does not call the superclass, so nothing is added to outState when the
     * fragment saves its state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
