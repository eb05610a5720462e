/*
 * Shows a bottom sheet during an active ride with the assigned rider's stored profile, a running
 * ride-duration clock and a travel-time estimate fetched from the Google Distance Matrix service
 * for the stored start and end coordinates. setupDialog inflates and fills the views, builds the
 * elapsed-time counter, shows a progress dialog and sends the estimate request. onResponse and
 * onError then show or hide the estimate row. onResume starts the counter from the stored ride
 * start time and onPause stops it, so setupDialog must have run first. The call button checks the
 * CALL_PHONE permission and either dials or asks for it, and the permission result either dials or
 * falls back to showCallIntent.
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
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.DataModels.UserPermissionData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.Utills.TimeElapseCounter;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.TimeElapseListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and API listener, so view taps and the estimate request both
 * report back to this instance.
 */
public class RidingWithSyvitra extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener{

    /**
     * Parent of the inflated content, the sheet container whose BottomSheetBehavior sets peek
     * height and reports hiding.
     */
    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Set once by getInstance and never cleared in this class, so every caller gets the same
     * fragment object.
     */
    private static RidingWithSyvitra mThis;
    private EditText riderNameET,bikeNumberET,bikeDetailsET,rideDurationET,rideEstimate;
    private ImageView callIV,maximizeIV;
    private CircleImageView riderPhoto;
    private RatingBar riderRating;
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Created in setupDialog, started in onResume and stopped in onPause.
     */
    private TimeElapseCounter mTimeElapseCounter;
    private ProgressDialogCustom progressDialog;
    private TextInputLayout estimateCont;
    /**
     * Built with this fragment as listener, so its result arrives in onResponse or onError.
     */
    private ApiCallHandler estimateApiCall;

    /**
     * Filled by checkUserPermission and read by seekUserPermission and
     * handleRequestPermissionResult, which rely on the click path having filled it first.
     */
    private ArrayList<UserPermissionData> mUserPermissionAL;

    /**
     * Dismisses the fragment once the sheet is swiped fully hidden, so no empty dialog stays open.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN)
                dismiss();



        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };


    /**
     * Creates the instance lazily; later calls return the same object with whatever view fields it
     * already holds.
     */
    public static RidingWithSyvitra getInstance(){
        if(mThis == null){
            mThis= new RidingWithSyvitra();
        }

        return mThis;
    }

