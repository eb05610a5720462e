/*
 * Runs a bottom sheet where the user confirms a concierge booking: it shows pickup and drop
 * addresses, lets them be picked through Places autocomplete or swapped, shows a fare estimate and
 * posts the booking. The shared state is the RideStatusData kept by SharedPreferencesHandler; each
 * step reads it fresh, changes fields and saves it back instead of holding it in a field.
 * setupDialog wires the views, onResume fills them and calls fetchestimate, and one ApiCallHandler
 * sends both the Distance Matrix request and the booking request. Both replies come back to
 * onResponse, which branches on the request name. Navigation to other screens goes through the
 * host activity's FragmentToggleListener using numeric codes.
 */
package com.syvitra.fragments.Concierge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.RedeemCouponData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.ForegroundService_Distribution;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.ConstantFields;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.addressResultListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every button and as the ApiResponseListener for both network
 * calls made through confirmBookingApiCall.
 */
public class Concierge_Confirmation extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Wired in setupDialog to this fragment's onClick, which dispatches on the view id; swapBT,
     * changeBT and the rest have no other handlers.
     */
    private Button confirmBookingBT, createWishListBT, voiceMemoBT, swapBT,
            changeBT, couponBT, rateCardBT;
    /**
     * Made read-only in setupDialog, so their text only ever comes from stored ride status,
     * reverse geocoding or the autocomplete result.
     */
    private EditText pickUpAddressET, droppingAddressET;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * A single handler serves both the distance estimate and the booking, so onResponse must tell
     * them apart by the request-name tag passed to postRequest.
     */
    private ApiCallHandler confirmBookingApiCall;
    /**
     * Created at the end of setupDialog. It is shown on address taps, reverse geocoding and
     * booking, and dismissed in onActivityResult, the booking branch of onResponse and onError.
     */
    private ProgressDialogCustom progressDialog;
    private View bottomSheet;
    /**
     * Holds the duration text from the last Distance Matrix reply; it is persisted with savetime.
     */
    private String estimatedTimeStr;
    private TextView estcostTV, couponAppliedTV;
    /**
     * Kept only for savetime; every other read or write in this class builds a new
     * SharedPreferencesHandler.
     */
    private SharedPreferencesHandler sharedPrefrenceHandler;
    private LinearLayout pickUpAddressLL, droppingAddressLL, estimateBT;
    /**
     * Shown and hidden together with estimateBT in onResume.
     */
    private View bars;
    /**
     * Host activity cast in setupDialog; it stays null when the activity does not implement the
     * interface, which most call sites check before use.
     */
    private FragmentToggleListener mFragmentToggleListener;

    /**
     * Dismisses the fragment once the sheet is dragged fully hidden, so a swiped-away sheet does
     * not leave an empty dialog behind; sliding is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            Log.i("onStateChanged", "Trigger");

            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
                Log.i("onStateChanged", "Trigger");
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }

    };


    /**
     * The annotation silences the lint warning about overriding the restricted setupDialog; the
     * method builds all views here rather than in onCreateView.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View view = View.inflate(getContext(), R.layout.concierge_fragment_booking_confirmation, null);
        dialog.setContentView(view);

        // The inflated view's parent is the sheet container placed in the dialog's
        // CoordinatorLayout, which is why its layout params can be cast and carry the sheet
        // behavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();

        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        ((View) view.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // instanceof is already false for null; only a BottomSheetBehavior receives the
        // hide-to-dismiss callback.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        sharedPrefrenceHandler = new SharedPreferencesHandler(getActivity().getApplicationContext());
        // The same parent container is kept so BottomSheetBehavior.from can find its behavior
        // below.
        bottomSheet = (View) view.getParent();


        pickUpAddressET = (EditText) view.findViewById(R.id.pickUpAddress);
        droppingAddressET = (EditText) view.findViewById(R.id.droppingAddress);
        confirmBookingBT = (Button) view.findViewById(R.id.confirmBooking);
        createWishListBT = (Button) view.findViewById(R.id.myWishlist);
        voiceMemoBT = (Button) view.findViewById(R.id.voiceMemo);
        changeBT = (Button) view.findViewById(R.id.change);
        pickUpAddressLL = (LinearLayout) view.findViewById(R.id.pickUpAddressLL);
        droppingAddressLL = (LinearLayout) view.findViewById(R.id.droppingAddressLL);
        couponAppliedTV = (TextView) view.findViewById(R.id.coupnAppliedTV);
        couponBT = (Button) view.findViewById(R.id.addCoupon);
        swapBT = (Button) view.findViewById(R.id.swapBT);
        rateCardBT = (Button) view.findViewById(R.id.rateCard);
        estimateBT = (LinearLayout) view.findViewById(R.id.rideEstimate);
        bars = (View) view.findViewById(R.id.barCoupons);
        estcostTV = view.findViewById(R.id.estcost);

        swapBT.setOnClickListener(this);
        couponBT.setOnClickListener(this);
        changeBT.setOnClickListener(this);
        rateCardBT.setOnClickListener(this);
        // With no key listener the fields take no typed input but still receive clicks, so taps
        // open autocomplete instead of a keyboard.
        pickUpAddressET.setKeyListener(null);
        droppingAddressET.setKeyListener(null);

        createWishListBT.setOnClickListener(this);
        voiceMemoBT.setOnClickListener(this);
        confirmBookingBT.setOnClickListener(this);
        estimateBT.setOnClickListener(this);

        // Shows the progress dialog, then opens full-screen Places autocomplete limited to country
        // code "IN". Request code 1002 routes the chosen place to the pickup branch of
        // onActivityResult, which dismisses the dialog.
        pickUpAddressET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    progressDialog.show();

                    AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                            .setCountry("IN")
                            .build();


                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(autocompleteFilter).build(getActivity());

                    startActivityForResult(intent, 1002);

                } catch (GooglePlayServicesRepairableException e) {
                    // GooglePlayServices Not Available
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    // GooglePlayServices Not Available
                }
            }
        });

        // Same flow as the pickup field, but request code 1003 routes the result to the
        // drop-address branch of onActivityResult.
        droppingAddressET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    progressDialog.show();

                    AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                            .setCountry("IN")
                            .build();


                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(autocompleteFilter).build(getActivity());

                    startActivityForResult(intent, 1003);

                } catch (GooglePlayServicesRepairableException e) {
                    // GooglePlayServices Not Available
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    // GooglePlayServices Not Available
                }
            }
        });


        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height is in pixels; 1400 makes the sheet open mostly expanded on typical screens.
        mBottomSheetBehavior.setPeekHeight(1400);
        // Assigned after the click listeners above, which is fine because those listeners only run
        // on taps after setupDialog has returned.
        progressDialog = new ProgressDialogCustom(getActivity());
        confirmBookingApiCall = new ApiCallHandler(getContext(), this);

        try {
            // Leaves the listener null when the host does not implement FragmentToggleListener,
            // instead of crashing the sheet.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
            // listener stays null if the activity doesn't implement it
        }

    }


    /**
     * Runs when the dialog is cancelled, for example by back press or an outside tap. It resets
     * the stored ride status code to 101 and asks the host for code 101, keeping the stored
     * addresses.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.i("onStateChanged", "Trigger: onCancel");

        //reverting the state if backpressed
        RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
        rideStatus.rideSatus = 101;
        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatus);

        if (mFragmentToggleListener != null) {
            mFragmentToggleListener.doFragmentToggle(101);
        }
    }

    /**
     * Refreshes everything from storage each time the sheet resumes: wishlist label, both
     * addresses, coupon state and estimate visibility, then requests a fresh estimate.
     */
    @Override
    public void onResume() {
        super.onResume();

        //delivery

        if (!new SharedPreferencesHandler(getContext()).readRideStatus().wishListStr.isEmpty())
            createWishListBT.setText("Book Delivery");

        RideStatusData mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();

        pickUpAddressET.setText(mRideStatus.Start_address);
        droppingAddressET.setText(mRideStatus.End_address);

        //reading address
        if (pickUpAddressET.getText().toString().isEmpty()) {
            Location currentLocation = new LocationHandler(getContext()).getNewLocation();

            mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();

            if (currentLocation != null) {
                Log.i("getCurrentLocation", "currentLocation");

                // Final copies let the anonymous listener below use the status and location after
                // onResume has moved on.
                final RideStatusData finalMRideStatus = mRideStatus;
                final Location finalCurrentLocation = currentLocation;

                LatLng currenlatlng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

                progressDialog.show();

                // The address arrives later in onAddressRead, so the visibility check and
                // fetchestimate further down still see the stored status as it was before
                // geocoding.
                new AddressFinder(getContext(), currenlatlng, new addressResultListener() {
                    @Override
                    public void onAddressRead(String addressStr) {

                        try {
                            // Dismisses the dialog shown just above whether or not the returned
                            // address is accepted.
                            progressDialog.dismiss();

                            // Only a valid address is written; otherwise pickup stays empty and
                            // nothing is saved.
                            if (GlobalMethods.isValidAddress(addressStr)) {

                                pickUpAddressET.setText(addressStr);

                                finalMRideStatus.Start_address = addressStr;
                                // Accuracy, provider and coordinates are stored as strings by
                                // concatenating with "", the same format the booking request later
                                // sends.
                                finalMRideStatus.Start_Accuracy = "" + finalCurrentLocation.getAccuracy();
                                finalMRideStatus.Start_Provider = "" + finalCurrentLocation.getProvider();
                                finalMRideStatus.Start_lat = "" + finalCurrentLocation.getLatitude();
                                finalMRideStatus.Start_lon = "" + finalCurrentLocation.getLongitude();


                                //saving data
                                new SharedPreferencesHandler(getContext()).saveRideStatus(finalMRideStatus);

                                // The drop field is refreshed from the status that was just saved,
                                // so both fields match storage.
                                droppingAddressET.setText(finalMRideStatus.End_address);

                                Log.i("resumeAddress-2", "" + finalMRideStatus.End_address);
                            }

                        } catch (ClassCastException | NullPointerException exception) {

                        }
                    }
                }).execute();

            }
        }

        Log.i("resumeCheck!", "checked!");
        // An applied concierge coupon replaces the add-coupon button with its title; otherwise the
        // button is shown and the title hidden.
        RedeemCouponData redeemCouponData = new SharedPreferencesHandler(getContext()).readCouponData();

        if (redeemCouponData.ConciergeCouponData.isCouponApplied) {
            couponBT.setVisibility(View.GONE);
            couponAppliedTV.setVisibility(View.VISIBLE);
            couponAppliedTV.setText(redeemCouponData.ConciergeCouponData.appliedCouponTitle);
        } else {
            couponBT.setVisibility(View.VISIBLE);
            couponAppliedTV.setVisibility(View.GONE);
        }

        // The estimate row and bars appear only when both stored addresses are non-empty.
        if (mRideStatus.Start_address.isEmpty() || mRideStatus.End_address.isEmpty()) {
            estimateBT.setVisibility(View.GONE);
            bars.setVisibility(View.GONE);

        } else {
            estimateBT.setVisibility(View.VISIBLE);
            bars.setVisibility(View.VISIBLE);
        }
        // Called unconditionally; fetchestimate itself skips the request when the drop field is
        // empty.
        fetchestimate();

        Log.i("resumeAddress", "" + mRideStatus.Start_address);
        Log.i("resumeAddress", "" + mRideStatus.End_address);
    }

    /**
     * Requests driving distance and duration from the Google Distance Matrix service, using the
     * stored start and end coordinates rather than the field text. The reply reaches onResponse
     * under the tag "distancematrix/json".
     */
    private void fetchestimate() {
        if (!droppingAddressET.getText().toString().equals("") && !droppingAddressET.getText().toString().equals(null)) {

            HashMap<String, String> queryMap = new HashMap<String, String>();

            RideStatusData mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();

            // Coordinates are concatenated as stored strings; with one origin and one destination,
            // the reply has a single row holding a single element.
            String strGoogleMapLink = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" +
                    mRideStatus.Start_lat + "," + mRideStatus.Start_lon + "&destinations=" +
                    mRideStatus.End_lat + "," + mRideStatus.End_lon + "&mode=driving&language=en-EN&sensor=false&key=" +
                    getContext().getResources().getString(R.string.google_maps_key);

            // the API key is left out of the log
            Log.i("npe!!", "" + strGoogleMapLink.substring(0, strGoogleMapLink.indexOf("&key=")));

            // The tag passed here must equal the literal checked in onResponse, or the reply would
            // be handled as a booking response. No progress dialog is shown for this request.
            confirmBookingApiCall.postRequest(strGoogleMapLink, "distancematrix/json");
        }
    }


    /**
     * Dispatches every wired button by view id; each navigation case either dismisses first or
     * leaves the sheet open, as noted per case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Resets the stored status to 101 and asks the host for code 101, matching onCancel.
            // dismiss() does not route through onCancel, so the reset is repeated here.
            case R.id.change:

                dismiss();

                //reverting the state
                RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                rideStatus.rideSatus = 101;
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatus);

                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(101);
                }

                break;

            // Closes the sheet and asks the host for code 167.
            case R.id.myWishlist:

                dismiss();

                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(167);
                }

                break;

            // Swaps all five start/end pairs in the stored status: address, lat, lon, provider and
            // accuracy. The ride status code and coupon are left alone, and no new estimate is
            // requested until the next onResume.
            case R.id.swapBT:

                RideStatusData mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();

                String temp_String = mRideStatus.End_address;
                mRideStatus.End_address = mRideStatus.Start_address;
                mRideStatus.Start_address = temp_String;

                temp_String = mRideStatus.End_lat;
                mRideStatus.End_lat = mRideStatus.Start_lat;
                mRideStatus.Start_lat = temp_String;

                temp_String = mRideStatus.End_lon;
                mRideStatus.End_lon = mRideStatus.Start_lon;
                mRideStatus.Start_lon = temp_String;

                temp_String = mRideStatus.End_Provider;
                mRideStatus.End_Provider = mRideStatus.Start_Provider;
                mRideStatus.Start_Provider = temp_String;

                temp_String = mRideStatus.End_Accuracy;
                mRideStatus.End_Accuracy = mRideStatus.Start_Accuracy;
                mRideStatus.Start_Accuracy = temp_String;

                pickUpAddressET.setText(mRideStatus.Start_address);
                droppingAddressET.setText(mRideStatus.End_address);

                //saving ride details
                new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);

                break;

            // Asks the host for code 204 without dismissing the sheet.
            case R.id.addCoupon:

                mFragmentToggleListener.doFragmentToggle(204);


                break;

            // Closes the sheet and asks the host for code 168.
            case R.id.voiceMemo:

                dismiss();

                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(168);
                }


                break;


            // Closes the sheet and asks the host for code 259.
            case R.id.rateCard:

                dismiss();

                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(259);
                }


                break;

            // Asks the host for code 260 while the sheet stays open.
            case R.id.rideEstimate:

                mFragmentToggleListener.doFragmentToggle(260);
                break;

            case R.id.confirmBooking:

                // Both stored addresses must be non-empty before the request is built;
                // createbookingApiRequest then runs its own address check.
                if (isRequestValidated()) {
                    createbookingApiRequest();
                }

                break;
        }
    }

    /**
     * Branches on the request name: the Distance Matrix tag fills in the estimate, and any other
     * name is handled as the booking reply.
     */
    @Override
    public void onResponse(String response, String requestName) {

        if (requestName == "distancematrix/json") {
            String estimatedCostStr = "";
            try {
                // Reads rows[0].elements[0].distance and .duration; if the first element lacks
                // either object, getJSONObject throws and the catch below runs.
                JSONObject jsonObj = new JSONObject(response);


                JSONArray rowObjects = jsonObj.getJSONArray("rows");
                JSONArray elementsArray = rowObjects.getJSONObject(0).getJSONArray("elements");
                JSONObject distance = elementsArray.getJSONObject(0).getJSONObject("distance");
                JSONObject time = elementsArray.getJSONObject(0).getJSONObject("duration");

                String distanceValue = distance.getString("text");
                estimatedTimeStr = time.getString("text");

                // Distance "value" is in metres, so dividing the double by 1000 gives kilometres,
                // e.g. 5300 becomes 5.3.
                double distanceValuekm = Double.valueOf(distance.getInt("value")) / 1000;
                Double timevalue = Double.valueOf(time.getInt("value"));


                Log.i("CostCalculation", "distanceValue: " + distanceValuekm);

                // The stored rate card fields must be integer strings, since Integer.valueOf
                // parses each of them before any cost is worked out.
                int basePrice = Integer.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mRideRateCard.baseFare);
                int basePrice_Distance = Integer.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mRideRateCard.baseFareKm);
                int ratePerKm = Integer.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mRideRateCard.ratePerKm);
                Log.i("CostCalculation", "basePrice: " + basePrice + " basePrice_Distance: " + basePrice_Distance + " ratePerKm" + ratePerKm);

                // A trip within the base distance costs only the base fare; e.g. base fare 50,
                // base distance 2 km and a 1.8 km trip give "50/-".
                if (distanceValuekm <= basePrice_Distance) {
                    estimatedCostStr = basePrice + "/-";
                    Log.i("CostCalculation", "basePrice: " + basePrice + " basePrice_Distance: " + basePrice_Distance);

                } else {

                    // Extra distance is rounded up to whole kilometres before the rate is applied;
                    // e.g. 5.3 km with base distance 2, base fare 50 and rate 10 gives
                    // ceil(5.3)=6, 6-2=4, 50+40 = "90.0/-".
                    int estDistanceKm = ((int) Math.ceil(distanceValuekm) - basePrice_Distance);
                    double distanceKmEstimatedCost = basePrice + (estDistanceKm * ratePerKm);
                    double estimatedCost = distanceKmEstimatedCost + 0;
                    estimatedCostStr = "" + estimatedCost + "/-";
                    Log.i("CostCalculation", "estimatedCostStr: " + estimatedCostStr + " distanceValue: " + estDistanceKm);
                }

                RideStatusData tmpRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                // If the drop field has been emptied since the request, only the base fare plus a
                // distance note is shown instead of a number.
                if (droppingAddressET.getText().toString().equals("") || droppingAddressET.getText().toString().equals(null)) {
                    estcostTV.setText(basePrice + " + Distance Travelled");

                } else {
                    estcostTV.setText("Estimated Cost : " + estimatedCostStr);

                }
                // The duration text, e.g. "15 mins", is persisted so later screens can read it.
                sharedPrefrenceHandler.savetime(estimatedTimeStr);

            } catch (JSONException e) {


                // On an unreadable estimate the user sees a snackbar, the sheet closes and the
                // host is asked for code 103.
                e.printStackTrace();
                GlobalMethods.showSnackBar(estimateBT, "Could not fetch your ride estimate at this moment, please try again later...", getContext());
                dismiss();
                mFragmentToggleListener.doFragmentToggle(103);

            }
        }

        else{
            Log.i("onResponseDeliv", "" + response);


            // Dismisses the dialog that createbookingApiRequest showed before sending.
            progressDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(response);

                int serverResponse = jsonObject.getInt("response");

                // A "response" of 1 is handled as an accepted booking: booking_id and otp are
                // stored with status code 252. Any other value closes the sheet and shows the
                // no-rider dialog.
                if (serverResponse == 1) {

                    String bookingID = jsonObject.getString("booking_id");
                    String otp = jsonObject.getString("otp");

                    RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                    rideStatus.rideSatus = 252;
                    rideStatus.rideID = bookingID;
                    rideStatus.otp_customerRequest = otp;

                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatus);

                    // Starts ForegroundService_Distribution with the rider-distribution polling
                    // action after the booking is saved, so the service can read the stored ride
                    // id.
                    Intent serviceIntent = new Intent(getContext(), ForegroundService_Distribution.class);
                    serviceIntent.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                    getContext().startService(serviceIntent);
                    dismiss();

                    //broadcasting that the booking was initiated
                    Intent intent = new Intent("com.syvitra.madhatters.ACTION_RIDE_BOOKING_INITIATED");
                    intent.putExtra("rideID", bookingID);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                } else {

                    dismiss();
                    showNoRiderDialog();
                }

            } catch (JSONException e) {
                // A malformed booking reply is only logged; the sheet stays open with its progress
                // dialog already dismissed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles failures of either request the same way: dismisses the progress dialog and shows a
     * long toast.
     */
    @Override
    public void onError(String error, String requestName) {
        Log.i("onError", "" + error);

        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }


    /*
     * showing no rider dialog message
     */
    void showNoRiderDialog() {

        // Built on the activity because it is shown right after this sheet is dismissed.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Not cancellable, so it can only be closed through the Ok button.
        alertDialog.setCancelable(false);

        // Setting Dialog Title
        alertDialog.setTitle("Flooded with bookings");

        // Greets the customer by the name stored in the profile.
        alertDialog.setMessage("Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName + "\n\nWe are flooded with bookings in your area. Please try again after some time.\n\n" +
                "You can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request.");

        // Setting "Ok" Button
        alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            // Empty handler, because an AlertDialog button already dismisses the dialog when
            // pressed.
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.create().show();


    }

    /*
     * showing wishListDialog
     */
    void showNoWishlistDialog() {

        // Offers two paths when no wishlist exists: build one, or book directly.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setCancelable(false);

        alertDialog.setTitle("No Wishlist ");

        alertDialog.setMessage("Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName + "\n\n" +
                "You have not uploaded any item on the wishlist. You can convey the order items to the riders over a phone call or you can also create a wishlist for your order. How would you like to proceed?");

        // Closes this sheet and asks the host for code 167, the same code the wishlist button
        // uses.
        alertDialog.setNegativeButton("Create Wishlist", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dismiss();
                //launching wishlist
                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(167);
                }

            }
        });

        alertDialog.setPositiveButton("Direct Booking", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Sends the booking straight away without going through isRequestValidated.
                createbookingApiRequest();
            }
        });


        // Showing Alert Message
        alertDialog.create().show();


    }

    /**
     * Checks the stored start address with GlobalMethods.isValidAddress, then posts the booking
     * form built from the stored ride status, customer id and applied coupon code. The reply
     * reaches onResponse's booking branch.
     */
    private void createbookingApiRequest() {

        progressDialog.show();

        RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();

        if (getContext() != null) {

            //validating the address before booking
            if (!GlobalMethods.isValidAddress(rideStatus.Start_address)) {

                // Dismisses the progress dialog so the user can correct the address after the
                // snackbar appears.
                progressDialog.dismiss();
                droppingAddressET.requestFocus();

                GlobalMethods.showSnackBar(droppingAddressET, "Delivery address is required to proceed, please check...", getContext());

            } else {

                progressDialog.show();

                HashMap<String, String> queryMap = new HashMap<String, String>();
                // Customer id comes from the stored profile, not from the ride status.
                queryMap.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);

                queryMap.put("start_address", "" + rideStatus.Start_address);
                queryMap.put("start_lat", "" + rideStatus.Start_lat);
                queryMap.put("start_lon", rideStatus.Start_lon);
                queryMap.put("start_provider", rideStatus.Start_Provider);
                queryMap.put("start_accuracy", "" + rideStatus.Start_Accuracy);

                queryMap.put("end_address", "" + rideStatus.End_address);
                queryMap.put("end_lat", rideStatus.End_lat);
                queryMap.put("end_lon", rideStatus.End_lon);
                queryMap.put("end_provider", "" + rideStatus.End_Provider);
                queryMap.put("end_accuracy", "" + rideStatus.End_Accuracy);
                // The applied coupon code is read through GlobalMethods at send time, so a coupon
                // applied while the sheet was open is included.
                queryMap.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));

                // Any tag other than "distancematrix/json" is handled as a booking reply in
                // onResponse.
                confirmBookingApiCall.postRequest("https://rides.example/book_ride_new4_test.php", queryMap, "book_ride_new4_test.php");
            }
        }
    }


    /**
     * Receives the autocomplete results started by the address fields; 1002 sets the start point
     * and 1003 sets the end point of the stored ride.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("bConfirmOnActRes", "" + requestCode);

        // Read once and saved only when a valid place is accepted; cancelled or rejected picks
        // leave storage unchanged.
        RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();

        //delivery
        if (requestCode == 1002) {

            // Dismissed for every result, including cancel, closing the dialog shown when the
            // field was tapped.
            progressDialog.dismiss();

            if (resultCode == Activity.RESULT_OK) {

                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                LatLng latLong;
                latLong = place.getLatLng();

                Log.i("bConfirmOnActRes", "" + place.getName());

                // Places outside the area accepted by isValidPoint are rejected with the
                // service-area snackbar, and the stored pickup is kept.
                if (GlobalMethods.isValidPoint(latLong.latitude, latLong.longitude)) {

                    // The field shows name and address briefly; it is overwritten a few lines down
                    // with the stored address alone.
                    pickUpAddressET.setText(place.getName() + ", " + place.getAddress());

                    rideStatus.Start_address = "" + place.getAddress();
                    // Accuracy "0" and the internet provider constant mark the point as picked
                    // from a list rather than measured by GPS.
                    rideStatus.Start_Accuracy = "0";
                    rideStatus.Start_Provider = ConstantFields.PROVIDER_INTERNET;
                    rideStatus.Start_lat = "" + latLong.latitude;
                    rideStatus.Start_lon = "" + latLong.longitude;
                    // Picking a place sets the stored ride status code to 351.
                    rideStatus.rideSatus = 351;

                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatus);

                    pickUpAddressET.setText(rideStatus.Start_address);


                } else {

                    GlobalMethods.showSnackBar(pickUpAddressET, "We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.", getContext());
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {

                // On RESULT_ERROR the status message from autocomplete is shown; a cancelled pick
                // (neither OK nor error) does nothing here.
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("bConfirmOnActRes", "" + status.getStatusMessage());
                GlobalMethods.showSnackBar(pickUpAddressET, status.getStatusMessage(), getContext());

            }


        } else if (requestCode == 1003) {

            // Dismissed for every result of the drop-address pick, including cancel.
            progressDialog.dismiss();

            if (resultCode == Activity.RESULT_OK) {

                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                LatLng latLong = place.getLatLng();

                Log.i("bConfirmOnActRes", "" + place.getName());

                // Rejected drop points leave the stored end address unchanged.
                if (GlobalMethods.isValidPoint(latLong.latitude, latLong.longitude)) {

                    droppingAddressET.setText(place.getName() + ", " + place.getAddress());

                    rideStatus.End_address = "" + place.getAddress();
                    rideStatus.End_Accuracy = "0";
                    rideStatus.End_Provider = ConstantFields.PROVIDER_INTERNET;
                    rideStatus.End_lat = "" + latLong.latitude;
                    rideStatus.End_lon = "" + latLong.longitude;
                    // The drop branch sets the same status code 351 as the pickup branch.
                    rideStatus.rideSatus = 351;

                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatus);

                    // As with pickup, the field ends up showing only the stored address, without
                    // the place name.
                    droppingAddressET.setText(rideStatus.End_address);
                } else {

                    GlobalMethods.showSnackBar(pickUpAddressET, "We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.", getContext());

                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {

                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("bConfirmOnActRes", "" + status.getStatusMessage());
                GlobalMethods.showSnackBar(droppingAddressET, status.getStatusMessage(), getContext());

            }


        }

        // Passed on to the superclass after both branches have run.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when both stored addresses are non-empty. An empty start address is
     * reported first; an empty end address is reported only when the start is present.
     */
    private boolean isRequestValidated() {

        RideStatusData mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();

        if (mRideStatus.Start_address.isEmpty() || mRideStatus.End_address.isEmpty()) {

            if (mRideStatus.Start_address.isEmpty()) {
                Toast.makeText(getContext(), "Delivery Address is required to proceed, please check.", Toast.LENGTH_LONG).show();
                return false;
            } else if (mRideStatus.End_address.isEmpty()) {
                Toast.makeText(getContext(), "Pickup Address is required to proceed, please check.", Toast.LENGTH_LONG).show();
                return false;
            }

            return false;

        } else {
            return true;
        }

    }

}
