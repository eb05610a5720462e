/*
 * Shows an active rental as a bottom sheet. setupDialog inflates the layout, locks the bike
 * fields, and wires the close and call controls, the sheet callback and a countdown listener. The
 * rental end time is read again from SharedPreferencesHandler's ride status each time it is
 * needed, never cached. onResume starts the countdown toward that end time and onPause stops it,
 * so it runs only while the fragment is resumed. Each tick shows either the remaining time or the
 * formatted end date; when the countdown ends, a confirm dialog saves status 101 and asks the host
 * activity to switch fragments. The call controls dial a fixed number after a CALL_PHONE check,
 * request the permission when it is missing, and use showCallIntent if it is refused.
 */
package com.syvitra.rental.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.UserPermissionData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.Utills.TimeElapseCounter_Inverted;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.TimeElapseListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class RidingRental_manual extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener{

    private boolean isFirstUse=true;
    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;
    private ImageView callIV, closeIV;
    private TextView expirationDateTime;
    private EditText bikeNumberET, bikeDetailsET, rideDurationET;
    private ProgressDialogCustom progressDialog;

    private FragmentToggleListener mFragmentToggleListener;
    private ApiCallHandler estimateApiCall;
    private TimeElapseCounter_Inverted mTimeElapseCounter;

    /**
     * Swiping the sheet to the hidden state dismisses the whole fragment instead of leaving an
     * invisible dialog behind; slide progress is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback(){

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState){
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
                dismiss();
        }
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset){}
    };

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style){
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.rental_fragment_riding_rental_manual, null);
        dialog.setContentView(contentView);
        // The inflated view's parent is the sheet container created by the dialog, so its layout
        // params hold the sheet behavior; the callback is attached only when that behavior really
        // is a BottomSheetBehavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        View parent = ((View) contentView.getParent());
        parent.setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        if(behavior!=null && behavior instanceof BottomSheetBehavior){
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) contentView.getParent();
        bikeNumberET = contentView.findViewById(R.id.bikeNumber);
        bikeDetailsET = contentView.findViewById(R.id.bikeDetails);
        rideDurationET = contentView.findViewById(R.id.rideDuration);
        callIV = contentView.findViewById(R.id.callBT);
        closeIV = contentView.findViewById(R.id.close);
        expirationDateTime = contentView.findViewById(R.id.expirationDateTime);
        closeIV.setOnClickListener(this);
        callIV.setOnClickListener(this);
        contentView.findViewById(R.id.callLL).setOnClickListener(this);
        progressDialog = new ProgressDialogCustom(getActivity());
        // BottomSheetBehavior.from reads the behavior of the same container; setPeekHeight takes
        // pixels, so the collapsed state shows up to 2500 pixels of the sheet instead of the
        // default peek height.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setPeekHeight(2500);
        // This handler reports back to onResponse and onError below, which pass this fragment as
        // the listener.
        estimateApiCall = new ApiCallHandler(getContext(), this);
        // A zeroed duration stays in the field until the first tick replaces it.
        rideDurationET.setText("00:00:00");
        // All three fields are display-only; their text is only ever set from code.
        GlobalMethods.setEditTextDisabled(bikeDetailsET);
        GlobalMethods.setEditTextDisabled(rideDurationET);
        GlobalMethods.setEditTextDisabled(bikeNumberET);
        try {
            // When the host activity implements FragmentToggleListener, it receives the codes sent
            // on close and when the counter ends; otherwise the cast exception is caught and the
            // field is left unset.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        }catch (ClassCastException cce){}
        mTimeElapseCounter = new TimeElapseCounter_Inverted(new TimeElapseListener() {
            @Override
            public void onTimeElapse(String timeElapsed) {
                Log.i("onTimeElapse", timeElapsed);
                if (shouldShowTimer())
                    rideDurationET.setText(timeElapsed);
                else
                    rideDurationET.setText(showExpirationDateFormat());
            }

            @Override
            public void onCounterEnded() {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Rental Time Slot Ended")
                        .setCancelable(false)
                        .setMessage("Thank you for riding with us, wish you a good day ahead...")
                        .setPositiveButton("Thanks", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                                dialog.dismiss();
                                // The status object is freshly created, so rideSatus is the only
                                // field assigned before it is saved.
                                RideStatusData rideStatusData = new RideStatusData();
                                rideStatusData.rideSatus = 101;
                                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                                mFragmentToggleListener.doFragmentToggle(101);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Formats the stored end time in the shape 'EEEE, MMM | dd', then a new line and 'hh:mm a'; an
     * end at 18:30 prints its time as 06:30 PM. The patterns use the default locale, so day and
     * month names follow the device language.
     */
    private String showExpirationDateFormat(){
        long endTime = new SharedPreferencesHandler(getContext()).readRideStatus().End_time;
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        String day = sdf.format(endTime);
        sdf = new SimpleDateFormat("dd");
        String date = sdf.format(endTime);
        sdf = new SimpleDateFormat("MMM | dd");
        String m_nd = sdf.format(endTime);
        sdf = new SimpleDateFormat("hh:mm a");
        String time = sdf.format(endTime);
        return day+", "+m_nd+"\n"+time;
    }

    // the countdown is shown only within the last 24 hours before the rental ends
    private boolean shouldShowTimer(){
        // The difference is in milliseconds, and 86400000 is 24 × 60 × 60 × 1000. An end 30 hours
        // away gives 108000000, so the date is shown. An end already past gives a negative value,
        // which also falls inside the window.
        long timeDiffOnExp = (new SharedPreferencesHandler(getContext()).readRideStatus().End_time - Calendar.getInstance().getTimeInMillis());
        if (timeDiffOnExp <= 86400000)
            return true;
        return false;
    }

    @Override
    public void onClick(View view){
        // Close dismisses the sheet and sends code 50011 to the host; the button and the
        // surrounding layout share one call path.
        switch(view.getId()) {
            case R.id.close:
                dismiss();
                mFragmentToggleListener.doFragmentToggle(50011);
                break;
            case R.id.callBT:
            case R.id.callLL:
                Log.i("callIng", "..............");
                // The progress dialog opened before dialing is closed again in onResume. Without
                // the permission, a request is made and dialing waits for
                // onRequestPermissionsResult.
                if (checkUserPermission()){
                    progressDialog.show();
                    GlobalMethods.makeCall("5550100100", getContext());
                }else{
                    seekUserPermission();
                }
        }
    }

    @Override
    public void onResponse(String response, String tag){
        // Both callbacks ignore the tag and only log; their one effect is to close the progress
        // dialog.
        Log.i("onResponse", response);
        progressDialog.dismiss();
    }

    @Override
    public void onError(String error, String tag){
        Log.i("onError", error);
        progressDialog.dismiss();
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.i("TimeElapseCounter", "onResume "+new SharedPreferencesHandler(getContext()).readRideStatus().Start_time);
        Log.i("retalBookTime3", "Start_time: "+new SharedPreferencesHandler(getContext()).readRideStatus().Start_time);
        Log.i("retalBookTime3", "End_time: "+new SharedPreferencesHandler(getContext()).readRideStatus().End_time);
        // Starting here and stopping in onPause keeps the countdown tied to the resumed state. The
        // end time is read fresh on every resume, so a changed stored status takes effect.
        mTimeElapseCounter.startTimer(new SharedPreferencesHandler(getContext()).readRideStatus().End_time);
        if (progressDialog!=null)
            progressDialog.dismiss();
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.i("TimeElapseCounter", "onPause");
        // Pairs with startTimer in onResume, so the counter is stopped whenever the fragment is
        // paused.
        mTimeElapseCounter.stopTimer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
    }

    /**
     * Filled by checkUserPermission and read by seekUserPermission and the permission result
     * handler, which index it in the same order as the requested permissions.
     */
    private ArrayList<UserPermissionData> mUserPermissionAL;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        handleRequestPermissionResult(requestCode,permissions,grantResults);
    }

    /**
     * On API 23+ this rebuilds the list with CALL_PHONE as a mandatory entry, then returns true
     * only if every entry is granted. Below 23 it returns true.
     */
    private boolean checkUserPermission(){
        if (Build.VERSION.SDK_INT >= 23){
            String permission="";
            mUserPermissionAL = new ArrayList<UserPermissionData>();
            permission="android.permission.CALL_PHONE";
            UserPermissionData userPermissionData;
            userPermissionData = new UserPermissionData();
            userPermissionData.permissionName = permission;
            userPermissionData.isGranted = false;
            userPermissionData.isMandatory = true;
            mUserPermissionAL.add(userPermissionData);
            int permissionSequance = 0;
            // With the single CALL_PHONE entry the count ends as 0 or 1, and the entry's isGranted
            // is refreshed either way.
            for (int i=0; i<mUserPermissionAL.size(); i++){
                if(getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName)!= PackageManager.PERMISSION_GRANTED){
                    permissionSequance++;
                    mUserPermissionAL.get(i).isGranted = false;
                }else{
                    mUserPermissionAL.get(i).isGranted = true;
                }
            }
            if(permissionSequance>0){
                Log.i("pFlow", "checkUserPermission false");
                return false;
            }else{
                Log.i("pFlow", "checkUserPermission true");
                return true;
            }
        }else{
            Log.i("pFlow", "checkUserPermission <5.0");
            return true;
        }
    }

    private void seekUserPermission(){
        // Relies on mUserPermissionAL having been built by checkUserPermission, which onClick
        // always calls first. Below API 23 nothing is requested, which matches checkUserPermission
        // returning true there.
        if (Build.VERSION.SDK_INT >= 23){
            int permissionSequance = 0;
            for (int i=0; i<mUserPermissionAL.size(); i++){
                if(getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName)!= PackageManager.PERMISSION_GRANTED){
                    permissionSequance++;
                    mUserPermissionAL.get(i).isGranted = false;
                }else{
                    mUserPermissionAL.get(i).isGranted = true;
                }
            }
            String[] permissions = new String[permissionSequance];
            permissionSequance=0;
            for(int i=0; i<mUserPermissionAL.size(); i++){
                if(!mUserPermissionAL.get(i).isGranted){
                    permissions[permissionSequance] = mUserPermissionAL.get(i).permissionName;
                    Log.i("pFlow", permissions[permissionSequance]+" "+permissionSequance);
                    permissionSequance++;
                }
            }
            // The result goes to this fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1000);
        }
    }

    private void handleRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // Starts true and is cleared by any mandatory entry left ungranted.
        boolean allMandatoryPermissionsGranted = true;
        switch(requestCode) {
            case 1000:
                // grantResults is matched to list entries by index, which lines up because only
                // CALL_PHONE is requested and it is entry 0. If grantResults is empty, entries
                // keep the state seekUserPermission set, so a missing permission still counts as
                // refused.
                for (int i = 0; i < grantResults.length; i++)
                    mUserPermissionAL.get(i).isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                for (int i=0; i<mUserPermissionAL.size(); i++){
                    boolean isGranted = mUserPermissionAL.get(i).isGranted;
                    if(mUserPermissionAL.get(i).isMandatory && !mUserPermissionAL.get(i).isGranted)
                        allMandatoryPermissionsGranted = false;
                }
                // Granted: dial support directly. Denied: support's number goes to
                // showCallIntent instead.
                if(allMandatoryPermissionsGranted) {
                    Log.i("pFlow", "allMandatoryPermissionsGranted true");
                    GlobalMethods.makeCall("5550100100", getContext());
                }else {
                    Log.i("pFlow", "allMandatoryPermissionsGranted false");
                    GlobalMethods.showCallIntent("5550100100", getContext());
                }
        }
    }

}
