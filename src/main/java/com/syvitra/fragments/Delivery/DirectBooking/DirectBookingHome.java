/*
 * Shows a product catalog grouped as verticals, categories and sub-categories, lets the user build
 * a cart, and opens the cart screen. After the view is built, a delayed POST fetches the catalog;
 * onResponse parses it into mVerticalAL, picks the vertical matching BottomTab's selected code,
 * and fills a horizontal strip with categories and then sub-categories. Choosing a category or
 * sub-category, or typing a query, starts an AsyncTask that rebuilds the product list on a worker
 * thread and binds it to a two-column grid in onPostExecute. Cart state lives in mCartData, keyed
 * by product code, and every loader swaps catalog products for their cart copies so the grid shows
 * chosen quantities. getListSummary turns the cart into the bottom bar's item count and total.
 */
package com.syvitra.fragments.Delivery.DirectBooking;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
 * Listens for its own clicks, for ApiCallHandler replies, and for selection events from the
 * product, category and sub-category adapters, each of which is given this fragment when it is
 * created.
 */
public class DirectBookingHome extends Fragment implements View.OnClickListener, ApiResponseListener, MerchantItemSelectionListener, CategorySelectionEventListener, SubCategorySelectionEventListener {

    private TextView merchantAddressTV, merchantNameTV, distanceTV;
    private ImageView closeIV, arrowIV, categoryImage;
    private CircleImageView outletIV, voiceSearchCIV;
    private ImageView favIV;
    private EditText searchItemET;
    private RecyclerView searchRV, categoryRV;
    private ProgressDialogCustom progressDialog;
    private ConstraintLayout confirmOrderCL;
    private TextView itemCountTV, itemCostTV, taxesLbl, viewCartTV;
    private TextView verticalDropDown;
    /**
     * Sends the catalog request; replies come back to onResponse or onError together with the key
     * passed to postRequest.
     */
    private ApiCallHandler confirmBookingApiCall;
    /**
     * Cart keyed by product_code. It stays null until the first onItemSelected unless clearCart or
     * receiveUpdateFromCart sets it. Adding a product whose code is already present replaces the
     * old entry, so products sharing a code share one cart slot.
     */
    private HashMap<String, HyperlocalVerticalData.Product> mCartData;
    /**
     * Parsed catalog tree: each vertical holds mCategoryAL, each category holds mSubCategoryAL,
     * and each sub-category holds mProductAL. createVerticalData replaces it wholesale, and it
     * stays empty until the catalog reply arrives.
     */
    ArrayList<HyperlocalVerticalData> mVerticalAL = new ArrayList<>();
    /**
     * Reassigned inside each loader's doInBackground; each loader shows the list it built, so
     * whichever loader finished last decides what the grid shows.
     */
    ArrayList<HyperlocalVerticalData.Product> productsFilteredAL = new ArrayList<>();
    /**
     * Each of these adapters is replaced by a new instance whenever its list is rebuilt, rather
     * than being updated in place.
     */
    private ProductsAdapter mAdapter;
    private VerticalCategoryAdapter mProductCategoryAdapter;
    private VerticalSubCategoryAdapter mProductSubCategoryAdapter;

    /**
     * Assigned only in hitApiDelayed, by casting the host activity. The close and view-cart clicks
     * depend on that delayed step having run.
     */
    private FragmentToggleListener mFragmentToggleListener;

    /**
     * Index into mVerticalAL. Search uses it to rank matches, and setCategoryData uses it to pick
     * which category list to show.
     */
    public int selectedVerticalIndex = 0;
    public HyperlocalVerticalData.Category selectedCategory;
    /**
     * Null while a whole category is shown; afterTextChanged checks this to choose which loader
     * restores the list when the search box is emptied.
     */
    public HyperlocalVerticalData.SubCategory selectedSubCategory;

    private static DirectBookingHome mThis;

    /**
     * Returns one shared instance, created on the first call and kept in a static field, so
     * repeated calls see the same cart and selections.
     */
    public static DirectBookingHome getInstance() {
        if (mThis == null)
            mThis = new DirectBookingHome();
        return mThis;
    }

    public void clearCart() {
        // Replaces the map with a new empty one instead of emptying the old map in place.
        mCartData = new HashMap<>();
    }