    /**
     * setupDialog is a restricted-API hook that runs while the dialog is built, before onResume
     * uses the counter created here.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.fragment_riding_with_syvitra, null);
        dialog.setContentView(contentView);

        // The content's parent is the CoordinatorLayout child that carries the sheet's behavior in
        // its layout params, hence the cast and the instanceof check.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        if (behavior != null && behavior instanceof BottomSheetBehavior)
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);


        bottomSheet = (View) contentView.getParent();
        riderNameET = contentView.findViewById(R.id.riderName_Summary);
        bikeNumberET = contentView.findViewById(R.id.bikeNumber);
        bikeDetailsET = contentView.findViewById(R.id.bikeDetails);
        rideDurationET = contentView.findViewById(R.id.rideDuration);
        rideEstimate = contentView.findViewById(R.id.rideEstimate);

        maximizeIV = contentView.findViewById(R.id.maximize);
        callIV = contentView.findViewById(R.id.callBT);
        riderPhoto = contentView.findViewById(R.id.riderPhoto);
        riderRating= contentView.findViewById(R.id.riderRating);
        estimateCont = contentView.findViewById(R.id.rideEstimateCont);

        callIV.setOnClickListener(this);
        maximizeIV.setOnClickListener(this);

        progressDialog = new ProgressDialogCustom(getActivity());

        RiderProfileData riderProfileData = new SharedPreferencesHandler(getContext()).readRiderProfile();
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // Peek height is a fixed pixel value, not scaled by density.
        mBottomSheetBehavior.setPeekHeight(1400);
        estimateApiCall = new ApiCallHandler(getContext(),this);


        // Placeholder shown until the counter's first tick overwrites it.
        rideDurationET.setText("00:00:00");
        riderNameET.setText(riderProfileData.riderName);
        bikeNumberET.setText(riderProfileData.bikeNumber);
        // Joins two profile fields, e.g. color "Red" and brand "Sport" give "Red coloured Sport".
        bikeDetailsET.setText(riderProfileData.bikeColor+" coloured "+riderProfileData.bikeBrand);
        riderRating.setRating(riderProfileData.rating);
        // Picasso loads the profile image asynchronously into the circular view.
        Picasso.get().load(riderProfileData.profileImageUrl).into(riderPhoto);
        Log.i("UrlImageProfile3", ""+riderProfileData.profileImageUrl);

        // Makes the profile fields display-only; rideEstimate is not disabled here.
        GlobalMethods.setEditTextDisabled(riderNameET);
        GlobalMethods.setEditTextDisabled(bikeDetailsET);
        GlobalMethods.setEditTextDisabled(rideDurationET);
        GlobalMethods.setEditTextDisabled(bikeNumberET);

        // If the host activity does not implement FragmentToggleListener, the cast throws, the
        // exception is swallowed and the field stays null.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();

        }catch (ClassCastException e){

        }

        // Each tick writes the formatted elapsed time into the duration field; the end callback
        // does nothing.
        mTimeElapseCounter = new TimeElapseCounter(new TimeElapseListener() {
            @Override
            public void onTimeElapse(String time) {
                Log.i("onTimeElapse", time);
                rideDurationET.setText(time);
            }

            @Override
            public void onCounterEnded() {

            }
        });

        // This dialog stays up until onResponse, onError or onResume dismisses it.
        progressDialog = new ProgressDialogCustom(getContext());
        progressDialog.show();

        HashMap<String,String> mDateHashMap = new HashMap<>();
        RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        // Origin is the stored start and destination the stored end, joined as lat,lon pairs, e.g.
        // origins=12.9,77.6&destinations=13.0,77.7, with driving mode and English text.
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins="+mRideStatusData.Start_lat+","+
                      mRideStatusData.Start_lon+
                     "&destinations="+mRideStatusData.End_lat+","+
                                      mRideStatusData.End_lon+
                     "&key="+getContext().getResources().getString(R.string.google_maps_key)+
                     "&mode=driving&language=en-EN&sensor=false";

        // The second argument is a type tag passed back to onResponse and onError, which do not
        // inspect it.
        estimateApiCall.postRequest(url,"distancematrix/json");


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.callBT:
                // The number is read from preferences on every tap, so it reflects the latest
                // stored profile.
                String  driver_phone = new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber;



                // On API 23 and above this checks CALL_PHONE at runtime; below that it always
                // returns true.
                if(checkUserPermission()){
                    progressDialog.show();
                    GlobalMethods.makeCall(driver_phone,getContext());

                }else{
                    // The user's answer comes back through onRequestPermissionsResult.
                    seekUserPermission();
                }


                break;

            case R.id.maximize:
                // The maximize button only closes the sheet.
                dismiss();

                break;

        }

    }

    /**
     * Walks rows[0].elements[0] and reads the text of its distance and duration objects, showing
     * only the duration. A missing key or an empty array throws JSONException, which hides the
     * estimate row instead.
     */
    @Override
    public void onResponse(String mResponse, String type) {
        Log.i("onResponse",mResponse);
        progressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(mResponse);
            JSONArray array = jsonObject.getJSONArray("rows");
            JSONObject obj= array.getJSONObject(0);
            JSONArray elements = obj.getJSONArray("elements");
            JSONObject obj1 = elements.getJSONObject(0);
            JSONObject distance = obj1.getJSONObject("distance");
            JSONObject duration = obj1.getJSONObject("duration");
            String mDistance = distance.getString("text");
            String mDuration = duration.getString("text");
            rideEstimate.setText(mDuration);
            estimateCont.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            Log.i("onError",e.getLocalizedMessage());
            estimateCont.setVisibility(View.GONE);

        }
    }

    /**
     * A failed request closes the progress dialog and hides the estimate row.
     */
    @Override
    public void onError(String e, String type) {
        Log.i("onError",e);

        progressDialog.dismiss();
        estimateCont.setVisibility(View.GONE);

    }
    /**
     * Restarts the counter from the stored ride start time on every resume, so the displayed
     * duration counts from the ride start rather than from when the sheet opened.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.i("TimeElapseCounter", "onResume "+new SharedPreferencesHandler(getContext()).readRideStatus().Start_time);

        mTimeElapseCounter.startTimer(new SharedPreferencesHandler(getContext()).readRideStatus().Start_time);

        if(progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Stopping here keeps the counter from updating views while the fragment is not active.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("TimeElapseCounter", "onPause");

        mTimeElapseCounter.stopTimer();

    }

    /**
     * Forwards to handleRequestPermissionResult, which acts only on request code 1000.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleRequestPermissionResult(requestCode,permissions,grantResults);
    }

    /**
     * Builds a one-entry list for CALL_PHONE, marks each entry granted or denied and returns false
     * if any entry is denied; with one entry grantchecker ends at 0 or 1.
     */
    private boolean checkUserPermission(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            mUserPermissionAL = new ArrayList<>();
            UserPermissionData mUserPermissionData = new UserPermissionData();
            int grantchecker = 0;

            mUserPermissionData.permissionName = Manifest.permission.CALL_PHONE;
            mUserPermissionData.isGranted = false;
            mUserPermissionData.isMandatory = true;

            mUserPermissionAL.add(mUserPermissionData);

            for(int i=0;i<mUserPermissionAL.size();i++){

                if(getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName) != PackageManager.PERMISSION_GRANTED){
                    mUserPermissionAL.get(i).isGranted = false;
                    grantchecker ++;
                }else{
                    mUserPermissionAL.get(i).isGranted = true;
                }

            }

            if(grantchecker > 0){
                Log.i("pFlow","checkUserPermission false");
                return false;
            }else{
                Log.i("pFlow","checkUserPermission true");
                return true;
            }


        }else{
            // Below API 23 permissions are granted at install, so execution falls through to
            // return true.
            Log.i("pFlow","checkUserPermission <5.0");
        }

        return true;
    }

    /**
     * Counts denied entries and copies their names into an array of exactly that size; with
     * CALL_PHONE denied, limitChecker is 1 and the array holds that one name.
     */
    private void seekUserPermission(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            int limitChecker=0;

            for(int i=0;i<mUserPermissionAL.size();i++){

                if(getContext().checkSelfPermission(mUserPermissionAL.get(i).permissionName) != PackageManager.PERMISSION_GRANTED){
                    mUserPermissionAL.get(i).isGranted = false;
                    limitChecker++;
                }else{
                    mUserPermissionAL.get(i).isGranted = true;
                }

            }

            String[] mPermissionToGrantList = new String[limitChecker];
            int k =0;

            for(int j =0;j<mUserPermissionAL.size();j++) {

                if(!mUserPermissionAL.get(j).isGranted){
                    mPermissionToGrantList[k] = mUserPermissionAL.get(j).permissionName;
                    Log.i("pFlow",mPermissionToGrantList[k]+" "+k);
                    k++;
                }


            }


            // Request code 1000 must match the check in handleRequestPermissionResult.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},1000);

        }
    }

    /**
     * Copies results onto the list by index, so result order must match list order; with the
     * single CALL_PHONE entry, index 0 maps to it. If grantResults is empty, the entries keep the
     * values set before the request, so a denied CALL_PHONE still takes the fallback path.
     */
    private void handleRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        if(requestCode == 1000){

            for(int i=0;i<grantResults.length;i++){
              mUserPermissionAL.get(i).isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }

            boolean allMandatoryPermissionsGranted = true;

            for(int i=0;i<mUserPermissionAL.size();i++){
                  boolean permissionGranted = mUserPermissionAL.get(i).isGranted;

                if(mUserPermissionAL.get(i).isMandatory && !mUserPermissionAL.get(i).isGranted)
                    allMandatoryPermissionsGranted = false;
            }

            // When every mandatory entry is granted the stored number is dialed directly;
            // otherwise the same number goes to showCallIntent.
            if(allMandatoryPermissionsGranted) {
                Log.i("pFlow", "allMandatoryPermissionsGranted true");
                GlobalMethods.makeCall(new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber,getContext());
            }else {
                Log.i("pFlow", "allMandatoryPermissionsGranted false");
                GlobalMethods.showCallIntent(new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber,getContext());
            }

        }
    }


    /**
     * The body is empty and super is not called, so nothing is written to outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


}
