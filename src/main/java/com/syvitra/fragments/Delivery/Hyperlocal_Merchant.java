/*
 * Shows one selected merchant for a delivery booking and sends the booking and favourite requests
 * for it. The merchant comes from a static POI_Data that setMapData must set before onCreateView
 * runs. onCreateView fills the header, saves the merchant as the ride's start point in the stored
 * ride status, and turns the device location into the delivery (end) address. onResume places a
 * wishlist or voice-memo child fragment and refreshes the coupon state. One ApiCallHandler carries
 * both requests, and onResponse tells them apart by the request tag; a successful booking starts
 * the polling service and opens RiderAllotment.
 */
package com.syvitra.fragments.Delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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
import com.syvitra.activities.RiderAllotment;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.fragments.BottomTab;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.addressResultListener;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and as the response listener for its one
 * ApiCallHandler. onResponse and onError therefore get both the booking and the favourite results
 * and must branch on requestType.
 */
public class Hyperlocal_Merchant extends Fragment implements View.OnClickListener, ApiResponseListener {
    /**
     * Cached instance that getInstance hands out, so fields such as selected carry over between
     * uses of the fragment.
     */
    private static Hyperlocal_Merchant mThis;
    /**
     * Static, so every instance shares the merchant last passed to setMapData. If it is null,
     * onCreateView skips the header and address setup, but click handlers and setFragmentPosition
     * still read its fields.
     */
    private static POI_Data mMapData;
    private static boolean isRegistered = false;
    private Button confirmBookingBT, createWishListBT, voiceMemoBT, menuBt, couponBT;
    private TextView merchantNameTV, merchantAddressTV, distanceTV, couponAppliedTV;
    private EditText deliveryAddress;
    private LinearLayout pickUpAddressLL, droppingAddressLL;
    private CircleImageView outletIV;
    private ImageView closeIV,categoryImage,favIV;
    private ProgressDialogCustom progressDialog;
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Used for both the booking post and the favourite post; the third argument of postRequest
     * comes back as requestType in onResponse.
     */
    private ApiCallHandler confirmBookingApiCall;
    private LinearLayout similarSuggestionsLL,similarLL1,similarLL2,similarLL3;
    private ImageView similar1IV,similar2IV,similar3IV;
    private TextView similar1TV,similar2TV,similar3TV;
    /**
     * Refreshes the coupon button and label when a local "ACTION_COUPON_ACTION" broadcast arrives.
     * It repeats the check in onResume so the view updates while the fragment is already showing.
     */
    private BroadcastReceiver newCouponAppliedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("redeemBT", "received 1");
            // The coupon state is read from shared preferences, not from the intent, so the
            // broadcast only acts as a signal to re-read.
            RedeemCouponData couponData = new SharedPreferencesHandler(getContext()).readCouponData();
            if (couponData.HyperLocalCouponData.isCouponApplied) {
                couponBT.setVisibility(View.GONE);
                couponAppliedTV.setVisibility(View.VISIBLE);
                couponAppliedTV.setText(couponData.HyperLocalCouponData.appliedCouponTitle);
            } else {
                couponBT.setVisibility(View.VISIBLE);
                couponAppliedTV.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The first call creates the fragment and every later call returns that same object.
     */
    public static Hyperlocal_Merchant getInstance() {
        if (mThis == null) {
            mThis = new Hyperlocal_Merchant();
        }
        return mThis;
    }

    private FragmentVoiceMemo mFragmentVoiceMemo;
    private FragmentWishlist mFragmentWishlist;
    /**
     * wishList (1) and recorder (2) identify the child fragment shown in R.id.cont. selected
     * starts as wishList, is changed only by setFragmentPosition, and decides which booking path
     * the confirm button takes.
     */
    int wishList=1,recorder=2,selected=wishList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.delivery_fragment_hyperlocal_merchant, container, false);
        deliveryAddress = (EditText) view.findViewById(R.id.droppingAddress);
        merchantAddressTV = (TextView) view.findViewById(R.id.merchantAddress);
        merchantNameTV = (TextView) view.findViewById(R.id.merchantName);
        distanceTV = (TextView) view.findViewById(R.id.distanceTV);

