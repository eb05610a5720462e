/*
 * Shows a bottom-sheet cart for food orders: the items passed to setData, a price breakdown, and
 * buttons that report the chosen payment route to a FoodCartEventListener. setData has to run
 * before the sheet resumes, because it stores the list and the listener and sums totalCost.
 * setupDialog binds the views and picks the delivery and discount values from the stored free-ride
 * flag and subscription amount. onResume then runs loaddataGrid, which fills the list, computes,
 * shows and saves the invoice, and updates the wallet and free-ride info. The free-ride button
 * posts a request through ApiCallHandler; a reply of 1 clears the stored flag, sets the extras to
 * zero and recomputes.
 */
package com.syvitra.fragments.Food;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.FoodCartAdapter;
import com.syvitra.DataModels.FoodCartData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FoodCartEventListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodCart extends BottomSheetDialogFragment
        implements View.OnClickListener,ApiResponseListener {

    private ArrayList<FoodCartData> mList;
    private RecyclerView foodCartRV;
    private ImageView cancelBT, payTmBT, onlineBT, walletpayBT, freeridesBT;
    private TextView walletAmountTV, freerideCountLBL;
    private LinearLayout wallet_layerLL;
    private FoodCartEventListener mFoodCartEventListener;
    /**
     * Set by setData: totalCost is the sum of count × cost over the items, and totalItems is the
     * sum of the counts.
     */
    private double totalCost = 0;
    private int totalItems = 0;
    private static FoodCart mThis;
    private static boolean newInstance;
    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;
    /**
     * Invoice parts. deliveryCostVal and discountVal are chosen in setupDialog or reset after a
     * free-ride reply, and loaddataGrid reads them to build grandTotalVal.
     */
    private double itemCostVAl = 0, deliveryCostVal = 0, cgstVal = 0, sgstVal = 0, discountVal = 0, grandTotalVal = 0;
    private TextView subTotalLbl,taxesLbl ,subTotalTV,cgstTV,sgstTV,discountTV,deliveryTV,grandTV,deliveryLbl,grandLbl;
    private Activity mAct;
    private ApiCallHandler takeCashApiCall;
    /**
     * Each tax is 2.5% of totalCost, recomputed on every loaddataGrid; until the first run they
     * hold 0.0.
     */
    private Double cgstVal_new = 0.0, sgstVal_new = 0.0;
    /**
     * The total with a fixed delivery charge of 40 and no discount; the payment callbacks receive
     * it as their first amount.
     */
    private Double grandtotalactual_new;
    public FoodCart(){
        //required empty constructor
    }
    /**
     * Lazily creates one shared instance; every later call returns that same object, so the
     * invoice fields carry over between showings.
     */
    public static FoodCart getInstance(){
        if(mThis==null){
            mThis=new FoodCart();
            newInstance=false;
            Log.i("RideInvoice!","instantiated");
        } else{
            Log.i("RideInvoice!","passed");
        }
        return mThis;
    }
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view= View.inflate(getContext(), R.layout.food_fragment_cart,null);
        dialog.setContentView(view);
        // The bottom-sheet container is the inflated view's parent; its layout params hold the
        // behavior, and its background is set to the transparent colour.
        CoordinatorLayout.LayoutParams layoutParams =(CoordinatorLayout.LayoutParams)((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        if( behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        // Replies to requests sent through this handler come back to this fragment's onResponse
        // and onError.
        takeCashApiCall = new ApiCallHandler(getContext(),this);
        // Setting the custom bottomSheet
        bottomSheet = (View) view.getParent();

        //initializing all the views

        foodCartRV = (RecyclerView) view.findViewById(R.id.orderRV);
        cancelBT = (ImageView) view.findViewById(R.id.cancel);
        payTmBT = (ImageView) view.findViewById(R.id.payPayTm);
        walletpayBT = (ImageView) view.findViewById(R.id.wallet_pay);
        freeridesBT = (ImageView) view.findViewById(R.id.freerides);
        freerideCountLBL = (TextView) view.findViewById(R.id.freerideCount);
        wallet_layerLL = (LinearLayout) view.findViewById(R.id.wallet_layer);
        walletAmountTV = (TextView) view.findViewById(R.id.walletAmount);
        onlineBT = (ImageView) view.findViewById(R.id.payOnline);

        subTotalLbl=(TextView)view.findViewById(R.id.subTotalLbl);
        subTotalTV=(TextView)view.findViewById(R.id.subTotalTV);
        taxesLbl=(TextView)view.findViewById(R.id.taxesLbl);
        cgstTV=(TextView)view.findViewById(R.id.cgstTV);
        sgstTV=(TextView)view.findViewById(R.id.sgstTV);
        discountTV=(TextView)view.findViewById(R.id.discountTV);
        deliveryLbl=(TextView)view.findViewById(R.id.deliveryLbl);
        deliveryTV=(TextView)view.findViewById(R.id.deliveryTV);
        grandLbl=(TextView)view.findViewById(R.id.grandLbl);
        grandTV=(TextView)view.findViewById(R.id.grandTV);


        /**
         * adding eventListeners to button
         */
        cancelBT.setOnClickListener(this);
        payTmBT.setOnClickListener(this);
        onlineBT.setOnClickListener(this);
        walletpayBT.setOnClickListener(this);
        freeridesBT.setOnClickListener(this);
        takeCashApiCall = new ApiCallHandler(getContext(),this);

        //setting bottom sheet properties
        mBottomSheetBehavior= BottomSheetBehavior.from(bottomSheet);
        // The peek height is 2500 px, and the sheet state is not forced here.
        mBottomSheetBehavior.setPeekHeight(2500);


        // When the stored free-ride flag is set, delivery is charged at 40 and the discount is a
        // share of that 40 picked by subscription tier.
        if(new SharedPreferencesHandler(getActivity().getApplicationContext()).readFreeRide())
        {
            deliveryCostVal = 40;
            cgstVal = 1;
            sgstVal = 1;
            new SharedPreferencesHandler(getActivity().getApplicationContext()).readWalletBalance();
            Integer discountPercent = 0;
            String subscription_amount =new SharedPreferencesHandler(getActivity().getApplicationContext()).readSubscriptionAmount();
            // The subscription amount must be numeric text. The tiers are ≥1000 → 25%, ≥750 → 20%,
            // >400 → 15% and ≥250 → 10%, with anything else getting 0%. Exactly 400 fails ">400"
            // and falls to 10%.
            if(Double.valueOf(subscription_amount)>=1000)
            {
                discountPercent=25;
            } else if(Double.valueOf(subscription_amount)>=750)
            {
                discountPercent=20;
            } else if(Double.valueOf(subscription_amount)>400)
            {
                discountPercent=15;
            } else if(Double.valueOf(subscription_amount)>=250)
            {
                discountPercent=10;
            }
            // The arithmetic is done in integers before widening to double: 25% gives 10, 20%
            // gives 8, 15% gives 600/100 = 6 and 10% gives 4.
            discountVal =  (40 * discountPercent )/100;
        }
        else{
            // Without a free ride, the icon is greyed out and delivery and discount are zero; the
            // tax fields copy the last computed values, which are 0.0 on a fresh instance.
            freeridesBT.setImageResource(R.drawable.free_ride_icon_grey);
            cgstVal = cgstVal_new;
            sgstVal = sgstVal_new;
            discountVal = 0;
            deliveryCostVal = 0;
        }


    }

    private void loaddataGrid(){


        FoodCartAdapter cartListAdapter = new FoodCartAdapter(mList,getContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),1);
        foodCartRV.setLayoutManager(gridLayoutManager);
        foodCartRV.setAdapter(cartListAdapter);

        //Set the Invoice Data in Cart
        itemCostVAl =totalCost;
        // For example, totalCost 200 gives 5 for each tax, and grandtotalactual_new is 200 + 5 + 5
        // + 40 = 250.
        cgstVal_new = totalCost*2.5/100;
        sgstVal_new = totalCost*2.5/100;
        grandtotalactual_new = itemCostVAl+cgstVal_new+sgstVal_new+40;

        // With the free-ride flag and a 10% tier the total is 200 + 5 + 5 + 40 − 4 = 246; without
        // the flag it is 200 + 5 + 5 = 210.
        grandTotalVal = itemCostVAl+cgstVal_new+sgstVal_new+deliveryCostVal-discountVal;

        subTotalTV.setText(getString(R.string.Rs)+ " "+itemCostVAl+"/-");
        cgstTV.setText(getString(R.string.Rs)+ " "+cgstVal_new+"/-");
        sgstTV.setText(getString(R.string.Rs)+ " "+sgstVal_new+"/-");
        discountTV.setText(getString(R.string.Rs)+ " "+discountVal+"/-");
        deliveryTV.setText(getString(R.string.Rs)+ " "+deliveryCostVal+"/-");
        grandTV.setText(getString(R.string.Rs)+ " "+grandTotalVal+"/-");
        // The discount and the whole invoice are written to shared preferences on every recompute,
        // so the latest figures replace any earlier ones.
        new SharedPreferencesHandler(getActivity().getApplicationContext()).saveDiscountValue(String.valueOf(discountVal));
        new SharedPreferencesHandler(getActivity().getApplicationContext()).saveFoodInvoice(itemCostVAl,cgstVal_new,sgstVal_new,deliveryCostVal,discountVal,grandTotalVal);
        //Set the Free Rides

        if(new SharedPreferencesHandler(getActivity().getApplicationContext()).readFreeRide())
        {
            freerideCountLBL.setText(String.valueOf(new SharedPreferencesHandler(getActivity().getApplicationContext()).readFreeRideCount()));
        }
        else
        {
            Integer free = new SharedPreferencesHandler(getActivity().getApplicationContext()).readFreeRideCount()-1;
            freerideCountLBL.setText(String.valueOf(free));
        }

        //Setting the Wallet Ammount
        String bal = new SharedPreferencesHandler(getActivity().getApplicationContext()).readWalletBalance();
        // The wallet option is shown only when the balance is strictly greater than the grand
        // total; a balance of 246 against a total of 246 hides it. The balance must be numeric
        // text.
        if (Double.valueOf(bal)>grandTotalVal)
        {
            wallet_layerLL.setVisibility(View.VISIBLE);
            walletAmountTV.setText(bal);
        }
        else
        {
            wallet_layerLL.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Runs on each resume and depends on setData having already supplied mList and totalCost.
        loaddataGrid();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // The listener hears about the cancel before the sheet is dismissed.
                mFoodCartEventListener.onCancelClick();
                this.dismiss();
                break;
            case R.id.payPayTm:

                Log.i("amount","-"+ grandTotalVal);
                // The listener receives the full total first and the discounted total second, and
                // then the sheet closes.
                mFoodCartEventListener.onPayPaytm(grandtotalactual_new,grandTotalVal);
                this.dismiss();
                break;
            case R.id.payOnline:
                mFoodCartEventListener.onPayOnline(grandtotalactual_new,grandTotalVal);
                this.dismiss();
                break;
            case R.id.wallet_pay:
                mFoodCartEventListener.onPayWallet(grandtotalactual_new,grandTotalVal);
                this.dismiss();
                break;
            case R.id.freerides:

                // The request is sent only while the stored free-ride flag is true. The sheet
                // stays open so that the reply can recompute the totals in place.
                if(new SharedPreferencesHandler(getActivity().getApplicationContext()).readFreeRide())
                {
                    usefreeride();
                }

            default:
                break;
        }
    }

    @Override
    public void onResponse(String response, String requestTag) {
        Log.i("Response", "-"+response);
        // Only replies tagged with the tag passed in usefreeride are handled here.
        if(requestTag == "usefreeride_test.php") {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A reply of 1 clears the flag, so the recomputed grand total is just items plus
                // taxes, and the free-ride label switches to the stored count minus one.
                if (jsonObject.getInt("response") == 1) {
                    new SharedPreferencesHandler(getActivity().getApplicationContext()).saveFreeRide(false);
                    Log.i("save-free-ride", "Food Cart -false Line No. 333");
                    cgstVal = 0;
                    sgstVal = 0;
                    discountVal = 0;
                    deliveryCostVal = 0;
                    Log.i("Response", "loading grid-" + response);
                    loaddataGrid();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Error replies are ignored, and the cart keeps its current totals.
     */
    @Override
    public void onError(String response, String requestTag) {

    }


    /**
     * Resets and rebuilds the totals from the list. For example, items (count 2, cost 50) and
     * (count 1, cost 100) give totalCost 200 and totalItems 3. The listener set here is the one
     * every button calls.
     */
    public void setData(ArrayList<FoodCartData> list, FoodCartEventListener cartEventListener) {
        this.mList = list;
        this.mFoodCartEventListener = cartEventListener;
        this.totalCost = 0;
        this.totalItems = 0;
        for (int i = 0; i < list.size(); i++) {
            totalCost += ((list.get(i).itemCount) * (list.get(i).itemCost));
            totalItems += list.get(i).itemCount;
        }
    }


    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();

            }
        }
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };


    /**
     * Posts the stored customer ID as member_id, with service "Hyperlocal"; the request tag is
     * what onResponse matches the reply against.
     */
    private void usefreeride() {
        new SharedPreferencesHandler(getActivity()).readRideStatus();
        String member_id= new SharedPreferencesHandler(getActivity().getApplicationContext()).readCustomerProfile().customerID;

        HashMap<String, String> _body = new HashMap<String, String>();
        _body.put("member_id", member_id);
        _body.put("service", "Hyperlocal");

        takeCashApiCall.postRequest("https://backend.example/usefreeride_test.php", _body, "usefreeride_test.php");
    }

    public void loadVal(){

    }
}
