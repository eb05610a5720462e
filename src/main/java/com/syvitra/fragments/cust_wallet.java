/*
 * Builds the wallet screen. On creation it reads the minimum top-up and a message flag from shared
 * preferences, shows shimmer placeholders and posts the customer id to the wallet balance
 * endpoint. The reply reaches onResponse, which writes both balances, keeps the plans JSON and
 * calls loadSubscription. That method fills parallel per-plan lists, binds them to a two-column
 * grid and then calls afterload, which swaps the placeholders for real labels and stops the
 * shimmer. Tapping a plan copies its credit amount into the amount field, and Add Money checks
 * that field against the minimum before saving a payment record and toggling to the payment
 * fragment.
 */
package com.syvitra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.subscriptionAdapter;
import com.syvitra.DataModels.paymentPageData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProfileLoadingDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wallet screen: shows the wallet and Syvitra cash balances and the subscription plans, and hands
 * an entered top-up amount to the payment page through a saved payment record.
 */
public class cust_wallet extends Fragment implements ApiResponseListener, View.OnClickListener, subscriptionAdapter.ItemClickListener {

    /**
     * Created in onCreateView with this fragment as the listener, so each request's result comes
     * back through onResponse or onError.
     */
    private ApiCallHandler ApiCall;
    private ShimmerFrameLayout shimmer;
    /**
     * These start as shimmer placeholders. afterload sets the final label texts and clears their
     * backgrounds, while walletAmountTV and avlblSyvitraBalanceTV are filled from the balance
     * response.
     */
    private TextView avlblBlncTV,walletAmountTV,addMoneyBT,avlblSyvitraBalanceTV,avlblSyvitraBalance;
    /**
     * Smallest accepted top-up, read once in onCreateView. Add Money accepts a value equal to it
     * and rejects anything lower.
     */
    private double minAmount;
    /**
     * Raw plans JSON from the balance response; onResponse sets it just before loadSubscription
     * parses it.
     */
    private String subscriptionPlans;
    /**
     * Copied from the stored minimum-payment record; when true, afterload shows an extra toast.
     */
    private Boolean showMessage=false;
    private EditText addAmountET;
    private ProfileLoadingDialogCustom progressDialog;
    private FragmentToggleListener mLoginToggleListener;
    private RecyclerView subcriptionsRV;
    private subscriptionAdapter SubscriptionAdapter;
    private ImageView transDetail;
    /**
     * Parallel lists: index i in each list holds one field of plan i, in the order the JSON array
     * gives them. They are fields that loadSubscription appends to and nothing here clears, so a
     * second parse adds entries after the first set.
     */
    ArrayList<String> sIdArray = new ArrayList<>();
    ArrayList<String> sTitleArray = new ArrayList<>();
    ArrayList<Double> sAmountArray = new ArrayList<>();
    ArrayList<Double> cAmountArray = new ArrayList<>();
    ArrayList<Integer> rideDiscountArray = new ArrayList<>();
    ArrayList<Integer> deliveryDiscountArray = new ArrayList<>();
    ArrayList<Integer> pickDropDiscountArray = new ArrayList<>();
    ArrayList<Integer> rentalDiscountArray = new ArrayList<>();
    ArrayList<Integer> freeRidesArray = new ArrayList<>();
    ArrayList<Integer> freeDeliveriesArray = new ArrayList<>();
    ArrayList<Integer> freePickDropArray = new ArrayList<>();
    ArrayList<Integer> freeRentalArray = new ArrayList<>();
    ArrayList<String> sOffer1Array = new ArrayList<>();
    ArrayList<String> sOffer2Array = new ArrayList<>();
    ArrayList<String> sOffer3Array = new ArrayList<>();
    ArrayList<String> sOffer4Array = new ArrayList<>();
    ArrayList<String> sOffer5Array = new ArrayList<>();
    /**
     * Precondition: the host activity must implement FragmentToggleListener. Otherwise the cast
     * failure is swallowed, the listener stays null, and the Add Money and transaction-detail taps
     * throw NullPointerException when they call doFragmentToggle.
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
     * Binds views and click handlers and reads the minimum top-up before starting the balance
     * request last, so the response handlers find every view already bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.wallet_fragment, container, false);
        progressDialog =new ProfileLoadingDialogCustom(getActivity());

        ApiCall = new ApiCallHandler(getContext(),this);
        shimmer = layout.findViewById(R.id.shimmer);
        shimmer.startShimmer();
        avlblBlncTV = layout.findViewById(R.id.avlblBlncTV);
        walletAmountTV = layout.findViewById(R.id.walletAmountTV);
        addAmountET = layout.findViewById(R.id.addAmountET);
        addMoneyBT = layout.findViewById(R.id.addMoneyBT);
        subcriptionsRV = layout.findViewById(R.id.subcriptionsRV);
        transDetail = layout.findViewById(R.id.transDetail);
        avlblSyvitraBalance = layout.findViewById(R.id.avlblSyvitraBalance);
        avlblSyvitraBalanceTV = layout.findViewById(R.id.avlblSyvitraBalanceTV);
              addMoneyBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                paymentPageData paymentpageData;
                String enteredAmount = addAmountET.getText().toString();
                Double enteredAmountD;
                // An empty or non-numeric entry makes Double.valueOf throw. The field then shows
                // the minimum-amount error and the tap ends without saving anything.
                try {
                    enteredAmountD = Double.valueOf(enteredAmount);
                } catch (NumberFormatException e) {
                    addAmountET.setError("Amount must be more than Rs. "+minAmount);
                    return;
                }
                // Worked case with minAmount 100.0: the entry "99.5" is rejected, while "100" and
                // "150" pass and are saved as "100.0" and "150.0" through Double.toString.
                if (enteredAmountD<minAmount){
                    addAmountET.setError("Amount must be more than Rs. "+minAmount);
                }else {

                    addAmountET.setError(null);
                    paymentpageData = new paymentPageData();
                    paymentpageData.billingAMount = enteredAmountD.toString();
                    // payment_page reads this value as LastPage. For 7001 it hides its wallet and
                    // free-ride options, and it toggles back to this code on back or after a paid
                    // result.
                    paymentpageData.lastPage=String.valueOf(7001);
                    SharedPreferencesHandler saveShared = new SharedPreferencesHandler(getContext());
                    // The record must be saved before the toggle, because the payment fragment
                    // reads it from shared preferences in its loadData.
                    saveShared.savePaymentPage(paymentpageData);
                    // Hands control to the host activity with code 400000; which screen that code
                    // shows is decided by the listener.
                    mLoginToggleListener.doFragmentToggle(400000);
                }
            }
        });
        transDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the host with code 999999 when the transaction-detail icon is tapped.
                mLoginToggleListener.doFragmentToggle(999999);
            }
        });
        SharedPreferencesHandler rs = new SharedPreferencesHandler(getContext());
        // The stored minimum-payment record supplies both minAmount and showMessage before any
        // view text depends on them.
        paymentPageData wpp= rs.readMinWalletPayment();
        minAmount=Double.valueOf(wpp.min_amount);
        showMessage=wpp.showMessage;

        Toast.makeText(getContext(),""+minAmount,Toast.LENGTH_SHORT).show();

        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        String syvitra_cash = "Syvitra Cash";
        avlblSyvitraBalance.setText(syvitra_cash);

        // Placeholder until the wallet response writes "Rs. " plus the syvitra_cash value.
        String zeroRs = "0/-";
        avlblSyvitraBalanceTV.setText(zeroRs);
        // Until the response reaches afterload, the screen stays on shimmer with the placeholder
        // texts.
        loadWallet();
        return layout;
    }

    /**
     * Runs once the plans are bound. It replaces the placeholder text, prefills the amount field
     * with the minimum (100.0 shows as "100.0"), restores the real backgrounds, and stops and
     * removes the shimmer. Its only caller is loadSubscription, so an error reply or unparseable
     * plans leave the placeholders on screen.
     */
    void afterload(){
        String availableWalletBalance = "Wallet Balance:";
        avlblBlncTV.setText(availableWalletBalance);
        addAmountET.setText(""+minAmount);
        String addMoneyBT_TV = "Add Money";
        addMoneyBT.setText(addMoneyBT_TV);
        avlblBlncTV.setBackgroundResource(0);
        addAmountET.setBackgroundResource(R.drawable.edittext_background);
        addMoneyBT.setBackgroundResource(R.color.blue_dark_3);
        walletAmountTV.setBackgroundResource(0);
        subcriptionsRV.setBackgroundResource(0);

        shimmer.stopShimmer();
        shimmer.clearAnimation();
        shimmer.setShimmer(null);

        if (showMessage)
        {
            Toast.makeText(getContext(),"message",Toast.LENGTH_SHORT).show();
        }


    }

