/*
 * Shows a bottom sheet where the user picks a reason to cancel the current ride and sends that
 * cancellation to the server. setupDialog inflates the layout, wires the close and cancel buttons,
 * and builds the reason list from a JSON array cached in shared preferences. A reason is submitted
 * either by tapping it in the list or by pressing the cancel button once one is selected; both
 * post the ride id from the saved ride status plus the reason text, then show a progress dialog.
 * onResponse or onError hides that dialog; on success the saved ride status and rider profile are
 * replaced, the single-rider location service is told to stop, distribution polling is started,
 * the sheet closes and a confirmation alert appears.
 */
package com.syvitra.fragments.Delivery.OrderFullFillment;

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
 * Acts as its own click listener and as the listener for the one ApiCallHandler it creates, so
 * every network reply for this sheet arrives in onResponse or onError.
 */
public class Delviery_Cancel_Request extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {


    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;
    private ImageView closeIV;
    private Button cancelBookingBT;
    private FragmentToggleListener mFragmentToggleListener;
    private ApiCallHandler cancelBookingCall;
    private ProgressDialogCustom progressDialog;
    private RecyclerView reasonsRV;
    private ReasonsAdapter mAdapter;
    /**
     * Dismisses the fragment when the sheet is dragged fully hidden, so a swiped-away sheet does
     * not leave its dialog open.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {
        }
    };



    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so this
     * must stay.
     */
    public Delviery_Cancel_Request() {

    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.delivery_fragment_confirm_cancelation, null);
        dialog.setContentView(contentView);
        // The content view's parent is the sheet container supplied by the bottom sheet dialog;
        // its layout params carry the BottomSheetBehavior used below.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View)contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor));
        if(behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        // properties
        bottomSheet = (View) contentView.getParent();
        // setup
        cancelBookingBT = contentView.findViewById(R.id.cancelBooking);
        closeIV = contentView.findViewById(R.id.close);
        reasonsRV = contentView.findViewById(R.id.reasonsRV);
        // listeners
        closeIV.setOnClickListener(this);
        cancelBookingBT.setOnClickListener(this);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height is in pixels, so the collapsed sheet shows up to 2400 px before it needs
        // expanding.
        mBottomSheetBehavior.setPeekHeight(2400);
        cancelBookingCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());
        try {
            // If the host activity does not implement FragmentToggleListener the cast exception is
            // swallowed and the field stays null.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();

        } catch (ClassCastException e) {}

        SharedPreferencesHandler preferencesHandler = new SharedPreferencesHandler(getContext());
        String cancelReasonsStr = preferencesHandler.readCancelRideReasons();

