/*
 * Bottom sheet that shows the stored pickup and drop addresses and lets the user change them, open
 * the rate card, estimate or coupon screens, or confirm the booking. Every action except
 * confirming dismisses the sheet and passes a numeric code to the host activity's toggle listener,
 * which moves on to the next screen. Confirming posts the stored ride status and customer id to
 * the booking endpoint; this fragment is the listener, so the reply arrives in onResponse or
 * onError. On success, the ride id, otp and rider details are saved to shared preferences, status
 * polling starts through a service and a scheduled job, and the host receives 105.
 */
package com.syvitra.fragments.Ride;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ride_Booking_Manual extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;

    /**
     * Made read-only in setupDialog; they only display the stored addresses.
     */
    private EditText pickUpAddressET,droppingAddressET;
    private Button couponBT,rateCardBT,estimateBT,confirmBookingBT;
    private Button changeBT;

    private ProgressDialogCustom progressDialog;
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Built with this fragment as the listener for the booking request.
     */
    private ApiCallHandler confirmBookingApiCall;
    /**
     * Application context captured in setupDialog; the response handlers use it, so saving, toasts
     * and starting the service do not depend on the fragment still being attached after it is
     * dismissed.
     */
    private Context appContext;
    private LinearLayout pickUpAddressLL,droppingAddressLL;

    /**
     * Dismisses the dialog when the sheet is dragged fully hidden.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * setupDialog is a restricted member of DialogFragment, hence the lint suppression.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_ride_booking_confirmation, null);
        dialog.setContentView(contentView);

        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();

        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        // The hide callback is attached only when the sheet container carries a
        // BottomSheetBehavior.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) contentView.getParent();
        pickUpAddressET = contentView.findViewById(R.id.pickUpAddress);
        droppingAddressET = contentView.findViewById(R.id.droppingAddress);

        confirmBookingBT = contentView.findViewById(R.id.confirmBooking);
        rateCardBT = contentView.findViewById(R.id.rateCard);
        estimateBT = contentView.findViewById(R.id.rideEstimate);
        couponBT = contentView.findViewById(R.id.addCoupon);
        changeBT = contentView.findViewById(R.id.change);

        pickUpAddressLL = contentView.findViewById(R.id.pickUpAddressLL);
        droppingAddressLL = contentView.findViewById(R.id.droppingAddressLL);

        // Removing the key listener blocks typing while keeping the text visible.
        pickUpAddressET.setKeyListener(null);
        droppingAddressET.setKeyListener(null);

        changeBT.setOnClickListener(this);
        estimateBT.setOnClickListener(this);
        couponBT.setOnClickListener(this);
        rateCardBT.setOnClickListener(this);
        confirmBookingBT.setOnClickListener(this);

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // Created once per setup and shown only when the user confirms the booking.
        progressDialog = new ProgressDialogCustom(getActivity());

        confirmBookingApiCall = new ApiCallHandler(getContext(),this);
        appContext = getContext().getApplicationContext();

        RideStatusData data = new SharedPreferencesHandler(getContext()).readRideStatus();
        pickUpAddressET.setText(data.Start_address);
        droppingAddressET.setText(data.End_address);

        // With no drop address there is no destination to estimate, so the drop row and the
        // estimate button are hidden.
        if (data.End_address.isEmpty()) {
            droppingAddressLL.setVisibility(View.GONE);
            estimateBT.setVisibility(View.GONE);
        }

        // If the activity does not implement the interface, the field stays null, and every call
        // site below checks for null.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
            /** The hosting Activity does not implement FragmentToggleListener */
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Change clears both stored addresses and sets status 102 before telling the host, so
            // the next screen starts from an empty ride.
            case R.id.change:
                dismiss();
                RideStatusData data = new SharedPreferencesHandler(getContext()).readRideStatus();
                data.rideSatus = 102;
                data.Start_address = "";
                data.End_address = "";
                new SharedPreferencesHandler(getContext()).saveRideStatus(data);
                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(102);
                }
                break;
            // The rate card, estimate and coupon buttons only dismiss the sheet and pass 202, 203
            // or 204 to the host.
            case R.id.rateCard:
                dismiss();
                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(202);
                }
                break;
            case R.id.rideEstimate:
                dismiss();
                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(203);
                }
                break;
            case R.id.addCoupon:
                dismiss();
                if(mFragmentToggleListener!=null){
                    mFragmentToggleListener.doFragmentToggle(204);
                }
                break;
            case R.id.confirmBooking:
                // Confirming keeps the sheet open under the progress dialog until a reply arrives.
                progressDialog.show();
                RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                HashMap<String,String> params = new HashMap<>();
                params.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                // The "" + prefix turns a value into a String and writes "null" for a null field.
                params.put("start_address", ""+rideStatus.Start_address);
                params.put("start_lat", ""+rideStatus.Start_lat);
                params.put("start_lon", rideStatus.Start_lon);
                params.put("start_provider", rideStatus.Start_Provider);
                params.put("start_accuracy", ""+rideStatus.Start_Accuracy);
                params.put("end_address", ""+rideStatus.End_address);
                params.put("end_lat", rideStatus.End_lat);
                params.put("end_lon", rideStatus.End_lon);
                params.put("end_provider", ""+rideStatus.End_Provider);
                params.put("end_accuracy", ""+rideStatus.End_Accuracy);
                // rider_id is always sent as the literal "none".
                params.put("rider_id", "none");
                // The last argument is the request tag that comes back to the callbacks.
                confirmBookingApiCall.postRequest("https://booking.example/book_ride_new2.php",params, "book_ride_new2.php");
                break;
        }
    }

    @Override
    public void onResponse(String response, String requestTag) {
        Log.i("onResponse",""+response);
        progressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A response of 1 means the ride was booked; any other value shows the server's
            // message and leaves the sheet open.
            int responseCode = jsonObject.getInt("response");
            // Every required field is read before anything is saved, so a missing or mistyped key
            // throws before the stored state changes.
            if(responseCode==1){
                //get data from the response
                String ride_id = jsonObject.getString("ride_id");
                String otp = jsonObject.getString("otp");

                String rider_name = jsonObject.getString("rider_name");
                String rider_phoneno = jsonObject.getString("rider_phoneno");
                String rider_bikeno = jsonObject.getString("rider_bikeno");
                String rider_bikecolor = jsonObject.getString("rider_bikecolor");
                String rider_bikebrand = jsonObject.getString("rider_bikebrand");

                Double current_lat = jsonObject.getDouble("current_lat");
                Double current_long = jsonObject.getDouble("current_long");

                //save data to SharedPreference
                RideStatusData data = new SharedPreferencesHandler(appContext).readRideStatus();
                // Status 105, the ride id and the otp are written back to the stored ride status.
                data.rideSatus = 105;
                data.rideID = ride_id;
                data.otp_customerRequest = otp;
                new SharedPreferencesHandler(appContext).saveRideStatus(data);

                RiderProfileData riderProfileData = new RiderProfileData();
                riderProfileData.riderNumber = rider_phoneno;
                riderProfileData.riderName = rider_name;
                riderProfileData.bikeNumber = rider_bikeno;
                riderProfileData.bikeBrand = rider_bikebrand;
                riderProfileData.bikeColor = rider_bikecolor;
                riderProfileData.currentLat = current_lat;
                riderProfileData.currentLon = current_long;
                // The picture is optional: optString returns null when the key is absent.
                riderProfileData.profileImageUrl = jsonObject.optString("rider_pic", null);
                new SharedPreferencesHandler(appContext).saveRiderProfile(riderProfileData);
                // Starts the polling service with its action string and also asks JobHandler to
                // schedule its job.
                appContext.startService(new android.content.Intent(appContext, com.syvitra.Services.PollForUpdates.class).setAction("com.syvitra.madhatters.ACTION_START_DELIVERY_STATUS_POLLING"));
                com.syvitra.Utills.JobHandler.scheduleJob(appContext);

                // The sheet closes only after everything is saved, and then the host receives 105.
                dismiss();
                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(105);
                }
            }else {
                String message = jsonObject.getString("message");
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // A reply that cannot be parsed is only logged; the progress dialog is already gone
            // and the sheet stays open for another try.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String requestTag) {
        // A network failure keeps the sheet open and shows a toast, so the user can confirm again.
        Log.i("onError",""+error);
        progressDialog.dismiss();
        Toast.makeText(appContext, "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }
}
