/*
 * Shows the invoice for a finished concierge pickup-and-drop booking in a bottom sheet and lets
 * the user settle it by cash, wallet, free ride or online payment. The figures come from the ride
 * status, customer profile and offers that SharedPreferencesHandler reads. Each payment choice
 * posts through one shared ApiCallHandler, and onResponse routes each reply by its request tag. A
 * successful reply updates the stored ride status and tells the host activity, through
 * FragmentToggleListener, which status to switch to. Online payments run in another screen, and
 * their outcome arrives as a local broadcast or a Paytm callback that sets paymentStatus.
 * handlePaymentResult acts on that value only while the fragment is resumed; otherwise onResume
 * handles it later.
 */
package com.syvitra.fragments.Concierge;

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
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.syvitra.SyvitraApplication;
import com.syvitra.DataModels.AddressData;
import com.syvitra.DataModels.SyvitraOfferData;
import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.cc_avenue.activity.WebViewActivity;
import com.syvitra.cc_avenue.utility.ServiceUtility;
import com.syvitra.customViews.NoMerchantDialog;
import com.syvitra.customViews.OfferDialog;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.NodataActionListener;
import com.syvitra.interfaces.addressResultListenerAddressObj;
import com.syvitra.spinkit.SpinKitView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own views and as the ApiResponseListener for every request it
 * posts, so all server replies for this screen arrive in onResponse or onError.
 */
