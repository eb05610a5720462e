/*
 * Lets the user pick a delivery location on a map, tag it Home, Work or Other and type a complete
 * address. With breadcrumb 1000001, the choice is then written into the stored ride status as the
 * trip's end point. Callers use getInstance, then setData and setBreadcrum, before the fragment is
 * shown. onCreateView binds the views, onActivityCreated starts the MapView, and onMapReady picks
 * the start point: a place just chosen through the autocomplete screen, the address passed in, or
 * the device's current location. Each point goes through getAddress, whose callback fills
 * mAddressData and the location label; Confirm validates, saves and hands control back through
 * FragmentToggleListener.
 */
package com.syvitra.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.syvitra.DataModels.DeliveryAddressData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.AddressFinder;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click handler for its own buttons, as the map-ready callback and as marker listener. It
 * also serves as the ApiResponseListener passed to confirmBookingApiCall.
 */
public class DeliveryAddressPicker extends Fragment implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, ApiResponseListener {
    /**
     * Single shared instance handed out by getInstance; because it is reused, mAddressData and the
     * flags carry over between shows until setData overwrites them.
     */
    private static DeliveryAddressPicker mThis;
    private MapView mMapView;
    private GoogleMap googleMap;
    private FragmentToggleListener mFragmentToggleListener;
    private TextView yourLocationTV, homeTV, workTV, otherTV;
    private EditText completeAddressET;
    private Button confirmBT;
    private TextView changeTV;
    private ImageView closeIV;
    /**
     * Token handed back through doFragmentToggle on Close and Confirm; it stays -1 until
     * setBreadcrum is called, and passFlowToCaller acts only when it equals 1000001.
     */
    private int mBreadCrum = -1;
    /**
     * Location being edited: lat and lon as decimal strings, the looked-up address, the typed
     * completeAddress and the tag, filled by setData, getAddress, the autocomplete result and the
     * tag boxes.
     */
    private DeliveryAddressData mAddressData;

    /**
     * Autocomplete result kept until onMapReady reads the chosen place out of it.
     */
    private Intent scheduleIntent;
    private ProgressDialogCustom progressDialog;
    /**
     * hasManualAddress makes onMapReady look up mAddressData's own coordinates instead of the
     * device location; the three visibility flags are only applied in onCreateView, so setData
     * must run before the view is created.
     */
    private boolean hasManualAddress=true,isHomeVisible=true,isWorkVisible=true,isOtherVisible=true;
    /**
     * True when setData received an existing address: the screen turns read-only, camera idles
     * stop re-reading the address, and Confirm forwards without validating or saving.
     */
    private boolean isExitingAddressFromList = false;
    private ApiCallHandler confirmBookingApiCall;
    /**
     * Set by the first camera-move start; nothing in this class resets it, not even setData.
     */
    private boolean didMapDragStart;

    public DeliveryAddressPicker() {

    }
    /**
     * Returns the same fragment on every call, creating it on first use.
     */
    public static DeliveryAddressPicker getInstance() {
        if(mThis==null){
            mThis =new DeliveryAddressPicker();
        }
        return mThis;
    }

    /**
     * With a non-null ps, keeps that very object, so later edits write into it, and marks the
     * entry as existing and manual; with null, starts from a fresh DeliveryAddressData and lets
     * onMapReady use the device location. The Boolean arguments are unboxed into primitive fields,
     * so passing null for any of them throws NullPointerException.
     */
    public void setData(Boolean isHomeVisible,Boolean isWorkVisible,Boolean isOtherVisible,DeliveryAddressData ps) {
        if(ps!=null){
            isExitingAddressFromList =true;
            mAddressData = ps;
            hasManualAddress = true;
            this.isHomeVisible = isHomeVisible;
            this.isWorkVisible = isWorkVisible;
            this.isOtherVisible = isOtherVisible;

        }else {
            isExitingAddressFromList =false;
            hasManualAddress = false;
            mAddressData = new DeliveryAddressData();
            this.isHomeVisible = isHomeVisible;
            this.isWorkVisible = isWorkVisible;
            this.isOtherVisible = isOtherVisible;
        }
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
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Log.i("Map_Customer!","onCreate");
    }