        // With no stored reasons the list stays empty and mAdapter stays null, so the cancel
        // button then does nothing, not even the toast.
        if(!cancelReasonsStr.isEmpty()) {

            try {
                JSONArray cancelReasonsArr = new JSONArray(cancelReasonsStr);
                ArrayList<ReasonsData> reasonList = new ArrayList<>();
                // Each element needs string fields Title and Description; for example
                // [{"Title":"Late","Description":"x"}] gives one unselected reason, while a
                // missing key throws and skips the whole adapter setup.
                for(int i=0; i<cancelReasonsArr.length(); i++) {
                    ReasonsData reason = new ReasonsData();
                    reason.Title = cancelReasonsArr.getJSONObject(i).getString("Title");
                    reason.Desription = cancelReasonsArr.getJSONObject(i).getString("Description");
                    reason.isSelected = false;
                    reasonList.add(reason);
                }

                mAdapter = new ReasonsAdapter(reasonList, getActivity(), new CancelRideReasonPickListener() {
                    @Override
                    public void onReasonSelected(String selectedReason) {
                        // Tapping a reason sends the cancellation at once, with the same
                        // parameters the cancel button would send.
                        if(mAdapter != null) {
                            String rideID = new SharedPreferencesHandler(getContext()).readRideStatus().rideID;
                            HashMap<String, String> param = new HashMap<>();
                            // The ride id is read fresh from the saved ride status at tap time,
                            // not cached when the sheet opens.
                            param.put("ride_id", rideID);
                            param.put("reason", selectedReason);
                            // call the api
                            cancelBookingCall.postRequest("https://rides-api.example/cancel_ride.php", param, "cancel_ride.php");
                            progressDialog.show();
                        }
                    }
                });

                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                llm.setOrientation(RecyclerView.VERTICAL);
                // A one-column grid lays the reasons out as a plain vertical list.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                reasonsRV.setLayoutManager(gridLayoutManager);
                reasonsRV.setAdapter(mAdapter);

                // add divider
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(reasonsRV.getContext(), DividerItemDecoration.VERTICAL);
                // Uses the app's own divider drawable between reason rows instead of the default
                // list divider.
                dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
                reasonsRV.addItemDecoration(dividerItemDecoration);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                RideStatusData rideStatusData1 = new SharedPreferencesHandler(getContext()).readRideStatus();
                // After closing, hands the saved ride status to the host so it can bring back the
                // fragment matching that status.
                mFragmentToggleListener.doFragmentToggle(rideStatusData1.rideSatus);
                break;
            case R.id.cancelBooking:

                if(mAdapter != null) {
                    String selectedReason = mAdapter.getSelectedReason();
                    // An empty string from the adapter counts as no reason chosen, and the user is
                    // asked to pick one.
                    if(!selectedReason.isEmpty()) {

                        // get the ride details
                        String rideID = new SharedPreferencesHandler(getContext()).readRideStatus().rideID;
                        HashMap<String, String> param = new HashMap<>();
                        param.put("ride_id", rideID);
                        param.put("reason", selectedReason);
                        // call the api
                        cancelBookingCall.postRequest("https://rides-api.example/cancel_ride.php", param, "cancel_ride.php");
                        // The progress dialog stays up until onResponse or onError dismisses it.
                        progressDialog.show();
                    }
                    else {
                        Toast.makeText(getContext(), "Please choose a reason to cancel your ride", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }

    @Override
    public void onResponse(String response, String requestTag) {
        Log.i("onResponse",""+response);
        // Dismissed before parsing so the spinner closes even when the body is not valid JSON.
        progressDialog.dismiss();

        try {
            JSONObject jsonObject = new JSONObject(response);
            // A response value of 1 means success; any other value shows the server's
            // errorMessage, and a missing field falls into the JSON error toast below.
            if(jsonObject.getInt("response") == 1) {
                // save the ride status
                RideStatusData rideStatusData = new RideStatusData();
                rideStatusData.rideSatus = 108;
                rideStatusData.rideSatus = 101;
                rideStatusData.rideSatus = 102;
                // Overwrites the stored ride status so other screens no longer see the cancelled
                // ride as active.
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                RiderProfileData riderProfileData = new RiderProfileData();
                // Replaces the stored rider profile with a freshly constructed, unfilled one.
                new SharedPreferencesHandler(getContext()).saveRiderProfile(riderProfileData);
                // stop fetching rider location
                Intent RiderLocationPollingIntent = new Intent(getContext(), ForegroundService_Rider.class);
                RiderLocationPollingIntent.setAction("com.syvitra.madhatters.STOP_SINGLE_RIDER_LOCATION_POLLING");
                // The service decides what to do from the intent action, here stopping polling of
                // the single assigned rider's location.
                getContext().startService(RiderLocationPollingIntent);
                // resume fetching riders locations
                Intent RiderDostributionPollingIntent = new Intent(getContext(), ForegroundService_Distribution.class);
                RiderDostributionPollingIntent.setAction("com.syvitra.madhatters.START_RIDER_DISTRIBUTION_POLLING");
                // Restarts polling of rider locations through the distribution service.
                getContext().startService(RiderDostributionPollingIntent);

                // The sheet closes first; the confirmation alert is then built on the activity,
                // not on this fragment's dialog.
                this.dismiss();
                // show alert
                showCancelRidePopup();
            }
            else {
                Toast.makeText(getContext(), jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String response, String requestTag) {
        Log.i("onError",""+response);
        // Network failures only close the spinner and show a toast; no saved state changes, so the
        // user can retry.
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();
    }

    private void showCancelRidePopup() {

        // alert confirming the cancellation
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the alert closes only through its OK button.
        alert.setCancelable(false);
        alert.setTitle("Ride Cancelled");
        alert.setMessage("Your ride has been cancelled successfully. We will look forward for more opportunities to serve you.");

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
