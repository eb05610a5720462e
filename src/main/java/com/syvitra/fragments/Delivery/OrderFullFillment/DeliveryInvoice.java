/*
 * Shows the bill of a delivery order in a bottom sheet and takes payment by cash on delivery, from
 * the wallet, with a free ride, or online through a web checkout or the Paytm SDK. All state lives
 * in the RideStatusData record kept by SharedPreferencesHandler. Each action rewrites that record
 * and posts through one shared ApiCallHandler, and onResponse picks the follow-up by request tag,
 * usually saving a new rideSatus and handing it to the host's FragmentToggleListener. fillData
 * repaints the sheet from the stored record on setup, on resume and after some replies. Online
 * results arrive as a local broadcast or an SDK callback that sets paymentStatus, which
 * handlePaymentResult consumes and resets to -1.
 */
package com.syvitra.fragments.Delivery.OrderFullFillment;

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
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.syvitra.SyvitraApplication;
import com.syvitra.DataModels.AddressData;
import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.paymentPageData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.cc_avenue.activity.WebViewActivity;
import com.syvitra.cc_avenue.utility.ServiceUtility;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.addressResultListenerAddressObj;
import com.syvitra.spinkit.SpinKitView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * One shared instance comes from getInstance. The sheet is its own click listener for its buttons
 * and its own ApiResponseListener, so every server reply for this screen, including those started
 * from billPhotoPopup, lands in onResponse.
 */
public class DeliveryInvoice extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {
    /**
     * Kept for the life of the process once created, because getInstance never replaces it.
     * Reopening the invoice reuses the same object and its fields, including paymentStatus, the
     * wallet flags and free_ride_count.
     */
    private static DeliveryInvoice mThis;
    private View bottomSheet;

    private BottomSheetBehavior mBottomSheetBehavior;
    private FragmentToggleListener mFragmentToggleListener;

    private ImageView closeIV;
    private TextView merchantAddressTV, merchantNameTV,distanceTV;
    private TextView pickupAddressTV;
    private TextView dropAddressTV;
    private TextView invoiceTV;
    private TextView itemCostTV, serviceCostTV, cgstTV, sgstTV,subtotalTV,discount1TV,discount2TV;
    private TextView totalDiscountTV, grandTotalTV;
    private TextView itemCostLbl, serviceCostLbl, cgstLbl, sgstLbl, grandTotalLbl, subtotalLbl,discount1Lbl,discount2Lbl;
    private TextView totalDiscountLbl, billLlb;
    TextView statusLbl;
    private LinearLayout pickupAddressLL;
    private LinearLayout dropAddressLL;
    private LinearLayout wallet_layerLL;
    private LinearLayout free_rideLL;
    private TextView freerideCountTV;
    private ImageView freeridesIV;
    private TextView walletAmountTV;
    private Button callRiderBT;
    private Button cancelRequestBT;
    private CircleImageView outletIV;

    private ImageView payCash,wallet_pay;
    private TextView payCashNow,payCashLbl;
    TextView cashLbl1;
    TextView cashLbl2;
    private ImageView payNowBT;
    private ConstraintLayout invoiceCont;
    private ConstraintLayout paymentModeCod;
    private ConstraintLayout paymentModeCont;
    private ProgressDialogCustom progressDialog;
    private ApiCallHandler takeCashApiCall;
    private LinearLayout imageContainerLL;
    private TextView productImagesLbl;
    private LinearLayout rateRiderLayerLL;

    private ImageView billImageIV;


    /**
     * Number of free rides from the rides field of a freerides.php reply. xfillData shows the
     * free-ride row only when this is above zero.
     */
    Integer free_ride_count=0;

    private Activity mAct;
    /**
     * Chooses the image the bill popup shows. 0 is the bill photo, and 1 to 4 are the tag of a
     * tapped product thumbnail, read in billPhotoPopup.onCreate.
     */
    Integer selectedImageIndex=0;
    /**
     * Compared with RideStatusData.selectedPaymenntMode in fillData to choose between the cash OTP
     * panel and the online payment panel.
     */
    final int MODE_CASH=1;
    final int MODE_ONLINE=2;
    final int MODE_WALLET=3;

    TextView payNowLbl;
    TextView payWaletLbl;


    /**
     * True between onResume and onPause. newPaidOnlineReceiver acts on a broadcast at once only
     * while this is false; while it is true, the status only waits in paymentStatus for the next
     * onResume.
     */
    private boolean isResumed=false;

    /**
     * -1 means no pending result. 109 leads to the paid path and 110 to the Payment Failed dialog
     * in handlePaymentResult, which always resets this to -1 so each result is handled once.
     */
    private int paymentStatus=-1;

    private billPhotoPopup mBillPhotoPopup;
    /**
     * Order id shared by both Paytm calls, so the checksum request and the transaction name the
     * same order.
     */
    private String trans_id ="";
    /**
     * Creates the single instance lazily. Creating it clears newInstance, so the next setupDialog
     * registers the paid-online receiver once; later calls return the same object and leave the
     * flag alone.
     */
    public static DeliveryInvoice getInstance() {
        if (mThis == null) {
            mThis = new DeliveryInvoice();
            newInstance = false;
            Log.i("RideInvoice!","instantiated");

        } else {
            Log.i("RideInvoice!","passed");
        }
        return mThis;
    }