    /**
     * Inflates the layout, binds the views and makes this fragment the click handler of the three
     * tags, Confirm, Change and Close. The host activity must implement FragmentToggleListener and
     * be an AppCompatActivity with a support action bar, or the casts or the title call fail.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View view =  inflater.inflate(R.layout.delivery_address_picker,container,false);
        mMapView =  view.findViewById(R.id.mapView);

        yourLocationTV = view.findViewById(R.id.yourLocation);
        homeTV = view.findViewById(R.id.home);
        workTV = view.findViewById(R.id.work);
        otherTV = view.findViewById(R.id.other);
        completeAddressET = view.findViewById(R.id.completeAddress);
        confirmBT = view.findViewById(R.id.confirm);
        changeTV = view.findViewById(R.id.changeLocation);
        closeIV = view.findViewById(R.id.close);


        homeTV.setOnClickListener(this);
        workTV.setOnClickListener(this);
        otherTV.setOnClickListener(this);
        confirmBT.setOnClickListener(this);
        changeTV.setOnClickListener(this);
        closeIV.setOnClickListener(this);


        Log.i("Map_Customer!","onCreateView");
        mFragmentToggleListener = (FragmentToggleListener)getActivity();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Syvitra");

        progressDialog = new ProgressDialogCustom(getActivity());
        confirmBookingApiCall = new ApiCallHandler(getContext(),this);
        // A hidden tag box is set to GONE rather than INVISIBLE, so it also gives up its layout
        // space.
        if (isHomeVisible) {
            homeTV.setVisibility(View.VISIBLE);
        }else {
            homeTV.setVisibility(View.GONE);
        }
        if (isWorkVisible) {
            workTV.setVisibility(View.VISIBLE);
        }else {
            workTV.setVisibility(View.GONE);
        }
        if (isOtherVisible) {
            otherTV.setVisibility(View.VISIBLE);
        }else {
            otherTV.setVisibility(View.GONE);
        }
        return view;

    }

    /**
     * Forwards creation to the MapView and resumes it straight away, then asks for the map;
     * onMapReady runs once it is available. MapsInitializer runs first so CameraUpdateFactory can
     * be used in the callbacks.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        Log.i("Map_Customer!","onActivityCreated");
        mMapView.onCreate(bundle);
        MapsInitializer.initialize(getActivity().getApplicationContext());
        mMapView.onResume();
        mMapView.getMapAsync(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("FLOW","onResume");
        // MapView needs the fragment's lifecycle forwarded by hand; resume and pause here keep the
        // map drawing only while visible.
        mMapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        Log.i("Map_Customer!","pause");
    }
    /**
     * Configures the map, installs the camera listeners and then picks a start point in priority
     * order: pending autocomplete place, then the manual address, then the device location.
     * onActivityResult calls it again after a pick, so each call re-registers the same listeners
     * and re-applies the read-only state.
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        Log.i("Map_Customer!","onMapReady");
        googleMap = map;
        googleMap.setOnMarkerClickListener(this);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.setTrafficEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMarkerDragListener(this);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Without either location permission the my-location layer and its button stay off.
        try {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
               googleMap.setMyLocationEnabled(true);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        googleMap.setMaxZoomPreference(19);
        // Repositions the built-in location button only once the MapView has created it. The rules
        // drop top and right alignment and pin it to the bottom left, with a right margin of 30
        // and a bottom margin of 720 pixels (180+540).
        if (mMapView != null &&
                mMapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the my-location button view
            View locationButton = ((View) mMapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();
            // position on left bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The one-argument addRule sets the rule to TRUE.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 30, 180+540);

        }

        // Once any camera move has started, including programmatic moves, every later idle
        // reverse-geocodes the map centre, except for a read-only existing entry.
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener()
{
    @Override
    public void onCameraMoveStarted(int i) {
        didMapDragStart = true;

        Log.i("dragCheck!","start " + i);
    }
});

    googleMap.setOnCameraIdleListener(new
    GoogleMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            // Passes false for shouldMoveCamera because the camera already sits at the looked-up
            // target. Without the read-only guard, panning would overwrite the coordinates of an
            // entry passed in from the list.
            if(didMapDragStart && !isExitingAddressFromList) {
                Log.i("dragCheck!", map.getCameraPosition().target + "");
                getAddress(map.getCameraPosition().target,false);
            }
            else {
                Log.i("dragCheck","idle");
            }
        }

    });

    // A freshly picked place comes first. The flag is cleared before use so a later onMapReady
    // call cannot apply it twice. The place name, not a looked-up address, becomes the address.
    // The camera move that follows then fires the idle listener, whose lookup of the centre
    // overwrites that name unless the entry is read-only.
    if(isMoveScheduled) {
        isMoveScheduled = false;
        Place place = PlaceAutocomplete.getPlace(getActivity(), scheduleIntent);
        Log.i("PICKUP_LOCATION_REQUEST", place.getName() + "");
        Log.i("resumeBikHome", "isMoveScheduled true");
        mAddressData.lat = place.getLatLng().latitude+"";
        mAddressData.lon = place.getLatLng().longitude+"";
        mAddressData.address = place.getName().toString();

        yourLocationTV.setText(mAddressData.address);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15.0f));

    }else if(hasManualAddress) {
        Log.i("resumeBikHome", "YES hasManualAddress");
        try {
            // Looks up the stored coordinates and moves the camera there when the result arrives.
            // If lat or lon is null, Double.valueOf throws NullPointerException, caught below, so
            // neither the lookup nor the restoring of the typed address and tag happens.
            getAddress(new LatLng(Double.valueOf(mAddressData.lat), Double.valueOf( mAddressData.lon)),true);
            if(mAddressData.completeAddress!=null) {
                completeAddressET.setText(mAddressData.completeAddress);
            }
            // A tag other than the exact strings Home, Work or Other leaves all three boxes as
            // they were.
            if(mAddressData.tag!=null) {
                setAddressTag(mAddressData.tag);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }else {
        Log.i("resumeBikHome", "!hasManualAddress");

        // Fallback to the device position; when LocationHandler returns null no lookup starts
        // here, and mAddressData stays unfilled until the camera moves.
        final LocationHandler locationHandler = new LocationHandler(getContext());
        Location location = locationHandler.getNewLocation();
        if(location!=null)
        {
            getAddress(new LatLng(location.getLatitude(), location.getLongitude()),true);
        }

    }


        // Read-only mode: hides Change, relabels Confirm and stops the tag boxes and the text
        // field from taking input. It runs after onCreateView set the click listeners, which had
        // made the boxes clickable, so it overrides that.
        if(isExitingAddressFromList) {
            changeTV.setVisibility(View.GONE);
            confirmBT.setText("Proceed");
            GlobalMethods.setEditTextDisabled(completeAddressET);
            homeTV.setClickable(false);
            workTV.setClickable(false);
            otherTV.setClickable(false);
        }
    }

    /**
     * Resets all three boxes to the plain background, highlights the matching one and records the
     * tag; it mirrors the tag branches of onClick so a restored tag looks the same as a clicked
     * one.
     */
    private void setAddressTag(String addressTag) {
        switch (addressTag) {
            case "Home":
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,homeTV);
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,workTV);
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,otherTV);

                GlobalMethods.setBackground(getContext(),R.drawable.bg_box_selected_address,homeTV);
                mAddressData.tag = "Home";
                break;
            case "Work":
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,homeTV);
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,workTV);
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,otherTV);

                GlobalMethods.setBackground(getContext(),R.drawable.bg_box_selected_address,workTV);
                mAddressData.tag = "Work";

                break;
            case "Other":
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,homeTV);
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,workTV);
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,otherTV);

                GlobalMethods.setBackground(getContext(),R.drawable.bg_box_selected_address,otherTV);
                mAddressData.tag = "Other";
                break;

        }

    }

    /**
     * Dispatches on the clicked view's id. Each tag click clears the other highlights, so the last
     * box clicked is the only one marked and its tag replaces any earlier one.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.home: {
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,homeTV);
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,workTV);
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,otherTV);

                GlobalMethods.setBackground(getContext(),R.drawable.bg_box_selected_address,homeTV);
                mAddressData.tag = "Home";
            }
            break;
            case R.id.work: {
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,homeTV);
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,workTV);
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,otherTV);

                GlobalMethods.setBackground(getContext(),R.drawable.bg_box_selected_address,workTV);
                mAddressData.tag = "Work";
            }
            break;
            case R.id.other: {
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,homeTV);
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,workTV);
                GlobalMethods.setBackground(getContext(),R.drawable.bg_box,otherTV);

                GlobalMethods.setBackground(getContext(),R.drawable.bg_box_selected_address,otherTV);
                mAddressData.tag = "Other";
            }
            break;

            case R.id.confirm: {
                // An existing entry is forwarded as it is, with no validation and no second save.
                if(isExitingAddressFromList) {
                    passFlowToCaller();
                    return;
                }
                else if (isValidated()) {
                    // A new entry is saved with usageCount 0 before being forwarded, so it is
                    // stored even when passFlowToCaller does nothing. If building the JSON throws,
                    // nothing is saved or forwarded.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("lat", mAddressData.lat);
                        jsonObject.put("lon", mAddressData.lon);
                        jsonObject.put("address", mAddressData.address);
                        jsonObject.put("completeAddress", mAddressData.completeAddress);
                        jsonObject.put("tag", mAddressData.tag);
                        jsonObject.put("usageCount", 0);
                        new SharedPreferencesHandler(getContext()).saveAddress(jsonObject);
                        passFlowToCaller();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            case R.id.changeLocation: {
                // Opens the place autocomplete screen restricted by a country filter; the result
                // comes back to onActivityResult under the same request code, 1002. If Play
                // services are missing or need repair, the exception is only logged and nothing
                // opens.
                try {
                    //setFilter is optional
                    AutocompleteFilter filter = new AutocompleteFilter.Builder().setCountry("IN").build();
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(3)
                                    .setFilter(filter)
                                    .build(getActivity());
                    startActivityForResult(intent, 1002);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.close:{
                // Close hands mBreadCrum back without saving or changing mAddressData.
                mFragmentToggleListener.doFragmentToggle(mBreadCrum);
            }
            break;

        }

    }

    /**
     * For breadcrumb 1000001 it sets hasManualAddress on the BikxielHome instance and copies the
     * point into the saved ride status as its end coordinates. The end address is built as trimmed
     * completeAddress, a comma, then trimmed address; for example, completeAddress "Flat 4 " and
     * address " Main Street" give "Flat 4, Main Street". It then toggles back. For any other
     * breadcrumb the method does nothing and the screen stays open.
     */
    private void passFlowToCaller() {
        if (mBreadCrum == 1000001) {
            BikxielHome.getInstance().hasManualAddress = true;
            RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
            rideStatusData.End_lat = mAddressData.lat;
            rideStatusData.End_lon = mAddressData.lon;
            rideStatusData.End_address = mAddressData.completeAddress.trim() +", "+mAddressData.address.trim();
            new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
            mFragmentToggleListener.doFragmentToggle(mBreadCrum);
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast. Lat must be set and address
     * present and not equal, ignoring case, to "No Address returned!". The typed text must be
     * non-empty, and a tag must be chosen.
     */
    private boolean isValidated() {
        if (mAddressData.lat == null) {
            Toast.makeText(getContext(), "Please choose a location", Toast.LENGTH_LONG).show();
            return false;
        }
        if (mAddressData.address == null) {
            Toast.makeText(getContext(), "Please choose a location", Toast.LENGTH_LONG).show();
            return false;
        }
        if (mAddressData.address.compareToIgnoreCase("No Address returned!") == 0) {
            Toast.makeText(getContext(), "Please choose a location", Toast.LENGTH_LONG).show();
            return false;
        }
        // Copies the text field into the model here, so validation must run before the save builds
        // its JSON from completeAddress.
        mAddressData.completeAddress = completeAddressET.getText().toString();
        if (mAddressData.completeAddress.isEmpty()) {
            Toast.makeText(getContext(), "Please enter complete address",Toast.LENGTH_LONG).show();
            return false;
        }
        if (mAddressData.tag == null) {
            Toast.makeText(getContext(), "Please tag your address for future reference.",Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }




    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * The drag callbacks only log.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        Log.i("mLong","onMarkerDragStart");
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        Log.i("mLong","onMarkerDrag");
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        Log.i("mLong","onMarkerDragEnd");
    }



    /**
     * Set by onActivityResult and consumed in onMapReady together with scheduleIntent (at once
     * when the map is already ready).
     */
    private boolean isMoveScheduled = false;

    /**
     * Handles only request code 1002. A successful pick marks the address as manual so onMapReady
     * uses it instead of the device location, and a cancelled pick changes nothing. An
     * autocomplete error shows its status message in a snackbar anchored on changeTV.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode,resultCode,intent);
        Log.i("FLOW","onActivityResult");
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen place is applied now if the map is ready, else once it is
                hasManualAddress = true;
                isMoveScheduled = true;
                scheduleIntent = intent;
                if (googleMap != null) onMapReady(googleMap);
            }
            else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), intent);
                Log.i("PICKUP_LOCATION_REQUEST", status.getStatusMessage() + "");
                GlobalMethods.showSnackBar(changeTV, status.getStatusMessage(), getContext());
            }
        }

    }

    /**
     * Looks up the address of the given position and stores it as the chosen location
     */
    private void getAddress(final LatLng latLng,final boolean shouldMoveCamera) {
        Log.i("getCurrentLocation","currentLocation");
        Log.i("getCurrentLocation!",latLng.latitude+","+latLng.longitude);

        // Lat, lon and address are written together in the callback, so the three always describe
        // the same point. A ClassCastException or NullPointerException raised there is swallowed,
        // and any fields already written before the failing line keep their new values.
        AddressFinder addressFinder = new AddressFinder(getContext(), latLng, new addressResultListener() {
            @Override
            public void onAddressRead(String address) {
                try {
                    mAddressData.lat = latLng.latitude+"";
                    mAddressData.lon = latLng.longitude+"";
                    mAddressData.address = address;

                    yourLocationTV.setText(mAddressData.address);
                    // Only the start-point lookups move the camera. That move starts a camera move
                    // and the idle listener then looks up the same centre again, unless the entry
                    // is read-only.
                    if(shouldMoveCamera) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
                    }

                } catch (ClassCastException | NullPointerException e) {

                }
            }
        });
        addressFinder.execute();
    }

    /**
     * Stores the token that Close and Confirm hand back; it must be set to 1000001 for Confirm to
     * update the ride status.
     */
    public void setBreadcrum(int breadcrum) {
        mBreadCrum = breadcrum;
    }

    @Override
    public void onResponse(String result, String requestTag) {

    }

    @Override
    public void onError(String error, String requestTag) {

    }
}
