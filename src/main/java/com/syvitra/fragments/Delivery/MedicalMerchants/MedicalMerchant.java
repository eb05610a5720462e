/*
 * Runs the ordering screen for one medical merchant: it shows the merchant's header, loads the
 * merchant's catalogue, lets the user browse, search and pick products into a cart, and attaches a
 * camera photo of a prescription as a cart item. onCreateView fills the header, saves the merchant
 * and the device location as the start and end of the stored ride status, and 300 ms later posts
 * the catalogue request. onResponse turns the catalogue into verticals and puts a synthetic "Non
 * OTC" category first. Category, subcategory and search choices rebuild the product grid on
 * AsyncTasks. Adapter callbacks edit the cart map, and getListSummary recomputes the bottom bar,
 * with any offer discount, after every cart change.
 */
package com.syvitra.fragments.Delivery.MedicalMerchants;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.syvitra.Adapters.ProductsAdapter;
import com.syvitra.Adapters.VerticalCategoryAdapter;
import com.syvitra.Adapters.VerticalSubCategoryAdapter;
import com.syvitra.SyvitraApplication;
import com.syvitra.DataModels.SyvitraOfferData;
import com.syvitra.DataModels.HyperlocalData;
import com.syvitra.DataModels.HyperlocalVerticalData;
import com.syvitra.DataModels.POI_Data;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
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
import com.syvitra.interfaces.addressResultListener;
import com.syvitra.spinkit.SpinKitView;
import com.google.android.gms.maps.model.LatLng;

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
 * Listens for its own view clicks, for ApiCallHandler results, for product quantity changes from
 * ProductsAdapter, and for category and subcategory picks from the two category adapters. Each of
 * these callbacks lands on this one object.
 */
public class MedicalMerchant extends Fragment implements View.OnClickListener,ApiResponseListener,MerchantItemSelectionListener,CategorySelectionEventListener,SubCategorySelectionEventListener{
    /**
     * Shared by getInstance across showings, so the cart, the catalogue list and the selection
     * fields carry over between showings unless setMapData or setSyvitraOfferData resets the cart
     * and offer, or a new catalogue response resets the category selection.
     */
    private static MedicalMerchant mThis;
    /**
     * Static merchant read by onCreateView, onClick, onResponse and hitApiDelayed. When it is null
     * the header is blank, the favourite icon is hidden and the catalogue request uses a fixed
     * merchant id instead.
     */
    public static POI_Data mMapData;
    private CircleImageView outletIV,voiceSearchCIV;
    private ImageView closeIV,favIV,categoryImage,arrowIV,prescription;
    private TextView merchantAddressTV,merchantNameTV,distanceTV,itemCountTV, itemCostTV,taxesLbl,viewCartTV,itemCostOffer;
    private EditText searchItemET;
    private RecyclerView searchRV,categoryRV;
    private ConstraintLayout confirmOrderCL,nonOtcCont;
    private ApiCallHandler confirmBookingApiCall;
    private ProductsAdapter mAdapter;
    private ProgressDialogCustom progressDialog;
    private VerticalCategoryAdapter mProductCategoryAdapter;
    private VerticalSubCategoryAdapter mProductSubCategoryAdapter;
    private Button uploadButton;
    /**
     * Cart keyed by product_code, one entry per product, each holding its selectedVariant and
     * quantity. The prescription photo uses the key "prescription". It stays null until clearCart,
     * onItemSelected or addPrescription creates it.
     */
    private HashMap<String, HyperlocalVerticalData.Product> mCartData;
    private FragmentToggleListener mFragmentToggleListener;
    private NoMerchantDialog noMerchantDialog;
    /**
     * Camera thumbnail. It is kept after capture so that onResume can redraw it into the
     * prescription view when the view is rebuilt.
     */
    public Bitmap mBitmapRC;
    /**
     * Set by onActivityResult and consumed and cleared by the next onResume, so a photo is added
     * to the cart only once per capture.
     */
    boolean isNewPrescription=false;
    /**
     * Request code for the camera intent, checked again in onActivityResult before the result
     * extras are read.
     */
    final int PC_IMAGE_REQUEST_CODE=10;
    /**
     * Active offer, or null for none. Its bigTicketPercentDiscount and comboOffer parts are each
     * applied only when their own isThis flag is set, and getListSummary can apply both on one
     * pass.
     */
    private SyvitraOfferData syvitraOffer;
    /**
     * One shared instance. The merchant and any offer are handed in through setMapData or
     * setSyvitraOfferData before it is shown.
     */
    public static MedicalMerchant getInstance() {
        // Lazily created on the first call. Later calls return the same object with whatever
        // merchant, cart and offer it last held.
        if (mThis==null){
            mThis=new MedicalMerchant();
        }
        return mThis;
    }
    /**
     * Catalogue from the last active t_new.php response, replaced as a whole by
     * createVerticalData. After parsing, the category list of vertical 0 begins with the synthetic
     * Non OTC category.
     */
    ArrayList<HyperlocalVerticalData> mVerticalAL=new ArrayList<>();
    /**
     * List shown in searchRV. The category, subcategory and search tasks replace it, and
     * cartUpdateLoader patches it in place. Entries may be the cart's product objects rather than
     * the catalogue's, so that chosen quantities show.
     */
    ArrayList<HyperlocalVerticalData.Product> productsFilteredAL=new ArrayList<>();
    /**
     * Category whose products fill the grid. Null until a catalogue has loaded, and set to the Non
     * OTC category after every load.
     */
    public HyperlocalVerticalData.Category selectedCategory;
    /**
     * Null means the whole selected category is listed. Any category change, including a new
     * catalogue, resets it to null.
     */
    public HyperlocalVerticalData.SubCategory selectedSubCategory;
    /**
     * Index into mVerticalAL used for the category bar and for the search ordering. It stays 0
     * unless setSelectedVertical changes it.
     */
    public int selectedVerticalIndex=0;
    boolean togle=false;
    /**
     * Sample catalogue in the nested shape that createVerticalData reads: an array of verticals,
     * each with categories, then sub_categories, then products, then Variants carrying a Price
     * string.
     */
    String testJA="[{\"vertical_code\":\"xx01\",\"vertical_name\":\"Groceries\",\"vertical_image\":\"\",\"categories\":[{\"category_name\":\"Kitchen\",\"category_code\":\"cat_01\",\"category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"sub_categories\":[{\"sub_category_code\":\"cat01\",\"sub_category_name\":\"CokingOil\",\"sub_category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"products\":[{\"product_code\":\"prod01\",\"brand_name\":\"PMark\",\"product_name\":\"PMarkMustardOil\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var01\",\"variant_description\":\"100ML\",\"Price\":\"100\"}]},{\"product_code\":\"prod02\",\"brand_name\":\"Fortune\",\"product_name\":\"FortuneMustardOil\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var02\",\"variant_description\":\"100ML\",\"Price\":\"120\"}]}]},{\"sub_category_code\":\"cat01\",\"sub_category_name\":\"Spices\",\"sub_category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"products\":[{\"product_code\":\"prod01\",\"brand_name\":\"Catch\",\"product_name\":\"CatchBlackPepper\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var01\",\"variant_description\":\"100Gm\",\"Price\":\"100\"}]},{\"product_code\":\"prod02\",\"brand_name\":\"Catch\",\"product_name\":\"CatchRedPepper\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var02\",\"variant_description\":\"100Gm\",\"Price\":\"120\"}]}]}]},{\"category_name\":\"Cosmetics\",\"category_code\":\"cat_01\",\"category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"sub_categories\":[{\"sub_category_code\":\"cat01\",\"sub_category_name\":\"All\",\"sub_category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"products\":[{\"product_code\":\"prod01\",\"brand_name\":\"Catch\",\"product_name\":\"CatchBlackPepper\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var01\",\"variant_description\":\"100Gm\",\"Price\":\"100\"}]},{\"product_code\":\"prod02\",\"brand_name\":\"Catch\",\"product_name\":\"CatchRedPepper\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var02\",\"variant_description\":\"100Gm\",\"Price\":\"120\"}]}]}]}]}]";
    /**
     * Guard so that the merchant-inactive dialog is shown once even when several catalogue
     * responses arrive. It is cleared when the user taps the dialog's action.
     */
    private boolean isShowingNoDataDialog=false;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound first, then the header is filled from mMapData, and then the catalogue
        // request is scheduled. The search listener is attached before the request so that typing
        // works as soon as data arrives.
        View rootView = inflater.inflate(R.layout.fragment_medical_merchant, container, false);
        merchantAddressTV = rootView.findViewById(R.id.merchantAddress);
        merchantNameTV = rootView.findViewById(R.id.merchantName);
        distanceTV = rootView.findViewById(R.id.distanceTV);
        closeIV = rootView.findViewById(R.id.close);
        outletIV = rootView.findViewById(R.id.outletIV);
        favIV = rootView.findViewById(R.id.favIv);
        categoryImage = rootView.findViewById(R.id.categoryImage);
        voiceSearchCIV = rootView.findViewById(R.id.voiceSearch);
        searchItemET = rootView.findViewById(R.id.searchItemET);
        searchRV = rootView.findViewById(R.id.searchRV);
        confirmOrderCL = rootView.findViewById(R.id.confirmOrderCL);
        itemCountTV = rootView.findViewById (R.id.itemCount);
        itemCostTV = rootView.findViewById(R.id.itemCost);
        taxesLbl = rootView.findViewById(R.id.taxesLbl);
        viewCartTV = rootView.findViewById(R.id.lblViewCart);
        arrowIV = rootView.findViewById(R.id.arrowIV);
        categoryRV = rootView.findViewById(R.id.categoryRV);
        nonOtcCont=rootView.findViewById(R.id.nonOtcCont);
        prescription=rootView.findViewById(R.id.prescription);
        uploadButton=rootView.findViewById(R.id.uploadButton);
        itemCostOffer=rootView.findViewById(R.id.itemCostOffer);