    /**
     * Kept public and argument-free so the framework can re-create the fragment.
     */
    public DirectBookingHome() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read only for logging here; onResponse reads the same value again to choose the vertical
        // once the catalog exists.
        int verticalId = BottomTab.getInstance().selectedCategory;
        Log.i("selectedVertical", "" + verticalId);
        View view = inflater.inflate(R.layout.fragment_direct_booking_home, container, false);
        merchantAddressTV = view.findViewById(R.id.merchantAddress);
        merchantNameTV = view.findViewById(R.id.merchantName);
        distanceTV = view.findViewById(R.id.distanceTV);
        closeIV = view.findViewById(R.id.close);
        outletIV = view.findViewById(R.id.outletIV);
        favIV = view.findViewById(R.id.favIv);
        categoryImage = view.findViewById(R.id.categoryImage);
        voiceSearchCIV = view.findViewById(R.id.voiceSearch);
        searchItemET = view.findViewById(R.id.searchItemET);
        searchRV = view.findViewById(R.id.searchRV);
        confirmOrderCL = view.findViewById(R.id.confirmOrderCL);
        itemCountTV = view.findViewById(R.id.itemCount);
        itemCostTV = view.findViewById(R.id.itemCost);
        taxesLbl = view.findViewById(R.id.taxesLbl);
        viewCartTV = view.findViewById(R.id.lblViewCart);
        arrowIV = view.findViewById(R.id.arrowIV);
        categoryRV = view.findViewById(R.id.categoryRV);
        verticalDropDown = view.findViewById(R.id.verticalDropDown);

        // Only these five views react to clicks; onClick dispatches on the view ID.
        closeIV.setOnClickListener(this);
        favIV.setOnClickListener(this);
        voiceSearchCIV.setOnClickListener(this);
        confirmOrderCL.setOnClickListener(this);
        verticalDropDown.setOnClickListener(this);

        // Shared by the geocoding step, the catalog request and three of the four loaders; each of
        // those paths dismisses it when it finishes.
        progressDialog = new ProgressDialogCustom(getActivity());

        confirmBookingApiCall = new ApiCallHandler(getContext(), this);

        RideStatusData ridestatusdata = new SharedPreferencesHandler(getContext()).readRideStatus();
        new SharedPreferencesHandler(getContext()).saveRideStatus(ridestatusdata);

        // Reverse-geocodes the current location, when one is available, and stores the result as
        // the end point of the saved ride status. With no location, nothing is stored and no
        // dialog is shown.
        Location location = new LocationHandler(getContext()).getNewLocation();
        if (location != null) {
            Log.i("AddressFinder-1", "loc not null");
            final LatLng mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            progressDialog.show();
            AddressFinder locationTask = new AddressFinder(getContext(),
                    mLatLng, new addressResultListener() {
                @Override
                public void onAddressRead(String address) {
                    progressDialog.dismiss();
                    if (GlobalMethods.isValidAddress(address)) {
                        // Re-reads the ride status inside the callback instead of reusing the copy
                        // read earlier, so changes saved while the lookup ran are kept.
                        // Coordinates are stored as strings, e.g. 12.5 becomes "12.5", and
                        // addresses failing isValidAddress leave the status unchanged.
                        RideStatusData ridestatusdata = new SharedPreferencesHandler(getContext()).readRideStatus();
                        ridestatusdata.End_address = address;
                        ridestatusdata.End_lat = mLatLng.latitude + "";
                        ridestatusdata.End_lon = mLatLng.longitude + "";
                        new SharedPreferencesHandler(getContext()).saveRideStatus(ridestatusdata);
                    }

                }
            });
            locationTask.execute();
        } else {
            Log.i("AddressFinder-1", "loc null");
        }


