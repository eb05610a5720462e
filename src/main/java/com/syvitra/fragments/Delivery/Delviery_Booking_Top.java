/*
 * Collects a delivery's pickup and drop addresses in a bottom sheet and saves them into the shared
 * ride-status record kept by SharedPreferencesHandler. The pickup field cannot be typed into: it
 * is filled by reverse-geocoding the device location on resume, or by a full-screen place search
 * started on click. The drop field filters suggestions through MapHandler_POIs as the user types,
 * and a picked suggestion either opens the place search or broadcasts the chosen merchant's id.
 * Both searches report back through onActivityResult, keyed by request code 1002 for pickup and
 * 1003 for drop. onResponse and onError handle booking replies for ApiCallHandler requests that
 * use this fragment as listener.
 */
package com.syvitra.fragments.Delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.Adapters.MerchantSuggestionsAdapter;
import com.syvitra.DataModels.POI_Data;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.ForegroundService_Distribution;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.ConstantFields;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.MapHandler_POIs;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.AutoCompleteView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Delviery_Booking_Top extends BottomSheetDialogFragment implements
        View.OnClickListener, View.OnFocusChangeListener, ApiResponseListener {

    AutoCompleteView droppingAddressACTV;
    private EditText pickUpAddressET;
    private LinearLayout pickUpLL, droppingLL;
    private ProgressDialogCustom progressDialog;
    private Animation zoom_in, zoom_out;
    private String pickUpAddressStr, droppingAddressStr;
    /**
     * Becomes true once any pickup search result returns, even a cancelled one; while it stays
     * false, every onResume overwrites the pickup with the device-location address.
     */
    private boolean hasManualAddress = false;
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * In-memory copy of the persisted ride-status record, reloaded in onCreateView and in every
     * onResume; each pickup, drop or Book Now change is written back at once with saveRideStatus.
     */
    private RideStatusData mRideStatus;
    private Location currentLocation;
    private Delviery_Booking_Top mReference;
    private MapHandler_POIs mMapHandler;
    private ApiCallHandler confirmBookingApiCall;
    /**
     * Cached instance handed out by getInstance; the static field outlives any single view, so the
     * same fragment object is reused.
     */
    private static Delviery_Booking_Top mThis;
    /**
     * Static, so the receiver registration in onCreateView happens on the first view creation
     * only, across all instances of this class.
     */
    private static boolean newInstance = true;
    private MerchantSuggestionsAdapter mMerchantSuggestionsAdapter;
    /**
     * Latest result of filterData for the drop text; the item click handler reads its length, so
     * afterTextChanged must have run before a suggestion can be picked.
     */
    private Object[] data = null;

    /**
     * Creates the fragment on the first call and returns that same object on every later call;
     * there is no synchronization, so it is meant for the main thread.
     */
    public static Delviery_Booking_Top getInstance() {

        if (mThis == null) {
            mThis = new Delviery_Booking_Top();
        }
        return mThis;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means no layout parameters from the container are applied to
        // the sheet's root view.
        View v = View.inflate(getContext(), R.layout.delivery_fragment_booking_top, null);
        progressDialog = new ProgressDialogCustom(getActivity());

        pickUpAddressET = (EditText) v.findViewById(R.id.pickUpAddress);
        droppingAddressACTV = (AutoCompleteView) v.findViewById(R.id.droppingAddress);
        pickUpLL = (LinearLayout) v.findViewById(R.id.pickUpAddressLL);
        droppingLL = (LinearLayout) v.findViewById(R.id.droppingAddressLL);

        // All four constructor arguments are null; in this class the handler is only used for
        // filterData on the drop text.
        mMapHandler = new MapHandler_POIs(null, null, null, null);
        confirmBookingApiCall = new ApiCallHandler(this);

        zoom_in = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        zoom_out = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
        try {
            // If the host activity does not implement FragmentToggleListener the field stays null;
            // the Book Now path checks for null before toggling.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {

        }

        // The receiver is registered only once for the shared instance
        if (newInstance) {
            // The flag is cleared before registering, so a later view creation on this or any
            // other instance does not add the same receiver a second time.
            newInstance = false;
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookNowClickReceiver, new IntentFilter("com.syvitra.madhatters.BOOK_DELIVERY"));
        }

        // With no key listener the keyboard cannot edit the pickup text. The field still takes
        // clicks and focus, so its only sources are the place search and the location lookup.
        pickUpAddressET.setKeyListener(null);

        pickUpAddressET.setOnClickListener(this);

        pickUpAddressET.setOnFocusChangeListener(this);
        droppingAddressACTV.setOnFocusChangeListener(this);

        droppingAddressACTV.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit builds a new adapter from the filtered POI array and swaps it in.
                // Clearing the text with setText also lands here, so the list is refiltered for
                // the empty string.
                data = mMapHandler.filterData(s.toString());
                mMerchantSuggestionsAdapter = new MerchantSuggestionsAdapter(getActivity(), data);
                droppingAddressACTV.setAdapter(mMerchantSuggestionsAdapter);
                Log.i("mDataLength!", "count: " + data.length);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        droppingAddressACTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("droppingAddressACTV", "position: " + position);
                Log.i("droppingAddressACTV", "length: : " + data.length);

                // Relies on MerchantSuggestionsAdapter having stored each row's POI_Data as the
                // row view's tag; data[position] is not used to find the item.
                POI_Data mData = ((POI_Data) view.getTag());
                if (mData == null)
                    Log.i("droppingAddressACTV", "mData == null: ");
                else
                    droppingAddressACTV.setText(mData.poi_name);

                Log.i("droppingAddressACTV", "position: " + position);
                Log.i("droppingAddressACTV", "length: : " + data.length);

                // With an empty suggestion array nothing is launched or broadcast, and the field
                // keeps the text just set.
                if (data.length != 0) {
                    // "-100" marks the entry that opens the place search
                    if (mData.poi_id.compareToIgnoreCase("-100") == 0) {
                        // Invoke the other activity
                        try {
                            progressDialog.show();
                            // Limits the search to country code IN; unlike the pickup search, no
                            // bounds bias is applied to the drop search.
                            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder().setCountry("IN").build();
                            Intent intent = new PlaceAutocomplete
                                    .IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .setFilter(typeFilter)
                                    .build(getActivity());
                            // Request code 1003 sends the result to the drop branch of
                            // onActivityResult, which also dismisses the progress dialog shown
                            // above.
                            startActivityForResult(intent, 1003);
                        } catch (GooglePlayServicesRepairableException e) {
                            e.printStackTrace();
                        } catch (GooglePlayServicesNotAvailableException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Invoke receiver code here
                        Log.i("droppingAddressACTV", "length: : " + mData.poi_name);
                        Intent mIntent = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                        // Listeners of SIMILAR_MERCHANT_SELECTION get the merchant's poi_id as a
                        // String under the key poiID.
                        mIntent.putExtra("poiID", mData.poi_id);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
                    }


                    // Runs after either action, so the name set from mData is only shown briefly.
                    // This setText also fires the TextWatcher with an empty string.
                    droppingAddressACTV.setText("");

                }
            }
        });
        droppingAddressACTV.setDropDownBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.white)));

        // First snapshot of the saved record; onResume replaces it, so the value used by clicks
        // and results is normally the one read on resume.
        mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
        // Makes the pickup field the active one at start; when focus is granted, onFocusChange
        // runs its pickup branch, including the ACTION_END_POINT_FOCUSED broadcast.
        pickUpAddressET.requestFocus();

        Log.i("clearAddress", "2");

        return v;
    }

    /**
     * Asynchronously delivered a response from triggered data
     *
     * @param jsonString the response
     * @param requestID  Request ID used in ASYNC http thread
     */

    @Override
    public void onResponse(String jsonString, String requestID) {
        Log.i("onResponseDeliv", "" + jsonString);
        // The progress dialog is dismissed before parsing, so it closes even if the JSON is
        // malformed and the JSONException below is only printed.
        progressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int response = jsonObject.getInt("response");
            // Only a response value of exactly 1 counts as a booking. For example,
            // {"response":1,"booking_id":"B7","otp":"42"} stores rideID "B7" and OTP "42"; a value
            // of 0 or any other number shows the no-rider dialog.
            if (response == 1) {
                String bookingID = jsonObject.getString("booking_id");
                String customerRequestOTP = jsonObject.getString("otp");
                // save booking details
                RideStatusData mReideData = new SharedPreferencesHandler(getContext()).readRideStatus();
                mReideData.rideSatus = 153;
                mReideData.rideID = bookingID;
                mReideData.otp_customerRequest = customerRequestOTP;

                new SharedPreferencesHandler(getContext()).saveRideStatus(mReideData);
                Intent intent = new Intent(getContext(), ForegroundService_Distribution.class);
                intent.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                // Starts ForegroundService_Distribution with the RIDER_DISTRIBUTION_POLLING
                // action.
                getContext().startService(intent);

                dismiss();
                // After the sheet is dismissed, listeners of ACTION_RIDE_BOOKING_INITIATED get the
                // new booking id under the key rideID.
                Intent init_rideBooking = new Intent("com.syvitra.madhatters.ACTION_RIDE_BOOKING_INITIATED");
                init_rideBooking.putExtra("rideID", bookingID);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(init_rideBooking);

            } else {
                // Show No Rider found Notification
                dismiss();
                showNoRiderDialog();


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String jsonString, String requestID) {
        // Only closes the progress dialog and shows a toast; the saved ride status and both
        // address fields are left unchanged.
        Log.i("onError", "" + jsonString);
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }

    /***************************************************************************************************************
     * Broadcast Receiver for the Book Now click event.
     ****************************************************************************************************************/
    private BroadcastReceiver bookNowClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.i("bookNowBt", "Delivery RECEIVED");
                // Reads the stored record rather than mRideStatus, sets status 152, saves it, and
                // asks the host to toggle to 152. It uses the fragment's context, not the
                // receiver's context parameter.
                RideStatusData mData = new SharedPreferencesHandler(getContext()).readRideStatus();
                mData.rideSatus = 152;

                new SharedPreferencesHandler(getContext()).saveRideStatus(mData);
                // If the listener is null, or the fragment has no context, the
                // NullPointerException is caught and the broadcast is ignored.
                mFragmentToggleListener.doFragmentToggle(152);
            } catch (NullPointerException e) {

            }
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Both branches set the same elevation and alpha, with the pickup row raised to 1 and the
        // drop row at 0; only the direction of the zoom animations differs.
        switch (v.getId()) {
            case R.id.pickUpAddress:
                Log.i("onFocusChange", "pickUpAddress: " + hasFocus);
                if (hasFocus) {

                    // setElevation exists only from API level 21, so older devices get the zoom
                    // animations alone.
                    if (Build.VERSION.SDK_INT >= 21) {
                        droppingLL.setElevation(0.0f);
                        pickUpLL.setAlpha(1.0f);
                        pickUpLL.setElevation(1.0f);
                        droppingLL.setAlpha(1.0f);
                    }
                    pickUpLL.startAnimation(zoom_in);
                    droppingLL.startAnimation(zoom_out);

                    // Only pickup focus is broadcast, and it uses type 1002, the same code as the
                    // pickup search request.
                    Intent mIntent = new Intent("com.syvitra.madhatters.ACTION_END_POINT_FOCUSED");
                    mIntent.putExtra("type", 1002);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
                }
                break;
            case R.id.droppingAddress:
                Log.i("onFocusChange", "droppingAddress: " + hasFocus);
                if (hasFocus) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        droppingLL.setElevation(0.0f);
                        pickUpLL.setAlpha(1.0f);
                        pickUpLL.setElevation(1.0f);
                        droppingLL.setAlpha(1.0f);
                    }
                    droppingLL.startAnimation(zoom_in);
                    pickUpLL.startAnimation(zoom_out);
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.pickUpAddress:
                try {
                    // The dialog shown here is dismissed in the 1002 branch of onActivityResult,
                    // whatever the result code.
                    progressDialog.show();
                    AutocompleteFilter typeFilter = new AutocompleteFilter.Builder().setCountry("IN").build();

                    LatLng SOUTH_WEST = new LatLng(28.047931, 77.345137);
                    LatLng NORTH_EAST = new LatLng(28.859294, 76.672224);
                    // setBoundsBias only ranks results near these fixed points higher; places
                    // outside the box can still be returned, so the isValidPoint check in
                    // onActivityResult is what filters the pickup.
                    LatLngBounds bounds = new LatLngBounds(SOUTH_WEST, NORTH_EAST);

                    Intent intent = new PlaceAutocomplete
                            .IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(typeFilter)
                            .setBoundsBias(bounds)
                            .build(getActivity());
                    startActivityForResult(intent, 1002);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;


            case R.id.bookNow:

                Log.i("bookNow", "clicked");
                // Booking continues only when the stored pickup address passes isValidAddress; the
                // record is then saved with status 103 and the host is asked to toggle to 103.
                if (GlobalMethods.isValidAddress(mRideStatus.Start_address)) {
                    mRideStatus.rideSatus = 103;

                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                    if (mFragmentToggleListener != null) {
                        mFragmentToggleListener.doFragmentToggle(103);
                    }

                } else {
                    droppingAddressACTV.requestFocus();
                    GlobalMethods.showSnackBar(droppingAddressACTV, "Pickup address is required to proceed, please check...", getContext());
                }
                break;

            case R.id.close:
                dismiss();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1002) {
            // Set before the result code is checked, so even a cancelled search stops later
            // resumes from replacing the pickup with the device location.
            hasManualAddress = true;
            progressDialog.dismiss();
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                Log.i("PICKUP_LOCATION_REQUEST", "" + place.getName());

                // A place failing isValidPoint is not kept: the else branch blanks every pickup
                // field and still saves status 151.
                if (GlobalMethods.isValidPoint(place.getLatLng().latitude, place.getLatLng().longitude)) {

                    pickUpAddressET.setText(place.getName() + ", " + place.getAddress());

                    mRideStatus.Start_address = "" + place.getAddress();
                    // A searched place has no GPS fix, so accuracy is stored as "0" and the
                    // provider as PROVIDER_INTERNET, unlike the location-lookup path.
                    mRideStatus.Start_Accuracy = "0";
                    mRideStatus.Start_Provider = ConstantFields.PROVIDER_INTERNET;
                    mRideStatus.Start_lat = "" + place.getLatLng().latitude;
                    mRideStatus.Start_lon = "" + place.getLatLng().longitude;
                    mRideStatus.rideSatus = 151;

                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                    Log.i("PICKUP_LOCATION_REQUEST", mRideStatus.Start_lat + "," + mRideStatus.Start_lon);

                    // Two broadcasts follow a valid pickup: one asks the bottom tab to reload, the
                    // other sends the point as doubles under lat and lon with type 1002.
                    Intent mIntent = new Intent("com.syvitra.madhatters.ACTION_BOTTOM_TAB_RELOAD_DATA");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
                    Log.i("newBottomTabData", "Hit");

                    // Broadcast the new pickup point
                    Log.i("newPickupDropReceiver", "SENT");
                    Intent clearRouteIntent = new Intent("com.syvitra.madhatters.ACTION_NEW_RIDE_PICKUP_DROP");
                    clearRouteIntent.putExtra("type", 1002);

                    clearRouteIntent.putExtra("lat", place.getLatLng().latitude);
                    clearRouteIntent.putExtra("lon", place.getLatLng().longitude);

                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(clearRouteIntent);

                } else {
                    GlobalMethods.showSnackBar(pickUpAddressET, "We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.", getContext());
                    pickUpAddressET.setText("");
                    // Start fields are cleared to empty strings rather than null, so a later Book
                    // Now click fails isValidAddress on the empty pickup.
                    mRideStatus.Start_address = "";
                    mRideStatus.Start_Accuracy = "0";
                    mRideStatus.Start_Provider = "";
                    mRideStatus.Start_lat = "";
                    mRideStatus.Start_lon = "";
                    mRideStatus.rideSatus = 151;

                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                }


            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // On RESULT_ERROR the status message is shown in a snack bar; any other result
                // code, such as a cancel, only closes the progress dialog.
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("PICKUP_LOCATION_REQUEST", "" + status.getStatusMessage());
                GlobalMethods.showSnackBar(pickUpAddressET, status.getStatusMessage(), getContext());

            }
        } else if (requestCode == 1003) {

            progressDialog.dismiss();
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                Log.i("DROP_LOCATION_REQUEST", "" + place.getName());

                if (GlobalMethods.isValidPoint(place.getLatLng().latitude, place.getLatLng().longitude)) {
                    Log.i("clearAddress", "1");

                    // This setText also runs the drop field's TextWatcher, so suggestions are
                    // refiltered for the chosen place's name and address.
                    droppingAddressACTV.setText(place.getName() + ", " + place.getAddress());
                    mRideStatus.End_address = "" + place.getAddress();
                    mRideStatus.End_Accuracy = "0";
                    mRideStatus.End_Provider = ConstantFields.PROVIDER_INTERNET;
                    mRideStatus.End_lat = "" + place.getLatLng().latitude;
                    mRideStatus.End_lon = "" + place.getLatLng().longitude;
                    mRideStatus.rideSatus = 151;

                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);

                } else {
                    GlobalMethods.showSnackBar(pickUpAddressET, "We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.", getContext());
                    droppingAddressACTV.setText("");
                    // Drop fields are blanked the same way as pickup fields are on an invalid
                    // point, and status 151 is saved.
                    mRideStatus.End_address = "";
                    mRideStatus.End_Accuracy = "0";
                    mRideStatus.End_Provider = "";
                    mRideStatus.End_lat = "";
                    mRideStatus.End_lon = "";
                    mRideStatus.rideSatus = 151;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                }


            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("DROP_LOCATION_REQUEST", "" + status.getStatusMessage());
                GlobalMethods.showSnackBar(droppingAddressACTV, status.getStatusMessage(), getContext());
            }

        }


        // The superclass is called after both branches, and for request codes this class does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("clearAddress", "3" + hasManualAddress);
        // Skipped once a pickup search has returned, so a searched pickup is not replaced by the
        // device location.
        if (!hasManualAddress) {

            getCurrentLocation();
        }
        // Reloads after the lookup is started; if AddressFinder delivers after this line, its
        // callback writes into this reloaded record.
        mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
        Log.i("clearAddress", "3" + mRideStatus.End_address);
    }

    private void getCurrentLocation() {

        // With no location fix, only a log line is written and the pickup field and record are
        // left unchanged.
        currentLocation = new LocationHandler(getContext()).getNewLocation();

        if (currentLocation != null) {

            Log.i("getCurrentLocation", "currentLocation");

            LatLng mLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            // Shown before the lookup and dismissed first thing in the callback, whether or not
            // the address is valid.
            progressDialog.show();
            new AddressFinder(getContext(), mLatLng, new addressResultListener() {
                @Override
                public void onAddressRead(String address) {
                    try {
                        progressDialog.dismiss();

                        // An address failing isValidAddress leaves the field and record untouched.
                        // A valid one stores the fix's own accuracy and provider as strings
                        // without changing rideSatus.
                        if (GlobalMethods.isValidAddress(address)) {
                            pickUpAddressET.setText(address);

                            mRideStatus.Start_address = address;
                            mRideStatus.Start_Accuracy = "" + currentLocation.getAccuracy();
                            mRideStatus.Start_Provider = "" + currentLocation.getProvider();
                            mRideStatus.Start_lat = "" + currentLocation.getLatitude();
                            mRideStatus.Start_lon = "" + currentLocation.getLongitude();

                            new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                            Log.i("resumeAddress-2", "" + mRideStatus.Start_address);
                        }
                    } catch (ClassCastException e) {

                    } catch (NullPointerException e) {

                    }
                }
            }).execute();

        } else {
            Log.i("getCurrentLocation", "NULL");
        }
    }

    /**
     * ***********************************************************************************************************
     * Alert dialog shown when no rider could be found for the request
     */
    void showNoRiderDialog() {
        // Uses getActivity even though onResponse has just dismissed the sheet;
        // setCancelable(false) means only the Ok button closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Flooded with bookings");

        // set dialog message
        alertDialogBuilder.setMessage("Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName + "\n\nWe are flooded with bookings in your area. Please try again after some time.\n\nYou can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request.")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // the dialog closes itself when this button is clicked
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


}
