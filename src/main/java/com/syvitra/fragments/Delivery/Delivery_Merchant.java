/*
 * Shows one chosen merchant for a delivery order and turns it into a booking request. setMapData
 * stores the merchant in a static field. onCreateView reads that field to fill the views, saves
 * the merchant as the start of the ride status in shared preferences, and looks up the device's
 * current address as the end. onResume mounts a child wishlist fragment. The confirm button posts
 * the stored ride status, and onResponse routes each reply by the tag sent with its request; the
 * favourite toggle uses the same path. setMapData has to run before the view is built for any
 * merchant data to appear.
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
import androidx.fragment.app.FragmentManager;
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
 * Serves as the click handler for its own views and as the listener for every reply from
 * ApiCallHandler. onClick and onResponse are therefore the two entry points for user and network
 * events.
 */
public class Delivery_Merchant extends Fragment implements View.OnClickListener, ApiResponseListener {


    //  Views
    private EditText deliveryAddress;
    private Button confirmBookingBT, createWishListBT, voiceMemoBT, menuBt, couponBT;
    private ImageView closeIV, categoryImage, favIV, similar1IV, similar2IV, similar3IV;
    /**
     * Three suggestion rows and their container. loadRelatedMerchants fills them and shows only as
     * many rows as it has merchants for.
     */
    private LinearLayout pickUpAddressLL, droppingAddressLL, similarSuggestionsLL, similarLL1, similarLL2, similarLL3;
    private CircleImageView outletIV;
    private TextView couponAppliedTV, distanceTV;
    private TextView similar1TV, similar2TV, similar3TV;
    private TextView merchantNameTV, merchantAddressTV;

    //Fragment Toggle Listner
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Shared instance returned by getInstance. Its fields, including selected and the view
     * references, stay set between uses because the same object is returned each time.
     */
    private static Delivery_Merchant mThis;
    private FragmentWishlist mFragmentWishlist;
    private FragmentVoiceMemo mFragmentVoiceMemo;


    //custom UI
    private ProgressDialogCustom progressDialog;


    //classes
    private ApiCallHandler confirmBookingApiCall;
    /**
     * Merchant currently shown. It is static, so every instance shares it. setMapData writes it;
     * onCreateView, onClick, onResponse, setFragmentPosition and loadRelatedMerchants read it.
     */
    private static POI_Data mMapData;


    //variables
    private static boolean isRegistered = false;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Delivery_Merchant getInstance() {
        if (mThis == null) {
            mThis = new Delivery_Merchant();
        }
        return mThis;
    }


    /**
     * Handles the coupon action broadcast by reading the coupon record from shared preferences
     * instead of the intent. It then shows either the coupon button or the applied coupon title.
     * It repeats the check in onResume, so the two must be changed together.
     */
    private BroadcastReceiver newCouponAppliedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("redeemBT", "received 1");
            //Getting new screen data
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View root = inflater.inflate(R.layout.delivery_fragment_hyperlocal_merchant, container, false);
        deliveryAddress = root.findViewById(R.id.droppingAddress);
        merchantAddressTV = root.findViewById(R.id.merchantAddress);
        merchantNameTV = root.findViewById(R.id.merchantName);
        distanceTV = root.findViewById(R.id.distanceTV);
        confirmBookingBT = root.findViewById(R.id.confirmBooking);
        createWishListBT = root.findViewById(R.id.myWishlist);
        voiceMemoBT = root.findViewById(R.id.voiceMemo);
        closeIV = root.findViewById(R.id.close);
        menuBt = root.findViewById(R.id.menuBt);
        pickUpAddressLL = root.findViewById(R.id.pickUpAddressLL);
        droppingAddressLL = root.findViewById(R.id.droppingAddressLL);
        outletIV = root.findViewById(R.id.outletIV);
        couponAppliedTV = root.findViewById(R.id.coupnAppliedTV);
        couponBT = root.findViewById(R.id.coupons);
        favIV = root.findViewById(R.id.favIv);
        categoryImage = root.findViewById(R.id.categoryImage);