        confirmBookingBT = (Button) view.findViewById(R.id.confirmBooking);
        createWishListBT = (Button) view.findViewById(R.id.myWishlist);
        voiceMemoBT = (Button) view.findViewById(R.id.voiceMemo);
        closeIV = (ImageView) view.findViewById(R.id.close);
        menuBt = (Button) view.findViewById(R.id.menuBt);
        pickUpAddressLL = (LinearLayout) view.findViewById(R.id.pickUpAddressLL);
        droppingAddressLL = (LinearLayout) view.findViewById(R.id.droppingAddressLL);
        outletIV = (CircleImageView) view.findViewById(R.id.outletIV);
        couponAppliedTV = (TextView) view.findViewById(R.id.coupnAppliedTV);
        couponBT = (Button) view.findViewById(R.id.coupons);
        favIV = (ImageView) view.findViewById(R.id.favIv);
        categoryImage = (ImageView)view.findViewById(R.id.categoryImage);

        similarSuggestionsLL = (LinearLayout)view.findViewById(R.id.similarSuggestionsCont);
        similarSuggestionsLL.setVisibility(View.GONE);

        similar1TV = (TextView)view.findViewById(R.id.similar1);
        similar2TV = (TextView)view.findViewById(R.id.similar2);
        similar3TV = (TextView)view.findViewById(R.id.similar3);

        similar1IV= (ImageView)view.findViewById(R.id.similarImg1);
        similar2IV = (ImageView)view.findViewById(R.id.similarImg2);
        similar3IV = (ImageView)view.findViewById(R.id.similarImg3);

        similarLL1 = (LinearLayout)view.findViewById(R.id.similarlyr1);
        similarLL2 = (LinearLayout)view.findViewById(R.id.similarlyr2);
        similarLL3 = (LinearLayout)view.findViewById(R.id.similarlyr3);


        // Removing the key listener stops keyboard editing, but the field can still show text. Its
        // text comes only from the location lookup below or from the place-picker result in
        // onActivityResult.
        deliveryAddress.setKeyListener(null);
        closeIV.setOnClickListener(this);
        createWishListBT.setOnClickListener(this);
        voiceMemoBT.setOnClickListener(this);
        menuBt.setOnClickListener(this);
        confirmBookingBT.setOnClickListener(this);
        couponBT.setOnClickListener(this);
        favIV.setOnClickListener(this);

