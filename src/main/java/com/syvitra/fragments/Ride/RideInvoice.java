/*
 * Shows the end-of-ride bill as a bottom sheet and lets the customer settle it by cash, card
 * checkout in a web view, Paytm, wallet balance or a free ride. setupDialog binds the views, fills
 * them from the stored ride status and registers a local broadcast receiver for online-payment
 * results. Every server call goes through one ApiCallHandler, and onResponse routes each reply by
 * its request tag. Payment outcomes meet in handlePaymentResult through the shared paymentStatus
 * field (-1 none, 109 success, 110 failure). A confirmed bill saves ride status 700 and asks the
 * host activity, through FragmentToggleListener, to switch to screen 700.
 */
package com.syvitra.fragments.Ride;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.AddressData;
import com.syvitra.DataModels.SyvitraOfferData;
import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.paymentPageData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.cc_avenue.activity.WebViewActivity;
import com.syvitra.cc_avenue.utility.ServiceUtility;
import com.syvitra.customViews.NoMerchantDialog;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.NodataActionListener;
import com.syvitra.interfaces.addressResultListener;
import com.syvitra.interfaces.addressResultListenerAddressObj;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is shared through getInstance; onClick serves the cash and online buttons, and
 * onResponse and onError receive the replies to every request posted through takeCashApiCall.
 */
