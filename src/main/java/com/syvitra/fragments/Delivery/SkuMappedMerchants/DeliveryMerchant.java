/*
 * Shows one merchant's product catalogue for delivery, lets the user build a cart and hands that
 * cart to a cart screen. A caller sets the merchant on the shared instance from getInstance,
 * through setMapData or through setSyvitraOfferData with an offer, before onCreateView fills the
 * header and, after a 300 ms delay, posts the merchant id to the catalogue endpoint. onResponse
 * parses the returned verticals into mVerticalAL, picks a vertical and its first category, and the
 * AsyncTask loaders fill a two-column product grid from the selected category, subcategory or a
 * search, swapping in the cart's copy of any product by product_code. Adapter callbacks add or
 * remove products in mCartData and getListSummary recomputes the bottom bar, including any offer
 * discount. showCart passes the cart to DeliveryCart, receiveUpdateFromCart takes it back, and
 * onResume then redraws the grid.
 */
package com.syvitra.fragments.Delivery.SkuMappedMerchants;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.ProductsAdapter;
import com.syvitra.Adapters.VerticalCategoryAdapter;
import com.syvitra.Adapters.VerticalSubCategoryAdapter;
import com.syvitra.DataModels.SyvitraOfferData;
import com.syvitra.DataModels.HyperlocalData;
import com.syvitra.DataModels.HyperlocalVerticalData;
import com.syvitra.DataModels.POI_Data;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.NoMerchantDialog;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.fragments.BottomTab;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.CategorySelectionEventListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.MerchantItemSelectionListener;
import com.syvitra.interfaces.NodataActionListener;
import com.syvitra.interfaces.SubCategorySelectionEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own clicks, for both network replies (told apart by reqId) and for
 * the product, category and subcategory adapters, so all UI events and server results land in this
 * one object and share its fields.
 */
public class DeliveryMerchant extends Fragment implements  View.OnClickListener, ApiResponseListener, MerchantItemSelectionListener, CategorySelectionEventListener, SubCategorySelectionEventListener{
    private ImageView closeIV, categoryImage, arrowIV;
    private CircleImageView voiceSearchCIV;
    private ImageView favIV;
    private TextView distanceTV, taxesLbl, viewCartTV, verticalDropDown, itemCostOffer;
    private RecyclerView searchRV;
    private RecyclerView categoryRV;
    private ConstraintLayout confirmOrderCL;
    private TextView itemCountTV, itemCostTV;
    private EditText searchItemET;
    private FragmentToggleListener mFragmentToggleListener;
    private CircleImageView outletIV;
    private TextView merchantAddressTV, merchantNameTV;
    /**
     * Cart keyed by product_code, with the quantity held in each product's selectedVariant.
     * Putting a product whose code is already present replaces the earlier entry rather than
     * adding a second one.
     */
    private HashMap<String, HyperlocalVerticalData.Product> mCartData;
    /**
     * Offer the merchant was opened with. It is null after setMapData, and every offer branch in
     * onResponse and getListSummary checks for null before reading it.
     */
    private SyvitraOfferData syvitraOffer;
    /**
     * Single shared instance handed out by getInstance. Because it is static, the fields of this
     * fragment outlive one view and are reused when the screen is shown again.
     */
    private static DeliveryMerchant mThis;
    /**
     * One handler serves both the favourite toggle and the catalogue fetch. Its replies come back
     * to onResponse or onError, carrying the request id string passed to postRequest.
     */
    private ApiCallHandler confirmBookingApiCall;
    private ProgressDialogCustom progressDialog;
    /**
     * Guards the "not accepting orders" dialog so that a repeated inactive reply does not show it
     * a second time. It is cleared again when the dialog's button is pressed.
     */
    private boolean isShowingNoDataDialog = false;
    /**
     * Every vertical parsed from the last catalogue reply. createVerticalData replaces the whole
     * list, and the dropdown, search and category strip all index into it.
     */
    ArrayList<HyperlocalVerticalData> mVerticalAL = new ArrayList<>();
    /**
     * List the product grid currently shows. Each loader builds or patches it, and the adapter
     * receives this same list object.
     */
    ArrayList<HyperlocalVerticalData.Product> productsFilteredAL = new ArrayList<>();
    /**
     * Static and read by onCreateView, so setMapData or setSyvitraOfferData must run before the
     * view is created for the header to show the right merchant.
     */
    public static POI_Data mMapData;
    private VerticalCategoryAdapter mProductCategoryAdapter;
    /**
     * Category whose products the grid shows. setVertical sets it to the vertical's first
     * category, and onCategorySelected sets it when the user picks one.
     */
    public HyperlocalVerticalData.Category selectedCategory;
    /**
     * Assigned only by onSubCategorySelected. Once it is non-null, clearing the search box reloads
     * this subcategory instead of the whole category.
     */
    public HyperlocalVerticalData.SubCategory selectedSubCategory;
    private VerticalSubCategoryAdapter mProductSubCategoryAdapter;
    private NoMerchantDialog noMerchantDialog;
    private ProductsAdapter mAdapter;

    public DeliveryMerchant() {
    }

    /**
     * Creates the instance lazily on first call and returns that same object afterwards, so
     * setMapData on it affects the next onCreateView.
     */
    public static DeliveryMerchant getInstance(){
        if (mThis==null) {
            Log.i("DM-intance","new");
            mThis = new DeliveryMerchant();
        }
        return mThis;
    }

    /**
     * Drops the previous merchant's cart by pointing the field at a new empty map. Any map handed
     * out earlier, for example to DeliveryCart, keeps its entries.
     */
    public void clearCart(){
        mCartData = new HashMap<>();
    }



