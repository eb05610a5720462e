/*
 * A bottom-sheet cart for a direct delivery booking. It lists the products picked on the home
 * screen, totals their quantity and cost plus a stored delivery charge, and fills in the delivery
 * address from the current location. It then posts a booking request. The product map set through
 * setData is the shared state: item callbacks edit it, send it back to DirectBookingHome and
 * recompute the summary. Booking serializes the map into the stored ride status, and onResponse
 * turns a successful reply into a ride record, a polling service and the RiderAllotment screen.
 * setData must run before the sheet resumes, because onResume's summary iterates the map.
 */
package com.syvitra.fragments.Delivery.DirectBooking;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.deliveryCartAdapter;
import com.syvitra.DataModels.HyperlocalVerticalData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.ForegroundService_Distribution;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.RiderAllotment;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.MerchantItemSelectionListener;
import com.syvitra.interfaces.addressResultListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object plays three roles: it is the click listener for the close and confirm controls, the
 * response listener of its ApiCallHandler, and the selection listener passed to the cart adapter.
 */
public class DirectBookingCart extends BottomSheetDialogFragment
        implements View.OnClickListener, ApiResponseListener, MerchantItemSelectionListener {

    private static boolean newInstance = false;
    /**
     * Single instance returned by getInstance; because it is static, the fragment and its cart map
     * outlive one showing of the sheet.
     */
    private static DirectBookingCart mThis;
    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;
    private ApiCallHandler takeCashApiCall;
    private RecyclerView deliveryCartRV;
    private ImageView cancelBT;
    private EditText addressET;
    private CircleImageView changeAddressCIV;
    private Button bookNow;
    private ProgressDialogCustom progressDialog;
    deliveryCartAdapter mAdapter;
    /**
     * Cart contents keyed by product_code, so a product appears at most once. This map is what
     * totals and the wish-list JSON are built from.
     */
    private HashMap<String , HyperlocalVerticalData.Product> mCartDataHM;
    /**
     * List form of the map's values for the adapter; its order is HashMap iteration order, not the
     * order items were picked.
     */
    private ArrayList<HyperlocalVerticalData.Product> mCartDataAL;
    private TextView merchantAddressTV;
    private TextView merchantNameTV;
    private TextView distanceTV;

    private Bitmap outletBmp;
    private CircleImageView outletIV;
    private TextView totalCost, totalItems , deliveryTV, discountTV, grandTotalTV;
    private TextView totalCostLbl, totalItemsLbl, deliveryLbl, discountLbl, grandTotalLbl, costLbl;


    /**
     * Keeps a reference to the caller's map rather than a copy, so onItemSelected and
     * onItemRemoved edit that same map. A null argument throws at entrySet.
     */
    public void setData(HashMap<String , HyperlocalVerticalData.Product> HM){
        mCartDataHM = HM;
        mCartDataAL = new ArrayList<>();
        for (Map.Entry<String, HyperlocalVerticalData.Product> entry : mCartDataHM.entrySet()) {
            mCartDataAL.add(entry.getValue());
        }
    }

    /**
     * Creates a new instance of this fragment, only once
     */
    public static DirectBookingCart getInstance() {
        // The first call creates and caches the fragment; every later call returns that same
        // object with whatever cart it last held.
        if (mThis == null) {
            mThis = new DirectBookingCart();
            newInstance = false;
            Log.i("RideInvoice!", "instantiated");
        } else {
            Log.i("RideInvoice!", "passed");
        }
        return mThis;
    }

    /**
     * Builds the sheet's views and wires listeners once per dialog creation; onResume and
     * getListSummary use the views found here, so they depend on this having run first.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        @SuppressLint("InflateParams") View contentView = View.inflate(getContext(), R.layout.fragment_direct_booking_cart, null);
        dialog.setContentView(contentView);

        // The inflated view's parent is the bottom-sheet container inside a CoordinatorLayout, and
        // its layout params carry the sheet behavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        ((View)contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // Hooking the callback lets a swipe that hides the sheet also dismiss the fragment.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        // Replies for requests made through this handler come back to onResponse or onError,
        // tagged with the request-type string given at post time.
        takeCashApiCall = new ApiCallHandler(getContext(), this);
        bottomSheet = (View) contentView.getParent();

        deliveryCartRV = (RecyclerView) contentView.findViewById(R.id.searchRV);

        cancelBT = (ImageView) contentView.findViewById(R.id.close);

        addressET = (EditText) contentView.findViewById(R.id.addressET);

        changeAddressCIV = (CircleImageView) contentView.findViewById(R.id.changeAddress);
        bookNow = (Button) contentView.findViewById(R.id.confirmBooking);
        merchantAddressTV = (TextView) contentView.findViewById(R.id.merchantAddress);
        merchantNameTV = (TextView) contentView.findViewById(R.id.merchantName);
        distanceTV = (TextView) contentView.findViewById(R.id.distanceTV);
        outletIV = (CircleImageView) contentView.findViewById(R.id.outletIV);

        totalCost = (TextView) contentView.findViewById(R.id.totalCost);
        totalItems = (TextView) contentView.findViewById(R.id.totalItems);
        deliveryTV = (TextView) contentView.findViewById(R.id.deliveryCharges);
        discountTV = (TextView) contentView.findViewById(R.id.discountTV);
        grandTotalTV = (TextView) contentView.findViewById(R.id.grandTotalTV);
        totalCostLbl = (TextView) contentView.findViewById(R.id.totalCostLbl);
        totalItemsLbl = (TextView) contentView.findViewById(R.id.totalItemsLbl);
        deliveryLbl = (TextView) contentView.findViewById(R.id.deliveryChargesLbl);
        discountLbl = (TextView) contentView.findViewById(R.id.discountLbl);
        grandTotalLbl = (TextView) contentView.findViewById(R.id.grandTotalLbl);
        costLbl = (TextView) contentView.findViewById(R.id.costLbl);

        // onClick tells these controls apart by view id.
        cancelBT.setOnClickListener(this);
        changeAddressCIV.setOnClickListener(this);
        bookNow.setOnClickListener(this);
        progressDialog = new ProgressDialogCustom(getActivity());

        takeCashApiCall = new ApiCallHandler(getContext(), this);
        // The peek height is in pixels; a value this large lets the collapsed sheet show its whole
        // content rather than a strip.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setPeekHeight(4500);

        // When a location fix exists, it is reverse-geocoded and used as the delivery (end)
        // address. If there is none, the field stays as it is and booking uses whatever end
        // address is already stored.
        LocationHandler mLocationHandler = new LocationHandler(getContext());
        Location currentLoc = mLocationHandler.getNewLocation();
        if (currentLoc != null) {
            Log.i("AddressFinder-1", "loc not null");
            final LatLng mLatLng = new LatLng(currentLoc.getLatitude(), currentLoc.getLongitude());
            // The progress dialog stays up until the geocoder's callback dismisses it.
            progressDialog.show();
            AddressFinder mAddressFinder = new AddressFinder(getContext(), mLatLng, new addressResultListener() {
                @Override
                public void onAddressRead(String address) {
                    progressDialog.dismiss();
                    Log.i("AddressFinder-2", "Address: " + address);

                    // Only an address that passes the validity check is stored. Coordinates are
                    // saved as text by string concatenation, for example 12.97 becomes "12.97",
                    // and createbookingApiRequest later sends them as end_lat and end_lon.
                    if (GlobalMethods.isValidAddress(address)) {
                        RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                        mRideStatusData.End_address = address;
                        mRideStatusData.End_lat = mLatLng.latitude + "";
                        mRideStatusData.End_lon = mLatLng.longitude + "";

                        new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);
                        addressET.setText(mRideStatusData.End_address.trim());
                    }
                }
            });
            mAddressFinder.execute();
        } else {
            Log.i("AddressFinder-1", "loc null");
        }


    }



    /**
     * Turning STATE_HIDDEN into dismiss removes the fragment instead of leaving a hidden dialog
     * attached; slide movement needs no handling.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * The adapter is rebuilt on every resume from mCartDataAL. Passing this fragment as the
     * listener routes quantity changes back to onItemSelected and onItemRemoved. A span count of 1
     * gives a single-column list.
     */
    @Override
    public void onResume() {
        super.onResume();

        mAdapter = new deliveryCartAdapter(mCartDataAL, getContext(), this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mLayoutManager.setAutoMeasureEnabled(false);
        deliveryCartRV.setLayoutManager(mLayoutManager);
        deliveryCartRV.setAdapter(mAdapter);
        DividerItemDecoration itemDecor = new DividerItemDecoration(deliveryCartRV.getContext(), DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        // Fills the totals from mCartDataHM; if setData has not run, the map is null and this
        // throws.
        getListSummary();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;

            case R.id.confirmBooking:
                // An empty cart only shows a toast; no request is sent.
                if(mCartDataAL.size()>0)
                    createbookingApiRequest();
                else
                    Toast.makeText(getContext(), "Please add products to continue", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onResponse(String response, String RequestType) {

        // Only the booking request tag is handled; replies tagged otherwise are ignored.
        if (RequestType.compareToIgnoreCase("book_ride_new4_test.php") == 0) {
            Log.i("onResponseDeliv", "" + response);
            progressDialog.dismiss();
            try {
                JSONObject mJSONObject = new JSONObject(response);
                int responseNo = mJSONObject.getInt("response");
                // A "response" of 1 means the booking was accepted and carries booking_id and otp.
                // Any other value closes the sheet and shows the no-rider dialog. A malformed
                // reply or missing key ends in the JSONException handler with the sheet left open.
                if (responseNo == 1) {
                    String rideID = mJSONObject.getString("booking_id");
                    String otp = mJSONObject.getString("otp");
                    // The status code, booking id and OTP are changed on one read copy and saved
                    // in a single write.
                    RideStatusData dataToSave = new SharedPreferencesHandler(getContext()).readRideStatus();
                    dataToSave.rideSatus = 153;
                    dataToSave.rideID = rideID;
                    dataToSave.otp_customerRequest = otp;

                    new SharedPreferencesHandler(getContext()).saveRideStatus(dataToSave);
                    // Starts the distribution service with the polling action so it runs after the
                    // sheet closes.
                    Intent serviceIntent = new Intent(getContext(), ForegroundService_Distribution.class);
                    serviceIntent.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                    getContext().startService(serviceIntent);
                    dismiss();
                    try {
                        // Writes the bike_cart drawable as a PNG into the app-private file
                        // map_snap.png, replacing any earlier one; PNG is lossless, so the quality
                        // argument has no effect. RiderAllotment opens and the host activity
                        // finishes only if this block completes; any exception here is logged and
                        // navigation does not happen.
                        FileOutputStream stream = getContext().openFileOutput("map_snap.png", Context.MODE_PRIVATE);
                        Bitmap bmp = null;
                        bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bike_cart);

                        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

                        stream.close();


                        Intent mIntent = new Intent(getContext(), RiderAllotment.class);
                        getContext().startActivity(mIntent);
                        getActivity().finish();
                    } catch (Exception e) {
                        Log.i("onSnapshotReady", "Error");
                        e.printStackTrace();
                    }
                } else {
                    dismiss();
                    showNoRiderDialog();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Repeats the dismissal so the progress dialog also closes when parsing fails.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(String error, String RequestType) {
        Log.i("onError", "" + error);
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemSelected(HyperlocalVerticalData.Product mProduct) {
        // The map is created lazily so a selection can arrive before any cart was set.
        if(mCartDataHM==null)
        {
            Log.i("getListSummary","new");
            mCartDataHM = new HashMap<>();
        }
        Log.i("getListSummary","key: " + mProduct.product_code);
        // put replaces an existing entry with the same product_code, so a changed quantity
        // overwrites the product instead of adding a second row.
        mCartDataHM.put(mProduct.product_code,mProduct);
        Log.i("getListSummary","size: " + mCartDataHM.size());
        // Sends the whole map to the home screen so both views show the same cart, then recomputes
        // totals here.
        DirectBookingHome.getInstance().receiveUpdateFromCart(mCartDataHM);

        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onItemRemoved(HyperlocalVerticalData.Product mProduct) {
        // Removal is by product_code; a code not in the map leaves it unchanged.
        mCartDataHM.remove(mProduct.product_code);
        DirectBookingHome.getInstance().receiveUpdateFromCart(mCartDataHM);
        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());
    }

    /**
     * Rebuilds mCartDataAL from the map while summing quantities and quantity times price.
     * Example: quantity 2 at 50.0 plus quantity 1 at 30.0 gives 3 items and an estimated cost of
     * 130.0. With a delivery charge of 40, the grand total is 170.0.
     */
    private void getListSummary() {
        mCartDataAL = new ArrayList<>();
        int totalQty = 0;
        double estimatedCost = 0;
        for (Map.Entry<String, HyperlocalVerticalData.Product> entry : mCartDataHM.entrySet()) {
            HyperlocalVerticalData.Product pro = entry.getValue();
            int qty = pro.selectedVariant.quantity;
            totalQty += qty;
            double price = pro.selectedVariant.Price;
            estimatedCost += (qty * price);
            Log.i("getListSummary", pro.product_name);
            Log.i("getListSummary", "key- " + entry.getKey());
            mCartDataAL.add(pro);
        }

        // Falls back to a default delivery charge when the stored one is not a number
        try {
            // The parsed value is thrown away; this call only tests whether the stored text is
            // numeric before it is read again below.
            Double.valueOf(new SharedPreferencesHandler(getContext()).readRideStatus().serviceCost);
        } catch (NumberFormatException e) {
            RideStatusData mRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
            mRideStatusData.serviceCost = "40";
            new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatusData);
            e.printStackTrace();
        }
        // Read again after the possible repair above, so a non-numeric stored value has already
        // become "40".
        double serviceCost = Double.valueOf(new SharedPreferencesHandler(getContext()).readRideStatus().serviceCost);

        totalItemsLbl.setText("Total Items: ");
        totalItems.setText("" + totalQty);
        totalCostLbl.setText("Estimated Cost: ");
        // Amounts are shown as the currency string resource followed by the double's default text,
        // for example 130.0 rather than 130.
        totalCost.setText("" + getContext().getString(R.string.Rs) + " " + estimatedCost);
        deliveryLbl.setText("Delivery Charges(Including Taxes) :");
        deliveryTV.setText("" + getContext().getString(R.string.Rs) + " " + (serviceCost));
        grandTotalLbl.setText("");
        grandTotalTV.setText("" + getContext().getString(R.string.Rs) + " " + (estimatedCost + (serviceCost) - 0.0));
    }

    /**
     * Saves the cart as JSON in the ride status, then reads the status back so the form uses the
     * saved copy. Only the start address is validated here; the end fields are sent as stored.
     */
    private void createbookingApiRequest() {
        progressDialog.show();
        RideStatusData rideStat = new SharedPreferencesHandler(getContext()).readRideStatus();
        rideStat.wishListStr = getInWishListFormat();
        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStat);
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        if (getContext() != null) {
            if (GlobalMethods.isValidAddress(rideStatusData.Start_address)) {
                progressDialog.show();
                HashMap<String, String> formData = new HashMap<>();
                formData.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                formData.put("start_address", "" + rideStatusData.Start_address);
                formData.put("start_lat", "" + rideStatusData.Start_lat);
                formData.put("start_lon", rideStatusData.Start_lon);
                formData.put("start_provider", rideStatusData.Start_Provider);
                formData.put("start_accuracy", "" + rideStatusData.Start_Accuracy);
                formData.put("end_address", "" + rideStatusData.End_address);
                formData.put("end_lat", rideStatusData.End_lat);
                formData.put("end_lon", rideStatusData.End_lon);
                formData.put("end_provider", "" + rideStatusData.End_Provider);
                formData.put("end_accuracy", "" + rideStatusData.End_Accuracy);
                formData.put("is_paid", "" + rideStatusData.isBillPaid);
                // The coupon code comes from the app-wide applied coupon, not from anything on
                // this sheet.
                formData.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));

                // The third argument is the tag that onResponse matches to recognise the booking
                // reply.
                takeCashApiCall.postRequest("https://booking-api.example/book_ride_new4_test.php", formData, "book_ride_new4_test.php");
            } else {
                // Without a valid start address nothing is posted; the progress dialog closes and
                // a snackbar anchored to the address field explains why.
                progressDialog.dismiss();
                GlobalMethods.showSnackBar(addressET, "Delivery address is required to proceed, please check...", getContext());
            }
        }
    }

    /**
     * Because the dialog is not cancelable, the user must press Ok, which only closes it. The
     * greeting uses the stored customer name.
     */
    void showNoRiderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle("Flooded with bookings");
        String message = "Dear " + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerName
                + "\n\n" +
                "We are flooded with bookings in your area. Please try again after some time.\n\nYou can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request.";
        builder.setMessage(message);
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Builds a JSON array with one object per cart entry, holding product fields and the selected
     * variant's price, quantity, code and description. An entry that raises JSONException is left
     * out without stopping the rest, and an empty cart gives "[]".
     */
    private String getInWishListFormat() {

        JSONArray array = new JSONArray();

        for (Map.Entry<String, HyperlocalVerticalData.Product> entry : mCartDataHM.entrySet()) {

            HyperlocalVerticalData.Product dc = entry.getValue();


            try {
                JSONObject object = new JSONObject();
                object.put("product_code", dc.product_code);
                object.put("product_name", dc.product_name);
                object.put("brand_name", dc.brand_name);
                object.put("product_image", dc.product_image);
                object.put("price", dc.selectedVariant.Price);
                object.put("quantity", dc.selectedVariant.quantity);
                object.put("variant_code", dc.selectedVariant.variant_code);
                object.put("variant_description", dc.selectedVariant.variant_description);
                object.put("wishlistImg", "");
                array.put(object);

            } catch (
                    JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    /**
     * Picks a category drawable by id. Ids 100 to 105, 199, 200 to 202 and 0 each have their own
     * icon, and any other id keeps the ic_medical default, the same icon as 100.
     */
    private void setBackground(ImageView img, int catId) {
        Drawable imgToSet = getResources().getDrawable(R.drawable.ic_medical);
        if (catId == 100) {
            imgToSet = getResources().getDrawable(R.drawable.ic_medical);
        } else if (catId == 101) {
            imgToSet = getResources().getDrawable(R.drawable.ic_food);
        } else if (catId == 102) {
            imgToSet = getResources().getDrawable(R.drawable.ic_grocery);
        } else if (catId == 103) {
            imgToSet = getResources().getDrawable(R.drawable.ic_stationary);
        } else if (catId == 104) {
            imgToSet = getResources().getDrawable(R.drawable.ic_dairy);
        } else if (catId == 105) {
            imgToSet = getResources().getDrawable(R.drawable.ic_others);
        } else if (catId == 199) {
            imgToSet = getResources().getDrawable(R.drawable.ic_local_thela);
        } else if (catId == 200) {
            imgToSet = getResources().getDrawable(R.drawable.ic_tea);
        } else if (catId == 201) {
            imgToSet = getResources().getDrawable(R.drawable.ic_omlet);
        } else if (catId == 202) {
            imgToSet = getResources().getDrawable(R.drawable.ic_maggi);
        } else if (catId == 0) {
            imgToSet = getResources().getDrawable(R.drawable.ic_favourite_active);
        }
    }


}
