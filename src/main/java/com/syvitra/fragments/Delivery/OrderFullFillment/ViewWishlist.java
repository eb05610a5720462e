/*
 * Shows a fully expanded bottom sheet that summarises a stored delivery list: its rows, item and
 * cost totals, delivery charge, offer discount and the selected merchant. setupDialog inflates the
 * layout and binds the views. It keeps the sheet expanded and not hideable, then calls
 * loadWishlist to fill the RecyclerView and getListSummary to fill the totals. Both of those read
 * the ride status's wishListStr through orderList, which turns either stored shape into one row
 * format in which a price of -1 means the row has no cost. Pressing close dismisses the sheet and
 * passes the stored ride status to the host activity's FragmentToggleListener.
 */
package com.syvitra.fragments.Delivery.OrderFullFillment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.WishlistAdapter;
import com.syvitra.DataModels.SyvitraOfferData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewWishlist extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {
    private Activity mAct;
    private FragmentToggleListener mFragmentToggleListener;
    private RecyclerView wishListRV;
    private TextView totalCost,totalItems,deliveryTV,discountTV,grandTotalTV,merchantName,merchantAddress,distanceTV;
    private TextView totalCostLbl,totalItemsLbl,deliveryLbl,discountLbl,grandTotalLbl,costLbl;
    private ImageView closeIV,outletIV;
    private View bottomSheet;
    /**
     * Static holder for the one instance that getInstance hands out; once it is set, every later
     * call returns the same fragment with its old fields.
     */
    private static ViewWishlist mThis;
    private static boolean newInstance;
    private BottomSheetBehavior mBottomSheetBehavior;
    private ProgressDialogCustom progressDialog;

    public ViewWishlist(){

    }
    /**
     * Lazily creates the shared instance. The first call builds it and clears newInstance, and
     * each later call only logs and returns the existing object.
     */
    public static ViewWishlist getInstance(){
        if(mThis==null){
            mThis=new ViewWishlist();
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
        // The layout is inflated without a parent; setContentView puts it inside the bottom-sheet
        // container, so view.getParent() is that container, and its CoordinatorLayout params carry
        // the sheet behavior.
        View view= View.inflate(getContext(),R.layout.delivery_fragment_my_wishlist,null);
        dialog.setContentView(view);
        CoordinatorLayout.LayoutParams layoutParams =(CoordinatorLayout.LayoutParams)((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // The callback is attached only when the container's behavior really is a
        // BottomSheetBehavior; it dismisses the fragment once the sheet reaches the hidden state.
        if( behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) view.getParent();

        progressDialog=new ProgressDialogCustom(getActivity());
        closeIV=(ImageView)view.findViewById(R.id.closeIV);
        wishListRV=(RecyclerView)view.findViewById(R.id.wishListRV);
        totalCost=(TextView)view.findViewById(R.id.totalCost);
        totalItems=(TextView)view.findViewById(R.id.totalItems);
        deliveryTV=(TextView)view.findViewById(R.id.deliveryCharges);
        discountTV=(TextView)view.findViewById(R.id.discountTV);
        grandTotalTV=(TextView)view.findViewById(R.id.grandTotalTV);

        totalCostLbl=(TextView)view.findViewById(R.id.totalCostLbl);
        totalItemsLbl=(TextView)view.findViewById(R.id.totalItemsLbl);
        deliveryLbl=(TextView)view.findViewById(R.id.deliveryChargesLbl);
        discountLbl=(TextView)view.findViewById(R.id.discountLbl);
        grandTotalLbl=(TextView)view.findViewById(R.id.grandTotalLbl);
        costLbl=(TextView)view.findViewById(R.id.costLbl);
        outletIV=(ImageView)view.findViewById(R.id.outletIV);
        merchantName=(TextView)view.findViewById(R.id.merchantName);
        merchantAddress=(TextView)view.findViewById(R.id.merchantAddress);
        distanceTV=(TextView)view.findViewById(R.id.distanceTV);
        closeIV.setOnClickListener(this);
        mBottomSheetBehavior= BottomSheetBehavior.from(bottomSheet);
        // Together, a peek height of 3500 px, the expanded state and hideable false keep the sheet
        // fully open, so closing it normally goes through closeIV.
        mBottomSheetBehavior.setPeekHeight(3500);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mBottomSheetBehavior.setHideable(false);
        try {
            // If the host activity does not implement FragmentToggleListener, the exception is
            // swallowed and the field stays null; the close handler depends on this field being
            // set.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        }catch(ClassCastException ex){

        }
        if(!newInstance){
            newInstance=true;
        }
        loadWishlist();//set wishlist data to recycler view
        getListSummary();//get cost ammount of wishlist items
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i("RideInvoice","onResume");
        // Set only while mAct is still null, so it keeps the first activity seen on resume.
        if(mAct==null){
            mAct= getActivity();
        }
    }
    @Override
    public void onClick(View view) {
        // Read fresh on every click; after dismiss, its rideSatus value is handed to the host's
        // doFragmentToggle.
        RideStatusData rideStatusData=new SharedPreferencesHandler(getContext()).readRideStatus();
        switch (view.getId()){
            case  R.id.closeIV:
                this.dismiss();
                mFragmentToggleListener.doFragmentToggle(rideStatusData.rideSatus);
                break;

        }

    }

    @Override
    public void onResponse(String response, String requestTag) {
        Log.i("onResponse",""+response);
        try {
            JSONObject jsonObject=new JSONObject(response);
            // The progress dialog is closed only when the "response" field is 1; any other value,
            // or text that is not JSON, leaves it showing.
            if(jsonObject.getInt("response")==1){
                progressDialog.dismiss();
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String response, String requestTag) {
        Log.i("onError",""+response);
        // Any error reply closes the progress dialog.
        progressDialog.dismiss();
    }
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            // Only the hidden state triggers dismissal; the other states and slide events are
            // ignored.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Method to populate saved data now
     */
    private void  loadWishlist(){
        // The stored list's rows (a cart's "order_list" or a written list) feed WishlistAdapter. An
        // empty stored string skips the list entirely.
        String orderList=new SharedPreferencesHandler(getContext()).readRideStatus().wishListStr;
        Log.i("populateItemList",""+orderList);
        if(!orderList.isEmpty()){
            try {
                // A malformed stored string throws JSONException, which is caught below, and the
                // RecyclerView is then left without an adapter.
                JSONArray listArray=orderList(orderList);
                WishlistAdapter wishlistAdapter=new WishlistAdapter(listArray,getContext());
                // A one-column grid lays the rows out as a plain vertical list.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),1);
                gridLayoutManager.setAutoMeasureEnabled(false);
                wishListRV.setLayoutManager(gridLayoutManager);
                wishListRV.setAdapter(wishlistAdapter);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(wishListRV.getContext(),
                        DividerItemDecoration.VERTICAL);
                Drawable verticalDecoration = ContextCompat.getDrawable(getContext(), R.drawable.divider);
                dividerItemDecoration.setDrawable(verticalDecoration);

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The stored list's rows: a cart's {"order_list":[..]}, or a list written in CreateWishlist
     * ([{itemName, itemCount, itemQuantityUnit}]) in the same row form: named with its unit, no
     * price (-1), no image ("none", as the merchant image's default).
     */
    private JSONArray orderList(String stored) throws JSONException {
        // Text that does not begin with '[' must be a JSON object with an "order_list" array,
        // which is returned as it is; a missing key throws JSONException.
        if (!stored.startsWith("[")) return new JSONObject(stored).getJSONArray("order_list");
        JSONArray written = new JSONArray(stored), rows = new JSONArray();
        for (int i = 0; i < written.length(); i++) {
            JSONObject item = written.getJSONObject(i);
            // For example, {"itemName":"Rice","itemCount":2,"itemQuantityUnit":"kg"} becomes
            // brand_name "", product_name "Rice(kg)", quantity 2, price -1 and product_image
            // "none".
            rows.put(new JSONObject().put("brand_name", "").put("product_name", item.getString("itemName") + "(" + item.getString("itemQuantityUnit") + ")")
                    .put("quantity", item.getInt("itemCount")).put("price", -1).put("product_image", "none"));
        }
        return rows;
    }

    /**
     * Method to get wishlist calculation and set total item and costing of items
     */
    private void getListSummary(){
        int totalQunt=0;
        double totalCost=0;
        String orderList=new SharedPreferencesHandler(getContext()).readRideStatus().wishListStr;
        try {
            // Unlike loadWishlist, there is no empty check here. An empty string fails to parse as
            // a JSON object, the exception is caught, and both totals stay 0.
            JSONArray listArray=orderList(orderList);
            for (int i=0;i<listArray.length();i++){
                JSONObject object=listArray.getJSONObject(i);
                // The compound assignment narrows the double sum back to an int, so a quantity of
                // 2.5 added to 0 leaves totalQunt at 2.
                totalQunt+=object.getDouble("quantity");
                // Rows priced -1 count toward the item total but not the cost. For example, rows
                // of quantity 2 at price 50 and quantity 3 at price -1 give 5 items and a cost of
                // 100.
                if(object.getDouble("price")!=-1) {
                    totalCost+=(object.getDouble("quantity")*object.getDouble("price"));
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        boolean isfreeDelivery=isFreeDeliveryAvailable();
        // The base delivery charge and total_discount must be numeric text, because Double.valueOf
        // is not guarded by the try block above.
        double deliveryCost=Double.valueOf( new SharedPreferencesHandler(getContext()).readRateCard().mDeliveryCard.baseDeliveryCharge);
        double discount=Double.valueOf(new SharedPreferencesHandler(getContext()).readRideStatus().total_discount);
        // Free delivery sets the charge to zero before it is either shown or added to the grand
        // total.
        if(isfreeDelivery){
            deliveryCost=0;
        }
        totalItemsLbl.setText("Total Items: ");
        this.totalItems.setText(""+totalQunt);

        totalCostLbl.setText("Estimated Cost: ");
        this.totalCost.setText(getContext().getString(R.string.Rs)+" "+totalCost);

        deliveryLbl.setText("Delivery Charges(Including Taxes) :");
        deliveryTV.setText(getContext().getString(R.string.Rs)+" "+deliveryCost);
        grandTotalLbl.setText("");
        // Grand total = cost + delivery − discount, for example 100 + 30 − 20 = 110; the result is
        // not clamped at zero.
        grandTotalTV.setText(getContext().getString(R.string.Rs)+" "+(totalCost+deliveryCost-discount));
        // The discount row is made visible only for a positive discount; otherwise it keeps the
        // visibility set in the layout.
        if(discount>0){
            discountLbl.setText("Offer Discount"+": ");
            discountTV.setText(getContext().getString(R.string.Rs)+" "+(discount));
            discountTV.setVisibility(View.VISIBLE);
            discountLbl.setVisibility(View.VISIBLE);
        }
        RideStatusData rideStatusData=new SharedPreferencesHandler(getContext()).readRideStatus();
        merchantName.setText(rideStatusData.selectedMerchantName);
        merchantAddress.setText(rideStatusData.selectedMerchantAddress);
        distanceTV.setVisibility(View.GONE);
        // Picasso loads the stored merchant image string into outletIV.
        Picasso.get().load(rideStatusData.selectedMerchantImage).into(outletIV);
        Log.i("","selectedMerchantImage"+rideStatusData.selectedMerchantImage);
    }
    /**
     * Returns true at the first stored offer with offerType 3002 and a positive freeDeliveryCount,
     * which stops the scan. If no offer matches, or the offers text fails to parse, the stored
     * hasVoiceMemo flag decides the result.
     */
    private boolean isFreeDeliveryAvailable(){
        try {
            JSONArray jsonArray=new JSONArray(new SharedPreferencesHandler(getContext()).readSyvitraOffers());
            ArrayList<SyvitraOfferData> offerDataArrayList=new ArrayList<>();
            for (int i=0;i<jsonArray.length();i++){
                SyvitraOfferData syvitraOfferData=new SyvitraOfferData().getJavaData(jsonArray.getJSONObject(i));
                offerDataArrayList.add(syvitraOfferData);
                if(syvitraOfferData.offerType==3002 && syvitraOfferData.freeDeliveryCount>0){
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(new SharedPreferencesHandler(getContext()).readRideStatus().hasVoiceMemo){
            return true;
        }
        return false;
    }

}