    /**
     * Binds the views, fills the merchant header from the static mMapData, records the merchant as
     * the ride start point, wires the search box and schedules the catalogue request. If mMapData
     * is null the host is told to toggle with code 1000001.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        BottomTab.getInstance();
        Log.i("selectedVertical",""+BottomTab.selectedCategory);
        final View view = inflater.inflate(R.layout.fragment_delivery_merchant,container,false);
        merchantAddressTV=view.findViewById(R.id.merchantAddress);
        merchantNameTV=view.findViewById(R.id.merchantName);
        distanceTV=view.findViewById(R.id.distanceTV);
        closeIV=view.findViewById(R.id.close);
        outletIV=view.findViewById(R.id.outletIV);
        favIV=view.findViewById(R.id.favIv);
        categoryImage=view.findViewById(R.id.categoryImage);
        voiceSearchCIV=view.findViewById(R.id.voiceSearch);
        searchItemET=view.findViewById(R.id.searchItemET);
        searchRV=view.findViewById(R.id.searchRV);
        confirmOrderCL=view.findViewById(R.id.confirmOrderCL);
        itemCountTV=view.findViewById(R.id.itemCount);
        itemCostTV=view.findViewById(R.id.itemCost);
        taxesLbl=view.findViewById(R.id.taxesLbl);
        viewCartTV=view.findViewById(R.id.lblViewCart);
        arrowIV=view.findViewById(R.id.arrowIV);
        categoryRV=view.findViewById(R.id.categoryRV);
        verticalDropDown=view.findViewById(R.id.verticalDropDown);
        itemCostOffer=view.findViewById(R.id.itemCostOffer);
        closeIV.setOnClickListener(this);
        favIV.setOnClickListener(this);
        voiceSearchCIV.setOnClickListener(this);
        confirmOrderCL.setOnClickListener(this);
        verticalDropDown.setOnClickListener(this);

        progressDialog = new ProgressDialogCustom(getActivity());


        confirmBookingApiCall = new ApiCallHandler(getContext(), this);
        // Loaded before the header is filled so the merchant's address and coordinates can
        // overwrite its start fields and be saved back.
        final RideStatusData data = new SharedPreferencesHandler(getContext()).readRideStatus();

        // Every header field and the saved start point depend on mMapData being set. The null case
        // is handled after the text watcher is attached.
        if (mMapData!=null){
            merchantNameTV.setText(mMapData.poi_name);
            merchantAddressTV.setText(mMapData.address);
            distanceTV.setText(mMapData.Distance+" Km");

            setBackground(categoryImage,mMapData.CategoryID);
            Log.i("isFavourite",""+mMapData.isFavourite);
            if (mMapData.isFavourite==true)favIV.setImageResource(R.drawable.ic_favourite_active);
            else favIV.setImageResource(R.drawable.ic_favourite_inactive);

            Picasso.get().load(mMapData.poi_image_url).into(outletIV);

            // Lat and Lon are turned into strings by concatenation before being stored, matching
            // the String start fields of RideStatusData.
            data.Start_address=mMapData.address;
            data.Start_lat=""+mMapData.Lat;
            data.Start_lon=""+mMapData.Lon;
            Log.i("mMapData",""+mMapData.address);
            new SharedPreferencesHandler(getContext()).saveRideStatus(data);
            if (mMapData!=null) {
                Log.i("isMerchNull", "x: " + (mMapData != null ? false : true));
                Log.i("hideTV",mMapData.poi_id);
                // Two specific poi_id values, matched ignoring case, hide the name, distance and
                // address. Any other id makes all three visible again, which matters because the
                // views may keep an earlier state.
                if (mMapData.poi_id.compareToIgnoreCase("bhm00092")==0 || mMapData.poi_id.compareToIgnoreCase("bhm00091")==0 ){
                    merchantNameTV.setVisibility(View.GONE);
                    distanceTV.setVisibility(View.GONE);
                    merchantAddressTV.setVisibility(View.GONE);
                }else {
                    merchantNameTV.setVisibility(View.VISIBLE);
                    distanceTV.setVisibility(View.VISIBLE);
                    merchantAddressTV.setVisibility(View.VISIBLE);

                }
                // Runs after the block above and overrides it for one of the two ids: the name and
                // address are shown again, the distance stays hidden, and the address text is
                // replaced with a fixed string.
                if (mMapData.poi_id.compareToIgnoreCase("bhm00091")==0){
                    Log.i("ok!",""+mMapData.poi_id);
                    merchantNameTV.setVisibility(View.VISIBLE);
                    distanceTV.setVisibility(View.GONE);
                    merchantAddressTV.setVisibility(View.VISIBLE);
                    merchantNameTV.setVisibility(View.VISIBLE);
                    merchantAddressTV.setText("FSSAI: 23319009002664");
                }


            }else Log.i("isMerchNull", "x: " + (mMapData == null ? true : false));
        }
        // Only afterTextChanged does any work. Each qualifying keystroke starts a new AsyncTask,
        // and every one of them replaces productsFilteredAL when it finishes.
        searchItemET.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Searching starts at three characters. With one or two characters the grid keeps
                // whatever it showed last; for example, typing "oi" changes nothing, and "oil"
                // runs SearchOperation.
                if (s.toString().length()>=3){
                    new SearchOperation(s.toString()).execute();
                }
                // Clearing the box restores the browse list, preferring the last chosen
                // subcategory over the whole category.
                if (s.toString().length()==0){
                    if (selectedSubCategory!=null){
                        new SubCategoryProductLoader().execute();
                    }else {
                        new CategoryProductLoader().execute();
                    }

                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Abstract Method of TextWatcher Interface.
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Abstract Method of TextWatcher Interface
            }
        });


        // The request is posted after 300 ms rather than run at once; its reply builds the
        // catalogue and the category strip.
        hitApiDelayed();
        // Without a merchant there is nothing to show, so the host is asked to toggle with code
        // 1000001. This is the same code the close button falls back to.
        if (mMapData==null){
            mFragmentToggleListener.doFragmentToggle(1000001);
        }


        return view;
    }

    /**
     * If the host does not implement FragmentToggleListener, the cast exception is swallowed and
     * the field keeps its previous value. hitApiDelayed assigns it again from getActivity().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            mFragmentToggleListener =(FragmentToggleListener)context;
        }catch (ClassCastException e){
        }
    }

    /**
     * isUpdatedFromCart is set by receiveUpdateFromCart. When returning from the cart screen, the
     * grid is redrawn with the cart's product objects, and the flag is then reset so later resumes
     * skip the reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isUpdatedFromCart==true){
            Log.i("isUpdatedFromCart","yes");
            new cartUpdateLoader().execute();
        }
        isUpdatedFromCart=false;


    }

    /**
     * Lets other screens force the same cart-to-grid merge that onResume runs, without waiting for
     * a resume.
     */
    public void triggerReLoad() {
        new cartUpdateLoader().execute();
    }

    private void setPopUpWindow(){
        //instantiate the stub_poi layout file
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.stub_poi,null);