        // All of these route to the onClick switch below. The favourite icon is hidden when there
        // is no merchant, so its branch only runs with mMapData set.
        prescription.setOnClickListener(this);
        closeIV.setOnClickListener(this);
        favIV.setOnClickListener(this);
        voiceSearchCIV.setOnClickListener(this);
        confirmOrderCL.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        progressDialog=new ProgressDialogCustom(getActivity());
        // Delivers each result to onResponse or onError with the tag given at postRequest, and the
        // tag selects the branch there.
        confirmBookingApiCall = new ApiCallHandler(getContext(),this);
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        if (mMapData!=null){
            merchantNameTV.setText(mMapData.poi_name);
            distanceTV.setText(mMapData.Distance+" Km");
            setBackground(categoryImage,mMapData.CategoryID);
            Log.i("isFavourite",""+mMapData.isFavourite);
            if (mMapData.isFavourite){
                favIV.setImageResource(R.drawable.ic_favourite_active);
            }else {
                favIV.setImageResource(R.drawable.ic_favourite_inactive);
            }
            imageRequest(mMapData.poi_image_url,120,120);
            // The merchant becomes the start point of the stored ride status and is saved before
            // the address lookup. The lookup callback re-reads the record, so it finds this
            // Start_address and keeps it.
            rideStatusData.Start_address=mMapData.address;
            rideStatusData.Start_lat=mMapData.Lat+"";
            rideStatusData.Start_lon=mMapData.Lon+"";
            Log.i("mMapData",""+mMapData.address);
            new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

            // The device's current location becomes the end point. With no fix the end point is
            // left as stored and the address label stays unset.
            Location location = new LocationHandler(getContext()).getNewLocation();
            if (location!=null){
                Log.i("AddressFinder-1","loc not null");
                final LatLng mLatLng=new LatLng(location.getLatitude(),location.getLongitude());
                // The progress dialog stays up until AddressFinder calls back, and that callback
                // is what dismisses it.
                progressDialog.show();
                new AddressFinder(getContext(), mLatLng, new addressResultListener() {
                    @Override
                    public void onAddressRead(String address) {
                        progressDialog.dismiss();
                        Log.i("AddressFinder-2","Address: "+address);
                        // Only an address that passes isValidAddress is stored as the end point.
                        // Otherwise nothing is saved and the merchant address label is never set.
                        if (GlobalMethods.isValidAddress(address)){
                            RideStatusData rideStatusData1=new SharedPreferencesHandler(getContext()).readRideStatus();
                            rideStatusData1.End_address=address;
                            rideStatusData1.End_lat=""+mLatLng.latitude;
                            rideStatusData1.End_lon=""+mLatLng.longitude;
                            new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData1);
                            Log.i("AddressFinder-3",mMapData.address+"");
                            // The label shows the merchant's address (Start_address saved above),
                            // not the device address that was just resolved. It only appears once
                            // the device address resolves as valid.
                            merchantAddressTV.setText(rideStatusData1.Start_address.trim());
                        }
                    }
                }).execute();
            }else {
                Log.i("AddressFinder-1","loc null");
            }
        }else {
            // With no merchant the header is blanked, the category icon falls back to type 100 and
            // the favourite toggle is hidden.
            merchantNameTV.setText("");
            distanceTV.setText("");
            setBackground(categoryImage,100);
            merchantAddressTV.setText("");
            favIV.setVisibility(View.GONE);
        }

        searchItemET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Three or more characters start a search over every vertical, with a new task on
                // each such keystroke. Lengths 1 and 2 leave the current list as it is.
                if (editable.toString().length()>=3){
                    new SearchOperation(editable.toString()).execute();
                }
                // Clearing the box restores the subcategory list if one is selected, or otherwise
                // the whole category. For the Non OTC category nothing is reloaded.
                if (editable.toString().length()==0){
                    if (selectedSubCategory!=null){
                        new SubCategoryProductLoader().execute();
                    }else {
                        Log.i("CallProductLoader","search");
                        if (isProductCategory()){
                            new CategoryProductLoader().execute();
                        }
                    }
                }
            }
        });
        // The catalogue request is posted for both cases. When there is no merchant it still runs
        // with the fixed id, even though the toggle below moves away.
        hitApiDelayed();
        // mFragmentToggleListener comes from onAttach, which runs before onCreateView. If the
        // activity does not implement the interface it is null here.
        if (mMapData ==null){
            mFragmentToggleListener.doFragmentToggle(1000001);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A failed cast is swallowed and the listener stays null. hitApiDelayed repeats the cast
        // against getActivity().
        try {
            mFragmentToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {}
    }
    // "c007" is the prescription (Non OTC) category, which has no product list
    private boolean isProductCategory() {
        // Null before the first catalogue response, so clearing the search box does nothing until
        // data has loaded.
        if (selectedCategory==null){
            return false;
        }
        if (selectedCategory.code.compareToIgnoreCase("c007")==0){
            return false;
        }else {
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The captured photo is added on the resume that follows its capture, always under the key
        // "prescription", so the cart holds at most one prescription entry and one discarded from
        // the cart stays out.
        if (mBitmapRC!=null){
            prescription.setImageBitmap(mBitmapRC);
            if (isNewPrescription){
                addPrescription();
            }
        }
        isNewPrescription=false;
        // Set by receiveUpdateFromCart while the cart screen is open. On return, the current list
        // is patched with the cart's objects so that edited quantities show, and then the flag is
        // cleared.
        if (isUpdatedFromCart){
            new cartUpdateLoader().execute();
        }
        isUpdatedFromCart=false;
    }
    /**
     * Applies the same cart patch as onResume, but right away. The progress dialog is shown while
     * it runs.
     */
    public void triggerReLoad() {
        new cartUpdateLoader().execute();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close:
                // Passes the merchant's CategoryID together with toggle code 1500.
                mFragmentToggleListener.doFragmentToggle(1500,mMapData.CategoryID);
                break;
            case R.id.favIv:
                // The request asks for the opposite of the current flag. The icon and mMapData
                // only change when the favourite.php response arrives in onResponse.
                progressDialog.show();
                HashMap<String,String> params=new HashMap<>();
                params.put("customer_id",""+new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                params.put("poi_id",""+mMapData.poi_id);
                params.put("is_favourite",""+!mMapData.isFavourite);
                confirmBookingApiCall.postRequest("https://backend.example/favourite.php",params,"favourite.php");
                break;
            case R.id.confirmOrderCL:
                // mCartData must be non-null here; clearCart, setMapData and setSyvitraOfferData
                // all create it.
                Log.i("viewCart",""+mCartData.size());
                showCart();
                break;
            case R.id.prescription:
                // Tapping the preview opens the full photo only after a capture. Before that the
                // tap does nothing.
                if (mBitmapRC!=null){
                    new billPhotoPopup(getActivity()).show();
                }
                break;
            case R.id.uploadButton:
                // Without EXTRA_OUTPUT the capture app returns a small thumbnail in the "data"
                // extra, which onActivityResult reads as a Bitmap.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, PC_IMAGE_REQUEST_CODE);
                break;
        }
    }

    /**
     * Hands the cart map to the MedicalCart singleton, using the offer form when an offer is
     * present, and then asks the listener for toggle code 173 to show it.
     */
    private void showCart() {
        if (syvitraOffer!=null){
            MedicalCart.getInstance().setSyvitraOfferData(mCartData,syvitraOffer);
        }else {
            MedicalCart.getInstance().setData(mCartData);
        }
        mFragmentToggleListener.doFragmentToggle(173);
    }

    /**
     * Dispatches on the request tag, compared case-insensitively. The progress dialog is dismissed
     * at the end for either tag, including after a JSONException.
     */
    @Override
    public void onResponse(String response, String tag) {
        if (tag.compareToIgnoreCase("favourite.php")==0){
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A response value of 1 means success. Any other value leaves the icon and the
                // stored data unchanged.
                if (jsonObject.getInt("response")==1){
                    HyperlocalData hyperlocalData=new SharedPreferencesHandler(getContext()).readHyperlocalData();
                    // Stored map data is a JSON array of merchants. The merchant is found by
                    // poi_id, compared case-insensitively, and its stored flag is flipped.
                    JSONArray allJa=new JSONArray(hyperlocalData.mapData);
                    for (int i = 0; i < allJa.length(); i++) {
                        JSONObject jsonobj = allJa.getJSONObject(i);
                        if (jsonobj.getString("poi_id").compareToIgnoreCase(mMapData.poi_id)==0){
                            // The stored value is flipped rather than the requested one, so
                            // mMapData follows the local store. For example, a stored false
                            // becomes true, and mMapData.isFavourite and the icon both become
                            // active.
                            boolean oldValue = jsonobj.getBoolean("is_favourite");
                            Log.i("setFav","inLoop "+mMapData.poi_name+" oldStatus: "+oldValue);
                            jsonobj.put("is_favourite",!oldValue);
                            // Writes the changed object back at the same index so that
                            // allJa.toString() below includes it.
                            allJa.put(i,jsonobj);
                            boolean newValue = allJa.getJSONObject(i).getBoolean("is_favourite");
                            Log.i("setFav","inLoop "+mMapData.poi_name+" newStatus: "+newValue);
                            mMapData.isFavourite=newValue;
                            if (newValue){
                                favIV.setImageResource(R.drawable.ic_favourite_active);
                            }else {
                                favIV.setImageResource(R.drawable.ic_favourite_inactive);
                            }
                            // A fresh copy is read and only its mapData is replaced. thelaCats and
                            // merchantCats keep the values just read.
                            HyperlocalData hyperlocalData2=new SharedPreferencesHandler(getContext()).readHyperlocalData();
                            hyperlocalData2.mapData=allJa.toString();
                            hyperlocalData2.thelaCats=hyperlocalData2.thelaCats;
                            hyperlocalData2.merchantCats=hyperlocalData2.merchantCats;
                            // The broadcast carries BottomTab's current tab and category to local
                            // receivers of the new-map-data action.
                            Intent mIntent = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");
                            mIntent.putExtra("selectedTab", BottomTab.selectedTab);
                            mIntent.putExtra("selectedCategory", BottomTab.selectedCategory);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
                            // A NullPointerException while saving is logged and swallowed, so the
                            // broadcast has already gone out even if the save fails.
                            try {
                                new SharedPreferencesHandler(getContext()).saveHyperlocalData(hyperlocalData2);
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
        }else if (tag.compareToIgnoreCase("t_new.php")==0){
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("response")==1){
                    // Only the status "Active", in any case, loads the catalogue. Any other value
                    // shows the blocking dialog instead.
                    if (jsonObject.getString("isMerchantActive").compareToIgnoreCase("Active")==0){
                        JSONArray ja = null;
                        try {
                            ja = jsonObject.getJSONArray("data");
                            // An empty data array leaves the previous catalogue and views in
                            // place. createVerticalData also needs at least one vertical, which
                            // this check ensures.
                            if (ja.length()>0){
                                createVerticalData(ja);
                                // createVerticalData has just selected Non OTC, so showing the
                                // prescription container and hiding the grid matches that
                                // selection.
                                setCategoryData();
                                nonOtcCont.setVisibility(View.VISIBLE);
                                searchRV.setVisibility(View.GONE);
                            }
                            // Offer handling runs even when the data array was empty, as long as
                            // the merchant is active.
                            if (syvitraOffer!=null){
                                Log.i("bmOffer","onResp");
                                // The combo product is pre-filled only when there is no big-ticket
                                // offer. For example, with minCount 2 and freeCount 1, the first
                                // variant gets quantity 3 and goes into the cart.
                                // receiveUpdateFromCart sets the reload flag, and the cart opens
                                // at once.
                                if (!syvitraOffer.bigTicketPercentDiscount.isThis){
                                    if (syvitraOffer.comboOffer.isThis){
                                        HyperlocalVerticalData.Variant selectedVariant=syvitraOffer.comboOffer.mProduct.mVariants.get(0);
                                        selectedVariant.quantity=(syvitraOffer.comboOffer.minCount+syvitraOffer.comboOffer.freeCount);
                                        syvitraOffer.comboOffer.mProduct.selectedVariant=selectedVariant;
                                        mCartData.put(syvitraOffer.comboOffer.mProduct.product_code,syvitraOffer.comboOffer.mProduct);
                                        getListSummary();
                                        receiveUpdateFromCart(mCartData);
                                        showCart();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // The dialog cannot be cancelled. Its action clears the guard and goes
                        // back to the previous screen.
                        noMerchantDialog=new NoMerchantDialog(getActivity(), new NodataActionListener() {
                            @Override
                            public void onClick() {
                                isShowingNoDataDialog=false;
                                getActivity().onBackPressed();
                            }
                        },"Merchant not accepting orders","Sorry, but as now this merchant is not accepting orders. Please try again with a different merchant on the previous screen...");
                        noMerchantDialog.setCancelable(false);
                        if (!isShowingNoDataDialog){
                            isShowingNoDataDialog=true;
                            noMerchantDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        progressDialog.dismiss();
    }
    /**
     * Compares each vertical's code with the decimal string of cat, ignoring case. For example,
     * cat 102 matches code "102". The last match wins, and with no match the index falls back to
     * 0.
     */
    private void setSelectedVertical(int cat) {
        boolean matchFound=false;
        for (int i = 0; i <mVerticalAL.size(); i++) {

            if (mVerticalAL.get(i).code.compareToIgnoreCase(""+cat)==0){
                selectedVerticalIndex=i;
                matchFound=true;
            }
        }
        if (!matchFound){
            selectedVerticalIndex=0;
        }
    }
    private void createVerticalData(JSONArray ja) throws JSONException {
        Log.i("createVerticalData",ja.toString());
        // A new list is built, so lists created earlier from the old catalogue keep their old
        // objects.
        mVerticalAL = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jsonobj = ja.getJSONObject(i);
            HyperlocalVerticalData verticalData=new HyperlocalVerticalData();
            HyperlocalVerticalData item=verticalData.getJavaObject(jsonobj);
            mVerticalAL.add(item);
        }
        HyperlocalVerticalData.Category nonOtcCategory=new HyperlocalVerticalData.Category();
        nonOtcCategory.code="c007";
        nonOtcCategory.name="Non OTC";
        nonOtcCategory.isSelected=true;
        nonOtcCategory.image="https://cdn3.iconfinder.com/data/icons/medical-clinic-icons/1250/prescription_icon_2-512.png";
        // Requires at least one vertical. The synthetic Non OTC category is inserted at the front
        // of the first vertical's categories, flagged as selected and made the current category.
        mVerticalAL.get(0).mCategoryAL.add(0,nonOtcCategory);
        selectedCategory=nonOtcCategory;
        // The subcategory is cleared so that a later cleared search reloads nothing until a
        // product category is picked.
        selectedSubCategory=null;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.i("lifeCycle","onActivityResult "+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
        Log.i("onActivityResult",resultCode+"");
        if (resultCode == Activity.RESULT_OK && requestCode == PC_IMAGE_REQUEST_CODE) {
            mBitmapRC = (Bitmap) data.getExtras().get("data");
            prescription.setImageBitmap(mBitmapRC);
            // For a fragment, onActivityResult runs before onResume, so the next onResume sees
            // this flag and adds the photo to the cart.
            isNewPrescription=true;
        }
    }
    @Override
    public void onError(String message, String tag) {
        Log.i("onError",message+"");
        progressDialog.dismiss();
        Toast.makeText(getContext(),"Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }
    /**
     * Replaces the map reference. The old map object, for example one already passed to
     * MedicalCart, is not emptied.
     */
    public void clearCart() {
        mCartData = new HashMap<>();
    }
    /**
     * Switching merchant empties the cart and drops any offer.
     */
    public void setMapData(POI_Data merchant){
        MedicalMerchant.mMapData =merchant;
        clearCart();
        syvitraOffer=null;
    }
    /**
     * The merchant is taken from the offer, and the cart is emptied before the offer is stored.
     */
    public void setSyvitraOfferData(SyvitraOfferData syvitraOfferData){
        clearCart();
        this.syvitraOffer=syvitraOfferData;
        MedicalMerchant.mMapData =syvitraOfferData.mMerchant;
    }
    private void imageRequest(final String imageUrl,int width,int height){
        // Volley scales the image to fit within width by height with CENTER_INSIDE and decodes it
        // as RGB_565. On success it goes into the outlet image. Failures are only logged, which
        // leaves the placeholder in place.
        ImageRequest imgRequest = new ImageRequest(imageUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        outletIV.setImageBitmap(bitmap);
                    }
                }, width, height, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        Log.d("imageRequest", "#Error#  ImageLoader  " + imageUrl + " ###");
                        Log.d("imageRequest", "Error->" + e.toString());
                        Log.d("imageRequest", "Error->" + e.networkResponse);
                    }
                });
        // Queued on the application-wide request queue under the "ImageLoader" tag.
        SyvitraApplication.getInstance().addToRequestQueue(imgRequest, "ImageLoader");
    }
    private void setBackground(ImageView imageView, int type) {
        // The medical icon is the default, so any type value not listed below shows it.
        Drawable drawable=getResources().getDrawable(R.drawable.ic_medical);
        if (type ==100){ //Medicine
            drawable = getResources().getDrawable(R.drawable.ic_medical);
        }else if(type ==101){ //Food
            drawable = getResources().getDrawable(R.drawable.ic_food);
        }else if(type ==102){ //Grocery
            drawable = getResources().getDrawable(R.drawable.ic_grocery);
        }else if(type ==103){ //Stationary
            drawable = getResources().getDrawable(R.drawable.ic_stationary);
        }else if(type ==104){ //Dairy
            drawable = getResources().getDrawable(R.drawable.ic_dairy);
        }else if(type ==105){ //Others
            drawable = getResources().getDrawable(R.drawable.ic_others);
        }else if(type ==199){ //Thela
            drawable = getResources().getDrawable(R.drawable.ic_local_thela);
        }else if(type ==200){ //Tea/ChaiShop
            drawable = getResources().getDrawable(R.drawable.ic_tea);
        }else if(type ==201){ //Omlet/Egg Shop
            drawable = getResources().getDrawable(R.drawable.ic_omlet);
        }else if(type ==202){ //Maggi
            drawable = getResources().getDrawable(R.drawable.ic_maggi);
        }else if(type ==0){ //Favourite
            drawable = getResources().getDrawable(R.drawable.ic_favourite_active);
        }
        imageView.setImageDrawable(drawable);
    }
    private void home() {
        // Reads the stored ride status code. The listed codes broadcast a bottom-tab selection of
        // -1. Any other code asks the listener for toggle 101 and then 151, in that order.
        final int status = new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus;
        if ((status == 101) || (status == 102) || (status == 151)|| (status == 5100) || (status == 251) ) { //showClubbed
            Log.i("homeTap","showClubbed: "+status);
            Intent mIntent = new Intent("com.syvitra.madhatters.SET_BOTTOM_TAB_SELECTION");
            mIntent.putExtra("selectedTab",-1);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
        } else { //showCurrent
            Log.i("homeTap","showCurrent: "+status);
            mFragmentToggleListener.doFragmentToggle(101);
            mFragmentToggleListener.doFragmentToggle(151);
        }
    }
    public void receiveUpdateFromCart(HashMap<String, HyperlocalVerticalData.Product> mCartData){
        // Takes over the cart screen's map reference and redraws the bar at once. The product list
        // is only patched on the next onResume, or through triggerReLoad.
        this.mCartData=mCartData;
        getListSummary();
        isUpdatedFromCart=true;
    }
    boolean isUpdatedFromCart=false;
    @Override
    public void onItemSelected(HyperlocalVerticalData.Product itemSelected) {
        // Creates the cart lazily. Because entries are keyed by product_code, picking the same
        // product again replaces its entry with the new quantity and variant.
        if (null==mCartData){
            Log.i("quantChange","new");
            mCartData=new HashMap<>();
        }
        Log.i("quantChange","key: "+itemSelected.product_code);
        mCartData.put(itemSelected.product_code,itemSelected);
        Log.i("quantChange","size: "+mCartData.size());
        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());
    }
    @Override
    public void onItemRemoved(HyperlocalVerticalData.Product ItemRemoved) {
        // Expects the cart to exist. Removing a code that is not in the cart leaves it unchanged
        // but still redraws the bar.
        mCartData.remove(ItemRemoved.product_code);
        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());
        Log.i("quantChange","size: "+mCartData.size());
    }
    @Override
    public void onCategorySelected(HyperlocalVerticalData.Category category) {
        selectedCategory=category;
        selectedSubCategory=null;
        if (isProductCategory()){
            nonOtcCont.setVisibility(View.GONE);
            searchRV.setVisibility(View.VISIBLE);
            Log.i("getItemCount","onCategorySelected : "+selectedCategory.mSubCategoryAL.size());
            // When subcategories are shown, the bar's adapter is replaced by the subcategory
            // adapter, and onCategoryUnSelected restores the categories.
            if (shouldShowSubcategory(selectedCategory)){
                setSubCategoryData();
            }
            Log.i("CallProductLoader","onCategorySelected");
            new CategoryProductLoader().execute();
        }else {
            nonOtcCont.setVisibility(View.VISIBLE);
            searchRV.setVisibility(View.GONE);
        }
    }
    private boolean shouldShowSubcategory(HyperlocalVerticalData.Category selectedCategory) {
        // Hides the subcategory bar only when the category has exactly one subcategory named "All"
        // in any case. Zero subcategories, or a single differently named one, still show it.
        boolean ans;
        if (selectedCategory.mSubCategoryAL.size()==1){
            if (selectedCategory.mSubCategoryAL.get(0).name.compareToIgnoreCase("All")==0){
                ans=false;
            }else {
                ans=true;
            }
        }else {
            ans=true;
        }
        return ans;
    }
    @Override
    public void onCategoryUnSelected() {
        // Rebuilds the category bar from the selected vertical. The grid and the selection fields
        // are left as they were.
        setCategoryData();
    }
    @Override
    public void onSubCategorySelected(HyperlocalVerticalData.SubCategory selectedSubCategory) {
        // The selected category is kept, and only that subcategory's products are loaded.
        this.selectedSubCategory=selectedSubCategory;
        new SubCategoryProductLoader().execute();
    }
    private void getListSummary(){Log.i("testing-","init");
        // Requires a non-null cart. For example, product A with quantity 2 at price 50 and product
        // B with quantity 1 at price 100 give itemCount 3 and total 200, so the bar reads "3 items
        // in cart" and the currency string followed by 200.
        int itemCount=0,itemTotalCost=0,comboQuantity=0;
        boolean comboFound=false;
        for (Map.Entry<String, HyperlocalVerticalData.Product> entry : mCartData.entrySet()) {
            HyperlocalVerticalData.Product tempProduct=entry.getValue();
            // Items priced -1.0 count toward the item total but add nothing to the cost.
            itemCount+=tempProduct.selectedVariant.quantity;
            if (tempProduct.selectedVariant.Price!=-1.0){
                // The compound assignment narrows each line's double cost to int before it is
                // added to the total.
                itemTotalCost+=(tempProduct.selectedVariant.quantity*tempProduct.selectedVariant.Price);
            }
            if (syvitraOffer!=null){
                if (syvitraOffer.comboOffer.isThis){
                    // The combo product is matched by product_code, ignoring case, and
                    // comboQuantity records that entry's quantity.
                    if (tempProduct.product_code.compareToIgnoreCase(syvitraOffer.comboOffer.mProduct.product_code)==0){
                        comboQuantity=tempProduct.selectedVariant.quantity;
                        comboFound=true;
                    }
                }
            }
            Log.i("getListSummary2",tempProduct.product_name);
            Log.i("getListSummary2","key- "+entry.getKey());
        }
        // An empty cart hides the bar. The offer blocks below still run after that.
        if (itemCount==0){
            confirmOrderCL.setVisibility(View.GONE);
        }else {
            confirmOrderCL.setVisibility(View.VISIBLE);
            // Plural text for more than one item, singular for exactly one.
            if (itemCount>1){
                itemCountTV.setText(itemCount+" items in cart");
            }else {
                itemCountTV.setText(itemCount+" item in cart");
            }
            itemCostTV.setText(getString(R.string.Rs)+" "+itemTotalCost);
        }
        if (syvitraOffer!=null){
            if (syvitraOffer.bigTicketPercentDiscount.isThis) {
                // For example, with ticketValue 500, percentOff 10 and maxDiscount 40, a total of
                // 600 gives a discount of 60, capped to 40, so the offer price reads 560. A total
                // of 499 shows the plain price.
                if (itemTotalCost>=syvitraOffer.bigTicketPercentDiscount.ticketValue){
                    double discount=syvitraOffer.bigTicketPercentDiscount.percentOff/100.0*itemTotalCost;
                    if (discount>syvitraOffer.bigTicketPercentDiscount.maxDiscount){
                        discount=syvitraOffer.bigTicketPercentDiscount.maxDiscount;
                    }
                    Log.i("getListSummary2","discount: "+discount+"  maxDiscount"+syvitraOffer.bigTicketPercentDiscount.maxDiscount);
                    itemCostOffer.setText(getString(R.string.Rs)+" "+(itemTotalCost-discount));
                    itemCostOffer.setVisibility(View.VISIBLE);
                    // The SPANNABLE buffer type lets the text be cast to Spannable, so the
                    // strikethrough covers the whole original price.
                    itemCostTV.setText(getString(R.string.Rs)+" "+itemTotalCost, TextView.BufferType.SPANNABLE);
                    Spannable spannable = (Spannable) itemCostTV.getText();
                    spannable.setSpan(new StrikethroughSpan(), 0, itemCostTV.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemCostTV.setTextColor(ContextCompat.getColor(getContext(), R.color.dr_gray));
                }else {
                    Log.i("getListSummary2","else1");
                    itemCostOffer.setVisibility(View.GONE);
                    itemCostTV.setText(getString(R.string.Rs)+" "+itemTotalCost);
                    itemCostTV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                }
            }
            // This runs after the big-ticket block. When both offers are on and this one applies,
            // its offer price replaces the one set above. When the combo product is not in the
            // cart, this block leaves the big-ticket views as they were; with no big-ticket offer it
            // clears the offer price.
            if (syvitraOffer.comboOffer.isThis) {
                if (comboFound){
                    // The free units are the quantity above minCount, capped at freeCount. For
                    // example, with minCount 2, freeCount 1 and price 30: quantity 4 gives 1 free
                    // unit, so 30 comes off; quantity 3 also gives 1 free unit; quantity 2 gives
                    // no offer.
                    if (comboQuantity>syvitraOffer.comboOffer.minCount){
                        double offerQuantity=0;
                        if ((comboQuantity-syvitraOffer.comboOffer.minCount)<=syvitraOffer.comboOffer.freeCount){
                            offerQuantity=comboQuantity-syvitraOffer.comboOffer.minCount;
                        }else {
                            offerQuantity=syvitraOffer.comboOffer.freeCount;
                        }
                        // The free units are priced with the offer product's own
                        // selectedVariant.Price, not with the price of the cart entry.
                        itemCostOffer.setText(getString(R.string.Rs)+" "+(itemTotalCost-(syvitraOffer.comboOffer.mProduct.selectedVariant.Price*offerQuantity)));
                        itemCostOffer.setVisibility(View.VISIBLE);
                        itemCostTV.setText(getString(R.string.Rs)+" "+itemTotalCost, TextView.BufferType.SPANNABLE);
                        Spannable spannable = (Spannable) itemCostTV.getText();
                        spannable.setSpan(new StrikethroughSpan(), 0, itemCostTV.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        itemCostTV.setTextColor(ContextCompat.getColor(getContext(), R.color.dr_gray));
                    }else {
                        Log.i("getListSummary2","else1");
                        itemCostOffer.setVisibility(View.GONE);
                        itemCostTV.setText(getString(R.string.Rs)+" "+itemTotalCost);
                        itemCostTV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                    }
                }else if (!syvitraOffer.bigTicketPercentDiscount.isThis){
                    itemCostOffer.setVisibility(View.GONE);
                    itemCostTV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                }
            }
        }

    }
    private void hitApiDelayed() {
        // The request runs after 300 ms on a Handler bound to the calling thread's looper, which
        // is the main thread from onCreateView. The listener is cast again from the activity when
        // it runs.
        if (mMapData!=null){
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    progressDialog.show();
                    HashMap<String,String> params = new HashMap<>();
                    params.put("customer_id",""+new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                    params.put("merchant_id",""+mMapData.poi_id);
                    confirmBookingApiCall.postRequest("https://backend.example/t_new.php",params,"t_new.php");
                    try {
                        mFragmentToggleListener = (FragmentToggleListener) getActivity();
                    } catch (ClassCastException e) {}
                }
            }, 300);
        }else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    progressDialog.show();
                    HashMap<String,String> params = new HashMap<>();
                    params.put("customer_id",""+new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                    // Fixed merchant id used when no merchant was set.
                    params.put("merchant_id","bhm00011");
                    confirmBookingApiCall.postRequest("https://backend.example/t_new.php",params,"t_new.php");
                    try {
                        mFragmentToggleListener = (FragmentToggleListener) getActivity();
                    } catch (ClassCastException e) {}
                }
            }, 300);

        }

    }
    private void setCategoryData() {
        // Needs a loaded catalogue, since it indexes mVerticalAL. The adapter calls back into this
        // fragment for category picks.
        mProductCategoryAdapter = new VerticalCategoryAdapter(mVerticalAL.get(selectedVerticalIndex).mCategoryAL,getActivity(),this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRV.setLayoutManager(mLayoutManager);
        categoryRV.setAdapter(mProductCategoryAdapter);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(categoryRV.getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
    }
    private void setSubCategoryData() {
        // Reuses the same RecyclerView as the categories, so the subcategory chips replace the
        // category chips until onCategoryUnSelected.
        mProductSubCategoryAdapter = new VerticalSubCategoryAdapter(selectedCategory,selectedCategory.mSubCategoryAL,getContext(),this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRV.setLayoutManager(mLayoutManager);
        categoryRV.setAdapter(mProductSubCategoryAdapter);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(categoryRV.getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
    }
    /**
     * Inner dialog showing the captured prescription at full dialog size. It reads mBitmapRC when
     * it is created, so each tap builds a new one.
     */
    public class billPhotoPopup extends Dialog implements View.OnClickListener {
        private Dialog d;
        private ImageView invoiceIV,closeIV;
        SpinKitView spinKitView;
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
            spinKitView = findViewById(R.id.spin_kit);
            confirmBillBT = findViewById(R.id.confirmBillBT);
            spinKitView.setVisibility(View.GONE);
            closeIV.setOnClickListener(this);
            confirmBillBT.setOnClickListener(this);
            // The spinner and the confirm button stay hidden. Only the close icon is handled, and
            // it dismisses the dialog.
            confirmBillBT.setVisibility(View.GONE);
            invoiceIV.setImageBitmap(mBitmapRC);
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.closeIV:
                    dismiss();
                    break;
            }
        }
    }
    // Puts the captured prescription into the cart as a zero-priced item
    private void addPrescription(){
        if (mCartData==null){mCartData=new HashMap<>();}
        HyperlocalVerticalData.Variant selectedVariant=new HyperlocalVerticalData.Variant();
        selectedVariant.variant_code="";
        selectedVariant.variant_description="";
        selectedVariant.Price=0;
        selectedVariant.quantity=1;
        HyperlocalVerticalData.Product tempProduct=new HyperlocalVerticalData.Product();
        // The fixed key means a new photo replaces the earlier entry. For example, a cart of 2
        // items costing 200 becomes 3 items, still costing 200.
        tempProduct.product_code="prescription";
        tempProduct.brand_name="Prescription";
        tempProduct.product_name="Non-OTC";
        tempProduct.description="";
        tempProduct.product_image="https://cdn3.iconfinder.com/data/icons/medical-clinic-icons/1250/prescription_icon_2-512.png";
        tempProduct.selectedVariant =selectedVariant;
        tempProduct.mVariants =new ArrayList<>();
        tempProduct.mVariants.add(selectedVariant);
        mCartData.put(tempProduct.product_code,tempProduct);
        Log.i("quantChange","size: "+mCartData.size());
        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());
    }
    /**
     * Patches the shown list in place. Each position whose product_code is in the cart gets the
     * cart's object, and the grid is then rebuilt.
     */
    private class cartUpdateLoader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Products not in the cart keep whatever object is already at their position, so a
            // product removed in the cart screen keeps its previous object.
            for (int i = 0; i < productsFilteredAL.size(); i++) {
                if (mCartData!=null){
                    if (mCartData.get(productsFilteredAL.get(i).product_code)!=null){
                        productsFilteredAL.set(i,mCartData.get(productsFilteredAL.get(i).product_code));
                    }
                }
            }
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            // A fresh adapter is built over the same list in a two-column grid, and the progress
            // dialog is dismissed afterwards.
            mAdapter = new ProductsAdapter(productsFilteredAL,getContext(),MedicalMerchant.this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            searchRV.setLayoutManager(gridLayoutManager);
            searchRV.setAdapter(mAdapter);
            DividerItemDecoration itemDecorator = new DividerItemDecoration(searchRV.getContext(), DividerItemDecoration.VERTICAL);
            itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
            progressDialog.dismiss();
        }
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
        @Override
        protected void onProgressUpdate(Void... values) {}
    }
    /**
     * Lists every product in every subcategory of the selected category, in subcategory order and
     * then product order. Callers run it only after isProductCategory returns true.
     */
    private class CategoryProductLoader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            productsFilteredAL=new ArrayList<>();
            // A product code that appears in several subcategories is added once for each
            // occurrence, each time as the cart's object if it is in the cart.
            for (int subCat = 0; subCat < selectedCategory.mSubCategoryAL.size(); subCat++) {
                for (int product = 0; product < selectedCategory.mSubCategoryAL.get(subCat).mProductAL.size(); product++) {
                    Log.i("getHyperlocalData",product +"   "+ selectedCategory.mSubCategoryAL.get(subCat).mProductAL.get(product).product_name);
                    if (mCartData!=null){
                        if (mCartData.get(selectedCategory.mSubCategoryAL.get(subCat).mProductAL.get(product).product_code)!=null){
                            productsFilteredAL.add(mCartData.get(selectedCategory.mSubCategoryAL.get(subCat).mProductAL.get(product).product_code));
                        }else {
                            productsFilteredAL.add(selectedCategory.mSubCategoryAL.get(subCat).mProductAL.get(product));
                        }
                    }else {
                        productsFilteredAL.add(selectedCategory.mSubCategoryAL.get(subCat).mProductAL.get(product));
                    }
                }
            }
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            mAdapter = new ProductsAdapter(productsFilteredAL,getContext(),MedicalMerchant.this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            searchRV.setLayoutManager(gridLayoutManager);
            searchRV.setAdapter(mAdapter);
            DividerItemDecoration itemDecorator = new DividerItemDecoration(searchRV.getContext(), DividerItemDecoration.VERTICAL);
            itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
            progressDialog.dismiss();
        }
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
        @Override
        protected void onProgressUpdate(Void... values) {}
    }
    /**
     * Lists only the selected subcategory's products, swapping in the cart's object for any
     * product already in the cart.
     */
    private class SubCategoryProductLoader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            productsFilteredAL=new ArrayList<>();
            for (int product = 0; product < selectedSubCategory.mProductAL.size(); product++) {
                Log.i("getHyperlocalData",product +"   "+ selectedSubCategory.mProductAL.get(product).product_name);
                if (mCartData!=null){
                    if (mCartData.get(selectedSubCategory.mProductAL.get(product).product_code)!=null){
                        productsFilteredAL.add(mCartData.get(selectedSubCategory.mProductAL.get(product).product_code));
                    }else {
                        productsFilteredAL.add(selectedSubCategory.mProductAL.get(product));
                    }
                }else {
                    productsFilteredAL.add(selectedSubCategory.mProductAL.get(product));
                }
            }
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            mAdapter = new ProductsAdapter(productsFilteredAL,getContext(),MedicalMerchant.this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            searchRV.setLayoutManager(gridLayoutManager);
            searchRV.setAdapter(mAdapter);
            DividerItemDecoration itemDecorator = new DividerItemDecoration(searchRV.getContext(), DividerItemDecoration.VERTICAL);
            itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
            progressDialog.dismiss();
        }
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
        @Override
        protected void onProgressUpdate(Void... values) {}
    }
    /**
     * Searches every vertical, category and subcategory for the text, without regard to the
     * current category. It shows no progress dialog.
     */
    private class SearchOperation extends AsyncTask<String, Void, String> {
        private String Search;
        SearchOperation(String search) {
            this.Search = search;
        }
        @Override
        protected String doInBackground(String... strings) {
            productsFilteredAL=new ArrayList<>();
            for (int vertical = 0; vertical < mVerticalAL.size(); vertical++) {
                for (int category = 0; category < mVerticalAL.get(vertical).mCategoryAL.size(); category++) {
                    for (int subCategory = 0; subCategory < mVerticalAL.get(vertical).mCategoryAL.get(category).mSubCategoryAL.size(); subCategory++) {
                        for (int product = 0; product < mVerticalAL.get(vertical).mCategoryAL.get(category).mSubCategoryAL.get(subCategory).mProductAL.size(); product++) {
                            HyperlocalVerticalData.Product tempProduct = mVerticalAL.get(vertical).mCategoryAL.get(category).mSubCategoryAL.get(subCategory).mProductAL.get(product);
                            // Matches are case-insensitive substrings of either product_name or
                            // brand_name. For example, "oil" matches a product whose name contains
                            // "Oil".
                            if (tempProduct.product_name.toLowerCase().contains(Search.toLowerCase()) || tempProduct.brand_name.toLowerCase().contains(Search.toLowerCase())) {
                                // The flag is written to the catalogue product itself. When the
                                // cart holds that code, the cart's entry is added instead and
                                // sorts by whatever flag that entry carries.
                                if (vertical==selectedVerticalIndex){
                                    tempProduct.isFromSelectedVertical=1;
                                }else {
                                    tempProduct.isFromSelectedVertical=0;
                                }
                                Log.i("getHyperlocalData",category+" "+subCategory+" "+product+" Match " + tempProduct.product_name);
                                if (mCartData!=null){
                                    if (mCartData.get(tempProduct.product_code)!=null){
                                        productsFilteredAL.add(mCartData.get(tempProduct.product_code));
                                    }else {
                                        productsFilteredAL.add(tempProduct);
                                    }
                                }else {
                                    productsFilteredAL.add(tempProduct);
                                }
                            }
                        }
                    }
                }
            }
            // products of the selected vertical first
            Collections.sort(productsFilteredAL, new SortBySelectedVertical());
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            // Search results always show the grid and hide the prescription container, even when
            // Non OTC is selected.
            nonOtcCont.setVisibility(View.GONE);
            searchRV.setVisibility(View.VISIBLE);
            mAdapter = new ProductsAdapter(productsFilteredAL,getContext(),MedicalMerchant.this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            searchRV.setLayoutManager(gridLayoutManager);
            searchRV.setAdapter(mAdapter);
            DividerItemDecoration itemDecorator = new DividerItemDecoration(searchRV.getContext(), DividerItemDecoration.VERTICAL);
            itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        }
        @Override
        protected void onPreExecute() {}
        @Override
        protected void onProgressUpdate(Void... values) {}
    }
    /**
     * Sorts in descending order of isFromSelectedVertical, so products from the selected vertical
     * come first. Collections.sort is stable, so for example flags 0,1,0,1 put both 1s first and
     * keep each group's traversal order.
     */
    class SortBySelectedVertical implements Comparator<HyperlocalVerticalData.Product> {
        @Override
        public int compare(HyperlocalVerticalData.Product a, HyperlocalVerticalData.Product b) {
            String selectedVertical=mVerticalAL.get(selectedVerticalIndex).name;
            return b.isFromSelectedVertical-a.isFromSelectedVertical;
        }
    }
}
