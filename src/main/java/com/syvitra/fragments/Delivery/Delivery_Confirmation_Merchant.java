/*
 * Shows a bottom sheet that confirms a delivery from one merchant, using the POI_Data handed in
 * through setMapData before the dialog is set up. setupDialog binds the views, saves the merchant
 * as the start point and the reverse-geocoded device location as the end point in the stored ride
 * status, and then fills the related-merchant slots. Buttons either pass a numeric code to the
 * host activity through FragmentToggleListener, toggle the merchant's favourite flag, or post a
 * booking. Both network calls share one ApiCallHandler, and onResponse tells them apart by the
 * method tag. A coupon broadcast receiver is registered in setupDialog and unregistered in
 * onDestroyView, and state shared with other screens lives in SharedPreferencesHandler as ride
 * status, coupon data and cached map data.
 */
package com.syvitra.fragments.Delivery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.syvitra.SyvitraApplication;
import com.syvitra.DataModels.HyperlocalData;
import com.syvitra.DataModels.POI_Data;
import com.syvitra.DataModels.RedeemCouponData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderAllotmentData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.ForegroundService_Distribution;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.ConstantFields;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.fragments.BottomTab;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.addressResultListener;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and as the ApiResponseListener for both requests
 * sent through confirmBookingApiCall.
 */
