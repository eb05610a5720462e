/*
 * Shows a merchant's menu in an expanded bottom sheet, lets the customer build a food order, takes
 * payment and then books a hyperlocal delivery. Setup sends the menu and wallet requests through
 * one ApiCallHandler, and every reply comes back to onResponse, which branches on the request tag;
 * a successful or unparsable wallet reply chains a free-ride count request. The menu adapter
 * reports selections through onMenuUpdate, validateMenu turns them into a JSON item list, and the
 * FoodCart sheet calls back one of the pay methods. Each payment path records its outcome in
 * paymentStatus, and handlePaymentResult turns a success into the booking request: the wallet path
 * calls it directly, while the others wait for onResume or the paid-online broadcast. setMapData
 * must be called before the dialog is set up, because the first request reads the merchant id from
 * it.
 */
package com.syvitra.fragments.Food;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.syvitra.Adapters.FoodMenuAdapter_2;
import com.syvitra.SyvitraApplication;
import com.syvitra.DataModels.AddressData;
import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.FoodCartData;
import com.syvitra.DataModels.FoodMenuSelectionData;
import com.syvitra.DataModels.HyperlocalData;
import com.syvitra.DataModels.MenuData;
import com.syvitra.DataModels.POI_Data;
import com.syvitra.DataModels.RedeemCouponData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.ForegroundService_Distribution;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.ConstantFields;
import com.syvitra.Utills.GenerateRandomString;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.cc_avenue.activity.WebViewActivity;
import com.syvitra.cc_avenue.utility.ServiceUtility;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.fragments.BottomTab;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FoodCartEventListener;
import com.syvitra.interfaces.FoodMenuSelectionListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.addressResultListener;
import com.syvitra.interfaces.addressResultListenerAddressObj;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet that is also the listener for API replies, menu selection changes and cart payment
 * choices, so all three flows share the fields below.
 */
public class Food_Confirmation_Merchant extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener, FoodMenuSelectionListener, FoodCartEventListener {

    private ImageView favIV;
    //Parameters
    private double bill_amount = 0;
    /**
     * Amount handed over by the cart's pay callbacks; it is sent as grand_total to the wallet
     * transaction request, and for wallet payments it replaces bill_amount when the booking is
     * created.
     */
    private double sendbill_amount = 0;

    /**
     * Set in onResume and cleared in onPause; the paid-online receiver handles a result right away
     * only while this is true, otherwise onResume does it later.
     */
    private boolean isResumed = false;
    /**
     * Payment outcome waiting to be handled: -1 means nothing pending, 109 runs the booking path
     * and 110 shows the failure dialog in handlePaymentResult. It is set by the Paytm callback,
     * the wallet reply or the paid-online broadcast.
     */
    private int paymentStatus = -1;
    /**
     * JSON array of the chosen items, built by validateMenu, e.g. [{"itemName":"Dal
     * Makhni","itemQuantity":2,"itemPrice":200}]. It is read back by the cart, the order message
     * and the booking request.
     */
    private String itemListStr = "";
    /**
     * Wallet balance as the server string; "0" until the wallet reply arrives, and also when the
     * array is empty, the value is "null", or the reply cannot be parsed.
     */
    private String walletBalace = "0";
    /**
     * Free-ride count from the "freerides.php" reply, also saved to shared preferences.
     */
    Integer free_ride_count = 0;
    /**
     * Tax percentages and flat delivery charge used by getConfirmOrderMessage; the
     * "usefreeride_test.php" success branch sets all three to 0.
     */
    Double cgst_val = 2.5, sgst_val = 2.5, delivery_charge_val = 40.0;
    /**
     * Nine-character random order id made in onPayPaytm; it is sent with the checksum request and
     * reused as ORDER_ID and in the callback URL of the transaction.
     */
    private String trans_id = "";
    /**
     * Which pay callback ran ("online", "paytm" or "wallet"); createbookingApiRequest checks only
     * for "wallet".
     */
    private String paid_via = "";
    //for subscription
    private Boolean subscription_food = false;
    /**
     * Percentage picked from the wallet balance tiers in the "wallet.php" reply, and cleared by
     * the free-ride reply.
     */
    private double subscription_discount = 0;

    /**
     * Single shared instance handed out by getInstance; it lives as long as the process, so field
     * values such as paymentStatus carry over between showings.
     */
    private static Food_Confirmation_Merchant mThis;
    /**
     * Guards against registering the paid-online receiver twice: setupDialog registers it only
     * while this is false, and onDestroyView clears it after unregistering.
     */
    private static boolean newInstance;

    Dialog OrderConfirmationDialog;

    private CircleImageView outletIV;

    /**
     * Behavior of the sheet's parent view, set up in setupDialog.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    private TextView merchantNameTV, merchantAddressTV, distanceTV;
    private TextView itemCountTV, itemCostTV, viewCartTV;
    private TextView couponAppliedTV;
    private TextView taxesLbl;
    private EditText deliveryAddressET;
    private RelativeLayout viewCartRL;
    private ExpandableListView menuELV;
    /**
     * Adapter over listDataHeader and listDataChild; validateMenu reads the current quantities
     * back from it, so it must exist before the cart button is used.
     */
    private FoodMenuAdapter_2 mFoodMenuAdapter;
    /**
     * Maps each menu header to its items; prepareListData fills it, and validateMenu replaces it
     * with the adapter's copy.
     */
    private HashMap<String, List<MenuData>> listDataChild;
    /**
     * Group headers in server order; prepareListData uses each one to look up the matching item
     * array.
     */
    private List<String> listDataHeader;

    private ConstraintLayout confirmOrderCL;

    private ImageView closeIV, categoryImage, arrowIV;

    private Button couponBT;

    /**
     * Number of requests started with the progress dialog shown and not yet answered.
     * getMenuDetails, getWalletBalance, getfreeRides and paytmGetCheckSumRequest add one, and
     * onResponse removes one for every reply. Setup starts at 2; the menu reply brings it to 1,
     * and the wallet reply brings it to 0 and then back to 1 through getfreeRides.
     */
    int progressDialogShowCounter = 0;

    /**
     * Lazily creates the shared instance. newInstance is reset only on that first creation, so
     * later calls return the same fragment without touching the receiver guard.
     */
    @SuppressWarnings("unused")
    public static Food_Confirmation_Merchant getInstance() {
        if (mThis == null) {
            mThis = new Food_Confirmation_Merchant();
            newInstance = false;
            Log.i("FoodMenu!", "instantiated");
        } else {
            Log.i("FoodMenu!", "passed");
        }
        return mThis;
    }

    /**
     * Merchant being shown, set through setMapData; getMenuDetails, populateData, the favourite
     * toggle and the booking request all read it without a null check, except populateData.
     */
    private POI_Data mMapData;
    private ProgressDialogCustom progressDialog;
    private View bottomSheet;

    /**
     * One handler for every POST in this class; replies come back to onResponse or onError with
     * the tag given in postRequest.
     */
    private ApiCallHandler confirmBookingApiCall;