    void loadWallet(){
        new SharedPreferencesHandler(getContext()).readRideStatus();


        HashMap<String,String> params = new HashMap<>();
        // The request carries only the customer id from the stored profile. onResponse handles any
        // reply the same way, whatever service name is passed below.
        params.put("customer_id",new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
        String url = "https://backend.example/wallet_balance.php";
        ApiCall.postRequest(url,params,"wallet_balance.php");

    }

    /**
     * Parses subscriptionPlans as a JSON array, appends each plan's fields to the parallel lists
     * and builds the five offer lines for each card. It then binds a two-column grid adapter,
     * passing the titles, offers, prices and the amount field. A missing key or non-numeric value
     * throws JSONException, which skips the adapter and afterload and leaves any earlier plans in
     * the lists.
     */
    void loadSubscription(){
        try {
            JSONArray subscriptionArray = new JSONArray(subscriptionPlans);
                for (int p = 0; p < subscriptionArray.length(); p++) {
                    HashMap<String, String> params = new HashMap<>();
                    JSONObject subscription = subscriptionArray.getJSONObject(p);
                    String sId = subscription.getString("subscriptionId");
                    String sTitle = subscription.getString("subscriptionName");
                    Double sAmount = subscription.getDouble("subscriptionAmount");
                    Double cAmount = subscription.getDouble("creditAmount");
                    int rideDiscount = subscription.getInt("rideDiscount");
                    int deliveryDiscount = subscription.getInt("deliveryDiscount");
                    int pickDropDiscount = subscription.getInt("pickDropDiscount");
                    int rentalDiscount = subscription.getInt("rentalDiscount");
                    int freeRides = subscription.getInt("freeRides");
                    int freeDeliveries = subscription.getInt("freeDeliveries");
                    int freePickDrop = subscription.getInt("freePickDrop");
                    int freeRental = subscription.getInt("freeRental");
                    // With creditAmount 1000 and subscriptionAmount 900 this reads "Topup of ₹
                    // 1000.0 @ ₹ 900.0", because Double concatenation keeps the decimal.
                    String sOffer1 = "Topup of ₹ " + cAmount + " @ ₹ " + sAmount;
                    String sOffer2 = rideDiscount + "% of on Syvitra Services";
                    String sOffer3 = freeRides + " Ride Free*";
                    String sOffer4 = freeDeliveries + " Hyperlocal Delivery Free*";
                    String sOffer5 = freePickDrop + " Pick &amp; Drop Free*";
                    sIdArray.add(sId);
                    sTitleArray.add(sTitle);
                    sAmountArray.add(sAmount);
                    cAmountArray.add(cAmount);
                    rideDiscountArray.add(rideDiscount);
                    deliveryDiscountArray.add(deliveryDiscount);
                    pickDropDiscountArray.add(pickDropDiscount);
                    rentalDiscountArray.add(rentalDiscount);
                    freeRidesArray.add(freeRides);
                    freeDeliveriesArray.add(freeDeliveries);
                    freePickDropArray.add(freePickDrop);
                    freeRentalArray.add(freeRental);
                    sOffer1Array.add(sOffer1);
                    sOffer2Array.add(sOffer2);
                    sOffer3Array.add(sOffer3);
                    sOffer4Array.add(sOffer4);
                    sOffer5Array.add(sOffer5);
                }
                // The adapter is rebuilt on every call from the full lists, so the grid shows
                // everything appended so far.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                subcriptionsRV.setLayoutManager(gridLayoutManager);
                SubscriptionAdapter = new subscriptionAdapter(getContext(), sTitleArray,sOffer1Array,sOffer2Array,sOffer3Array,sOffer4Array,sOffer5Array,sAmountArray,addAmountET);
                // Plan taps come back to onItemClick with the tapped position.
                SubscriptionAdapter.setClickListener(this);
                subcriptionsRV.setAdapter(SubscriptionAdapter);


            afterload();

        } catch (JSONException e) {
            e.printStackTrace();
        }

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
     * Expects a response code of 1 and a data value that parses as a JSON array. Any other code
     * does nothing, and a parse failure is only printed, so the shimmer keeps running. Each
     * element overwrites both balance texts and reruns loadSubscription, so a reply with one
     * element parses the plans once.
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
                    String walletBalance,syvitraCash;
                    JSONObject item = dataArray.getJSONObject(j);
                    walletBalance = item.getString("walletBalance");
                    syvitraCash = item.getString("syvitra_cash");
                    // A balance of "250" is shown as "Rs. 250"; the text is not reformatted.
                    walletAmountTV.setText("Rs. "+walletBalance);
                    subscriptionPlans = item.getString("subscriptionPlans");
                    avlblSyvitraBalanceTV.setText("Rs. "+syvitraCash);
                    loadSubscription();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String response, String serviceName) {
        // Only dismisses the dialog, so after a failed balance request the screen keeps its
        // placeholders and shimmer.
        Log.i("onError",""+response);
        progressDialog.dismiss();
    }

    /**
     * position indexes cAmountArray, which lines up with the titles given to the adapter because
     * both were filled in the same loop. flag and days are not used.
     */
    @Override
    public void onItemClick(View view, int position, int flag, int days) {
        // Selecting a plan fills in its credit amount
        Double cAmount = cAmountArray.get(position);
        // String.valueOf gives, for example, "1000.0". The value is checked against minAmount only
        // when Add Money is tapped.
        addAmountET.setText(String.valueOf(cAmount));
    }

    /**
     * Sets the amount text as given, without parsing; only the Add Money handler validates it.
     */
    public void AmountLoad(String amount){
        addAmountET.setText(amount);

    }
}