        PopupWindow popupWindow = new PopupWindow(customView,300, ViewGroup.LayoutParams.WRAP_CONTENT,true);
    }

    /**
     * Dispatches on view id. The close and favourite branches read mMapData, and the dropdown
     * branch reads mVerticalAL.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                // The category-aware toggle uses mMapData.CategoryID. A null mMapData throws
                // NullPointerException, which falls back to the plain toggle code 1000001.
                try{
                    mFragmentToggleListener.doFragmentToggle(1500,mMapData.CategoryID);
                }catch (NullPointerException e){
                    mFragmentToggleListener.doFragmentToggle(1000001);
                }
                break;
            case R.id.voiceSearch:
                try {
                    createVerticalData(new JSONArray(testJA));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The request sends the negation of the current flag, but the reply handler flips the
            // flag stored in the cached map JSON. The icon therefore follows the cache, not the
            // value sent.
            case R.id.favIv:
                progressDialog.show();
                HashMap<String,String> params = new HashMap<>();
                params.put("customer_id", ""+(new SharedPreferencesHandler(getContext()).readCustomerProfile()).customerID);
                params.put("poi_id", ""+mMapData.poi_id);
                params.put("is_favourite", ""+(!mMapData.isFavourite));
                confirmBookingApiCall.postRequest("https://api.shop.example/favourite.php",params,"favourite.php");

                break;
            // Builds a menu from the vertical names in list order. A pick maps the title back to
            // an index by name; with duplicate names, the first vertical bearing that name wins.
            case R.id.verticalDropDown:
                //creating a popup menu
                PopupMenu popup = new PopupMenu(getActivity(), verticalDropDown);
                //one menu item per vertical
                for (int i=0;i<mVerticalAL.size();i++){
                    popup.getMenu().add(mVerticalAL.get(i).name);
                }
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        verticalDropDown.setText(item.getTitle());
                        setVertical(getVerticalIndex(item.getTitle().toString()));
                        return true;
                    }
                });
                //displaying the popup
                popup.show();
                break;
            case R.id.confirmOrderCL:
                Log.i("deliveryCart","View Cart");
                showCart();
                break;
        }

    }

    /**
     * Returns the index of the first vertical whose name equals the title ignoring case, or -1
     * when none does. Passing -1 to setVertical makes its list access throw, which setVertical
     * catches.
     */
    private int getVerticalIndex(String title) {
        for (int i = 0; i < mVerticalAL.size(); i++) {
            if (mVerticalAL.get(i).name.toLowerCase().compareToIgnoreCase(title)==0)return i;
        }
        return -1;
    }

    /**
     * Handles both requests by reqId. A JSONException anywhere in either branch is printed, and
     * the rest of that reply is skipped. The progress dialog is dismissed before parsing, so a
     * malformed reply does not leave it on screen.
     */
    @Override
    public void onResponse(String response, String reqId) {
        if (reqId.compareToIgnoreCase("favourite.php")==0){
            Log.i("loadT-","favourite.php");
            try {
                Log.i("pDismiss","dismiss 1");
                progressDialog.dismiss();
                JSONObject jO_main = new JSONObject(response);
                // Only a value of 1 in "response" goes on to update the cache; any other value
                // leaves the icon and cache unchanged.
                int isError = jO_main.getInt("response");
                if (isError==1){
                    // The favourite flag is stored in the cached map JSON string. The loop scans
                    // every POI and updates each one whose poi_id matches the open merchant,
                    // ignoring case.
                    HyperlocalData oldData = (new SharedPreferencesHandler(getContext())).readHyperlocalData();
                    String mapD = oldData.mapData;
                    JSONArray jA = new JSONArray(mapD);
                    for (int i=0;i<jA.length();i++){
                        JSONObject poi = jA.getJSONObject(i);
                        // The flag is flipped in the cached map JSON and copied onto mMapData, and
                        // the icon follows the value just written there.
                        if (poi.getString("poi_id").compareToIgnoreCase(mMapData.poi_id)==0) {
                            boolean oldStatus = poi.getBoolean("is_favourite");
                            Log.i("setFav","inLoop "+mMapData.poi_name+" oldStatus: "+oldStatus);
                            poi.put("is_favourite",!oldStatus);
                            jA.put(i,poi);
                            boolean newStatus = jA.getJSONObject(i).getBoolean("is_favourite");
                            mMapData.isFavourite=newStatus;
                            Log.i("setFav","inLoop "+mMapData.poi_name+" newStatus: "+newStatus);
                            if (newStatus==true)favIV.setImageResource(R.drawable.ic_favourite_active);
                            else favIV.setImageResource(R.drawable.ic_favourite_inactive);

                            // Preferences are re-read and then given the edited map JSON and the
                            // category lists from the first read before saving. The broadcast
                            // carries the current tab and category from BottomTab so listeners can
                            // redraw.
                            HyperlocalData newData = (new SharedPreferencesHandler(getContext())).readHyperlocalData();
                            newData.mapData=jA.toString();
                            newData.thelaCats=oldData.thelaCats;
                            newData.merchantCats=oldData.merchantCats;
                            Intent updateDetails = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");
                            updateDetails.putExtra("selectedTab", BottomTab.selectedTab);
                            updateDetails.putExtra("selectedCategory", BottomTab.selectedCategory);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(updateDetails);
                            try{
                                (new SharedPreferencesHandler(getContext())).saveHyperlocalData(newData);
                            }catch (NullPointerException e){
                                Log.i("npExcep",e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (reqId.compareToIgnoreCase("t_new.php")==0){

            try {
                Log.i("loadT-","t_new.php");
                Log.i("pDismiss","dismiss 2");
                progressDialog.dismiss();
                JSONObject jO_main = new JSONObject(response);
                // Catalogue reply. The merchant must report "Active" (ignoring case) before the
                // data array is parsed; otherwise the closed-merchant dialog is shown.
                int isError = jO_main.getInt("response");
                if (isError==1){
                    String merchantstatus = jO_main.getString("isMerchantActive");
                    if (merchantstatus.compareToIgnoreCase("Active")==0){
                        try {
                            // Order matters here. Verticals are parsed first, then the category
                            // strip is built for the current index, then the vertical matching
                            // BottomTab.selectedCategory is selected. setVertical then chooses its
                            // first category, which may swap the strip for subcategories and loads
                            // the grid.
                            createVerticalData(jO_main.getJSONArray("data"));
                            setCategoryData();
                            BottomTab.getInstance();
                            Log.i("selectedVertical",""+BottomTab.selectedCategory);

                            BottomTab.getInstance();
                            setSelectedVertical(BottomTab.selectedCategory);
                            setVertical(selectedVerticalIndex);
                            // The dropdown is offered only when there are at least two verticals
                            // to switch between, and its label starts at the selected vertical's
                            // name.
                            if (mVerticalAL.size()>1) {
                                verticalDropDown.setVisibility(View.VISIBLE);
                                verticalDropDown.setText(mVerticalAL.get(selectedVerticalIndex).name);
                            }else verticalDropDown.setVisibility(View.GONE);

                            // An offer opened from elsewhere may seed the cart with its product
                            // and jump straight to the cart. The else-if chain means at most one
                            // offer kind is handled, checked in the order shown.
                            if (syvitraOffer!=null){
                                Log.i("bmOffer","onResp"+syvitraOffer.offerType);
                                // A big-ticket offer seeds nothing, and because of the else-if
                                // chain no later kind is checked. Its discount appears only
                                // through getListSummary once the cart total reaches ticketValue.
                                if (syvitraOffer.bigTicketPercentDiscount.isThis==true){
                                }else
                                if (syvitraOffer.comboOffer.isThis==true){
                                    Log.i("bmOffer-",""+syvitraOffer.comboOffer.minCount);
                                    HyperlocalVerticalData.Variant variant = (syvitraOffer.comboOffer.mProduct.mVariants.get(0));
                                    // The combo product's first variant is given enough units to
                                    // earn the free items. For example, minCount 2 and freeCount 1
                                    // set the quantity to 3, which getListSummary then prices as
                                    // one free unit.
                                    variant.quantity = syvitraOffer.comboOffer.minCount+syvitraOffer.comboOffer.freeCount;
                                    syvitraOffer.comboOffer.mProduct.selectedVariant=variant;
                                    mCartData.put(syvitraOffer.comboOffer.mProduct.product_code,syvitraOffer.comboOffer.mProduct);
                                    getListSummary();
                                    receiveUpdateFromCart(mCartData);
                                    this.showCart();
                                }else if (syvitraOffer.mBigTicketPercentDiscountAndFreeDelivery.isThis==true){
                                    HyperlocalVerticalData.Variant variant = (syvitraOffer.mBigTicketPercentDiscountAndFreeDelivery.mProduct.mVariants.get(0));
                                    variant.quantity = 1;
                                    syvitraOffer.mBigTicketPercentDiscountAndFreeDelivery.mProduct.selectedVariant=variant;
                                    mCartData.put(syvitraOffer.mBigTicketPercentDiscountAndFreeDelivery.mProduct.product_code,syvitraOffer.mBigTicketPercentDiscountAndFreeDelivery.mProduct);
                                    getListSummary();
                                    receiveUpdateFromCart(mCartData);
                                    this.showCart();
                                }else if (syvitraOffer.mProductSpecificDiscount.isThis==true){
                                    HyperlocalVerticalData.Variant variant = (syvitraOffer.mProductSpecificDiscount.mProduct.mVariants.get(0));
                                    variant.quantity = 1;
                                    syvitraOffer.mProductSpecificDiscount.mProduct.selectedVariant=variant;
                                    mCartData.put(syvitraOffer.mProductSpecificDiscount.mProduct.product_code,syvitraOffer.mProductSpecificDiscount.mProduct);
                                    getListSummary();
                                    receiveUpdateFromCart(mCartData);
                                    this.showCart();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("testing-","testing_New");
                        }
                    }else {
                        // The dialog is built on every inactive reply, but the flag below lets
                        // only the first one show. Its button resets the flag and goes back to the
                        // previous screen; it cannot be cancelled otherwise.
                        noMerchantDialog = new NoMerchantDialog(getActivity(), new NodataActionListener() {
                            @Override
                            public void onClick() {
                                isShowingNoDataDialog = false;
                                getActivity().onBackPressed();
                            }
                        },"Merchant not accepting orders","Sorry, but as now this merchant is not accepting orders. Please try again with a different merchant on the previous screen...");
                        noMerchantDialog.setCancelable(false);
                        if(!isShowingNoDataDialog ){
                            isShowingNoDataDialog  = true;
                            noMerchantDialog.show();
                        }
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("testing-","testing");
            }
        }

    }

    /**
     * DeliveryCart receives the same map object rather than a copy, plus the offer when there is
     * one, and the host then switches screens with code 1521.
     */
    private void showCart() {
        if (syvitraOffer!=null) {
            DeliveryCart.getInstance().setSyvitraOfferData(mCartData, syvitraOffer);
        }else {
            DeliveryCart.getInstance().setData(mCartData);
        }
        mFragmentToggleListener.doFragmentToggle(1521);
    }

    /**
     * Index into mVerticalAL of the vertical being browsed. SearchOperation and
     * SortBySelectedVertical read it to rank results.
     */
    public int selectedVerticalIndex=0;
    /**
     * Matches the vertical whose code equals the decimal text of the given number, ignoring case.
     * For example, 7 matches code "7". When several codes match, the last one wins; when none
     * match, the index falls back to 0.
     */
    private void setSelectedVertical(int selectedVertical) {
        boolean isMatchFound=false;
        try{
            for (int i=0;i<mVerticalAL.size();i++){
                if (mVerticalAL.get(i).code.compareToIgnoreCase(""+selectedVertical)==0){
                    isMatchFound=true;
                    selectedVerticalIndex=i;
                }
            }
            if (isMatchFound==false) selectedVerticalIndex=0;
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    /**
     * An invalid index, a vertical with no categories or a NullPointerException is caught and
     * printed here.
     */
    private void setVertical(int i) {
        try{
            selectedVerticalIndex = i;
            selectedCategory = mVerticalAL.get(selectedVerticalIndex).mCategoryAL.get(0);
            onCategorySelected(selectedCategory);
        }catch (NullPointerException | IndexOutOfBoundsException e){
            e.printStackTrace();
        }

    }

    /**
     * The list field is replaced before parsing starts, so a JSONException midway leaves the
     * verticals parsed so far and loses the earlier list.
     */
    private void createVerticalData(JSONArray jA) throws JSONException {
        Log.i("createVerticalData",jA.toString());
        mVerticalAL = new ArrayList<>();
        for (int i=0;i<jA.length();i++){
            JSONObject jO_element = jA.getJSONObject(i);

            HyperlocalVerticalData hyperlocalVerticalData = new HyperlocalVerticalData().getJavaObject(jO_element);

            mVerticalAL.add(hyperlocalVerticalData);
        }
    }

    String testJA="[{\"vertical_code\":\"xx01\",\"vertical_name\":\"Groceries\",\"vertical_image\":\"\",\"categories\":[{\"category_name\":\"Kitchen\",\"category_code\":\"cat_01\",\"category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"sub_categories\":[{\"sub_category_code\":\"cat01\",\"sub_category_name\":\"CokingOil\",\"sub_category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"products\":[{\"product_code\":\"prod01\",\"brand_name\":\"PMark\",\"product_name\":\"PMarkMustardOil\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var01\",\"variant_description\":\"100ML\",\"Price\":\"100\"}]},{\"product_code\":\"prod02\",\"brand_name\":\"Fortune\",\"product_name\":\"FortuneMustardOil\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var02\",\"variant_description\":\"100ML\",\"Price\":\"120\"}]}]},{\"sub_category_code\":\"cat01\",\"sub_category_name\":\"Spices\",\"sub_category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"products\":[{\"product_code\":\"prod01\",\"brand_name\":\"Catch\",\"product_name\":\"CatchBlackPepper\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var01\",\"variant_description\":\"100Gm\",\"Price\":\"100\"}]},{\"product_code\":\"prod02\",\"brand_name\":\"Catch\",\"product_name\":\"CatchRedPepper\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var02\",\"variant_description\":\"100Gm\",\"Price\":\"120\"}]}]}]},{\"category_name\":\"Cosmetics\",\"category_code\":\"cat_01\",\"category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"sub_categories\":[{\"sub_category_code\":\"cat01\",\"sub_category_name\":\"All\",\"sub_category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"products\":[{\"product_code\":\"prod01\",\"brand_name\":\"Catch\",\"product_name\":\"CatchBlackPepper\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var01\",\"variant_description\":\"100Gm\",\"Price\":\"100\"}]},{\"product_code\":\"prod02\",\"brand_name\":\"Catch\",\"product_name\":\"CatchRedPepper\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var02\",\"variant_description\":\"100Gm\",\"Price\":\"120\"}]}]}]}]}]";

    /**
     * Any failed request, favourite or catalogue, ends the same way: the progress dialog is
     * dismissed and a long toast is shown. No state is changed.
     */
    @Override
    public void onError(String error, String reqId) {
        Log.i("onError",""+error);
        Log.i("pDismiss","dismiss 3");
        progressDialog.dismiss();
        Toast.makeText(getContext(),"Error occoured while completing your request, please try again...",Toast.LENGTH_LONG).show();
    }

    /**
     * Selects a plain merchant: the cart is emptied and any offer dropped, so the next
     * onCreateView and getListSummary show no discount.
     */
    public void setMapData(POI_Data data){
        clearCart();
        mMapData = data;
        syvitraOffer=null;
        Log.i("isMerchNull", "1- " + (mMapData == null ));
    }

    /**
     * Selects a merchant through an offer: the cart is emptied and the offer kept, with the
     * merchant taken from the offer. mMapData becomes null if the offer carries no merchant.
     */
    public void setSyvitraOfferData(SyvitraOfferData syvitraOfferData) {
        clearCart();
        syvitraOffer = syvitraOfferData;
        mMapData = syvitraOfferData.mMerchant;
        Log.i("isMerchNull", ""+ (mMapData == null ));
    }
    private void setBackground(ImageView imageView, int merchantCategory) {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_medical);
        if (merchantCategory==100){
            drawable = getResources().getDrawable(R.drawable.ic_medical);
        }else if(merchantCategory==101){
            drawable = getResources().getDrawable(R.drawable.ic_food);
        }else if(merchantCategory==102){
            drawable = getResources().getDrawable(R.drawable.ic_grocery);
        }else if(merchantCategory==103){
            drawable = getResources().getDrawable(R.drawable.ic_stationary);
        }else if(merchantCategory==104){
            drawable = getResources().getDrawable(R.drawable.ic_dairy);
        }else if(merchantCategory==105){
            drawable = getResources().getDrawable(R.drawable.ic_others);
        }else
        if(merchantCategory==199){
            drawable = getResources().getDrawable(R.drawable.ic_local_thela);
        }else if(merchantCategory==200){
            drawable = getResources().getDrawable(R.drawable.ic_tea);
        }else if(merchantCategory==201){
            drawable = getResources().getDrawable(R.drawable.ic_omlet);
        }else if(merchantCategory==202){
            drawable = getResources().getDrawable(R.drawable.ic_maggi);
        }
        if(merchantCategory==0){
            drawable = getResources().getDrawable(R.drawable.ic_favourite_active);
        }
    }
    /**
     * Set when the cart screen pushes changes back, and read once by onResume to trigger a grid
     * refresh.
     */
    boolean isUpdatedFromCart = false;
    /**
     * Adopts the caller's map as the cart, so later edits on either side affect the same entries,
     * then refreshes the bottom bar. The grid refresh waits for the next onResume.
     */
    public void receiveUpdateFromCart(HashMap<String, HyperlocalVerticalData.Product> mCartDataUpadated){
        mCartData = mCartDataUpadated;
        getListSummary();
        isUpdatedFromCart=true;
        Log.i("isUpdatedFromCart","yes1");
    }

    /**
     * Called by the product adapter when a quantity is chosen. The map is created on first use,
     * then the product is stored under its code and the bottom bar is recomputed.
     */
    @Override
    public void onItemSelected(HyperlocalVerticalData.Product product) {
        if (mCartData==null){
            Log.i("quantChange","new");
            mCartData = new HashMap<>();
        }
        Log.i("quantChange","key: "+product.product_code);
        mCartData.put(product.product_code,product);
        Log.i("quantChange","size: "+mCartData.size());
        getListSummary();
        try {
            GlobalMethods.hideSoftKeyboard(getActivity());
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    /**
     * Removes by product_code and recomputes the bar. The cart map must already exist, since this
     * callback does not create it.
     */
    @Override
    public void onItemRemoved(HyperlocalVerticalData.Product product) {
        mCartData.remove((product.product_code));
        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());
        Log.i("quantChange","size: "+mCartData.size());


    }

    /**
     * Stores the category, replaces the strip with its subcategories when that is worthwhile, and
     * reloads the grid with every product of the category.
     */
    @Override
    public void onCategorySelected(HyperlocalVerticalData.Category mCategory) {
        selectedCategory=mCategory;
        Log.i("getItemCount","onCategorySelected : "+selectedCategory.mSubCategoryAL.size());
        if (shouldShowSubcategory(selectedCategory)==true)setSubCategoryData();
        new CategoryProductLoader().execute();
    }

    /**
     * Subcategories are worth showing unless the category has exactly one named "All" (ignoring
     * case). With two subcategories, or with zero, the answer is true; with one named "all", it is
     * false; with one named "Spices", it is true.
     */
    private boolean shouldShowSubcategory(HyperlocalVerticalData.Category selectedCategory) {
        boolean val = false;
        if (selectedCategory.mSubCategoryAL.size()!=1) return true;
        else if (selectedCategory.mSubCategoryAL.get(0).name.compareToIgnoreCase("All")!=0)return  true;
        return  val;
    }

    /**
     * Returns the strip from subcategories to the categories of the selected vertical.
     */
    @Override
    public void onCategoryUnSelected() {
        setCategoryData();
    }

    /**
     * Shows only that subcategory's products; the strip itself is left as it is.
     */
    @Override
    public void onSubCategorySelected(HyperlocalVerticalData.SubCategory mSubCategory) {
        selectedSubCategory=mSubCategory;
        new SubCategoryProductLoader().execute();
    }

    /**
     * Recomputes the bottom bar from the whole cart: item count, plain total, and a struck-through
     * total beside a discounted one when an offer applies. It needs mCartData to be non-null,
     * every product to have a selectedVariant, and the views to be bound.
     */
    private void getListSummary(){
        Log.i("testing-","init");
        int tQuantity=0, tPrice=0;
        boolean isComboProductInCart=false;
        boolean isOfferProductInCart=false;
        double offerProductAmount=0.0;
        int comboQuantity=0;
        HyperlocalVerticalData.Product product=null;
        // Totals are integers. For example, an entry with quantity 2 at Price 50 and one with
        // quantity 1 at Price 100 give tQuantity 3 and tPrice 200.
        for (Map.Entry<String, HyperlocalVerticalData.Product> entry : mCartData.entrySet()) {
            product = entry.getValue();
            tQuantity+=product.selectedVariant.quantity;
            // A Price of -1 adds the units to the count but nothing to the total.
            if (product.selectedVariant.Price!=-1){
                tPrice+= product.selectedVariant.quantity*product.selectedVariant.Price;

            }

            // Remembers the quantity of the combo product when it is in the cart; later entries
            // with the same code would overwrite it, though map keys are unique.
            if (syvitraOffer!=null){
                if (syvitraOffer.comboOffer.isThis==true){
                    if (product.product_code.compareToIgnoreCase(syvitraOffer.comboOffer.mProduct.product_code)==0){
                        isComboProductInCart=true;
                        comboQuantity=product.selectedVariant.quantity;
                    }
                }
            }
            // Sums only the priced units of the offer product, so the product-specific discount is
            // taken from that amount rather than from the whole cart.
            if (syvitraOffer!=null && syvitraOffer.mProductSpecificDiscount.isThis==true
                    && product.product_code.compareToIgnoreCase(syvitraOffer.mProductSpecificDiscount.mProduct.product_code)==0){
                isOfferProductInCart=true;
                if (product.selectedVariant.Price!=-1){
                    offerProductAmount+=product.selectedVariant.quantity*product.selectedVariant.Price;
                }
            }
            Log.i("getListSummary2",product.product_name);
            Log.i("getListSummary2","key- "+entry.getKey());
        }
        // An empty cart hides the whole bar, and this also covers a cart whose entries all have
        // quantity 0.
        if (tQuantity==0){
            confirmOrderCL.setVisibility(View.GONE);
        }else {
            confirmOrderCL.setVisibility(View.VISIBLE);
            if (tQuantity>1){
                itemCountTV.setText(tQuantity+" items in cart");
            }else {
                itemCountTV.setText(tQuantity+" item in cart");
            }
            itemCostTV.setText(getString(R.string.Rs)+" "+tPrice);


        }
        // Each offer kind whose flag is set rewrites the same two price views, in the order shown.
        // If more than one flag were set, the last block that runs decides what stays on screen.
        if (syvitraOffer!=null) {


            // For example, tPrice 200, ticketValue 150 and percentOff 10 give a discount of 20.0;
            // with maxDiscount 15 it is capped to 15, and the offer text reads 185.0. Below 150,
            // the plain total is restored.
            if (syvitraOffer.bigTicketPercentDiscount.isThis==true){
               if (tPrice >= syvitraOffer.bigTicketPercentDiscount.ticketValue){
                    double discount = tPrice*(syvitraOffer.bigTicketPercentDiscount.percentOff/100.0);
                    if (discount>syvitraOffer.bigTicketPercentDiscount.maxDiscount){
                        discount = syvitraOffer.bigTicketPercentDiscount.maxDiscount;
                    }
                   Log.i("getListSummary2","discount: "+discount+"  maxDiscount"+syvitraOffer.bigTicketPercentDiscount.maxDiscount);
                    // tPrice minus a double is a double, so the discounted figure is printed with
                    // a decimal part, such as 185.0.
                    itemCostOffer.setText(getString(R.string.Rs)+" "+(tPrice-discount));
                    itemCostOffer.setVisibility(View.VISIBLE);
                   // Setting the text as SPANNABLE is what makes the cast to Spannable valid; the
                   // strike runs over the whole price string.
                   itemCostTV.setText(getString(R.string.Rs)+" "+tPrice, TextView.BufferType.SPANNABLE);
                   Spannable spannable = (Spannable) itemCostTV.getText();
                   spannable.setSpan(new StrikethroughSpan(), 0, itemCostTV.getText().toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                   itemCostTV.setTextColor(ContextCompat.getColor(getContext(), R.color.dr_gray));
                }else {
                    Log.i("getListSummary2","else1");
                    itemCostOffer.setVisibility(View.GONE);
                    itemCostTV.setText(getString(R.string.Rs)+" "+tPrice);
                    itemCostTV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                }
            }

            if (syvitraOffer.mProductSpecificDiscount.isThis==true){
                if (isOfferProductInCart
                        && tPrice >= syvitraOffer.mProductSpecificDiscount.ticketValue) {
                    // Uses the same formula as the big-ticket block, applied to the offer
                    // product's amount once the cart total reaches ticketValue.
                    double discount = offerProductAmount * (syvitraOffer.mProductSpecificDiscount.percentOff / 100.0);
                    if (discount > syvitraOffer.mProductSpecificDiscount.maxDiscount) {
                        discount = syvitraOffer.mProductSpecificDiscount.maxDiscount;
                    }
                    Log.i("getListSummary2", "discount: " + discount + "  maxDiscount" + syvitraOffer.bigTicketPercentDiscount.maxDiscount);
                    itemCostOffer.setText(getString(R.string.Rs) + " " + (tPrice - discount));
                    itemCostOffer.setVisibility(View.VISIBLE);
                    itemCostTV.setText(getString(R.string.Rs) + " " + tPrice, TextView.BufferType.SPANNABLE);
                    Spannable spannable = (Spannable) itemCostTV.getText();
                    spannable.setSpan(new StrikethroughSpan(), 0, itemCostTV.getText().toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    itemCostTV.setTextColor(ContextCompat.getColor(getContext(), R.color.dr_gray));
                } else {
                    Log.i("getListSummary2", "else1");
                    itemCostOffer.setVisibility(View.GONE);
                    itemCostTV.setText(getString(R.string.Rs) + " " + tPrice);
                    itemCostTV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                }
            }

            // Same capped-percentage calculation as the big-ticket block. The free-delivery part
            // of this offer is not shown in this bar.
            if (syvitraOffer.mBigTicketPercentDiscountAndFreeDelivery.isThis==true){
                if (tPrice >= syvitraOffer.mBigTicketPercentDiscountAndFreeDelivery.ticketValue){
                    double discount = tPrice*(syvitraOffer.mBigTicketPercentDiscountAndFreeDelivery.percentOff/100.0);
                    if (discount>syvitraOffer.mBigTicketPercentDiscountAndFreeDelivery.maxDiscount){
                        discount = syvitraOffer.mBigTicketPercentDiscountAndFreeDelivery.maxDiscount;
                    }
                    itemCostOffer.setText(getString(R.string.Rs)+" "+(tPrice-discount));
                    itemCostOffer.setVisibility(View.VISIBLE);
                    itemCostTV.setText(getString(R.string.Rs)+" "+tPrice, TextView.BufferType.SPANNABLE);
                    Spannable spannable = (Spannable) itemCostTV.getText();
                    spannable.setSpan(new StrikethroughSpan(), 0, itemCostTV.getText().toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    itemCostTV.setTextColor(ContextCompat.getColor(getContext(), R.color.dr_gray));
                }else {
                    Log.i("getListSummary2","else1");
                    itemCostOffer.setVisibility(View.GONE);
                    itemCostTV.setText(getString(R.string.Rs)+" "+tPrice);
                    itemCostTV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                }
            }



            // The combo discount needs its product in the cart with more units than minCount. At
            // exactly minCount or fewer, the plain total is shown.
            if (syvitraOffer.comboOffer.isThis==true && isComboProductInCart==true){
                if (comboQuantity>syvitraOffer.comboOffer.minCount){
                    // Free units are freeCount, limited to the units above minCount. With minCount
                    // 2 and freeCount 1, a quantity of 3 or 5 frees 1 unit; with freeCount 3 and a
                    // quantity of 4, it frees 2.
                    double tempComboQuant = syvitraOffer.comboOffer.freeCount<=(comboQuantity-syvitraOffer.comboOffer.minCount)?syvitraOffer.comboOffer.freeCount:comboQuantity-syvitraOffer.comboOffer.minCount;
                    // The unit price comes from the offer's own product variant, the one selected
                    // when onResponse seeded the cart, not from the cart entry.
                    double comboPrice  = syvitraOffer.comboOffer.mProduct.selectedVariant.Price;
                    double offerPrice = tPrice - (tempComboQuant*comboPrice);

                    itemCostOffer.setText(getString(R.string.Rs)+" "+(offerPrice));
                    itemCostOffer.setVisibility(View.VISIBLE);
                    itemCostTV.setText(getString(R.string.Rs)+" "+tPrice, TextView.BufferType.SPANNABLE);
                    Spannable spannable = (Spannable) itemCostTV.getText();
                    spannable.setSpan(new StrikethroughSpan(), 0, itemCostTV.getText().toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    itemCostTV.setTextColor(ContextCompat.getColor(getContext(), R.color.dr_gray));

                }else {
                        Log.i("getListSummary2","else1");
                    itemCostOffer.setVisibility(View.GONE);
                    itemCostTV.setText(getString(R.string.Rs)+" "+tPrice);
                    itemCostTV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                }
            }
        }
    }


    /**
     * Posts the catalogue request 300 ms later on the calling thread's looper. A
     * NullPointerException inside the task, for example from a null mMapData or a detached
     * context, dismisses the progress dialog instead of crashing.
     */
    private void hitApiDelayed() {
        try{
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try{
                        progressDialog.show();
                        HashMap<String,String> params = new HashMap<>();
                        params.put("customer_id", ""+(new SharedPreferencesHandler(getContext()).readCustomerProfile()).customerID);
                        params.put("merchant_id", ""+mMapData.poi_id);
                        confirmBookingApiCall.postRequest("https://api.shop.example/t_new.php",params,"t_new.php");
                        // Refreshes the toggle listener from the current activity in case onAttach
                        // could not set it. A failing cast here also dismisses the dialog.
                        mFragmentToggleListener =(FragmentToggleListener)getActivity();
                    }catch (ClassCastException e){
                        e.printStackTrace();
                        Log.i("pDismiss","dismiss 4");
                        progressDialog.dismiss();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                        Log.i("pDismiss","dismiss 5");
                        progressDialog.dismiss();
                    }
                }
            }, 300);
        }catch (NullPointerException e){
            e.printStackTrace();

        }

    }
    /**
     * Builds the horizontal category strip for the vertical at selectedVerticalIndex. A
     * NullPointerException or an invalid index is caught and printed, and the strip is left as it
     * was.
     */
    private void setCategoryData() {
        try{
            // The same categoryRV later receives the subcategory adapter, so calling this again is
            // how the strip switches back to categories.
            mProductCategoryAdapter =new VerticalCategoryAdapter(mVerticalAL.get(selectedVerticalIndex).mCategoryAL,getActivity(),this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            categoryRV.setLayoutManager(layoutManager);
            categoryRV.setAdapter(mProductCategoryAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(categoryRV.getContext(),
                    DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),R.drawable.divider));
        }catch (NullPointerException | IndexOutOfBoundsException e){
            e.printStackTrace();
        }

    }

    /**
     * Replaces the category strip with the selected category's subcategories. It needs
     * selectedCategory to be non-null and has no exception guard of its own.
     */
    private void setSubCategoryData() {
        mProductSubCategoryAdapter =new VerticalSubCategoryAdapter(selectedCategory,selectedCategory.mSubCategoryAL,getContext(),this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRV.setLayoutManager(layoutManager);
        categoryRV.setAdapter(mProductSubCategoryAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(categoryRV.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),R.drawable.divider));
    }



    /**
     * Flattens every subcategory of selectedCategory into one list for the grid. Building happens
     * in doInBackground and the adapter swap happens on the main thread in onPostExecute.
     */
    private class CategoryProductLoader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            productsFilteredAL = new ArrayList<>();
            try {
                for (int i=0;i<selectedCategory.mSubCategoryAL.size();i++){
                    for (int j=0;j<selectedCategory.mSubCategoryAL.get(i).mProductAL.size();j++){
                        Log.i("getHyperlocalData",j+"   "+selectedCategory.mSubCategoryAL.get(i).mProductAL.get(j).product_name);
                        // When a product's code is in the cart, the cart's object is shown
                        // instead, so the grid displays the quantity already chosen. For example,
                        // a cart holding "p1" with quantity 2 makes the "p1" tile show 2.
                        if (mCartData!=null && mCartData.get(selectedCategory.mSubCategoryAL.get(i).mProductAL.get(j).product_code)!=null){
                            productsFilteredAL.add(mCartData.get(selectedCategory.mSubCategoryAL.get(i).mProductAL.get(j).product_code));
                        }else {
                            productsFilteredAL.add(selectedCategory.mSubCategoryAL.get(i).mProductAL.get(j));
                        }
                    }
                }
                return "Executed";
            }catch (NullPointerException e){
                e.printStackTrace();
                return "NOT Executed";
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            // The grid is rebuilt only after a successful scan.
            if (result.compareToIgnoreCase("Executed")==0) {
                mAdapter = new ProductsAdapter(productsFilteredAL, getContext(), DeliveryMerchant.this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                // The grid uses two columns. A new adapter is attached on each load rather than
                // notifying the old one.
                RecyclerView.LayoutManager layoutManager2 = new GridLayoutManager(getActivity(), 2);
                searchRV.setLayoutManager(layoutManager2);
                searchRV.setAdapter(mAdapter);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(searchRV.getContext(),
                        DividerItemDecoration.VERTICAL);
                dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Same cart substitution as the category loader, but over the products of selectedSubCategory
     * alone. It needs selectedSubCategory to be non-null.
     */
    private class SubCategoryProductLoader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            productsFilteredAL = new ArrayList<>();
                for (int j=0;j<selectedSubCategory.mProductAL.size();j++){
                    Log.i("getHyperlocalData",j+"   "+selectedSubCategory.mProductAL.get(j).product_name);
                    if (mCartData!=null && mCartData.get(selectedSubCategory.mProductAL.get(j).product_code)!=null){
                        productsFilteredAL.add(mCartData.get(selectedSubCategory.mProductAL.get(j).product_code));
                    }else {
                        productsFilteredAL.add(selectedSubCategory.mProductAL.get(j));
                    }
            }
            return "Executed";
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            mAdapter = new ProductsAdapter(productsFilteredAL, getContext(), DeliveryMerchant.this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView.LayoutManager layoutManager2 = new GridLayoutManager(getActivity(), 2);
            searchRV.setLayoutManager(layoutManager2);
            searchRV.setAdapter(mAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(searchRV.getContext(),
                    DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),R.drawable.divider));
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Updates the shown list in place, replacing each product whose code is in the cart with the
     * cart's object, and then re-attaches the grid. Products not in the cart are left as they are.
     */
    private class cartUpdateLoader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
                for (int i =0;i<productsFilteredAL.size();i++){
                        if (mCartData!=null && mCartData.get(productsFilteredAL.get(i).product_code)!=null){
                            productsFilteredAL.set(i,mCartData.get(productsFilteredAL.get(i).product_code));
                        }
                }


            return "Executed";
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            mAdapter = new ProductsAdapter(productsFilteredAL, getContext(), DeliveryMerchant.this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView.LayoutManager layoutManager2 = new GridLayoutManager(getActivity(), 2);
            searchRV.setLayoutManager(layoutManager2);
            searchRV.setAdapter(mAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(searchRV.getContext(),
                    DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),R.drawable.divider));
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Searches the whole catalogue, across all verticals rather than only the selected one, and
     * ranks matches from the selected vertical first.
     */
    private class SearchOperation extends AsyncTask<String, Void, String> {
        private String Search;
        private ArrayList<HyperlocalVerticalData.Product> mResults;


        SearchOperation(String s){
            Search = s;

        }


        @Override
        protected String doInBackground(String... strings) {
            mResults = new ArrayList<>();
            for (int i=0;i<mVerticalAL.size();i++){
                for (int k=0;k<mVerticalAL.get(i).mCategoryAL.size();k++){
                    for (int j=0;j<mVerticalAL.get(i).mCategoryAL.get(k).mSubCategoryAL.size();j++){
                        for (int l=0;l<mVerticalAL.get(i).mCategoryAL.get(k).mSubCategoryAL.get(j).mProductAL.size();l++){
                            HyperlocalVerticalData.Product product = mVerticalAL.get(i).mCategoryAL.get(k).mSubCategoryAL.get(j).mProductAL.get(l);
                            // The flag is written onto the shared product object on every scan, so
                            // it reflects the selection at the time of the latest search.
                            if (i==selectedVerticalIndex){
                                product.isFromSelectedVertical=1;
                            }else {
                                product.isFromSelectedVertical=0;
                            }
                            // Matches a case-insensitive substring of the product or brand name.
                            // For example, "oil" matches a product named "MustardOil". The cart's
                            // object is added in place of a matching product when its code is in
                            // the cart.
                            if (product.product_name.toLowerCase().contains(Search.toLowerCase()) || product.brand_name.toLowerCase().contains(Search.toLowerCase())){
                                Log.i("getHyperlocalData",k+" "+j+" "+l+" Match "+product.product_name);
                                if (mCartData!=null && mCartData.get(product.product_code)!=null){
                                    mResults.add(mCartData.get(product.product_code));
                                }else {
                                    mResults.add(product);
                                }
                            }
                        }
                    }
                }
            }
            // Collections.sort is stable, so within each group, selected vertical first and the
            // rest after, matches keep their catalogue order.
            Collections.sort(mResults, new SortBySelectedVertical());
            return "Executed";
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            // The result list becomes productsFilteredAL, so a later cart merge patches the search
            // results rather than the browse list.
            productsFilteredAL = mResults;
            mAdapter = new ProductsAdapter(productsFilteredAL, getContext(), DeliveryMerchant.this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView.LayoutManager layoutManager2 = new GridLayoutManager(getActivity(), 2);
            searchRV.setLayoutManager(layoutManager2);
            searchRV.setAdapter(mAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(searchRV.getContext(),
                    DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),R.drawable.divider));
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Orders products by isFromSelectedVertical from high to low, which puts flag 1 before flag 0.
     */
    class SortBySelectedVertical implements Comparator<HyperlocalVerticalData.Product>{

        @Override
        public int compare(HyperlocalVerticalData.Product o1, HyperlocalVerticalData.Product o2) {
            String selectedVerticalString = mVerticalAL.get(selectedVerticalIndex).name;
                // With o1 flagged 0 and o2 flagged 1 the result is 1, so o1 sorts after o2; equal
                // flags give 0 and keep their order.
                return o2.isFromSelectedVertical - o1.isFromSelectedVertical;
        }
    }
}
