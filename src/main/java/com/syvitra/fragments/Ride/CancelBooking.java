/*
 * Shows a bottom sheet where the user picks a reason and cancels the current ride with a POST
 * request, then reacts to the server's reply. setupDialog inflates the layout, hooks the sheet
 * behaviour and builds the reason list from a JSON array held in shared preferences. Tapping a
 * reason in the adapter or pressing the cancel button sends the same request, with the ride id
 * read from the stored ride status, and shows the progress dialog. onResponse or onError later
 * closes that dialog. A successful reply overwrites the stored ride status and rider profile,
 * sends actions to two location services and opens a confirmation popup that drives the host
 * activity's fragment toggle.
 */
package com.syvitra.fragments.Ride;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.ReasonsAdapter;
import com.syvitra.DataModels.ReasonsData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.ForegroundService_Distribution;
import com.syvitra.Services.ForegroundService_Rider;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.CancelRideReasonPickListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the ApiResponseListener for cancelBookingCall, so every
 * reply to the cancel request arrives in onResponse or onError below.
 */
public class CancelBooking extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {
    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;
    private Button cancelBookingBT;
    private ImageView closeIV;
    private ApiCallHandler cancelBookingCall;
    private ProgressDialogCustom progressDialog;
    private FragmentToggleListener mFragmentToggleListener;
    private RecyclerView reasonsRV;
    private ReasonsAdapter mAdapter;
    /**
     * Dismisses the fragment once the sheet reaches STATE_HIDDEN, for example after the user
     * swipes it down, so the dialog does not stay open while hidden.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_confirm_cancelation, null);
        dialog.setContentView(contentView);

        // The content view's parent is the sheet container made by the dialog; its layout params
        // are cast to CoordinatorLayout params to reach the attached behaviour.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor));
        // The instanceof test already rules out null, so the callback is attached only when the
        // container really uses a BottomSheetBehavior.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        this.bottomSheet = (View)contentView.getParent();
        cancelBookingBT     = (Button) contentView.findViewById(R.id.cancelBooking);
        closeIV             = (ImageView) contentView.findViewById(R.id.close);
        reasonsRV           =  contentView.findViewById(R.id.reasonsRV);

        closeIV.setOnClickListener(this);
        cancelBookingBT.setOnClickListener(this);

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height is in pixels and sets how much of the sheet shows in the collapsed state.
        mBottomSheetBehavior.setPeekHeight(2400);
        // Passing this fragment as the listener routes the cancel reply to onResponse and onError.
        cancelBookingCall = new ApiCallHandler(getContext(), this );
        progressDialog= new ProgressDialogCustom(getActivity());
        try {
            // If the activity does not implement FragmentToggleListener, the cast failure is
            // ignored and the field stays null.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {

        }
        // When the stored string is empty, no list is built and mAdapter stays null, so the cancel
        // button does nothing.
        String cancelReasonsList = new SharedPreferencesHandler(getContext()).readCancelRideReasons();
        if(!cancelReasonsList.isEmpty()){
            try {
                // Each element must carry "Title" and "Description" strings; for example
                // [{"Title":"Late","Description":"..."}] yields one unselected row, while a
                // missing key throws and leaves the list without an adapter.
                JSONArray ReasonsArrayJson = new JSONArray(cancelReasonsList);
                ArrayList<ReasonsData> ReasonsList =new ArrayList<>();
                for(int i=0; i<ReasonsArrayJson.length(); i++){
                    ReasonsData mReasonsData = new ReasonsData();
                    mReasonsData.Title = ReasonsArrayJson.getJSONObject(i).getString("Title");
                    mReasonsData.Desription= ReasonsArrayJson.getJSONObject(i).getString("Description");
                    mReasonsData.isSelected=false;
                    ReasonsList.add(mReasonsData);
                }
                // The pick listener sends the cancel request as soon as the adapter reports a
                // reason, with the same parameters as the cancel button path.
                mAdapter = new ReasonsAdapter(ReasonsList, getActivity(), new CancelRideReasonPickListener() {
                    @Override
                    public void onReasonSelected(String selectedReason) {
                        if(mAdapter!=null){
                            String rideId = new SharedPreferencesHandler(getContext()).readRideStatus().rideID;
                            HashMap<String,String> params = new HashMap<>();
                            params.put("ride_id", rideId);
                            params.put("reason", selectedReason);
                            String API = "https://rides-api.example/cancel_ride.php";
                            // The tag "cancel_ride.php" is handed back with the reply so callbacks
                            // can tell which request answered.
                            cancelBookingCall.postRequest(API,params,"cancel_ride.php");
                            progressDialog.show();
                        }
                    }
                });
                // This linear manager is replaced on the next assignment by a one-column
                // GridLayoutManager, which still lays rows out as a single vertical list.
                RecyclerView.LayoutManager mLayoutManager =new LinearLayoutManager(getActivity());
                ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
                mLayoutManager = new GridLayoutManager(getActivity(), 1);
                reasonsRV.setLayoutManager(mLayoutManager);
                reasonsRV.setAdapter(mAdapter);

                // Draws R.drawable.divider between consecutive reason rows.
                DividerItemDecoration itemDecorator = new DividerItemDecoration(reasonsRV.getContext(), DividerItemDecoration.VERTICAL);
                itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
                reasonsRV.addItemDecoration(itemDecorator);
            } catch (JSONException e) {
                // On malformed JSON the stack trace is printed and the sheet still opens, just
                // with an empty list.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
            switch (id){
                // Needs the adapter built in setupDialog; an empty string from getSelectedReason
                // means no reason is chosen, which shows a toast instead of a request.
                case R.id.cancelBooking:{
                    if(mAdapter!=null){
                        String selectedReason = mAdapter.getSelectedReason();
                        if (!selectedReason.isEmpty()) {
                            String rideId = new SharedPreferencesHandler(getContext()).readRideStatus().rideID;
                            HashMap<String,String> params = new HashMap<>();
                            params.put("ride_id", rideId);
                            params.put("reason", selectedReason);

                            String API = "https://rides-api.example/cancel_ride.php";
                            cancelBookingCall.postRequest(API,params,"cancel_ride.php");
                            progressDialog.show();
                        }else{
                            Toast.makeText(getContext(), "Please choose a reason to cancel your ride", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
                case R.id.close:{
                    // The sheet is closed first, then the stored ride status code is passed to the
                    // host so it can switch fragments.
                    dismiss();
                    RideStatusData mRideStatus =   new SharedPreferencesHandler(getContext()).readRideStatus();
                    mFragmentToggleListener.doFragmentToggle(mRideStatus.rideSatus);
                }
                    break;

            }

    }

    @Override
    public void onResponse(String response, String RequestTag) {
        Log.i("onResponse" , "" + response);
        // The progress dialog is closed before parsing so it goes away on success, server error
        // and parse failure alike.
        progressDialog.dismiss();
        try {
            JSONObject json =  new JSONObject(response);
            // Only a "response" of 1 counts as success; other values show the server's
            // "errorMessage", and a missing field throws JSONException, which gives the generic
            // toast.
            if(json.getInt("response")== 1){
                RideStatusData newRideStatus = new RideStatusData();
                // Each assignment overwrites the last, so the status saved is 102.
                newRideStatus.rideSatus = 108;
                newRideStatus.rideSatus = 101;
                newRideStatus.rideSatus = 102;
                new SharedPreferencesHandler(getContext()).saveRideStatus(newRideStatus);
                // Saving a newly constructed RiderProfileData replaces whatever rider profile was
                // stored.
                RiderProfileData myRiderProfileData = new RiderProfileData();
                new SharedPreferencesHandler(getContext()).saveRiderProfile(myRiderProfileData);

                // Sends one action intent to each location service: a stop action to
                // ForegroundService_Rider, then a start action to ForegroundService_Distribution.
                Intent riderLocationPolling = new Intent(getContext(), ForegroundService_Rider.class);
                riderLocationPolling.setAction("com.syvitra.madhatters.STOP_SINGLE_RIDER_LOCATION_POLLING");
                getContext().startService(riderLocationPolling);

                Intent riderLocationDistribution = new Intent(getContext(), ForegroundService_Distribution.class);
                riderLocationDistribution.setAction("com.syvitra.madhatters.START_RIDER_DISTRIBUTION_POLLING");
                getContext().startService(riderLocationDistribution);

                // The sheet is dismissed before the confirmation popup is built from the activity.
                dismiss();
                showCancelRidePopup();
            }else{
                Toast.makeText(getContext(), json.getString("errorMessage"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String msg, String RequestTag) {
        // Any network failure only closes the progress dialog and shows a toast; stored ride
        // status and profile are left unchanged.
        Log.i("onError" , "" + msg);
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();
    }


    /**
     * Non-cancelable, so the user must press OK; that handler toggles the host with 101 and then
     * 1000001, and stores 1000001 as the ride status through the AlertDialog's own context instead
     * of the fragment's.
     */
    private void showCancelRidePopup(){
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(false);
        alert.setTitle("Ride Cancelled");
        alert.setMessage("Your ride has been cancelled successfully. We will look forward for more opportunities to serve you.");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                mFragmentToggleListener.doFragmentToggle(101);
                mFragmentToggleListener.doFragmentToggle(1000001);
                RideStatusData newRideStatus = new RideStatusData();
                newRideStatus.rideSatus = 1000001;
                new SharedPreferencesHandler(((AlertDialog) dialog).getContext()).saveRideStatus(newRideStatus);
            }
        });
        AlertDialog modeDialog = alert.create();
        modeDialog.show();
    }


}