public class RideInvoice extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Filled in onResume and used as the Context for the "No Free Ride Available" toast, so it
     * stays null until the fragment has resumed once.
     */
    private Activity mAct;
    private TextView            cgstLbl, sgstLbl, subtotalLbl, discount1Lbl, discount2Lbl, totalDiscountLbl, grandTotalLbl;
    private TextView            rideTimeLbl, rideDistanceLbl;
    private TextView            freeRidesTV;
    private View                bottomSheet;
    private ConstraintLayout    orderCompletedLayerCL;
    private TextView rideDistanceTV;
    private TextView rideTimeTV;
    private TextView pickupAddressLbl;
    private TextView pickupAddressTV;
    private TextView dropAddressLbl;
    private TextView dropAddressTV;
    private LinearLayout pickupAddressLL;
    private LinearLayout dropAddressLL;
    private ImageView payCash;
    private ImageView payOnline;
    private ImageView freeRideIV;
    private TextView baseFareTV_;
    private TextView cgstTV_;
    private TextView sgstTV_;
    private TextView subtotalTV;
    private TextView discount1TV;
    private TextView discount2TV;
    private TextView totalDiscountTV;
    private TextView grandTotalTV;
    private TextView payOnlineLbl;
    private BottomSheetBehavior mBottomSheetBehavior;
    private LinearLayout free_rideLL,wallet_layerLL;
    private TextView walletAmountTV,freerideCountTV,walletLbl,payCashLbl;
    private ApiCallHandler takeCashApiCall;
    private ProgressDialogCustom progressDialog;
    /**
     * Only logged at the end of populateData; nothing in this class changes it from 0.
     */
    Integer free_ride_count = 0;

    /**
     * Set by populateData from the stored ride data; the free-ride layer's click handler reads it
     * to choose between calling usefreeride and showing a toast.
     */
    private boolean freeRideActive;
    private NoMerchantDialog noMerchantDialog;
    /**
     * Makes sure only one "exceeds free ride limit" dialog is shown at a time; the dialog's button
     * clears it again.
     */
    private boolean isShowingNoDataDialog=false;
    private FragmentToggleListener mFragmentToggleListener;

    /**
     * Static so the online-payment receiver is registered once across instances; setupDialog sets
     * it to true after registering and onDestroy resets it to false after unregistering.
     */
    private  static boolean newInstance=false;
    /**
     * True between onResume and onPause; the receiver acts on a payment broadcast directly only
     * while this is false.
     */
    private boolean isResumed=false;
    /**
     * -1 means nothing is pending, 109 success and 110 failure; handlePaymentResult always resets
     * it to -1 after acting.
     */
    private int paymentStatus=-1;
    private boolean isOfferDialogShown = false;
    /**
     * Marks that an online payment was started from the wallet layer, so that a success broadcast
     * is followed by paythroughwallet rather than by the bill-status update.
     */
    private boolean isWalletPaid = false;
    /**
     * Sent as ORDER_ID both in the checksum request and in the transaction parameters, so the two
     * must carry the same value.
     */
    private String trans_id = "";
    /**
     * Static single instance handed out by getInstance; onDestroy clears it only if it still
     * points to the fragment being destroyed.
     */
    private static RideInvoice mThis=null;
    /**
     * Creates the fragment on first use and returns the same object afterwards, until onDestroy
     * clears mThis. Resetting newInstance here lets the new instance register the payment receiver
     * in setupDialog.
     */
    public static RideInvoice getInstance(){
        if(mThis==null){
            mThis = new RideInvoice();
            newInstance=false;
            Log.i("RideInvoice!","instantiated");
        }else{
            Log.i("RideInvoice!","passed");
        }
        return mThis;
    }

    /**
     * Static so the OK button's listener, created before the dialog exists, can dismiss the dialog
     * through this field.
     */
    private static AlertDialog paymentFailedDialog;

    /**
     * Wraps super.show in a catch for any Throwable, so a show attempt the fragment manager
     * rejects is only logged and does not crash the caller.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try{
            super.show(manager, tag);
        }catch(Throwable e){
            Log.i("err!!",e.getMessage());
        }
    }
    /**
     * Builds the sheet's content and wiring. progressDialog must exist before populateData runs,
     * because populateData may show it while it looks up a drop address.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.fragment_ride_invoice_2, null);
        dialog.setContentView(contentView);

        // The inflated view's parent is the bottom-sheet container inside a CoordinatorLayout; its
        // layout params hold the BottomSheetBehavior that the callback attaches to.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View)contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        if( behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        // The same container is later passed to BottomSheetBehavior.from, so it has to be the
        // parent and not the inflated view itself.
        bottomSheet = (View) contentView.getParent();

        orderCompletedLayerCL = contentView.findViewById(R.id.orderCompletedLayer);

        cgstLbl             = contentView.findViewById(R.id.cgstLbl);
        sgstLbl             = contentView.findViewById(R.id.sgstLbl);
        subtotalLbl         = contentView.findViewById(R.id.subTotalLbl);
        discount1Lbl        = contentView.findViewById(R.id.discount1Lbl);
        discount2Lbl        = contentView.findViewById(R.id.discount2Lbl);
        totalDiscountLbl    = contentView.findViewById(R.id.totalDiscountLbl);
        grandTotalLbl       = contentView.findViewById(R.id.grandTotalLbl);
        wallet_layerLL = contentView.findViewById(R.id.wallet_layer);
        free_rideLL = contentView.findViewById(R.id.freerides_layer);
        walletAmountTV = contentView.findViewById(R.id.walletAmount);
        walletLbl = contentView.findViewById(R.id.walletLbl);
        freerideCountTV = contentView.findViewById(R.id.freerideCount);
        freeRidesTV = contentView.findViewById(R.id.freeRidesTV);

        payCashLbl = contentView.findViewById(R.id.payCashLbl);
        payOnlineLbl = contentView.findViewById(R.id.payOnlineLbl);
        baseFareTV_ = contentView.findViewById(R.id.baseFareTV);
        cgstTV_     = contentView.findViewById(R.id.cgstTV);
        sgstTV_     = contentView.findViewById(R.id.sgstTV);
        subtotalTV  = contentView.findViewById(R.id.subTotalTV);
        discount1TV = contentView.findViewById(R.id.discount1TV);
        discount2TV = contentView.findViewById(R.id.discount2TV);
        totalDiscountTV = contentView.findViewById(R.id.totalDiscountTV);
        grandTotalTV = contentView.findViewById(R.id.grandTotalTV);
        rideDistanceTV = contentView.findViewById(R.id.rideDistanceTV);
        rideTimeLbl = contentView.findViewById(R.id.rideDurationLbl);
        rideTimeTV = contentView.findViewById(R.id.rideDurationTV);
        pickupAddressLbl = contentView.findViewById(R.id.startAddressLbl);
        pickupAddressTV = contentView.findViewById(R.id.pickUpAddress);
        dropAddressLbl = contentView.findViewById(R.id.endAddressLbl);
        dropAddressTV = contentView.findViewById(R.id.dropAddress);
        pickupAddressLL = contentView.findViewById(R.id.pickUpAddressLL);
        dropAddressLL = contentView.findViewById(R.id.dropAddressLL);
        payCash = contentView.findViewById(R.id.payCash);
        payOnline = contentView.findViewById(R.id.payOnline);
        freeRideIV = contentView.findViewById(R.id.freerides);
        payCash.setOnClickListener(this);
        payOnline.setOnClickListener(this);
        // Pays from the wallet when the balance strictly exceeds the bill; otherwise it opens the
        // top-up payment screen for the shortfall. isWalletPaid is set on both paths so a later
        // successful online payment also triggers the wallet debit.
        wallet_layerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                Log.i("PDIALOG_FILE_invoice","5hide");
                RideStatusData rideStatusObj = new SharedPreferencesHandler(getActivity()).readRideStatus();

                // Both values are parsed from stored strings on every click. An equal balance and
                // total fall into the else branch.
                if(Double.valueOf(rideStatusObj.walletBalance) > Double.valueOf(rideStatusObj.grand_total)){
                    isWalletPaid = true;
                    paythroughwallet();
                }else{
                    // Wallet balance is short: open the payment page with the remaining amount
                    isWalletPaid = true;
                    // Shortfall = grand_total - subscription_discount - walletBalance; for example
                    // 120 - 20 - 50 = 70.0, which is saved as the minimum top-up before switching
                    // to screen 7001.
                    double amt = Double.valueOf(rideStatusObj.grand_total) - Double.valueOf(rideStatusObj.subscription_discount) - Double.valueOf(rideStatusObj.walletBalance);
                    paymentPageData pd = new paymentPageData();
                    pd.min_amount= String.valueOf(amt);
                    pd.showMessage = false;
                    SharedPreferencesHandler mpref = new SharedPreferencesHandler(getContext());
                    mpref.saveMinWalletPayment(pd);
                    mFragmentToggleListener.doFragmentToggle(7001);
                }

            }
        });
        // freeRideActive comes from populateData, so this handler only posts the free-ride request
        // when the stored ride qualified.
        free_rideLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(freeRideActive){
                    usefreeride();
                }
                else {
                    Toast.makeText(mAct,"No Free Ride Available.",Toast.LENGTH_SHORT).show();
                }

            }
        });
        // One handler serves every request in this class; the tag passed with each post is what
        // onResponse uses to tell the replies apart.
        takeCashApiCall = new ApiCallHandler(getContext(),this);
        progressDialog = new ProgressDialogCustom(getActivity());
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The peek height is in pixels and is large enough that the sheet opens showing the whole
        // bill rather than a partial peek.
        mBottomSheetBehavior.setPeekHeight(2500);
        populateData();
        // The field stays null when the host activity does not implement FragmentToggleListener;
        // every path that completes or fails a payment reports through it.
        try{
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        }catch (ClassCastException ce){

        }
        // Guarded by the static flag so that a second setupDialog call does not register the same
        // receiver twice; onDestroy unregisters it and clears the flag.
        if(!newInstance){
            newInstance = true;
            Log.i("ccAvenue!!","registered: ACTION_PAID_ONLINE");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newPaidOnlineReceiver, new IntentFilter("com.syvitra.madhatters.ACTION_PAID_ONLINE"));
        }
    }



    /**
     * Converts a dp value to whole pixels with the current display density; for example 16 dp at
     * density 2.0 gives 32.
     */
    private int getPixelValue(int dipValue){
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            // Has no action; the button with this id does nothing here.
            case R.id.callBT:

                break;
            case R.id.payCash:

                // When the stored ride is already marked as deducted, the bill is closed locally
                // with status 700 and no request is sent.
                if (new SharedPreferencesHandler(getContext()).readRideStatus().is_deducted) {
                    RideStatusData  rideData =  new SharedPreferencesHandler(getContext()).readRideStatus();
                    rideData.rideSatus = 700;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideData);
                    mFragmentToggleListener.doFragmentToggle(700);
                }else {

                    // The pay_by_cash_test.php tag matches none of the named branches in
                    // onResponse, so its reply is handled by the final else branch, which closes
                    // the ride when "response" is 1.
                    progressDialog.show();
                    Log.i("PDIALOG_FILE_invoice", "4show");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("ride_id", new SharedPreferencesHandler(getContext()).readRideStatus().rideID);
                    params.put("rider_id", new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);

                    takeCashApiCall.postRequest("https://api.backend" +
                            ".example/pay_by_cash_test.php", params, "pay_by_cash_test.php");
                }

                break;
            case R.id.payOnline:

                // Cleared so that a success broadcast from this checkout goes to
                // handlePaymentResult and not to paythroughwallet.
                isWalletPaid = false;

                // Without a current location the click does nothing, because the billing address
                // is derived from it.
                Location location = new LocationHandler(getContext()).getNewLocation();
                if(location!=null){

                    LatLng loc = new LatLng(location.getLatitude(),location.getLongitude());
                    progressDialog.show();
                    Log.i("PDIALOG_FILE_invoice","5show");
                    // Resolve the current address for billing, then open the CCAvenue checkout
                    AddressFinder mFinder = new AddressFinder(getContext(), loc, new addressResultListenerAddressObj() {
                        @Override
                        public void onAddressRead(AddressData addressDetails) {
                            progressDialog.dismiss();
                            Log.i("PDIALOG_FILE_invoice","5hide");
                            RideStatusData statusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                            CustomerProfileData profileData = new SharedPreferencesHandler(getContext()).readCustomerProfile();
                            String accessCode = "YOUR_CCAVENUE_ACCESS_CODE";
                            String merchantId = "YOUR_CCAVENUE_MERCHANT_ID";
                            String currency = "INR";

                            // The order id is a random integer from ServiceUtility.randInt(0,
                            // 9999999), so it is not tied to the ride id.
                            Integer randomnotroofPIN = ServiceUtility.randInt(0, 9999999);
                            String noofPINString = randomnotroofPIN.toString();

                            // The amount charged is grand_total without taking off any discount,
                            // unlike the wallet label in populateData.
                            String amount = statusData.grand_total;

                            String billing_name = profileData.customerName;
                            String billing_address = addressDetails.AddressLine1;
                            String billing_city = addressDetails.City;
                            String billing_state = addressDetails.State;
                            String billing_zip = addressDetails.PinCode;
                            String billing_country = "India";
                            String billing_phone = profileData.customerNumber;
                            String billing_email = "support@mail.example";

                            String rideCustomerName = statusData.customerName;
                            String customerId = profileData.customerID;

                            String deliveryName = "Jane Doe";

                            String RedirectUrl = "https://api.backend.example/payment/app/ccavenue/ccavResponseHandler.php";
                            String cancelUrl = "https://api.backend.example/payment/app/ccavenue/ccavResponseHandler.php";
                            String rsaUrl = "https://api.backend.example/payment/app/ccavenue/GetRSA.php";

                            Log.i("xxxTestxx1", "" + billing_name);
                            Log.i("xxxTestxx2", "" + billing_address);
                            Log.i("xxxTestxx3", "" + billing_city);
                            Log.i("xxxTestxx4", "" + billing_state);
                            Log.i("xxxTestxx5", "" + billing_zip);
                            Log.i("xxxTestxx6", "" + billing_country);
                            Log.i("xxxTestxx7", "" + billing_phone);
                            Log.i("xxxTestxx8", "" + billing_email);
                            Log.i("xxxTestxx9", "" + rideCustomerName);
                            Log.i("xxxTestxx10", "" + customerId);
                            Log.i("xxxTestxx11", "" + deliveryName);

                            // The checkout screen is only started when access code, merchant id,
                            // currency and amount are all non-empty after trimming; otherwise the
                            // click ends quietly after the progress dialog closes.
                            if(!ServiceUtility.chkNull(accessCode).toString().trim().equals("") && !ServiceUtility.chkNull(merchantId).toString().trim().equals("")
                                    && !ServiceUtility.chkNull(currency).toString().trim().equals("") && !ServiceUtility.chkNull(amount).toString().trim().equals("")) {
                                Intent intent = new Intent(getContext(),WebViewActivity.class);
                                intent.putExtra("order_id",ServiceUtility.chkNull(noofPINString).toString().trim());
                                intent.putExtra("access_code",ServiceUtility.chkNull(accessCode).toString().trim());
                                intent.putExtra("merchant_id",ServiceUtility.chkNull(merchantId).toString().trim());

                                intent.putExtra("billing_name",ServiceUtility.chkNull(billing_name).toString().trim());
                                intent.putExtra("billing_address",ServiceUtility.chkNull(billing_address).toString().trim());
                                intent.putExtra("billing_country",ServiceUtility.chkNull(billing_country).toString().trim());
                                intent.putExtra("billing_state",ServiceUtility.chkNull(billing_state).toString().trim());
                                intent.putExtra("billing_city",ServiceUtility.chkNull(billing_city).toString().trim());
                                intent.putExtra("billing_zip",ServiceUtility.chkNull(billing_zip).toString().trim());
                                intent.putExtra("billing_tel",ServiceUtility.chkNull(billing_phone).toString().trim());
                                intent.putExtra("billing_email",ServiceUtility.chkNull(billing_email).toString().trim());

                                // The delivery fields reuse the billing name, address and phone,
                                // so both sets describe the customer's current location.
                                intent.putExtra("delivery_name",ServiceUtility.chkNull(billing_name).toString().trim());
                                intent.putExtra("delivery_address",ServiceUtility.chkNull(billing_address).toString().trim());
                                intent.putExtra("delivery_country",ServiceUtility.chkNull(billing_country).toString().trim());
                                intent.putExtra("delivery_state",ServiceUtility.chkNull(billing_state).toString().trim());
                                intent.putExtra("delivery_city",ServiceUtility.chkNull(billing_city).toString().trim());
                                intent.putExtra("delivery_zip",ServiceUtility.chkNull(billing_zip).toString().trim());
                                intent.putExtra("delivery_tel",ServiceUtility.chkNull(billing_phone).toString().trim());

                                intent.putExtra("redirect_url",ServiceUtility.chkNull(RedirectUrl).toString().trim());
                                intent.putExtra("cancel_url",ServiceUtility.chkNull(cancelUrl).toString().trim());
                                intent.putExtra("rsa_key_url",ServiceUtility.chkNull(rsaUrl).toString().trim());

                                intent.putExtra("currency",ServiceUtility.chkNull(currency).toString().trim());
                                intent.putExtra("amount",ServiceUtility.chkNull(amount).toString().trim());
                                intent.putExtra("customer_identifier", ServiceUtility.chkNull(customerId).toString().trim());

                                // The result is not read through an activity result.
                                // newPaidOnlineReceiver handles the status broadcast on the
                                // registered ACTION_PAID_ONLINE action, and onResume picks up
                                // whatever status is still pending.
                                startActivity(intent);
                            }

                        }
                    }, true);
                    mFinder.execute();
                }

                break;
        }
    }

    // Wallet Pay
    private void paythroughwallet() {

        // Posts the wallet debit; its reply arrives in onResponse under the paywallet1_test.php
        // tag, where success sets paymentStatus to 109 and continues to the bill-status update.
        Log.i("iWallet","walletPay");

        Log.i("reloadWallet!!","1");
        progressDialog.show();
        Log.i("PDIALOG_FILE_invoice","2show");
        RideStatusData rideData = new SharedPreferencesHandler(getActivity()).readRideStatus();
        CustomerProfileData objCustomerObj = new SharedPreferencesHandler(getActivity()).readCustomerProfile();
        // service_charge = grand_total - subscription_discount; with 120 and 20 it is sent as
        // "100.0", because a double is concatenated to a string.
        double serviceCharge = Double.valueOf(rideData.grand_total) - Double.valueOf(rideData.subscription_discount);
        HashMap<String, String> paywallet_params = new HashMap<>();
        paywallet_params.put("member_id", objCustomerObj.customerID);
        // bill_amount and chargableDiscountVal both carry the raw grand_total string, while
        // walletBalance is sent exactly as stored.
        paywallet_params.put("bill_amount", rideData.grand_total);
        paywallet_params.put("walletBalance",rideData.walletBalance);
        paywallet_params.put("chargableDiscountVal",rideData.grand_total);
        paywallet_params.put("serviceType", String.valueOf(100001));
        paywallet_params.put("rider_id",rideData.riderID);
        paywallet_params.put("booking_id",rideData.rideID);
        paywallet_params.put("service_charge",""+serviceCharge);
        Log.i("member_id","" + objCustomerObj.customerID);
        takeCashApiCall.postRequest("https://api.backend.example/paywallet1_test.php",paywallet_params,"paywallet1_test.php");
    }

    /**
     * First step of the Paytm flow: the server signs ORDER_ID, CUST_ID and TXN_AMOUNT, and
     * onResponse passes the returned CHECKSUMHASH to paytmStartTransaction.
     */
    private void paytmGetCheckSumRequest() {
        progressDialog.show();
        Log.i("PDIALOG_FILE_invoice","3show");
        RideStatusData rideDataObj = new SharedPreferencesHandler(getContext()).readRideStatus();
        CustomerProfileData objCustomerObj = new SharedPreferencesHandler(getContext()).readCustomerProfile();
        HashMap<String, String> paytmpayment_params = new HashMap<>();
        Log.i("trans-paytm",rideDataObj.rideID);
        paytmpayment_params.put("ORDER_ID", trans_id);
        paytmpayment_params.put("CUST_ID", objCustomerObj.customerID);
        // TXN_AMOUNT has to match the value sent again in paytmStartTransaction, since the
        // checksum is computed over these parameters.
        paytmpayment_params.put("TXN_AMOUNT", "1.00");
        takeCashApiCall.postRequest("https://api.backend.example/paytm/generateChecksum.php",paytmpayment_params,"paytm/generateChecksum.php");
    }

    /**
     * Second step of the Paytm flow. It builds the signed order from the checksum, starts the
     * SDK's payment screen on the staging service and turns each callback into paymentStatus 109
     * or 110 for handlePaymentResult.
     */
    private void paytmStartTransaction(String checksumHash) {
        RideStatusData rideDataObj = new SharedPreferencesHandler(getContext()).readRideStatus();
        CustomerProfileData objCustomerObj = new SharedPreferencesHandler(getContext()).readCustomerProfile();

        //getting paytm service
        PaytmPGService Service = PaytmPGService.getStagingService();

        //creating a hashmap and adding all the values required
        Map<String, String> paramMap = new HashMap<>();
        Log.i("paymStartTransaction","as:"+checksumHash);
        Log.i("trans-id",trans_id);
        // The callback URL embeds the same trans_id used as ORDER_ID, so the gateway's reply
        // refers to the signed order.
        paramMap.put("CALLBACK_URL","https://securegw-stage.paytm.in/theia/paytmCallback?ORDER_ID="+trans_id);
        paramMap.put( "CHANNEL_ID" , "WAP" );
        paramMap.put("CHECKSUMHASH" , checksumHash);
        paramMap.put( "CUST_ID" ,objCustomerObj.customerID);
        paramMap.put( "INDUSTRY_TYPE_ID" , "Retail");
        paramMap.put( "MID" , "YOUR_PAYTM_MID");
        paramMap.put( "ORDER_ID" , trans_id);
        paramMap.put( "TXN_AMOUNT" , "1.00");
        paramMap.put( "WEBSITE" , "APPSTAGING");

        //creating a paytm order object using the hashmap
        PaytmOrder order = new PaytmOrder(paramMap);

        //intializing the paytm service
        Service.initialize(order,null);

        //finally starting the payment transaction
        Service.startPaymentTransaction(getActivity(), true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {
                Log.i("Paytm", " 2: "+ bundle.toString());

                String trans_log = bundle.toString();

                // Only a STATUS of exactly "TXN_SUCCESS" counts as paid; any other status also
                // shows a toast with the returned status text.
                if(bundle.get("STATUS").toString().equals("TXN_SUCCESS")){
                    paymentStatus = 109;
                    handlePaymentResult();
                } else {
                    paymentStatus = 110;
                    handlePaymentResult();

                    Toast.makeText(getContext().getApplicationContext(), "Payment Transaction response " + bundle.getString("STATUS"), Toast.LENGTH_LONG).show();

                }

            }

            @Override
            public void networkNotAvailable() {
                // Every error, authentication, web-page and cancel callback below is treated the
                // same way: as failure 110, which shows the Payment Failed dialog.
                paymentStatus = 110;
                handlePaymentResult();
            }
            @Override
            public void clientAuthenticationFailed(String s) {
                paymentStatus = 110;
                handlePaymentResult();
            }

            @Override
            public void someUIErrorOccurred(String s) {
                paymentStatus = 110;
                handlePaymentResult();
            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {
                paymentStatus = 110;
                handlePaymentResult();
            }


            @Override
            public void onBackPressedCancelTransaction() {
                paymentStatus = 110;
                handlePaymentResult();
            }

            @Override
            public void onTransactionCancel(String s, Bundle bundle) {
                paymentStatus = 110;
                handlePaymentResult();
            }

        });
    }


    /**
     * Replies are told apart only by requestTAG. Every branch that reaches the end dismisses the
     * progress dialog, so the spinner closes even when the reply reports failure or cannot be
     * parsed.
     */
    @Override
    public void onResponse(String response, String requestTAG) {
        Log.i("onResponse",""+response);

        // Reply to usefreeride. A "response" value of 1 closes the ride with status 700 and
        // dismisses the sheet; any other value leaves the sheet open.
        if(requestTAG == "usefreeride_test.php"){
            Log.i("usefreeride","response");
            progressDialog.dismiss();
            Log.i("PDIALOG_FILE_invoice","5hide");
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.getInt("response") == 1)
                {
                    progressDialog.dismiss();
                    Log.i("PDIALOG_FILE_invoice","5hide");
                    RideStatusData statusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    statusData.rideSatus = 700;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(statusData);
                    mFragmentToggleListener.doFragmentToggle(700);
                    this.dismiss();


                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else if(requestTAG =="paywallet1_test.php")
    {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            // A successful wallet debit goes on to handlePaymentResult as success 109, which posts
            // the bill-status update. The ride is only closed when that second reply arrives.
            if (jsonResponse.getInt("response") == 1) {
                Log.i("reloadWallet!!","2");
                progressDialog.dismiss();
                paymentStatus = 109;
                handlePaymentResult();
                this.dismiss();
                Log.i("PDIALOG_FILE_invoice","5hide");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressDialog.dismiss();
    }
    else if(requestTAG.compareToIgnoreCase("paytm/generateChecksum.php")==0){

            try {
                Log.i("Paytm", " 1: "+ response);

                JSONObject jsonObject = new JSONObject(response);

                // The checksum reply uses the key payt_STATUS instead of response; only a value of
                // 1 starts the Paytm transaction.
                if(jsonObject.getInt("payt_STATUS") == 1){
                    String pay_cheksumHash = jsonObject.getString("CHECKSUMHASH");

                    Log.i("Paytm",pay_cheksumHash);
                    paytmStartTransaction(pay_cheksumHash);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else if(requestTAG.compareToIgnoreCase("update_bill_status_test.php")==0){
        Log.i("reloadWallet!!","4");
        progressDialog.dismiss();
        Log.i("PDIALOG_FILE_invoice","5hide");

        RideStatusData  rideData1 =  new SharedPreferencesHandler(getContext()).readRideStatus();
        rideData1.rideSatus = 700;
        new SharedPreferencesHandler(getContext()).saveRideStatus(rideData1);

        mFragmentToggleListener.doFragmentToggle(700);

    } else {
        // Handles every other tag, in practice the pay_by_cash_test.php reply: a "response" of 1
        // closes the ride with status 700 and dismisses the sheet.
        try {
            JSONObject jsonResponse = new JSONObject(response);
            if (jsonResponse.getInt("response") == 1) {
                progressDialog.dismiss();
                Log.i("PDIALOG_FILE_invoice","5hide");
                RideStatusData statusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                statusData.rideSatus = 700;
                new SharedPreferencesHandler(getContext()).saveRideStatus(statusData);
                mFragmentToggleListener.doFragmentToggle(700);
                this.dismiss();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

        progressDialog.dismiss();
        Log.i("PDIALOG_FILE_invoice","5hide");




}

    /**
     * Network failures for any tag only close the progress dialog; paymentStatus and the sheet
     * stay unchanged, so the user can try again.
     */
    @Override
    public void onError(String volleyError, String requestTAG) {
        Log.i("onError",""+volleyError);
        progressDialog.dismiss();
        Log.i("PDIALOG_FILE_invoice","5hide");
    }

    /**
     * Fills the bill from the stored RideStatusData strings, which are parsed as doubles where
     * comparisons are needed. A NullPointerException or unparseable number stops the remaining
     * steps and is only logged.
     */
    private void populateData(){
        try {
            RideStatusData rideData = new SharedPreferencesHandler(getActivity()).readRideStatus();
            rideDistanceTV.setText(rideData.RideDistance + " Km");
            rideTimeTV.setText(rideData.RideTime);
            pickupAddressTV.setText(rideData.Start_address);
            dropAddressTV.setText(rideData.End_address);
            // An empty stored drop address is looked up asynchronously from End_lat and End_lon,
            // and the text is filled in when AddressFinder reports back.
            if (rideData.End_address.isEmpty()) {
                // No drop address stored: look it up from the end coordinates
                progressDialog.show();
                Log.i("PDIALOG_FILE_invoice", "6whow");
                Log.i("mFinder", rideData.End_lat + "," + rideData.End_lon);
                LatLng loc = new LatLng(Double.valueOf(rideData.End_lat), Double.valueOf(rideData.End_lon));
                AddressFinder mFinder = new AddressFinder(getContext(), loc, new addressResultListener() {
                    @Override
                    public void onAddressRead(String address) {
                        progressDialog.dismiss();
                        Log.i("PDIALOG_FILE_invoice", "5hide");
                        Log.i("mFinder", "test: " + address);
                        dropAddressTV.setVisibility(View.VISIBLE);
                        dropAddressLbl.setVisibility(View.VISIBLE);
                        dropAddressLL.setVisibility(View.VISIBLE);
                        dropAddressTV.setText(address);
                    }
                });
                mFinder.execute();
            } else {
                dropAddressTV.setVisibility(View.VISIBLE);
                dropAddressLbl.setVisibility(View.VISIBLE);
                dropAddressLL.setVisibility(View.VISIBLE);
            }

            // getString throws IllegalStateException when the fragment is not attached; that case
            // and bad numbers end the price filling without closing the sheet.
            try {
                grandTotalTV.setText(getString(R.string.Rs) + " " + rideData.grand_total + "/-");
                baseFareTV_.setText(getString(R.string.Rs) + " " + rideData.baseCost + "/-");
                sgstTV_.setText(getString(R.string.Rs) + " " + rideData.sgstAmount + "/-");
                cgstTV_.setText(getString(R.string.Rs) + " " + rideData.cgstAmount + "/-");

                payOnlineLbl.setText("Pay " + rideData.grand_total + "/-\nOnline");
                payCashLbl.setText("Pay " + rideData.grand_total + "/-\nIn Cash");

                double couponAmount = 0;

                // An unparseable coupon value counts as 0 instead of ending populateData.
                try {
                    if (Double.valueOf(rideData.coupon_discount) != 0) {
                        couponAmount = Double.valueOf(rideData.coupon_discount);
                    }
                } catch (NumberFormatException ce){
                    couponAmount = 0;
                }

                Log.i("SubscriptionDiscount","is: " + rideData.subscription_discount);
                Log.i("SubscriptionDiscount","" + rideData.is_subscribed);
                Log.i("SubscriptionDiscount","" + rideData.grand_total);
                Log.i("SubscriptionDiscount","" + rideData.walletBalance);
                double walletBibs = Double.valueOf(rideData.walletBalance);
                double bibs_doller = Double.valueOf(rideData.syvitraCash);

                    // Both branches show the wallet layer with the same label, grand_total -
                    // subscription_discount; for example 120 - 20 is shown as "Pay 100.0/-".
                    // Whether the wallet actually pays is decided again on click.
                    if(Double.valueOf(rideData.walletBalance) > Double.valueOf(rideData.grand_total)){
                        wallet_layerLL.setVisibility(View.VISIBLE);
                        walletAmountTV.setText(GlobalMethods.roundTwoDecimals("" + rideData.walletBalance) + "/-");
                        double walletPayable = Double.valueOf(rideData.grand_total) - Double.valueOf(rideData.subscription_discount);
                        double chargableDiscountVal = Double.valueOf(rideData.subscription_discount);
                        Double myPayableAmount = Double.valueOf(rideData.grand_total);
                        walletLbl.setText("Pay " + walletPayable + "/-\non Syvitra Wallet");
                    }else{
                        double walletPayable = Double.valueOf(rideData.grand_total) - Double.valueOf(rideData.subscription_discount);
                        double chargableDiscountVal = Double.valueOf(rideData.walletBalance);
                        wallet_layerLL.setVisibility(View.VISIBLE);
                        walletAmountTV.setVisibility(View.VISIBLE);
                        Double myPayableAmount = Double.valueOf(rideData.subscription_discount);
                        double gTotal = Double.valueOf(rideData.grand_total);
                        walletLbl.setText("Pay " + walletPayable + "/-\non Syvitra Wallet");
                    }


                    // Qualifies when the server flags a free ride and the stored distance is at
                    // most 3, so 3.0 km qualifies and 3.1 km does not. Otherwise the icon is
                    // greyed out, but the count still shows.
                    if (rideData.is_freeRideAvailable && Double.valueOf(rideData.RideDistance) <= 3) {

                        freeRideActive = true;
                        free_rideLL.setVisibility(View.VISIBLE);

                        Log.i("GetFreeRideCount","" + rideData.free_rides);
                        freerideCountTV.setText(String.valueOf(rideData.free_rides));
                        freerideCountTV.setVisibility(View.VISIBLE);

                    }else{
                        freeRideActive = false;
                        free_rideLL.setVisibility(View.VISIBLE);
                        freeRideIV.setImageResource(R.drawable.free_ride_icon_grey);
                        freerideCountTV.setText(String.valueOf(rideData.free_rides));
                        freerideCountTV.setVisibility(View.VISIBLE);
                    }

                    // Compares the raw string with "0", so a value written as "0.00" still shows
                    // the discount row.
                    if (rideData.syvitra_balance_discount.compareToIgnoreCase("0")!=0) {
                    Log.i("discount!","" + rideData.syvitra_balance_discount);
                    discount1TV.setVisibility(View.VISIBLE);
                    discount1Lbl.setVisibility(View.VISIBLE);
                    discount1Lbl.setText(rideData.syvitra_balance_discount_title);
                    discount1TV.setText("- " + getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideData.syvitra_balance_discount) + "/-");
                } else {
                    discount1TV.setVisibility(View.GONE);
                    discount1Lbl.setVisibility(View.GONE);
                }

                // When nothing is owed, only the cash button stays, relabelled "Continue". Its
                // pay-by-cash call then closes the ride.
                if(Double.valueOf(rideData.grand_total) == 0){
                    wallet_layerLL.setVisibility(View.GONE);
                    payOnline.setVisibility(View.GONE);
                    payOnlineLbl.setVisibility(View.GONE);
                    free_rideLL.setVisibility(View.GONE);
                    payCashLbl.setText("Continue");
                }

                Log.i("myFreeSErvices",""+rideData.free_rides);
            } catch (IllegalStateException ie){
                ie.printStackTrace();
                progressDialog.dismiss();
                Log.i("PDIALOG_FILE_invoice", "5hide");
            } catch (NumberFormatException nef){
                nef.printStackTrace();
            }
            Log.i("free-ride", "-" + free_ride_count);

        } catch (NullPointerException npe){
            npe.printStackTrace();
            Log.i("err!!",npe.getMessage());
        } catch (NumberFormatException nfe){
            nfe.printStackTrace();
            Log.i("err!!",nfe.getMessage());
        }
    }




    /**
     * Scans the stored offers JSON for an offer of type 3001 with free rides left. A distance up
     * to 2 returns true; a longer one shows a blocking dialog whose button goes back. It returns
     * false in every case except that match, including unparseable offers.
     */
    private boolean isFreeRideAvailable(String rideDistance) {
        try {
            JSONArray offersArray = new JSONArray(new SharedPreferencesHandler(getContext()).readSyvitraOffers());
            ArrayList<SyvitraOfferData> offerList = new ArrayList<>();
            Log.i("isFreeRideAvailable", offersArray.toString());
            for(int i=0; i < offersArray.length(); i++){
                SyvitraOfferData objData = new SyvitraOfferData().getJavaData(offersArray.getJSONObject(i));
                offerList.add(objData);
                if(objData.offerType==3001){
                    if (objData.freeRideCount>0) {
                        if (Double.valueOf(rideDistance) <= 2) {
                            return true;
                        }else{
                            noMerchantDialog = new NoMerchantDialog(getActivity(), new NodataActionListener() {
                                @Override
                                public void onClick() {
                                    isShowingNoDataDialog=false;
                                    getActivity().onBackPressed();
                                }
                            },"Exceeds free ride limit","Sorry, but but the ride distance exceeds free ride limits, you can redeem your free rides only upto 2 KMS");

                            noMerchantDialog.setCancelable(false);
                            // The flag stops a second dialog from stacking on top of one already
                            // showing when several matching offers fail the distance check.
                            if(!isShowingNoDataDialog){
                                isShowingNoDataDialog=true;
                                noMerchantDialog.show();
                            }
                        }
                    }
                }
            }
        } catch (JSONException je){
            je.printStackTrace();
        }
        return false;
    }

    /**
     * Posts the free-ride redemption; onResponse under the usefreeride_test.php tag closes the
     * ride when the server answers 1.
     */
    private void usefreeride(){
        Log.i("usefreeride","hit");
        progressDialog.show();
        Log.i("PDIALOG_FILE_invoice","1show");
        RideStatusData rideData = new SharedPreferencesHandler(getActivity()).readRideStatus();
        CustomerProfileData customerData = new SharedPreferencesHandler(getActivity().getApplicationContext()).readCustomerProfile();
        HashMap<String, String> rating_params = new HashMap<>();
        rating_params.put("member_id",customerData.customerID);
        rating_params.put("service",String.valueOf(100001));
        rating_params.put("rider_id",new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
        rating_params.put("ride_id", new SharedPreferencesHandler(getContext()).readRideStatus().rideID);

        takeCashApiCall.postRequest("https://api.backend.example/usefreeride_test.php",rating_params,"usefreeride_test.php");


    }

    /**
     * Acts on paymentStatus unless the stored ride status is 164. Success 109 posts the
     * bill-status update, and failure 110 shows a Payment Failed dialog that switches to screen
     * 107 on OK. The status is reset to -1 in every case so onResume does not repeat the action.
     */
    private void handlePaymentResult(){
        Log.i("ccAvenue", "handlePaymentResult: 1");
        if(new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus!= 164) {
        Log.i("ccAvenue", "handlePaymentResult: 2");
        if(paymentStatus == 109){
            Log.i("reloadWallet!!","3");
            Log.i("PDIALOG_FILE_invoice","7show");
            HashMap<String, String> updateBillStatusParams = new HashMap<>();
            updateBillStatusParams.put("rider_id", new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
            updateBillStatusParams.put("ride_id", new SharedPreferencesHandler(getContext()).readRideStatus().rideID);
            takeCashApiCall.postRequest("https://api.backend" +
                    ".example/update_bill_status_test.php", updateBillStatusParams, "update_bill_status_test.php");

        } else if (paymentStatus == 110){
            Log.i("ccAvenue", "handlePaymentResult: 4");
            // Building a fresh dialog replaces the static reference each time; the isShowing check
            // only prevents showing the newly built one twice.
            paymentFailedDialog = new AlertDialog.Builder(getActivity()).setTitle("Payment Failed")
                    .setCancelable(false)
                    .setMessage("Could not complete the transaction with selected payment method, please try again.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            paymentFailedDialog.dismiss();
                            mFragmentToggleListener.doFragmentToggle(107);
                        }
                    }).create();
            if(paymentFailedDialog!=null && !paymentFailedDialog.isShowing()){
                paymentFailedDialog.show();
            }
        }
        }
        paymentStatus = -1;


    }





    /**
     * Receives the "status" extra, defaulting to -1, from ACTION_PAID_ONLINE. While paused,
     * success goes to the wallet debit or to handlePaymentResult depending on isWalletPaid, and
     * failure only shows a toast. Failure leaves paymentStatus set, so onResume shows the failure
     * dialog later.
     */
    private BroadcastReceiver newPaidOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            paymentStatus = intent.getIntExtra("status", -1);
            Log.i("ccAvenue!!","BroadcastReceiver: newPaidOnlineReceiver paymentStatus:"+paymentStatus+" isResumed: "+isResumed);
            if(!isResumed){
                if(paymentStatus == 109) {
                    if (isWalletPaid){
                        Log.i("reloadWallet!!","0");
                        paythroughwallet();
                    }else{
                        handlePaymentResult();
                    }
                }else{
                    Toast.makeText(context,"Payment Failed",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };



    /**
     * Unregisters the receiver and resets the static flag so the next instance registers again.
     * mThis is cleared only if it is this object, so a newer instance is not dropped.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newPaidOnlineReceiver);
        newInstance=false;
        if (mThis == this)
            mThis = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed=false;
        Log.i("appFlow","paused!");
    }

    /**
     * On return from a payment screen, any leftover progress dialog is closed and a status still
     * pending from the receiver is processed here. mAct is captured once, on the first resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(progressDialog!=null){progressDialog.dismiss();
            Log.i("PDIALOG_FILE_invoice","5hide");}
        if (mAct == null) {
            mAct = getActivity();
        }

        Log.i("ccAvenue","resumed! paymentStatus : "+paymentStatus);

        isResumed=true;
        if(paymentStatus!=-1){
            handlePaymentResult();
        }
    }


    /**
     * Dismisses the dialog fragment when the sheet is swiped fully hidden, so a hidden but still
     * attached sheet does not remain on screen.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if(newState==BottomSheetBehavior.STATE_HIDDEN){
                dismiss();
            }
        }
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
}
