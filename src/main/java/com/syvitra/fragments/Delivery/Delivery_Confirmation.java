/*
 * Bottom sheet that collects pick-up and drop-off points for a delivery, saves them in the ride
 * status record kept by SharedPreferencesHandler, and sends the booking request. setupDialog
 * builds the views and wires the listeners, and onResume refills both address fields from the
 * stored record each time the sheet resumes. Places autocomplete results come back through
 * onActivityResult under request code 1002 for pick-up and 1003 for drop-off. The confirm button
 * calls createbookingApiRequest, whose reply arrives in onResponse or onError because this class
 * is the ApiCallHandler's listener. Moving to other screens goes through the host activity's
 * FragmentToggleListener with numeric codes, often after the stored ride status code is rewritten.
 */
package com.syvitra.fragments.Delivery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.Adapters.MerchantSuggestionsAdapter;
import com.syvitra.DataModels.POI_Data;
import com.syvitra.DataModels.RedeemCouponData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderAllotmentData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.ForegroundService_Distribution;
import com.syvitra.Utills.ConstantFields;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.MapHandler_POIs;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.AutoCompleteView;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler for the five buttons and as the response listener for the booking
 * call made in createbookingApiRequest.
 */
public class Delivery_Confirmation extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {
    private View bottomSheet;
    private EditText pickUpAddressET;
    private AutoCompleteView droppingAddressET;
    private Button confirmBookingBT, changeBT, createWishListBT, voiceMemoBT, couponBT;
    private LinearLayout pickUpAddressLL, droppingAddressLL;
    private TextView couponAppliedTV;

    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Closes the fragment once the sheet is dragged fully hidden, so a hidden sheet never stays
     * attached with no visible content.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            Log.i("onStateChanged", "Trigger");

            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
                Log.i("onStateChanged", "Trigger");


            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Stays null when the host activity does not implement FragmentToggleListener, because the
     * cast in setupDialog swallows the ClassCastException.
     */
    private FragmentToggleListener mFragmentToggleListener;
    private MapHandler_POIs mMapHandler;
    /**
     * Latest suggestion array for the drop-off field, replaced on every text change and read by
     * the item click listener to check for an empty list.
     */
    private Object[] data = null;
    private MerchantSuggestionsAdapter mMerchantSuggestionsAdapter;

