/*
 * Shows the amount from the payment record saved in shared preferences and starts an online card
 * payment for it. onCreateView binds the views, then loadData reads the record and sets the origin
 * page, customer id and service, and only then does afterload display the amount, so that order
 * must hold. Tapping the online option posts a transaction to the server, and onResponse takes the
 * returned transactionId and calls onlinePayment. onlinePayment stores the transaction, registers
 * paidOnlineReceiver and opens WebViewActivity. The receiver removes itself on the first result
 * and toggles back to the origin page when the payment succeeds.
 */
package com.syvitra.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.paymentPageData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.ConstantFields;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.cc_avenue.activity.WebViewActivity;
import com.syvitra.cc_avenue.utility.ServiceUtility;
import com.syvitra.customViews.ProfileLoadingDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class payment_page extends Fragment implements ApiResponseListener, View.OnClickListener {

    /**
     * Built with this fragment as the listener, so the transaction reply arrives in onResponse.
     */
    private ApiCallHandler ApiCall;
    private ShimmerFrameLayout shimmer;
    private ImageView freeRideIV,walletIV, backButtonImg,paytmIV,ccavenueIV;
    /**
     * Parsed from the saved record in loadData. It is used for the label, the transaction request
     * and the checkout amount.
     */
    private Double billing_amount;
    private TextView amountLbl,amountValLbl;
    private LinearLayout freeRideLL,walletLL, paytmLL,ccavenueLL;
    private ProfileLoadingDialogCustom progressDialog;
    private FragmentToggleListener mLoginToggleListener;
    /**
     * CustomerId and Service are assigned in loadData on every route, PaymentType only when
     * LastPage is 7001; TrasacationMode when online payment is tapped.
     */
    String TrasacationMode, CustomerId, PaymentType, Service;
    /**
     * Toggle code of the page that opened this one, read from the saved record. Back and a paid
     * result both return to it, and 7001 also hides the wallet and free-ride options.
     */
    private Integer LastPage;
    private String transactionId;
    /**
     * Listens for ACTION_PAID_ONLINE. It unregisters itself before acting, so one registration
     * handles one result. A missing status extra defaults to -1 and counts as a failure.
     */
    private final BroadcastReceiver paidOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            if (intent.getIntExtra("status", -1) == ConstantFields.STATUS_RIDE_PAID_ONLINE) mLoginToggleListener.doFragmentToggle(LastPage);
            else Toast.makeText(context, "Payment Failed", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Precondition: the host must implement FragmentToggleListener. Otherwise the cast failure is
     * swallowed and later calls to doFragmentToggle throw NullPointerException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * Views and listeners are bound first, because loadData changes the visibility of the wallet
     * and free-ride rows and afterload writes the amount and styles into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.payment_page, container, false);
        progressDialog =new ProfileLoadingDialogCustom(getActivity());

        ApiCall = new ApiCallHandler(getContext(), this);
        shimmer = layout.findViewById(R.id.shimmer);
        shimmer.startShimmer();

        backButtonImg = layout.findViewById(R.id.backButtonImg);
        amountLbl = layout.findViewById(R.id.amountLbl);
        amountValLbl = layout.findViewById(R.id.amountValLbl);
        paytmLL=layout.findViewById(R.id.paytmLL);
        paytmIV=layout.findViewById(R.id.paytmIV);
        ccavenueLL=layout.findViewById(R.id.ccavenueLL);
        ccavenueIV=layout.findViewById(R.id.ccavenueIV);
        walletLL=layout.findViewById(R.id.walletLL);
        walletIV=layout.findViewById(R.id.walletIV);
        freeRideLL=layout.findViewById(R.id.freeRideLL);
        freeRideIV=layout.findViewById(R.id.freeRideIV);
        backButtonImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to LastPage; the host decides which screen that code maps to.
                mLoginToggleListener.doFragmentToggle(LastPage);
            }
        });
        ccavenueLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrasacationMode = "CCAvenue";

                Double Amount=billing_amount;
                if ( Double.valueOf(billing_amount) == 1000){
                    Amount=billing_amount;
                } else if (
                        Double.valueOf(billing_amount) == 750) {
                    Amount=billing_amount;
                }else if (Double.valueOf(billing_amount) == 400) {
                    Amount=billing_amount;
                }else if (Double.valueOf(billing_amount) == 250) {
                    Amount=billing_amount;
                }

                // Creates the transaction on the server; the response starts the online payment
                HashMap<String, String> params = new HashMap<>();
                // CustomerId is the stored profile id as text; if that id is null, the
                // concatenation sends "null".
                params.put("memberId", "" + CustomerId);
                // Amount is a Double, so 150 is sent as "150.0".
                params.put("amount", "" + Amount);
                params.put("PaymentType", "CREDIT");
                // Service is the fixed "100000" set in loadData.
                params.put("Service", "" + Service);
                params.put("TrasacationMode", "" + Service);
                String url = "https://backend.example/add_tranaction.php";
                // The tap does nothing more. The checkout opens only when the reply carries
                // response 1 and a transactionId.
                ApiCall.postRequest(url, params,"add_tranaction.php");
            }
        });

        // loadData must run before afterload, which reads billing_amount for the label.
        loadData();
        afterload();
        return layout;
    }

    /**
     * Runs after transactionId has been set from the reply. It updates the stored transaction
     * record with the id and amount, then builds the checkout intent with fixed merchant, billing
     * and delivery fields plus the gateway callback addresses. The intent is started only when the
     * access code, merchant id, currency and amount are all non-empty after trimming.
     */
    void onlinePayment() {

        Integer order_id = ServiceUtility.randInt(0, 9999999);

        String vAccessCode = ServiceUtility.chkNull("YOUR_ACCESS_CODE").toString().trim();
        String vMerchantId = ServiceUtility.chkNull("YOUR_MERCHANT_ID").toString().trim();
        String vCurrency = ServiceUtility.chkNull("INR").toString().trim();
        String vAmount = ServiceUtility.chkNull(""+billing_amount).toString().trim();

        // Reads the stored subscription record, overwrites only its transaction id and amount, and
        // saves it back, so its other fields are kept.
        sharedPreferenceValues transaction = new SharedPreferenceHandler(getActivity().getApplicationContext()).readSubscriptionType();
        transaction.transaction_id = transactionId;
        transaction.transaction_amount = String.valueOf(billing_amount);
        new SharedPreferenceHandler(getActivity().getApplicationContext()).saveTransaction(transaction);

        String customerId = "";
        customerId = customerId+ new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID;
        Log.i("xxxTestxx1", "" + "Sam Rivera");
        Log.i("xxxTestxx2", "" + "None");
        Log.i("xxxTestxx3", "" + "Delhi");
        Log.i("xxxTestxx4", "" + "Delhi");
        Log.i("xxxTestxx5", "" + "123456");
        Log.i("xxxTestxx6", "" + "India");
        Log.i("xxxTestxx7", "" + "9000000000");
        Log.i("xxxTestxx8", "" + "support@shop.example");
        Log.i("xxxTestxx9", "" + "Sam Rivera");
        Log.i("xxxTestxx10", "" + customerId);
        Log.i("xxxTestxx11", "" + "Sam Rivera");

        // Opens the CCAvenue checkout for the created transaction
        if (!vAccessCode.equals("") && !vMerchantId.equals("") && !vCurrency.equals("") && !vAmount.equals("")){
            Intent intent = new Intent(getContext(),WebViewActivity.class);
            intent.putExtra("order_id", ServiceUtility.chkNull(transactionId).toString().trim());
            intent.putExtra("access_code", ServiceUtility.chkNull("YOUR_ACCESS_CODE").toString().trim());
            intent.putExtra("merchant_id", ServiceUtility.chkNull("YOUR_MERCHANT_ID").toString().trim());
            intent.putExtra("billing_name", ServiceUtility.chkNull("Sam Rivera").toString().trim());
            intent.putExtra("billing_address", ServiceUtility.chkNull("None").toString().trim());
            intent.putExtra("billing_country", ServiceUtility.chkNull("India").toString().trim());
            intent.putExtra("billing_state",  ServiceUtility.chkNull("Delhi").toString().trim());
            intent.putExtra("billing_city",  ServiceUtility.chkNull("Delhi").toString().trim());
            intent.putExtra("billing_zip",  ServiceUtility.chkNull("123456").toString().trim());
            intent.putExtra("billing_tel", ServiceUtility.chkNull("9000000000").toString().trim());
            intent.putExtra("billing_email", ServiceUtility.chkNull("support@shop.example").toString().trim());
            intent.putExtra("delivery_name",  ServiceUtility.chkNull("Sam Rivera").toString().trim());
            intent.putExtra("delivery_address", ServiceUtility.chkNull("None").toString().trim());
            intent.putExtra("delivery_country", ServiceUtility.chkNull("India").toString().trim());
            intent.putExtra("delivery_state",  ServiceUtility.chkNull("Delhi").toString().trim());
            intent.putExtra("delivery_city", ServiceUtility.chkNull("Delhi").toString().trim());
            intent.putExtra("delivery_zip",  ServiceUtility.chkNull("123456").toString().trim());
            intent.putExtra("delivery_tel",  ServiceUtility.chkNull("9000000000").toString().trim());
            intent.putExtra("redirect_url",  ServiceUtility.chkNull("https://backend.example/payment/app/ccavenue/ccavResponseHandler.php").toString().trim());
            intent.putExtra("cancel_url",  ServiceUtility.chkNull("https://backend.example/payment/app/ccavenue/ccavResponseHandler.php").toString().trim());
            intent.putExtra("rsa_key_url", ServiceUtility.chkNull("https://backend.example/payment/app/ccavenue/GetRSA.php").toString().trim());
            intent.putExtra("currency", ServiceUtility.chkNull("INR").toString().trim());
            intent.putExtra("amount",  ServiceUtility.chkNull(""+billing_amount).toString().trim());
            intent.putExtra("customer_identifier", transactionId);
            // the card screen's result (ACTION_PAID_ONLINE): paid returns to the last page, else the failure is shown
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(paidOnlineReceiver, new IntentFilter(ConstantFields.ACTION_PAID_ONLINE));
            // The receiver is registered before startActivity, so it is already listening when the
            // checkout screen sends its result.
            startActivity(intent);
        }

        }





     /**
      * Reads the record saved by the previous page. A lastPage of "7001" hides the wallet and
      * free-ride rows and sets PaymentType to CREDIT; any other value leaves all rows visible and
      * PaymentType unset. Integer.valueOf and Double.valueOf throw if lastPage or billingAMount is
      * not numeric, which aborts onCreateView. For a wallet record holding "150.0", billing_amount
      * becomes 150.0.
      */
     void loadData(){
         paymentPageData ppp = new SharedPreferencesHandler(getContext()).readPaymentPage();
         LastPage = Integer.valueOf(ppp.lastPage);
         CustomerId = "";
         CustomerId = CustomerId+new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID;
         // Fixed service code sent with every transaction request.
         Service="100000";
         // Coming from the wallet page: only online payment is offered
         if(LastPage == 7001){
             walletLL.setVisibility(View.GONE);
             walletIV.setVisibility(View.GONE);
             freeRideLL.setVisibility(View.GONE);
             freeRideIV.setVisibility(View.GONE);
             PaymentType = "CREDIT";
         }
         billing_amount = Double.valueOf(ppp.billingAMount);
    }

    /**
     * Replaces the placeholders; the label shows billing_amount in Double form, for example
     * "150.0". Paytm gets inactive drawables and has no click listener here. The online, wallet
     * and free-ride rows get the active style, though for 7001 the last two stay hidden.
     */
    void afterload(){
        String pAmount = "Amount : Rs.";
        amountLbl.setText(pAmount);
        amountValLbl.setText(""+billing_amount);

        amountLbl.setBackgroundResource(0);
        amountValLbl.setBackgroundResource(0);


            paytmLL.setBackgroundResource(R.drawable.inactive_button);
            paytmIV.setImageResource(R.drawable.paytm_icon_inactive);

            ccavenueLL.setBackgroundResource(R.drawable.button_background_3);
            ccavenueIV.setImageResource(R.drawable.online_payment_icon);

            walletLL.setBackgroundResource(R.drawable.button_background_3);
            walletIV.setImageResource(R.drawable.wallet_icon);

            freeRideLL.setBackgroundResource(R.drawable.button_background_3);
            freeRideIV.setImageResource(R.drawable.free_ride_icon);

        shimmer.stopShimmer();
        shimmer.clearAnimation();
        shimmer.setShimmer(null);


    }

    /**
     * No view id is handled, so this listener has no effect.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
        }
    }

    /**
     * Handles every reply the same way, whatever its serviceName. With response 1, each element of
     * the data array sets transactionId and calls onlinePayment, so a reply with one element opens
     * one checkout. Other codes do nothing, and a parse error is only printed.
     */
    @Override
    public void onResponse(String response, String serviceName) {
        Log.i("onResponseLogin",""+response);
        progressDialog.dismiss();



        try {
            JSONObject responseObject = new JSONObject(response);
            int responseCode = responseObject.getInt("response");
            if (responseCode==1){
                String data = responseObject.getString("data");
                JSONArray dataArray= new JSONArray(data);
                for (int j=0;j<dataArray.length();j++){
                    JSONObject item = dataArray.getJSONObject(j);
                    transactionId = item.getString("transactionId");
                    onlinePayment();
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only dismisses the dialog: no checkout starts and the user sees no message.
     */
    @Override
    public void onError(String response, String serviceName) {
        Log.i("onError",""+response);
        progressDialog.dismiss();
    }



}