public class Delivery_Confirmation_Merchant extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Holds the host activity, cast in setupDialog; it stays null when the activity does not
     * implement the interface, and the navigation handlers check for null before using it.
     */
    private FragmentToggleListener mFragmentToggleListener;
    private EditText deliveryAddress;
    private TextView merchantAddressTV;
    private TextView merchantNameTV;
    private static boolean isRegistered = false;
    private BottomSheetBehavior mBottomSheetBehavior;
    private Button confirmBookingBT, createWishListBT, voiceMemoBT, menuBt;
    private View bottomSheet;
    private LinearLayout pickUpAddressLL;
    private LinearLayout droppingAddressLL;
    private CircleImageView outletIV;
    private ImageView closeIV;
    private Button couponBT;
    private ImageView favIV;
    private TextView couponAppliedTV;
    /**
     * Single handler for the favourite and booking requests; the third argument of postRequest
     * comes back as the method tag in onResponse and onError.
     */
    private ApiCallHandler confirmBookingApiCall;
    private ProgressDialogCustom progressDialog;
    private TextView distanceTV;
    /**
     * Must be set through setMapData before the dialog is built, because setupDialog and
     * loadRelatedMerchants read it only once; the favourite response also flips its isFavourite
     * flag.
     */
    private POI_Data mMapData;
    private ImageView categoryImage;

    /**
     * Three fixed suggestion slots; loadRelatedMerchants stores each related merchant's poi_id in
     * its slot's tag, and the slot click handlers read it back from there.
     */
    private LinearLayout similarSuggestionsLL,similarLL1,similarLL2,similarLL3;
    private TextView similar1TV,similar2TV,similar3TV;
    private ImageView similar1IV,similar2IV,similar3IV;

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.delivery_fragment_booking_confirmation_merchant, null);
        dialog.setContentView(contentView);
        // The inflated view's parent is the sheet container that the bottom sheet dialog provides;
        // its layout params must be CoordinatorLayout params to reach the BottomSheetBehavior, and
        // any other params type would make this cast throw.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // The instanceof test already excludes null; the callback it attaches dismisses the
        // fragment once the sheet is swiped fully hidden.
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        // Kept in a field because BottomSheetBehavior.from below needs the same container view.
        bottomSheet = (View) contentView.getParent();
        deliveryAddress = (EditText) contentView.findViewById(R.id.droppingAddress);
        merchantAddressTV = (TextView) contentView.findViewById(R.id.merchantAddress);
        merchantNameTV = (TextView) contentView.findViewById(R.id.merchantName);
        distanceTV = (TextView) contentView.findViewById(R.id.distanceTV);
        confirmBookingBT = (Button) contentView.findViewById(R.id.confirmBooking);
        createWishListBT = (Button) contentView.findViewById(R.id.myWishlist);
        voiceMemoBT = (Button) contentView.findViewById(R.id.voiceMemo);
        closeIV = (ImageView) contentView.findViewById(R.id.close);
        menuBt = (Button) contentView.findViewById(R.id.menuBt);
        pickUpAddressLL = (LinearLayout)contentView.findViewById(R.id.pickUpAddressLL);
        droppingAddressLL = (LinearLayout)contentView.findViewById(R.id.droppingAddressLL);
        outletIV = (CircleImageView)contentView.findViewById(R.id.outletIV);
        couponAppliedTV = (TextView)contentView.findViewById(R.id.
                coupnAppliedTV);
        couponBT = (Button)contentView.findViewById(R.id.coupons);
        favIV = (ImageView)contentView.findViewById(R.id.favIv);
        categoryImage = (ImageView)contentView.findViewById(R.id.categoryImage);

        similarSuggestionsLL = (LinearLayout)contentView.findViewById(R.id.similarSuggestionsCont);
        similarSuggestionsLL.setVisibility(View.GONE);

        similar1TV = (TextView)contentView.findViewById(R.id.similar1);
        similar2TV = (TextView)contentView.findViewById(R.id.similar2);
        similar3TV = (TextView)contentView.findViewById(R.id.similar3);

        similar1IV = (ImageView)contentView.findViewById(R.id.similarImg1);
        similar2IV = (ImageView)contentView.findViewById(R.id.similarImg2);
        similar3IV = (ImageView)contentView.findViewById(R.id.similarImg3);

        similarLL1 = (LinearLayout)contentView.findViewById(R.id.similarlyr1);
        similarLL2 = (LinearLayout)contentView.findViewById(R.id.similarlyr2);
        similarLL3 = (LinearLayout)contentView.findViewById(R.id.similarlyr3);

        // A null key listener stops keyboard editing, so the delivery address is set only by code:
        // the reverse-geocode callback here or the place picker result in onActivityResult.
        deliveryAddress.setKeyListener(null);
        closeIV.setOnClickListener(this);
        createWishListBT.setOnClickListener(this);
        voiceMemoBT.setOnClickListener(this);
        menuBt.setOnClickListener(this);
        confirmBookingBT.setOnClickListener(this);
        couponBT.setOnClickListener(this);
        favIV.setOnClickListener(this);

        // Broadcasts the tapped slot's poi_id and closes the sheet; a slot is only visible after
        // loadRelatedMerchants has set its tag, because the container stays GONE if filling fails
        // or mMapData is null.
        similarLL1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                intent.putExtra("poiID", v.getTag().toString());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                dismiss();
            }
        });

        similarLL2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                intent.putExtra("poiID", v.getTag().toString());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                dismiss();
            }
        });

        similarLL3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                intent.putExtra("poiID", v.getTag().toString());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                dismiss();
            }
        });

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The peek height is in pixels and is set high, so the sheet opens showing most or all of
        // its content rather than a short strip.
        mBottomSheetBehavior.setPeekHeight(1800);

        progressDialog = new ProgressDialogCustom(getActivity());
        // Passes this fragment as the listener, so every reply for either request arrives in
        // onResponse or onError below.
        confirmBookingApiCall = new ApiCallHandler(getContext(), this);

        // This registration lasts as long as the dialog's view and is paired with the unregister
        // in onDestroyView; the receiver refreshes the coupon views whenever the coupon screen
        // broadcasts a change.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newCouponAppliedReceiver, new IntentFilter("com.syvitra.madhatters.ACTION_COUPON_ACTION"));

        // The merchant's address and coordinates become the start point and are saved before the
        // async address lookup starts, because the lookup callback re-reads the saved status and
        // shows its Start_address.
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        if(mMapData != null) {
            merchantNameTV.setText(mMapData.poi_name);
            // Appends the unit to the raw value, so a Distance of 2.5 is shown as "2.5 Km".
            distanceTV.setText(mMapData.Distance+" Km");
            setBackground(categoryImage, mMapData.CategoryID);

            Log.i("isFavourite", ""+mMapData.isFavourite);
           if(mMapData.isFavourite){
               favIV.setImageResource(R.drawable.ic_favourite_active);
           }
           else {
               favIV.setImageResource(R.drawable.ic_favourite_inactive);
           }

            // Asks for the outlet image scaled to fit within 120 by 120 pixels; see imageRequest.
            imageRequest(mMapData.poi_image_url, 120, 120);

            rideStatusData.Start_address = mMapData.address;
            rideStatusData.Start_lat = ""+mMapData.Lat;
            rideStatusData.Start_lon = ""+mMapData.Lon;

            Log.i("mMapData", ""+mMapData.address);
            new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

            // The device's current location becomes the delivery end point; when no location is
            // available, the end fields keep their stored values and both address views stay
            // empty.
            Location deviceLocation = new LocationHandler(getContext()).getNewLocation();
            if(deviceLocation!=null){
                Log.i("AddressFinder-1", "loc not null");
                LatLng ll = new LatLng(deviceLocation.getLatitude(), deviceLocation.getLongitude());

                // The progress dialog is dismissed only inside the address callback, so it covers
                // the whole lookup.
                progressDialog.show();
                new AddressFinder(getContext(), ll, new addressResultListener() {
                    @Override
                    public void onAddressRead(String address) {
                        progressDialog.dismiss();
                        Log.i("AddressFinder-2", "Address: "+address);
                        // An invalid address saves nothing, and both the merchant and delivery
                        // address views stay empty, because this callback is the only place that
                        // fills them.
                        if(GlobalMethods.isValidAddress(address)){
                            // Re-reads the stored status instead of reusing the earlier object, so
                            // the write starts from the latest saved copy, which includes the
                            // start fields saved above.
                            RideStatusData statusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                            statusData.End_address = address;
                            statusData.End_lat = ""+ll.latitude;
                            statusData.End_lon = ""+ll.longitude;
                            new SharedPreferencesHandler(getContext()).saveRideStatus(statusData);
                            Log.i("AddressFinder-3", ""+mMapData.address);
                            merchantAddressTV.setText(statusData.Start_address.trim());
                            deliveryAddress.setText(statusData.End_address.trim());
                        }
                    }
                }).execute();
            }else{
                Log.i("AddressFinder-1", "loc null");
            }
        }

        // If the host does not implement the listener, the exception is swallowed and the field
        // stays null, so navigation clicks only dismiss the sheet.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException exception) {
        }

        Log.i("poiID", ""+(mMapData != null ? mMapData.poi_id : null));
        // Runs after every view is bound, because it fills the suggestion views directly.
        loadRelatedMerchants();
    }

    @Override
    public void onResume() {
        // Refreshes state that other screens can change while this sheet is covered, reading both
        // the wishlist and the coupon from shared preferences each time it resumes.
        super.onResume();
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        // Once any wishlist string is stored, the wishlist button is relabelled; nothing in this
        // class sets the label back.
        if(!rideStatusData.wishListStr.isEmpty()){
            createWishListBT.setText("Book Delivery");
        }
        RedeemCouponData couponData = new SharedPreferencesHandler(getContext()).readCouponData();
        // The same rule as newCouponAppliedReceiver: an applied coupon hides the coupon button and
        // shows the coupon title instead.
        if(couponData.HyperLocalCouponData.isCouponApplied){
            couponBT.setVisibility(View.GONE);
            couponAppliedTV.setVisibility(View.VISIBLE);
            couponAppliedTV.setText(couponData.HyperLocalCouponData.appliedCouponTitle);
        }
        else{
            couponBT.setVisibility(View.VISIBLE);
            couponAppliedTV.setVisibility(View.GONE);
        }
        Log.i("resumeCheck!", "checked!");
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, which balances the registration made in
        // setupDialog.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newCouponAppliedReceiver);
        super.onDestroyView();
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            Log.i("onStateChanged", "Trigger");
            // Only the fully hidden state matters here; dismissing then removes the fragment, so
            // no invisible dialog is left behind after a swipe down.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };


    @Override
    public void onCancel(DialogInterface dialog) {
        Log.i("onStateChanged", "Trigger: onCancel");
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        rideStatusData.rideSatus = 151;
        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

        if(mFragmentToggleListener != null){
            mFragmentToggleListener.doFragmentToggle(151);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view ID of every control registered with this listener in setupDialog.
        switch (v.getId()){
            case R.id.close:
                // Besides storing status 151, it clears both addresses, so a later screen does not
                // reuse this merchant's route.
                dismiss();
                RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                rideStatusData.rideSatus = 151;
                rideStatusData.Start_address = "";
                rideStatusData.End_address =  "";
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

                if(mFragmentToggleListener != null){
                    mFragmentToggleListener.doFragmentToggle(151);
                }
                break;

            case R.id.favIv:
                // Sends the opposite of the current flag, so a merchant with isFavourite false is
                // sent is_favourite "true"; the local flag flips only after the server reports
                // success in onResponse.
                progressDialog.show();
                HashMap<String, String> favParams = new HashMap<>();
                favParams.put("customer_id", ""+ new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                favParams.put("poi_id", ""+mMapData.poi_id);
                favParams.put("is_favourite", ""+!mMapData.isFavourite);
                confirmBookingApiCall.postRequest("https://api.delivery-service.example/favourite.php", favParams, "favourite.php");
                break;

            // Saves this merchant as the last POI and sends code 167 with a RiderAllotmentData
            // holding the merchant id, isFromGoogle false and category "-1".
            case R.id.myWishlist:
                dismiss();

                if(mFragmentToggleListener != null) {
                    new SharedPreferencesHandler(getContext()).saveLastPoiId(mMapData.poi_id);
                    RiderAllotmentData data = new RiderAllotmentData();
                    data.isFromGoogle = false;
                    data.MerchantID = mMapData.poi_id;
                    data.MerchantCategory = "-1";

                    mFragmentToggleListener.doFragmentToggle(167, data);
                }
                break;

            // Builds the same RiderAllotmentData and saves the same last POI as the wishlist
            // branch, but sends code 168.
            case R.id.voiceMemo:
                dismiss();

                if(mFragmentToggleListener != null) {
                    RiderAllotmentData data = new RiderAllotmentData();
                    data.isFromGoogle = false;
                    data.MerchantID = mMapData.poi_id;
                    data.MerchantCategory = "-1";

                    new SharedPreferencesHandler(getContext()).saveLastPoiId(mMapData.poi_id);
                    mFragmentToggleListener.doFragmentToggle(168, data);
                }
                break;

            // Sends code 169 with no data after closing the sheet.
            case R.id.menuBt:
                dismiss();
                if(mFragmentToggleListener != null)
                    mFragmentToggleListener.doFragmentToggle(169);
                break;

            case R.id.confirmBooking:
                // Both branches send the same booking request, so whether a wishlist string is
                // stored makes no difference here.
                RideStatusData data = new SharedPreferencesHandler(getContext()).readRideStatus();
                if(data.wishListStr.isEmpty()) {
                     createbookingApiRequest();
                }else {
                    createbookingApiRequest();
                }
                break;
            case R.id.coupons:
                // Hands off to the host with code 204; a coupon chosen there comes back through
                // the coupon broadcast or onResume.
                mFragmentToggleListener.doFragmentToggle(204);
                break;

        }
    }

    @Override
    public void onResponse(String responseObj, String method) {
        // The method tag is the one passed to postRequest and is compared ignoring case.
        if(method.compareToIgnoreCase("book_ride_new4_test.php") == 0){
            // The response carries the booking OTP, so its body is not logged
            Log.i("onResponseDeliv", "booking response received");
            progressDialog.dismiss();

            try{
                JSONObject resultObj = new JSONObject(responseObj);
                // A response of 1 means the booking was accepted and carries booking_id and otp;
                // any other value closes the sheet and shows the no-rider dialog.
                if(resultObj.getInt("response") == 1){
                    String bookingID = resultObj.getString("booking_id");
                    String otp = resultObj.getString("otp");
                    final RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    // Stores status 153 with the booking id, the OTP and the merchant id before
                    // the polling service starts and the broadcast goes out.
                    rideStatusData.rideSatus = 153;
                    rideStatusData.rideID = bookingID;
                    rideStatusData.otp_customerRequest = otp;
                    rideStatusData.selectedMerchantID = mMapData.poi_id;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

                    // Starts the distribution service with the polling action, then announces the
                    // new booking id over a local broadcast.
                    Intent i = new Intent(getContext(), ForegroundService_Distribution.class);
                    i.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                    getContext().startService(i);

                    dismiss();

                    Intent sendLocation = new Intent("com.syvitra.madhatters.ACTION_RIDE_BOOKING_INITIATED");
                    sendLocation.putExtra("rideID", bookingID);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(sendLocation);

                }else{
                    dismiss();
                    showNoRiderDialog();
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(method.compareToIgnoreCase("favourite.php") == 0){
            try{
                JSONObject resultObj = new JSONObject(responseObj);
                if(resultObj.getInt("response") == 1){
                    // Flips the in-memory POI first, then mirrors the change into the cached map
                    // data that other screens draw from.
                    mMapData.isFavourite = !mMapData.isFavourite;

                    // The cached mapData is a JSON array of POI objects; the loop finds the entry
                    // whose poi_id equals this merchant's, ignoring case, and inverts its
                    // is_favourite.
                    String responseData = new SharedPreferencesHandler(getContext()).readHyperlocalData().mapData;

                        JSONArray customObj = new JSONArray(responseData);
                        for(int count = 0; count < customObj.length(); count++){
                            JSONObject dataObj = customObj.getJSONObject(count);

                            if(dataObj.getString("poi_id").compareToIgnoreCase(mMapData.poi_id) == 0){
                                boolean oldFav = dataObj.getBoolean("is_favourite");
                                Log.i("setFav", "inLoop " + mMapData.poi_name +" oldStatus: "+ oldFav);
                                dataObj.put("is_favourite", !oldFav);
                                customObj.put(count, dataObj);

                                boolean newFav = customObj.getJSONObject(count).getBoolean("is_favourite");
                                Log.i("setFav", "inLoop " + mMapData.poi_name +" newStatus: "+ newFav);

                                // The icon follows the cached entry's new value, so if no cached
                                // entry matches, the icon is left unchanged; a cached false
                                // becomes true and shows the active icon.
                                if (newFav) {
                                    favIV.setImageResource(R.drawable.ic_favourite_active);
                                } else {
                                    favIV.setImageResource(R.drawable.ic_favourite_inactive);
                                }

                                // Puts the updated array back into a freshly read HyperlocalData,
                                // keeping the category fields it already holds.
                                HyperlocalData hyperlocalData = new SharedPreferencesHandler(getContext()).readHyperlocalData();
                                hyperlocalData.mapData = customObj.toString();
                                hyperlocalData.thelaCats = hyperlocalData.thelaCats;
                                hyperlocalData.merchantCats = hyperlocalData.merchantCats;

                                // Tells listeners the map data changed, passing the current
                                // BottomTab selection so they can redraw with the same tab and
                                // category.
                                Intent sendFil = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");
                                sendFil.putExtra("selectedTab", BottomTab.selectedTab);
                                sendFil.putExtra("selectedCategory", BottomTab.selectedCategory);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(sendFil);

                                // A NullPointerException thrown while saving is logged and does
                                // not stop the loop.
                                try{
                                    new SharedPreferencesHandler(getContext()).saveHyperlocalData(hyperlocalData);
                                }catch (NullPointerException e){
                                    Log.i("npExcep", e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            // Dismissed after the favourite reply is processed, whether it succeeded, failed or
            // could not be parsed.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(String error, String method) {
        Log.i("onError", ""+error);
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }

    void showNoRiderDialog(){
        // Not cancelable, so the user must press Ok; the greeting uses the stored customer name,
        // and the button only closes the alert.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(false);
        alert.setTitle("Flooded with bookings");
        alert.setMessage("Dear "+new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName+"\n\nWe are flooded with bookings in your area. Please try again after some time.\n\nYou can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request.");
        alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    void showNoWishlistDialog(){
        // Offers two ways on: creating a wishlist, which closes the sheet and sends code 167
        // without data, or booking directly through createbookingApiRequest.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(false);
        alert.setTitle("No Wishlist ");
        alert.setMessage("Dear "+new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName+"\n\nYou have not uploaded any item on the wishlist. You can convey the order items to the riders over a phone call or you can also create a wishlist for your order. How would you like to proceed?");
        alert.setNegativeButton("Create Wishlist", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dismiss();

                if(mFragmentToggleListener != null)
                    mFragmentToggleListener.doFragmentToggle(167);
            }
        });
        alert.setPositiveButton("Direct Booking", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                createbookingApiRequest();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Sends the booking only when the stored start address, meaning the merchant address saved in
     * setupDialog, passes isValidAddress; the end fields are sent without their own check.
     */
    private void createbookingApiRequest(){
        progressDialog.show();
        final RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();

        // Once the fragment is detached, getContext returns null and no request is built.
        if(getContext() != null){
            boolean isValidStart = GlobalMethods.isValidAddress(rideStatusData.Start_address);
            if(isValidStart) {
                progressDialog.show();

                HashMap<String, String> params = new HashMap<>();
                // Every value comes from the stored ride status; fields prefixed with ""+ are sent
                // as the text "null" when unset, while the others are passed as they are.
                params.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                params.put("start_address", ""+rideStatusData.Start_address);
                params.put("start_lat", ""+rideStatusData.Start_lat);
                params.put("start_lon", rideStatusData.Start_lon);
                params.put("start_provider", rideStatusData.Start_Provider);
                params.put("start_accuracy", ""+rideStatusData.Start_Accuracy);
                params.put("end_address", ""+rideStatusData.End_address);
                params.put("end_lat", rideStatusData.End_lat);
                params.put("end_lon", rideStatusData.End_lon);
                params.put("end_provider", ""+rideStatusData.End_Provider);
                params.put("end_accuracy", ""+rideStatusData.End_Accuracy);
                params.put("is_paid", ""+rideStatusData.isBillPaid);
                // Adds whatever coupon code GlobalMethods reports as applied.
                params.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));

                confirmBookingApiCall.postRequest("https://api.delivery-service.example/book_ride_new4_test.php", params, "book_ride_new4_test.php");
            }else{
                // An invalid start address stops the request, focuses the delivery field and shows
                // a snackbar there.
                progressDialog.dismiss();
                deliveryAddress.requestFocus();
                GlobalMethods.showSnackBar(deliveryAddress, "Delivery address is required to proceed, please check...", getContext());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("bConfirmOnActRes", ""+requestCode);
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        // Request code 1003 carries the PlaceAutocomplete result; any other code only reaches the
        // superclass.
        if (requestCode == 1003) {
            progressDialog.dismiss();
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i("bConfirmOnActRes", "" + place.getName());
                // A point that fails isValidPoint shows a snackbar, and nothing is saved.
                boolean isValidLoc = GlobalMethods.isValidPoint(place.getLatLng().latitude, place.getLatLng().longitude);
                if(isValidLoc){
                    deliveryAddress.setText(place.getName() + ", " + place.getAddress());
                    rideStatusData.End_address = "" + place.getAddress();
                    // A picked place has no device accuracy, so accuracy is stored as "0" and the
                    // provider as the internet constant, with status 152.
                    rideStatusData.End_Accuracy = "0";
                    rideStatusData.End_Provider = ConstantFields.PROVIDER_INTERNET;
                    rideStatusData.End_lat = "" + place.getLatLng().latitude;
                    rideStatusData.End_lon = "" + place.getLatLng().longitude;
                    rideStatusData.rideSatus = 152;

                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

                    // Replaces the "name, address" text set above, so the field ends up showing
                    // the bare address that was saved.
                    deliveryAddress.setText(rideStatusData.End_address);
                }else{
                    GlobalMethods.showSnackBar(deliveryAddress, "We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.", getContext());
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // A picker error shows its status message in a snackbar; a cancelled picker does
                // nothing.
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("bConfirmOnActRes", "" + status.getStatusMessage());
                GlobalMethods.showSnackBar(deliveryAddress, status.getStatusMessage(), getContext());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setMapData(POI_Data data){
        // Must run before the dialog is shown, because setupDialog reads this value only once.
        mMapData = data;
    }

    private void imageRequest(final String imageURL, int mMaxWidth, int mMaxHeight){
        // Volley decodes the image into an RGB_565 bitmap that fits within the given size with
        // CENTER_INSIDE and sets it on the outlet view; errors are only logged.
        ImageRequest imageRequest = new ImageRequest(imageURL,
                new Response.Listener<Bitmap>()
                {
                    @Override
                    public void onResponse(Bitmap response) {
                        outletIV.setImageBitmap(response);
                    }
                }, mMaxWidth, mMaxHeight, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener()
                {
                    public void onErrorResponse(VolleyError error) {
                        Log.d("imageRequest", "#Error#  ImageLoader  "+imageURL+" ###");
                        Log.d("imageRequest", "Error->"+error.toString());
                        Log.d("imageRequest", "Error->"+error.networkResponse);
                    }
                });
        // Queued on the application's shared request queue under the "ImageLoader" tag.
        SyvitraApplication.getInstance().addToRequestQueue(imageRequest, "ImageLoader");
    }

    private BroadcastReceiver newCouponAppliedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("redeemBT", "received 1");
            // Re-reads the stored coupon data on every broadcast and applies the same visibility
            // rule as onResume.
            RedeemCouponData couponData = new SharedPreferencesHandler(getContext()).readCouponData();
            if(couponData.HyperLocalCouponData.isCouponApplied){
                couponBT.setVisibility(View.GONE);
                couponAppliedTV.setVisibility(View.VISIBLE);
                couponAppliedTV.setText(couponData.HyperLocalCouponData.appliedCouponTitle);
            }
            else{
                couponBT.setVisibility(View.VISIBLE);
                couponAppliedTV.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Fills up to three related-merchant slots from the POI's related_pois JSON array string.
     * Slots beyond the array length are hidden, and so are the suggestions when it is empty.
     */
    void loadRelatedMerchants(){
        if(mMapData != null) {
            try {
                JSONArray responseArray = new JSONArray(mMapData.related_pois);
                Log.i("showClubbedData", " total:"+responseArray.length());
                // The slot count is the smaller of the array length and three, so five related
                // POIs fill three slots and two fill the first two.
                int upperBound = 3;

                if(responseArray.length() <= 3){
                    upperBound = responseArray.length();
                }
                for (int count = 0; count < upperBound; count++) {

                    Log.i("showClubbedData", " Clubbed loop count - all: " + count);
                    POI_Data data = new POI_Data();
                    JSONObject dataObj = responseArray.getJSONObject(count);
                    String poi_id = dataObj.getString("poi_id");
                    String poi_img = dataObj.getString("poi_image");
                    String poi_name = dataObj.getString("poi_name");

                    Log.i("loadRelatedMerchants", "poi_id "+poi_id+ " poi_image "+ poi_img + " poi_name: " + poi_name);

                    // The loop index picks the slot, and each filled slot gets its poi_id as a tag
                    // for the click handlers in setupDialog.
                    if (count == 0){
                        Picasso.get().load(poi_img).into(similar1IV);
                        similar1TV.setText(poi_name);
                        similarLL1.setTag(poi_id);
                    }
                    else if (count == 1) {
                        Picasso.get().load(poi_img).into(similar2IV);
                        similar2TV.setText(poi_name);
                        similarLL2.setTag(poi_id);
                    }
                    else if (count == 2) {
                        Picasso.get().load(poi_img).into(similar3IV);
                        similar3TV.setText(poi_name);
                        similarLL3.setTag(poi_id);
                    }
                }
                // With no related POIs the whole container stays hidden; slot one is shown
                // whenever the container is, and slots two and three only when enough entries
                // exist.
                similarSuggestionsLL.setVisibility(upperBound > 0 ? View.VISIBLE : View.GONE);
                similarLL2.setVisibility(upperBound > 1 ? View.VISIBLE : View.GONE);
                similarLL3.setVisibility(upperBound > 2 ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    // Resolves the drawable for the category; the result is not applied to the view
    private void setBackground(ImageView categoryImage, int catID){
        // Starts from the medical drawable, which also covers any unlisted ID; ID 0 maps to the
        // active favourite icon.
        Drawable categoryImageRes = getResources().getDrawable(R.drawable.ic_medical);

        if(catID == 100){
            categoryImageRes = getResources().getDrawable(R.drawable.ic_medical);
        }
        else if(catID == 101){
            categoryImageRes = getResources().getDrawable(R.drawable.ic_food);
        }
        else if(catID == 102){
            categoryImageRes = getResources().getDrawable(R.drawable.ic_grocery);
        }
        else if(catID == 103){
            categoryImageRes = getResources().getDrawable(R.drawable.ic_stationary);
        }
        else if(catID == 104){
            categoryImageRes = getResources().getDrawable(R.drawable.ic_dairy);
        }
        else if(catID == 105){
            categoryImageRes = getResources().getDrawable(R.drawable.ic_others);
        }
        else if(catID == 199){
            categoryImageRes = getResources().getDrawable(R.drawable.ic_local_thela);
        }
        else if(catID == 200){
            categoryImageRes = getResources().getDrawable(R.drawable.ic_tea);
        }
        else if(catID == 201){
            categoryImageRes = getResources().getDrawable(R.drawable.ic_omlet);
        }
        else if(catID == 202){
            categoryImageRes = getResources().getDrawable(R.drawable.ic_maggi);
        }
        else if(catID == 0){
            categoryImageRes = getResources().getDrawable(R.drawable.ic_favourite_active);
        }
    }
}