    /**
     * Builds the whole sheet when the dialog is set up: inflates the layout, binds views and
     * listeners, registers the payment broadcast once, reads the host listener and the merchant
     * header, then calls fillData. The RestrictedApi suppression is needed because the library
     * marks setupDialog for its own use.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.delivery_fragment_invoice_2, null);
        dialog.setContentView(contentView);
        // The inflated view's parent is the sheet container the dialog creates. Its
        // CoordinatorLayout params carry the BottomSheetBehavior, which is hooked to
        // mBottomSheetBehaviorCallback so dragging the sheet fully down dismisses the fragment.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        // Kept so BottomSheetBehavior.from can be called on the same container further down.
        bottomSheet = (View) contentView.getParent();
        View v = contentView;

        invoiceTV = v.findViewById(R.id.invoice);
        invoiceCont = v.findViewById(R.id.invoiceCont);
        paymentModeCont = v.findViewById(R.id.paymentModeCont);
        paymentModeCod = v.findViewById(R.id.paymentModeCod);
        billLlb = v.findViewById(R.id.billLlb);
        itemCostLbl = v.findViewById(R.id.itemCostLbl);
        serviceCostLbl = v.findViewById(R.id.serviceCostLbl);

        cgstLbl = v.findViewById(R.id.cgstLbl);
        sgstLbl = v.findViewById(R.id.sgstLbl);
        subtotalLbl = v.findViewById(R.id.subTotalLbl);
        discount1Lbl = v.findViewById(R.id.discount1Lbl);
        discount2Lbl = v.findViewById(R.id.discount2Lbl);
        totalDiscountLbl = v.findViewById(R.id.totalDiscountLbl);
        grandTotalLbl = v.findViewById(R.id.grandTotalLbl);
        wallet_layerLL = v.findViewById(R.id.wallet_layer);
        free_rideLL = v.findViewById(R.id.freerides_layer);

        freerideCountTV = v.findViewById(R.id.freerideCount);
        freeridesIV = v.findViewById(R.id.freerides);

        walletAmountTV  = v.findViewById(R.id.walletAmount);
        payCashNow  = v.findViewById(R.id.payCashNow);
        payCashLbl  = v.findViewById(R.id.payCashLbl);
        statusLbl  = v.findViewById(R.id.statusLbl);
        wallet_pay = v.findViewById(R.id.wallet_pay);

        itemCostTV = v.findViewById(R.id.itemCostTV);
        serviceCostTV = v.findViewById(R.id.serviceCostTV);
        cgstTV = v.findViewById(R.id.cgstTV);
        sgstTV = v.findViewById(R.id.sgstTV);
        subtotalTV = v.findViewById(R.id.subTotalTV);
        discount1TV = v.findViewById(R.id.discount1TV);
        discount2TV = v.findViewById(R.id.discount2TV);
        totalDiscountTV = v.findViewById(R.id.totalDiscountTV);
        grandTotalTV = v.findViewById(R.id.grandTotalTV);

        payCash = v.findViewById(R.id.payCash);
        payNowBT = v.findViewById(R.id.payNow);

        callRiderBT = v.findViewById(R.id.requestChangeBT);
        cancelRequestBT = v.findViewById(R.id.cancelRequest);

        cashLbl1 = v.findViewById(R.id.cashLbl1);
        cashLbl2 = v.findViewById(R.id.cashLbl2);

        imageContainerLL = v.findViewById(R.id.imageContainerLL);
        billImageIV = v.findViewById(R.id.billImageIV);
        productImagesLbl = v.findViewById(R.id.productImagesLbl);

        pickupAddressTV = v.findViewById(R.id.pickUpAddress);
        dropAddressTV = v.findViewById(R.id.dropAddress);

        pickupAddressLL = v.findViewById(R.id.pickUpAddressLL);
        dropAddressLL = v.findViewById(R.id.dropAddressLL);
        closeIV = v.findViewById(R.id.close);

        merchantAddressTV = v.findViewById(R.id.merchantAddress);
        merchantNameTV = v.findViewById(R.id.merchantName);
        distanceTV = v.findViewById(R.id.distanceTV);

        outletIV = v.findViewById(R.id.outletIV);
        rateRiderLayerLL = v.findViewById(R.id.rateRiderLayer);
        payWaletLbl = v.findViewById(R.id.payWaletLbl);
        payNowLbl = v.findViewById(R.id.payNowLbl);
        payCashLbl = v.findViewById(R.id.payCashLbl);

        // These buttons route to onClick below. wallet_pay is registered here as well, but a View
        // keeps only one click listener, so the anonymous listener set a few lines later is the
        // one that runs.
        payNowBT.setOnClickListener(this);
        callRiderBT.setOnClickListener(this);
        cancelRequestBT.setOnClickListener(this);
        billImageIV.setOnClickListener(this);
        closeIV.setOnClickListener(this);
        payCash.setOnClickListener(this);
        wallet_pay.setOnClickListener(this);

        if (!new SharedPreferencesHandler(getActivity().getApplicationContext()).readFreeRide()){
            // storing false
            new SharedPreferencesHandler(getActivity().getApplicationContext()).saveFreeRide(false);
        }
        Log.i("save-free-ride", "Delivery Line No 218-false");

        // With too little balance, nothing is charged. The shortfall computed in fillData is saved
        // as a paymentPageData and the host is toggled to 7002. Example: amountPendingWallet 20.0
        // is stored as min_amount "20.0". With enough balance the bill is paid from the wallet.
        wallet_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("WalletBsdfasdfalance", "Balance");
                if(isSufficientBalance==Boolean.FALSE){
                    paymentPageData pageData=new paymentPageData();
                    pageData.min_amount=String.valueOf(amountPendingWallet);
                    pageData.showMessage=Boolean.FALSE;
                    pageData.RideStatus=new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus;
                    pageData.hasData=true;
                    new SharedPreferencesHandler(getContext()).saveMinWalletPayment(pageData);
                    mFragmentToggleListener.doFragmentToggle(7002);
                }
                else{
                    paythroughwallet();
                }
            }
        });

        // A free ride is spent only when the stored free-ride flag is true; otherwise the tap just
        // greys the icon.
        free_rideLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(new SharedPreferencesHandler(getActivity().getApplicationContext()).readFreeRide()){
                    usefreeride();
                }
                else {
                    freeridesIV.setImageResource(R.drawable.free_ride_icon_grey);
                }
            }
        });


        // One ApiCallHandler carries every request of this screen. The last argument of
        // postRequest is the tag that onResponse branches on, so new calls must use a tag that
        // onResponse handles.
        takeCashApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // setPeekHeight takes pixels, so 2500 is not scaled by screen density.
        mBottomSheetBehavior.setPeekHeight(2500);

        // newInstance is static and is cleared only when getInstance creates the object. Because
        // of that, the receiver is registered once for the shared instance rather than on every
        // setup.
        if (!newInstance) {
            newInstance = true;
            Log.i("ccAvenue!!","registered: ACTION_PAID_ONLINE");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newPaidOnlineReceiver,
                    new IntentFilter("com.syvitra.madhatters.ACTION_PAID_ONLINE"));
        }

        // The host activity must implement FragmentToggleListener. If the cast fails the field
        // stays null, and every later doFragmentToggle call depends on it.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }

        // The header comes from the merchant saved in the ride status, with the distance row
        // always hidden on this sheet.
        RideStatusData rideStatus=new SharedPreferencesHandler(getContext()).readRideStatus();
        merchantNameTV.setText(rideStatus.selectedMerchantName);
        merchantAddressTV.setText(rideStatus.selectedMerchantAddress);
        distanceTV.setVisibility(View.GONE);
        Picasso.get().load(rideStatus.selectedMerchantImage).into(outletIV);
        Log.i("", "selectedMerchantImage"+rideStatus.selectedMerchantImage);

        // The first paint happens only after all views are bound and the listener is known, since
        // fillData touches most fields.
        fillData();
    }

    /**
     * Asks the server to spend one free ride on this order. The local free-ride flag is cleared
     * before the request is sent, so another tap on the free-ride row only greys the icon whatever
     * the reply. The reply, tagged usefreeride_test.php, rewrites the stored bill in onResponse.
     */
    private void usefreeride(){
        progressDialog.show();
        new SharedPreferencesHandler(getActivity()).readRideStatus();
        new SharedPreferencesHandler(getActivity().getApplicationContext()).saveFreeRide(false);
        Log.i("save-free-ride", "Delivery Line No 271-false");
        String customerID = new SharedPreferencesHandler(getActivity().getApplicationContext()).readCustomerProfile().customerID;
        // The service type is sent as the literal 100002, the same value that paythroughwallet
        // sends.
        String ServiceType = String.valueOf(100002);
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("member_id", customerID);
        postData.put("service", ServiceType);
        postData.put("rider_id",new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);

        takeCashApiCall.postRequest("https://api.ridely.example/usefreeride_test.php",postData,"usefreeride_test.php");
    }
    private boolean isWalletPaid=false;
    private boolean isSufficientBalance=false;
    private double amountTobePaid=0;
    private double amountPendingWallet=0;
    /**
     * Posts a wallet payment for this order. service_charge is grand_total minus
     * subscription_discount, e.g. 250 - 50 = 200.0, while bill_amount carries the undiscounted
     * grand_total. Both go through Double.valueOf, so a non-numeric total throws
     * NumberFormatException before anything is sent. The reply, tagged paywallet1_test.php,
     * completes the bill through handlePaymentResult.
     */
    private void paythroughwallet(){
        Log.i("iWallet","walletPay");
        progressDialog.show();
        RideStatusData rideStatus=new SharedPreferencesHandler(getActivity()).readRideStatus();
        CustomerProfileData customerProfile = new SharedPreferencesHandler(getActivity()).readCustomerProfile();
        HashMap<String,String> postData = new HashMap<>();
        amountTobePaid=Double.valueOf(rideStatus.grand_total)-Double.valueOf(rideStatus.subscription_discount);
        postData.put("member_id",customerProfile.customerID);
        postData.put("bill_amount", ""+Double.valueOf(rideStatus.grand_total));
        postData.put("walletBalance", rideStatus.walletBalance);
        postData.put("chargableDiscountVal", rideStatus.serviceCost);
        postData.put("serviceType", String.valueOf(100002));
        postData.put("rider_id",new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
        postData.put("booking_id",new SharedPreferencesHandler(getContext()).readRideStatus().rideID);
        postData.put("service_charge", ""+amountTobePaid);

        takeCashApiCall.postRequest("https://api.ridely.example/paywallet1_test.php",postData,"paywallet1_test.php");    }

    /**
     * First step of the Paytm flow: the server signs the order and returns CHECKSUMHASH.
     * onResponse passes it to paytmStartTransaction only when payt_STATUS is 1. The amount is the
     * fixed string "1.00", not the bill total.
     */
    private void paytmGetCheckSumRequest(){
        progressDialog.show();
        RideStatusData rideStatus=new SharedPreferencesHandler(getContext()).readRideStatus();
        CustomerProfileData customerProfile = new SharedPreferencesHandler(getContext()).readCustomerProfile();
        HashMap<String,String> postData = new HashMap<>();
        Log.i("trans-paytm", rideStatus.rideID);
        postData.put("ORDER_ID",trans_id);
        postData.put("CUST_ID", customerProfile.customerID);
        postData.put("TXN_AMOUNT", "1.00");
        takeCashApiCall.postRequest("https://api.ridely.example/paytm/generateChecksum.php",postData,"paytm/generateChecksum.php");

    }
    /**
     * Builds the order parameters, which must agree with those the checksum was made from
     * (ORDER_ID, CUST_ID, TXN_AMOUNT), and opens the SDK payment screen through the staging
     * service. Only onTransactionResponse changes state; the other callbacks leave paymentStatus
     * as it was.
     */
    private void paytmStartTransaction(String checksum){
        new SharedPreferencesHandler(getContext()).readRideStatus();
        CustomerProfileData customerProfile = new SharedPreferencesHandler(getContext()).readCustomerProfile();
        PaytmPGService service=PaytmPGService.getStagingService();
        Map paramMap=new HashMap();
        Log.i("paymStartTransaction","as:"+checksum);
        Log.i("trans-id",trans_id);

        paramMap.put("CALLBACK_URL","https://securegw-stage.paytm.in/theia/paytmCallback?ORDER_ID="+trans_id);
        paramMap.put("CHANNEL_ID","WAP");
        paramMap.put("CHECKSUMHASH",checksum);
        paramMap.put("CUST_ID", customerProfile.customerID);
        paramMap.put("INDUSTRY_TYPE_ID","Retail");
        paramMap.put("MID","YOUR_PAYTM_MID");
        paramMap.put("ORDER_ID",trans_id);
        paramMap.put("TXN_AMOUNT", "1.00");
        paramMap.put("WEBSITE","APPSTAGING");


        // PaytmOrder takes a HashMap<String,String>, hence the cast of the raw map.
        PaytmOrder order=new PaytmOrder((HashMap<String,String>) paramMap);
        service.initialize(order,null);

        service.startPaymentTransaction(getActivity(), true, true,
                new PaytmPaymentTransactionCallback(){
                    public void someUIErrorOccurred(String inErrorMessage) {
                    }
                    public void onTransactionResponse(Bundle inResponse) {
                        Log.i("Payment-Trasaction", inResponse.toString());
                        inResponse.toString();
                        // Any STATUS other than TXN_SUCCESS counts as failure and becomes 110, so
                        // the failure dialog is shown.
                        if(inResponse.get("STATUS").toString().equals("TXN_SUCCESS")){
                            paymentStatus = 109;
                        }else{
                            paymentStatus = 110;
                        }
                        handlePaymentResult();
                    }
                    public void networkNotAvailable() {
                    }
                    public void clientAuthenticationFailed(String inErrorMessage) {
                    }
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
     * Handles the sheet's own buttons. wallet_pay and the free-ride row have their own listeners,
     * set in setupDialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Dismisses first, then hands the stored rideSatus back to the host so it shows
                // the screen for the order's current state.
                dismiss();
                mFragmentToggleListener.doFragmentToggle(new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);

                break;
            case R.id.payCash:
                payCash();

                break;

            // Three cases, chosen by stored state. An already paid bill moves on with status 700.
            // is_deducted posts the request tagged ".php", whose reply sets status 162. Otherwise
            // the web checkout starts with isWalletPaid cleared, so a success broadcast finalises
            // the bill instead of also charging the wallet.
            case R.id.payNow:
                RideStatusData rideStatus=new SharedPreferencesHandler(getContext()).readRideStatus();
                if (new SharedPreferencesHandler(getContext()).readRideStatus().isBillPaid) {
                    Log.i("payNowFlow", "1");
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    // Status 700 is saved before toggling, so the host and any later read of the
                    // record agree.
                    rideStatusData.rideSatus = 700;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                    mFragmentToggleListener.doFragmentToggle(700);
                }
                else if(rideStatus.is_deducted) {
                    Log.i("payNowFlow", "2");
                    progressDialog.show();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("ride_id", new SharedPreferencesHandler(getContext()).readRideStatus().rideID);
                    hashMap.put("rider_id", new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
                    takeCashApiCall.postRequest("https://api.ridely.example/.php", hashMap, ".php");

                }
                else{
                    isWalletPaid=false;
                    initiateOnlinePayment();
                }
                break;
            case R.id.billImageIV:
                selectedImageIndex =0;
                mBillPhotoPopup = new billPhotoPopup(getActivity());
                mBillPhotoPopup.show();
                break;
            // Calls the rider's number. The progress dialog shown here is not closed by this
            // branch; onResume dismisses it when the sheet comes back to the foreground.
            case R.id.requestChangeBT:
                String number=new SharedPreferencesHandler(getContext()).readRiderProfile().riderNumber;
                progressDialog.show();
                GlobalMethods.makeCall(number,getContext());

                break;
            // Marks the bill paid without any payment result; see forcePaidOnline.
            case R.id.callBT:
                forcePaidOnline();
                break;
            default:

        }
    }

    /**
     * Every reply ends the progress dialog first, then the request tag picks the handler.
     * Free-ride, free-ride-count, wallet and checksum replies are matched first. All other tags
     * are handled in the last branch, and only when their JSON response field is 1. Any other
     * value, or a reply that fails to parse, is only logged and leaves the stored state unchanged.
     */
    @Override
    public void onResponse(String resp, String requestType) {
        Log.i("onResponse",""+resp);
        progressDialog.dismiss();
        // On success the order is re-billed as items only. Taxes, delivery charge and discounts
        // become "0", and sub_total and grand_total copy itemCost. Example: items 300, delivery 40
        // and taxes 5 + 5 give a grand total of 300 instead of 350. The status becomes 160 and the
        // sheet is repainted.
        if(requestType == "usefreeride_test.php"){
            try {
                JSONObject jsonObject = new JSONObject(resp);
                if(jsonObject.getInt("response") == 1){
                    RideStatusData rideStatus=new SharedPreferencesHandler(getActivity().getApplicationContext()).readRideStatus();
                    rideStatus.rideSatus=160;
                    rideStatus.cgstAmount = "0";
                    rideStatus.sgstAmount = "0";
                    rideStatus.sub_total = rideStatus.itemCost;
                    rideStatus.grand_total = rideStatus.itemCost;
                    rideStatus.serviceCost = "0";
                    rideStatus.subscription_discount = "0";
                    rideStatus.total_discount = "0";
                    new SharedPreferencesHandler(getActivity().getApplicationContext()).saveRideStatus(rideStatus);
                    progressDialog.dismiss();
                    fillData();
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(requestType == "freerides.php"){
            try {
                JSONObject jsonObject = new JSONObject(resp);

                if(jsonObject.getInt("response") == 1){
                    free_ride_count=jsonObject.getInt("rides");
                    progressDialog.dismiss();
                    fillData();

                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }
        else if(requestType == "paywallet1_test.php"){

            try {
                JSONObject jsonObject = new JSONObject(resp);

                if(jsonObject.getInt("response") == 1){
                    Home home=(Home)getActivity();
                    home.loadWallet();
                    paymentStatus = 109;
                    handlePaymentResult();
                    dismiss();
                    progressDialog.dismiss();
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (requestType.compareToIgnoreCase("paytm/generateChecksum.php") == 0){

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(resp);

                if(jsonObject.getInt("payt_STATUS") == 1){
                     String checksum = jsonObject.getString("CHECKSUMHASH");
                     Log.i("Paym", checksum);
                    paytmStartTransaction(checksum);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // Only replies whose response field is 1 reach the per-tag handlers below.
            try {
                JSONObject jsonObject = new JSONObject(resp);
                if(jsonObject.getInt("response") == 1){
                    // The customer approved the bill from the photo popup: approval and status 162
                    // are saved, the popup is closed and the host moves to that status.
                    if (requestType.compareToIgnoreCase("verify_pickup_auto.php") == 0){
                        RideStatusData entryDateRet =new SharedPreferencesHandler(getContext()).readRideStatus();
                        entryDateRet.isBllApproved = true;
                        entryDateRet.rideSatus = 162;
                        new SharedPreferencesHandler(getContext()).saveRideStatus(entryDateRet);
                        mBillPhotoPopup.dismiss();
                        mFragmentToggleListener.doFragmentToggle(entryDateRet.rideSatus);
                    }
                    else if (requestType.compareToIgnoreCase(".php") == 0){
                        RideStatusData entryDateRet =new SharedPreferencesHandler(getContext()).readRideStatus();
                        entryDateRet.isBllApproved = true;
                        entryDateRet.rideSatus = 162;
                        new SharedPreferencesHandler(getContext()).saveRideStatus(entryDateRet);
                        dismiss();
                        mFragmentToggleListener.doFragmentToggle(entryDateRet.rideSatus);
                    }
                    else if (requestType.compareToIgnoreCase("update_bill_status_test.php") == 0){
                        Log.i("RideInvoice","res: method_sendPaymentStatus");
                        RideStatusData entryDateRet =new SharedPreferencesHandler(mAct).readRideStatus();
                        entryDateRet.isBllApproved = true;
                        progressDialog.dismiss();
                        new SharedPreferencesHandler(mAct).saveRideStatus(entryDateRet);
                        dismiss();
                        mFragmentToggleListener.doFragmentToggle(entryDateRet.rideSatus);
                    }

                    else if (requestType.compareToIgnoreCase("pay_cash_hyperlocal_test.php") == 0){
                        RideStatusData entryDateRet =new SharedPreferencesHandler(getContext()).readRideStatus();
                        entryDateRet.isBllApproved = true;
                        progressDialog.dismiss();
                        entryDateRet.rideSatus = 162;
                        new SharedPreferencesHandler(getContext()).saveRideStatus(entryDateRet);
                        dismiss();
                        mFragmentToggleListener.doFragmentToggle(entryDateRet.rideSatus);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Failures only end the progress dialog. Nothing stored changes, so the user can repeat the
     * same action.
     */
    @Override
    public void onError(String err, String requestType) {
        Log.i("onError",""+err);
        progressDialog.dismiss();
    }

    /**
     * Alternative repaint of the sheet. Besides the amounts it sets up the free-ride row, the
     * rating row, the product thumbnails and the cash-on-delivery button.
     */
    private void xfillData(){
        payCashNow.setVisibility(View.GONE);
        RideStatusData entryDateRet =new SharedPreferencesHandler(getContext()).readRideStatus();
        RideStatusData rideStatusData = new SharedPreferencesHandler(getActivity()).readRideStatus();
        if(rideStatusData.rideSatus == 164 && rideStatusData.isCod){
            payCashNow.setVisibility(View.VISIBLE);

            rateRiderLayerLL.setVisibility(View.GONE);

            AnimationUtils.loadAnimation(getContext(), R.anim.blink);
        } else if(rideStatusData.rideSatus == 164){

            // At status 164 with the free-ride flag off, the stored bill is rewritten to items
            // only and set to status 160, as in the free-ride reply.
            if (!new SharedPreferencesHandler(getActivity().getApplicationContext()).readFreeRide()){
                RideStatusData temp_ff = new SharedPreferencesHandler(getActivity().getApplicationContext()).readRideStatus();
                temp_ff.rideSatus=160;
                temp_ff.cgstAmount = "0";
                temp_ff.sgstAmount = "0";
                temp_ff.sub_total = temp_ff.itemCost;
                temp_ff.grand_total = temp_ff.itemCost;
                temp_ff.serviceCost = "0";
                temp_ff.subscription_discount = "0";
                temp_ff.total_discount = "0";
                new SharedPreferencesHandler(getActivity().getApplicationContext()).saveRideStatus(temp_ff);
                freeridesIV.setImageResource(R.drawable.free_ride_icon);
            }
            rateRiderLayerLL.setVisibility(View.VISIBLE);
        }else{
            rateRiderLayerLL.setVisibility(View.GONE);
        }
        RideStatusData rideStatus=new SharedPreferencesHandler(getActivity()).readRideStatus();
        invoiceTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatus.grand_total) + "/-");
        itemCostTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatus.itemCost) + "/-");
        serviceCostTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatus.serviceCost) + "/-");
        sgstTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatus.sgstAmount) + "/-");
        cgstTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatus.cgstAmount) + "/-");
        grandTotalTV.setText(getString(R.string.Rs) + GlobalMethods.roundTwoDecimals(rideStatus.grand_total) + "/-");
        itemCostLbl.setText("Cost of items");
        serviceCostLbl.setText("Delivery charge");
        cgstLbl.setText("CGST Tax");
        sgstLbl.setText("SGST Tax");
        grandTotalLbl.setText("Grand Total");

        // The pickup row is hidden in both branches; only the drop row depends on its address
        // being non-empty.
        if(!rideStatus.Start_address.isEmpty()){
            pickupAddressLL.setVisibility(View.GONE);
            pickupAddressTV.setText(rideStatus.Start_address);
        }
        else{
            pickupAddressLL.setVisibility(View.GONE);
            pickupAddressTV.setText("");
        }
        if (!rideStatus.End_address.isEmpty()){
            dropAddressLL.setVisibility(View.VISIBLE);
            dropAddressTV.setText(rideStatus.End_address);
        }
        else {
            dropAddressLL.setVisibility(View.GONE);
            dropAddressTV.setText("");
        }
        Log.i("invoiceUI","is_deducted: "+ rideStatus.is_deducted);
        Log.i("invoiceUI","isBillPaid: "+ rideStatus.isBillPaid);
        double discount = 0;
        try {
            discount = Double.valueOf(rideStatus.coupon_discount);
        } catch (NumberFormatException e) {
        }
        Log.i("Response_sub","-"+entryDateRet.is_subscribed);

        // A subscription takes precedence over a coupon. A coupon row appears only when not
        // subscribed and coupon_discount parses to a positive number; an empty or unparsable value
        // counts as 0.
        if (rideStatus.is_subscribed == true) {

            subtotalTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatus.sub_total) + "/-");
            discount1TV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatus.subscription_discount)+ "/-");
            grandTotalTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatus.grand_total) + "/-");
            invoiceTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatus.grand_total) + "/-");


            subtotalLbl.setText("Sub Total");
            //discount1 is subscription
            discount1Lbl.setText(""+rideStatus.subscription_discount_title);

            subtotalTV.setVisibility(View.VISIBLE);
            discount1TV.setVisibility(View.VISIBLE);
            discount2TV.setVisibility(View.GONE);
            discount2Lbl.setVisibility(View.GONE);
            totalDiscountLbl.setVisibility(View.GONE);
            totalDiscountTV.setVisibility(View.GONE);
        } else  if(discount>0){
            subtotalTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatus.sub_total) + "/-");
            discount1TV.setText(getString(R.string.Rs) + GlobalMethods.roundTwoDecimals(rideStatus.coupon_discount) + "/-");
            grandTotalTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatus.grand_total) + "/-");
            invoiceTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatus.baseCost) + "/-");

            subtotalLbl.setText("Sub Total");
            discount1Lbl.setText("Coupon Discount");
            discount2TV.setVisibility(View.GONE);
            discount2Lbl.setVisibility(View.GONE);
            totalDiscountLbl.setVisibility(View.GONE);
            totalDiscountTV.setVisibility(View.GONE);
        }

        else{
            //discount1 is subscription
            subtotalTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatus.sub_total) + "/-");
            discount1TV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatus.subscription_discount)+ "/-");

            subtotalTV.setVisibility(View.VISIBLE);
            discount1TV.setVisibility(View.VISIBLE);
            discount2TV.setVisibility(View.GONE);
            totalDiscountTV.setVisibility(View.GONE);

            subtotalLbl.setVisibility(View.VISIBLE);
            discount1Lbl.setVisibility(View.VISIBLE);
            discount2Lbl.setVisibility(View.GONE);
            totalDiscountLbl.setVisibility(View.GONE);
        }

        if (free_ride_count > 0) {
            free_rideLL.setVisibility(View.VISIBLE);
            freerideCountTV.setText("" + free_ride_count);
        } else {
            free_rideLL.setVisibility(View.GONE);
        }

        Log.i("RateRide","-"+rideStatus.rideSatus);

        Log.i("RateRide","-3007");

        Log.i("isBillPaid","-"+ new SharedPreferencesHandler(getContext()).readRideStatus().isBillPaid);
        Log.i("isCod","-"+ new SharedPreferencesHandler(getContext()).readRideStatus().isCod);

        // Paid and cash-on-delivery orders hide the payment choices and make the rating row move
        // the user to status 700. The pay button is hidden at statuses 162 and 163.
        if(new SharedPreferencesHandler(getContext()).readRideStatus().isBillPaid){
            cancelRequestBT.setVisibility(View.GONE);
            payNowBT.setVisibility(View.VISIBLE);
            paymentModeCont.setVisibility(View.GONE);
            wallet_layerLL.setVisibility(View.GONE);
            free_rideLL.setVisibility(View.GONE);
            rateRiderLayerLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("payNowFlow", "1");
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    rideStatusData.rideSatus = 700;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                    mFragmentToggleListener.doFragmentToggle(700);

                }


            });
            if(entryDateRet.rideSatus == 162 || entryDateRet.rideSatus == 163){
                payNowBT.setVisibility(View.GONE);
            }
            else {
                payNowBT.setVisibility(View.VISIBLE);
            }
        }