public class ConciergeInvoice extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Chooses the picture billPhotoPopup opens: 0 is the bill photo and 1 to 4 are product images
     * img1 to img4. It must be set before the popup is created, because the popup's onCreate reads
     * it.
     */
    Integer photoIndex = 0;
    private TextView payWalletLbl, subtotalLbl, discount1Lbl, discount2Lbl, totalDiscountLbl;
    private TextView walletAmountTV;
    private TextView invoiceTV;
    private TextView payCashLbl, payOnlineLbl, freeRidesTV, itemCostLbl, serviceCostLbl, cgstLbl, sgstLbl, grandTotalLbl;
    private ImageView payCash, payOnline;
    private TextView itemCostTV, serviceCostTV, cgstTV, sgstTV, subtotalTV, discount1TV, discount2TV, totalDiscountTV;
    private TextView grandTotalTV;
    private BottomSheetBehavior mBottomSheetBehavior;
    private Activity mAct;
    private TextView orTV;
    private LinearLayout wallet_layerLL;
    private LinearLayout free_rideLL;
    private TextView freerideCountTV;

    /**
     * Shared instance handed out by getInstance; onDestroy clears it only when the destroyed
     * fragment is this same object.
     */
    private static ConciergeInvoice mThis;
    /**
     * False means the payment broadcast receiver is not registered yet. setupDialog registers it
     * once and sets the flag, and onDestroy unregisters it and resets the flag.
     */
    private static boolean newInstance = false;
    /**
     * Dismisses the fragment when the sheet is swiped to the hidden state, so a hidden sheet does
     * not leave a dialog open with nothing visible.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                ConciergeInvoice.this.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }

    };
    /**
     * Cast from the hosting activity in setupDialog; it stays null when that activity does not
     * implement FragmentToggleListener.
     */
    private FragmentToggleListener mFragmentToggleListener;
    private View bottomSheet;
    /**
     * One handler serves every request on this screen. The tag given as the last argument of
     * postRequest comes back to onResponse and picks the branch that handles the reply.
     */
    private ApiCallHandler takeCashApiCall;
    private ProgressDialogCustom progressDialog;
    /**
     * Receives online payment results sent on the local ACTION_PAID_ONLINE action.
     */
    private BroadcastReceiver newPaidOnlineReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stored before the resume check, so a result that arrives while the fragment is
            // paused is kept and handled by onResume. A missing "status" extra gives -1, the value
            // that means no pending result.
            paymentStatus = intent.getIntExtra("status", -1);
            Log.i("appFlow", "BroadcastReceiver: newPaidOnlineReceiver paymentStatus:" + paymentStatus + " isResumed: " + isResumed);
            if (isResumed) {
                handlePaymentResult();
            }
        }
    };

    NoMerchantDialog noMerchantDialog;

    /**
     * Returns the shared instance, creating one when none exists. A fresh instance gets
     * newInstance reset, so its setupDialog registers the payment receiver.
     */
    public static com.syvitra.fragments.Concierge.ConciergeInvoice getInstance() {
        if (mThis == null) {
            mThis = new com.syvitra.fragments.Concierge.ConciergeInvoice();
            newInstance = false;
            Log.i("RideInvoice!", "instantiated");
        } else
            Log.i("RideInvoice!", "passed");
        return mThis;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.concierge_fragment_invoice, null);
        dialog.setContentView(contentView);
        // The inflated view's parent is the bottom sheet container. Its CoordinatorLayout
        // parameters carry the BottomSheetBehavior that the hide callback is attached to.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) contentView.getParent();

        invoiceTV = (TextView) contentView.findViewById(R.id.invoice);
        payCashLbl = (TextView) contentView.findViewById(R.id.payCashLbl);
        payWalletLbl = (TextView) contentView.findViewById(R.id.payWalletLbl);
        payOnlineLbl = (TextView) contentView.findViewById(R.id.payOnlineLbl);
        freeRidesTV = (TextView) contentView.findViewById(R.id.freeRidesTV);

        // The item-cost row is hidden, so only delivery charge, taxes and grand total show.
        itemCostLbl = contentView.findViewById(R.id.itemCostLbl);
        itemCostLbl.setVisibility(View.GONE);
        serviceCostLbl = contentView.findViewById(R.id.serviceCostLbl);
        cgstLbl = contentView.findViewById(R.id.cgstLbl);
        sgstLbl = contentView.findViewById(R.id.sgstLbl);
        subtotalLbl = contentView.findViewById(R.id.subTotalLbl);
        discount1Lbl = contentView.findViewById(R.id.discount1Lbl);
        discount2Lbl = contentView.findViewById(R.id.discount2Lbl);
        totalDiscountLbl = contentView.findViewById(R.id.totalDiscountLbl);
        grandTotalLbl = contentView.findViewById(R.id.grandTotalLbl);

        payCash = (ImageView) contentView.findViewById(R.id.payCash);
        payOnline = (ImageView) contentView.findViewById(R.id.payOnline);
        walletAmountTV = contentView.findViewById(R.id.walletAmount);

        itemCostTV = contentView.findViewById(R.id.itemCostTV);
        itemCostTV.setVisibility(View.GONE);
        serviceCostTV = contentView.findViewById(R.id.serviceCostTV);
        cgstTV = contentView.findViewById(R.id.cgstTV);
        sgstTV = contentView.findViewById(R.id.sgstTV);
        subtotalTV = contentView.findViewById(R.id.subTotalTV);
        discount1TV = contentView.findViewById(R.id.discount1TV);
        discount2TV = contentView.findViewById(R.id.discount2TV);
        totalDiscountTV = contentView.findViewById(R.id.totalDiscountTV);
        grandTotalTV = contentView.findViewById(R.id.grandTotalTV);
        orTV = contentView.findViewById(R.id.orLabel);

        imageContainerLL = (LinearLayout) contentView.findViewById(R.id.imageContainerLL);
        billImageIV = (ImageView) contentView.findViewById(R.id.billImageIV);
        productImagesLbl = (TextView) contentView.findViewById(R.id.productImagesLbl);
        pickupAddressTV = (TextView) contentView.findViewById(R.id.pickUpAddress);
        dropAddressTV = (TextView) contentView.findViewById(R.id.dropAddress);
        pickupAddressLL = (LinearLayout) contentView.findViewById(R.id.pickUpAddressLL);
        dropAddressLL = (LinearLayout) contentView.findViewById(R.id.dropAddressLL);
        wallet_layerLL = (LinearLayout) contentView.findViewById(R.id.wallet_layer);
        free_rideLL = (LinearLayout) contentView.findViewById(R.id.freerides_layer);
        freerideCountTV = contentView.findViewById(R.id.freerideCount);

        // Pay online, pay cash and the bill thumbnail all go to the onClick switch below, which
        // tells them apart by view id.
        payOnline.setOnClickListener(this);
        payCash.setOnClickListener(this);
        billImageIV.setOnClickListener(this);
        // The wallet row is disabled by xfillData when the balance does not cover the total, so
        // disabled rows don't reach paythroughwallet through touch.
        wallet_layerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paythroughwallet();
            }
        });
        
        free_rideLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A distance of "0" always passes the two-kilometre check in isFreeRideAvailable.
                // The answer therefore depends only on whether a stored offer of type 3002 still
                // has a positive freePickDropCount.
                if (isFreeRideAvailable("0")) {
                    usefreeride();
                } else {
                    Toast.makeText(getContext(), "Sorry, no free rides available as of now.",Toast.LENGTH_LONG).show();
                }


            }
        });

        // Passing this fragment as listener makes every reply from this handler come back to
        // onResponse and onError.
        takeCashApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The peek height is set in pixels; the collapsed state shows up to 2500 px of the sheet.
        mBottomSheetBehavior.setPeekHeight(2500);

        // A host that does not implement FragmentToggleListener is tolerated here;
        // mFragmentToggleListener then stays null.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
            // The hosting activity does not implement the interface FragmentToggleListener
        }

        // The static flag keeps the receiver from being registered a second time when setupDialog
        // runs again on the same shared instance.
        if (!newInstance) {
            newInstance = true;
            Log.i("RideInvoice", "registered: ACTION_PAID_ONLINE");
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(newPaidOnlineReceiver,
                            new IntentFilter("com.syvitra.madhatters.ACTION_PAID_ONLINE"));
        }
        // All discount rows start hidden; xfillData shows the first discount row only when the
        // stored balance discount is not "0".
        subtotalTV.setVisibility(View.GONE);
        discount1TV.setVisibility(View.GONE);
        discount2TV.setVisibility(View.GONE);
        totalDiscountTV.setVisibility(View.GONE);
        subtotalLbl.setVisibility(View.GONE);
        discount1Lbl.setVisibility(View.GONE);
        discount2Lbl.setVisibility(View.GONE);
        totalDiscountLbl.setVisibility(View.GONE);

        Log.i("fillData!!", "0");
        xfillData();
    }

    /**
     * Redeems a free ride by posting the member id, a fixed service code and the rider id under
     * the usefreeride_test.php tag. mAct is captured here because the later
     * update_bill_status_test.php reply reads preferences and shows its dialog through mAct, after
     * this fragment has already been dismissed.
     */
    private void usefreeride() {

        mAct = getActivity();

        progressDialog.show();
        new SharedPreferencesHandler(getActivity()).readRideStatus();
        CustomerProfileData customerProfileData = new SharedPreferencesHandler(getActivity().getApplicationContext()).readCustomerProfile();
        String customerID = customerProfileData.customerID;

        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("member_id", customerID);
        postParams.put("service", "100003");
        postParams.put("rider_id", new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
        takeCashApiCall.postRequest("https://api.example/usefreeride_test.php", postParams, "usefreeride_test.php");
    }

    /**
     * Pays from the wallet under the paywallet1_test.php tag. That tag has no branch of its own,
     * so a reply with response 1 takes the generic branch in onResponse, which stores status 700
     * and closes the sheet.
     */
    private void paythroughwallet() {

        progressDialog.show();
        RideStatusData rideStatusData = new SharedPreferencesHandler(getActivity()).readRideStatus();
        // Charge is grand total minus subscription discount: "300" and "30" give 270.0, sent as
        // "270.0". Both stored strings must be numeric, or Double.valueOf throws
        // NumberFormatException.
        double slab_xyz = (Double.valueOf(rideStatusData.grand_total) - Double.valueOf(rideStatusData.subscription_discount));
        String riderId = new SharedPreferencesHandler(getActivity().getApplicationContext()).readRideStatus().riderID;
        String rideID = new SharedPreferencesHandler(getActivity().getApplicationContext()).readRideStatus().rideID;
        CustomerProfileData customerProfileData = new SharedPreferencesHandler(getActivity().getApplicationContext()).readCustomerProfile();
        String customerID = customerProfileData.customerID;

        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("member_id", customerID);
        postParams.put("bill_amount", rideStatusData.grand_total);
        postParams.put("walletBalance", rideStatusData.walletBalance);
        postParams.put("serviceType", "PickDrop");
        postParams.put("rider_id", riderId);
        postParams.put("booking_id", rideID);
        postParams.put("service_charge", "" + slab_xyz);

        Log.i("member_id", "" + customerID);

        takeCashApiCall.postRequest("https://api.example/paywallet1_test.php", postParams, "paywallet1_test.php");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Close and request-change only change the stored status and hand
        // control to the host; cash and online payment start server or payment flows.
        switch (v.getId()) {
            case R.id.close:
                this.dismiss();
                // The host is switched back to whatever status is stored, so closing the invoice
                // does not change the ride state.
                mFragmentToggleListener.doFragmentToggle(new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
                break;

            // Cash payment sends the ride and rider ids under pay_by_cash_test.php. The reply
            // takes the generic branch of onResponse, which stores status 700 on response 1.
            case R.id.payCash:
                progressDialog.show();
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("ride_id", new SharedPreferencesHandler(getContext()).readRideStatus().rideID);
                postParams.put("rider_id", new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
                takeCashApiCall.postRequest("https://api.example/pay_by_cash_test.php", postParams, "pay_by_cash_test.php");
                break;
            // Online payment has three paths. An already paid bill jumps straight to status 700
            // without contacting the server. A ride marked is_deducted posts under the ".php" tag,
            // whose success stores status 162. Anything else starts the WebViewActivity payment
            // flow.
            case R.id.payOnline:

                RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                if (new SharedPreferencesHandler(getContext()).readRideStatus().isBillPaid) {
                    RideStatusData rideStatusData1 = new SharedPreferencesHandler(getContext()).readRideStatus();
                    rideStatusData1.rideSatus = 700;
                    new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData1);
                    mFragmentToggleListener.doFragmentToggle(700);
                } else {
                    if (rideStatusData.is_deducted) {
                        HashMap<String, String> postParams1 = new HashMap<String, String>();
                        postParams1.put("ride_id", new SharedPreferencesHandler(getContext()).readRideStatus().rideID);
                        postParams1.put("rider_id", new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
                        takeCashApiCall.postRequest("https://api.example/.php", postParams1, ".php");
                    } else {
                        initiateOnlinePayment();
                    }
                }
                break;
            // Stores status 160 and switches the host to it. 160 is also the only status in which
            // the bill popup's confirm button posts a verification.
            case R.id.requestChange:
                RideStatusData rideStatusData1 = new SharedPreferencesHandler(getContext()).readRideStatus();
                rideStatusData1.rideSatus = 160;
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData1);
                mFragmentToggleListener.doFragmentToggle(rideStatusData1.rideSatus);
                break;
            case R.id.billImageIV:
                // Index 0 makes the popup load the bill photo rather than a product image.
                photoIndex = 0;
                mBillPhotoPopup = new com.syvitra.fragments.Concierge.ConciergeInvoice.billPhotoPopup(getActivity());
                mBillPhotoPopup.show();
                break;
        }
    }

    @Override
    public void onResponse(String response, String requestTag) {
        Log.i("onResponse", "" + response);
        progressDialog.dismiss();
        // A redeemed free ride is treated like a successful online payment. handlePaymentResult
        // marks the bill paid and posts update_bill_status_test.php before the sheet is dismissed.
        if (requestTag == "usefreeride_test.php") {
            try {
                JSONObject returnJSONObject = new JSONObject(response);
                int response_val = returnJSONObject.getInt("response");
                if (response_val == 1) {
                    paymentStatus = PAID_ONLINE_SUCCESS;
                    handlePaymentResult();
                    dismiss();
                    progressDialog.dismiss();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestTag.compareToIgnoreCase("paytm/generateChecksum.php") == 0) {
            try {

                JSONObject returnJSONObject = new JSONObject(response);
                int response_val = returnJSONObject.getInt("payt_STATUS");
                if (response_val == 1) {
                    String checksum = returnJSONObject.getString("CHECKSUMHASH");
                    Log.i("Paym", checksum);
                    paytmStartTransaction(checksum);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Shared handling for every other tag. A parse failure or a missing "response" key is
            // only logged.
            try {
                JSONObject returnJSONObject = new JSONObject(response);
                int response_val = returnJSONObject.getInt("response");
                if (response_val == 1) {
                    // Reply to the bill confirmation posted from billPhotoPopup. It marks the bill
                    // approved, stores status 162 and closes that popup before switching the host.
                    if (requestTag.compareToIgnoreCase("verify_pickup_auto.php") == 0) {
                        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                        rideStatusData.isBllApproved = true;
                        rideStatusData.rideSatus = 162;
                        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                        mBillPhotoPopup.dismiss();
                        mFragmentToggleListener.doFragmentToggle(rideStatusData.rideSatus);
                    } else if (requestTag.compareToIgnoreCase(".php") == 0) {
                        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                        rideStatusData.isBllApproved = true;
                        rideStatusData.rideSatus = 162;
                        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                        dismiss();

                        mFragmentToggleListener.doFragmentToggle(rideStatusData.rideSatus);

                    } else if (requestTag.compareToIgnoreCase("update_bill_status_test.php") == 0) {
                        RideStatusData rideStatusData = new SharedPreferencesHandler(mAct).readRideStatus();
                        rideStatusData.isBllApproved = true;
                        rideStatusData.rideSatus = 700;
                        new SharedPreferencesHandler(mAct).saveRideStatus(rideStatusData);
                        showRideCompletionDialog();
                    } else {
                        progressDialog.dismiss();
                        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                        rideStatusData.rideSatus = 700;
                        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                        mFragmentToggleListener.doFragmentToggle(700);
                        dismiss();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built on mAct so it still works after the fragment has been dismissed. A BadTokenException,
     * thrown when that activity's window is gone, is caught and only logged.
     */
    private void showRideCompletionDialog() {
        try {
            new AlertDialog.Builder(mAct)
                    .setTitle("Payment Successful")
                    .setCancelable(false)
                    .setMessage("Thank you for using our concierge service, wish you a good day ahead...")
                    .setPositiveButton("Thanks", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dismiss();
                            dialog.dismiss();
                            RideStatusData rideStatusData = new SharedPreferencesHandler(mAct).readRideStatus();
                            // Reads the status again at press time; the
                            // update_bill_status_test.php reply has just stored 700.
                            mFragmentToggleListener.doFragmentToggle(rideStatusData.rideSatus);
                        }
                    }).show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String requestTag) {
        Log.i("onError", "" + error);
        progressDialog.dismiss();
    }

    /**
     * Asks the server for a Paytm checksum under the paytm/generateChecksum.php tag. The reply is
     * handled in onResponse, which passes the hash to paytmStartTransaction. That call sends the
     * same ORDER_ID, CUST_ID and TXN_AMOUNT values as are posted here.
     */
    private void paytmGetCheckSumRequest() {

        progressDialog.show();
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        CustomerProfileData customerProfileData = new SharedPreferencesHandler(getContext()).readCustomerProfile();
        HashMap<String, String> postParams = new HashMap<String, String>();
        Log.i("trans-paytm", rideStatusData.rideID);
        postParams.put("ORDER_ID", trans_id);
        postParams.put("CUST_ID", customerProfileData.customerID);
        postParams.put("TXN_AMOUNT", "1.00");

        takeCashApiCall.postRequest("https://api.example/paytm/generateChecksum.php", postParams, "paytm/generateChecksum.php");
    }

    /**
     * Builds the Paytm order on the staging service from fixed parameters plus the checksum and
     * starts the SDK's payment screen. Only a STATUS of TXN_SUCCESS in the response bundle is
     * acted on: it records a success and runs handlePaymentResult. The other callbacks do nothing.
     */
    private void paytmStartTransaction(String checksumHash) {
        new SharedPreferencesHandler(getContext()).readRideStatus();
        CustomerProfileData customerProfileData = new SharedPreferencesHandler(getContext()).readCustomerProfile();
        PaytmPGService Service = PaytmPGService.getStagingService();
        Map<String, String> paramMap = new HashMap<String, String>();
        Log.i("paymStartTransaction", "as:" + checksumHash);
        Log.i("trans-id", trans_id);
        paramMap.put("CALLBACK_URL", "https://securegw-stage.paytm.in/theia/paytmCallback?ORDER_ID=" + trans_id);
        paramMap.put("CHANNEL_ID", "WAP");
        paramMap.put("CHECKSUMHASH", checksumHash);
        paramMap.put("CUST_ID", customerProfileData.customerID);
        paramMap.put("INDUSTRY_TYPE_ID", "Retail");
        paramMap.put("MID", "YOUR_PAYTM_MERCHANT_ID");
        paramMap.put("ORDER_ID", trans_id);
        paramMap.put("TXN_AMOUNT", "1.00");
        paramMap.put("WEBSITE", "APPSTAGING");
        PaytmOrder Order = new PaytmOrder(paramMap);
        Service.initialize(Order, null);
        Service.startPaymentTransaction(getActivity(), true, true,
                new PaytmPaymentTransactionCallback() {
                    @Override
                    public void someUIErrorOccurred(String inErrorMessage) {
                    }

                    @Override
                    public void onTransactionResponse(Bundle inResponse) {
                        Log.i("Payment-Trasaction", "" + inResponse.toString());
                        inResponse.toString();
                        String paymentstatus = inResponse.get("STATUS").toString();
                        if (paymentstatus.equals("TXN_SUCCESS")) {
                            paymentStatus = PAID_ONLINE_SUCCESS;
                            handlePaymentResult();
                        }
                    }

                    @Override
                    public void networkNotAvailable() {
                    }

                    @Override
                    public void clientAuthenticationFailed(String inErrorMessage) {
                    }

                    @Override
                    public void onErrorLoadingWebPage(int iniErrorCode,
                                                      String inErrorMessage, String inFailingUrl) {

                    }

                    @Override
                    public void onBackPressedCancelTransaction() {

                    }

                    @Override
                    public void onTransactionCancel(String inErrorMessage,
                                                    Bundle inResponse) {
                    }
                });
    }

    /**
     * Fills the invoice from the stored ride status: the free-ride row, cost and tax lines, grand
     * total, payment button captions, addresses, the wallet option and the balance discount. The
     * fields it parses must hold numeric strings and the addresses must not be null.
     */
    private void xfillData() {
        Log.i("fillData!!", "1");
        if (isFreeRideAvailable("0")) {
            free_rideLL.setVisibility(View.VISIBLE);
        } else {
            free_rideLL.setVisibility(View.VISIBLE);
            free_rideLL.setEnabled(false);
            freeRidesTV.setTextColor(getResources().getColor(R.color.lt_gray));
            freeRidesTV.setText("Free Ride Not Available");
        }
        Log.i("fillData!!", "2");
        // Both tax rows show the stored cgstAmount rounded to two decimals: "12.345" becomes
        // 1234.5, rounds to 1235, and is shown as 12.35.
        double dTxnAmount = Double.valueOf(new SharedPreferencesHandler(getContext()).readRideStatus().cgstAmount);
        double sInTxnAmount = Math.round((double) dTxnAmount * 100);
        Double sTxnAmount = sInTxnAmount / 100;
        RideStatusData rideStatusData = new SharedPreferencesHandler(getActivity()).readRideStatus();
        Integer CGST_TAX = 19;
        itemCostTV.setText(getString(R.string.Rs) + " " + rideStatusData.itemCost + "/-");
        serviceCostTV.setText(getString(R.string.Rs) + " " + rideStatusData.serviceCost + "/-");
        sgstTV.setText(getString(R.string.Rs) + " " + sTxnAmount + "/-");
        cgstTV.setText(getString(R.string.Rs) + " " + sTxnAmount + "/-");
        grandTotalTV.setText(getString(R.string.Rs) + rideStatusData.grand_total + "/-");

        itemCostLbl.setText("Cost of items");
        serviceCostLbl.setText("Delivery charge");
        cgstLbl.setText("CGST Tax (" + "@ 2.5%)");
        sgstLbl.setText("SGST Tax (" + "@ 2.5%)");
        grandTotalLbl.setText("Grand Total");
        // The online and cash buttons both show the full grand total as stored text, with no
        // rounding.
        payOnlineLbl.setText("Pay " + rideStatusData.grand_total + "/-\nOnline");
        payCashLbl.setText("Pay " + rideStatusData.grand_total + "/-\nIn Cash");
        Log.i("fillData!!", "2");

        // An empty pickup address hides its whole row instead of showing a blank line; the drop
        // address below works the same way.
        if (!rideStatusData.Start_address.isEmpty()) {
            pickupAddressLL.setVisibility(View.VISIBLE);
            pickupAddressTV.setText(rideStatusData.Start_address);
        } else {
            pickupAddressLL.setVisibility(View.GONE);
            pickupAddressTV.setText("");
        }

        if (!rideStatusData.End_address.isEmpty()) {
            dropAddressLL.setVisibility(View.VISIBLE);
            dropAddressTV.setText(rideStatusData.End_address);
        } else {
            dropAddressLL.setVisibility(View.GONE);
            dropAddressTV.setText("");
        }

        Log.i("fillData!!", "3");
        Log.i("invoiceUI", "is_deducted: " + rideStatusData.is_deducted);
        Log.i("invoiceUI", "isBillPaid: " + rideStatusData.isBillPaid);

        double grossAmount = 0;
        try {
            grossAmount = Double.valueOf(rideStatusData.coupon_discount);
        } catch (NumberFormatException nfe) {
            // coupon discount may be missing or not numeric
        }
        Log.i("fillData!!", "4");

        grossAmount = Double.valueOf(rideStatusData.walletBalance);
        double bellAmount = Double.valueOf(rideStatusData.syvitraCash);

        // The wallet option is offered only when the balance is strictly greater than the grand
        // total, so a balance of 250 against a total of 250 counts as insufficient.
        if (Double.valueOf(rideStatusData.walletBalance) > Double.valueOf(rideStatusData.grand_total)) {
            wallet_layerLL.setVisibility(View.VISIBLE);
            walletAmountTV.setText(GlobalMethods.roundTwoDecimals("" + rideStatusData.walletBalance));
            Double elseStatement = Double.valueOf((Double.valueOf(rideStatusData.grand_total) - (Double.valueOf(rideStatusData.subscription_discount))));
            double actualwallet_xyz = Double.valueOf(rideStatusData.subscription_discount);
            double actualgross_xyz = Double.valueOf(rideStatusData.grand_total);

            // The caption amount is grand total minus subscription discount, the same figure
            // paythroughwallet posts as service_charge. For example, 300 and 30 show "Pay
            // 270.0/-".
            payWalletLbl.setText("Pay " + elseStatement + "/-\non Syvitra Wallet");
        } else {
            Log.i("member", "" + rideStatusData.walletBalance + "-s");
            wallet_layerLL.setVisibility(View.VISIBLE);
            walletAmountTV.setVisibility(View.INVISIBLE);
            payWalletLbl.setText("Insufficient wallet balance");
            wallet_layerLL.setEnabled(false);
            payWalletLbl.setTextColor(getResources().getColor(R.color.lt_gray));

        }

        // The comparison is on text, so only a value of exactly "0" hides the row; "0.00" would
        // still show it. When shown, the amount is rounded with GlobalMethods.roundTwoDecimals.
        if (rideStatusData.syvitra_balance_discount.compareToIgnoreCase("0") != 0) {
            discount1TV.setVisibility(View.VISIBLE);
            discount1Lbl.setVisibility(View.VISIBLE);
            discount1Lbl.setText(rideStatusData.syvitra_balance_discount_title);
            discount1TV.setText(getString(R.string.Rs) + " " + GlobalMethods.roundTwoDecimals(rideStatusData.syvitra_balance_discount) + "/-");
        }
        Log.i("fillData!!", "5");
        Log.i("fillData!!", "6");
    }

    /**
     * Parses the stored offers JSON array and returns true at the first offer of type 3002 whose
     * freePickDropCount is above zero, provided the distance is at most 2. A larger distance
     * instead shows the limit dialog and keeps scanning. It returns false when no offer qualifies
     * or the JSON cannot be parsed.
     */
    private boolean isFreeRideAvailable(String distance) {
        try {
            JSONArray jsonArray = new JSONArray(new SharedPreferencesHandler(getContext()).readSyvitraOffers());
            ArrayList<SyvitraOfferData> offerDataArrayList = new ArrayList<>();
            for (int offer_i = 0; offer_i < jsonArray.length(); offer_i++) {
                JSONObject offerJSON = jsonArray.getJSONObject(offer_i);
                SyvitraOfferData syvitraOfferData = new SyvitraOfferData().getJavaData(offerJSON);
                offerDataArrayList.add(syvitraOfferData);
                if (syvitraOfferData.offerType == 3002 && syvitraOfferData.freePickDropCount > 0) {
                    if (Double.valueOf(distance) <= 2) {
                        return true;
                    } else {
                        // The dialog's button presses back on the host activity.
                        // isShowingNoDataDialog makes sure only one such dialog is open, however
                        // many offers match.
                        noMerchantDialog = new NoMerchantDialog(getActivity(), new NodataActionListener() {
                            @Override
                            public void onClick() {
                                isShowingNoDataDialog = false;
                                getActivity().onBackPressed();
                            }
                        }, "Exceeds free ride limit", "Sorry, but but the ride distance exceeds free ride limits, you can redeem your free rides only upto 2 KMS");
                        noMerchantDialog.setCancelable(false);
                        if (!isShowingNoDataDialog) {
                            isShowingNoDataDialog = true;
                            noMerchantDialog.show();
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private LinearLayout imageContainerLL;
    private ImageView billImageIV;
    private TextView productImagesLbl;
    private TextView pickupAddressTV, dropAddressTV;
    private LinearLayout pickupAddressLL, dropAddressLL;
    private billPhotoPopup mBillPhotoPopup;

    /**
     * Rebuilds the product thumbnail strip from img1 to img4, skipping entries equal to "none" in
     * any letter case, and reloads the bill thumbnail. The strip is cleared first, so repeated
     * calls do not stack duplicates.
     */
    private void inflateProductImages() {
        LayoutInflater inflater = getLayoutInflater();
        clearProductImages();
        ArrayList<String> imagesAL = new ArrayList<>();
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        if (rideStatusData.img1.compareToIgnoreCase("none") != 0)
            imagesAL.add(rideStatusData.img1);
        if (rideStatusData.img2.compareToIgnoreCase("none") != 0)
            imagesAL.add(rideStatusData.img2);
        if (rideStatusData.img3.compareToIgnoreCase("none") != 0)
            imagesAL.add(rideStatusData.img3);
        if (rideStatusData.img4.compareToIgnoreCase("none") != 0)
            imagesAL.add(rideStatusData.img4);
        Log.i("inflateProductImages", "" + imagesAL.size());
        for (int im = 0; im < imagesAL.size(); im++) {
            Log.i("inflateProductImages", "" + imagesAL.get(im));
            View IMAGE_STUB = inflater.inflate(R.layout.stub_image, imageContainerLL, false);
            ImageView imageIV = (ImageView) IMAGE_STUB.findViewById(R.id.imageIV);
            imageRequest(imageIV, imagesAL.get(im), 800, 800);
            // Tags are 1-based so they match photoIndex values 1 to 4 in billPhotoPopup. The
            // second kept image gets tag 2 even if img1 was "none" and img2 was skipped.
            IMAGE_STUB.setTag(im + 1);
            IMAGE_STUB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoIndex = (Integer) v.getTag();
                    mBillPhotoPopup = new com.syvitra.fragments.Concierge.ConciergeInvoice.billPhotoPopup(getActivity());
                    mBillPhotoPopup.show();
                }
            });
            imageContainerLL.addView(IMAGE_STUB);
            Log.i("imagesAL", im + "  " + imagesAL.get(im));
        }
        String imageURL = new SharedPreferencesHandler(getContext()).readRideStatus().billUrl;
        imageRequest(billImageIV, imageURL, 800, 800);
        // The "product images" label is hidden when no image survives the "none" filter.
        if (imagesAL.size() == 0) {
            productImagesLbl.setVisibility(View.GONE);
        } else {
            productImagesLbl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Spinner from the currently open bill popup. imageRequest hides it when any image finishes
     * loading, including thumbnails outside the popup.
     */
    private SpinKitView spin_kit;
    /**
     * Loads a bitmap through Volley, scaled to fit within w by h with CENTER_INSIDE and decoded as
     * RGB_565 to use less memory. The request goes on the application-wide queue under the
     * "ImageLoader" tag. A failure is only logged, leaving the ImageView and spinner as they were.
     */
    private void imageRequest(final ImageView imageIV, final String imageURL, int w, int h) {

        // Retrieves an image specified by the URL, displays it in the UI.
        ImageRequest request = new ImageRequest(imageURL,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if (spin_kit != null)
                            spin_kit.setVisibility(View.GONE);
                        imageIV.setImageBitmap(bitmap);
                    }
                }, w, h,
                ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("imageRequest", "#Error#  ImageLoader  " + imageURL
                                + " ###");
                        Log.d("imageRequest", "Error->" + error.toString());
                        Log.d("imageRequest", "Error->" + error.networkResponse);

                    }
                });
        // Access the RequestQueue through your singleton class.
        SyvitraApplication.getInstance().addToRequestQueue(request, "ImageLoader");
    }

    private void clearProductImages() {
        // Null until setupDialog has bound the view, so calling this earlier does nothing.
        if (imageContainerLL != null) {
            imageContainerLL.removeAllViews();
            imageContainerLL.invalidate();
        }
    }

    /**
     * An inner class rather than a static one, because it reads the fragment's photoIndex, sets
     * its spin_kit and posts through its takeCashApiCall.
     */
    public class billPhotoPopup extends Dialog implements View.OnClickListener {

        private Dialog billDialog;
        private ImageView invoiceIV;
        private ImageView closeIV;
        private Button confirmBillBT;

        public billPhotoPopup(Activity a) {
            super(a);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.delivery_invoice_photo);

            invoiceIV = (ImageView) findViewById(R.id.billIV);
            closeIV = (ImageView) findViewById(R.id.closeIV);
            spin_kit = (SpinKitView) findViewById(R.id.spin_kit);
            confirmBillBT = (Button) findViewById(R.id.confirmBillBT);
            spin_kit.setVisibility(View.VISIBLE);
            closeIV.setOnClickListener(this);
            confirmBillBT.setOnClickListener(this);
            // The button caption reflects approval stored earlier by a verify_pickup_auto.php
            // reply.
            if (new SharedPreferencesHandler(getContext()).readRideStatus().isBllApproved) {
                confirmBillBT.setText("Bill Approved");
            }

            if (photoIndex == 0)
                confirmBillBT.setVisibility(View.GONE);
            else
                confirmBillBT.setVisibility(View.GONE);
            // billUrl is the default, so a photoIndex outside 0 to 4 still shows the bill photo.
            String imageURL = new SharedPreferencesHandler(getContext()).readRideStatus().billUrl;

            // For the bill photo the image is requested twice, by Picasso and by imageRequest,
            // into the same invoiceIV; whichever finishes last is shown.
            if (photoIndex == 0) {
                imageURL = new SharedPreferencesHandler(getContext()).readRideStatus().billUrl;


                Picasso.get().load(imageURL).into(invoiceIV);
                Log.i("img_val", imageURL);
            } else if (photoIndex == 1) {
                imageURL = new SharedPreferencesHandler(getContext()).readRideStatus().img1;
                Log.i("img_val", imageURL);
            } else if (photoIndex == 2) {
                imageURL = new SharedPreferencesHandler(getContext()).readRideStatus().img2;
                Log.i("img_val", imageURL + "1");
            } else if (photoIndex == 3) {
                imageURL = new SharedPreferencesHandler(getContext()).readRideStatus().img3;
                Log.i("img_val", imageURL + "3");
            } else if (photoIndex == 4) {
                imageURL = new SharedPreferencesHandler(getContext()).readRideStatus().img4;

            }

            Log.i("inflateProductImages-!", "selection: " + photoIndex + " " + imageURL);
            // The chosen URL goes through Volley; its success also hides the spinner set up in
            // onCreate.
            imageRequest(invoiceIV, imageURL, 800, 800);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.closeIV:
                    dismiss();
                    break;
                // Verification is posted only when the bill is not yet approved and the stored
                // status is 160; in every other case a toast reports it as already approved. The
                // reply is handled under verify_pickup_auto.php in onResponse.
                case R.id.confirmBillBT:
                    if (new SharedPreferencesHandler(getContext()).readRideStatus().isBllApproved
                            || new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus != 160) {
                        Toast.makeText(getContext(), "Bill already approved", Toast.LENGTH_LONG).show();

                    } else {
                        HashMap<String, String> postParams = new HashMap<String, String>();
                        postParams.put("rider_id", new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
                        takeCashApiCall.postRequest("https://api.example/verify_pickup_auto.php", postParams, "verify_pickup_auto.php");
                    }
                    break;
            }
        }
    }


    /**
     * PAYMENT RELATED
     */
    private final int PAID_ONLINE_SUCCESS = 109;
    private final int PAID_ONLINE_FAILED = 110;
    /**
     * Guards isFreeRideAvailable so its distance-limit dialog is shown only once until the user
     * answers it.
     */
    private boolean isShowingNoDataDialog = false;
    /**
     * Mirrors the lifecycle: set in onResume and cleared in onPause, so payment results that
     * arrive while another screen is in front wait until the user returns.
     */
    private boolean isResumed = false;
    /**
     * -1 means no result is waiting. The receiver, the Paytm callback and the free-ride reply set
     * it, and handlePaymentResult resets it once handled.
     */
    private int paymentStatus = -1;
    private String trans_id = "";

    /**
     * Needs a current location from LocationHandler; when none is available nothing happens. The
     * location is turned into an address that fills both the billing and the delivery fields, and
     * WebViewActivity is then started for the grand total. This fragment learns the outcome only
     * through newPaidOnlineReceiver.
     */
    private void initiateOnlinePayment() {
        LocationHandler locationHandler = new LocationHandler(getContext());
        Location myLocation = locationHandler.getNewLocation();
        if (myLocation != null) {
            LatLng myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            AddressFinder addressFinder = new AddressFinder(getContext(), myLatLng, new addressResultListenerAddressObj() {
                @Override
                public void onAddressRead(AddressData addressData) {
                    progressDialog.dismiss();

                    RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                    CustomerProfileData customerProfileData = new SharedPreferencesHandler(getContext()).readCustomerProfile();

                    // A new random order id is drawn for every attempt, so retrying never reuses
                    // the previous one.
                    String orderId = String.valueOf(ServiceUtility.randInt(0, 9999999));
                    String subTotalApp = rideStatusData.grand_total;

                    String val1 = customerProfileData.customerName;
                    String val2 = addressData.AddressLine1;
                    String val3 = addressData.City;
                    String val4 = addressData.State;
                    String val5 = addressData.PinCode;
                    String val6 = "India";
                    String val7 = customerProfileData.customerNumber;
                    String val8 = "support@company.example";
                    String val9 = rideStatusData.customerName;
                    String val10 = customerProfileData.customerID;
                    String val11 = "Jordan Sample";

                    Log.i("xxxTestxx1", "" + val1);
                    Log.i("xxxTestxx2", "" + val2);
                    Log.i("xxxTestxx3", "" + val3);
                    Log.i("xxxTestxx4", "" + val4);
                    Log.i("xxxTestxx5", "" + val5);
                    Log.i("xxxTestxx6", "" + val6);
                    Log.i("xxxTestxx7", "" + val7);
                    Log.i("xxxTestxx8", "" + val8);
                    Log.i("xxxTestxx9", "" + val9);
                    Log.i("xxxTestxx10", "" + val10);
                    Log.i("xxxTestxx11", "" + val11);

                    String accessCode = ServiceUtility.chkNull("YOUR_CCAVENUE_ACCESS_CODE").toString().trim();
                    String merchantId = ServiceUtility.chkNull("YOUR_CCAVENUE_MERCHANT_ID").toString().trim();
                    String currency = ServiceUtility.chkNull("INR").toString().trim();
                    String amount = ServiceUtility.chkNull(subTotalApp).toString().trim();
                    // The intent is sent only when access code, merchant id, currency and amount
                    // are all non-empty after trimming; an empty grand total therefore starts no
                    // payment.
                    if (!accessCode.equals("") && !merchantId.equals("") && !currency.equals("") && !amount.equals("")) {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("order_id", ServiceUtility.chkNull(orderId).toString().trim());
                        intent.putExtra("access_code", ServiceUtility.chkNull("YOUR_CCAVENUE_ACCESS_CODE").toString().trim());
                        intent.putExtra("merchant_id", ServiceUtility.chkNull("YOUR_CCAVENUE_MERCHANT_ID").toString().trim());
                        intent.putExtra("billing_name", ServiceUtility.chkNull(val1).toString().trim());
                        intent.putExtra("billing_address", ServiceUtility.chkNull(val2).toString().trim());
                        intent.putExtra("billing_country", ServiceUtility.chkNull(val6).toString().trim());
                        intent.putExtra("billing_state", ServiceUtility.chkNull(val4).toString().trim());
                        intent.putExtra("billing_city", ServiceUtility.chkNull(val3).toString().trim());
                        intent.putExtra("billing_zip", ServiceUtility.chkNull(val5).toString().trim());
                        intent.putExtra("billing_tel", ServiceUtility.chkNull(val7).toString().trim());
                        intent.putExtra("billing_email", ServiceUtility.chkNull(val8).toString().trim());
                        intent.putExtra("delivery_name", ServiceUtility.chkNull(val1).toString().trim());
                        intent.putExtra("delivery_address", ServiceUtility.chkNull(val2).toString().trim());
                        intent.putExtra("delivery_country", ServiceUtility.chkNull(val6).toString().trim());
                        intent.putExtra("delivery_state", ServiceUtility.chkNull(val4).toString().trim());
                        intent.putExtra("delivery_city", ServiceUtility.chkNull(val3).toString().trim());
                        intent.putExtra("delivery_zip", ServiceUtility.chkNull(val5).toString().trim());
                        intent.putExtra("delivery_tel", ServiceUtility.chkNull(val7).toString().trim());
                        intent.putExtra("redirect_url", ServiceUtility.chkNull("https://api.example/payment/app/ccavenue/ccavResponseHandler.php").toString().trim());
                        intent.putExtra("cancel_url", ServiceUtility.chkNull("https://api.example/payment/app/ccavenue/ccavResponseHandler.php").toString().trim());
                        intent.putExtra("rsa_key_url", ServiceUtility.chkNull("https://api.example/payment/app/ccavenue/GetRSA.php").toString().trim());
                        intent.putExtra("currency", ServiceUtility.chkNull("INR").toString().trim());
                        intent.putExtra("amount", ServiceUtility.chkNull(subTotalApp).toString().trim());
                        intent.putExtra("customer_identifier", ServiceUtility.chkNull(customerProfileData.customerID).toString().trim());
                        startActivity(intent);
                    }
                }
            }, true);
            addressFinder.execute();
        }
    }

    /**
     * HANDLING PAYMENTS
     */
    private void handlePaymentResult() {
        progressDialog.dismiss();
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        switch (rideStatusData.rideSatus) {
            case 164:

                break;
            default:
                switch (paymentStatus) {
                    // isBillPaid is saved before the bill-status update is posted, so a later tap
                    // on pay online goes straight to status 700 even if this request fails.
                    case PAID_ONLINE_SUCCESS:
                        Log.i("RideInvoice", "receive: ACTION_PAID_ONLINE");
                        RideStatusData rideStatusData1 = new SharedPreferencesHandler(getContext()).readRideStatus();
                        rideStatusData1.isBillPaid = true;
                        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData1);
                        HashMap<String, String> postParams = new HashMap<String, String>();
                        postParams.put("rider_id", new SharedPreferencesHandler(getContext()).readRiderProfile().riderID);
                        postParams.put("ride_id", new SharedPreferencesHandler(getContext()).readRideStatus().rideID);
                        takeCashApiCall.postRequest("https://api.example/update_bill_status_test.php", postParams, "update_bill_status_test.php");

                        break;
                    // A failure shows a non-cancellable dialog whose OK button returns the host to
                    // the stored status, so the user can choose another payment method.
                    case PAID_ONLINE_FAILED:
                        Log.i("RideInvoice", "PAID_ONLINE_FAILED");
                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setTitle("Payment Failed")
                                .setCancelable(false)
                                .setMessage("Could not complete the transaction with selected payment method, please try again.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        progressDialog.dismiss();
                                        dialog.dismiss();
                                        mFragmentToggleListener.doFragmentToggle(new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
                                    }
                                })
                                .create();
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                        break;
                }
                break;
        }
        // Cleared in every case so the same result is not handled again on the next onResume.
        paymentStatus = -1;
    }

    /**
     * APPLICATION LIFECYCLE STATES
     */
    @Override
    public void onDestroy() {
        // Unregistering and resetting newInstance together let the next instance register the
        // receiver again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newPaidOnlineReceiver);
        newInstance = false;
        // Compared with this, so destroying an older fragment does not drop a newer shared
        // instance.
        if (mThis == this)
            mThis = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, broadcasts only record paymentStatus, and onResume applies it.
        isResumed = false;
        Log.i("appFlow", "paused!");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives mAct a value for dialogs and preferences even when no free ride was redeemed.
        if (mAct == null)
            mAct = getActivity();
        Log.i("appFlow", "resumed! paymentStatus : " + paymentStatus);
        isResumed = true;
        // Applies a result that arrived while the fragment was paused, typically while the payment
        // screen was in front.
        if (paymentStatus != -1) {
            handlePaymentResult();
        }

        // The offer dialog shows on every resume while a qualifying free-ride offer remains
        // stored.
        if (isFreeRideAvailable("0")) {
            new OfferDialog(getActivity(), "Free Ride!", "Inaugural free ride available! Tap on use free ride button to redeem your offer...").show();
        }
    }
}