        //  Similar suggestions
        similarSuggestionsLL = root.findViewById(R.id.similarSuggestionsCont);
        // Stays hidden until loadRelatedMerchants finds at least one related merchant.
        similarSuggestionsLL.setVisibility(View.GONE);
        similar1TV = root.findViewById(R.id.similar1);
        similar2TV = root.findViewById(R.id.similar2);
        similar3TV = root.findViewById(R.id.similar3);
        similar1IV = root.findViewById(R.id.similarImg1);
        similar2IV = root.findViewById(R.id.similarImg2);
        similar3IV = root.findViewById(R.id.similarImg3);
        similarLL1 = root.findViewById(R.id.similarlyr1);
        similarLL2 = root.findViewById(R.id.similarlyr2);
        similarLL3 = root.findViewById(R.id.similarlyr3);


        /*
        make the field 'clicable but not editable'
         */
        deliveryAddress.setKeyListener(null);


        //listners
        closeIV.setOnClickListener(this);
        createWishListBT.setOnClickListener(this);
        voiceMemoBT.setOnClickListener(this);
        menuBt.setOnClickListener(this);
        confirmBookingBT.setOnClickListener(this);
        couponBT.setOnClickListener(this);
        favIV.setOnClickListener(this);

        // Each suggestion row sends a local broadcast with the merchant id stored in its tag.
        // loadRelatedMerchants sets the tags on exactly the rows it then makes visible, so a
        // visible row holds an id to send.
        similarLL1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentt = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                intentt.putExtra("poiID", view.getTag().toString());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentt);
            }
        });
        similarLL2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentt = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                intentt.putExtra("poiID", view.getTag().toString());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentt);
            }
        });
        similarLL3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentt = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                intentt.putExtra("poiID", view.getTag().toString());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentt);
            }
        });


        // init
        progressDialog = new ProgressDialogCustom(getActivity());
        // One handler serves both booking and favourite requests. The third argument of
        // postRequest comes back as methodName in onResponse and onError, which is how the two
        // replies are told apart.
        confirmBookingApiCall = new ApiCallHandler(getContext(), this);

        //Register coupon selection receiver
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(newCouponAppliedReceiver,
                        new IntentFilter("com.syvitra.madhatters.ACTION_COUPON_ACTION"));


        // Ride status is read once here. The merchant fields are written into its start side and
        // saved before the address lookup, so the lookup callback's fresh read sees them.
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        if (mMapData != null) {

            /*
            Getting selected merchant from Map data
             */
            merchantNameTV.setText(mMapData.poi_name);
            // Distance is shown as stored with a Km suffix; for example, a value of 2.4 shows as
            // "2.4 Km".
            distanceTV.setText(mMapData.Distance + " Km");
            setBackground(categoryImage, mMapData.CategoryID);
            Log.i("isFavourite", "" + mMapData.isFavourite);
            if (mMapData.isFavourite) {
                favIV.setImageResource(R.drawable.ic_favourite_active);
            } else {
                favIV.setImageResource(R.drawable.ic_favourite_inactive);

            }
            // Outlet image is requested scaled to fit within 120 by 120 pixels.
            imageRequest(mMapData.poi_image_url, 120, 120);
            rideStatusData.Start_address = mMapData.address;
            rideStatusData.Start_lat = mMapData.Lat + "";
            rideStatusData.Start_lon = mMapData.Lon + "";
            Log.i("mMapData", "" + mMapData.address);
           /*
            Saving in shared pref
             */
            new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);


            /*
            getting device current location
             */

            LocationHandler mLocationHandler = new LocationHandler(getContext());
            // When no location is available, no lookup runs. The end side of the stored ride
            // status is left as it was, and the delivery field is not filled here.
            Location location = mLocationHandler.getNewLocation();
            if (location != null) {
                Log.i("AddressFinder-1", "loc not null");
                final LatLng mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Progress dialog stays up until onAddressRead is called.
                progressDialog.show();
                new AddressFinder(getContext(), mLatLng, new addressResultListener() {
                    @Override
                    public void onAddressRead(String address) {
                        progressDialog.dismiss();
                        Log.i("AddressFinder-2", "Address: " + address);
                        // An address that fails isValidAddress changes neither the stored end
                        // point nor the two address views.
                        if (GlobalMethods.isValidAddress(address)) {
                            // Ride status is read again instead of reusing rideStatusData, so the
                            // start fields saved above are kept next to the new end fields.
                            RideStatusData rideData = new SharedPreferencesHandler(getContext()).readRideStatus();
                            rideData.End_address = address;
                            rideData.End_lat = mLatLng.latitude + "";
                            rideData.End_lon = mLatLng.longitude + "";
                            new SharedPreferencesHandler(getContext()).saveRideStatus(rideData);
                            Log.i("AddressFinder-3", mMapData.address + "");
                            /*
                            displaying data
                             */
                            merchantAddressTV.setText(rideData.Start_address.trim());
                            deliveryAddress.setText(rideData.End_address.trim());
                        }

                    }
                }).execute();
            } else {
                Log.i("AddressFinder-1", "loc null");
            }

        }

        /*
        checking for attached listner
        */
        try {
            // A host activity that does not implement FragmentToggleListener leaves the listener
            // null. The menu button and the wishlist dialog check for null before using it.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }

        /*
        Loading Similar suggestion
         */
        Log.i("poiID", (mMapData != null ? mMapData.poi_id : null) + "");

        // Runs on every view creation, so the suggestions follow the current mMapData.
        loadRelatedMerchants();


        return root;
    }


    @Override
    public void onResume() {
        // Each time the fragment resumes, it re-reads the wishlist button label and the coupon
        // state from shared preferences, then remounts the child fragment for the current mode.
        super.onResume();

        //IS wishlist available
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        // A non-empty stored wishlist changes the wishlist button label to Book Delivery.
        if (!rideStatusData.wishListStr.isEmpty()) {
            createWishListBT.setText("Book Delivery");
        }


        //checking for coupon applied
        RedeemCouponData couponData = new SharedPreferencesHandler(getContext()).readCouponData();
        // Same check as in newCouponAppliedReceiver: an applied coupon hides the coupon button and
        // shows its title instead.
        if (couponData.HyperLocalCouponData.isCouponApplied) {
            couponBT.setVisibility(View.GONE);
            couponAppliedTV.setVisibility(View.VISIBLE);
            couponAppliedTV.setText(couponData.HyperLocalCouponData.appliedCouponTitle);

        } else {
            couponBT.setVisibility(View.VISIBLE);
            couponAppliedTV.setVisibility(View.GONE);
        }

        // selected starts as wishList, so the first resume mounts FragmentWishlist. Every later
        // resume replaces the child in R.id.cont again for whichever mode was last chosen.
        setFragmentPosition(selected);
        Log.i("resumeCheck!", "checked!");
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the superclass call, matching the registration in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newCouponAppliedReceiver);
        super.onDestroyView();
    }


    /*
view onCLicks
 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myWishlist:
                // Mounts the wishlist child. mFragmentWishlist, which the confirm branch uses, is
                // assigned only in setFragmentPosition.
                setFragmentPosition(wishList);
                break;
            case R.id.voiceMemo:
                Toast.makeText(getContext(), "In Progress...", Toast.LENGTH_LONG).show();
                break;
            case R.id.menuBt:
                if (mFragmentToggleListener != null) {
                    // The number is passed to the host activity, which handles it.
                    mFragmentToggleListener.doFragmentToggle(169);
                }
                break;
            case R.id.close:
                home();
                break;
            case R.id.confirmBooking:
            /*
            confirm booking
             */
                if (selected == wishList) {
                    // In wishlist mode the child must validate its items first. Its item string is
                    // then copied into the stored ride status before the wishlist request is sent.
                    if (mFragmentWishlist.validateItemList()) {
                        Log.i("validateItemList", "1");
                        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                        rideStatusData.wishListStr = mFragmentWishlist.itemListStr;
                        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                        createbookingApiRequest_Wishlist();
                    } else {
                        // Failed validation sends nothing and stores nothing.
                        Toast.makeText(getContext(), "Please enter item details to proceed", Toast.LENGTH_LONG).show();
                    }

                } else {
                    progressDialog.show();
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    if (rideStatusData.wishListStr.isEmpty()) {
                        /*
                        Direct dispatch
                         */
                        createbookingApiRequest();
                    } else {
                        /*
                        dispatch by wishlist
                         */
                        createbookingApiRequest();
                    }
                }
                break;
            case R.id.coupons:
                mFragmentToggleListener.doFragmentToggle(204);
                break;
            case R.id.favIv:
                // The request carries the opposite of the current flag; for example, a merchant
                // marked favourite sends "false". The local flag changes only after onResponse
                // gets a success reply.
                progressDialog.show();
                HashMap<String, String> mHashReq = new HashMap<>();
                mHashReq.put("customer_id", "" + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                mHashReq.put("poi_id", "" + mMapData.poi_id);
                mHashReq.put("is_favourite", "" + !mMapData.isFavourite);
                confirmBookingApiCall.postRequest("https://backend.example/favourite.php", mHashReq, "favourite.php");
                break;
        }
    }


    /*
        Api Listners
         */

    @Override
    public void onResponse(String response, String methodName) {
        // Booking reply. A response value of 1 carries booking_id and otp; any other value shows
        // the no-rider dialog.
        if (methodName.compareToIgnoreCase("book_ride_new4_test.php") == 0) {
            Log.i("onResponseDeliv", "" + response);
            progressDialog.dismiss();
            try {
                JSONObject mJsonResp = new JSONObject(response);
                if (mJsonResp.getInt("response") == 1) {

                    //Getting booking id
                    final String ride_id = mJsonResp.getString("booking_id");
                    final String otp = mJsonResp.getString("otp");

                    //Saving ride id
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    // Status 153 is saved together with the booking id, otp and merchant id, so
                    // later readers of the ride status find the booking.
                    rideStatusData.rideSatus = 153;
                    rideStatusData.rideID = ride_id;
                    rideStatusData.otp_customerRequest = otp;
                    rideStatusData.selectedMerchantID = mMapData.poi_id;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

                    /*
                    starting distribution service
                     */
                    Intent intent = new Intent(getContext(), ForegroundService_Distribution.class);
                    intent.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                    getContext().startService(intent);

                    /*
                    starting map snapshot
                     */
                    Bitmap mCartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bike_cart);
                    try {
                        FileOutputStream mFileOp = getContext().openFileOutput("map_snap.png", Context.MODE_PRIVATE);
                        mCartBitmap.compress(Bitmap.CompressFormat.PNG, 100, mFileOp);
                        Log.i("onSnapshotReady", mCartBitmap.getWidth() + "");
                        mFileOp.close();
                        mCartBitmap.recycle();
                        Intent mRiderAllotmentActInt = new Intent(getContext(), RiderAllotment.class);
                        getContext().startActivity(mRiderAllotmentActInt);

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

        } else if (methodName.compareToIgnoreCase("favourite.php") == 0) {
            try {
                JSONObject jsonObjectResp = new JSONObject(response);
                // On success, the cached map JSON entry is flipped from its own stored value,
                // independent of the value that was sent. mMapData.isFavourite is then set to the
                // new cached value.
                if (jsonObjectResp.getInt("response") == 1) {
                    //Getting existing list
                    HyperlocalData hyperlocalData = new SharedPreferencesHandler(getContext()).readHyperlocalData();
                    String mapDataStr = hyperlocalData.mapData;
                    JSONArray mapDataJsonArry = new JSONArray(mapDataStr);

                    for (int i = 0; i < mapDataJsonArry.length(); i++) {
                        //Getting Json object from array
                        JSONObject jsonObject = mapDataJsonArry.getJSONObject(i);

                        if (jsonObject.getString("poi_id").compareToIgnoreCase(mMapData.poi_id) == 0) {
                            final boolean oldStatus = jsonObject.getBoolean("is_favourite");

                            Log.i("setFav", "inLoop " + mMapData.poi_name + " oldStatus: " + oldStatus);
                            jsonObject.put("is_favourite", !oldStatus);
                            mapDataJsonArry.put(i, jsonObject);
                            final boolean newStatus = mapDataJsonArry.getJSONObject(i).getBoolean("is_favourite");
                            Log.i("setFav", "inLoop " + mMapData.poi_name + " newStatus: " + newStatus);
                            mMapData.isFavourite = newStatus;

                            // Icon follows the flag read back from the cached entry, so the screen
                            // and the cache agree.
                            if (newStatus) {
                                favIV.setImageResource(R.drawable.ic_favourite_active);
                            } else {
                                favIV.setImageResource(R.drawable.ic_favourite_inactive);
                            }
                            //Setting the data
                            HyperlocalData hyperlocalData1 = new SharedPreferencesHandler(getContext()).readHyperlocalData();
                            hyperlocalData1.mapData = mapDataJsonArry.toString();
                            hyperlocalData1.thelaCats = hyperlocalData.thelaCats;
                            hyperlocalData1.merchantCats = hyperlocalData.merchantCats;

                            //Sending broadcast to update map with new data
                            Intent intent = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");
                            intent.putExtra("selectedTab", BottomTab.selectedTab);
                            intent.putExtra("selectedCategory", BottomTab.selectedCategory);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                            //Saving it to shared pref
                            try {
                                // A NullPointerException while saving is only logged, so the
                                // broadcast has already gone out even if the save fails.
                                new SharedPreferencesHandler(getContext()).saveHyperlocalData(hyperlocalData1);
                            } catch (NullPointerException npExcep) {
                                Log.i("npExcep", npExcep.getMessage());
                                npExcep.printStackTrace();
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Dismissed for every favourite reply: success, a response other than 1, or a reply
            // that cannot be parsed.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(String error, String methodName) {
        // Shared by both request tags. Any failure dismisses the dialog and shows one generic
        // message. The booking and favourite state are left as they were.
        Log.i("onError", error + "");
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();

    }

    /*
    Dialogs
     */
    void showNoRiderDialog() {
        // Not cancelable, so the Ok button is the only way to close it, and its handler does
        // nothing else. The message greets the customer by the name stored in the profile.
        AlertDialog.Builder outletWifiDialog = new AlertDialog.Builder(getActivity());
        outletWifiDialog.setCancelable(false);
        outletWifiDialog.setTitle("Flooded with bookings");
        String outletWifiMsg = "Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName +
                "\n\n" +
                "We are flooded with bookings in your area. Please try again after some time.\n\n" +
                "You can browse the map for available riders, you can tap on the green bikes to book." +
                " We regret the delay in responding to your request.";

        outletWifiDialog.setMessage(outletWifiMsg);
        outletWifiDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = outletWifiDialog.create();
        dialog.show();
    }

    void showNoWishlistDialog() {
        // Offers two ways on. Create Wishlist passes 167 to the host activity when a listener is
        // attached. Direct Booking sends the plain booking request.
        AlertDialog.Builder outletWifiDialog = new AlertDialog.Builder(getActivity());
        outletWifiDialog.setCancelable(false);
        outletWifiDialog.setTitle("No Wishlist ");
        String outletWifiMsg = "Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName +
                "\n\n" +
                "You have not uploaded any item on the wishlist. You can convey the order items to the riders over" +
                " a phone call or you can also create a wishlist for your order. How would you like to proceed?";

        outletWifiDialog.setMessage(outletWifiMsg);
        outletWifiDialog.setNegativeButton("Create Wishlist", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(167);
                }
            }
        });

        outletWifiDialog.setPositiveButton("Direct Booking", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /*
                Direct dispatch
                 */
                createbookingApiRequest();

            }
        });
        AlertDialog dialog = outletWifiDialog.create();
        dialog.show();
    }


    /*
 Booking methods
  */

    private void createbookingApiRequest() {
    /*
    getAddress
     */
        progressDialog.show();
        // Posts the stored ride status as form fields under the booking tag, with the coupon code
        // from GlobalMethods. Only the start address is checked. When that check fails, the dialog
        // is dismissed, the delivery field gets focus and a snackbar is shown.
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        /*
        Validating inputs
         */
        if (getContext() != null) {

            if (GlobalMethods.isValidAddress(rideStatusData.Start_address)) {
                progressDialog.show();
                // Values written as "" + x become the text "null" when unset. customer_id,
                // start_lon, start_provider, end_lat and end_lon are put as raw values and may be
                // null.
                HashMap<String, String> map = new HashMap<>();
                map.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                map.put("start_address", "" + rideStatusData.Start_address);
                map.put("start_lat", "" + rideStatusData.Start_lat);
                map.put("start_lon", rideStatusData.Start_lon);
                map.put("start_provider", rideStatusData.Start_Provider);
                map.put("start_accuracy", "" + rideStatusData.Start_Accuracy);
                map.put("end_address", "" + rideStatusData.End_address);
                map.put("end_lat", rideStatusData.End_lat);
                map.put("end_lon", rideStatusData.End_lon);
                map.put("end_provider", "" + rideStatusData.End_Provider);
                map.put("end_accuracy", "" + rideStatusData.End_Accuracy);
                map.put("is_paid", "" + rideStatusData.isBillPaid);
                //Coupon applied
                map.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));
                // The reply comes back in onResponse under this same tag.
                confirmBookingApiCall.postRequest("https://backend.example/book_ride_new4_test.php", map, "book_ride_new4_test.php");
            } else {
                progressDialog.dismiss();
                deliveryAddress.requestFocus();
                GlobalMethods.showSnackBar(deliveryAddress, "Delivery address is required to proceed, please check...", getContext());
            }
        }
    }

    /**
     * Same request as createbookingApiRequest, plus merchant_category from the ride status and
     * is_from_google from the static FragmentWishlist.mRiderAllotmentData. The two builders must
     * be changed together, field for field.
     */
    public void createbookingApiRequest_Wishlist() {
    /*
    getAddress
     */
        progressDialog.show();
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        /*
        Validating inputs
         */
        if (getContext() != null) {

            if (GlobalMethods.isValidAddress(rideStatusData.Start_address)) {
                progressDialog.show();
                HashMap<String, String> map = new HashMap<>();
                map.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                map.put("start_address", "" + rideStatusData.Start_address);
                map.put("start_lat", "" + rideStatusData.Start_lat);
                map.put("start_lon", rideStatusData.Start_lon);
                map.put("start_provider", rideStatusData.Start_Provider);
                map.put("start_accuracy", "" + rideStatusData.Start_Accuracy);
                map.put("end_address", "" + rideStatusData.End_address);
                map.put("end_lat", rideStatusData.End_lat);
                map.put("end_lon", rideStatusData.End_lon);
                map.put("end_provider", "" + rideStatusData.End_Provider);
                map.put("end_accuracy", "" + rideStatusData.End_Accuracy);
                map.put("is_paid", "" + rideStatusData.isBillPaid);
                map.put("merchant_category", "" + rideStatusData.selectedMerchantCategory);
                //Coupon applied
                map.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));
                //From google or from app
                map.put("is_from_google", "" + FragmentWishlist.mRiderAllotmentData.isFromGoogle);
                confirmBookingApiCall.postRequest("https://backend.example/book_ride_new4_test.php", map, "book_ride_new4_test.php");
            } else {
                progressDialog.dismiss();
                deliveryAddress.requestFocus();
                GlobalMethods.showSnackBar(deliveryAddress, "Delivery address is required to proceed, please check...", getContext());
            }


        }
    }


    /*
    Activity callback
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("bConfirmOnActRes", requestCode + "");
        /*
            Getting ride object
         */
        RideStatusData datas = new SharedPreferencesHandler(getContext()).readRideStatus();

        // Only request code 1003 is handled here; every other code goes straight to the
        // superclass.
        if (requestCode == 1003) {
            progressDialog.dismiss();
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i("bConfirmOnActRes", place.getName() + "");
                // A place that fails isValidPoint leaves the stored end point unchanged and shows
                // the service area message.
                if (GlobalMethods.isValidPoint(place.getLatLng().latitude, place.getLatLng().longitude)) {
                    // Shows the place name and address first. The text is replaced below by the
                    // bare address once it has been stored.
                    deliveryAddress.setText(place.getName() + ", " + place.getAddress());
                    /*
                    Getting new address
                     */
                    datas.End_address = place.getAddress() + "";
                    // A picked place is saved with accuracy "0", the internet provider constant
                    // and ride status 152.
                    datas.End_Accuracy = "0";
                    datas.End_Provider = ConstantFields.PROVIDER_INTERNET;
                    datas.End_lat = place.getLatLng().latitude + "";
                    datas.End_lon = place.getLatLng().longitude + "";
                    datas.rideSatus = 152;
                    /*
                    saving ride status
                     */
                    new SharedPreferencesHandler(getContext()).saveRideStatus(datas);

                    deliveryAddress.setText(datas.End_address);
                } else {
                    GlobalMethods.showSnackBar(deliveryAddress, "We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.", getContext());
                }


            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // A picker error shows the status message from the returned intent.
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("bConfirmOnActRes", status.getStatusMessage() + "");
                GlobalMethods.showSnackBar(deliveryAddress, status.getStatusMessage(), getContext());
            }
        }
        // Called for every request code after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Must be called before onCreateView. The value is static, so it applies to whichever instance
     * builds its view next.
     */
    public void setMapData(POI_Data mData) {
        mMapData = mData;
    }


    //Image request
    private void imageRequest(final String url, int width, int height) {
        // Volley decodes the image to fit within width by height using CENTER_INSIDE and RGB_565,
        // a format with no alpha at two bytes per pixel. The success listener sets outletIV;
        // errors are only logged.
        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        outletIV.setImageBitmap(bitmap);
                    }
                }, width, height,
                ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("imageRequest", "#Error#  ImageLoader  " + url + " ###");
                        Log.d("imageRequest", "Error->" + error.toString());
                        Log.d("imageRequest", "Error->" + error.networkResponse);
                    }
                });

        // Access the RequestQueue through your singleton class.
        SyvitraApplication.getInstance().addToRequestQueue(request, "ImageLoader");
    }


    /**
     * Mode codes for the child container: wishList is 1 and recorder is 2. selected starts as
     * wishList and records which child was last mounted.
     */
    int wishList = 1, recorder = 2, selected = wishList;

    /*
    fragments
     */
    private void setFragmentPosition(int fragmentPosition) {

        // Both branches save the merchant id as the last POI and build RiderAllotmentData with
        // isFromGoogle false and category "-1". They then replace whatever is in R.id.cont, so one
        // child is mounted at a time. A NullPointerException is caught and logged. selected is
        // assigned first, so it changes even when the mount fails. Any code other than 1 or 2 does
        // nothing.
        try {
            if (fragmentPosition == wishList) {
                selected = wishList;
                new SharedPreferencesHandler(getContext()).saveLastPoiId(mMapData.poi_id);
                //selecting wishlist
                RiderAllotmentData rideAllotmentData = new RiderAllotmentData();
                rideAllotmentData.isFromGoogle = false;
                rideAllotmentData.MerchantID = mMapData.poi_id;
                rideAllotmentData.MerchantCategory = "-1";
                FragmentManager fmFragmentManager = getChildFragmentManager();
                FragmentTransaction fmfTransact = fmFragmentManager.beginTransaction();
                mFragmentWishlist = FragmentWishlist.getInstance(rideAllotmentData);
                fmfTransact.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                fmfTransact.replace(R.id.cont, mFragmentWishlist, "FragmentWishlist");
                // show after replace keeps the new child visible even if it was hidden before.
                fmfTransact.show(mFragmentWishlist);
                fmfTransact.commit();
            } else if (fragmentPosition == recorder) {
                selected = recorder;
                new SharedPreferencesHandler(getContext()).saveLastPoiId(mMapData.poi_id);
                //Sending data to new booking frag
                RiderAllotmentData rideAllotmentData = new RiderAllotmentData();
                rideAllotmentData.isFromGoogle = false;
                rideAllotmentData.MerchantID = mMapData.poi_id;
                rideAllotmentData.MerchantCategory = "-1";
                //Creating new instance
                FragmentManager fmFragmentManager = getChildFragmentManager();
                FragmentTransaction fmfTransact = fmFragmentManager.beginTransaction();
                mFragmentVoiceMemo = FragmentVoiceMemo.getInstance(rideAllotmentData);
                fmfTransact.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                fmfTransact.replace(R.id.cont, mFragmentVoiceMemo, "FragmentVoiceMemo");
                fmfTransact.show(mFragmentVoiceMemo);
                fmfTransact.commit();
            }
        } catch (NullPointerException npExc) {
            npExc.printStackTrace();
        }

    }

    /*
Set similar suggetion
 */
    void loadRelatedMerchants() {
        // Does nothing when no merchant is set.
        if (mMapData != null) {
            /*
            Getting reated merchants ids
             */
            try {
                // related_pois holds a JSON array string. Each of the first totalClubbed entries
                // must hold poi_id, poi_image and poi_name; getString throws on a missing key,
                // which ends the loop early.
                String relatedMerchantsStr = mMapData.related_pois;

                JSONArray relatedMerchants = new JSONArray(relatedMerchantsStr);
                Log.i("showClubbedData", " total:" + relatedMerchants.length());
                /*
                at most three suggestions are shown
                 */
                int totalClubbed = 3;
                // Shows at most three suggestions: 5 related merchants give 3 rows, 2 give 2. Rows
                // beyond the count are hidden, and so are the suggestions when there are none.
                if (relatedMerchants.length() <= 3) {
                    totalClubbed = relatedMerchants.length();
                }
                for (int i = 0; i < totalClubbed; i++) {
                    Log.i("showClubbedData", " Clubbed loop count - all: " + i);
                    POI_Data relatedMerchant = new POI_Data();
                    JSONObject relatedMerchantsObj = relatedMerchants.getJSONObject(i);
                    relatedMerchant.poi_id = relatedMerchantsObj.getString("poi_id");
                    relatedMerchant.poi_image_url = relatedMerchantsObj.getString("poi_image");
                    relatedMerchant.poi_name = relatedMerchantsObj.getString("poi_name");
                    Log.i("loadRelatedMerchants", "poi_id " + relatedMerchant.poi_id +
                            " poi_image " + relatedMerchant.poi_image_url + " poi_name: "
                            + relatedMerchant.poi_name);
                    //setting dta
                    if (i == 0) {
                        // The index picks the row: 0, 1 and 2 fill the image, text and tag of the
                        // first, second and third row. Picasso loads each image.
                        Picasso.get().load(relatedMerchant.poi_image_url).into(similar1IV);
                        similar1TV.setText(relatedMerchant.poi_name);
                        similarLL1.setTag(relatedMerchant.poi_id);
                    } else if (i == 1) {
                        Picasso.get().load(relatedMerchant.poi_image_url).into(similar2IV);
                        similar2TV.setText(relatedMerchant.poi_name);
                        similarLL2.setTag(relatedMerchant.poi_id);

                    } else if (i == 2) {
                        Picasso.get().load(relatedMerchant.poi_image_url).into(similar3IV);
                        similar3TV.setText(relatedMerchant.poi_name);
                        similarLL3.setTag(relatedMerchant.poi_id);
                    }
                }
                // Row one has no visibility rule of its own; it shows whenever the container does.
                similarSuggestionsLL.setVisibility(totalClubbed > 0 ? View.VISIBLE : View.GONE);
                similarLL2.setVisibility(totalClubbed > 1 ? View.VISIBLE : View.GONE);
                similarLL3.setVisibility(totalClubbed > 2 ? View.VISIBLE : View.GONE);
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
        }

    }

    /*
setting icon
 */
    private void setBackground(ImageView imageVieww, int id) {
        Drawable drawableBackground;
        Drawable drawableImg = getResources().getDrawable(R.drawable.ic_medical);
        if (id == 100) {
            drawableBackground = getResources().getDrawable(R.drawable.ic_medical);
        } else if (id == 101) {
            drawableBackground = getResources().getDrawable(R.drawable.ic_food);
        } else if (id == 102) {
            drawableBackground = getResources().getDrawable(R.drawable.ic_grocery);
        } else if (id == 103) {
            drawableBackground = getResources().getDrawable(R.drawable.ic_stationary);
        } else if (id == 104) {
            drawableBackground = getResources().getDrawable(R.drawable.ic_dairy);
        } else if (id == 105) {
            drawableBackground = getResources().getDrawable(R.drawable.ic_others);
        } else if (id == 199) {
            drawableBackground = getResources().getDrawable(R.drawable.ic_local_thela);
        } else if (id == 200) {
            drawableBackground = getResources().getDrawable(R.drawable.ic_tea);
        } else if (id == 201) {
            drawableBackground = getResources().getDrawable(R.drawable.ic_omlet);
        } else if (id == 202) {
            drawableBackground = getResources().getDrawable(R.drawable.ic_maggi);
        } else if (id == 0) {
            drawableBackground = getResources().getDrawable(R.drawable.ic_favourite_active);
        }
    }


    /*
    any destination decision
     */
    private void home() {
        // Reads the stored ride state. For 101, 102, 151, 5100 or 251 it broadcasts a bottom tab
        // selection of -1. For any other state it passes 101 and then 151 to the host activity, in
        // that order.
        RideStatusData rideData = new SharedPreferencesHandler(getContext()).readRideStatus();
        int currentState = rideData.rideSatus;

        /*
        finding the state
         */
        if (currentState == 101 || currentState == 102 || currentState == 151
                || currentState == 5100 || currentState == 251) {
            Log.i("homeTap", "showClubbed: " + currentState);
            //Setting bottom nav view to select new selection
            Intent intent = new Intent("com.syvitra.madhatters.SET_BOTTOM_TAB_SELECTION");
            intent.putExtra("selectedTab", -1);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        } else {
            //showing main screen
            Log.i("homeTap", "showCurrent: " + currentState);
            mFragmentToggleListener.doFragmentToggle(101);
            mFragmentToggleListener.doFragmentToggle(151);
        }
    }
}