else if(new SharedPreferencesHandler(getContext()).readRideStatus().isCod){

    cancelRequestBT.setVisibility(View.GONE);
    payNowBT.setVisibility(View.VISIBLE);
    paymentModeCont.setVisibility(View.GONE);
    wallet_layerLL.setVisibility(View.GONE);
    free_rideLL.setVisibility(View.GONE);
            rateRiderLayerLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("payNowFlow", "1");
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    rideStatusData.rideSatus = 700;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                    mFragmentToggleListener.doFragmentToggle(700);
                }
            });
            if(entryDateRet.rideSatus == 162 || entryDateRet.rideSatus == 163){
                payNowBT.setVisibility(View.GONE);
            }
            else {
                payNowBT.setVisibility(View.VISIBLE);
            }
}
        else{
            paymentModeCont.setVisibility(View.VISIBLE);

        }
        if (new SharedPreferencesHandler(getActivity().getApplicationContext()).readFreeRide()){
            freeridesIV.setImageResource(R.drawable.free_ride_icon);
        }
        else{
            freeridesIV.setImageResource(R.drawable.free_ride_icon_grey);
        }



        inflateProductImages();
        Log.i("testing_","" +rideStatus.maxValueForCod);
        // Cash on delivery is enabled only when grand_total, parsed as a whole number, is below
        // maxValueForCod. The disabled label quotes a fixed 500.
        if(Integer.valueOf(rideStatus.grand_total) < rideStatus.maxValueForCod){
            setBackground(R.drawable.ic_cash, payCash);
            payCash.setEnabled(true);
            payCashLbl.setText("Pay Cash on Delivery");
            payCashLbl.setTextColor(getResources().getColor(R.color.colorBlack));
        }else {
            setBackground(R.drawable.pay_cash_icon, payCash);
            payCashLbl.setText("COD available upto cart value "+ getString(R.string.Rs) + "500/-");
            payCash.setEnabled(false);
            payCashLbl.setTextColor(getResources().getColor(R.color.lt_gray));
        }

    }
    /**
     * Repaints the sheet from the stored RideStatusData, read fresh so it reflects whatever the
     * last action saved. It fills amounts and labels, then addresses, discount rows and the
     * balance-discount row, and finally the payment panel chosen by isBillPaid and
     * selectedPaymenntMode. The online branch also recomputes amountTobePaid, amountPendingWallet
     * and the wallet flags that the wallet button reads.
     */
    private void fillData(){
        RideStatusData entryDateRet =new SharedPreferencesHandler(getContext()).readRideStatus();
        Log.i("Order_ID", ""+entryDateRet.rideID);
        // The title carries the stored order id, so the user can match the bill to the order.
        billLlb.setText("Bill Details for "+entryDateRet.rideID);
        invoiceTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(entryDateRet.grand_total) + "/-");
        itemCostTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(entryDateRet.itemCost) + "/-");
        serviceCostTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(entryDateRet.serviceCost) + "/-");
        sgstTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(entryDateRet.sgstAmount) + "/-");
        cgstTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(entryDateRet.cgstAmount) + "/-");
        grandTotalTV.setText(getString(R.string.Rs) + GlobalMethods.roundTwoDecimals(entryDateRet.grand_total) + "/-");
        itemCostLbl.setText("Cost of items");
        serviceCostLbl.setText("Delivery charge");
        cgstLbl.setText("CGST Tax");
        sgstLbl.setText("SGST Tax");
        grandTotalLbl.setText("Grand Total");

        // As in xfillData, the pickup row stays hidden either way; the drop row shows only for a
        // non-empty address.
        if(!entryDateRet.Start_address.isEmpty()){
            pickupAddressLL.setVisibility(View.GONE);
            pickupAddressTV.setText(entryDateRet.Start_address);
        }
        else{
            pickupAddressLL.setVisibility(View.GONE);
            pickupAddressTV.setText("");
        }
        if (!entryDateRet.End_address.isEmpty()){
            dropAddressLL.setVisibility(View.VISIBLE);
            dropAddressTV.setText(entryDateRet.End_address);
        }
        else {
            dropAddressLL.setVisibility(View.GONE);
            dropAddressTV.setText("");
        }
        // dis holds the coupon discount and stays 0 for an empty or non-numeric value. In all
        // three branches below the sub-total and discount rows end up hidden and only their text
        // differs, so the balance discount further down is the only discount row that can appear.
        double dis = 0;
        try {
            dis = Double.valueOf(entryDateRet.coupon_discount);
        } catch (NumberFormatException e) {
        }

        if (entryDateRet.is_subscribed== true) {
            subtotalTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(entryDateRet.sub_total) + "/-");
            discount1TV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(entryDateRet.subscription_discount)+ "/-");
            subtotalTV.setVisibility(View.GONE);
            discount1TV.setVisibility(View.GONE);
            discount2TV.setVisibility(View.GONE);
            totalDiscountTV.setVisibility(View.GONE);
            subtotalLbl.setVisibility(View.GONE);
            discount1Lbl.setVisibility(View.GONE);
            discount2Lbl.setVisibility(View.GONE);
            totalDiscountLbl.setVisibility(View.GONE);
        } else  if(dis>0){
            subtotalTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(entryDateRet.sub_total) + "/-");
            discount1TV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(entryDateRet.subscription_discount)+ "/-");

            subtotalTV.setVisibility(View.GONE);
            discount1TV.setVisibility(View.GONE);
            discount2TV.setVisibility(View.GONE);
            totalDiscountTV.setVisibility(View.GONE);
            subtotalLbl.setVisibility(View.GONE);
            discount1Lbl.setVisibility(View.GONE);
            discount2Lbl.setVisibility(View.GONE);
            totalDiscountLbl.setVisibility(View.GONE);
        }

        else{
            subtotalTV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(entryDateRet.sub_total) + "/-");
            discount1TV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(entryDateRet.subscription_discount)+ "/-");
            subtotalTV.setVisibility(View.GONE);
            discount1TV.setVisibility(View.GONE);
            discount2TV.setVisibility(View.GONE);
            totalDiscountTV.setVisibility(View.GONE);
            subtotalLbl.setVisibility(View.GONE);
            discount1Lbl.setVisibility(View.GONE);
            discount2Lbl.setVisibility(View.GONE);
            totalDiscountLbl.setVisibility(View.GONE);
        }
        Log.i("discount!","" + entryDateRet.syvitra_balance_discount);

        // Any value other than the exact string "0" shows the row, e.g. "0.00" does. The amount is
        // prefixed with a minus sign to read as a deduction.
        if (entryDateRet.syvitra_balance_discount.compareToIgnoreCase("0") != 0){
            discount1TV.setVisibility(View.VISIBLE);
            discount1Lbl.setVisibility(View.VISIBLE);
            discount1Lbl.setText(entryDateRet.syvitra_balance_discount_title);
            discount1TV.setText("- " +getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(entryDateRet.syvitra_balance_discount) + "/-");
        }
        // The rating row never shows from this repaint, whatever the order state.
        rateRiderLayerLL.setVisibility(View.GONE);

        int mode = entryDateRet.selectedPaymenntMode;
        // A paid bill replaces the payment choices with a status label. At status 164 it also
        // opens the OTP panel so the customer can read out otp_customerRequest to receive the
        // order.
        if(entryDateRet.isBillPaid){

            if(entryDateRet.rideSatus == 164){
                statusLbl.setVisibility(View.VISIBLE);
                statusLbl.setText("Invoice Paid Online");
                paymentModeCod.setVisibility(View.VISIBLE);
                paymentModeCont.setVisibility(View.GONE);
                cashLbl1.setText("Please share the OTP to receive your order...");
                cashLbl2.setText(entryDateRet.otp_customerRequest);
            }
            else{
                statusLbl.setVisibility(View.VISIBLE);
                statusLbl.setText("Invoice Paid Online");
                paymentModeCod.setVisibility(View.GONE);
                paymentModeCont.setVisibility(View.GONE);
            }

        }

        else  if(mode == MODE_CASH){

            paymentModeCod.setVisibility(View.VISIBLE);
            paymentModeCont.setVisibility(View.GONE);
            walletAmountTV.setVisibility(View.GONE);
            cashLbl2.setText(entryDateRet.otp_customerRequest);


        }

        else  if(mode == MODE_ONLINE){


            paymentModeCod.setVisibility(View.GONE);
            wallet_pay.setVisibility(View.GONE);
            payNowBT.setVisibility(View.GONE);
            payCash.setVisibility(View.GONE);
            payWaletLbl.setVisibility(View.GONE);
            payNowLbl.setVisibility(View.GONE);
            payCashLbl.setVisibility(View.GONE);


            payNowLbl.setVisibility(View.VISIBLE);
            paymentModeCont.setVisibility(View.VISIBLE);
            payNowBT.setVisibility(View.VISIBLE);
            payWaletLbl.setVisibility(View.VISIBLE);
            paymentModeCont.setVisibility(View.VISIBLE);
            wallet_pay.setVisibility(View.VISIBLE);
            walletAmountTV.setVisibility(View.VISIBLE);
            Double.valueOf(entryDateRet.walletBalance);
            Double.valueOf(entryDateRet.syvitraCash);
            // The balance is shown rounded to two decimals; the Double.valueOf lines around it
            // only check that the stored strings parse.
            walletAmountTV.setText(GlobalMethods.roundTwoDecimals("" + entryDateRet.walletBalance) + "/-");
            // The balance counts as enough when it covers the full grand_total, while the wallet
            // label shows grand_total minus subscription_discount. Example: total 250, discount
            // 50, balance 180. Since 250 > 180, isSufficientBalance is false, amountTobePaid is
            // 200.0 and amountPendingWallet is 200.0 - 180 = 20.0.
            if (Double.valueOf(entryDateRet.grand_total) <= Double.valueOf(entryDateRet.walletBalance)) {
                // Both branches set isWalletPaid. After a repaint in online mode, a success
                // broadcast therefore runs paythroughwallet unless payNow cleared the flag first.
                isWalletPaid = true;
                isSufficientBalance = true;
                amountTobePaid = Double.valueOf(entryDateRet.grand_total) - Double.valueOf(entryDateRet.subscription_discount);
                Double.valueOf(entryDateRet.subscription_discount);
                Double.valueOf(entryDateRet.grand_total);
                payWaletLbl.setText("Pay " + amountTobePaid + "/-\non Ridely Wallet");
                payNowLbl.setText("Pay " + entryDateRet.grand_total + "/-\nOnline");
            } else {
                isWalletPaid = true;
                isSufficientBalance = false;
                amountTobePaid = Double.valueOf(entryDateRet.grand_total) - Double.valueOf(entryDateRet.subscription_discount);
                // shortfall that has to be topped up before paying from the wallet
                amountPendingWallet = amountTobePaid - Double.valueOf(entryDateRet.walletBalance);
                Double.valueOf(entryDateRet.subscription_discount);
                Double.valueOf(entryDateRet.grand_total);
                payWaletLbl.setText("Pay " + amountTobePaid + "/-\non Ridely Wallet");
                payNowLbl.setText("Pay " + entryDateRet.grand_total + "/-\nOnline");
            }

        }
    }

    /**
     * setBackground exists only from API 16; older devices get the same drawable through
     * setBackgroundDrawable.
     */
    private void setBackground(int drawableId, View viewId){
        if (Build.VERSION.SDK_INT < 16) {
            viewId.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), drawableId));
        } else {
            viewId.setBackground(ContextCompat.getDrawable(getContext(), drawableId));
        }
    }

    /**
     * Rebuilds the thumbnail strip. It clears old views and keeps img1 to img4 whose value is not
     * "none" in any case. Each kept image gets one stub, tagged with its 1-based position in that
     * list for the popup, and then the bill photo is loaded. The product label is hidden when no
     * image passes the filter.
     */
    private void inflateProductImages(){
        Log.i("img_size","hit!");
        LayoutInflater inflater = getLayoutInflater();
        // Clearing first stops repeated repaints from stacking duplicate thumbnails.
        clearProductImages();
        ArrayList<String> imagesAL = new ArrayList<>();
        RideStatusData modeData = new SharedPreferencesHandler(getContext()).readRideStatus();
        if(modeData.img1.compareToIgnoreCase("none") != 0){
            imagesAL.add(modeData.img1);
        }
        if(modeData.img2.compareToIgnoreCase("none") != 0){
            imagesAL.add(modeData.img2);
        }
        if(modeData.img3.compareToIgnoreCase("none") != 0){
            imagesAL.add(modeData.img3);
        }
        if(modeData.img4.compareToIgnoreCase("none") != 0){
            imagesAL.add(modeData.img4);
        }
        Log.i("inflateProductImages",""+imagesAL.size());

        int count = 0;
        for(int i=0;i<imagesAL.size();i++){
            if(imagesAL.get(i).compareToIgnoreCase("none") != 0){
                Log.i("inflateProductImages",""+imagesAL.get(i));
                final View view = inflater.inflate(R.layout.stub_image, imageContainerLL, false);
                ImageView imageIV = view.findViewById(R.id.imageIV);
                imageRequest(imageIV,imagesAL.get(i),800,800);
                // The tag is the 1-based index the popup reads back into selectedImageIndex; 0 is
                // kept for the bill photo.
                view.setTag(i+1);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedImageIndex = (Integer) v.getTag();
                        mBillPhotoPopup = new billPhotoPopup(getActivity());
                        mBillPhotoPopup.show();
                    }
                });
                imageContainerLL.addView(view);
                count++;
                Log.i("imagesAL", i + "  " + imagesAL.get(i));

            }
        }

        String billImgUrl = new SharedPreferencesHandler(getContext()).readRideStatus().billUrl;
        imageRequest(billImageIV,billImgUrl,800,800);


        Log.i("img_size",""+count);
        // count equals the number of images kept above, so the label appears only when there is at
        // least one thumbnail.
        if(count == 0 ){
            productImagesLbl.setVisibility(View.GONE);
        }else{
            productImagesLbl.setVisibility(View.VISIBLE);
        }

    }
    /**
     * The null check covers calls made before setupDialog has bound the container.
     */
    private void clearProductImages(){
        if(imageContainerLL != null){
            imageContainerLL.removeAllViews();
            imageContainerLL.invalidate();
        }
    }

    /**
     * Spinner of the open bill popup, assigned in billPhotoPopup.onCreate. Any successful image
     * reply hides it, whichever view the image was for.
     */
    private SpinKitView spin_kit;
    /**
     * Loads url through the app-wide Volley queue, decoded to at most w by h with CENTER_INSIDE.
     * RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. On failure only logs are
     * written and the view keeps what it already showed.
     */
    private void imageRequest(final ImageView imageContainer, final String url, int w, int h){
        ImageRequest imgRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if(spin_kit != null){
                    spin_kit.setVisibility(View.GONE);
                }
                imageContainer.setImageBitmap(response);
            }
        },w,h,ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error){
                Log.d("imageRequest", "#Error#  ImageLoader  "+url+" ###");
                Log.d("imageRequest", "Error->"+error.toString());
                Log.d("imageRequest", "Error->"+error.networkResponse);

            }
        });
        SyvitraApplication.getInstance().addToRequestQueue(imgRequest, "ImageLoader");
    }

    /**
     * Starts the web checkout. It needs a current location, reverse-geocodes it with AddressFinder
     * and fills the billing and delivery address from the result; with no location nothing happens
     * and no dialog appears. The activity is not started for a result: the outcome is handled when
     * an ACTION_PAID_ONLINE broadcast reaches newPaidOnlineReceiver.
     */
    private void initiateOnlinePayment(){
        Location qwer = new LocationHandler(getContext()).getNewLocation();
        if(qwer != null){
            LatLng location = new LatLng(qwer.getLatitude(),qwer.getLongitude());
            progressDialog.show();
            AddressFinder finder = new AddressFinder(getContext(), location, new addressResultListenerAddressObj() {
                @Override
                public void onAddressRead(AddressData address) {
                    progressDialog.dismiss();
                    RideStatusData rideStatus=new SharedPreferencesHandler(getContext()).readRideStatus();
                    CustomerProfileData customerProfile = new SharedPreferencesHandler(getContext()).readCustomerProfile();

                    // A fresh order id comes from ServiceUtility.randInt(0, 9999999) on every
                    // attempt, so a retry is sent under a new id.
                    String order_id = Integer.valueOf((ServiceUtility.randInt(0, 9999999))).toString();
                    // The amount is the stored grand_total string as saved, not rounded.
                    String amount = rideStatus.grand_total;
                    String cName = customerProfile.customerName;
                    String address1 = address.AddressLine1;
                    String address2 = address.City;
                    String address3 = address.State;
                    String cAddress = address.PinCode;
                    String cPhone = customerProfile.customerNumber;
                    // dName and dAddress are only logged; the delivery fields below reuse the
                    // customer's name, phone and geocoded address.
                    String dName = rideStatus.customerName;
                    String dAddress = customerProfile.customerID;


                    Log.i("xxxTestxx1",""+cName);
                    Log.i("xxxTestxx2",""+address1);
                    Log.i("xxxTestxx3",""+address2);
                    Log.i("xxxTestxx4",""+address3);
                    Log.i("xxxTestxx5",""+cAddress);
                    Log.i("xxxTestxx6",""+"India");
                    Log.i("xxxTestxx7",""+cPhone);
                    Log.i("xxxTestxx8",""+"support@ridely.example");
                    Log.i("xxxTestxx9",""+dName);
                    Log.i("xxxTestxx10",""+dAddress);
                    Log.i("xxxTestxx11",""+"Jane Doe");

                    String vAccessCode = ServiceUtility.chkNull("YOUR_CCAVENUE_ACCESS_CODE").toString().trim();
                    String vMerchantId = ServiceUtility.chkNull("YOUR_CCAVENUE_MERCHANT_ID").toString().trim();
                    String vCurrency = ServiceUtility.chkNull("INR").toString().trim();
                    String vAmount = ServiceUtility.chkNull(amount).toString().trim();
                    // The intent is sent only when access code, merchant id, currency and amount
                    // are all non-empty after trimming. An empty grand_total therefore ends the
                    // flow quietly after the progress dialog is closed.
                    if(!vAccessCode.equals("") && !vMerchantId.equals("") && !vCurrency.equals("") && !vAmount.equals("")){
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("access_code",ServiceUtility.chkNull("YOUR_CCAVENUE_ACCESS_CODE").toString().trim());
                        intent.putExtra("merchant_id",ServiceUtility.chkNull("YOUR_CCAVENUE_MERCHANT_ID").toString().trim());
                        intent.putExtra("order_id",ServiceUtility.chkNull(order_id).toString().trim());
                        intent.putExtra("currency",ServiceUtility.chkNull("INR").toString().trim());
                        intent.putExtra("amount",ServiceUtility.chkNull(amount).toString().trim());

                        intent.putExtra("redirect_url",ServiceUtility.chkNull("https://api.ridely.example/payment/app/ccavenue/ccavResponseHandler.php").toString().trim());
                        intent.putExtra("cancel_url",ServiceUtility.chkNull("https://api.ridely.example/payment/app/ccavenue/ccavResponseHandler.php").toString().trim());
                        intent.putExtra("rsa_key_url",ServiceUtility.chkNull("https://api.ridely.example/payment/app/ccavenue/GetRSA.php").toString().trim());

                        intent.putExtra("billing_name",ServiceUtility.chkNull(cName).toString().trim());
                        intent.putExtra("billing_address",ServiceUtility.chkNull(address1).toString().trim());
                        intent.putExtra("billing_country",ServiceUtility.chkNull("India").toString().trim());
                        intent.putExtra("billing_state",ServiceUtility.chkNull(address3).toString().trim());
                        intent.putExtra("billing_city",ServiceUtility.chkNull(address2).toString().trim());
                        intent.putExtra("billing_zip",ServiceUtility.chkNull(cAddress).toString().trim());
                        intent.putExtra("billing_tel",ServiceUtility.chkNull(cPhone).toString().trim());
                        intent.putExtra("billing_email",ServiceUtility.chkNull("support@ridely.example").toString().trim());

                        intent.putExtra("delivery_name",ServiceUtility.chkNull(cName).toString().trim());
                        intent.putExtra("delivery_address",ServiceUtility.chkNull(address1).toString().trim());
                        intent.putExtra("delivery_country",ServiceUtility.chkNull("India").toString().trim());
                        intent.putExtra("delivery_state",ServiceUtility.chkNull(address3).toString().trim());
                        intent.putExtra("delivery_city",ServiceUtility.chkNull(address2).toString().trim());
                        intent.putExtra("delivery_zip",ServiceUtility.chkNull(cAddress).toString().trim());
                        intent.putExtra("delivery_tel",ServiceUtility.chkNull(cPhone).toString().trim());

                        intent.putExtra("customer_identifier",ServiceUtility.chkNull(customerProfile.customerID).toString().trim());

                        startActivity(intent);
                    }

                }

            },true);

            finder.execute();

        }

    }

    /**
     * Consumes paymentStatus. On 109 it saves isBillPaid and posts update_bill_status_test.php,
     * whose reply closes the sheet and toggles the host. On 110 it shows a non-cancelable failure
     * dialog whose OK returns the host to the stored status. Any other value only resets the
     * field.
     */
    private void handlePaymentResult(){
        Log.i("RideInvoice","handlePaymentResult");
        if(paymentStatus == 109){
            Log.i("RideInvoice","receive: ACTION_PAID_ONLINE");
            RideStatusData data = new SharedPreferencesHandler(getContext()).readRideStatus();
            // isBillPaid is saved before the server request, so a later repaint shows the bill as
            // paid whatever the server answers.
            data.isBillPaid = true;
            new SharedPreferencesHandler(getContext()).saveRideStatus(data);
            progressDialog.show();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("rider_id", new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
            hashMap.put("ride_id", new SharedPreferencesHandler(getContext()).readRideStatus().rideID);
            takeCashApiCall.postRequest("https://api.ridely.example/update_bill_status_test.php", hashMap, "update_bill_status_test.php");
        }else
        if(paymentStatus == 110){
            Log.i("RideInvoice","PAID_ONLINE_FAILED");
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Payment Failed")
                    .setCancelable(false)
                    .setMessage("Could not complete the transaction with selected payment method, please try again.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mFragmentToggleListener.doFragmentToggle(new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
                        }
                    })
                    .create();
            // A freshly created dialog is never showing, so this check always passes here.
            if (alertDialog != null && !alertDialog.isShowing()) {
                alertDialog.show();
            }

        }
        // The reset runs on every path, so onResume will not replay a result that was already
        // handled.
        paymentStatus = -1;
    }

    /**
     * Does the same as the success branch of handlePaymentResult but needs no paymentStatus. It is
     * reached from the callBT case of onClick.
     */
    private void forcePaidOnline(){
        Log.i("RideInvoice","receive: forcePaidOnline");
        RideStatusData data = new SharedPreferencesHandler(getContext()).readRideStatus();
        data.isBillPaid = true;
        new SharedPreferencesHandler(getContext()).saveRideStatus(data);

        progressDialog.show();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("rider_id", new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
        hashMap.put("ride_id", new SharedPreferencesHandler(getContext()).readRideStatus().rideID);
        takeCashApiCall.postRequest("https://api.ridely.example/update_bill_status_test.php", hashMap, "update_bill_status_test.php");
    }

    /**
     * Switches the order to cash on delivery. isCod is set and isBillPaid cleared before the
     * request, so a repaint already shows the cash state. The reply, tagged
     * pay_cash_hyperlocal_test.php, saves status 162 and closes the sheet.
     */
    private void payCash(){
        Log.i("RideInvoice","receive: payCash");
        RideStatusData data = new SharedPreferencesHandler(getContext()).readRideStatus();
        data.isBillPaid = false;
        data.isCod = true;
        new SharedPreferencesHandler(getContext()).saveRideStatus(data);
        progressDialog.show();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("rider_id", new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
        hashMap.put("ride_id", new SharedPreferencesHandler(getContext()).readRideStatus().rideID);
        takeCashApiCall.postRequest("https://api.ridely.example/pay_cash_hyperlocal_test.php", hashMap, "pay_cash_hyperlocal_test.php");
    }


    // status 109 means the online payment succeeded
    private BroadcastReceiver newPaidOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra gives -1, which handlePaymentResult treats as nothing to do.
            paymentStatus = intent.getIntExtra("status", -1);
            Log.i("RideInvoice","BroadcastReceiver: newPaidOnlineReceiver paymentStatus:"+paymentStatus+" isResumed: "+isResumed);
            // While the sheet is paused, e.g. under the checkout activity, the result is acted on
            // at once. 109 pays from the wallet when isWalletPaid is set, or else finalises the
            // online payment. Any other status shows a toast and stays in paymentStatus, so the
            // next onResume runs handlePaymentResult, which shows the dialog for 110. While
            // resumed, the status just waits for the next onResume.
            if(!isResumed) {
                if (paymentStatus == 109) {
                    if (isWalletPaid) {
                        paythroughwallet();
                    }
                    else {
                        handlePaymentResult();
                    }
                } else {
                    Toast.makeText(context, "Payment Failed", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * False means the paid-online receiver still has to be registered. It is static, so it goes
     * with the shared instance rather than with one setup.
     */
    private static boolean newInstance;
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // A sheet dragged fully down is dismissed as a whole fragment, not left hidden in
            // place.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }

        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so broadcasts that arrive while another activity is on top are handled
        // immediately by the receiver.
        isResumed = false;
        Log.i("appFlow","paused!");
    }

    /**
     * Captures the activity for replies that may arrive after detachment, then repaints. Next it
     * replays any payment result still in paymentStatus, and last it closes any progress dialog
     * left open, e.g. by the rider call. isResumed is set before the replay so a broadcast during
     * it only stores its status.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mAct == null){
            mAct = getActivity();
        }
        fillData();
        Log.i("appFlow","resumed! paymentStatus : "+paymentStatus);
        isResumed = true;
        if(paymentStatus != -1){
            handlePaymentResult();
        }
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Full-screen dialog for one image: the bill photo when selectedImageIndex is 0, or product
     * image 1 to 4. It uses the fragment's fields, including spin_kit, the request handler and the
     * progress dialog, so its bill-confirmation reply also lands in the fragment's onResponse.
     */
    public class billPhotoPopup extends Dialog implements
            View.OnClickListener {

        private Dialog d;

        private ImageView invoiceIV,closeIV;
        private Button confirmBillBT;


        public billPhotoPopup(Activity a) {
            super(a);
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.delivery_invoice_photo);
            invoiceIV = findViewById(R.id.billIV);
            closeIV = findViewById(R.id.closeIV);
            spin_kit  = findViewById(R.id.spin_kit);
            confirmBillBT = findViewById(R.id.confirmBillBT);
            // Shown until the first image reply hides it through the shared spin_kit field.
            spin_kit.setVisibility(View.VISIBLE);
            closeIV.setOnClickListener(this);
            confirmBillBT.setOnClickListener(this);
            // The button text reflects an approval already saved by a verify_pickup_auto.php
            // reply.
            if(new SharedPreferencesHandler(getContext()).readRideStatus().isBllApproved){
                confirmBillBT.setText("Bill Approved");
            }
            // Both branches hide the confirm button, whatever the index.
            if(selectedImageIndex == 0){
                confirmBillBT.setVisibility(View.GONE);
            }else {
                confirmBillBT.setVisibility(View.GONE);
            }
            String img_val = new SharedPreferencesHandler(getContext()).readRideStatus().billUrl;
            // Index 0 loads the bill photo twice, with Picasso here and with imageRequest below.
            // Indexes 1 to 4 pick img1 to img4, and any other value keeps billUrl.
            if(selectedImageIndex == 0){
                img_val = new SharedPreferencesHandler(getContext()).readRideStatus().billUrl;
                Picasso.get().load(img_val).into(invoiceIV);
                Log.i("img_val",img_val);
            }else if(selectedImageIndex == 1){
                img_val = new SharedPreferencesHandler(getContext()).readRideStatus().img1;
                Log.i("img_val",img_val);
            }else
            if(selectedImageIndex == 2){
                img_val = new SharedPreferencesHandler(getContext()).readRideStatus().img2;
                Log.i("img_val",img_val+"1");
            }else
            if(selectedImageIndex == 3){
                img_val = new SharedPreferencesHandler(getContext()).readRideStatus().img3;
                Log.i("img_val",img_val+"3");
            }else
            if(selectedImageIndex == 4){
                img_val = new SharedPreferencesHandler(getContext()).readRideStatus().img4;
            }
            Log.i("inflateProductImages-!","selection: "+selectedImageIndex+" "+img_val);

            // The final load runs for every index, so the chosen url always goes through the
            // shared Volley queue and hides the spinner when it arrives.
            imageRequest(invoiceIV,img_val,800,800);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.closeIV:
                    dismiss();
                    break;
                case R.id.confirmBillBT:
                    // Approval is sent only for an unapproved bill at status 160, and the request
                    // carries only the rider id. The reply sets status 162 and closes this popup
                    // through the fragment's mBillPhotoPopup reference, which must still point to
                    // this dialog.
                    if(!new SharedPreferencesHandler(getContext()).readRideStatus().isBllApproved && new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus == 160){
                        progressDialog.show();
                        HashMap<String,String> postData = new HashMap<>();
                        postData.put("rider_id",new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
                        takeCashApiCall.postRequest("https://api.ridely.example/verify_pickup_auto.php",postData,"verify_pickup_auto.php");
                    }
                    else {
                        Toast.makeText(getContext(),"Bill already approved",Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