    /**
     * Builds the sheet, wires the views and listeners, registers the broadcast receivers, then
     * starts the menu and wallet requests. It runs each time the dialog is created, so the coupon
     * receiver is registered on every setup, and onDestroyView removes it.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        Log.i("appFlow", "setupDialog!");

        // The content view is inflated with no parent; its parent only exists after
        // setContentView, which the next lines need for the sheet behavior.
        View container = View.inflate(getContext(), R.layout.food_fragment_booking_confirmation_merchant, null);

        dialog.setContentView(container);

        // The sheet's behavior sits on the CoordinatorLayout params of the container's parent, not
        // on the container itself.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) container.getParent()).getLayoutParams();

        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        ((View) container.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // The state callback is attached only when the parent really uses a BottomSheetBehavior,
        // so the cast cannot fail.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) container.getParent();

        closeIV = (ImageView) container.findViewById(R.id.close);

        menuELV = (ExpandableListView) container.findViewById(R.id.menuELV);

        outletIV = (CircleImageView) container.findViewById(R.id.outletIV);

        merchantNameTV = (TextView) container.findViewById(R.id.merchantName);
        merchantAddressTV = (TextView) container.findViewById(R.id.merchantAddress);
        distanceTV = (TextView) container.findViewById(R.id.distanceTV);

        deliveryAddressET = (EditText) container.findViewById(R.id.droppingAddress);

        couponAppliedTV = (TextView) container.findViewById(R.id.coupnAppliedTV);
        couponBT = (Button) container.findViewById(R.id.coupons);

        favIV = (ImageView) container.findViewById(R.id.favIv);

        //ViewCart Parameters..
        categoryImage = (ImageView) container.findViewById(R.id.categoryImage);
        confirmOrderCL = (ConstraintLayout) container.findViewById(R.id.confirmOrderCL);
        itemCountTV = (TextView) container.findViewById(R.id.itemCount);
        itemCostTV = (TextView) container.findViewById(R.id.itemCost);
        taxesLbl = (TextView) container.findViewById(R.id.taxesLbl);


        viewCartRL = (RelativeLayout) container.findViewById(R.id.viewCartRL);
        viewCartTV = (TextView) container.findViewById(R.id.lblViewCart);

        arrowIV = (ImageView) container.findViewById(R.id.arrowIV);

        viewCartRL.setOnClickListener(this);
        couponBT.setOnClickListener(this);

        closeIV.setOnClickListener(this);

        // A null key listener keeps the delivery address field from being edited by typing; it is
        // filled from the located address or the place picker.
        deliveryAddressET.setKeyListener(null);

        favIV.setOnClickListener(this);

        // Peek height 2400 with STATE_EXPANDED and hideable false keep the sheet fully open; the
        // callback still dismisses it if it ever reaches STATE_HIDDEN.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setPeekHeight(2400);

        // The handler needs this fragment as its response listener, so it is created before any
        // request below.
        confirmBookingApiCall = new ApiCallHandler(getContext(), this);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mBottomSheetBehavior.setHideable(false);

        progressDialog = new ProgressDialogCustom(getActivity());

        // The coupon receiver updates the coupon button and label while the sheet is open.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newCouponAppliedReceiver, new IntentFilter("com.syvitra.madhatters.ACTION_COUPON_ACTION"));
        // The paid-online receiver is registered once per view lifetime, even if setupDialog runs
        // again before onDestroyView.
        if (!newInstance) {
            newInstance = true;
            Log.i("RideInvoice", "registered: ACTION_PAID_ONLINE");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newPaidOnlineReceiver, new IntentFilter("com.syvitra.madhatters.ACTION_PAID_ONLINE"));
        }

        try
        {
            // Stays null if the host activity does not implement FragmentToggleListener; the
            // exception is swallowed on purpose.
            mFragmentToggleListener = ((FragmentToggleListener) getActivity());      //Will work if activity implements custom interface
        }
        catch (ClassCastException e)
        {
        }

        // Both requests raise progressDialogShowCounter, so the progress dialog stays up until
        // both replies have come back.
        getMenuDetails();
        getWalletBalance();
    }

    /**
     * Asks for the merchant's menu by poi_id. The reply, tagged "menulist.php", is parsed by
     * prepareListData and then shown through the adapter.
     */
    private void getMenuDetails() {
        progressDialog.show();
        progressDialogShowCounter++;

        HashMap<String, String> params;
        params = new HashMap<>();

        params.put("merchant_id", mMapData.poi_id);

        //Url, Params, Tag
        confirmBookingApiCall.postRequest("https://api.example/menulist.php", params, "menulist.php");

    }


    // Check wallet balance
    private void getWalletBalance() {
        // Posts the customer id read from shared preferences. The "wallet.php" reply sets
        // walletBalace and the subscription tier, then calls getfreeRides.
        progressDialog.show();
        progressDialogShowCounter++;
        SharedPreferencesHandler mSharedPreferencesHandler = new SharedPreferencesHandler(getActivity().getApplicationContext());
        String customerID = mSharedPreferencesHandler.readCustomerProfile().customerID;

        HashMap<String, String> params;
        params = new HashMap<>();

        params.put("member_id", customerID);
        Log.i("member_id", customerID + "");
        //Url, Params, Tag
        confirmBookingApiCall.postRequest("https://api.example/wallet.php", params, "wallet.php");
    }



    /**
     * Dismisses the fragment if the sheet is ever hidden, so the fragment does not stay alive
     * behind an invisible sheet.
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
     * Handles the cart bar, close, coupon and favourite buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.viewCartRL:                //Show order confirmation dialog
                // validateMenu also rebuilds itemListStr, which showOrderConfirmationDialog
                // parses, so it must run first.
                if (validateMenu())
                    showOrderConfirmationDialog();
                else {
                    Toast.makeText(getContext(), "Please create your order to continue...", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.close:
                dismiss();

                break;
            case R.id.coupons:
                // 204 is passed to the host activity, which chooses the screen to show; this
                // fragment stays open.
                mFragmentToggleListener.doFragmentToggle(204);
                break;

            case R.id.favIv:
                // This request does not raise progressDialogShowCounter; the "favourite.php"
                // branch dismisses the dialog itself.
                progressDialog.show();
                HashMap<String, String> params = new HashMap<>();
                params.put("customer_id", "" + new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                params.put("poi_id", "" + mMapData.poi_id);
                // Sends the opposite of the current flag; the reply branch then flips the cached
                // map data to match.
                params.put("is_favourite", "" + !mMapData.isFavourite);
                confirmBookingApiCall.postRequest("https://api.example/favourite.php", params, "favourite.php");
                break;

        }
    }

    /**
     * First step of the Paytm flow: asks the server for a CHECKSUMHASH for trans_id, and the reply
     * branch passes it to paytmStartTransaction.
     */
    private void paytmGetCheckSumRequest() {
        progressDialog.show();
        progressDialogShowCounter++;
        RideStatusData rs_Share = new SharedPreferencesHandler(getContext()).readRideStatus();
        CustomerProfileData customerProfile = new SharedPreferencesHandler(getContext()).readCustomerProfile();
        HashMap<String, String> params;
        params = new HashMap<>();
        Log.i("trans-paytm", rs_Share.rideID);
        params.put("ORDER_ID", trans_id);
        params.put("CUST_ID", customerProfile.customerID);
        params.put("TXN_AMOUNT", "1.00");

        //Url, Params, Tag
        confirmBookingApiCall.postRequest("https://api.example/paytm/generateChecksum.php", params, "paytm/generateChecksum.php");

    }

