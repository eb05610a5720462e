/*
 * Shows one merchant's product catalogue, lets the user build a cart, and lets them attach a
 * photographed prescription. onCreateView fills the header from the static mMapData and saves the
 * merchant position and the device address into the ride status. About 300 ms later it posts the
 * catalogue request, and onResponse turns the reply into mVerticalAL with a Non OTC category
 * placed first. Category taps, sub-category taps and search text each rebuild productsFilteredAL
 * on a background task, putting cart copies in by product_code, and then rebind searchRV. Adapter
 * callbacks, the camera result and the cart screen change mCartData, and getListSummary recomputes
 * the footer from it.
 */
package com.syvitra.fragments.Delivery.MedicalMerchants;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.fragments.BottomTab;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.CategorySelectionEventListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.MerchantItemSelectionListener;
import com.syvitra.interfaces.SubCategorySelectionEventListener;
import com.syvitra.interfaces.addressResultListener;
import com.syvitra.spinkit.SpinKitView;
import com.google.android.gms.maps.model.LatLng;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class medical_direct extends Fragment implements View.OnClickListener,ApiResponseListener, MerchantItemSelectionListener, CategorySelectionEventListener, SubCategorySelectionEventListener {
    /**
     * Static slot that getInstance fills on first use; it holds a MedicalMerchant, not an instance
     * of this fragment.
     */
    private static MedicalMerchant mThis;
    private ImageView closeIV, categoryImage,prescription,favIV;
    private CircleImageView voiceSearchCIV,outletIV;
    private EditText searchItemET;
    private RecyclerView searchRV,categoryRV;
    private ConstraintLayout confirmOrderCL,nonOtcCont;
    private TextView merchantNameTV,merchantAddressTV,distanceTV,itemCountTV,itemCostTV,taxesLbl,viewCartTV;
    private ImageView arrowIV;
    private ProductsAdapter mAdapter;
    private VerticalCategoryAdapter mProductCategoryAdapter;
    private VerticalSubCategoryAdapter mProductSubCategoryAdapter;
    public HyperlocalVerticalData.Category selectedCategory;
    public HyperlocalVerticalData.SubCategory selectedSubCategory;
    private Button uploadButton;
    /**
     * Request code for the camera intent; onActivityResult only acts when the result comes back
     * with this same value.
     */
    final int  PC_IMAGE_REQUEST_CODE = 10;
    /**
     * Thumbnail taken from the camera result; it is shown in the prescription view and in
     * billPhotoPopup, and it stays set for the fragment's lifetime once captured.
     */
    public Bitmap mBitmapRC;
    /**
     * Set true by onActivityResult and cleared at the end of every onResume, so a photo adds a
     * cart entry at most once.
     */
    boolean isNewPrescription = false;
    /**
     * Replaced as a whole by createVerticalData. Search walks every vertical, while the category
     * strip and the sort only look at selectedVerticalIndex.
     */
    ArrayList<HyperlocalVerticalData> mVerticalAL = new ArrayList<>();
    /**
     * Assigned only inside the delayed runnable of hitApiDelayed, so it stays null until that
     * runnable has run; home() and the view-cart tap call through it.
     */
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Static, so every instance of this fragment sees the merchant most recently passed to
     * setMapData.
     */
    public static POI_Data mMapData;
    private ProgressDialogCustom progressDialog;
    /**
     * One handler serves both the favourite toggle and the catalogue load; onResponse tells the
     * replies apart by their tag string.
     */
    private ApiCallHandler confirmBookingApiCall;
    /**
     * Backing list of searchRV. Each loader assigns a new list in doInBackground and then builds a
     * fresh adapter over it in onPostExecute.
     */
    ArrayList<HyperlocalVerticalData.Product> productsFilteredAL = new ArrayList<>();
    /**
     * Cart keyed by product_code, so adding a product that is already there replaces its entry
     * instead of adding a second line. It stays null until the first add, clearCart or
     * receiveUpdateFromCart.
     */
    private HashMap<String,HyperlocalVerticalData.Product> mCartData;
    /**
     * Index into mVerticalAL used for the category strip, the search flag and the comparator; it
     * defaults to 0, the first vertical.
     */
    public int selectedVerticalIndex = 0;
    boolean togle = false;

    /**
     * Creates the shared MedicalMerchant on the first call and returns that same object on every
     * later call.
     */
    public static MedicalMerchant getInstance(){
        if(mThis == null)
            mThis = new MedicalMerchant();
        return mThis;
    }

    public medical_direct() {
        // Required empty public constructor
    }

    /**
     * A fresh empty map rather than null, so a summary computed afterwards counts 0 items and
     * hides the footer.
     */
    public void clearCart(){
        mCartData = new HashMap<>();
    }
    /**
     * Inflates the layout, binds the views and routes their taps to onClick. It then fills the
     * header, records the start and end points, installs the search watcher and finally schedules
     * the catalogue request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View viewMedical = inflater.inflate(R.layout.medical_stub_layer,container,false);

        merchantAddressTV = (TextView)viewMedical.findViewById(R.id.merchantAddress);
        merchantNameTV = (TextView)viewMedical.findViewById(R.id.merchantName);
        distanceTV = (TextView)viewMedical.findViewById(R.id.distanceTV);

        closeIV = (ImageView) viewMedical.findViewById(R.id.close);
        outletIV = (CircleImageView) viewMedical.findViewById(R.id.outletIV);
        favIV = (ImageView) viewMedical.findViewById(R.id.favIv);
        categoryImage = (ImageView) viewMedical.findViewById(R.id.categoryImage);
        voiceSearchCIV = (CircleImageView) viewMedical.findViewById(R.id.voiceSearch);
        searchItemET = (EditText) viewMedical.findViewById(R.id.searchItemET);
        searchRV = (RecyclerView) viewMedical.findViewById(R.id.searchRV);

        confirmOrderCL = (ConstraintLayout) viewMedical.findViewById(R.id.confirmOrderCL);
        itemCountTV = (TextView)viewMedical.findViewById(R.id.itemCount);
        itemCostTV = (TextView)viewMedical.findViewById(R.id.itemCost);
        taxesLbl = (TextView)viewMedical.findViewById(R.id.taxesLbl);
        viewCartTV = (TextView)viewMedical.findViewById(R.id.lblViewCart);
        arrowIV = (ImageView) viewMedical.findViewById(R.id.arrowIV);

        categoryRV = (RecyclerView)viewMedical.findViewById(R.id.categoryRV);
        nonOtcCont = (ConstraintLayout) viewMedical.findViewById(R.id.nonOtcCont);

        prescription = (ImageView) viewMedical.findViewById(R.id.prescription);
        uploadButton = (Button) viewMedical.findViewById(R.id.uploadButton);

        prescription.setOnClickListener(this);
        closeIV.setOnClickListener(this);
        favIV.setOnClickListener(this);
        voiceSearchCIV.setOnClickListener(this);
        confirmOrderCL.setOnClickListener(this);
        uploadButton.setOnClickListener(this);


        // Both objects belong to this view instance; ApiCallHandler reports back through this
        // fragment's onResponse and onError.
        progressDialog = new ProgressDialogCustom(getActivity());
        confirmBookingApiCall = new ApiCallHandler(getContext(),this);

        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
        // Read once here and written back after the merchant fields below are copied into it.
        RideStatusData rideStatusData = sharedPreferencesHandler.readRideStatus();

        // Without merchant data the header keeps its layout defaults and no location lookup
        // happens, but hitApiDelayed still requests a catalogue using its fixed merchant id.
        if(mMapData != null) {
            merchantNameTV.setText(mMapData.poi_name);
            // The distance is shown as the raw value plus a unit, e.g. 2.5 becomes "2.5 Km".
            distanceTV.setText(mMapData.Distance+" Km");
            setBackground(categoryImage, mMapData.CategoryID);
            Log.i("isFavourite",""+mMapData.isFavourite);
            if(mMapData.isFavourite){
                favIV.setImageResource(R.drawable.ic_favourite_active);
            }else {
                favIV.setImageResource(R.drawable.ic_favourite_inactive);
            }
            // Loads the outlet picture at most 120×120 pixels into outletIV; a failed load only
            // logs.
            imageRequest(mMapData.poi_image_url,120,120);
            // The Start_* fields take the merchant's address and coordinates, while the End_*
            // fields are filled below from the device location once it is reverse-geocoded.
            rideStatusData.Start_address = mMapData.address;
            rideStatusData.Start_lat = ""+mMapData.Lat;
            rideStatusData.Start_lon = ""+mMapData.Lon;
            Log.i("mMapData",""+mMapData.address);
            SharedPreferencesHandler sharedPreferencesHandler1 = new SharedPreferencesHandler(getContext());
            sharedPreferencesHandler1.saveRideStatus(rideStatusData);

            LocationHandler locationHandler = new LocationHandler(getContext());
            // A null location skips the geocoding, so End_* keeps whatever was saved before and no
            // dialog appears.
            final Location location = locationHandler.getNewLocation();
            if (location != null) {
                Log.i("AddressFinder-1", "loc not null");
                final LatLng mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // The dialog opened here is dismissed in onAddressRead whether or not the returned
                // address is valid.
                progressDialog.show();
                new AddressFinder(getContext(), mLatLng, new addressResultListener() {
                    @Override
                    public void onAddressRead(String Address) {
                        progressDialog.dismiss();
                        Log.i("AddressFinder-2","Address: "+Address);
                        // Only a valid address is stored. The ride status is read again from
                        // preferences so the Start_* values saved above are kept alongside the new
                        // End_* values.
                        if(GlobalMethods.isValidAddress(Address)) {
                            RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                            rideStatusData.End_address = Address;
                            rideStatusData.End_lat = "" + mLatLng.latitude;
                            rideStatusData.End_lon = "" + mLatLng.longitude;
                            SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
                            sharedPreferencesHandler.saveRideStatus(rideStatusData);
                            Log.i("AddressFinder-3",""+mMapData.address);
                            // The address label gets the merchant's Start_address, and it is
                            // filled only after a valid device address came back.
                            merchantAddressTV.setText(rideStatusData.Start_address.trim());
                        }
                    }
                }).execute();

            }else {
                Log.i("AddressFinder-1","loc null");
            }
        }


        // Reacts only after the text has changed; the other two callbacks do nothing.
        searchItemET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Three or more characters start a catalogue-wide search, e.g. "par" searches but
                // "pa" does not. Lengths 1 and 2 leave the current list alone.
                if(s.toString().length() >= 3){
                    new SearchOperation(s.toString()).execute();
                }

                // An emptied box restores the browse list: the selected sub-category if there is
                // one, otherwise the whole category, but nothing when the category is Non OTC or
                // none is selected.
                if(s.toString().length() == 0){
                    if(selectedSubCategory != null) {
                        new SubCategoryProductLoader().execute();
                    }else {
                       Log.i("CallProductLoader","search");
                       if(isProductCategory()) {
                           new CategoryProductLoader().execute();
                       }
                    }
                }
            }
        });

        // Runs last so the dialog and API handler created above exist when the delayed request
        // fires.
        hitApiDelayed();
        return viewMedical;
    }

    /**
     * False for no selection and for the code "c007", compared ignoring case. createVerticalData
     * gives the Non OTC entry that code, so only real product categories return true.
     */
    private boolean isProductCategory(){

        if(selectedCategory == null) {
            return false;
        }
        if(selectedCategory.code.compareToIgnoreCase("c007") != 0) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mBitmapRC != null) {
            prescription.setImageBitmap(mBitmapRC);
            // This adds the prescription only on the resume that follows its capture, so one
            // discarded from the cart stays out. Because the cart is keyed by product_code, the
            // prescription entry is never duplicated.
            if(isNewPrescription) {
                addPrescription();
            }
        }
        // Cleared on every resume so a later resume cannot add the prescription again.
        isNewPrescription = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.prescription :
                // The preview popup opens only after a photo exists; before that the tap does
                // nothing.
                if(mBitmapRC != null)
                    new billPhotoPopup(getActivity()).show();
                break;
            case R.id.uploadButton:
                // No output location is given, so the camera returns only a small thumbnail in the
                // "data" extra, which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PC_IMAGE_REQUEST_CODE);
                break;
            case R.id.close:
                home();
                break;

            case R.id.confirmOrderCL:
                // Passes the cart map itself to MedicalCart, then asks the host activity to switch
                // screens using code 173.
                Log.i("viewCart",""+mCartData.size());
                MedicalCart.getInstance().setData(mCartData);
                mFragmentToggleListener.doFragmentToggle(173);
            break;
            case R.id.favIv:
                // Favouriting needs a merchant id, so without merchant data the tap is ignored and
                // no dialog opens.
                if(mMapData == null) break;
                progressDialog.show();
                HashMap<String,String> reqFavTable = new HashMap<>();
                reqFavTable.put("customer_id",""+new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                reqFavTable.put("poi_id",""+mMapData.poi_id);
                // Sends the negated current flag as the text "true" or "false"; the icon only
                // changes once the reply arrives.
                reqFavTable.put("is_favourite",""+(!mMapData.isFavourite));
                confirmBookingApiCall.postRequest("https://api.example/favourite.php", reqFavTable, "favourite.php");
                break;
        }
    }

    @Override
    public void onResponse(String response, String tag) {
        if(tag.compareToIgnoreCase("favourite.php")==0){
            try {
                JSONObject reader = new JSONObject(response);
                // Only a response code of 1 counts as success; any other value leaves the cached
                // data and the icon unchanged.
                if(reader.getInt("response") == 1){
                    HyperlocalData hyperlocalData = new SharedPreferencesHandler(getContext()).readHyperlocalData();
                    String tempMapData = hyperlocalData.mapData;
                    // The cached map data is a JSON array of places; the loop looks for the entry
                    // whose poi_id matches this merchant, ignoring case.
                    JSONArray tempMapDataArr = new JSONArray(tempMapData);
                    for (int j = 0; j < tempMapDataArr.length(); j++) {
                        JSONObject poi2Obj = tempMapDataArr.getJSONObject(j);
                        if(poi2Obj.getString("poi_id").compareToIgnoreCase(mMapData.poi_id) == 0){
                            boolean isFavourite = poi2Obj.getBoolean("is_favourite");
                            Log.i("setFav","inLoop "+mMapData.poi_name+" oldStatus: "+isFavourite);
                            // The new state comes from flipping the cached value, not from the
                            // request. For example, cached false becomes true,
                            // mMapData.isFavourite becomes true, and the active icon is shown.
                            poi2Obj.put("is_favourite",(boolean)(!isFavourite));

                            tempMapDataArr.put(j,poi2Obj);
                            isFavourite = tempMapDataArr.getJSONObject(j).getBoolean("is_favourite");
                            Log.i("setFav","inLoop "+mMapData.poi_name+" newStatus: "+isFavourite);
                            mMapData.isFavourite = isFavourite;
                            if(isFavourite){
                                favIV.setImageResource(R.drawable.ic_favourite_active);
                            }else {
                                favIV.setImageResource(R.drawable.ic_favourite_inactive);
                            }

                            // Reads a fresh copy and replaces only its mapData, so the other
                            // cached fields stay as read.
                            hyperlocalData = new SharedPreferencesHandler(getContext()).readHyperlocalData();
                            hyperlocalData.mapData = tempMapDataArr.toString();
                            hyperlocalData.thelaCats = hyperlocalData.thelaCats;
                            hyperlocalData.merchantCats = hyperlocalData.merchantCats;

                            // Tells other screens that the map data changed, carrying the current
                            // bottom tab and category so they can keep that selection.
                            Intent intent = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");
                            intent.putExtra("selectedTab", BottomTab.selectedTab);
                            intent.putExtra("selectedCategory", BottomTab.selectedCategory);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                            // Saving can throw NullPointerException; it is caught and logged so
                            // the favourite update on screen still stands.
                            try {
                                new SharedPreferencesHandler(getContext()).saveHyperlocalData(hyperlocalData);
                            }catch (NullPointerException nexp){
                                Log.i("npExcep",nexp.getMessage());
                                nexp.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(tag.compareToIgnoreCase("t_new.php") == 0) {
            try {
                JSONObject reader = new JSONObject(response);
                int resCode = reader.getInt("response");
                if(resCode == 1){
                    try {
                        JSONArray categories = reader.getJSONArray("data");
                        if(categories.length() > 0) {
                            createVerticalData(categories);
                            // createVerticalData selects Non OTC, so the upload container is shown
                            // and the product grid is hidden to match.
                            setCategoryData();
                            nonOtcCont.setVisibility(View.VISIBLE);
                            searchRV.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs for every tag, which also closes the dialog opened by hitApiDelayed or by the
        // favourite tap.
        progressDialog.dismiss();
    }

    /**
     * Compares each vertical code with the decimal text of code, ignoring case; the last match
     * wins, and no match falls back to 0. For example, 5 matches "5" but not "05".
     */
    private void setSelectedVertical(int code){
        boolean isSet = false;
        for (int j = 0; j < mVerticalAL.size(); j++) {
            if (mVerticalAL.get(j).code.compareToIgnoreCase("" + code) == 0) {
                selectedVerticalIndex = j;
                isSet = true;
            }
        }
        if(!isSet){
            selectedVerticalIndex = 0;
        }
    }
    String testJA = "[{\"vertical_code\":\"xx01\",\"vertical_name\":\"Groceries\",\"vertical_image\":\"\",\"categories\":[{\"category_name\":\"Kitchen\",\"category_code\":\"cat_01\",\"category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"sub_categories\":[{\"sub_category_code\":\"cat01\",\"sub_category_name\":\"CokingOil\",\"sub_category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"products\":[{\"product_code\":\"prod01\",\"brand_name\":\"PMark\",\"product_name\":\"PMarkMustardOil\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var01\",\"variant_description\":\"100ML\",\"Price\":\"100\"}]},{\"product_code\":\"prod02\",\"brand_name\":\"Fortune\",\"product_name\":\"FortuneMustardOil\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var02\",\"variant_description\":\"100ML\",\"Price\":\"120\"}]}]},{\"sub_category_code\":\"cat01\",\"sub_category_name\":\"Spices\",\"sub_category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"products\":[{\"product_code\":\"prod01\",\"brand_name\":\"Catch\",\"product_name\":\"CatchBlackPepper\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var01\",\"variant_description\":\"100Gm\",\"Price\":\"100\"}]},{\"product_code\":\"prod02\",\"brand_name\":\"Catch\",\"product_name\":\"CatchRedPepper\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var02\",\"variant_description\":\"100Gm\",\"Price\":\"120\"}]}]}]},{\"category_name\":\"Cosmetics\",\"category_code\":\"cat_01\",\"category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"sub_categories\":[{\"sub_category_code\":\"cat01\",\"sub_category_name\":\"All\",\"sub_category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\",\"products\":[{\"product_code\":\"prod01\",\"brand_name\":\"Catch\",\"product_name\":\"CatchBlackPepper\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var01\",\"variant_description\":\"100Gm\",\"Price\":\"100\"}]},{\"product_code\":\"prod02\",\"brand_name\":\"Catch\",\"product_name\":\"CatchRedPepper\",\"description\":\"100%organichairoil\",\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\",\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\",\"Variants\":[{\"variant_code\":\"prod01_var02\",\"variant_description\":\"100Gm\",\"Price\":\"120\"}]}]}]}]}]";
    /**
     * Rebuilds mVerticalAL from scratch, one HyperlocalVerticalData per JSON object, in the
     * array's order.
     */
    private void createVerticalData(JSONArray categories1) throws JSONException {
        Log.i("createVerticalData",categories1.toString());
        mVerticalAL = new ArrayList<>();
        for (int j = 0; j < categories1.length(); j++) {
            JSONObject ch = categories1.getJSONObject(j);
            HyperlocalVerticalData cat = new HyperlocalVerticalData().getJavaObject(ch);
            mVerticalAL.add(cat);
        }

        // Prepend a "Non OTC" category for prescription uploads to the first vertical
        HyperlocalVerticalData.Category hlc1 = new HyperlocalVerticalData.Category();
        hlc1.code = "c007";
        hlc1.name = "Non OTC";
        hlc1.isSelected = true;
        hlc1.image = "https://cdn3.iconfinder.com/data/icons/medical-clinic-icons/1250/prescription_icon_2-512.png";

        // The Non OTC entry goes in at index 0 of the first vertical only. This needs at least one
        // vertical in the response, so onResponse skips loading when the "data" array is empty.
        mVerticalAL.get(0).mCategoryAL.add(0,hlc1);
        // Starting on Non OTC with no sub-category means clearing the search box reloads nothing
        // until a product category is chosen.
        selectedCategory = hlc1;
        selectedSubCategory = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("lifeCycle","onActivityResult "+new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus);
        Log.i("onActivityResult",""+resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PC_IMAGE_REQUEST_CODE) {
                Bundle extras = data.getExtras();
                 mBitmapRC = (Bitmap) extras.get("data");
                prescription.setImageBitmap(mBitmapRC);
                // Defers the cart entry to onResume, which calls addPrescription and then clears
                // this flag.
                isNewPrescription = true;
            }
        }
    }

    @Override
    public void onError(String error, String tag) {
        Log.i("onError","" +error);
        progressDialog.dismiss();
        Toast.makeText(getContext(),"Error occoured while completing your request, please try again...",Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the merchant statically for the next onCreateView and empties the cart so items from
     * a previous merchant do not carry over.
     */
    public void setMapData(POI_Data mapData) {
        medical_direct.mMapData = mapData;
        clearCart();
    }

    /**
     * Queues an image request that decodes the bitmap within width×height using CENTER_INSIDE and
     * RGB_565, under the queue tag "ImageLoader". Success sets outletIV; failure only logs the URL
     * and the error.
     */
    private void imageRequest(final String imageURL,int width,int height){
        ImageRequest imageRequest = new ImageRequest(imageURL,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bm) {
                       outletIV.setImageBitmap(bm);
                    }
                },width, height,ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("imageRequest", "#Error#  ImageLoader  "+imageURL+" ###");
                Log.d("imageRequest", "Error->"+error.toString());
                Log.d("imageRequest", "Error->"+error.networkResponse);
            }
        });
        SyvitraApplication.getInstance().addToRequestQueue(imageRequest, "ImageLoader");
    }

    /**
     * Picks an icon by category id and defaults to the medical icon for unlisted ids. For example,
     * 150 shows ic_medical and 0 shows the active favourite icon.
     */
    private void setBackground(ImageView icon,int mRoomId){
        Drawable mDrawableOTP;
        mDrawableOTP= getResources().getDrawable(R.drawable.ic_medical);
        if(mRoomId == 100) {
            mDrawableOTP= getResources().getDrawable(R.drawable.ic_medical);
        }else if(mRoomId == 101) {
            mDrawableOTP= getResources().getDrawable(R.drawable.ic_food);
        }else if(mRoomId == 102) {
            mDrawableOTP= getResources().getDrawable(R.drawable.ic_grocery);
        }else if(mRoomId == 103) {
            mDrawableOTP= getResources().getDrawable(R.drawable.ic_stationary);
        }else if(mRoomId == 104) {
            mDrawableOTP= getResources().getDrawable(R.drawable.ic_dairy);
        }else if(mRoomId == 105) {
            mDrawableOTP= getResources().getDrawable(R.drawable.ic_others);
        }else if(mRoomId == 199) {
            mDrawableOTP= getResources().getDrawable(R.drawable.ic_local_thela);
        }else if(mRoomId == 200) {
            mDrawableOTP= getResources().getDrawable(R.drawable.ic_tea);
        }else if(mRoomId == 201) {
            mDrawableOTP= getResources().getDrawable(R.drawable.ic_omlet);
        }else if(mRoomId == 202) {
            mDrawableOTP= getResources().getDrawable(R.drawable.ic_maggi);
        }else  if(mRoomId == 0) {
            mDrawableOTP= getResources().getDrawable(R.drawable.ic_favourite_active);
        }
        icon.setImageDrawable(mDrawableOTP);
    }
    /**
     * Chooses the close behaviour from the last saved ride status. Any status outside the five
     * listed codes sends toggle codes 101 and then 151 to the host; a listed status broadcasts a
     * bottom-tab selection of -1 instead.
     */
    private void home(){
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
        int lastStatus = rideStatusData.rideSatus;
        if(
                (lastStatus != 101) &&
                        (lastStatus != 102)&&
                        (lastStatus != 151) &&
                        (lastStatus != 5100) &&
                        (lastStatus != 251)
        ) {
            Log.i("homeTap", "showCurrent: "+lastStatus);
            mFragmentToggleListener.doFragmentToggle(101);
            mFragmentToggleListener.doFragmentToggle(151);
        }else {
            Log.i("homeTap", "showClubbed: "+lastStatus);
            Intent intent = new Intent("com.syvitra.madhatters.SET_BOTTOM_TAB_SELECTION");
            intent.putExtra("selectedTab", -1);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Takes the cart screen's map object itself, without copying, then refreshes the footer and
     * swaps cart copies into the visible list.
     */
    public void receiveUpdateFromCart(HashMap<String,HyperlocalVerticalData.Product> mProductList) {
        this.mCartData = mProductList;
        getListSummary();
        new cartUpdateLoader().execute();
    }

    /**
     * Replaces each visible product that is in the cart with the cart's object, so tiles show cart
     * quantities; products not in the cart keep their current object.
     */
    private class cartUpdateLoader extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute(){
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            for (int i = 0; i < productsFilteredAL.size(); i++) {
                if(mCartData != null && mCartData.get(productsFilteredAL.get(i).product_code) != null)
                    productsFilteredAL.set(i,mCartData.get(productsFilteredAL.get(i).product_code));
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // A new adapter over the updated list, laid out as a two-column grid.
            mAdapter = new ProductsAdapter(productsFilteredAL,getContext(),medical_direct.this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            GridLayoutManager mLayoutManagerGrid = new GridLayoutManager(getActivity(), 2);
            searchRV.setLayoutManager(mLayoutManagerGrid);
            searchRV.setAdapter(mAdapter);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                    searchRV.getContext(),
                    DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
            progressDialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    @Override
    public void onItemSelected(HyperlocalVerticalData.Product HyperlocalVerticalData) {
        if(mCartData == null) {
            Log.i("quantChange", "new");
            mCartData = new HashMap<>();
        }
        Log.i("quantChange", "key: "+HyperlocalVerticalData.product_code);
        // The map is created here on first use, so a cart tap works even before clearCart or
        // setMapData has run.
        mCartData.put(HyperlocalVerticalData.product_code,HyperlocalVerticalData);
        Log.i("quantChange", "size: "+mCartData.size());
        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onItemRemoved(HyperlocalVerticalData.Product HyperlocalVerticalData) {
        mCartData.remove(HyperlocalVerticalData.product_code);
        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());
        Log.i("quantChange", "size: "+mCartData.size());
    }

    @Override
    public void onCategorySelected(HyperlocalVerticalData.Category category) {
        selectedCategory = category;
        selectedSubCategory = null;
        if(isProductCategory()){
            nonOtcCont.setVisibility(View.GONE);
            searchRV.setVisibility(View.VISIBLE);
            Log.i("getItemCount", "onCategorySelected : "+selectedCategory.mSubCategoryAL.size());
            setSubCategoryData();
            Log.i("CallProductLoader","onCategorySelected");
            new CategoryProductLoader().execute();
        }else {
            nonOtcCont.setVisibility(View.VISIBLE);
            searchRV.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCategoryUnSelected() {
        setCategoryData();
    }

    /**
     * Flattens every sub-category's products in order, putting in cart copies by product_code. For
     * example, sub-categories with 2 and 3 products give 5 tiles.
     */
    private class CategoryProductLoader extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute(){
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            productsFilteredAL = new ArrayList<>();
            for (int i = 0; i < selectedCategory.mSubCategoryAL.size(); i++) {
                for (int j = 0; j < selectedCategory.mSubCategoryAL.get(i).mProductAL.size(); j++) {
                    Log.i("getHyperlocalData",j+"   "+selectedCategory.mSubCategoryAL.get(i).mProductAL.get(j).product_name);
                    if(mCartData != null && mCartData.get(selectedCategory.mSubCategoryAL.get(i).mProductAL.get(j).product_code) != null)
                    productsFilteredAL.add(mCartData.get(selectedCategory.mSubCategoryAL.get(i).mProductAL.get(j).product_code));
                    else
                        productsFilteredAL.add(selectedCategory.mSubCategoryAL.get(i).mProductAL.get(j));
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Rebinds searchRV with a new two-column grid adapter and closes the dialog opened in
            // onPreExecute.
            mAdapter = new ProductsAdapter(productsFilteredAL,getContext(),medical_direct.this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            GridLayoutManager mLayoutManagerGrid = new GridLayoutManager(getActivity(), 2);
            searchRV.setLayoutManager(mLayoutManagerGrid);
            searchRV.setAdapter(mAdapter);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                    searchRV.getContext(),
                    DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
            progressDialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    @Override
    public void onSubCategorySelected(HyperlocalVerticalData.SubCategory subCategory) {
        selectedSubCategory = subCategory;
        new SubCategoryProductLoader().execute();
    }
    /**
     * Same as CategoryProductLoader, but for the products of selectedSubCategory alone.
     */
    private class SubCategoryProductLoader extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute(){
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            productsFilteredAL = new ArrayList<>();
            for (int j = 0; j < selectedSubCategory.mProductAL.size(); j++) {
                Log.i("getHyperlocalData",j+"   "+selectedSubCategory.mProductAL.get(j).product_name);
                if(mCartData != null && mCartData.get(selectedSubCategory.mProductAL.get(j).product_code) != null)
                    productsFilteredAL.add(mCartData.get(selectedSubCategory.mProductAL.get(j).product_code));
                else
                    productsFilteredAL.add(selectedSubCategory.mProductAL.get(j));
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            mAdapter = new ProductsAdapter(productsFilteredAL,getContext(),medical_direct.this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            GridLayoutManager mLayoutManagerGrid = new GridLayoutManager(getActivity(), 2);
            searchRV.setLayoutManager(mLayoutManagerGrid);
            searchRV.setAdapter(mAdapter);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                    searchRV.getContext(),
                    DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
            progressDialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Totals quantity and quantity×Price over the cart, casting the running cost to int at each
     * step. For example, 2×100 plus 1×120 gives 3 items and 320, shown as "3 items in cart". The
     * prescription line adds 1 item and no cost.
     */
    private void getListSummary(){
        int counter = 0;
        int cost = 0;
        for (HashMap.Entry<String, HyperlocalVerticalData.Product> entry : mCartData.entrySet()) {
            HyperlocalVerticalData.Product tempP = entry.getValue();
            counter += tempP.selectedVariant.quantity;
            cost = (int)(cost + tempP.selectedVariant.quantity*tempP.selectedVariant.Price);
            Log.i("getListSummary2",tempP.product_name);
            Log.i("getListSummary2", "key- "+entry.getKey());
        }
        // An empty cart, or one whose quantities are all 0, hides the footer.
        if(counter == 0){
            confirmOrderCL.setVisibility(View.GONE);
        }else {
            confirmOrderCL.setVisibility(View.VISIBLE);
            // Only a count of exactly 1 uses the singular "item".
            if(counter > 1)
            itemCountTV.setText(counter+" items in cart");
            else
                itemCountTV.setText(counter+" item in cart");
            itemCostTV.setText(getString(R.string.Rs)+" "+cost);
        }
    }

    /**
     * Searches every vertical, not just the selected one. It matches the text as a substring of
     * product name or brand, ignoring case, then sorts the results. No progress dialog is shown.
     */
    private class SearchOperation extends AsyncTask<String, Void, String> {
        private  String Search = "";
        SearchOperation(String Search){
            this.Search = Search;
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            productsFilteredAL = new ArrayList<>();

          for (int k=0;k<mVerticalAL.size();k++){
              for (int i = 0; i < mVerticalAL.get(k).mCategoryAL.size(); i++) {
                  for (int j = 0; j < mVerticalAL.get(k).mCategoryAL.get(i).mSubCategoryAL.size(); j++) {
                      for (int l = 0; l < mVerticalAL.get(k).mCategoryAL.get(i).mSubCategoryAL.get(j).mProductAL.size(); l++) {
                              HyperlocalVerticalData.Product e = mVerticalAL.get(k).mCategoryAL.get(i).mSubCategoryAL.get(j).mProductAL.get(l);

                          if (e.product_name.toLowerCase().contains(Search.toLowerCase()) ||
                                  (e.brand_name.toLowerCase().contains(Search.toLowerCase()))
                          ) {
                              // The flag is written onto the catalogue product itself, so it keeps
                              // its value until a later search matches it again.
                              if(k == selectedVerticalIndex) {
                                  e.isFromSelectedVertical = 1;
                              }else {
                                  e.isFromSelectedVertical = 0;
                              }
                              Log.i("getHyperlocalData", i + " " + j + " " + l + " Match " + e.product_name);
                              // A product already in the cart is shown through its cart copy, so
                              // the result keeps the chosen quantity.
                              if (mCartData != null && mCartData.get(e.product_code) != null)
                                  productsFilteredAL.add(mCartData.get(e.product_code));
                              else
                                  productsFilteredAL.add(e);
                          }
                      }
                  }

              }
          }
            // Collections.sort is stable, so results from the selected vertical come first and
            // each group keeps its catalogue order. For example, flags [0,1,0,1] end up as
            // [1,1,0,0].
            Collections.sort(productsFilteredAL, new SortBySelectedVertical());
            return "Executed";
        }


        @Override
        protected void onPostExecute(String result) {

            // Search results always show the grid and hide the Non OTC container, even when
            // nothing matched.
            nonOtcCont.setVisibility(View.GONE);
            searchRV.setVisibility(View.VISIBLE);
            mAdapter = new ProductsAdapter(productsFilteredAL,getContext(),medical_direct.this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            GridLayoutManager mLayoutManagerGrid = new GridLayoutManager(getActivity(), 2);
            searchRV.setLayoutManager(mLayoutManagerGrid);
            searchRV.setAdapter(mAdapter);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                    searchRV.getContext(),
                    DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }
    /**
     * Orders products by descending isFromSelectedVertical. Because the flags are only 0 or 1, the
     * difference is -1, 0 or 1 and cannot overflow.
     */
    class SortBySelectedVertical implements Comparator<HyperlocalVerticalData.Product> {
        @Override
        public int compare(HyperlocalVerticalData.Product a, HyperlocalVerticalData.Product b) {
            String SelectedVertical = mVerticalAL.get(selectedVerticalIndex).name;
            return (b.isFromSelectedVertical - a.isFromSelectedVertical) ;
        }
    }

    /**
     * Waits 300 ms on a Handler created on the main thread, then posts the customer id and
     * merchant id under the tag "t_new.php". Without merchant data a fixed merchant id is sent
     * instead.
     */
    private void hitApiDelayed(){
        if(mMapData != null) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    progressDialog.show();
                    HashMap<String,String> reqFavTable = new HashMap<>();
                    reqFavTable.put("customer_id",""+new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                    reqFavTable.put("merchant_id",""+mMapData.poi_id);
                    confirmBookingApiCall.postRequest("https://api.example/t_new.php", reqFavTable, "t_new.php");
                    try {
                        // The host activity becomes the toggle listener here; if the cast fails
                        // the field stays null.
                        mFragmentToggleListener = (FragmentToggleListener) getActivity();
                    } catch (ClassCastException e) {
                    }
                }}, 300);
        }else{
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    progressDialog.show();
                    HashMap<String,String> reqFavTable = new HashMap<>();
                    reqFavTable.put("customer_id",""+new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                    reqFavTable.put("merchant_id","bhm00011");
                    confirmBookingApiCall.postRequest("https://api.example/t_new.php", reqFavTable, "t_new.php");
                    try {
                        mFragmentToggleListener = (FragmentToggleListener) getActivity();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }}, 300);
        }
    }

    /**
     * Shows the categories of the selected vertical in categoryRV as a horizontal strip.
     */
    private void  setCategoryData(){
        mProductCategoryAdapter = new VerticalCategoryAdapter(mVerticalAL.get(selectedVerticalIndex).mCategoryAL,getActivity(),this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRV.setLayoutManager(mLayoutManager);
        categoryRV.setAdapter(mProductCategoryAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                categoryRV.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
    }

    /**
     * Reuses categoryRV, replacing the category strip with the sub-categories of selectedCategory;
     * onCategoryUnSelected puts the categories back.
     */
    private void  setSubCategoryData(){
        mProductSubCategoryAdapter = new VerticalSubCategoryAdapter(selectedCategory,selectedCategory.mSubCategoryAL,getContext(),this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRV.setLayoutManager(mLayoutManager);
        categoryRV.setAdapter(mProductSubCategoryAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                categoryRV.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
    }
    /**
     * Adds one synthetic cart line with the fixed code "prescription", price 0 and quantity 1.
     * Because of that fixed key, repeated captures replace the line instead of adding new ones.
     */
    private void addPrescription() {
        if(mCartData == null) {
            mCartData = new HashMap<>();
        }
        HyperlocalVerticalData.Variant variant = new HyperlocalVerticalData.Variant();
        variant.variant_code = "";
        variant.variant_description = "";
        variant.Price = 0;
        variant.quantity = 1;

        HyperlocalVerticalData.Product hlp1 = new HyperlocalVerticalData.Product();
        hlp1.product_code = "prescription";
        hlp1.brand_name = "Prescription";
        hlp1.product_name = "Non-OTC";
        hlp1.description = "";
        hlp1.product_image = "https://cdn3.iconfinder.com/data/icons/medical-clinic-icons/1250/prescription_icon_2-512.png";
        hlp1.selectedVariant = variant;
        hlp1.mVariants = new ArrayList<>();
        hlp1.mVariants.add(variant);

        mCartData.put(hlp1.product_code,hlp1);

        Log.i("quantChange", "size: "+mCartData.size());
        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());
    }

    /**
     * Dialog that previews the captured prescription; the spinner and confirm button are hidden,
     * so closing is the only action.
     */
    public class billPhotoPopup extends Dialog implements
            View.OnClickListener {
        private ImageView invoiceIV,closeIV;
        private Button confirmBillBT;
        private Dialog d;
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
            SpinKitView spinKitView = (SpinKitView) findViewById(R.id.spin_kit);
            confirmBillBT = (Button) findViewById(R.id.confirmBillBT);

            spinKitView.setVisibility(View.GONE);

            closeIV.setOnClickListener(this);
            confirmBillBT.setOnClickListener(this);
            confirmBillBT.setVisibility(View.GONE);

            // Shows the fragment's mBitmapRC as it is when the dialog is created.
            invoiceIV.setImageBitmap(mBitmapRC);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.closeIV:
                    dismiss();
                    break;
            }
        }
    }
}
