/*
 * Bottom-sheet fragment where a rider chooses pickup and drop addresses for a ride, keeping the
 * choice in a RideStatusData record that is read from and saved to shared preferences. On opening
 * it loads the saved record, fills the pickup field from the device's current location through an
 * asynchronous address lookup, and restores any saved drop address. Tapping either field opens a
 * full-screen places search; onActivityResult validates the chosen point, updates and saves the
 * record, and announces the new point or its rejection through a local broadcast. Focus changes
 * also send local broadcasts, and a received book-now broadcast checks the pickup address, saves
 * the next status and asks the host activity to switch fragments.
 */
package com.syvitra.fragments.Ride;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.RideStatusData;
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

/**
 * Receives clicks and focus changes for both address fields itself, so onClick and onFocusChange
 * switch on the view id to tell pickup from drop.
 */
public class Ride_Booking_Top extends BottomSheetDialogFragment implements View.OnClickListener,View.OnFocusChangeListener,ApiResponseListener
{
    private EditText pickUpAddressET,droppingAddressET;
    private String pickUpAddressStr,droppingAddressStr;
    private ProgressDialogCustom progressDialog;
    /**
     * Host activity cast in onCreateView; the book-now receiver uses it to move on to the next
     * screen.
     */
    private FragmentToggleListener  mFragmentToggleListener;
    private Ride_Booking_Top mReference;
    private LinearLayout pickUpLL,droppingLL;
    /**
     * Ride record shared by every handler here: loaded once in onCreateView, changed by place
     * picks, the location lookup and the book-now step, and written back to shared preferences
     * after each change except the location lookup.
     */
    private RideStatusData mRideStatus;
    /**
     * Played together on focus change: the focused row's layout gets zoom_in and the other row's
     * layout gets zoom_out.
     */
    private Animation zoom_in,zoom_out;

    /**
     * The framework re-creates fragments through the public no-argument constructor, so it must
     * stay.
     */
    public Ride_Booking_Top() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Inflated without a parent; the bottom-sheet dialog supplies the container.
        View v = View.inflate(getContext(), R.layout.fragment_ride_booking_top, null);

        progressDialog = new ProgressDialogCustom(getActivity());

        pickUpAddressET = (EditText) v.findViewById(R.id.pickUpAddress);
        droppingAddressET = (EditText) v.findViewById(R.id.droppingAddress);

        pickUpLL = (LinearLayout)v.findViewById(R.id.pickUpAddressLL);
        droppingLL = (LinearLayout)v.findViewById(R.id.droppingAddressLL);