    /**
     * Builds the order parameters with the server checksum and starts the SDK payment screen. The
     * callback only records the outcome in paymentStatus; the booking happens in
     * handlePaymentResult when onResume runs after the payment screen closes.
     */
    private void paytmStartTransaction(String checksum) {
        RideStatusData rs_Share = new SharedPreferencesHandler(getContext()).readRideStatus();
        CustomerProfileData customerProfile = new SharedPreferencesHandler(getContext()).readCustomerProfile();
        PaytmPGService Service = PaytmPGService.getStagingService();
        Map<String, String> paramMap = new HashMap<String, String>();
        String as = checksum;
        Log.i("paymStartTransaction", "as:" + as);
        Log.i("trans-id", trans_id);
        //these are mandatory parameters
        paramMap.put("CALLBACK_URL", "https://securegw-stage.paytm.in/theia/paytmCallback?ORDER_ID=" + trans_id);
        paramMap.put("CHANNEL_ID", "WAP");
        paramMap.put("CHECKSUMHASH", as);
        paramMap.put("CUST_ID", customerProfile.customerID);
        paramMap.put("INDUSTRY_TYPE_ID", "Retail");
        paramMap.put("MID", "YOUR_PAYTM_MID");
        paramMap.put("ORDER_ID", trans_id);
        paramMap.put("TXN_AMOUNT", "1.00");
        paramMap.put("WEBSITE", "APPSTAGING");

        // The order map must carry the same ORDER_ID, CUST_ID and TXN_AMOUNT that were sent for
        // the checksum.
        PaytmOrder order = new PaytmOrder(paramMap);
        Service.initialize(order, null);

        Service.startPaymentTransaction(Food_Confirmation_Merchant.this.getActivity(), true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {
                Log.i("Payment-Trasaction", bundle.toString());
                String pay = bundle.toString();
                String pay_status = bundle.get("STATUS").toString();
                // PENDING is treated the same as TXN_SUCCESS. Merchant details are saved for later
                // screens, and paymentStatus 109 makes the next onResume create the booking. Any
                // other status leaves paymentStatus unchanged.
                if (pay_status.equals("TXN_SUCCESS") || pay_status.equals("PENDING")) {
                    sharedPreferenceValues merchantData = new SharedPreferencesHandler(getContext()).readMerchanbtDetails();
                    merchantData.Merchant_name = mMapData.poi_name;
                    merchantData.Merchant_Address = mMapData.address;
                    merchantData.Merchant_image = mMapData.poi_image_url;
                    merchantData.Merchant_distance = String.valueOf(mMapData.Distance);
                    new SharedPreferencesHandler(getContext()).saveMerchantDetails(merchantData);

                    paymentStatus = 109;
                    Log.i("pstatus", "paytm" + paymentStatus);

                }
                Toast.makeText(getContext().getApplicationContext(), "Payment Transaction response " + bundle.getString("STATUS"), Toast.LENGTH_LONG).show();
            }

            @Override
            public void networkNotAvailable() {
                // If network is not available, then this method gets called.
            }

            @Override
            public void clientAuthenticationFailed(String s) {
            }

            @Override
            public void someUIErrorOccurred(String inErrorMessage) {

            }


            @Override
            public void onErrorLoadingWebPage(int iniErrorCode,
                                              String inErrorMessage, String inFailingUrl) {
            }


            @Override
            public void onBackPressedCancelTransaction() {
            }


            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {

            }
        });


    }


    /**
     * Asks the server to use up a free ride for the Hyperlocal service; the success branch zeroes
     * the charges and reopens the cart.
     */
    private void usefreeride() {
        progressDialog.show();
        SharedPreferencesHandler mSharedPreferencesHandler = new SharedPreferencesHandler(getActivity());
        RideStatusData rs_Share = mSharedPreferencesHandler.readRideStatus();
        SharedPreferencesHandler mSharedPreferencesHandler2 = new SharedPreferencesHandler(getActivity().getApplicationContext());
        String customerID = mSharedPreferencesHandler2.readCustomerProfile().customerID;

        HashMap<String, String> params;
        params = new HashMap<>();

        params.put("member_id", customerID);
        params.put("service", "Hyperlocal");
        //Url, Params, Tag
        confirmBookingApiCall.postRequest("https://api.example/usefreeride_test.php", params, "usefreeride_test.php");
    }

    /**
     * Posts the customer id and service name; the "freerides.php" reply stores the count in
     * free_ride_count and in shared preferences.
     */
    private void getfreeRides() {
        SharedPreferencesHandler mSharedPreferencesHandler = new SharedPreferencesHandler(getActivity());
        RideStatusData rs_Share = mSharedPreferencesHandler.readRideStatus();
        progressDialog.show();
        progressDialogShowCounter++;
        SharedPreferencesHandler mSharedPreferencesHandler2 = new SharedPreferencesHandler(getActivity().getApplicationContext());
        String customerID = mSharedPreferencesHandler2.readCustomerProfile().customerID;

        HashMap<String, String> params;
        params = new HashMap<>();

        params.put("member_id", customerID);
        params.put("service", "Hyperlocal");
        Log.i("member_id", customerID + "");
        //Url, Params, Tag
        confirmBookingApiCall.postRequest("https://api.example/freerides.php", params, "freerides.php");
    }

    /**
     * Single entry point for every reply of confirmBookingApiCall; it lowers the pending counter
     * first and then branches on the tag given when the request was sent.
     */
    @Override
    public void onResponse(String response, String tag) {
        Log.i("foodOnResponse", "" + tag);
        // The counter is lowered for every reply, including tags with no branch below, so the
        // dialog closes only when the last counted request has answered.
        this.progressDialogShowCounter--;
        Log.i("foodOnResponse", "progressDialogShowCounter: " + progressDialogShowCounter);
        if (progressDialogShowCounter == 0) {
            progressDialog.dismiss();
        }

        // On a successful menu reply the adapter is rebuilt from fresh lists, so earlier
        // quantities are dropped; the first group is expanded and the merchant header and
        // addresses are filled in.
        if (tag == "menulist.php") {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int responseCode = jsonObject.getInt("response");
                if (responseCode == 1) {
                    Log.i("method_getMenuList", "" + response);
                    prepareListData(jsonObject.toString());

                    mFoodMenuAdapter = new FoodMenuAdapter_2(getActivity(), listDataHeader, listDataChild, this);
                    menuELV.setAdapter(mFoodMenuAdapter);

                    //Expand first group
                    menuELV.expandGroup(0);

                    populateData();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (tag == "wallet.php") {

            try {
                JSONObject jsonObject = new JSONObject(response);
                int responseCode = jsonObject.getInt("response");

                if (responseCode == 1) {
                    Object user_profile = jsonObject.getString("wallet");
                    String recieve_array = (String) user_profile;
                    JSONArray arr = new JSONArray(recieve_array);
                    // An empty "wallet" array counts as a zero balance; the server sends the array
                    // as a JSON string, so it is parsed a second time.
                    if (arr.length() == 0) {
                        walletBalace = "0";
                    } else {
                        for (int i = 0; i < arr.length(); i++) {
                            HashMap<String, String> params = new HashMap<>();
                            walletBalace = arr.getJSONObject(i).getString("wallet_balance");
                            // A literal "null" string is mapped to "0" so that Double.valueOf
                            // below does not fail.
                            if (walletBalace.equals("null")) {
                                walletBalace = "0";
                            }
                            // Tiers are checked from the top: 1000 or more gives 10, 750 to 999.99
                            // gives 15, above 400 gives 20, and 250 to 400 gives 25 (exactly 400
                            // lands here). For example, a balance of "500" gives 20 and "100"
                            // gives 0. With several array entries, the last one decides.
                            if (Double.valueOf(walletBalace) >= 1000) {
                                subscription_food = true;
                                subscription_discount = 10.0;
                            } else if (Double.valueOf(walletBalace) >= 750) {
                                subscription_food = true;
                                subscription_discount = 15.0;
                            } else if (Double.valueOf(walletBalace) > 400) {
                                subscription_food = true;
                                subscription_discount = 20.0;
                            } else if (Double.valueOf(walletBalace) >= 250) {
                                subscription_food = true;
                                subscription_discount = 25.0;
                            } else {
                                subscription_food = false;
                                subscription_discount = 0.0;
                            }
                            // The balance is saved for other screens on each pass of the loop.
                            SharedPreferencesHandler mSharedPreferencesHandler = new SharedPreferencesHandler(getActivity().getApplicationContext());
                            mSharedPreferencesHandler.saveWalletBalance(walletBalace);
                        }
                    }
                    // The free-ride request is started only after the wallet reply, so the two
                    // never run at the same time.
                    getfreeRides();
                }
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            } catch (JSONException e) {
                // If the reply cannot be parsed, the balance falls back to "0" and the free-ride
                // request is still sent; a NullPointerException skips both.
                walletBalace = "0";
                getfreeRides();
                e.printStackTrace();
            }


        }


        else if (tag == "usefreeride_test.php") {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int responseCode = jsonObject.getInt("response");
                // Using a free ride removes taxes, subscription discount and delivery charge, then
                // reopens the cart so the totals can be built again.
                if (responseCode == 1) {
                    new SharedPreferencesHandler(getActivity().getApplicationContext()).saveFreeRide(false);
                    Log.i("save-free-ride", "Food Confirmation Merchant Line No 542-false");
                    cgst_val = 0.0;
                    sgst_val = 0.0;
                    subscription_discount = 0.0;
                    delivery_charge_val = 0.0;

                    progressDialog.dismiss();
                    showOrderConfirmationDialog();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag == "paywallet.php") {

            try {
                JSONObject jsonObject = new JSONObject(response);
                int responseCode2 = jsonObject.getInt("response");

                // A wallet debit counts as paid at once: the host refreshes its wallet, merchant
                // details are saved, and handlePaymentResult starts the booking without waiting
                // for onResume.
                if (responseCode2 == 1) {
                    ((Home) getActivity()).loadWallet();
                    sharedPreferenceValues merchantData = new SharedPreferencesHandler(getContext()).readMerchanbtDetails();
                    merchantData.Merchant_name = mMapData.poi_name;
                    merchantData.Merchant_Address = mMapData.address;
                    merchantData.Merchant_image = mMapData.poi_image_url;
                    merchantData.Merchant_distance = String.valueOf(mMapData.Distance);
                    new SharedPreferencesHandler(getContext()).saveMerchantDetails(merchantData);
                    paymentStatus = 109;
                    Log.i("pstatus", "wallet" + paymentStatus);
                    handlePaymentResult();
                    progressDialog.dismiss();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (tag == "freerides.php") {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int responseCode = jsonObject.getInt("response");
                if (responseCode == 1) {
                    // Counts as the last step of setup; the dialog is dismissed whatever the
                    // counter says.
                    free_ride_count = jsonObject.getInt("rides");
                    Log.i("pstatus", "freeride" + paymentStatus);
                    SharedPreferencesHandler mSharedPreferencesHandler = new SharedPreferencesHandler(getActivity().getApplicationContext());
                    mSharedPreferencesHandler.saveFreeRideCount(free_ride_count);
                    progressDialog.dismiss();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }


        } else if (tag.compareToIgnoreCase("paytm/generateChecksum.php") == 0) {
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                int responseCode = jsonObject.getInt("payt_STATUS");

                if (responseCode == 1) {

                    String checksum = jsonObject.getString("CHECKSUMHASH");
                    Log.i("Paym", checksum);
                    paytmStartTransaction(checksum);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (tag.compareToIgnoreCase("book_hyperlocal_food.php") == 0) {

            // Booking reply. On success the ride state moves to 302 and the delivery tracking is
            // handed to the service and the host; otherwise the sheet closes and the busy dialog
            // is shown.
            progressDialog.dismiss();
            Log.i("onResponseDeliv", "" + response);

            try {
                JSONObject jsonObject = new JSONObject(response);
                int requestStatus = jsonObject.getInt("response");

                if (requestStatus == 1) {

                    // booking_id becomes the ride id and otp the customer OTP, both stored in the
                    // shared ride status that the following screens read.
                    String trip_id = jsonObject.getString("booking_id");
                    String otp = jsonObject.getString("otp");

                    RideStatusData rs_Share = new SharedPreferencesHandler(getContext()).readRideStatus();
                    rs_Share.rideSatus = 302;
                    rs_Share.rideID = trip_id;
                    rs_Share.otp_customerRequest = otp;
                    rs_Share.selectedMerchantID = mMapData.poi_id;

                    new SharedPreferencesHandler(getContext()).saveRideStatus(rs_Share);

                    // Starts the foreground service with the polling action so rider assignment is
                    // followed after this fragment is gone.
                    Intent pollingService = new Intent(getContext(), ForegroundService_Distribution.class);
                    pollingService.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
                    getContext().startService(pollingService);

                    // The sheet is dismissed before the host switches to the screen for status
                    // 302.
                    dismiss();
                    mFragmentToggleListener.doFragmentToggle(rs_Share.rideSatus);
                } else {
                    // showNoRiderDialog builds its dialog from getActivity, which still works
                    // after dismiss because the fragment is removed only after this call returns.
                    dismiss();
                    showNoRiderDialog();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag.compareToIgnoreCase("favourite.php") == 0) {
            // On success the favourite flag is toggled in the cached hyperlocal map data, so the
            // map and this sheet agree without reloading.
            try {
                JSONObject jsonObject = new JSONObject(response);
                int responseCode = jsonObject.getInt("response");

                if (responseCode == 1) {
                    // The cached map data is a JSON array of POIs; only entries whose poi_id
                    // matches this merchant, ignoring case, are changed.
                    HyperlocalData hyperlocalData = new SharedPreferencesHandler(getContext()).readHyperlocalData();
                    String tPoiData_modified = hyperlocalData.mapData;
                    JSONArray allJsonArray = new JSONArray(tPoiData_modified);

                    for (int i = 0; i < allJsonArray.length(); i++) {
                        JSONObject jsonObject1 = allJsonArray.getJSONObject(i);
                        String poi_name = jsonObject1.getString("poi_id");

                        if (poi_name.compareToIgnoreCase(mMapData.poi_id) == 0) {
                            boolean oldStatus = jsonObject1.getBoolean("is_favourite");
                            Log.i("setFav", "inLoop " + mMapData.poi_name + " oldStatus: " + oldStatus);
                            // The new value comes from the cached entry, not from mMapData, and
                            // mMapData is then set to match it.
                            jsonObject1.put("is_favourite", !oldStatus);

                            allJsonArray.put(i, jsonObject1);

                            boolean newStatus = allJsonArray.getJSONObject(i).getBoolean("is_favourite");
                            Log.i("setFav", "inLoop " + mMapData.poi_name + " newStatus: " + newStatus);
                            mMapData.isFavourite = newStatus;

                            if (newStatus) {
                                favIV.setImageResource(R.drawable.ic_favourite_active);
                            } else {
                                favIV.setImageResource(R.drawable.ic_favourite_inactive);
                            }

                            // A fresh copy of the stored data is read and given the modified array
                            // plus the category lists from the first read before being saved.
                            HyperlocalData hyperlocalData1 = new SharedPreferencesHandler(getContext()).readHyperlocalData();
                            hyperlocalData1.mapData = allJsonArray.toString();
                            hyperlocalData1.thelaCats = hyperlocalData.thelaCats;
                            hyperlocalData1.merchantCats = hyperlocalData.merchantCats;

                            // The broadcast carries the selected tab and category from BottomTab
                            // so that the receiving map screen can redraw the same view with the
                            // new favourite state.
                            Intent newMapDataIntent = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");

                            newMapDataIntent.putExtra("selectedTab", BottomTab.selectedTab);
                            newMapDataIntent.putExtra("selectedCategory", BottomTab.selectedCategory);

                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(newMapDataIntent);
                            try {
                                // A NullPointerException while saving, e.g. when the fragment has
                                // no context any more, is logged instead of crashing the reply
                                // handler.
                                new SharedPreferencesHandler(getContext()).saveHyperlocalData(hyperlocalData1);
                            } catch (NullPointerException npException) {
                                Log.i("npExcep", npException.getMessage());
                                npException.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs for every favourite reply, including failures, because this request did not
            // raise the counter.
            progressDialog.dismiss();
        }
    }

    /**
     * Any failed request dismisses the progress dialog and shows a generic retry toast whatever
     * its tag.
     */
    @Override
    public void onError(String error, String tag) {
        Log.i("onError", "" + error);

        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }

    /**
     * Non-cancellable alert shown when the booking reply is not a success; the message is
     * addressed to the stored customer name and the Ok button only closes it.
     */
    private void showNoRiderDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setCancelable(false);
        dialog.setTitle("Flooded with bookings");
        String message;
        CustomerProfileData customerProfileData = new SharedPreferencesHandler(getContext()).readCustomerProfile();
        String customerName = customerProfileData.customerName;

        message = "Dear " + customerName + "" + "\n\nWe are flooded with bookings in your area. Please try again after some time." +
                "\n\nYou can browse the map for available riders, you can tap on the green bikes to book. " +
                "We regret the delay in responding to your request.";
        dialog.setMessage(message);

        dialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.create().show();
    }

    /**
     * Collects every item with quantity above zero from the adapter's data into itemListStr and
     * reports whether there was at least one. The order follows HashMap iteration, not the header
     * order on screen.
     */
    private boolean validateMenu() {
        // Requires the menu reply to have built the adapter; before that mFoodMenuAdapter is null.
        listDataChild = mFoodMenuAdapter.getChildData();
        Iterator iterator = listDataChild.entrySet().iterator();
        int itemCount = 0;

        JSONArray mainJsonArray = new JSONArray();

        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();

            Log.i("listDataChild", "" + pair.getKey().toString());

            List<MenuData> subList = (List<MenuData>) pair.getValue();
            MenuData menuData;

            for (int i = 0; i < subList.size(); i++) {
                menuData = subList.get(i);

                // Only positive quantities are kept, e.g. two Shahi Paneer at 320 becomes
                // {"itemName":"Shahi Paneer","itemQuantity":2,"itemPrice":320}; itemPrice is the
                // unit cost.
                if (menuData.itemQuantity > 0) {
                    itemCount++;

                    String itemName = menuData.itemName;
                    String quantity = "" + menuData.itemQuantity;
                    String price = "" + menuData.itemCost;

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("itemName", itemName);
                        // Quantity and cost are turned into strings and then parsed back as
                        // Integer, so they enter the JSON as numbers.
                        jsonObject.put("itemQuantity", Integer.valueOf(quantity));
                        jsonObject.put("itemPrice", Integer.valueOf(price));
                        mainJsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // itemListStr is replaced only when something was chosen, so an empty cart leaves the
        // previous list in place.
        if (itemCount > 0) {
            itemListStr = mainJsonArray.toString();
            Log.i("validateItemList", "" + itemListStr);
            return true;
        } else
            return false;

    }


    /**
     * Turns the menu reply into headers and item lists. The reply holds a "menu_sub_categories"
     * array of objects with header_name, plus one top-level array per header name with item_name,
     * item_cost and item_image.
     */
    private void prepareListData(String menuString) {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        try {
            //Get main Json
            JSONObject mainJsonObject = new JSONObject(menuString);
            // Headers are read in a first pass so that listDataHeader.get(i) lines up with index i
            // in the second pass.
            JSONArray subCatArray = mainJsonObject.getJSONArray("menu_sub_categories");

            for (int i = 0; i < subCatArray.length(); i++) {
                String header_name = subCatArray.getJSONObject(i).getString("header_name");
                listDataHeader.add(header_name);
            }

            for (int i = 0; i < subCatArray.length(); i++) {
                // Each header name is used as the key of its item array in the same object; a
                // missing key throws, the catch ends parsing, and the lists keep what was built so
                // far.
                JSONArray childArray = mainJsonObject.getJSONArray(subCatArray.getJSONObject(i).getString("header_name"));

                List<MenuData> listChild = new ArrayList<>();

                for (int j = 0; j < childArray.length(); j++) {
                    JSONObject childJsonObject = childArray.getJSONObject(j);
                    MenuData mMenuData = new MenuData();
                    mMenuData.itemName = childJsonObject.getString("item_name");
                    mMenuData.itemCost = childJsonObject.getInt("item_cost");
                    // Quantities start at zero; the adapter raises them as the customer adds
                    // items.
                    mMenuData.itemQuantity = 0;
                    mMenuData.itemImage = R.drawable.butter_chicken;
                    mMenuData.itemImageUrl = childJsonObject.getString("item_image");
                    listChild.add(mMenuData);
                }

                listDataChild.put(listDataHeader.get(i), listChild);
            }


        } catch (JSONException e) {
        }

    }

    /**
     * Builds a fixed three-section menu in memory with the same structure prepareListData
     * produces; nothing shown here calls it.
     */
    private void prepareListDataStatic() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        //Setting headers
        listDataHeader.add("Indian");
        listDataHeader.add("Chinese");
        listDataHeader.add("Italian");

        MenuData menuData = new MenuData();

        //sub menu India
        List<MenuData> listIndian = new ArrayList<>();

        MenuData butterChicken = new MenuData();
        butterChicken.itemName = "Butter Chicken";
        butterChicken.itemCost = 450;
        butterChicken.itemQuantity = 0;
        butterChicken.itemImage = R.drawable.butter_chicken;
        listIndian.add(butterChicken);

        MenuData dalMakhni = new MenuData();
        dalMakhni.itemName = "Dal Makhni";
        dalMakhni.itemCost = 200;
        dalMakhni.itemQuantity = 0;
        dalMakhni.itemImage = R.drawable.dal_makhani;
        listIndian.add(dalMakhni);

        MenuData shahiPaneer = new MenuData();
        shahiPaneer.itemName = "Shahi Paneer";
        shahiPaneer.itemCost = 320;
        shahiPaneer.itemQuantity = 0;
        shahiPaneer.itemImage = R.drawable.sahi_paneer;
        listIndian.add(shahiPaneer);

        MenuData kadiPakoda = new MenuData();
        kadiPakoda.itemName = "Kadi Pakoda";
        kadiPakoda.itemCost = 100;
        kadiPakoda.itemQuantity = 0;
        kadiPakoda.itemImage = R.drawable.kadi_pakoda;
        listIndian.add(kadiPakoda);

        MenuData tandooriChicken = new MenuData();
        tandooriChicken.itemName = "Tandoori Chicken";
        tandooriChicken.itemCost = 500;
        tandooriChicken.itemQuantity = 0;
        tandooriChicken.itemImage = R.drawable.tandoori_chicken;
        listIndian.add(tandooriChicken);


        //sub menu China
        List<MenuData> listChinese = new ArrayList<>();

        MenuData chowmin = new MenuData();
        chowmin.itemName = "Chowmin";
        chowmin.itemCost = 100;
        chowmin.itemQuantity = 0;
        chowmin.itemImage = R.drawable.chowmin;
        listChinese.add(chowmin);

        MenuData thupka = new MenuData();
        thupka.itemName = "Thupka";
        thupka.itemCost = 120;
        thupka.itemQuantity = 0;
        thupka.itemImage = R.drawable.thupka;
        listChinese.add(thupka);

        MenuData sizzler = new MenuData();
        sizzler.itemName = "Sizzler";
        sizzler.itemCost = 180;
        sizzler.itemQuantity = 0;
        sizzler.itemImage = R.drawable.sizzler;
        listChinese.add(sizzler);

        MenuData manchoorian = new MenuData();
        manchoorian.itemName = "Manchoorian";
        manchoorian.itemCost = 300;
        manchoorian.itemQuantity = 0;
        manchoorian.itemImage = R.drawable.manchoorian;
        listChinese.add(manchoorian);

        MenuData suchi = new MenuData();
        suchi.itemName = "Suchi";
        suchi.itemCost = 800;
        suchi.itemQuantity = 0;
        suchi.itemImage = R.drawable.suchi;
        listChinese.add(suchi);

        //sub menu Italian
        List<MenuData> listItalian = new ArrayList<>();

        MenuData magaritaPizza = new MenuData();
        magaritaPizza.itemName = "Margarita Pizza";
        magaritaPizza.itemCost = 110;
        magaritaPizza.itemQuantity = 0;
        magaritaPizza.itemImage = R.drawable.magarita_pizza;
        listItalian.add(magaritaPizza);

        MenuData farmhousePizza = new MenuData();
        farmhousePizza.itemName = "Farmhouse Pizza";
        farmhousePizza.itemCost = 290;
        farmhousePizza.itemQuantity = 0;
        farmhousePizza.itemImage = R.drawable.farmhouse_pizza;
        listItalian.add(farmhousePizza);

        MenuData macroni = new MenuData();
        macroni.itemName = "Macroni";
        macroni.itemCost = 270;
        macroni.itemQuantity = 0;
        macroni.itemImage = R.drawable.macroni;
        listItalian.add(macroni);

        MenuData pastaRed = new MenuData();
        pastaRed.itemName = "Pasta Red";
        pastaRed.itemCost = 190;
        pastaRed.itemQuantity = 0;
        pastaRed.itemImage = R.drawable.pasta_red;
        listItalian.add(pastaRed);

        MenuData pastaWhite = new MenuData();
        pastaWhite.itemName = "Pasta Whie";
        pastaWhite.itemCost = 360;
        pastaWhite.itemQuantity = 0;
        pastaWhite.itemImage = R.drawable.pasta_white;
        listItalian.add(pastaWhite);

        // Each header is linked to its list by position, so header order and list order must
        // match.
        listDataChild.put(listDataHeader.get(0), listIndian);//put indian data
        listDataChild.put(listDataHeader.get(1), listChinese);//put china data
        listDataChild.put(listDataHeader.get(2), listItalian);//put Italian data

        Log.i("menuJson", "" + listDataChild.toString());


    }

    /**
     * Turns itemListStr into cart rows and shows the shared FoodCart sheet, passing this fragment
     * as the receiver of its pay and cancel callbacks.
     */
    private void showOrderConfirmationDialog() {

        try {
            // A malformed itemListStr makes the JSONException catch skip the cart silently.
            JSONArray menuListArray = new JSONArray(itemListStr);
            ArrayList<FoodCartData> orderList = new ArrayList<>();
            FoodCartData foodCartData;

            for (int i = 0; i < menuListArray.length(); i++) {

                foodCartData = new FoodCartData();
                foodCartData.itemName = menuListArray.getJSONObject(i).getString("itemName");
                foodCartData.itemCount = menuListArray.getJSONObject(i).getInt("itemQuantity");
                foodCartData.itemCost = menuListArray.getJSONObject(i).getInt("itemPrice");

                // Line total is unit cost times count, e.g. 450 x 2 = 900.
                foodCartData.totalCost = foodCartData.itemCost * foodCartData.itemCount;

                orderList.add(foodCartData);

            }

            // The cart is a shared instance; showing it through the child fragment manager while
            // it is already added throws IllegalStateException, which is caught here.
            FoodCart mFoodCart = FoodCart.getInstance();
            mFoodCart.setData(orderList, Food_Confirmation_Merchant.this);
            mFoodCart.show(getChildFragmentManager(), "FoodCart");
        } catch (JSONException e) {
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void freeRideCount() {
        free_ride_count.intValue();
    }

    //Pay through wallet
    private void paythroughwallet() {
        // Asks the server to take bill_amount from the wallet, sending the local balance with it;
        // a success reply marks the order paid and books it.
        progressDialog.show();
        SharedPreferencesHandler mSharedPreferencesHandler = new SharedPreferencesHandler(getActivity());
        RideStatusData rs_Share = mSharedPreferencesHandler.readRideStatus();
        SharedPreferencesHandler mSharedPreferencesHandler2 = new SharedPreferencesHandler(getActivity().getApplicationContext());
        String customerID = mSharedPreferencesHandler2.readCustomerProfile().customerID;

        HashMap<String, String> params;
        params = new HashMap<>();

        params.put("member_id", customerID);
        // bill_amount is set by onPayWallet just before this call.
        params.put("bill_amount", String.valueOf(bill_amount));
        params.put("walletBalance", walletBalace);
        params.put("serviceType", "Hyperlocal");
        Log.i("member_id", customerID + "");
        //Url, Params, Tag
        confirmBookingApiCall.postRequest("https://api.example/paywallet.php", params, "paywallet.php");
    }

    /**
     * Builds a text summary of the order from itemListStr and, as a side effect, overwrites
     * bill_amount with the total it computes. On a parse error it returns only the heading built
     * so far.
     */
    private String getConfirmOrderMessage() {
        String msg = "Order details: ";
        int totalItems = 0;
        int subTotal = 0;
        double cgst = 0.0;
        double sgst = 0.0;
        double deliveryCharge = 0.0;
        double discount = 0.0;


        try {
            JSONArray menuListArray = new JSONArray(itemListStr);

            for (int i = 0; i < menuListArray.length(); i++) {
                String itemName = menuListArray.getJSONObject(i).getString("itemName");
                int itemQuantity = menuListArray.getJSONObject(i).getInt("itemQuantity");
                int itemPrice = menuListArray.getJSONObject(i).getInt("itemPrice");
                Log.i("item-price", "-" + itemPrice);
                msg += "\n" + itemQuantity + " " + itemName + " worth " + (itemQuantity * itemPrice);

                subTotal += itemPrice;
                totalItems += itemQuantity;
            }


            Log.i("discount", "-" + subscription_discount);

            cgst = (cgst_val * subTotal) / 100;
            sgst = (cgst_val * subTotal) / 100;
            deliveryCharge = delivery_charge_val;
            discount = (subscription_discount * deliveryCharge) / 100;
            bill_amount = subTotal + cgst + sgst + deliveryCharge + subscription_discount;


            msg += "\n\nTotal Items:                 ₨ " + totalItems;
            msg += "\nSub Total:                    ₨ " + subTotal;
            msg += "\nCGST (2.5%):              ₨ " + getString(
                    R.string.tab) + (cgst);
            msg += "\nSGST (2.5%):              ₨ " + getString(
                    R.string.tab) + (sgst);
            msg += "\nDelivery Charge:         ₨ " + getString(
                    R.string.tab) + (deliveryCharge);
            msg += "\nDiscount:                     ₨ " + discount;

            msg += "\n\nGrand Total:                ₨ " + getString(
                    R.string.tab) + bill_amount;
            msg += "\n\n\n";

        } catch (JSONException e) {
        }

        return msg;
    }

    /**
     * Must be called before the dialog is set up; getMenuDetails reads the merchant id from this
     * object.
     */
    public void setMapData(POI_Data mapData) {
        mMapData = mapData;
    }

    /**
     * Fills the merchant header, stores the merchant as the ride start, then looks up the current
     * location's address as the delivery end. Nothing happens if mMapData is null.
     */
    private void populateData() {
        RideStatusData rs_Share = new SharedPreferencesHandler(getContext()).readRideStatus();
        if (mMapData != null) {
            merchantNameTV.setText(mMapData.poi_name);
            // Distance is rounded to two decimals by GlobalMethods and shown in kilometres.
            distanceTV.setText(GlobalMethods.roundTwoDecimals("" + mMapData.Distance) + " Km");

            //Set Category icon
            setBackground(categoryImage, mMapData.CategoryID);

            Log.i("isFavourite", "" + mMapData.isFavourite);

            if (mMapData.isFavourite) {
                favIV.setImageResource(R.drawable.ic_favourite_active);
            } else
                favIV.setImageResource(R.drawable.ic_favourite_inactive);

            //Load merchant outlet image view
            imageRequest(mMapData.poi_image_url, 120, 120);

            // The merchant's address and coordinates become the ride's start point in the shared
            // ride status, which createbookingApiRequest reads later.
            rs_Share.Start_address = mMapData.address;
            rs_Share.Start_lat = "" + mMapData.Lat;
            rs_Share.Start_lon = mMapData.Lon + "";
            Log.i("mMapData", "" + mMapData.address);



            new SharedPreferencesHandler(getContext()).saveRideStatus(rs_Share);

            //Identify Delivery address from current location
            LocationHandler locHandler = new LocationHandler(getContext());
            // With no current location, the end address is not set here and both address fields
            // stay empty until the place picker fills the delivery one.
            Location currentLocation = locHandler.getNewLocation();

            if (currentLocation != null) {
                Log.i("AddressFinder-1", "loc not null");
                LatLng locationToGetAddress = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                progressDialog.show();
                // The address lookup runs as an async task; the result listener runs later, so it
                // reads the ride status again instead of reusing rs_Share.
                new AddressFinder(getContext(), locationToGetAddress, new addressResultListener() {
                    @Override
                    public void onAddressRead(String Address) {
                        progressDialog.dismiss();
                        Log.i("AddressFinder-2", "Address: " + Address);
                        // Only a valid address updates the stored end point and both address
                        // fields; otherwise the fields keep their old text.
                        if (GlobalMethods.isValidAddress(Address)) {
                            RideStatusData rs_Share = new SharedPreferencesHandler(getContext()).readRideStatus();
                            rs_Share.End_address = Address;
                            rs_Share.End_lat = "" + locationToGetAddress.latitude;
                            rs_Share.End_lon = "" + locationToGetAddress.longitude;

                            new SharedPreferencesHandler(getContext()).saveRideStatus(rs_Share);
                            Log.i("AddressFinder-3", "" + mMapData.address);
                            // The merchant address field is filled from the stored start address,
                            // and only after the end address has been found.
                            merchantAddressTV.setText(rs_Share.Start_address.trim());
                            deliveryAddressET.setText(rs_Share.End_address.trim());
                        }
                    }
                }).execute();
            } else {
                Log.i("AddressFinder-1", "loc null");
            }


        }
    }

    /**
     * Loads the merchant image with Volley at the given size, scaled with CENTER_INSIDE into
     * RGB_565 to save memory. It is queued on the app-wide request queue under the "ImageLoader"
     * tag, and on error only logs, so the image view keeps its layout image.
     */
    private void imageRequest(String imageUrl, int width, int height) {
        ImageRequest imageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                outletIV.setImageBitmap(response);
            }
        }, width, height, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("imageRequest", "#Error#  ImageLoader  " + imageUrl + " ###");
                Log.d("imageRequest", "Error->" + error.toString());

                Log.d("imageRequest", "Error->" + error.networkResponse);
            }
        });

        SyvitraApplication.getInstance().addToRequestQueue(imageRequest, "ImageLoader");
    }

    /**
     * Handles the place picker result for request code 1003, updating the stored delivery end
     * point; other request codes go straight to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("bConfirmOnActRes", "" + requestCode);
        RideStatusData rs_Share = new SharedPreferencesHandler(getContext()).readRideStatus();
        if (requestCode == 1003) {

            progressDialog.dismiss();
            // -1 is Activity.RESULT_OK, meaning the user picked a place.
            if (resultCode == -1) {
                // Get the user's selected place from the Intent.
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                Log.i("bConfirmOnActRes", "" + place.getName());

                // Places outside the area accepted by GlobalMethods.isValidPoint are rejected with
                // a snackbar and leave the stored end point unchanged.
                if (GlobalMethods.isValidPoint(((Place) place).getLatLng().latitude, place.getLatLng().longitude)) {
                    // Format the place's details and display them in the TextView.
                    deliveryAddressET.setText(place.getName() + ", " + place.getAddress());
                    rs_Share.End_address = "" + place.getAddress();
                    rs_Share.End_Accuracy = "0";
                    rs_Share.End_Provider = ConstantFields.PROVIDER_INTERNET;
                    rs_Share.End_lat = place.getLatLng().latitude + "";
                    rs_Share.End_lon = place.getLatLng().longitude + "";
                    // A picked place is stored with accuracy "0" and the internet provider, and
                    // the ride state is set to 152.
                    rs_Share.rideSatus = 152;

                    new SharedPreferencesHandler(getContext()).saveRideStatus(rs_Share);
                    deliveryAddressET.setText(rs_Share.End_address);
                } else {
                    GlobalMethods.showSnackBar(deliveryAddressET, "We are only serving Delhi-NCR region as of now, please make sure your ride is within this area.", getContext());

                }

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // On a picker error, the status message from Play services is shown in a snackbar.
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);

                Log.i("bConfirmOnActRes", "" + status.getStatusMessage());
                GlobalMethods.showSnackBar(deliveryAddressET, status.getStatusMessage(), getContext());

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the menu adapter with the running totals; hides the cart bar when nothing is
     * chosen and otherwise shows the count and cost.
     */
    @Override
    public void onMenuUpdate(FoodMenuSelectionData foodMenuSelectionData) {
        if (foodMenuSelectionData.itemCount == 0) {
            //Hide viewCart
            confirmOrderCL.setVisibility(View.GONE);
        } else {
            //Show viewCart
            confirmOrderCL.setVisibility(View.VISIBLE);
            // Singular only for exactly one item: 1 shows "1 item in cart", 3 shows "3 items in
            // cart".
            if (foodMenuSelectionData.itemCount > 1)
                itemCountTV.setText(foodMenuSelectionData.itemCount + " items in cart");
            else
                itemCountTV.setText(foodMenuSelectionData.itemCount + " item in cart");

            itemCostTV.setText(getString(R.string.Rs) + " " + foodMenuSelectionData.itemCost);
        }
    }

    /**
     * Host activity as cast in setupDialog; it switches screens by the status code passed to
     * doFragmentToggle.
     */
    private FragmentToggleListener mFragmentToggleListener;

    //Set background based on category ID
    private void setBackground(ImageView imageView, int categoryID) {

        // Fragment.getResources throws IllegalStateException when the fragment is not attached, so
        // the lookup is wrapped and the icon is left as is in that case.
        try {
            // The medical icon is the default, so any ID not listed below, including negatives,
            // shows it; 0 shows the active favourite icon.
            Drawable mDrawable = getResources().getDrawable(R.drawable.ic_medical);

            if (categoryID == 100) {
                mDrawable = this.getResources().getDrawable(R.drawable.ic_medical);
            } else if (categoryID == 101) {
                mDrawable = this.getResources().getDrawable(R.drawable.ic_food);
            } else if (categoryID == 102) {
                mDrawable = this.getResources().getDrawable(R.drawable.ic_grocery);
            } else if (categoryID == 103) {
                mDrawable = this.getResources().getDrawable(R.drawable.ic_stationary);
            } else if (categoryID == 104) {
                mDrawable = this.getResources().getDrawable(R.drawable.ic_dairy);
            } else if (categoryID == 105) {
                mDrawable = this.getResources().getDrawable(R.drawable.ic_others);
            } else if (categoryID == 199) {
                mDrawable = this.getResources().getDrawable(R.drawable.ic_local_thela);
            } else if (categoryID == 200) {
                mDrawable = this.getResources().getDrawable(R.drawable.ic_tea);
            } else if (categoryID == 201) {
                mDrawable = this.getResources().getDrawable(R.drawable.ic_omlet);
            } else if (categoryID == 202) {
                mDrawable = this.getResources().getDrawable(R.drawable.ic_maggi);
            }else if (categoryID == 0)
            {
                mDrawable = this.getResources().getDrawable(R.drawable.ic_favourite_active);
            }

            imageView.setImageDrawable(mDrawable);

        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }

    }
    /**
     * Cancelling the cart only logs; the chosen items stay in the menu.
     */
    @Override
    public void onCancelClick() {
        Log.i("mFoodCartEventListener", "onCancelClick");
    }

    /**
     * Online card payment: stores the item list and merchant details for the screens after
     * payment, then opens the payment web view. The result comes back through the paid-online
     * broadcast.
     */
    @Override
    public void onPayOnline(Double amount,double bill_amount) {
        Log.i("mFoodCartEventListener", "onPayOnline");
        paid_via="online";
        sendbill_amount=amount;
        this.bill_amount=bill_amount;
        RideStatusData rs_Share = new SharedPreferencesHandler(getContext()).readRideStatus();

        // The menu list is saved in the ride status because this fragment may not be in the
        // foreground when the payment finishes.
        rs_Share.menuListStr = itemListStr;
        new SharedPreferencesHandler(getContext()).saveRideStatus(rs_Share);

        sharedPreferenceValues merchantData = new SharedPreferencesHandler(getContext()).readMerchanbtDetails();
        merchantData.Merchant_name = mMapData.poi_name;
        merchantData.Merchant_Address = mMapData.address;
        merchantData.Merchant_image = mMapData.poi_image_url;
        merchantData.Merchant_distance = String.valueOf(mMapData.Distance);
        new SharedPreferencesHandler(getContext()).saveMerchantDetails(merchantData);

        initiateOnlinePayment();
    }

    /**
     * Paytm payment: a fresh nine-character trans_id is made for each attempt before the checksum
     * request, which uses it as the order id.
     */
    @Override
    public void onPayPaytm(Double amount,double bill_amount) {
        Log.i("mFoodCartEventListener", "onPayPaytm");
        paid_via="paytm";
        progressDialog.show();
        sendbill_amount=amount;
        this.bill_amount = bill_amount;

        trans_id= GenerateRandomString.randomString(9);
        paytmGetCheckSumRequest();
    }

    /**
     * Wallet payment: records the amounts and posts the wallet debit; the "paywallet.php" reply
     * continues the flow.
     */
    @Override
    public void onPayWallet(Double amount,double bill_amount) {
        paid_via="wallet";
        sendbill_amount=amount;
        progressDialog.dismiss();
        this.bill_amount=bill_amount;
        paythroughwallet();
    }

    /**
     * Re-reads the stored coupon state whenever a coupon is applied or removed, and swaps between
     * the coupon button and the applied-coupon title.
     */
    private BroadcastReceiver newCouponAppliedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("redeemBT", "received 2");
            SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(
                    getContext());
            RedeemCouponData redeemCouponData = sharedPreferencesHandler
                    .readCouponData();
            if (redeemCouponData.FoodCouponData.isCouponApplied) {
                couponBT.setVisibility(View.GONE);
                couponAppliedTV.setVisibility(View.VISIBLE);
                couponAppliedTV
                        .setText(redeemCouponData.FoodCouponData.appliedCouponTitle);
            } else {
                couponBT.setVisibility(View.VISIBLE);
                couponAppliedTV.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Takes the payment outcome from the "status" extra (-1 if missing). While paused it only
     * stores the value, and onResume handles it later.
     */
    private BroadcastReceiver newPaidOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            paymentStatus = intent.getIntExtra("status",
                    -1);

            Log.i("pstatus", "broadcast" + paymentStatus);
            Log.i("appFlow", "BroadcastReceiver: newPaidOnlineReceiver paymentStatus:"
                    + paymentStatus + " isResumed: " + isResumed);


            if (isResumed) {
                handlePaymentResult();
            }
        }
    };

    /**
     * Sends the booking with the stored start and end points, paid flag, coupon, item list,
     * merchant, bill amount and merchant discount. It does nothing beyond closing the dialog when
     * the fragment has no context or the start address is not valid.
     */
    private void createbookingApiRequest() {
        progressDialog.show();
        RideStatusData rs_share = new SharedPreferencesHandler(
                getContext()).readRideStatus();
        // The start address was stored by populateData from the merchant's address.
        if (getContext() != null
                && GlobalMethods.isValidAddress(rs_share.Start_address)) {
            progressDialog.show();

            // For wallet payments the amount passed by the cart replaces bill_amount; other
            // methods keep the bill_amount set in their pay callback.
            if(paid_via.equals("wallet"))
            {
                bill_amount=sendbill_amount;
            }

            HashMap<String, String> params = new HashMap<>();

            params.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);

            params.put("start_address", "" + rs_share.Start_address);
            params.put("start_lat", "" + rs_share.Start_lat);
            params.put("start_lon", rs_share.Start_lon);
            params.put("start_provider", rs_share.Start_Provider);
            params.put("start_accuracy", "" + rs_share.Start_Accuracy);

            params.put("end_address", "" + rs_share.End_address);
            params.put("end_lat", rs_share.End_lat);
            params.put("end_lon", rs_share.End_lon);
            params.put("end_provider", "" + rs_share.End_Provider);
            params.put("end_accuracy", "" + rs_share.End_Accuracy);

            //Optional parameters
            params.put("is_paid", "" + rs_share.isBillPaid);
            params.put("coupon_code", GlobalMethods.getAppliedCouponCode(getContext()));
            params.put("menu_list", itemListStr);
            params.put("poi_id", "" + mMapData.poi_id);
            params.put("category_id", "" + mMapData.CategoryID);
            params.put("bill_amount", "" + bill_amount);
            params.put("merchant_discount", "" + new SharedPreferencesHandler(getActivity().getApplicationContext()).readDiscountValue());

            //Url, Params, Tag
            confirmBookingApiCall.postRequest("https://api.example/book_hyperlocal_food.php", params, "book_hyperlocal_food.php");
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Looks up the current location's address and opens the payment web view with billing and
     * delivery details built from it and the customer profile. With no location, nothing is
     * opened.
     */
    private void initiateOnlinePayment() {
        //Identify billing address from current location
        LocationHandler locHandler = new LocationHandler(getContext());
        Location currentLocation = locHandler.getNewLocation();

        if (currentLocation != null) {
            LatLng locationToGetAddress = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            progressDialog.show();

            // The address lookup is async; the web view is started from its callback once the
            // address fields are known.
            new AddressFinder(getContext(), locationToGetAddress, new addressResultListenerAddressObj() {
                @Override
                public void onAddressRead(AddressData addressData) {
                    progressDialog.dismiss();

                    RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    CustomerProfileData customerProfileData = new SharedPreferencesHandler(getContext()).readCustomerProfile();

                    // A random number from 0 to 9999999 becomes the order id for this payment.
                    String orderId = Integer.valueOf(ServiceUtility.randInt(0, 9999999)).toString();

                    String customerName = customerProfileData.customerName;
                    String customerAddress = addressData.AddressLine1;
                    String city = addressData.City;
                    String state = addressData.State;
                    String postalCode = addressData.PinCode;
                    String country = "India";

                    String mobileNumber = customerProfileData.customerNumber;
                    String emailID = "support@shop.example";

                    String deliveryName = rideStatusData.customerName;

                    String customerID = customerProfileData.customerID;

                    Log.i("xxxTestxx1",customerName+"");
                    Log.i("xxxTestxx2",customerAddress+"");
                    Log.i("xxxTestxx3",city+"");
                    Log.i("xxxTestxx4",state+"");
                    Log.i("xxxTestxx5",postalCode+"");
                    Log.i("xxxTestxx6",country+"");
                    Log.i("xxxTestxx7",mobileNumber+"");
                    Log.i("xxxTestxx8",emailID+"");
                    Log.i("xxxTestxx9",deliveryName+"");
                    Log.i("xxxTestxx10",customerID+"");
                    Log.i("xxxTestxx11","Jane Doe");

                    String vAccessCode = ServiceUtility.chkNull("YOUR_CCAVENUE_ACCESS_CODE").toString().trim();
                    String vMerchantId = ServiceUtility.chkNull("YOUR_CCAVENUE_MERCHANT_ID").toString().trim();
                    String vCurrency = ServiceUtility.chkNull("INR").toString().trim();
                    String vAmount = ServiceUtility.chkNull("1").toString().trim();

                    // The activity is started only when none of the gateway settings is blank
                    // after trimming.
                    if (!vAccessCode.equals("") && !vMerchantId.equals("") && !vCurrency.equals("") && !vAmount.equals("")) {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);

                        intent.putExtra("order_id", ServiceUtility.chkNull(orderId).toString().trim());
                        intent.putExtra("access_code", ServiceUtility.chkNull("YOUR_CCAVENUE_ACCESS_CODE").toString().trim());
                        intent.putExtra("merchant_id", ServiceUtility.chkNull("YOUR_CCAVENUE_MERCHANT_ID").toString().trim());

                        intent.putExtra("billing_name", ServiceUtility.chkNull(customerName).toString().trim());
                        intent.putExtra("billing_address", ServiceUtility.chkNull(customerAddress).toString().trim());
                        intent.putExtra("billing_country", ServiceUtility.chkNull("India").toString().trim());
                        intent.putExtra("billing_state", ServiceUtility.chkNull(state).toString().trim());
                        intent.putExtra("billing_city", ServiceUtility.chkNull(city).toString().trim());
                        intent.putExtra("billing_zip", ServiceUtility.chkNull(postalCode).toString().trim());
                        intent.putExtra("billing_tel", ServiceUtility.chkNull(mobileNumber).toString().trim());
                        intent.putExtra("billing_email", ServiceUtility.chkNull("support@shop.example").toString().trim());

                        intent.putExtra("delivery_name", ServiceUtility.chkNull(customerName).toString().trim());
                        intent.putExtra("delivery_address", ServiceUtility.chkNull(customerAddress).toString().trim());
                        intent.putExtra("delivery_country", ServiceUtility.chkNull("India").toString().trim());
                        intent.putExtra("delivery_state", ServiceUtility.chkNull(state).toString().trim());
                        intent.putExtra("delivery_city", ServiceUtility.chkNull(city).toString().trim());
                        intent.putExtra("delivery_zip", ServiceUtility.chkNull(postalCode).toString().trim());
                        intent.putExtra("delivery_tel", ServiceUtility.chkNull(mobileNumber).toString().trim());

                        intent.putExtra("redirect_url", ServiceUtility.chkNull("https://app-backend.example/payment/app/ccavenue/ccavResponseHandler.php").toString().trim());
                        intent.putExtra("cancel_url", ServiceUtility.chkNull("https://app-backend.example/payment/app/ccavenue/ccavResponseHandler.php").toString().trim());
                        intent.putExtra("rsa_key_url", ServiceUtility.chkNull("https://app-backend.example/payment/app/ccavenue/GetRSA.php").toString().trim());

                        intent.putExtra("currency", ServiceUtility.chkNull("INR").toString().trim());
                        intent.putExtra("amount", ServiceUtility.chkNull("1").toString().trim());
                        intent.putExtra("customer_identifier", ServiceUtility.chkNull(customerProfileData.customerID).toString().trim()); // customer_identifier for cc avenue

                        // The web view reports the outcome through the ACTION_PAID_ONLINE
                        // broadcast handled by newPaidOnlineReceiver.
                        startActivity(intent);

                    }
                }
            }, true).execute();
        }
    }

    /**
     * Tries the booking request once more after 500 ms on the main thread, for the case where the
     * first attempt failed because the window or fragment was not ready.
     */
    private void reTryRequest() {
        Handler retryHandler = new Handler();

        final Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                try {
                    createbookingApiRequest();
                    Log.i("BadTokenException-2", "success");
                } catch (WindowManager.BadTokenException | IllegalStateException badTokenException) {
                    Log.i("BadTokenException-2", badTokenException.getMessage());
                    badTokenException.printStackTrace();
                }
            }
        };

        // One retry only; a second failure is logged and dropped.
        retryHandler.postDelayed(runnableCode, 500);
    }

    /**
     * Acts on paymentStatus: 109 marks the bill paid, creates the booking and posts the wallet
     * transaction, and 110 dismisses the sheet and shows a failure dialog. The status is reset to
     * -1 afterwards so the same result is not handled twice.
     */
    private void handlePaymentResult() {
        RideStatusData tRideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();

        // When the stored ride status is 164, nothing is done and paymentStatus is kept for a
        // later call.
        if (tRideStatusData.rideSatus != 164) {
            if (paymentStatus == 109) {
                Log.i("RideInvoice", "receive: ACTION_PAID_ONLINE");

                RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                // The paid flag is saved before the booking is built because
                // createbookingApiRequest reads is_paid from the stored ride status.
                rideStatusData.isBillPaid = true;
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

                // The request shows the progress dialog, which can throw BadTokenException or
                // IllegalStateException if the window is gone; reTryRequest then tries again
                // shortly after.
                try {
                    createbookingApiRequest();
                } catch (WindowManager.BadTokenException | IllegalStateException badTokenException) {
                    Log.i("BadTokenException", badTokenException.getMessage());
                    badTokenException.printStackTrace();
                    reTryRequest();
                }

                // Reports sendbill_amount as the grand total for this customer; it is sent even
                // when the booking attempt failed.
                HashMap<String, String> params;
                params = new HashMap<>();
                params.put("grand_total", String.valueOf(sendbill_amount));
                params.put("member_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                //Url, Params, Tag
                confirmBookingApiCall.postRequest("https://api.example/transaction_wallet_food.php", params, "transaction_wallet_food.php");

            } else if (paymentStatus == 110) {
                // After the sheet is dismissed, the failure dialog is built from the activity. Its
                // OK button hands the stored ride status to the host so the host can choose the
                // next screen.
                Log.i("RideInvoice", "PAID_ONLINE_FAILED");

                dismiss();
                AlertDialog paymentFailedDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Payment Failed")
                        .setCancelable(false)
                        .setMessage("Could not complete the transaction with selected payment method, please try again.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                RideStatusData tRideStatusGlbl = new SharedPreferencesHandler(getContext()).readRideStatus();

                                mFragmentToggleListener.doFragmentToggle(tRideStatusGlbl.rideSatus);
                            }
                        })
                        .create();

                if (paymentFailedDialog != null)
                    if (!paymentFailedDialog.isShowing())
                        paymentFailedDialog.show();
            }

            // Reset for any status, including values other than 109 and 110.
            paymentStatus = -1;
        }
    }
    /**
     * Runs the same steps as the success branch of handlePaymentResult, plus saving merchant
     * details, without checking paymentStatus or the ride status.
     */
    private void forcePaidOnline() {
        sharedPreferenceValues merchantData = new SharedPreferencesHandler(getContext()).readMerchanbtDetails();
        merchantData.Merchant_name = mMapData.poi_name;
        merchantData.Merchant_Address = mMapData.address;
        merchantData.Merchant_image = mMapData.poi_image_url;
        merchantData.Merchant_distance = String.valueOf(mMapData.Distance);
        new SharedPreferencesHandler(getContext()).saveMerchantDetails(merchantData);

            Log.i("RideInvoice", "receive: ACTION_PAID_ONLINE");

            RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
            rideStatusData.isBillPaid = true;
            new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

            try {
                createbookingApiRequest();
            } catch (WindowManager.BadTokenException | IllegalStateException badTokenException) {
                Log.i("BadTokenException", badTokenException.getMessage());
                badTokenException.printStackTrace();
                reTryRequest();
            }

            HashMap<String, String> params;
            params = new HashMap<>();
            params.put("grand_total", String.valueOf(sendbill_amount));
            params.put("member_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
            //Url, Params, Tag
            confirmBookingApiCall.postRequest("https://api.example/transaction_wallet_food.php", params, "transaction_wallet_food.php");


    }

    /**
     * Unregisters both receivers and clears newInstance so the next setupDialog registers the
     * paid-online receiver again.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newCouponAppliedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newPaidOnlineReceiver);
        newInstance = false;
        super.onDestroyView();
    }

    /**
     * From here on, paid-online broadcasts are only stored until onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        isResumed = false;
        Log.i("appFlow", "paused!");
    }

    /**
     * Handles any payment result that arrived while paused or returned from the Paytm screen, then
     * refreshes the coupon views from stored data.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.i("appFlow", "resumed! paymentStatus : " + paymentStatus);
        isResumed = true;

        // -1 means no pending result; any other value goes to handlePaymentResult.
        if (paymentStatus != -1) {
            handlePaymentResult();
        }

        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(
                getContext());
        RedeemCouponData redeemCouponData = sharedPreferencesHandler
                .readCouponData();
        // An applied coupon shows its title in place of the button; with none applied both views
        // are hidden here.
        if (redeemCouponData.FoodCouponData.isCouponApplied) {
            couponBT.setVisibility(View.GONE);
            couponAppliedTV.setVisibility(View.VISIBLE);
            couponAppliedTV
                    .setText(redeemCouponData.FoodCouponData.appliedCouponTitle);
        } else {
            couponBT.setVisibility(View.GONE);
            couponAppliedTV.setVisibility(View.GONE);
        }
        Log.i("resumeCheck!", "checked!");
    }
}