        // Each slot's tag holds the poi_id set by loadRelatedMerchants, which also hides the slots
        // it did not fill. A tap broadcasts that id locally for whoever handles choosing a similar
        // merchant.
        similarLL1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                intent.putExtra("poiID",v.getTag().toString());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });

        similarLL2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                intent.putExtra("poiID",v.getTag().toString());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });

        similarLL3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                intent.putExtra("poiID",v.getTag().toString());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });




        // One progress dialog is shared by the address lookup, the booking and the favourite
        // requests; each completion path dismisses it.
        progressDialog = new ProgressDialogCustom(getActivity());
        confirmBookingApiCall = new ApiCallHandler(getContext(), this);

        // Registered on every view creation so coupon changes made on another screen reach this
        // view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newCouponAppliedReceiver,
                new IntentFilter("com.syvitra.madhatters.ACTION_COUPON_ACTION"));

        // The ride status is read from shared preferences, changed, and written back; the start
        // fields below describe the merchant.
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        if (mMapData != null) {
            merchantNameTV.setText(mMapData.poi_name);
            // Distance is concatenated as-is, so a value of 2.5 shows as "2.5 Km".
            distanceTV.setText(mMapData.Distance+" Km");

            setBackground(categoryImage,mMapData.CategoryID);

            Log.i("isFavourite",""+mMapData.isFavourite);
            if(mMapData.isFavourite){
                favIV.setImageResource(R.drawable.ic_favourite_active);
            }else {
                favIV.setImageResource(R.drawable.ic_favourite_inactive);
            }
            // Loads the merchant image into the round outlet view at no more than 120×120 pixels.
            imageRequest(mMapData.poi_image_url, 120, 120);
            // The start fields are saved before the address lookup starts, so the lookup callback,
            // which re-reads the status, finds them in place.
            rideStatusData.Start_address = mMapData.address;
            rideStatusData.Start_lat = "" + mMapData.Lat;
            rideStatusData.Start_lon = "" + mMapData.Lon;
            Log.i("mMapData","" + mMapData.address);
            new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

            // If no location is available, the end address is left as previously stored and no
            // progress dialog is shown.
            final Location latestPosition = new LocationHandler(getContext()).getNewLocation();

            if (latestPosition != null) {
                Log.i("AddressFinder-1", "loc not null");
                LatLng deviceLocation = new LatLng(latestPosition.getLatitude(), latestPosition.getLongitude());
                // Shown while the device location is turned into an address; onAddressRead
                // dismisses it whether or not the address is valid.
                progressDialog.show();


                // Final copy so the anonymous listener can read the coordinates when the lookup
                // completes.
                final LatLng mLatlng = deviceLocation;

                // The device location becomes the delivery (end) address
                new AddressFinder(getContext(), deviceLocation, new addressResultListener() {
                    @Override
                    public void onAddressRead(String locAddress) {
                        progressDialog.dismiss();
                        Log.i("AddressFinder-2", "Address: " + locAddress);
                        // An address that fails the check leaves the stored end fields and both
                        // address fields unchanged.
                        if (GlobalMethods.isValidAddress(locAddress)) {
                            // Re-reads the stored status instead of using the outer copy, so the
                            // start fields saved above are kept when the end fields are written.
                            RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                            rideStatusData.End_address = locAddress;
                            rideStatusData.End_lat = "" + mLatlng.latitude;
                            rideStatusData.End_lon = "" + mLatlng.longitude;
                            new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

                            Log.i("AddressFinder-3", "" + mMapData.address);
                            // The merchant address shown is the start address just saved, not the
                            // text returned by the lookup.
                            merchantAddressTV.setText(rideStatusData.Start_address.trim());
                            deliveryAddress.setText(rideStatusData.End_address.trim());
                        }
                    }
                }).execute();

            }else {
                Log.i("AddressFinder-1", "loc null");
            }
        }

        // If the host activity does not implement FragmentToggleListener, the cast fails, the
        // exception is swallowed, and the listener stays null. The menu button and the wishlist
        // dialog check for null before use.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {

        }

        Log.i("poiID",""+(mMapData != null ? mMapData.poi_id : null));

        // Runs after the header is set; does nothing when no merchant has been set.
        loadRelatedMerchants();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        // A saved wishlist text changes the button label to "Book Delivery"; an empty one leaves
        // the label from the layout.
        if(!rideStatusData.wishListStr.isEmpty()){
            createWishListBT.setText("Book Delivery");
        }
        RedeemCouponData couponData = new SharedPreferencesHandler(getContext()).readCouponData();
        if (couponData.HyperLocalCouponData.isCouponApplied) {
            couponBT.setVisibility(View.GONE);
            couponAppliedTV.setVisibility(View.VISIBLE);
            couponAppliedTV.setText(couponData.HyperLocalCouponData.appliedCouponTitle);
        } else {
            couponBT.setVisibility(View.VISIBLE);
            couponAppliedTV.setVisibility(View.GONE);
        }

        // Replaces the child fragment on every resume, so the screen comes back to whichever child
        // was last selected, starting with the wishlist.
        setFragmentPosition(selected);

        Log.i("resumeCheck!","checked!");
    }

    @Override
    public void onClick(View v) {
        // Branches on the id of the tapped view; taps from views not listed here are ignored.
        switch (v.getId()) {
            case R.id.myWishlist:
                setFragmentPosition(wishList);
                break;

            case R.id.voiceMemo:
                Toast.makeText(getContext(),"In Progress...",Toast.LENGTH_LONG).show();
                break;

            case R.id.close:
                home();
                break;

            case R.id.menuBt:
                if (mFragmentToggleListener != null) {
                    // Passes the code 169 to the host's toggle listener, if there is one.
                    mFragmentToggleListener.doFragmentToggle(169);
                }
                break;

            case R.id.confirmBooking:
                // In wishlist mode, the wishlist child must pass its own validation. Its item text
                // is then saved into the ride status before the wishlist booking request, which
                // includes the merchant category.
                if (selected == wishList) {
                    // mFragmentWishlist is assigned by setFragmentPosition, which onResume calls
                    // before any tap can arrive.
                    if (mFragmentWishlist.validateItemList()) {
                        Log.i("validateItemList", "1");
                        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                        rideStatusData.wishListStr = mFragmentWishlist.itemListStr;
                        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                        createbookingApiRequest_Wishlist();
                    }else {
                        Toast.makeText(getContext(),"Please enter item details to proceed",Toast.LENGTH_LONG).show();
                    }
                }else {
                    // Any other mode books through createbookingApiRequest, which shows the same
                    // dialog again.
                    progressDialog.show();
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    if (rideStatusData.wishListStr.isEmpty()) {
                        createbookingApiRequest();
                    } else {
                        createbookingApiRequest();
                    }
                }
                break;

            case R.id.coupons:
                // Passes the code 204 to the host's toggle listener to open the coupon screen
                // path.
                mFragmentToggleListener.doFragmentToggle(204);
                break;

            case R.id.favIv:
                // Sends the opposite of the current flag. The local flag and icon change only when
                // the server answers with response 1 in onResponse.
                progressDialog.show();
                HashMap<String,String> params = new HashMap<>();
                params.put("customer_id",""+new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                params.put("poi_id",""+mMapData.poi_id);
                // For example, a merchant already marked favourite sends is_favourite=false.
                params.put("is_favourite",""+!mMapData.isFavourite);

                confirmBookingApiCall.postRequest("https://backend.example/favourite.php", params,"favourite.php");
                break;
        }
    }

    @Override
    public void onResponse(String responseStr, String requestType) {
        // Tags are compared ignoring case and must match the third argument passed to postRequest.
        if (requestType.compareToIgnoreCase("book_ride_new4_test.php") == 0) {
            Log.i("onResponseDeliv", "" + responseStr);
            progressDialog.dismiss();
            try {
                JSONObject bookRideObj = new JSONObject(responseStr);
                // A response of 1 means a booking was created; any other value shows the busy
                // dialog. A missing key throws JSONException, which is only logged, after the
                // dialog has already been dismissed.
                int response = bookRideObj.getInt("response");
                if (response == 1) {
                    String booking_id = bookRideObj.getString("booking_id");
                    String otp = bookRideObj.getString("otp");
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    // The status code 153, the booking id, the OTP and the merchant id are stored
                    // together so later screens can read them from preferences.
                    rideStatusData.rideSatus = 153;
                    rideStatusData.rideID = booking_id;
                    rideStatusData.otp_customerRequest = otp;
                    rideStatusData.selectedMerchantID = mMapData.poi_id;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                    // Starts the distribution service with the polling action, so polling begins
                    // before this screen is left.
                    Intent intent = new Intent(getContext(), ForegroundService_Distribution.class);
                    intent.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                    getContext().startService(intent);


                    // Decodes a bundled drawable and writes it to the private file "map_snap.png",
                    // which later screens can read. Only after the write succeeds does it open
                    // RiderAllotment and finish the host; a write failure is logged and the user
                    // stays here.
                    final Bitmap snapshot = BitmapFactory.decodeResource(getResources(), R.drawable.bike_cart);
                    try {
                        FileOutputStream out = getContext().openFileOutput("map_snap.png", Context.MODE_PRIVATE);
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        snapshot.compress(Bitmap.CompressFormat.PNG, 100, out);
                        Log.i("onSnapshotReady", "" + snapshot.getWidth());
                        out.close();
                        // The bitmap is not used after it is written, so its pixel memory is
                        // released here.
                        snapshot.recycle();
                        Intent intentC = new Intent(getContext(), RiderAllotment.class);
                        getContext().startActivity(intentC);
                        getActivity().finish();

                    } catch (Exception e) {
                        Log.i("onSnapshotReady", "Error");
                        e.printStackTrace();
                    }

                } else {
                    showNoRiderDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.compareToIgnoreCase("favourite.php") == 0) {
            try {
                JSONObject rideStatusJSON = new JSONObject(responseStr);
                if (rideStatusJSON.getInt("response")==1){

                    // The stored map data is a JSON array of merchants. The entry whose poi_id
                    // matches the current merchant, compared ignoring case, has its favourite flag
                    // flipped.
                    HyperlocalData hyperlocalData = new SharedPreferencesHandler(getContext()).readHyperlocalData();
                    String clubbedPOI_Str = hyperlocalData.mapData;
                    JSONArray clubbedArray = new JSONArray(clubbedPOI_Str);

                    for (int j = 0; j < clubbedArray.length(); j++) {
                        JSONObject selectedObj = clubbedArray.getJSONObject(j);
                        String selectedID = selectedObj.getString("poi_id");
                        if (selectedID.compareToIgnoreCase(mMapData.poi_id) == 0) {

                            boolean oldStatus = selectedObj.getBoolean("is_favourite");
                            Log.i("setFav","inLoop "+mMapData.poi_name+" oldStatus: "+oldStatus);
                            // Flips the stored flag instead of copying the value that was sent, so
                            // a cached false becomes true.
                            selectedObj.put("is_favourite",!oldStatus);
                            clubbedArray.put(j,selectedObj);
                            boolean newStatus = clubbedArray.getJSONObject(j).getBoolean("is_favourite");
                            Log.i("setFav","inLoop "+mMapData.poi_name+" newStatus: "+newStatus);
                            // Keeps the in-memory merchant in step, so the next tap sends the
                            // opposite value.
                            mMapData.isFavourite = newStatus;
                            if(newStatus){
                                favIV.setImageResource(R.drawable.ic_favourite_active);
                            }else {
                                favIV.setImageResource(R.drawable.ic_favourite_inactive);
                            }

                            // Re-reads the stored data and replaces only mapData; the two category
                            // fields keep their stored values.
                            hyperlocalData = new SharedPreferencesHandler(getContext()).readHyperlocalData();
                            hyperlocalData.mapData = clubbedArray.toString();
                            hyperlocalData.thelaCats = hyperlocalData.thelaCats;
                            hyperlocalData.merchantCats = hyperlocalData.merchantCats;


                            // Sends the tab and category currently held in BottomTab's static
                            // fields, so receivers can redraw the same view with the new flag.
                            Intent intent = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");
                            intent.putExtra("selectedTab", BottomTab.selectedTab);
                            intent.putExtra("selectedCategory", BottomTab.selectedCategory);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                            try {
                                // A NullPointerException during the save is logged and not
                                // rethrown, so the dialog below is still dismissed.
                                new SharedPreferencesHandler(getContext()).saveHyperlocalData(hyperlocalData);
                            }catch (NullPointerException ne){
                                Log.i("npExcep",ne.getMessage());
                                ne.printStackTrace();
                            }


                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }






            // Dismissed whatever the favourite result was, including a failed parse.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(String responseStr, String requestType) {
        Log.i("onError", "" + responseStr);
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }

    void showNoRiderDialog() {
        // Cannot be cancelled by tapping outside or pressing back; "Ok" just closes it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Flooded with bookings");
        alertDialog.setMessage("Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName + "\n\nWe are flooded with bookings in your area. Please try again after some time.\n\nYou can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request.");

        alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.create().show();
    }

    void showNoWishlistDialog() {
        // Offers two choices: "Create Wishlist" passes code 167 to the host's toggle listener, and
        // "Direct Booking" books without a wishlist.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle("No Wishlist ");
        alertDialog.setMessage("Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName + "\n\nYou have not uploaded any item on the wishlist. You can convey the order items to the riders over a phone call or you can also create a wishlist for your order. How would you like to proceed?");

        alertDialog.setNegativeButton("Create Wishlist", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(167);
                }
            }
        });
        alertDialog.setPositiveButton("Direct Booking", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createbookingApiRequest();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Builds the booking request from the stored ride status: start and end points with their
     * provider and accuracy, the paid flag and any applied coupon code. The result arrives in
     * onResponse under the tag "book_ride_new4_test.php".
     */
    private void createbookingApiRequest() {
        progressDialog.show();
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        if (getContext() != null) {
            // Only the start (merchant) address is validated. If it fails, the dialog is
            // dismissed, the delivery field gets focus, and a snackbar explains.
            if(GlobalMethods.isValidAddress(rideStatusData.Start_address)) {
                progressDialog.show();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                params.put("start_address", "" + rideStatusData.Start_address);
                params.put("start_lat", "" + rideStatusData.Start_lat);
                params.put("start_lon", rideStatusData.Start_lon);
                params.put("start_provider", rideStatusData.Start_Provider);
                params.put("start_accuracy", "" + rideStatusData.Start_Accuracy);

                params.put("end_address", "" + rideStatusData.End_address);
                params.put("end_lat", rideStatusData.End_lat);
                params.put("end_lon", rideStatusData.End_lon);
                params.put("end_provider", "" + rideStatusData.End_Provider);
                params.put("end_accuracy", "" + rideStatusData.End_Accuracy);
                params.put("is_paid", "" + rideStatusData.isBillPaid);
                // The coupon code is taken from GlobalMethods' stored coupon state, the same state
                // the coupon receiver and onResume display.
                params.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));
                confirmBookingApiCall.postRequest("https://backend.example/book_ride_new4_test.php", params, "book_ride_new4_test.php");
            }else {
                progressDialog.dismiss();
                deliveryAddress.requestFocus();
                GlobalMethods.showSnackBar(deliveryAddress,"Delivery address is required to proceed, please check...",getContext());
            }
        }
    }

    /**
     * Sends the same fields as createbookingApiRequest plus merchant_category and is_from_google.
     * Unlike that method, an invalid start address only dismisses the dialog, with no message.
     */
    public void createbookingApiRequest_Wishlist() {
        progressDialog.show();
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        if (getContext() != null) {
            if(GlobalMethods.isValidAddress(rideStatusData.Start_address)) {
                progressDialog.show();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);

                params.put("start_address", "" + rideStatusData.Start_address);
                params.put("start_lat", "" + rideStatusData.Start_lat);
                params.put("start_lon", rideStatusData.Start_lon);
                params.put("start_provider", rideStatusData.Start_Provider);
                params.put("start_accuracy", "" + rideStatusData.Start_Accuracy);

                params.put("end_address", "" + rideStatusData.End_address);
                params.put("end_lat", rideStatusData.End_lat);
                params.put("end_lon", rideStatusData.End_lon);
                params.put("end_provider", "" + rideStatusData.End_Provider);
                params.put("end_accuracy", "" + rideStatusData.End_Accuracy);

                params.put("is_paid", "" + rideStatusData.isBillPaid);
                params.put("merchant_category", ""+rideStatusData.selectedMerchantCategory);
                params.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));
                // Read from FragmentWishlist's static data, which is set when setFragmentPosition
                // creates the wishlist child.
                params.put("is_from_google", "" + FragmentWishlist.mRiderAllotmentData.isFromGoogle);
                confirmBookingApiCall.postRequest("https://backend.example/book_ride_new4_test.php", params, "book_ride_new4_test.php");
            } else {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("bConfirmOnActRes", "" + requestCode);
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();

        if (requestCode == 1003) {
            progressDialog.dismiss();
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i("bConfirmOnActRes", "" + place.getName());
                // A point outside the range accepted by isValidPoint shows a snackbar and saves
                // nothing.
                if (GlobalMethods.isValidPoint(place.getLatLng().latitude, place.getLatLng().longitude)) {
                    deliveryAddress.setText(place.getName() + ", " + place.getAddress());
                    rideStatusData.End_address = "" + place.getAddress();
                    // A picked place has no GPS fix, so accuracy is stored as "0" and the provider
                    // as the internet constant. The status code 152 is stored with it.
                    rideStatusData.End_Accuracy = "0";
                    rideStatusData.End_Provider = ConstantFields.PROVIDER_INTERNET;
                    rideStatusData.End_lat = "" + place.getLatLng().latitude;
                    rideStatusData.End_lon = "" + place.getLatLng().longitude;
                    rideStatusData.rideSatus = 152;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                    // Overwrites the text set above, so the field ends up showing only the place
                    // address without the place name.
                    deliveryAddress.setText(rideStatusData.End_address);
                } else {
                    GlobalMethods.showSnackBar(deliveryAddress, "We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.", getContext());
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // On a picker error, the status message from the picker is shown in a snackbar; a
                // cancelled pick does nothing.
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("bConfirmOnActRes", "" + status.getStatusMessage());
                GlobalMethods.showSnackBar(deliveryAddress, status.getStatusMessage(), getContext());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Must be called before the view is created for the header and start address to be filled.
     * Being static, it changes the merchant for every instance.
     */
    public void setMapData(POI_Data mapData) {
        mMapData = mapData;
    }

    /**
     * Volley decodes the image to fit within w×h using CENTER_INSIDE, in RGB_565 to halve memory
     * per pixel. The request goes on the application's shared queue tagged "ImageLoader"; on
     * failure the error is only logged and the view keeps its layout image.
     */
    private void imageRequest(final String imageUrl, int w, int h) {
        ImageRequest request = new ImageRequest(imageUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        outletIV.setImageBitmap(bitmap);
                    }
                }, w, h, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("imageRequest", "#Error#  ImageLoader  " + imageUrl + " ###");
                        Log.d("imageRequest", "Error->" + error.toString());
                        Log.d("imageRequest", "Error->" + error.networkResponse);
                    }
                });

        SyvitraApplication.getInstance().addToRequestQueue(request, "ImageLoader");


    }


    /**
     * Fills up to three related-merchant slots from the JSON array in related_pois, in array
     * order, then shows the suggestions with just the filled slots. Malformed JSON or a missing
     * value stops the loop and leaves the suggestions hidden.
     */
    void loadRelatedMerchants(){
        if(mMapData != null) {
        try {
        String clubbedPOI_Str = mMapData.related_pois;
        JSONArray clubbedArray = new JSONArray(clubbedPOI_Str);
        Log.i("showClubbedData", " total:" + clubbedArray.length());
        // At most three related merchants are shown
        int count = 3;
        // For example, an array of five merchants gives count 3, and an array of two gives count
        // 2.
        if (clubbedArray.length() <= 3) {
        count = clubbedArray.length();
        }

        for (int j = 0; j < count; j++) {
        Log.i("showClubbedData", " Clubbed loop count - all: " + j);
        new POI_Data();
        // getJSONObject and getString throw on a missing entry or key. The catch below then skips
        // the visibility updates, but slots filled earlier keep their image, text and tag.
        JSONObject selectedObj = clubbedArray.getJSONObject(j);
        String poi_id = selectedObj.getString("poi_id");
        String poi_image = selectedObj.getString("poi_image");
        String poi_name = selectedObj.getString("poi_name");

        Log.i("loadRelatedMerchants", "poi_id " + poi_id + " poi_image " + poi_image + " poi_name: " + poi_name);

                        if (j==0){
                            // Picasso loads the image in the background and sets it on the view
                            // when it arrives.
                            Picasso.get()
                                    .load(poi_image)
                                    .into(similar1IV);
                            similar1TV.setText(poi_name);
                            similarLL1.setTag(poi_id);
                        } else if (j==1) {

                            Picasso.get()
                                    .load(poi_image)
                                    .into(similar2IV);
                            similar2TV.setText(poi_name);
                            similarLL2.setTag(poi_id);
                        } else if (j==2) {
                            Picasso.get()
                                    .load(poi_image)
                                    .into(similar3IV);
                            similar3TV.setText(poi_name);
                            similarLL3.setTag(poi_id);
                        }

        }
        // For example, count 2 shows the container and slots one and two and hides slot three.
        // Slot one is never hidden on its own, because count 0 hides the whole container.
        similarSuggestionsLL.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        similarLL2.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        similarLL3.setVisibility(count > 2 ? View.VISIBLE : View.GONE);

        } catch (JSONException e) {
        e.printStackTrace();
        }catch (NullPointerException e) {
        e.printStackTrace();
        }


        }
    }


    /**
     * Chooses the category icon by exact id match. Ids not listed keep the starting ic_medical
     * icon, and id 0 gets the active favourite icon.
     */
    private void setBackground(ImageView imageView, int categoryID) {

        Drawable myIcon = getResources().getDrawable(R.drawable.ic_medical);
        if (categoryID == 100) {
            myIcon = getResources().getDrawable(R.drawable.ic_medical);

        } else if (categoryID == 101) {
            myIcon = getResources().getDrawable(R.drawable.ic_food);

        } else if (categoryID == 102) {
            myIcon = getResources().getDrawable(R.drawable.ic_grocery);


        } else if (categoryID == 103) {
            myIcon = getResources().getDrawable(R.drawable.ic_stationary);

        } else if (categoryID == 104) {
            myIcon = getResources().getDrawable(R.drawable.ic_dairy);
        } else if (categoryID == 105) {
            myIcon = getResources().getDrawable(R.drawable.ic_others);
        } else if (categoryID == 199) {
            myIcon = getResources().getDrawable(R.drawable.ic_local_thela);
        } else if (categoryID == 200) {
            myIcon = getResources().getDrawable(R.drawable.ic_tea);
        } else if (categoryID == 201) {
            myIcon = getResources().getDrawable(R.drawable.ic_omlet);
        } else if (categoryID == 202) {
            myIcon = getResources().getDrawable(R.drawable.ic_maggi);
        } else if (categoryID == 0) {

            myIcon = getResources().getDrawable(R.drawable.ic_favourite_active);
        }
        imageView.setImageDrawable(myIcon);


    }

    /**
     * Both branches save the merchant id as the last POI and give the child a RiderAllotmentData
     * with isFromGoogle false and category "-1". The child then replaces whatever is in R.id.cont,
     * with a slide animation. Values other than wishList and recorder change nothing. A null
     * merchant throws NullPointerException, which is caught and logged, so no child is placed.
     */
    private void setFragmentPosition(int newPos) {
        try{
            if (newPos==wishList){
                selected = wishList;
                new SharedPreferencesHandler(getContext()).saveLastPoiId(mMapData.poi_id);

                RiderAllotmentData rideData = new RiderAllotmentData();
                rideData.isFromGoogle = false;
                rideData.MerchantID = mMapData.poi_id;
                rideData.MerchantCategory = "-1";
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                mFragmentWishlist = FragmentWishlist.getInstance(rideData);
                fragmentTransaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                // The tag lets the child manager find this child by name later.
                fragmentTransaction.replace(R.id.cont, mFragmentWishlist, "FragmentWishlist");
                fragmentTransaction.show(mFragmentWishlist);
                fragmentTransaction.commit();
            }else if(newPos==recorder){
                selected = recorder;
                new SharedPreferencesHandler(getContext()).saveLastPoiId(mMapData.poi_id);

                RiderAllotmentData rideData = new RiderAllotmentData();
                rideData.isFromGoogle = false;
                rideData.MerchantID = mMapData.poi_id;
                rideData.MerchantCategory = "-1";
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                mFragmentVoiceMemo = FragmentVoiceMemo.getInstance(rideData);
                fragmentTransaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                fragmentTransaction.replace(R.id.cont, mFragmentVoiceMemo, "FragmentVoiceMemo");
                fragmentTransaction.show(mFragmentVoiceMemo);
                fragmentTransaction.commit();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }


    }



   private void home(){
       // The stored ride status code decides where the close button goes. Codes 101, 102, 151,
       // 5100 and 251 broadcast a bottom-tab selection of -1. Any other code sends toggle codes
       // 101 and then 151 to the host, in that order.
       int rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus;

       if(rideStatus == 101 || rideStatus == 102 || rideStatus == 151 || rideStatus == 5100 || rideStatus == 251){
           Log.i("homeTap","showClubbed: "+rideStatus);

           Intent intent = new Intent("com.syvitra.madhatters.SET_BOTTOM_TAB_SELECTION");
           intent.putExtra("selectedTab",-1);
           LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);



       }else {
           Log.i("homeTap","showCurrent: "+rideStatus);
           mFragmentToggleListener.doFragmentToggle(101);
           mFragmentToggleListener.doFragmentToggle(151);
       }
    }

}
