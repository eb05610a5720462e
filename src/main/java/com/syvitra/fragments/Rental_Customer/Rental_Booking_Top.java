/*
 * Lets a customer set the pickup point and rental period for a vehicle rental, then fetches the
 * vehicles available for that search. The pickup point comes from the device location, turned into
 * an address in the background, or from a Places autocomplete screen. Both paths write the point
 * into the saved ride status and into the static RentalBookingData. Choosing a place, or a
 * time-slot broadcast from another screen, posts a search to the server. onResponse stores the
 * result arrays in shared preferences and broadcasts a map-data update.
 */
package com.syvitra.fragments.Rental_Customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.DateData;
import com.syvitra.DataModels.RentalBookingData;
import com.syvitra.DataModels.RentalDataJson;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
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
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet that is its own click listener and its own API response listener, so both the
 * buttons and the search request report back to this instance.
 */
public class Rental_Booking_Top extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    private Rental_Booking_Top mReference;
    /**
     * Backing field for getInstance, created lazily and kept for the life of the process.
     */
    private static Rental_Booking_Top mThis;

    /**
     * Hosting activity, when it implements FragmentToggleListener; otherwise it stays null after
     * onCreateView.
     */
    private FragmentToggleListener mFragmentToggleListener;

    /**
     * Returns the one shared instance, so every caller shows and configures the same fragment
     * object.
     */
    public static Rental_Booking_Top getInstance() {
        if (mThis == null) {
            mThis = new Rental_Booking_Top();
        }
        return mThis;
    }

    /**
     * Static, so the receiver below is registered by one view at a time. It is set again when that
     * view is destroyed, so the next onCreateView, on this or a new instance, registers again.
     */
    private static boolean newInstance = true;
    /**
     * Shown before the autocomplete screen, the address lookup and the search; onActivityResult,
     * the address callback, onResponse and onError dismiss it.
     */
    private ProgressDialogCustom progressDialog;
    private Button changeBt;
    private Animation zoom_in, zoom_out;
    private EditText pickUpAddressET;
    private String pickUpAddressStr, droppingAddressStr;
    private TextView bookingDate, bookingTime, returnDate, returnTime;
    private LinearLayout pickUpLL;
    private ConstraintLayout searchCriteriaCont;
    /**
     * Loaded from shared preferences in onCreateView, changed by the pickup and bookNow paths, and
     * written back after each change.
     */
    private RideStatusData mRideStatus;
    /**
     * Kept as a field so the asynchronous address callback can read the accuracy, provider and
     * coordinates of the same fix.
     */
    private Location currentLocation;
    private ApiCallHandler confirmBookingApiCall;


    /**
     * Static and shared with other screens. setData replaces it, and onCreateView only builds defaults
     * when it is still null.
     */
    public static RentalBookingData mRentalBookingData;

    /**
     * Lets another screen hand back edited booking data before this view is created or resumed;
     * onResume then shows it.
     */
    public static void setData(RentalBookingData mData) {
        mRentalBookingData = mData;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater params, ViewGroup tag, @Nullable Bundle bundle) {
        // Inflated with no parent, so the bottom sheet's dialog supplies the container.
        View view = View.inflate(getContext(), R.layout.rental_fragment_booking_top, null);
        progressDialog = new ProgressDialogCustom(getActivity());
        pickUpAddressET = view.findViewById(R.id.pickUpAddress);
        pickUpLL = view.findViewById(R.id.pickUpAddressLL);
        searchCriteriaCont = view.findViewById(R.id.searchCriteriaCont);

        bookingDate = view.findViewById(R.id.bookingDate);
        bookingTime = view.findViewById(R.id.bookingTime);
        returnDate = view.findViewById(R.id.returnDate);
        returnTime = view.findViewById(R.id.returnTime);
        changeBt = view.findViewById(R.id.changeBt);

        // Registers this fragment as the listener, so search results arrive in onResponse or
        // onError.
        confirmBookingApiCall = new ApiCallHandler(Rental_Booking_Top.this);

        zoom_in = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        zoom_out = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);

        try {
            // If the activity does not implement the interface, the ClassCastException is
            // swallowed and the field stays null.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {

        }

        // Only the first view created while the static flag is true registers; later views skip
        // registration until onDestroyView clears the registration.
        if (newInstance) {
            newInstance = false;
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchTimeSlotUpdateReceiver,
                    new IntentFilter("com.syvitra.madhatters.ACTION_RENTAL_SEARCH_TIME_SLOT_UPDATE"));
        }

        // With no key listener the field cannot be typed into, so a tap goes to onClick, which
        // opens the autocomplete screen.
        pickUpAddressET.setKeyListener(null);
        pickUpAddressET.setOnClickListener(this);
        changeBt.setOnClickListener(this);

        mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();

        pickUpAddressET.requestFocus();

        Log.i("setupDialog", "called");

        // Defaults are built only once; data passed in through setData or left by an earlier view
        // is kept.
        if (mRentalBookingData == null) {
            mRentalBookingData = new RentalBookingData();
            mRentalBookingData.startTime = Calendar.getInstance().getTimeInMillis();
            DateData dateData = GlobalMethods.getDateData(mRentalBookingData.startTime);
            mRentalBookingData.startTimeStr = dateData.timeStr;
            mRentalBookingData.startDateStr = dateData.dayOfMonth + " " + dateData.monthYear;

            // The return time defaults to two hours after the start: 1000 * 60 * 60 * 2 =
            // 7,200,000 ms, so a start of 1,000,000 gives an end of 8,200,000.
            mRentalBookingData.endTime = mRentalBookingData.startTime + (1000 * 60 * 60 * 2);
            dateData = GlobalMethods.getDateData(mRentalBookingData.endTime);
            mRentalBookingData.endTimeStr = dateData.timeStr;
            mRentalBookingData.endDateStr = dateData.dayOfMonth + " " + dateData.monthYear;
        }

        // Fills the pickup field from the device location when a fix is available, without
        // starting a search.
        getCurrentLocation();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so dates changed on another screen through the shared data are
        // shown when this sheet returns.
        setSearchDataToUI();
    }

    @Override
    public void onDestroyView() {
        // Unregisters only when the static flag shows a registration is active, then resets the
        // flag so the next view registers again.
        if (!newInstance) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchTimeSlotUpdateReceiver);
            newInstance = true;
        }
        super.onDestroyView();
    }

    /**
     * Fired by the time-slot update action; redraws the dates and repeats the search with the
     * current pickup point and times.
     */
    private BroadcastReceiver searchTimeSlotUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {

                Log.i("TimeSlotUpdate", "Delivery RECEIVED");

                setSearchDataToUI();
                makeSearchApiCall();
            } catch (NullPointerException e) {
                // ignore
            }
        }
    };

    /**
     * Needs mRentalBookingData set and the four text views bound, so it is only safe after
     * onCreateView.
     */
    private void setSearchDataToUI() {
        bookingDate.setText(mRentalBookingData.startDateStr);
        bookingTime.setText(mRentalBookingData.startTimeStr);
        returnDate.setText(mRentalBookingData.endDateStr);
        returnTime.setText(mRentalBookingData.endTimeStr);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.close:
                dismiss();
                break;

            case R.id.pickUpAddress:
                try {

                    // The dialog stays up until onActivityResult sees request 1002, whether the
                    // user picks a place, cancels or hits an error.
                    progressDialog.show();

                    // Results are limited to the country code given here and biased toward the
                    // fixed bounds below.
                    AutocompleteFilter typeFilter = new AutocompleteFilter.Builder().setCountry("IN").build();

                    Intent intent = new PlaceAutocomplete.IntentBuilder(1)
                            .setFilter(typeFilter)
                            .setBoundsBias(new LatLngBounds(new LatLng(28.047931, 77.345137),
                                    new LatLng(28.859294, 76.672224)))
                            .build(getActivity());
                    // Request code 1002 is the value onActivityResult matches to handle the chosen
                    // place.
                    startActivityForResult(intent, 1002);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.changeBt:
                // The duration screen gets the same booking object before the toggle, so its edits
                // reach this sheet through the shared data.
                RentalBookingDuration_Search.getInstance().setData(mRentalBookingData);
                mFragmentToggleListener.doFragmentToggle(5205);
                break;

            case R.id.bookNow:

                Log.i("bookNow", "clicked");
                // Booking continues only when the ride status already holds a valid start address;
                // otherwise the tap does nothing.
                if (GlobalMethods.isValidAddress(mRideStatus.Start_address)) {
                    mRideStatus.rideSatus = 103;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                    if (mFragmentToggleListener != null) {
                        mFragmentToggleListener.doFragmentToggle(103);
                    }
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1002) {
            progressDialog.dismiss();

            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                Log.i("PICKUP_LOCATION_REQUEST", "" + place.getName());
                // An invalid point leaves the field, the saved status and the booking data
                // unchanged, and no search is sent.
                if (GlobalMethods.isValidPoint(place.getLatLng().latitude, place.getLatLng().longitude)) {
                    pickUpAddressET.setText(place.getName() + ", " + place.getAddress());
                    mRideStatus.Start_address = "" + place.getAddress();
                    // A place from autocomplete has no GPS fix, so accuracy is set to "0" and the
                    // provider to the internet constant.
                    mRideStatus.Start_Accuracy = "0";
                    mRideStatus.Start_Provider = ConstantFields.PROVIDER_INTERNET;
                    mRideStatus.Start_lat = "" + place.getLatLng().latitude;
                    mRideStatus.Start_lon = "" + place.getLatLng().longitude;
                    mRideStatus.rideSatus = 5100;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                    mRentalBookingData.pickAddress = mRideStatus.Start_address;
                    mRentalBookingData.pickLat = place.getLatLng().latitude;
                    mRentalBookingData.pickLon = place.getLatLng().longitude;

                    // Choosing a place triggers the search right away, unlike the address found
                    // from the device location.
                    makeSearchApiCall();
                }

            } else if (resultCode == 2) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("PICKUP_LOCATION_REQUEST", "" + status.getStatusMessage());
                GlobalMethods.showSnackBar(pickUpAddressET, status.getStatusMessage(), getContext());
            }
        }

        // The superclass is called for every request code, including 1002.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the pickup coordinates and both times as strings of epoch milliseconds; a start of
     * 1000000 goes as booking_milis "1000000".
     */
    private void makeSearchApiCall() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("booking_lat", "" + mRentalBookingData.pickLat);
        params.put("booking_lon", "" + mRentalBookingData.pickLon);
        params.put("booking_milis", "" + mRentalBookingData.startTime);
        params.put("return_milis", "" + mRentalBookingData.endTime);

        // The last argument is the handler tag passed back to onResponse and onError; onResponse
        // does not check it.
        confirmBookingApiCall.postRequest("https://rental-api.example/rental_available_vehicles.php", params, "rental_available_vehicles.php");
    }

    private void getCurrentLocation() {
        currentLocation = new LocationHandler(getContext()).getNewLocation();
        if (currentLocation != null) {
            Log.i("getCurrentLocation", "currentLocation");

            LatLng globalPoint = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            progressDialog.show();
            // Geocodes the fix in the background; the callback dismisses the progress dialog and
            // updates the state only when the returned address is valid.
            new AddressFinder(getContext(), globalPoint, new addressResultListener() {
                @Override
                public void onAddressRead(String address) {

                    try {
                        progressDialog.dismiss();
                        if (GlobalMethods.isValidAddress(address)) {
                            pickUpAddressET.setText(address);
                            mRideStatus.Start_address = address;
                            // Accuracy and provider come from the real fix here, unlike the fixed
                            // values used for an autocomplete place.
                            mRideStatus.Start_Accuracy = "" + currentLocation.getAccuracy();
                            mRideStatus.Start_Provider = "" + currentLocation.getProvider();
                            mRideStatus.Start_lat = "" + currentLocation.getLatitude();
                            mRideStatus.Start_lon = "" + currentLocation.getLongitude();
                            new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                            mRentalBookingData.pickAddress = address;
                            mRentalBookingData.pickLat = currentLocation.getLatitude();
                            mRentalBookingData.pickLon = currentLocation.getLongitude();
                        }
                    } catch (ClassCastException e) {
                        // ignore
                    }
                }
            }).execute();
        } else {
            Log.i("getCurrentLocation", "NULL");
        }
    }

    @Override
    public void onResponse(String response, String handler) {
        Log.i("rentalAvailableVehicles", "" + response);
        progressDialog.dismiss();

        try {
            JSONObject jsonObject = new JSONObject(response);
            int resCode = jsonObject.getInt("response");
            // Only a response code of 1 saves data; any other value is ignored without a message.
            if (resCode == 1) {
                JSONArray rentalArray = jsonObject.getJSONArray("rentalData");
                JSONArray nearHubDataArray = jsonObject.getJSONArray("hubsData");
                JSONArray nearHubsArray = jsonObject.getJSONArray("hubs");

                RentalDataJson rentalDataJson = new RentalDataJson();

                // The three arrays are stored as JSON text, so readers of the saved RentalDataJson
                // must parse them again.
                rentalDataJson.listedVehicleData = rentalArray.toString();
                rentalDataJson.hubsData = nearHubDataArray.toString();
                rentalDataJson.dropHubs = nearHubsArray.toString();

                new SharedPreferencesHandler(getContext()).saveRentalData(rentalDataJson);

                // Tells listening screens that new map data is saved, asking for tab 1 and
                // category 1.
                Intent intent = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");

                intent.putExtra("selectedTab", 1);
                intent.putExtra("selectedCategory", 1);

                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String response, String handler) {
        Log.i("onError", "" + response);
        progressDialog.dismiss();

        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a dialog that cannot be cancelled, addressed to the customer name from the saved
     * profile; its Ok button only closes it.
     */
    void showNoRiderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle("Flooded with bookings");

        String message = "Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName + "\n\n" +
                "We are flooded with bookings in your area. Please try again after some time.\n\n" +
                "You can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request.";

        builder.setMessage(message);
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

}