        zoom_in = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        zoom_out = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);

        // If the host activity does not implement FragmentToggleListener the exception is
        // swallowed and the field keeps its previous value.
        try{
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        }catch (ClassCastException e){

        }
        // Listens for the book-now action while the view exists; the matching unregister is in
        // onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookNowClickReceiver,
                new IntentFilter("com.syvitra.madhatters.ACTION_BOOK_NOW"));

        // addresses are picked through the places search, not typed
        pickUpAddressET.setKeyListener(null);
        droppingAddressET.setKeyListener(null);
        // set up the listeners
        pickUpAddressET.setOnClickListener(this);
        droppingAddressET.setOnClickListener(this);
        pickUpAddressET.setOnFocusChangeListener(this);
        droppingAddressET.setOnFocusChangeListener(this);

        // Must run before getCurrentLocation and the drop-text restore below, both of which read
        // and write mRideStatus.
        mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();

        // Requested after the focus listeners are attached, so the pickup row starts out as the
        // active one.
        pickUpAddressET.requestFocus();


        Log.i("setupDialog","called");
        // Starts an asynchronous address lookup; the pickup text appears later in the callback,
        // not before this method returns.
        getCurrentLocation();

        // Only the drop address is restored from the saved record; the pickup comes from the
        // current location instead.
        if(! mRideStatus.End_address.isEmpty()){
            droppingAddressET.setText(mRideStatus.End_address);
        }
        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes away so the receiver no longer runs against a
        // dismissed sheet.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookNowClickReceiver);
        super.onDestroyView();
    }

    @Override
    public void onFocusChange(View view, boolean b)
    {
        switch (view.getId()){
            case R.id.pickUpAddress:{
                Log.i("onFocusChange","pickUpAddress: "+b);
                // Only gaining focus acts; the losing side of the same switch is ignored, so one
                // focus move produces a single animation pair and a single broadcast.
                if(b == true){
                    pickUpLL.startAnimation(zoom_in);
                    droppingLL.startAnimation(zoom_out);

                    // fire broadcast to notify other classes
                    Intent endPointMarkerMoveIntent = new Intent("com.syvitra.madhatters.ACTION_END_POINT_FOCUSED");
                    // The type extra reuses the request code of the matching field: 1002 for
                    // pickup here and 1003 for drop below.
                    endPointMarkerMoveIntent.putExtra("type",1002);
                    LocalBroadcastManager.getInstance
                            (getContext()).sendBroadcast(endPointMarkerMoveIntent);
                }
                break;
            }
            case R.id.droppingAddress:{
                Log.i("onFocusChange","droppingAddress: "+b);
                if(b == true){
                    droppingLL.startAnimation(zoom_in);
                    pickUpLL.startAnimation(zoom_out);
                    // fire broadcast to notify other classes
                    Intent endPointMarkerMoveIntent = new Intent("com.syvitra.madhatters.ACTION_END_POINT_FOCUSED");
                    endPointMarkerMoveIntent.putExtra("type",1003);
                    LocalBroadcastManager.getInstance
                            (getContext()).sendBroadcast(endPointMarkerMoveIntent);
                }
                break;
            }
            default:{

            }
        }

    }


    @Override
    public void onClick(View view)
    {
        // Close dismisses the sheet; each address field opens its own places search with a
        // distinct request code.
        switch (view.getId()){

            case R.id.close:{
                dismiss();
                break;
            }

            case R.id.pickUpAddress:
            {
                try {

                    // Elevation needs API 21 or later, so on older devices only the search below
                    // runs.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        droppingLL.setElevation(0);
                        pickUpLL.setAlpha(1f);
                        pickUpLL.setElevation(1);
                        droppingLL.setAlpha(1f);
                    }

                    // Shown before the search activity starts and dismissed when onActivityResult
                    // handles this request code.
                    progressDialog.show();

                    /*
                    * Make request to get location for pickup location, biased to the Delhi-NCR area.
                    * */
                    Intent intent;
                    // Limits search suggestions to places in the country code IN.
                    AutocompleteFilter autocompleteFilter = new  AutocompleteFilter.Builder().setCountry("IN").build();



                    // Only the pickup search is biased towards a fixed rectangle; the drop search
                    // below uses the country filter alone.
                    intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(autocompleteFilter)
                            .setBoundsBias(new LatLngBounds(new LatLng(28.047931, 77.345137),
                                    new LatLng(28.859294,  76.672224))).build(getActivity());


                    // Request code 1002 routes the result to the pickup branch of
                    // onActivityResult.
                    startActivityForResult(intent,1002);

                } catch (GooglePlayServicesRepairableException e) {

                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;
            }

            case R.id.droppingAddress:
            {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        droppingLL.setElevation(0);
                        pickUpLL.setAlpha(1f);
                        pickUpLL.setElevation(1);
                        droppingLL.setAlpha(1f);
                    }

                    progressDialog.show();
                    Intent intent;

                    AutocompleteFilter autocompleteFilter = new  AutocompleteFilter.Builder().setCountry("IN").build();

                    intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(autocompleteFilter).build(getActivity());


                    // Request code 1003 routes the result to the drop branch of onActivityResult.
                    startActivityForResult(intent,1003);

                } catch (GooglePlayServicesRepairableException e) {

                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }

                break;
            }
            default:{

            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are matched by request code; other codes go straight to super, and a cancelled
        // search only dismisses the progress dialog.
        if (requestCode == 1002)
        {
            // dismiss any active progress bar
            progressDialog.dismiss();

            if (resultCode == Activity.RESULT_OK)
            {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i("PICKUP_LOCATION_REQUEST",""+place.getName());

                // The point must pass isValidPoint; otherwise the pickup is cleared and the
                // rejection is broadcast instead of the point.
                if(GlobalMethods.isValidPoint(place.getLatLng().latitude,place.getLatLng().longitude)){

                    // The field shows name plus address, but only the address is stored; for a
                    // place named "Mall" at "Sector 5" the field reads "Mall, Sector 5" and
                    // Start_address holds "Sector 5".
                    pickUpAddressET.setText(place.getName()+", "+place.getAddress());

                    mRideStatus.Start_address = ""+place.getAddress();
                    mRideStatus.Start_Accuracy = "0"; // Address picked in places search, so default accuracy value.
                    mRideStatus.Start_Provider  =  ConstantFields.PROVIDER_INTERNET;
                    // Coordinates are stored as strings built by concatenation, while the
                    // broadcast below carries them as doubles.
                    mRideStatus.Start_lat = ""+place.getLatLng().latitude;
                    mRideStatus.Start_lon = ""+place.getLatLng().longitude;
                    // The same status value 102 is written whether the point is accepted or
                    // rejected.
                    mRideStatus.rideSatus = 102;

                    // Save this ride status to shared preferences.
                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);

                    Log.i("newPickupDropReceiver","SENT");

                    // fire broadcast with the new pickup point
                    Intent newPickupDropReceiver = new Intent("com.syvitra.madhatters.ACTION_NEW_RIDE_PICKUP_DROP");
                    // Type 1002 marks an accepted pickup, paired with its latitude and longitude.
                    newPickupDropReceiver.putExtra("type",1002);
                    newPickupDropReceiver.putExtra("lat",place.getLatLng().latitude);
                    newPickupDropReceiver.putExtra("lon",place.getLatLng().longitude);

                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(newPickupDropReceiver);
                }
                else{
                    GlobalMethods.showSnackBar(pickUpAddressET,
                            "We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.",getContext());

                    // Every pickup field is emptied, so isValidAddress on Start_address will fail
                    // at book-now until a new pickup is chosen.
                    pickUpAddressET.setText("");
                    mRideStatus.Start_address = "";
                    mRideStatus.Start_Accuracy = "0";
                    mRideStatus.Start_Provider  =  "";
                    mRideStatus.Start_lat = "";
                    mRideStatus.Start_lon = "";
                    mRideStatus.rideSatus = 102;

                    // Save this ride status to shared preferences.
                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);

                    Log.i("newPickupDropReceiver","SENT");

                    // fire broadcast that the pickup point is outside the served area
                    Intent newPickupDropReceiver = new Intent("com.syvitra.madhatters.ACTION_NEW_RIDE_PICKUP_DROP");
                    // Type 1005 marks a rejected pickup; the coordinates are zero placeholders.
                    newPickupDropReceiver.putExtra("type",1005);
                    newPickupDropReceiver.putExtra("lat",0);
                    newPickupDropReceiver.putExtra("lon",0);

                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(newPickupDropReceiver);

                }

            }
            else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // On a search error the status message from the places API is shown to the rider.
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("PICKUP_LOCATION_REQUEST",""+status.getStatusMessage());
                GlobalMethods.showSnackBar(pickUpAddressET,status.getStatusMessage(),getContext());

            }

        }
        else if (requestCode == 1003) {

            // dismiss any active progress bar
            progressDialog.dismiss();

            if (resultCode == Activity.RESULT_OK)
            {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i("DROP_LOCATION_REQUEST",""+place.getName());

                // The same isValidPoint check as the pickup, applied to the drop point.
                if(GlobalMethods.isValidPoint(place.getLatLng().latitude,place.getLatLng().longitude)){

                    droppingAddressET.setText(place.getName()+", "+place.getAddress());

                    // As with the pickup, only the address part is stored while the field shows
                    // name and address.
                    mRideStatus.End_address = ""+place.getAddress();
                    mRideStatus.End_Accuracy = "0"; // Address picked in places search, so default accuracy value.
                    mRideStatus.End_Provider  =  ConstantFields.PROVIDER_INTERNET;
                    mRideStatus.End_lat = ""+place.getLatLng().latitude;
                    mRideStatus.End_lon = ""+place.getLatLng().longitude;
                    mRideStatus.rideSatus = 102;

                    // Save this ride status to shared preferences.
                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);

                    Log.i("newPickupDropReceiver","SENT");

                    // fire broadcast with the new drop point
                    Intent newPickupDropReceiver = new Intent("com.syvitra.madhatters.ACTION_NEW_RIDE_PICKUP_DROP");
                    // Type 1003 marks an accepted drop point.
                    newPickupDropReceiver.putExtra("type",1003);
                    newPickupDropReceiver.putExtra("lat",place.getLatLng().latitude);
                    newPickupDropReceiver.putExtra("lon",place.getLatLng().longitude);

                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(newPickupDropReceiver);
                }
                else{
                    GlobalMethods.showSnackBar(pickUpAddressET,
                            "We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.",getContext());

                    // Clears every drop field so no stale drop point stays in the saved record.
                    droppingAddressET.setText("");
                    mRideStatus.End_address = "";
                    mRideStatus.End_Accuracy = "0";
                    mRideStatus.End_Provider  =  "";
                    mRideStatus.End_lat = "";
                    mRideStatus.End_lon = "";
                    mRideStatus.rideSatus = 102;

                    // Save this ride status to shared preferences.
                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);

                    Log.i("newPickupDropReceiver","SENT");

                    // fire broadcast that the drop point is outside the served area
                    Intent newPickupDropReceiver = new Intent("com.syvitra.madhatters.ACTION_NEW_RIDE_PICKUP_DROP");
                    // Type 1004 marks a rejected drop point, mirroring 1005 for the pickup.
                    newPickupDropReceiver.putExtra("type",1004);
                    newPickupDropReceiver.putExtra("lat",0);
                    newPickupDropReceiver.putExtra("lon",0);

                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(newPickupDropReceiver);

                }

            }
            else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("DROP_LOCATION_REQUEST",""+status.getStatusMessage());
                GlobalMethods.showSnackBar(droppingAddressET,status.getStatusMessage(),getContext());
            }

        }
        // Called last for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
    * Fetch address for current location and use it as the pickup point
    * */
    private Location currentLocation;
    private void getCurrentLocation()
    {

        // When no location is available, nothing is filled and no dialog is shown; the rider has
        // to use the pickup search.
        currentLocation = new LocationHandler(getContext()).getNewLocation();
        if (currentLocation != null)
        {
            Log.i("getCurrentLocation","currentLocation");
            LatLng ll = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());

            // Dismissed at the start of onAddressRead, before the address is checked.
            progressDialog.show();
            // fetch address from latlon
            new AddressFinder(getContext(), ll, new addressResultListener()
            {
                @Override
                public void onAddressRead(String address)
                {
                    try
                    {

                        progressDialog.dismiss();
                        // An invalid address leaves the pickup field and record unchanged. A valid
                        // one updates the record in memory only; it reaches preferences with the
                        // next save, such as the one at book-now.
                        if(GlobalMethods.isValidAddress(address)){
                            pickUpAddressET.setText(address);

                            mRideStatus.Start_address = address;
                            // Unlike a places pick, where accuracy is "0" and the provider is the
                            // internet constant, these values come from the real fix.
                            mRideStatus.Start_Accuracy = ""+currentLocation.getAccuracy();
                            mRideStatus.Start_Provider  =  ""+currentLocation.getProvider();
                            mRideStatus.Start_lat = ""+currentLocation.getLatitude();
                            mRideStatus.Start_lon = ""+currentLocation.getLongitude();

                        }
                    }
                    catch (ClassCastException e){

                    }
                }
            }).execute();
        }
        else{
            Log.i("getCurrentLocation","NULL");
        }
    }

    /**
     * Triggered by the book-now action broadcast elsewhere; only a valid pickup address is
     * required, and the drop address is not checked here.
     */
    private BroadcastReceiver bookNowClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i("bookNowBt","RECEIVED");
            // Skips all work once the fragment is detached, since preferences and the snackbar
            // both need a context.
            if(getContext()!= null)
            {
                if(GlobalMethods.isValidAddress(mRideStatus.Start_address)){

                    // update the current ride status and move to the next step
                    mRideStatus.rideSatus = 103;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);

                    mFragmentToggleListener.doFragmentToggle(103);
                }
                else{
                    // Moving focus to the drop field also runs onFocusChange, which animates the
                    // rows and sends the drop focus broadcast.
                    droppingAddressET.requestFocus();
                    GlobalMethods.showSnackBar(droppingAddressET,"Pickup address is required to proceed, please check...",getContext());

                }
            }
        }
    };

    @Override
    public void onResponse(String API, String Response)
    {

    }

    @Override
    public void onError(String API, String Error)
    {

    }

}