        //On Text Change
        searchItemET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Queries of three or more characters search the whole catalog, and each keystroke
                // at that length starts a new SearchOperation. One or two characters change
                // nothing: typing "pep" starts a search, and deleting back to "pe" leaves the
                // "pep" results on screen.
                if (editable.toString().length() >= 3) {
                    new SearchOperation(editable.toString()).execute();
                }
                // Clearing the box restores the browse list: the selected sub-category's products
                // if one is chosen, otherwise the whole selected category.
                if (editable.toString().length() == 0) {
                    if (selectedSubCategory != null)
                        new SubCategoryProductLoader().execute();
                    else
                        new CategoryProductLoader().execute();


                }
            }
        });

        // Starts the catalog request after a short delay; the reply drives the rest of the screen
        // setup.
        hitApiDelayed();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setPopUpWindow() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.stub_poi, null);

        PopupWindow popup = new PopupWindow(view, 300, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                mFragmentToggleListener.doFragmentToggle(1500);
                break;
            // Lists every vertical by name. The chosen title is mapped back to an index with
            // getVerticalIndex, so if two verticals share a name, the first one is always
            // selected.
            case R.id.verticalDropDown:
                PopupMenu popup = new PopupMenu(getActivity(), verticalDropDown);
                /** Adding menu items to the popumenu */
                for (int i = 0; i < mVerticalAL.size(); i++) {
                    popup.getMenu().add(mVerticalAL.get(i).name);
                }

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        verticalDropDown.setText(item.getTitle());
                        setVertical(getVerticalIndex(item.getTitle().toString()));
                        return true;
                    }
                });
                popup.show();
                break;
            case R.id.confirmOrderCL:
                // Hands the current cart map to the cart screen before switching to it. mCartData
                // must be non-null here, which holds once an item has been added or clearCart has
                // run.
                Log.i("viewCart", "" + mCartData.size());
                DirectBookingCart.getInstance().setData(mCartData);
                mFragmentToggleListener.doFragmentToggle(1502);
                break;
            case R.id.voiceSearch:
                try {
                    // Rebuilds mVerticalAL from the embedded testJA JSON. On a parse error, the
                    // list may hold only the verticals parsed before the failure.
                    createVerticalData(new JSONArray(testJA));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Matches names case-insensitively and returns the first hit, or -1 when no vertical has that
     * name. Lower-casing before compareToIgnoreCase does not change the result.
     */
    private int getVerticalIndex(String title) {
        for (int i = 0; i < mVerticalAL.size(); i++) {
            if (mVerticalAL.get(i).name.toLowerCase().compareToIgnoreCase(title) == 0)
                return i;
        }
        return -1;
    }

    @Override
    public void onResponse(String response, String key) {
        // Only the catalog reply is handled; any other key just reaches the dismiss call at the
        // end.
        if (key.compareToIgnoreCase("t_new.php") == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int i = jsonObject.getInt("response");
                // A "response" value other than 1 leaves the current catalog and screen untouched.
                if (i == 1) {

                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        createVerticalData(jsonArray);
                        // An empty data array leaves the dropdown and both strips as they were.
                        if (mVerticalAL.size() > 0) {
                            // Runs before the vertical is chosen, so it fills the strip from
                            // whatever selectedVerticalIndex held, 0 on first load. setVertical
                            // then puts sub-categories in the same strip.
                            setCategoryData();

                            int verticalId = BottomTab.getInstance().selectedCategory;
                            Log.i("selectedVertical", "" + verticalId);
                            // Maps BottomTab's numeric selection to an index by comparing it as
                            // text with each vertical's code.
                            setSelectedVertical(verticalId);
                            setVertical(selectedVerticalIndex);
                            //set text of dropdown
                            verticalDropDown.setVisibility(View.VISIBLE);
                            verticalDropDown.setText(mVerticalAL.get(selectedVerticalIndex).name);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Runs for every key and after parse failures, so the dialog shown in hitApiDelayed closes
        // whenever a reply arrives.
        progressDialog.dismiss();
    }

    /**
     * The loop does not stop at a match, so the last vertical whose code equals the number wins.
     * For example, codes ["101","102","101"] with 101 give index 2, and no match falls back to 0.
     * Codes are compared as text, so "0101" would not match 101.
     */
    private void setSelectedVertical(int parseInt) {
        boolean hit = false;
        for (int i = 0; i < mVerticalAL.size(); i++) {
            if (mVerticalAL.get(i).code.compareToIgnoreCase("" + parseInt) == 0) {
                selectedVerticalIndex = i;
                hit = true;
            }
        }
        if (!hit)
            selectedVerticalIndex = 0;
    }

    /**
     * Requires i to be a valid index and the vertical to have at least one category, because it
     * takes the first one. onCategorySelected already rebuilds the sub-category strip and starts a
     * CategoryProductLoader, so the two calls after it repeat that work for the same category.
     */
    private void setVertical(int i) {
        selectedVerticalIndex = i;
        selectedCategory = mVerticalAL.get(selectedVerticalIndex).mCategoryAL.get(0);
        onCategorySelected(selectedCategory);
        setSubCategoryData();
        new CategoryProductLoader().execute();
    }

    /**
     * Builds a fresh list rather than appending to the old one, so verticals from an earlier reply
     * never remain. Each array element becomes one HyperlocalVerticalData, in input order.
     */
    private void createVerticalData(JSONArray jsonArray) throws JSONException {
        Log.i("createVerticalData", jsonArray.toString());
        mVerticalAL = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            HyperlocalVerticalData item1 = new HyperlocalVerticalData().getJavaObject(jsonObject);
            mVerticalAL.add(item1);
        }

    }

    /**
     * Any failed request closes the dialog and shows a toast; the catalog and screen keep their
     * previous state.
     */
    @Override
    public void onError(String error, String error2) {
        Log.i("onError", "" + error);
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }

    /**
     * The POI argument is not read; the only effect is an emptied cart.
     */
    public void setMapData(POI_Data poi) {
        //clear cart
        clearCart();
    }

    /**
     * Loads an image through the application's Volley queue into outletIV. It is decoded to fit
     * widthPixel by heightPixel with CENTER_INSIDE scaling and the 2-byte-per-pixel RGB_565
     * format, and failures are only logged.
     */
    private void imageRequest(String imageURL, int widthPixel, int heightPixel) {
        ImageRequest imageRequest = new ImageRequest(imageURL,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        outletIV.setImageBitmap(response);
                    }
                },
                widthPixel,
                heightPixel,
                ImageView.ScaleType.CENTER_INSIDE,
                Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handle error
                        Log.d("imageRequest", "#Error#  ImageLoader  " + imageURL + " ###");
                        Log.d("imageRequest", "Error->" + error.toString());
                        Log.d("imageRequest", "Error->" + error.networkResponse);
                    }
                }
        );

        SyvitraApplication.getInstance().addToRequestQueue(imageRequest, "ImageLoader");
    }

    /**
     * Picks an icon from a fixed code table: 100 to 105, 199, 200 to 202 and 0 each map to one
     * drawable. Any other code falls back to ic_medical, the same icon as 100.
     */
    private void setBackground(ImageView TV, int status) {
        Drawable background = getResources().getDrawable(R.drawable.ic_medical);
        if (status == 100) {
            background = getResources().getDrawable(R.drawable.ic_medical);
        } else if (status == 101) {
            background = getResources().getDrawable(R.drawable.ic_food);
        } else if (status == 102) {
            background = getResources().getDrawable(R.drawable.ic_grocery);
        } else if (status == 103) {
            background = getResources().getDrawable(R.drawable.ic_stationary);
        } else if (status == 104) {
            background = getResources().getDrawable(R.drawable.ic_dairy);
        } else if (status == 105) {
            background = getResources().getDrawable(R.drawable.ic_others);
        } else if (status == 199) {
            background = getResources().getDrawable(R.drawable.ic_local_thela);
        } else if (status == 200) {
            background = getResources().getDrawable(R.drawable.ic_tea);
        } else if (status == 201) {
            background = getResources().getDrawable(R.drawable.ic_omlet);
        } else if (status == 202) {
            background = getResources().getDrawable(R.drawable.ic_maggi);
        } else if (status == 0) {
            background = getResources().getDrawable(R.drawable.ic_favourite_active);
        }
    }

    /**
     * Adopts the caller's map as the cart, then refreshes the bottom bar and re-binds the grid so
     * quantities changed elsewhere show on the visible products. The map must be non-null for
     * getListSummary.
     */
    public void receiveUpdateFromCart(HashMap<String, HyperlocalVerticalData.Product> items) {
        mCartData = items;
        getListSummary();
        new cartUpdateLoader().execute();
    }

    @Override
    public void onItemSelected(HyperlocalVerticalData.Product product) {
        if (mCartData == null) {
            Log.i("quantChange", "new");
            mCartData = new HashMap<>();
        }
        Log.i("quantChange", "key: " + product.product_code);
        mCartData.put(product.product_code, product);
        Log.i("quantChange", "size: " + mCartData.size());

        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onItemRemoved(HyperlocalVerticalData.Product product) {
        mCartData.remove(product.product_code);
        getListSummary();
        GlobalMethods.hideSoftKeyboard(getActivity());
        Log.i("quantChange", "size: " + mCartData.size());
    }

    @Override
    public void onCategorySelected(HyperlocalVerticalData.Category _selectedCategory) {
        selectedCategory = _selectedCategory;
        selectedSubCategory = null;
        Log.i("getItemCount", "onCategorySelected : " + selectedCategory.mSubCategoryAL.size());
        setSubCategoryData();
        new CategoryProductLoader().execute();
    }

    @Override
    public void onCategoryUnSelected() {
        setCategoryData();
    }

    @Override
    public void onSubCategorySelected(HyperlocalVerticalData.SubCategory selectedSubCategory) {
        this.selectedSubCategory = selectedSubCategory;
        new SubCategoryProductLoader().execute();
    }

    /**
     * Re-applies the cart to the list currently shown instead of rebuilding it from the catalog,
     * so a search result or category view stays in place with updated quantities.
     */
    private class cartUpdateLoader extends AsyncTask<String, Void, String> {
        private ArrayList<HyperlocalVerticalData.Product> mResult;

        @Override
        protected String doInBackground(String... strings) {
            // Copies the current list first, then replaces each product whose code is in the cart
            // with the cart's object; products not in the cart stay as they were. For example,
            // with [A, B] shown and the cart holding B', the result is [A, B'].
            productsFilteredAL = mResult = new ArrayList<>(productsFilteredAL);
            for (int i1 = 0; i1 < productsFilteredAL.size(); i1++) {
                if (mCartData != null && mCartData.get(productsFilteredAL.get(i1).product_code) != null)
                    productsFilteredAL.set(i1, mCartData.get(productsFilteredAL.get(i1).product_code));
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Binds this task's own list, held in mResult, to a fresh adapter on a two-column
            // grid.
            mAdapter = new ProductsAdapter(mResult, getContext(), DirectBookingHome.this);
            new LinearLayoutManager(getActivity()).setOrientation(LinearLayoutManager.VERTICAL);
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
            searchRV.setLayoutManager(mGridLayoutManager);
            searchRV.setAdapter(mAdapter);
            new DividerItemDecoration(searchRV.getContext(), DividerItemDecoration.VERTICAL)
                    .setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));

            progressDialog.dismiss();
        }


        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Flattens every sub-category of selectedCategory into one list, in sub-category order. For
     * example, sub-categories with 2 and 3 products give a 5-item list with the first
     * sub-category's items first.
     */
    private class CategoryProductLoader extends AsyncTask<String, Void, String> {
        private ArrayList<HyperlocalVerticalData.Product> mResult;

        @Override
        protected String doInBackground(String... strings) {
            productsFilteredAL = mResult = new ArrayList<>();
            try {
                for (int i = 0; i < selectedCategory.mSubCategoryAL.size(); i++) {
                    for (int i1 = 0; i1 < selectedCategory.mSubCategoryAL.get(i).mProductAL.size(); i1++) {
                        Log.i("getHyperlocalData", i1 + "   " + selectedCategory.mSubCategoryAL.get(i).mProductAL.get(i1).product_name);
                        // A product whose code is in the cart is shown through the cart's object,
                        // so its chosen quantity appears. A code repeated across sub-categories
                        // therefore shows that same cart object more than once.
                        if (mCartData != null && mCartData.get(selectedCategory.mSubCategoryAL.get(i).mProductAL.get(i1).product_code) != null)
                            productsFilteredAL.add(mCartData.get(selectedCategory.mSubCategoryAL.get(i).mProductAL.get(i1).product_code));
                        else
                            productsFilteredAL.add(selectedCategory.mSubCategoryAL.get(i).mProductAL.get(i1));
                    }
                }
                return "Executed";
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return "NOT Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a complete list replaces the adapter; the dialog is dismissed either way.
            if (result.compareToIgnoreCase("Executed") == 0) {
                mAdapter = new ProductsAdapter(mResult, getContext(), DirectBookingHome.this);
                new LinearLayoutManager(getActivity()).setOrientation(LinearLayoutManager.VERTICAL);
                GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
                searchRV.setLayoutManager(mGridLayoutManager);
                searchRV.setAdapter(mAdapter);
                new DividerItemDecoration(searchRV.getContext(), DividerItemDecoration.VERTICAL)
                        .setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));

            }
            progressDialog.dismiss();
        }


        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Does the same job as CategoryProductLoader for selectedSubCategory alone, which must be
     * non-null when the task runs.
     */
    private class SubCategoryProductLoader extends AsyncTask<String, Void, String> {
        private ArrayList<HyperlocalVerticalData.Product> mResult;

        @Override
        protected String doInBackground(String... strings) {
            productsFilteredAL = mResult = new ArrayList<>();
            for (int i1 = 0; i1 < selectedSubCategory.mProductAL.size(); i1++) {
                Log.i("getHyperlocalData", i1 + "   " + selectedSubCategory.mProductAL.get(i1).product_name);
                if (mCartData != null && mCartData.get(selectedSubCategory.mProductAL.get(i1).product_code) != null)
                    productsFilteredAL.add(mCartData.get(selectedSubCategory.mProductAL.get(i1).product_code));
                else
                    productsFilteredAL.add(selectedSubCategory.mProductAL.get(i1));
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            mAdapter = new ProductsAdapter(mResult, getContext(), DirectBookingHome.this);
            new LinearLayoutManager(getActivity()).setOrientation(LinearLayoutManager.VERTICAL);
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
            searchRV.setLayoutManager(mGridLayoutManager);
            searchRV.setAdapter(mAdapter);
            new DividerItemDecoration(searchRV.getContext(), DividerItemDecoration.VERTICAL)
                    .setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));

            progressDialog.dismiss();
        }


        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }


    }


    /**
     * Searches the products of every vertical, not just the selected one, and does not show the
     * progress dialog.
     */
    private class SearchOperation extends AsyncTask<String, Void, String> {
        private String Search;
        private ArrayList<HyperlocalVerticalData.Product> mResult;

        SearchOperation(String search) {

            Search = search;
        }

        @Override
        protected String doInBackground(String... strings) {
            productsFilteredAL = mResult = new ArrayList<>();
            for (int i = 0; i < mVerticalAL.size(); i++) {
                for (int i1 = 0; i1 < mVerticalAL.get(i).mCategoryAL.size(); i1++) {
                    for (int i2 = 0; i2 < mVerticalAL.get(i).mCategoryAL.get(i1).mSubCategoryAL.size(); i2++) {
                        for (int i3 = 0; i3 < mVerticalAL.get(i).mCategoryAL.get(i1).mSubCategoryAL.get(i2).mProductAL.size(); i3++) {
                            HyperlocalVerticalData.Product product = mVerticalAL.get(i).mCategoryAL.get(i1).mSubCategoryAL.get(i2).mProductAL.get(i3);
                            // Writes the flag on the shared catalog objects for every product
                            // visited, matched or not; SortBySelectedVertical reads it afterwards.
                            if (i == selectedVerticalIndex) {
                                product.isFromSelectedVertical = 1;
                            } else {
                                product.isFromSelectedVertical = 0;
                            }
                            // Case-insensitive substring match on product or brand name. For
                            // example, "PEP" matches both CatchBlackPepper and CatchRedPepper.
                            if (product.product_name.toLowerCase().contains(Search.toLowerCase())
                                    || product.brand_name.toLowerCase().contains(Search.toLowerCase())) {
                                Log.i("getHyperlocalData", i1 + " " + i2 + " " + i3 + " Match " + product.product_name);
                                if (mCartData != null && mCartData.get(product.product_code) != null)
                                    productsFilteredAL.add(mCartData.get(product.product_code));
                                else
                                    productsFilteredAL.add(product);

                            }
                        }
                    }
                }
            }
            // Collections.sort is stable, so products from the selected vertical move to the front
            // while each group keeps catalog order.
            Collections.sort(productsFilteredAL, new SortBySelectedVertical());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            mAdapter = new ProductsAdapter(mResult, getContext(), DirectBookingHome.this);
            new LinearLayoutManager(getActivity()).setOrientation(LinearLayoutManager.VERTICAL);
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
            searchRV.setLayoutManager(mGridLayoutManager);
            searchRV.setAdapter(mAdapter);
            new DividerItemDecoration(searchRV.getContext(), DividerItemDecoration.VERTICAL)
                    .setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));

        }

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected void onProgressUpdate(Void... values) {

        }


    }

    /**
     * Orders by the 0/1 flag, highest first: b minus a gives -1 when only a is flagged, so flagged
     * products sort first. It also reads mVerticalAL at selectedVerticalIndex, so that index must
     * be valid while sorting.
     */
    class SortBySelectedVertical implements Comparator<HyperlocalVerticalData.Product> {

        public int compare(HyperlocalVerticalData.Product a, HyperlocalVerticalData.Product b) {
            String selectedVertical = mVerticalAL.get(selectedVerticalIndex).name;
            return b.isFromSelectedVertical - a.isFromSelectedVertical;
        }
    }

    /**
     * Sums quantities, and quantity times price, over the cart. For example, entries with quantity
     * 2 at price 100 and quantity 1 at price 120 give 3 items and a total of 320. Entries with
     * quantity 0 stay in the map but add nothing, a zero total hides the bar, and mCartData must
     * be non-null.
     */
    private void getListSummary() {
        int total = 0;
        int itemCost = 0;
        for (Map.Entry<String, HyperlocalVerticalData.Product> entry : mCartData.entrySet()) {
            HyperlocalVerticalData.Product product = entry.getValue();
            total += product.selectedVariant.quantity;
            itemCost += (product.selectedVariant.quantity * product.selectedVariant.Price);
            Log.i("getListSummary2", product.product_name);
            Log.i("getListSummary2", "key- " + entry.getKey());
        }
        if (total == 0) {
            confirmOrderCL.setVisibility(View.GONE);
        } else {
            confirmOrderCL.setVisibility(View.VISIBLE);
            // Exactly one item uses the singular label; any larger count uses the plural.
            if (total > 1) {
                itemCountTV.setText(total + " items in cart");
            } else {
                itemCountTV.setText(total + " item in cart");
            }

            // The currency prefix comes from the Rs string resource, and the total is accumulated
            // in an int.
            itemCostTV.setText(getString(R.string.Rs) + " " + itemCost);
        }
    }

    /**
     * Posts the catalog request 300 ms later on the calling thread's looper, which is the main
     * thread when called from onCreateView. It sends the stored customer ID and a fixed merchant
     * ID, and the reply arrives in onResponse under the key t_new.php.
     */
    private void hitApiDelayed() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressDialog.show();
                        HashMap<String, String> hashMap = new HashMap<>();
                        String customerID = new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID + "";
                        hashMap.put("customer_id", customerID);
                        hashMap.put("merchant_id", "bhm00001");
                        confirmBookingApiCall.postRequest("https://backend-service.example/t_new.php", hashMap, "t_new.php");
                        // The listener is cast only after the request has been sent. A host that
                        // does not implement FragmentToggleListener throws ClassCastException
                        // here, which closes the dialog even though the request is already out and
                        // leaves the listener null.
                        mFragmentToggleListener = (FragmentToggleListener) getActivity();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }, 300);


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared strip with the selected vertical's categories in a horizontal row;
     * selectedVerticalIndex must be valid in mVerticalAL.
     */
    private void setCategoryData() {
        mProductCategoryAdapter = new VerticalCategoryAdapter(mVerticalAL.get(selectedVerticalIndex).mCategoryAL, getActivity(), DirectBookingHome.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRV.setLayoutManager(linearLayoutManager);
        categoryRV.setAdapter(mProductCategoryAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(categoryRV.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
    }

    /**
     * Replaces that same strip's adapter with the selected category's sub-categories, so
     * categories and sub-categories are never shown together. selectedCategory must be non-null.
     */
    private void setSubCategoryData() {
        mProductSubCategoryAdapter = new VerticalSubCategoryAdapter(selectedCategory, selectedCategory.mSubCategoryAL, getContext(), DirectBookingHome.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRV.setLayoutManager(linearLayoutManager);
        categoryRV.setAdapter(mProductSubCategoryAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(categoryRV.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
    }

    /**
     * Embedded catalog in the same shape as the server's data array: verticals contain categories,
     * which contain sub_categories, products and Variants, with prices given as strings. Product
     * codes repeat across sub-categories, so those products share entries in the cart, which is
     * keyed by code.
     */
    String testJA = "[" +
            "{" +
            "\"vertical_code\":\"xx01\"," +
            "\"vertical_name\":\"Groceries\"," +
            "\"vertical_image\":\"\"," +
            "\"categories\":[" +
            "{" +
            "\"category_name\":\"Kitchen\"," +
            "\"category_code\":\"cat_01\"," +
            "\"category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\"," +
            "\"sub_categories\":[" +
            "{" +
            "\"sub_category_code\":\"cat01\"," +
            "\"sub_category_name\":\"CokingOil\"," +
            "\"sub_category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\"," +
            "\"products\":[" +
            "{" +
            "\"product_code\":\"prod01\"," +
            "\"brand_name\":\"PMark\"," +
            "\"product_name\":\"PMarkMustardOil\"," +
            "\"description\":\"100%organichairoil\"," +
            "\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\"," +
            "\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\"," +
            "\"Variants\":[" +
            "{" +
            "\"variant_code\":\"prod01_var01\"," +
            "\"variant_description\":\"100ML\"," +
            "\"Price\":\"100\"" +
            "}" +
            "]" +
            "}," +
            "{" +
            "\"product_code\":\"prod02\"," +
            "\"brand_name\":\"Fortune\"," +
            "\"product_name\":\"FortuneMustardOil\"," +
            "\"description\":\"100%organichairoil\"," +
            "\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\"," +
            "\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\"," +
            "\"Variants\":[" +
            "{" +
            "\"variant_code\":\"prod01_var02\"," +
            "\"variant_description\":\"100ML\"," +
            "\"Price\":\"120\"" +
            "}" +
            "]" +
            "}" +
            "]" +
            "}," +
            "{" +
            "\"sub_category_code\":\"cat01\"," +
            "\"sub_category_name\":\"Spices\"," +
            "\"sub_category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\"," +
            "\"products\":[" +
            "{" +
            "\"product_code\":\"prod01\"," +
            "\"brand_name\":\"Catch\"," +
            "\"product_name\":\"CatchBlackPepper\"," +
            "\"description\":\"100%organichairoil\"," +
            "\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\"," +
            "\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\"," +
            "\"Variants\":[" +
            "{" +
            "\"variant_code\":\"prod01_var01\"," +
            "\"variant_description\":\"100Gm\"," +
            "\"Price\":\"100\"" +
            "}" +
            "]" +
            "}," +
            "{" +
            "\"product_code\":\"prod02\"," +
            "\"brand_name\":\"Catch\"," +
            "\"product_name\":\"CatchRedPepper\"," +
            "\"description\":\"100%organichairoil\"," +
            "\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\"," +
            "\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\"," +
            "\"Variants\":[" +
            "{" +
            "\"variant_code\":\"prod01_var02\"," +
            "\"variant_description\":\"100Gm\"," +
            "\"Price\":\"120\"" +
            "}" +
            "]" +
            "}" +
            "]" +
            "}" +
            "]" +
            "}," +
            "{" +
            "\"category_name\":\"Cosmetics\"," +
            "\"category_code\":\"cat_01\"," +
            "\"category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\"," +
            "\"sub_categories\":[" +
            "{" +
            "\"sub_category_code\":\"cat01\"," +
            "\"sub_category_name\":\"All\"," +
            "\"sub_category_image\":\"https://upload.wikimedia.org/wikipedia/commons/f/f0/Google_Earth_Icon.png\"," +
            "\"products\":[" +
            "{" +
            "\"product_code\":\"prod01\"," +
            "\"brand_name\":\"Catch\"," +
            "\"product_name\":\"CatchBlackPepper\"," +
            "\"description\":\"100%organichairoil\"," +
            "\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\"," +
            "\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\"," +
            "\"Variants\":[" +
            "{" +
            "\"variant_code\":\"prod01_var01\"," +
            "\"variant_description\":\"100Gm\"," +
            "\"Price\":\"100\"" +
            "}" +
            "]" +
            "}," +
            "{" +
            "\"product_code\":\"prod02\"," +
            "\"brand_name\":\"Catch\"," +
            "\"product_name\":\"CatchRedPepper\"," +
            "\"description\":\"100%organichairoil\"," +
            "\"product_image\":\"http://apcdeals.com/wp-content/uploads/2016/01/Patanjali-Patanjali-Kesh-Kanti-Oil.png\"," +
            "\"key_words\":\"Patanjali,KeshKantiHairOil,OrganicHairOil\"," +
            "\"Variants\":[" +
            "{" +
            "\"variant_code\":\"prod01_var02\"," +
            "\"variant_description\":\"100Gm\"," +
            "\"Price\":\"120\"" +
            "}" +
            "]" +
            "}" +
            "]" +
            "}" +
            "]" +
            "}" +
            "]" +
            "}" +
            "]";

}