    private ApiCallHandler confirmBookingApiCall;
    private ProgressDialogCustom progressDialog;

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.delivery_fragment_booking_confirmation, null);
        dialog.setContentView(contentView);

        // The inflated content's parent is the sheet container, so its CoordinatorLayout params
        // carry the BottomSheetBehavior that the callback is attached to.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        // Only filterData is called on this handler in this class, to build drop-off suggestions
        // from typed text.
        mMapHandler = new MapHandler_POIs(null, null, null, null);

        bottomSheet = (View) contentView.getParent();
        pickUpAddressET = contentView.findViewById(R.id.pickUpAddress);
        droppingAddressET = contentView.findViewById(R.id.droppingAddress);

        confirmBookingBT = contentView.findViewById(R.id.confirmBooking);
        createWishListBT = contentView.findViewById(R.id.myWishlist);
        voiceMemoBT = contentView.findViewById(R.id.voiceMemo);
        changeBT = contentView.findViewById(R.id.change);
        pickUpAddressLL = contentView.findViewById(R.id.pickUpAddressLL);
        droppingAddressLL = contentView.findViewById(R.id.droppingAddressLL);

        couponAppliedTV = contentView.findViewById(R.id.coupnAppliedTV);
        couponBT = contentView.findViewById(R.id.coupons);

        // With no key listener the keyboard cannot edit the pick-up field, so a tap reaches the
        // click listener below and opens the Places screen instead.
        pickUpAddressET.setKeyListener(null);
        changeBT.setOnClickListener(this);
        createWishListBT.setOnClickListener(this);
        voiceMemoBT.setOnClickListener(this);
        confirmBookingBT.setOnClickListener(this);
        couponBT.setOnClickListener(this);

        // Pick-up address is chosen through the Places autocomplete screen
        pickUpAddressET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shown before the Places screen opens and dismissed in onActivityResult for
                    // request code 1002. progressDialog is assigned later in setupDialog, but this
                    // listener runs only on a tap, after setup has finished.
                    progressDialog.show();
                    // Limits autocomplete results to the country code "IN".
                    AutocompleteFilter filter = new AutocompleteFilter.Builder().setCountry("IN").build();
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(filter).build(getActivity());
                    startActivityForResult(intent, 1002);
                } catch (GooglePlayServicesRepairableException e1) {
                    e1.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e1) {
                    e1.printStackTrace();
                }
            }
        });

        // Also fires on programmatic setText calls, such as those in onResume, onItemClick and
        // onActivityResult, so suggestions are rebuilt whenever the field changes for any reason.
        droppingAddressET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new adapter is built for every edit because filterData returns a fresh array
                // for the current text.
                data = mMapHandler.filterData(droppingAddressET.getText().toString());
                mMerchantSuggestionsAdapter = new MerchantSuggestionsAdapter(getActivity(), data);
                droppingAddressET.setAdapter(mMerchantSuggestionsAdapter);

                Log.i("mDataLength!", "count: " + data.length);
            }
        });

        droppingAddressET.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row view must carry a POI_Data tag; the cast fails if the adapter row was
                // built without one.
                POI_Data tagData = ((POI_Data) view.getTag());
                droppingAddressET.setText(tagData.poi_name);

                Log.i("droppingAddressACTV", "position: " + i);
                Log.i("droppingAddressACTV", "length: : " + data.length);

                // An empty suggestion array means nothing is acted on and the field keeps the name
                // just set.
                if (data.length != 0) {

                    // A suggestion whose poi_id equals "-100", compared ignoring case, opens the
                    // Places screen under request code 1003 instead of picking a listed merchant.
                    if(tagData.poi_id.compareToIgnoreCase("-100") == 0) {
                        try {
                            progressDialog.show();
                            AutocompleteFilter filter = new AutocompleteFilter.Builder().setCountry("IN").build();
                            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .setFilter(filter).build(getActivity());
                            startActivityForResult(intent, 1003);
                        } catch (GooglePlayServicesRepairableException e1) {
                            e1.printStackTrace();
                        } catch (GooglePlayServicesNotAvailableException e1) {
                            e1.printStackTrace();
                        }
                    }

                    else {
                        // Any other suggestion is announced through a local broadcast carrying its
                        // poi_id, and this class does not store it in the ride status.
                        Intent intent = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                        intent.putExtra("poiID", ((POI_Data) view.getTag()).poi_id);

                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }

                            // Clearing the field runs afterTextChanged again with empty text,
                            // which rebuilds the suggestion list.
                            droppingAddressET.setText("");
                }
            }
        });

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height is given in pixels, so the sheet opens at 1800 pixels tall, or fully
        // expanded on shorter screens.
        mBottomSheetBehavior.setPeekHeight(1800);

        progressDialog = new ProgressDialogCustom(getActivity());
        confirmBookingApiCall = new ApiCallHandler(getContext(), this);

        try {
            // The host activity is cast once here; every later navigation call goes through this
            // reference.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }
    }

    /**
     * Runs when the user cancels the dialog, for example with back or an outside tap; it writes
     * ride status 151 and toggles the host with the same code, matching the Change button path.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.i("onStateChanged", "Trigger: onCancel");

        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        rideStatusData.rideSatus = 151;
        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

        if (mFragmentToggleListener != null)
            mFragmentToggleListener.doFragmentToggle(151);

    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-empty wish list string stored in the ride status relabels the wish list button.
        if (!new SharedPreferencesHandler(getContext()).readRideStatus().wishListStr.isEmpty()) {
            createWishListBT.setText("Book Delivery");
        }

        // The stored record is the source for both address fields, so values saved in
        // onActivityResult appear here on resume.
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();

        pickUpAddressET.setText(rideStatusData.Start_address);
        // Setting the drop-off text also triggers the TextWatcher and refreshes the suggestion
        // adapter.
        droppingAddressET.setText(rideStatusData.End_address);

        Log.i("resumeAddress", "" + rideStatusData.Start_address);
        Log.i("resumeAddress", "" + rideStatusData.End_address);
        Log.i("resumeCheck!", "checked!");

        RedeemCouponData redeemCouponData = new SharedPreferencesHandler(getContext()).readCouponData();

        if(redeemCouponData.HyperLocalCouponData.isCouponApplied) {
            couponBT.setVisibility(View.GONE);
            couponAppliedTV.setVisibility(View.GONE);
            couponAppliedTV.setText(redeemCouponData.HyperLocalCouponData.appliedCouponTitle);
        }

        else {
            couponBT.setVisibility(View.GONE);
            couponAppliedTV.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change:

            // Dismissed first, then the stored status is set to 151 and the host is toggled with
            // 151, the same steps onCancel takes.
            dismiss();

            RideStatusData changedRideData = new SharedPreferencesHandler(getContext()).readRideStatus();
            changedRideData.rideSatus = 151;
            new SharedPreferencesHandler(getContext()).saveRideStatus(changedRideData);

            if (mFragmentToggleListener != null)
                mFragmentToggleListener.doFragmentToggle(151);

                break;

            case R.id.confirmBooking:

            if (new SharedPreferencesHandler(getContext()).readRideStatus().wishListStr.isEmpty()) {
                createbookingApiRequest();
            } else {
                createbookingApiRequest();
            }

                break;

            case R.id.coupons:

                // Uses the listener without the null check the other branches have.
                mFragmentToggleListener.doFragmentToggle(204);

                break;

            case R.id.myWishlist:

            dismiss();

            if (mFragmentToggleListener != null) {

                // Clears the stored last POI id before handing over, so the next screen starts
                // without a previously chosen merchant.
                new SharedPreferencesHandler(getContext()).saveLastPoiId("");

                RiderAllotmentData riderAllotmentData = new RiderAllotmentData();
                // True only when the drop-off field has text, for example "Market Road" gives true
                // and an empty field gives false; MerchantID "none" and category "-1" go with it.
                riderAllotmentData.isFromGoogle = !droppingAddressET.getText().toString().isEmpty();
                riderAllotmentData.MerchantID = "none";
                riderAllotmentData.MerchantCategory = "-1";

                mFragmentToggleListener.doFragmentToggle(167, riderAllotmentData);
            }

                break;

            case R.id.voiceMemo:
            dismiss();

            if (mFragmentToggleListener != null) {

                new SharedPreferencesHandler(getContext()).saveLastPoiId("");

                RiderAllotmentData riderAllotmentData = new RiderAllotmentData();
                riderAllotmentData.isFromGoogle = !droppingAddressET.getText().toString().isEmpty();
                riderAllotmentData.MerchantID = "none";
                riderAllotmentData.MerchantCategory = "-1";

                // Same payload as the wish list button, but toggled with code 168 instead of 167.
                mFragmentToggleListener.doFragmentToggle(168, riderAllotmentData);
            }
                break;

        }
    }

    @Override
    public void onResponse(String result, String responseID) {
        Log.i("onResponseDeliv", "" + result);

        // The progress dialog is dismissed before parsing, so it closes even when the JSON is
        // malformed and the exception is only printed.
        progressDialog.dismiss();

        try {
            JSONObject jsonObject = new JSONObject(result);
            // A "response" of 1 means a booking was created; any other value dismisses the sheet
            // and shows the no-rider dialog.
            int response = jsonObject.getInt("response");

            if (response == 1) {

                String rideID = jsonObject.getString("booking_id");
                String OTP = jsonObject.getString("otp");

                // The record is saved with status 153, the booking id and the OTP before the
                // service starts and the broadcast is sent. A missing "booking_id" or "otp" throws
                // before anything is saved.
                RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                rideStatusData.rideSatus = 153;

                rideStatusData.rideID = rideID;
                rideStatusData.otp_customerRequest = OTP;
                rideStatusData.selectedMerchantID = "none";

                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

                // Starts ForegroundService_Distribution with the polling action after the booking
                // id is stored.
                Intent startService = new Intent(getContext(), ForegroundService_Distribution.class);
                startService.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                getContext().startService(startService);

                dismiss();

                // The booking id also travels in the broadcast extra "rideID", so receivers do not
                // have to read it from preferences.
                Intent initiate = new Intent("com.syvitra.madhatters.ACTION_RIDE_BOOKING_INITIATED");
                initiate.putExtra("rideID", rideID);

                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(initiate);


            } else {
                dismiss();

                showNoRiderDialog();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the progress dialog and shows a long toast; the stored ride status is left unchanged.
     */
    @Override
    public void onError(String error, String responseID) {
        Log.i("onError", "" + error);
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();

    }

    /**
     * Non-cancelable alert addressed by the stored customer name; its Ok handler is empty, so the
     * button only closes the alert.
     */
    void showNoRiderDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Flooded with bookings");
        alertDialog.setMessage("Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName +
                "\n\n" +
                "We are flooded with bookings in your area. Please try again after some time.\n\nYou can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request.");

        alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert2 = alertDialog.create();
        alert2.show();
    }

    /**
     * Offers two choices: Create Wishlist dismisses the sheet and toggles the host with 167 with
     * no allotment data, and Direct Booking sends the booking request at once.
     */
    void showNoWishlistDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle("No Wishlist ");
        alertDialog.setMessage("Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName +
                "\n\n" +
                "You have not uploaded any item on the wishlist. You can convey the order items to the riders over a phone call or you can also create a wishlist for your order. How would you like to proceed?");

        alertDialog.setNegativeButton("Create Wishlist", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Delivery_Confirmation.this.dismiss();

                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(167);
                }

            }
        });

        alertDialog.setPositiveButton("Direct Booking", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                createbookingApiRequest();

            }
        });


        AlertDialog alert2 = alertDialog.create();
        alert2.show();
    }

    /**
     * Reads the stored ride status, checks its start address with GlobalMethods.isValidAddress,
     * and posts the booking parameters; the reply arrives in onResponse or onError.
     */
    private void createbookingApiRequest() {
        progressDialog.show();

        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();

        // With no context attached, nothing is sent and the progress dialog shown above stays
        // visible.
        if (getContext() != null) {
            if (GlobalMethods.isValidAddress(rideStatusData.Start_address)) {
                progressDialog.show();

                // Every value is sent as a string; the "" + prefix turns non-string fields and
                // null into text, while start_lon, start_provider, end_lat and end_lon are put
                // exactly as stored.
                HashMap<String, String> parameters = new HashMap<>();

                parameters.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);

                //Source point data
                parameters.put("start_address", "" + rideStatusData.Start_address);
                parameters.put("start_lat", "" + rideStatusData.Start_lat);
                parameters.put("start_lon", rideStatusData.Start_lon);
                parameters.put("start_provider", rideStatusData.Start_Provider);
                parameters.put("start_accuracy", "" + rideStatusData.Start_Accuracy);

                //Destination point data
                parameters.put("end_address", "" + rideStatusData.End_address);
                parameters.put("end_lat", rideStatusData.End_lat);
                parameters.put("end_lon",  rideStatusData.End_lon);
                parameters.put("end_provider", "" + rideStatusData.End_Provider);
                parameters.put("end_accuracy", "" + rideStatusData.End_Accuracy);

                //Rest required parameters data
                parameters.put("is_paid", "" + rideStatusData.isBillPaid);
                parameters.put("merchant_category", "" + rideStatusData.selectedMerchantCategory);
                parameters.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));
                // Sends "true" when the drop-off field has any text and "false" when it is empty,
                // the same rule the wish list and voice memo buttons use.
                parameters.put("is_from_google", "" + !droppingAddressET.getText().toString().isEmpty());

                confirmBookingApiCall.postRequest("https://api.delivery-service.example/book_ride_new4_test.php", parameters, "book_ride_new4_test.php");


            } else {
                // When the stored start address fails the check, progress is hidden, focus moves
                // to the drop-off field and a snack bar is shown on it.
                progressDialog.dismiss();

                droppingAddressET.requestFocus();
                GlobalMethods.showSnackBar(droppingAddressET, "Delivery address is required to proceed, please check...", getContext());
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("bConfirmOnActRes", "" + requestCode);

        // Read before branching, so a successful pick in either branch changes only the start or
        // the end fields and keeps the rest of the stored record.
        RideStatusData rrideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();

        if (requestCode == 1002) {
            // Dismisses the dialog shown before the Places screen opened, whatever the result
            // code; a cancelled pick does nothing else.
            progressDialog.dismiss();

            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i("bConfirmOnActRes", "" + place.getName());

                // Points outside the area accepted by GlobalMethods.isValidPoint are not saved,
                // and the field keeps its old text.
                if (GlobalMethods.isValidPoint(place.getLatLng().latitude, place.getLatLng().longitude)) {
                    pickUpAddressET.setText(place.getName() + ", " + place.getAddress());

                    rrideStatusData.Start_address = "" + place.getAddress();
                    // A place from autocomplete has no fix accuracy, so accuracy is stored as "0"
                    // and the provider as the internet constant.
                    rrideStatusData.Start_Accuracy = "0";
                    rrideStatusData.Start_Provider = ConstantFields.PROVIDER_INTERNET;
                    rrideStatusData.Start_lat = "" + place.getLatLng().latitude;
                    rrideStatusData.Start_lon = "" + place.getLatLng().longitude;

                    // Status 152 is written together with the new start point in one save.
                    rrideStatusData.rideSatus = 152;

                    new SharedPreferencesHandler(getContext()).saveRideStatus(rrideStatusData);

                    pickUpAddressET.setText(rrideStatusData.Start_address);
                } else {
                    GlobalMethods.showSnackBar(pickUpAddressET, "We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.", getContext());
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("bConfirmOnActRes", "" + status.getStatusMessage());

                GlobalMethods.showSnackBar(pickUpAddressET, status.getStatusMessage(), getContext());
            }
        }

        else if (requestCode == 1003) {
            progressDialog.dismiss();

            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i("bConfirmOnActRes", "" + place.getName());

                // Mirrors the pick-up branch for the End_ fields; setting the drop-off text here
                // also runs the suggestion TextWatcher.
                if (GlobalMethods.isValidPoint(place.getLatLng().latitude, place.getLatLng().longitude)) {
                    droppingAddressET.setText(place.getName() + ", " + place.getAddress());

                    rrideStatusData.End_address = "" + place.getAddress();
                    rrideStatusData.End_Accuracy = "0";
                    rrideStatusData.End_Provider = ConstantFields.PROVIDER_INTERNET;
                    rrideStatusData.End_lat = "" + place.getLatLng().latitude;
                    rrideStatusData.End_lon = "" + place.getLatLng().longitude;

                    rrideStatusData.rideSatus = 152;

                    new SharedPreferencesHandler(getContext()).saveRideStatus(rrideStatusData);

                    droppingAddressET.setText(rrideStatusData.End_address);
                } else {
                    GlobalMethods.showSnackBar(pickUpAddressET, "We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.", getContext());
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("bConfirmOnActRes", "" + status.getStatusMessage());

                GlobalMethods.showSnackBar(droppingAddressET, status.getStatusMessage(), getContext());
            }
        }



        // Called after both branches, so the base fragment still receives every result, including
        // request codes this class does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
