/*
 * Lets a customer pick a pickup and a drop address, shows a driving distance, time and fare
 * estimate, and posts a concierge booking. Addresses come from the fullscreen Places autocomplete
 * screen and are stored in the RideStatusData record kept by SharedPreferencesHandler; every
 * method re-reads that record instead of keeping addresses in fields. onResume reloads both
 * addresses and calls fetchestimate, which asks the Distance Matrix service for the route; the
 * fare is then computed from the concierge rate card. Both the estimate reply and the booking
 * reply come back through onResponse and are told apart by their tag. onCreateView must run before
 * onResume, because the views and the ApiCallHandler are created there.
 */
package com.syvitra.fragments.Concierge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.syvitra.DataModels.AddressData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.ForegroundService_Distribution;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.ConstantFields;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.RiderAllotment;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.addressResultListenerAddressObj;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;

import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConciergeBooking extends Fragment implements View.OnClickListener, ApiResponseListener,View.OnFocusChangeListener{
    /**
     * Host activity callback that switches screens by a numeric code; it is set in onAttach and
     * again in onCreateView, and stays null when the host does not implement
     * FragmentToggleListener.
     */
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Text boxes for the two addresses and the three estimate figures; the address boxes are
     * filled only from stored ride status or autocomplete results.
     */
    private EditText pickUpAddressET, droppingAddressET,estematedCostET,estematedTimeET,estimatedDistance;
    private Button confirmBookingBT,swapBT;
    private LinearLayout pickUpLL,droppingLL,estimateCont;
    private Animation zoom_in,zoom_out;
    private ProgressDialogCustom progressDialog;
    private SharedPreferencesHandler sharedPrefrenceHandler;
    /**
     * Duration text from the most recent distance matrix reply.
     */
    private String estimatedTimeStr;

    /**
     * Lazily created shared instance: the first getInstance call builds the fragment, and every
     * later call returns that same object.
     */
    private static ConciergeBooking mThis;
    public static ConciergeBooking getInstance() {
        if (mThis == null) {
            mThis = new ConciergeBooking();
        }
        return mThis;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a FragmentToggleListener is tolerated; the cast failure is
            // swallowed and the listener stays null.
            mFragmentToggleListener = (FragmentToggleListener) context;

        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view, finds every widget and sets up the tap handlers. It also creates the
        // ApiCallHandler and the progress dialog that later methods depend on.
        View view = inflater.inflate(R.layout.concierge_fragment_booking, container, false);
        progressDialog = new ProgressDialogCustom(getActivity());
        pickUpAddressET = (EditText) view.findViewById(R.id.pickUpAddress);
        droppingAddressET = (EditText) view.findViewById(R.id.droppingAddress);
        confirmBookingBT = (Button) view.findViewById(R.id.confirmBooking);
        estematedCostET = (EditText) view.findViewById(R.id.estematedCost);
        estematedTimeET = (EditText) view.findViewById(R.id.estimatedTime);
        estimatedDistance = (EditText) view.findViewById(R.id.estimatedDistance);
        estimateCont = (LinearLayout) view.findViewById(R.id.estimateLL);
        swapBT = (Button) view.findViewById(R.id.swapBT);
        pickUpLL = (LinearLayout) view.findViewById(R.id.pickUpAddressLL);
        droppingLL= (LinearLayout) view.findViewById(R.id.droppingAddressLL);
        swapBT.setOnClickListener(this);
        confirmBookingBT.setOnClickListener(this);
        // addresses are picked through the autocomplete screen, not typed
        pickUpAddressET.setKeyListener(null);
        droppingAddressET.setKeyListener(null);

        // Tapping the pickup box opens the fullscreen autocomplete limited to India under request
        // code 1002, which onActivityResult matches to the start address. The progress dialog
        // shown first is dismissed in onActivityResult or onResume.
        pickUpAddressET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.i("hitChange","1-hit!!");
                Intent intent;
                try {
                    progressDialog.show();
                    AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder().setCountry("IN").build();

                    intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(autocompleteFilter).build(getActivity());
                     // If Play services is missing or needs repair, the exception is only logged
                     // and no screen opens.
                     startActivityForResult(intent, 1002);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        // Same flow for the drop box, using request code 1003 so that the result fills the end
        // address instead.
        droppingAddressET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                Log.i("hitChange", "hit!!");
                try {
                    progressDialog.show();
                    AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder().setCountry("IN").build();

                       intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(autocompleteFilter).build(getActivity());
                     startActivityForResult(intent, 1003);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }

            }
        });

        sharedPrefrenceHandler = new SharedPreferencesHandler(getActivity().getApplicationContext());
        progressDialog = new ProgressDialogCustom(getActivity());
        // This fragment is the listener for both the estimate request and the booking request, so
        // onResponse handles both replies.
        confirmBookingApiCall = new ApiCallHandler(getContext(), this);
        zoom_in = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        zoom_out = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
        // Pre-fills only the pickup box here; onResume fills both boxes from the same stored
        // record.
        RideStatusData rideStatusData = sharedPreferencesHandler.readRideStatus();
        pickUpAddressET.setText(rideStatusData.Start_address);

        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();

        } catch (ClassCastException e) {
        }
        ((AppCompatActivity) (getActivity())).getSupportActionBar().setTitle("Concierge");
        return view;
    }

    @Override
    public void onClick(View view) {

        // Only swapBT and confirmBooking are given this listener in onCreateView; the other cases
        // switch screens by code or update the stored ride status.
        switch (view.getId()) {
            case (R.id.confirmBooking):
                // The booking is posted only when both stored addresses are non-empty; otherwise
                // isRequestValidated shows a toast and nothing is sent.
                if (isRequestValidated()) {
                    createbookingApiRequest();
                }
                break;
            case R.id.change:
                // Sets the stored ride status to 101 and saves it before asking the host to toggle
                // to screen 101, so the next screen reads the updated status.
                SharedPreferencesHandler sph = new SharedPreferencesHandler(getContext());
                RideStatusData rideStatusData =   sph.readRideStatus();
                rideStatusData.rideSatus = 101;
                SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
                sharedPreferencesHandler.saveRideStatus(rideStatusData);
                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(101);
                }
                break;
            case R.id.coupons:
                mFragmentToggleListener.doFragmentToggle(204);
                break;
            case R.id.rideEstimate:
                mFragmentToggleListener.doFragmentToggle(260);
                break;
            // Swaps pickup and drop, including coordinates, provider and accuracy. All start
            // values are copied into locals first, because writing the end values over the start
            // fields directly would lose the start values before they were moved. For example,
            // start A and end B become start B and end A. The shown estimate is not recomputed
            // here; it is fetched again on the next onResume.
            case R.id.swapBT:
                sph = new SharedPreferencesHandler(getContext());
                rideStatusData =   sph.readRideStatus();

                String Start_address;
                String End_address;
                String Start_lat;
                String Start_lon;
                String Start_Provider;
                String Start_Accuracy;
                String End_lat;
                String End_lon;
                String End_Provider;
                String End_Accuracy;

                Start_address = rideStatusData.Start_address;
                End_address = rideStatusData.End_address;
                Start_lat=rideStatusData.Start_lat;
                Start_lon=rideStatusData.Start_lon;
                Start_Provider=rideStatusData.Start_Provider;
                Start_Accuracy=rideStatusData.Start_Accuracy;
                End_lat=rideStatusData.End_lat;
                End_lon=rideStatusData.End_lon;
                End_Provider=rideStatusData.End_Provider;
                End_Accuracy=rideStatusData.End_Accuracy;

                rideStatusData.End_address = Start_address;
                rideStatusData.Start_address = End_address;
                rideStatusData.Start_lat=End_lat;
                rideStatusData.Start_lon=End_lon;
                rideStatusData.Start_Provider=End_Provider;
                rideStatusData.Start_Accuracy=End_Accuracy;
                rideStatusData.End_lat=Start_lat;
                rideStatusData.End_lon=Start_lon;
                rideStatusData.End_Provider=Start_Provider;
                rideStatusData.End_Accuracy=Start_Accuracy;
                pickUpAddressET.setText(rideStatusData.Start_address);
                droppingAddressET.setText(rideStatusData.End_address);

                sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
                // Persists the swapped record so that later reads, including the booking request,
                // see the new direction.
                sharedPreferencesHandler.saveRideStatus(rideStatusData);
            break;
            case R.id.myWishlist:
                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(167);
                }
                break;
            case R.id.voiceMemo:
                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(168);
                }
                break;
            case R.id.rateCard:
                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(259);
                }
                break;
        }

    }

    /**
     * Shared HTTP helper for both the distance matrix request and the booking request.
     */
    private ApiCallHandler confirmBookingApiCall;

    @Override
    public void onResponse(String message, String tag) {
        // Routes the reply by tag: the distance matrix tag fills in the estimate, and any other
        // tag is treated as the booking reply.
        if (tag == "distancematrix/json") {
            try {
                // Takes the first element of the first row, which is the only origin and
                // destination pair sent, and reads its distance and duration objects.
                JSONObject busynessObject1 = new JSONObject(message);
                JSONObject distanceObject = busynessObject1.getJSONArray("rows")
                        .getJSONObject(0)
                        .getJSONArray("elements")
                        .getJSONObject(0)
                        .getJSONObject("distance");
                JSONObject timeObject = busynessObject1.getJSONArray("rows")
                        .getJSONObject(0)
                        .getJSONArray("elements")
                        .getJSONObject(0)
                        .getJSONObject("duration");

                String distanceStr = distanceObject.getString("text");
                estimatedTimeStr= timeObject.getString("text");
                double timeValue =0;
                double distanceValue=0;
                int basePrice=0,basePrice_Distance=0,ratePerKm=0;
                String estimatedFare ="";

                // The numeric distance value is in meters, so dividing by 1000 gives kilometers;
                // for example, 7450 becomes 7.45. The duration value is used as given.
                distanceValue = Double.valueOf(distanceObject.getInt("value"))/1000;
                timeValue = Double.valueOf(timeObject.getInt("value"));
                String timeValue_str = timeObject.getString("text");
                Log.i("CostCalculation", "1distanceValue: " + distanceValue);

                // The three concierge rate card values are stored as strings and parsed to int
                // here: the base charge, the distance the base charge covers, and the rate per
                // kilometer.
                basePrice = Integer.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mConciergeCard.baseDeliveryCharge);
                basePrice_Distance =  Integer.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mConciergeCard.baseDeliveryChargeKm);
                ratePerKm = Integer.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mConciergeCard.ratePerKm);

                Log.i("CostCalculation", "2basePrice: " + basePrice + " basePrice_Distance: " + basePrice_Distance + " ratePerKm"+ratePerKm);

                // Trips no longer than the covered distance cost only the base charge. For
                // example, with base 50 and 3 km covered, a 2.5 km trip shows 50/-.
                if(distanceValue<=basePrice_Distance){
                    estimatedFare = basePrice + "/-";
                    Log.i("CostCalculation", "3basePrice: " + basePrice + " basePrice_Distance: " + basePrice_Distance);

                }else {

                    // Longer trips round the distance up to whole kilometers and then remove the
                    // covered part. For example, 7.45 km rounds up to 8, and with 3 km covered
                    // that leaves 5 chargeable kilometers.
                    int ceilDistanceValue = (int) Math.ceil(distanceValue) - basePrice_Distance;

                    // time is currently charged at a rate of zero
                    double timeFare = timeValue * (0.0);
                    // Fare is chargeable km times rate plus base charge, plus the zero time fare,
                    // rounded by GlobalMethods.roundTwoDecimals. Continuing the example at 10 per
                    // km: 5 × 10 + 50 = 100.
                    estimatedFare = ""+GlobalMethods.roundTwoDecimals("" + ((ceilDistanceValue * ratePerKm + basePrice) + timeFare))+"/-";
                    Log.i("CostCalculation", "4ceilDistanceValue: " + ceilDistanceValue + " ratePerKm: " + ratePerKm);
                    Log.i("CostCalculation", "4timeValue: " + timeValue + " timeFare: " + timeFare);
                }
                SharedPreferencesHandler sph = new SharedPreferencesHandler(getContext());
                RideStatusData rideStatusData =   sph.readRideStatus();
                String.format("%.2f",Double.valueOf(timeValue + 30.0));

                Log.i("CostCalculation", "5basePrice: " + basePrice + " basePrice_Distance: " + basePrice_Distance);

                // Shows the time, the fare with the currency prefix and the distance, then reveals
                // the estimate block and the confirm button, which fetchestimate hides while there
                // is no drop address.
                estematedTimeET.setText(timeValue_str);
                estematedCostET.setText(getString(R.string.Rs) +" "+estimatedFare);
                estimatedDistance.setText(distanceStr);
                estimateCont.setVisibility(View.VISIBLE);
                confirmBookingBT.setVisibility(View.VISIBLE);

            } catch (JSONException e) {
                e.printStackTrace();
                GlobalMethods.showSnackBar(estematedCostET, "Could not fetch your ride estimate at this moment, please try again later...", getContext());
                mFragmentToggleListener.doFragmentToggle(351);
            }
            catch (IllegalStateException e){
                e.printStackTrace();
            }
            // Runs after the success path and after either caught exception, leaving the estimate
            // boxes and address boxes disabled for editing.
            GlobalMethods.setEditTextDisabled(estematedCostET);
            GlobalMethods.setEditTextDisabled(estematedTimeET);
            GlobalMethods.setEditTextDisabled(estimatedDistance);
            GlobalMethods.setEditTextDisabled(pickUpAddressET);
            GlobalMethods.setEditTextDisabled(droppingAddressET);
        }
        else {
            Log.i("onResponseDeliv", "" + message);
            JSONObject js = null;
            try {
                 // The booking reply must hold an integer "response"; the value 1 means the
                 // booking was accepted, and any other value shows the no-rider dialog.
                 js = new JSONObject(message);
                int response = js.getInt("response");

                if (response == 1) {
                    try {
                        String bookingId = js.getString("booking_id");
                        String otp = js.getString("otp");

                        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
                        RideStatusData rideStatusData = sharedPreferencesHandler.readRideStatus();
                        // Saves status 252 with the returned booking id and OTP, so that later
                        // screens reading the ride status see the accepted booking.
                        rideStatusData.rideSatus = 252;
                        rideStatusData.rideID = bookingId;
                        rideStatusData.otp_customerRequest = otp;

                        sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
                        sharedPreferencesHandler.saveRideStatus(rideStatusData);

                        // Starts ForegroundService_Distribution with the rider distribution
                        // polling action.
                        Intent intentt = new Intent(getContext(), ForegroundService_Distribution.class);
                        intentt.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                        getContext().startService(intentt);

                        try{

                            // Writes the bike_concierge drawable as a PNG named map_snap.png to
                            // the app's private storage before moving on to rider allotment.
                            Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.bike_concierge)).getBitmap();

                            FileOutputStream out = getContext().openFileOutput("map_snap.png", Context.MODE_PRIVATE);
                            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                            Log.i("onSnapshotReady", "" + bm.getWidth());
                            out.close();

                            progressDialog.dismiss();
                            // Opens RiderAllotment and finishes the host activity, so this booking
                            // screen is not left in the back stack.
                            Intent intent = new Intent(getContext(), RiderAllotment.class);
                            getContext().startActivity(intent);
                            getActivity().finish();


                        }
                        catch (Exception e){
                            Log.i("onSnapshotReady", "Error");
                            e.printStackTrace();

                            // Even if writing the image fails, the flow still moves on to
                            // RiderAllotment and finishes the host activity.
                            Intent intent = new Intent(getContext(), RiderAllotment.class);
                            getContext().startActivity(intent);
                            getActivity().finish();
                        }

                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }

                } else {
                    showNoRiderDialog();
                }
            }catch (JSONException ex){
                ex.printStackTrace();
            }
            // Dismisses the progress dialog after any booking reply, accepted or not.
            progressDialog.dismiss();
        }


    }

    @Override
    public void onError(String message, String tag) {

    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()){
            case (R.id.pickUpAddress):
                Log.i("hitChange","pickUpAddress: " + b);
                break;
            case (R.id.droppingAddress):
                Log.i("hitChange","droppingAddress: " + b);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(progressDialog!=null)
        progressDialog.dismiss();
        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
        RideStatusData rideStatusData = sharedPreferencesHandler.readRideStatus();
        pickUpAddressET.setText(rideStatusData.Start_address);
        droppingAddressET.setText(rideStatusData.End_address);
        Log.i("resumeCheck!","checked!");

        new SharedPreferencesHandler(getContext()).readCouponData();

        fetchestimate();
        Log.i("resumeAddress",""+rideStatusData.Start_address);
        Log.i("resumeAddress",""+rideStatusData.End_address);
    }

    private void fetchestimate(){
        // With no drop address there is nothing to estimate, so the estimate block and the confirm
        // button are hidden and no request is sent.
        if(droppingAddressET.getText().toString().equals("")||droppingAddressET.getText().toString().equals(null)){
            estimateCont.setVisibility(View.GONE);
            confirmBookingBT.setVisibility(View.GONE);
        }
        else {
            HashMap<String, String> param = new HashMap<String, String>();
            SharedPreferencesHandler sph = new SharedPreferencesHandler(getContext());
            RideStatusData rideStatusData =   sph.readRideStatus();
            // Builds the Distance Matrix query from the stored start and end points as "lat,lon"
            // pairs in driving mode, with the Maps key from string resources.
            String postApiLink = "https://maps.googleapis.com/maps/api/distancematrix/json?" +
                    "origins="+rideStatusData.Start_lat+","+rideStatusData.Start_lon+
                    "&destinations="+rideStatusData.End_lat+","+rideStatusData.End_lon
                    + "&mode=driving" + "&language=en-EN"
                    + "&sensor=false"
                    + "&key=" + getContext().getResources().
                    getString(R.string.google_maps_key);


            // the API key is left out of the log
            Log.i("npe!!",""+postApiLink.substring(0, postApiLink.indexOf("&key=")));
            // The tag passed here is what makes onResponse take the estimate branch.
            confirmBookingApiCall.postRequest(postApiLink,"distancematrix/json");

        }
    }

    /**
     * Tells the customer that no rider could take the booking.
     */
    void showNoRiderDialog() {
        // A dialog that cannot be cancelled, addressed to the stored customer name; its only
        // button simply closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        builder.setTitle("Flooded with bookings");
        builder.setMessage("Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName +
                "\n\nWe are flooded with bookings in your area. Please try again after some time." +
                "\n\nYou can browse the map for available riders, you can tap on the green bikes to book." +
                " We regret the delay in responding to your request.");

        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * book ride from address to address by press of button
     *
     */
    private void createbookingApiRequest() {
        // Shows the progress dialog, checks the stored start address with
        // GlobalMethods.isValidAddress, then posts every start and end field along with the
        // customer id.
        progressDialog.show();
        SharedPreferencesHandler sph = new SharedPreferencesHandler(getContext());
        RideStatusData rideStatusData =   sph.readRideStatus();
        if (getContext() != null) {
            if (GlobalMethods.isValidAddress(rideStatusData.Start_address)) {
                progressDialog.show();

                HashMap<String, String> param = new HashMap<String, String>();
                param.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                param.put("start_address", "" + rideStatusData.Start_address);
                param.put("start_lat", "" +rideStatusData.Start_lat );
                param.put("start_lon", rideStatusData.Start_lon );
                param.put("start_provider", rideStatusData.Start_Provider);
                param.put("start_accuracy", "" + rideStatusData.Start_Accuracy );
                param.put("end_address" , "" + rideStatusData.End_address);
                param.put("end_lat", rideStatusData.End_lat );
                param.put("end_lon", rideStatusData.End_lon );
                param.put("end_provider" , "" + rideStatusData.End_Provider);
                param.put("end_accuracy", "" + rideStatusData.End_Accuracy );

                // Sends the coupon code that GlobalMethods reports as currently applied.
                param.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));
                // This tag does not match the distance matrix tag, so the reply lands in the
                // booking branch of onResponse.
                confirmBookingApiCall.postRequest("https://booking-api.example/book_ride_new4_test.php", param, "book_ride_new4_test.php");

            }
            else {
                // With an invalid start address, no request is sent: the dialog is dismissed, the
                // drop box gets focus and a snack bar explains.
                progressDialog.dismiss();
                droppingAddressET.requestFocus();
                GlobalMethods.showSnackBar(droppingAddressET, "Delivery address is required to proceed, please check...", getContext());
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("bConfirmOnActRes",""+requestCode);
        SharedPreferencesHandler sph = new SharedPreferencesHandler(getContext());
        RideStatusData rideStatusData =   sph.readRideStatus();
        if (requestCode == 1002) {
            progressDialog.dismiss();
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i("bConfirmOnActRes",""+place.getName());
                // Only points that pass GlobalMethods.isValidPoint are stored; others leave the
                // record unchanged and show the service-area snack bar.
                if(GlobalMethods.isValidPoint(place.getLatLng().latitude,place.getLatLng().longitude)) {
                // The box first shows name plus address, but the saved record keeps the address
                // alone, and the box is reset to that below.
                pickUpAddressET.setText(place.getName() + ", " + place.getAddress());
                rideStatusData.Start_address = "" + place.getAddress();
                // Places picks have no measured accuracy, so they are stored with accuracy "0" and
                // the internet provider constant, unlike device fixes.
                rideStatusData.Start_Accuracy="0";
                rideStatusData.Start_Provider=ConstantFields.PROVIDER_INTERNET;
                rideStatusData.Start_lat=""+place.getLatLng().latitude;
                rideStatusData.Start_lon=""+place.getLatLng().longitude;
                // Status 351 is saved together with the new start point in a single write.
                rideStatusData.rideSatus=351;
                sph = new SharedPreferencesHandler(getContext());
                sph.saveRideStatus(rideStatusData);
                    pickUpAddressET.setText(rideStatusData.Start_address);
                }
                else {
                    GlobalMethods.showSnackBar(pickUpAddressET,"We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.",getContext());
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("bConfirmOnActRes",""+status.getStatusMessage());
                GlobalMethods.showSnackBar(pickUpAddressET,status.getStatusMessage(),getContext());

            }
        }
        else if (requestCode == 1003) {
            progressDialog.dismiss();
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i("bConfirmOnActRes",""+place.getName());

                if(GlobalMethods.isValidPoint(place.getLatLng().latitude,place.getLatLng().longitude)) {
                    droppingAddressET.setText(place.getName() + ", " + place.getAddress());
                    rideStatusData.End_address = "" + place.getAddress();
                    rideStatusData.End_Accuracy="0";
                    rideStatusData.End_Provider=ConstantFields.PROVIDER_INTERNET;
                    rideStatusData.End_lat=""+place.getLatLng().latitude;
                    rideStatusData.End_lon=""+place.getLatLng().longitude;
                    rideStatusData.rideSatus=351;
                    sph = new SharedPreferencesHandler(getContext());
                    sph.saveRideStatus(rideStatusData);
                    droppingAddressET.setText(rideStatusData.End_address);
                }
                else {
                    // The out-of-area message for the drop pick is anchored to the pickup box.
                    GlobalMethods.showSnackBar(pickUpAddressET,"We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.",getContext());
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("bConfirmOnActRes",""+status.getStatusMessage());
                GlobalMethods.showSnackBar(droppingAddressET,status.getStatusMessage(),getContext());

            }
        }

        // Passes the result to the base Fragment after this fragment has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks only the stored record, not the text boxes; it is true only when both start and end
     * addresses are non-empty strings.
     */
    private boolean isRequestValidated() {
        SharedPreferencesHandler sph = new SharedPreferencesHandler(getContext());
        RideStatusData rideStatusData =   sph.readRideStatus();
        if (rideStatusData.Start_address.isEmpty() || rideStatusData.End_address.isEmpty()) {

            if (rideStatusData.Start_address.isEmpty())
                Toast.makeText(getContext(), "Delivery Address is required to proceed, please check.", Toast.LENGTH_LONG).show();

            else if (rideStatusData.End_address.isEmpty() )
                Toast.makeText(getContext(), "Pickup Address is required to proceed, please check.", Toast.LENGTH_LONG).show();

            return false;
        }
        return true;
    }

    /**
     * Takes the latest device location from LocationHandler and reverse-geocodes it with
     * AddressFinder. The address line and the fix's own coordinates, accuracy and provider are
     * then saved as the start of the ride.
     */
    private void getCurrentLocation() {

        Location currentLocation = new LocationHandler(getContext()).getNewLocation();
        // Without a location fix, this only logs, and the stored start is left unchanged.
        if (currentLocation != null) {
            Log.i("getCurrentLocation", "currentLocation");
            final LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            Log.i("getCurrentLocation!", latLng.latitude + "," + latLng.longitude);
            new AddressFinder(getContext(), latLng, new addressResultListenerAddressObj() {
                @Override
                public void onAddressRead(AddressData addressResult) {
                    // on below line we are setting
                    // address to our edit text
                    try {
                        // The callback re-reads the stored record so that it updates the latest
                        // saved state rather than a copy taken before the lookup ran.
                        SharedPreferencesHandler sph = new SharedPreferencesHandler(getContext());
                        RideStatusData rideStatusData =   sph.readRideStatus();
                        rideStatusData.Start_address=addressResult.AddressLine2;
                        rideStatusData.Start_Accuracy=""+currentLocation.getAccuracy();
                        rideStatusData.Start_Provider=""+currentLocation.getProvider();
                        rideStatusData.Start_lat=""+currentLocation.getLatitude();
                        rideStatusData.Start_lon=""+currentLocation.getLongitude();
                        pickUpAddressET.setText(rideStatusData.Start_address);
                        sph = new SharedPreferencesHandler(getContext());
                        // Saving after updating the box keeps the box and the stored start address
                        // the same; cast and null failures are silently ignored.
                        sph.saveRideStatus(rideStatusData);
                    } catch (ClassCastException | NullPointerException ex) {

                    }
                }
            }, true).execute();
        } else Log.i("getCurrentLocation", "NULL");

    }

}
