/*
 * Drives the hyperlocal delivery home screen: it posts the customer id, the saved drop-off
 * coordinates and a category to the backend, then turns the reply into a merchant grid and a row
 * of offer banners. onCreateView wires the views, registers a local broadcast receiver and makes
 * the first load. onResponse parses the reply, stores the merchant categories in shared
 * preferences and keeps the full merchant list in merchantAL. Search, load-more and collapse
 * actions rebuild the grid from that list, while category taps broadcast a selection that the same
 * receiver turns into a fresh load. Merchant and banner taps write ride state to shared
 * preferences and ask the host activity to switch fragments by numeric code.
 */
package com.syvitra.fragments.Delivery;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.SyvitraOffersAdapter;
import com.syvitra.Adapters.MerchantAdapter;
import com.syvitra.Adapters.MerchantOffersAdapter;
import com.syvitra.Adapters.VerticalsAdapter;
import com.syvitra.DataModels.SyvitraOfferData;
import com.syvitra.DataModels.HyperlocalData;
import com.syvitra.DataModels.POI_CategroyData;
import com.syvitra.DataModels.POI_Data;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.HyperlocalDataLoader;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.CommingSoonOfferDialog;
import com.syvitra.customViews.NoMerchantDialog;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.fragments.Delivery.MedicalMerchants.MedicalMerchant;
import com.syvitra.fragments.Delivery.SkuMappedMerchants.DeliveryMerchant;
import com.syvitra.fragments.Food.Food_Confirmation_Merchant;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.SyvitraOfferBannerClickListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.MerchantSelectionEventListener;
import com.syvitra.interfaces.NodataActionListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, focus, API response, merchant selection, banner click and vertical item
 * listener, so the ApiCallHandler and the adapters built here all call back into this one
 * instance.
 */
public class HyperlocalHome extends Fragment implements View.OnClickListener, ApiResponseListener, View.OnFocusChangeListener,
        MerchantSelectionEventListener, SyvitraOfferBannerClickListener, VerticalsAdapter.ItemClickListener {
    /**
     * Static, so the value is shared by every instance and survives view recreation; -1 means no
     * category chip is selected, and a chip tap sets it to that chip's ID or back to -1.
     */
    public static int selectedCategory = -1;
    /**
     * Also static and starts at -1; category taps only broadcast when it equals TAB_MERCHANTS or
     * TAB_THELLAS, and nothing in this class assigns it.
     */
    public static int selectedTab = -1;
    /**
     * Instance handed out by getInstance; it is created on first request and then kept in this
     * static field.
     */
    private static HyperlocalHome mThis;
    /**
     * Guards the no-merchant dialog so repeated parse failures show it once; it is cleared only
     * from that dialog's own button.
     */
    private boolean isShowingNoDataDialog = false;
    private TextView deliveryAddressTV, deliverySubAdderss, locationLblTV;
    private EditText merchantSearchET;
    private ProgressDialogCustom progressDialog;
    private RecyclerView merchantRV, syvitraOffersRV, merchantOfferRV;


    private Button changeAddress, directBooking;

    private ApiCallHandler loginApiCall;
    /**
     * Set from the host context in onAttach; direct booking, merchant selection and banner taps
     * all call doFragmentToggle on it, so the host has to implement FragmentToggleListener.
     */
    private FragmentToggleListener mLoginToggleListener;

    private Food_Confirmation_Merchant mFoodMerchantDetailFragment;

    private MerchantAdapter merchantAdapter;
    private MerchantOffersAdapter merchantOfferAdapter;
    private SyvitraOffersAdapter syvitraOffersAdapter;
    private boolean hasManualAddress = false;
    private BroadcastReceiver verticalSectionReceiver;
    /**
     * Ride status read once in onCreateView; onBannerClick edits and saves this copy instead of
     * rereading preferences.
     */
    private RideStatusData mRideStatus;
    /**
     * Returns the shared instance, creating it with the no-argument constructor on the first call;
     * later calls return the same object even after its view has been destroyed.
     */
    public static HyperlocalHome getInstance() {
        if (mThis == null)
            mThis = new HyperlocalHome();
        return mThis;
    }
    private SearchView searchView;
    /**
     * What the grid currently shows: the first seven merchants, a full copy, or a search result,
     * depending on the last action.
     */
    ArrayList<POI_Data> filteredMerchantAL;
    /**
     * Full merchant list from the last successful response; it is null until then, which
     * loadMerchants absorbs by catching the NullPointerException.
     */
    ArrayList<POI_Data> merchantAL;
    private NoMerchantDialog noMerchantDialog;
    private CommingSoonOfferDialog commingSoonOfferDialog;
    /**
     * Tab codes compared against the static selectedTab; they also choose which stored category
     * list inflateCategories parses.
     */
    final int TAB_MERCHANTS = 2, TAB_THELLAS = 3;

    private LinearLayout categoryCont;
    /**
     * Kept parallel to the children of categoryCont: entry i describes child i, and each chip's
     * tag holds that index.
     */
    private ArrayList<POI_CategroyData> categoryAL;
    private ConstraintLayout deliveryAddressLL, merchantSearchLL;
    private Animation zoom_in, zoom_out;
    public HyperlocalHome() {
        // Reloads the home data for the category picked in the verticals selection
        verticalSectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra gives 0, so the reload falls back to the default category; the
                // value is sent as the type parameter of the request.
                int pos = intent.getIntExtra("selectedCategory", 0);
                loadHyperlocalHomeData(pos);
            }
        };
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement FragmentToggleListener the cast failure is swallowed and
        // mLoginToggleListener stays null.
        try {
            mLoginToggleListener = (FragmentToggleListener) context;

        } catch (ClassCastException e) {
        }
    }
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.hyperlocal_home, container, false);



        progressDialog = new ProgressDialogCustom(getActivity());
        deliveryAddressTV = rootView.findViewById(R.id.deliveryAddress);
        deliverySubAdderss = rootView.findViewById(R.id.deliveryAddress2);
        merchantSearchET = rootView.findViewById(R.id.merchantSearch);


        deliveryAddressLL = rootView.findViewById(R.id.deliveryAddressLL);
        merchantSearchLL = rootView.findViewById(R.id.merchantSearchLL);


        merchantRV = rootView.findViewById(R.id.merchantRV);
        syvitraOffersRV = rootView.findViewById(R.id.syvitraOffersRV);
        merchantOfferRV = rootView.findViewById(R.id.merchantOfferRV);
        directBooking = rootView.findViewById(R.id.directBooking);
        searchView = rootView.findViewById(R.id.searchView);
        locationLblTV = rootView.findViewById(R.id.locationLbl);

        changeAddress = rootView.findViewById(R.id.changeAddress);
        // The change-address button starts hidden, so its place picker path in onClick only runs
        // once something makes it visible.
        changeAddress.setVisibility(View.GONE);
        categoryCont = rootView.findViewById(R.id.categoryContainerLL);

        changeAddress.setOnClickListener(this);

        // Queries of three or more characters start a background filter and an empty query
        // restores the collapsed grid; one or two characters leave the grid as it is. The same
        // rule is repeated for submit, text change and the plain EditText below.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.toString().length() >= 3)
                    new SearchOperation(query.toString()).execute();
                if (query.toString().length() == 0)
                    loadMerchants(true);

                // Returning false on submit lets the SearchView also run its default submit
                // handling, while onQueryTextChange returns true to mark the change as handled.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.toString().length() >= 3)
                    new SearchOperation(newText.toString()).execute();
                if (newText.toString().length() == 0)
                    loadMerchants(true);

                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Shows direct booking again when search is closed, and the listener below hides
                // it when search opens.
                directBooking.setVisibility(View.VISIBLE);
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directBooking.setVisibility(View.GONE);
            }
        });
        directBooking.setOnClickListener(this);
        // Focus changes on the search box go to onFocusChange, which animates the address and
        // search rows.
        merchantSearchET.setOnFocusChangeListener(this);
        merchantSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke past two characters starts a new SearchOperation and none is
                // cancelled, so the task whose onPostExecute runs last decides what the grid
                // shows.
                if (editable.toString().length() >= 3)
                    new SearchOperation(editable.toString()).execute();
                if (editable.toString().length() == 0)
                    loadMerchants(true);
            }
        });



        // The receiver is registered on the activity's LocalBroadcastManager until the view is
        // destroyed. It also fires for this fragment's own category taps.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver
                (verticalSectionReceiver, new IntentFilter("com.syvitra.madhatters.ACTION_HyperLocal_Vertical_Selection"));

        // Kept for onBannerClick; loadHyperlocalHomeData rereads the status itself on every load.
        mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
        zoom_in = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        zoom_out = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
        // Every postRequest made through this handler reports back to onResponse or onError on
        // this fragment.
        loginApiCall = new ApiCallHandler(getContext(), this);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Hyper-Local");
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();


        // Default category position: when getArguments returns null the NullPointerException is
        // caught and this 0 is used.
        int selectedItemPos = 0;
        try {
            // The category arrives as a string and has to parse as an integer, e.g. "102" becomes
            // 102 and is posted as type=102.
            String cat = getArguments().getString("selectedCategory");
            Log.i("insideVal", cat);
            selectedItemPos = Integer.valueOf(cat);
        } catch (NullPointerException npexcep) {

        }

        // The first load runs on every view creation, so coming back to this fragment fetches the
        // home data again.
        loadHyperlocalHomeData(selectedItemPos);
        return rootView;

    }

    /**
     * Also called by the broadcast receiver, so a category chip tap ends up here with the chip's
     * ID; the parameter shadows the static field of the same name.
     */
    private void loadHyperlocalHomeData(int selectedCategory) {

        // The progress dialog is dismissed in onResponse and in onError.
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // Read fresh on each call, so a drop-off changed elsewhere is picked up; End_address fills
        // both address lines, and End_lat and End_lon become the lat and lon strings by
        // concatenation with an empty string.
        RideStatusData mRiderStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
        deliveryAddressTV.setText(mRiderStatus.End_address);
        deliverySubAdderss.setText(mRiderStatus.End_address);
        params.put("customer_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
        params.put("lat", "" + mRiderStatus.End_lat);
        params.put("lon", "" + mRiderStatus.End_lon);
        // type carries the category position or ID, e.g. 0 on a plain first open or 201 after
        // tapping a chip with that ID; for is sent as 1 on every load.
        params.put("type", ""+selectedCategory);
        params.put("for", "1");

        String url = "https://app-backend.example/" + "home_screens.php";
        // The third argument is the request name handed back to onResponse, which does not branch
        // on it.
        loginApiCall.postRequest(url,
                params, "home_screens.php");
    }
    @Override
    public void onDestroyView() {
        // Unregisters the receiver registered in onCreateView, so each created view adds one
        // registration and removes it again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(verticalSectionReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.changeAddress:
                try {
                    // Shows the progress dialog, then opens the full-screen place picker limited
                    // to India by the IN country filter; the picked place comes back to
                    // onActivityResult under request code 1002.
                    progressDialog.show();
                    AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                            .setCountry("IN")
                            .build();

                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .setFilter(autocompleteFilter)
                                    .build(getActivity());
                    startActivityForResult(intent, 1002);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.directBooking:
                // Saves ride type 200 first and then asks the host to switch to fragment code
                // 1501.
                GlobalMethods.saveRideType(200, getContext());
                mLoginToggleListener.doFragmentToggle(1501);
                break;
        }
    }

    /**
     * Filters merchantAL on a background thread and puts the result into the grid on the main
     * thread. Each task captures the list reference when it is constructed, so a response that
     * later replaces merchantAL does not change what an already started task scans.
     */
    private class SearchOperation extends AsyncTask<String, Void, String> {

        private String Search;
        private ArrayList<POI_Data> source;
        private ArrayList<POI_Data> results = new ArrayList<>();

        SearchOperation(String searchText) {
            Search = searchText;
            source = merchantAL;

        }

        @Override
        protected String doInBackground(String... f_url) {
            // Runs off the main thread and builds this task's own list, which onPostExecute puts
            // into filteredMerchantAL. The match is a
            // case-insensitive substring of poi_name, so "tea" matches "Green Tea House".
            if (source == null)
                return ("Executed");


            for (int i = 0; i < source.size(); i++) {
                if (source.get(i).poi_name.toLowerCase().contains(Search.toLowerCase())) {
                    results.add(source.get(i));
                }

            }

            return ("Executed");

        }

        @Override
        protected void onPostExecute(String result) {

            // Replaces the shared filtered list and builds a new adapter with the expanded flag
            // false and a fixed four-column grid, unlike loadMerchants, which narrows the span for
            // short lists.
            filteredMerchantAL = results;
            merchantAdapter = new MerchantAdapter(filteredMerchantAL, getContext(), HyperlocalHome.this, false);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
            merchantRV.setLayoutManager(layoutManager);
            merchantRV.setAdapter(merchantAdapter);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(merchantRV.getContext(),
                    DividerItemDecoration.VERTICAL);

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Removes every chip from the row; before onCreateView has set categoryCont it does nothing.
     */
    public void clearCategories() {
        if (categoryCont != null) {

            categoryCont.removeAllViews();
            categoryCont.invalidate();
        }
    }

    /**
     * IDs 100 to 105, 199, 200 to 202 and 0 each get their own icon; any other ID, such as 150,
     * keeps the medical icon loaded on the first line.
     */
    private void setBackground(ImageView imgView, int catid) {
        Drawable mDrawable = getResources().getDrawable(R.drawable.ic_medical);

        if (catid == 100) {
            mDrawable = getResources().getDrawable(R.drawable.ic_medical);

        } else if (catid == 101) {
            mDrawable = getResources().getDrawable(R.drawable.ic_food);

        } else if (catid == 102) {
            mDrawable = getResources().getDrawable(R.drawable.ic_grocery);

        } else if (catid == 103) {
            mDrawable = getResources().getDrawable(R.drawable.ic_stationary);

        } else if (catid == 104) {
            mDrawable = getResources().getDrawable(R.drawable.ic_dairy);

        } else if (catid == 105) {
            mDrawable = getResources().getDrawable(R.drawable.ic_others);

        } else if (catid == 199) {
            mDrawable = getResources().getDrawable(R.drawable.ic_local_thela);

        } else if (catid == 200) {
            mDrawable = getResources().getDrawable(R.drawable.ic_tea);

        } else if (catid == 201) {
            mDrawable = getResources().getDrawable(R.drawable.ic_omlet);

        } else if (catid == 202) {
            mDrawable = getResources().getDrawable(R.drawable.ic_maggi);

        } else if (catid == 0) {
            mDrawable = getResources().getDrawable(R.drawable.ic_favourite_active);

        }
        imgView.setImageDrawable(mDrawable);
    }

    /**
     * Rebuilds the category chip row for a tab: it clears the container, parses a JSON array of
     * objects with id and name, and inflates one stub per entry, adding to categoryAL and to the
     * container in the same step so the two stay in line.
     */
    private void inflateCategories(int tab) {
        LayoutInflater inflater = getLayoutInflater();
        clearCategories();

        try {
            Log.i("TAB_MERCHANTS", "data: "+ new SharedPreferencesHandler(getContext()).readHyperlocalData().merchantCats );

            // Used when tab is neither TAB_MERCHANTS nor TAB_THELLAS: four identical entries, all
            // with ID 200.
            JSONArray mJsonArray = new JSONArray("[" +
                    "{\"id\":200,\"name\": \"Chai Wala\"}," +
                    "{\"id\":200,\"name\": \"Chai Wala\"}," +
                    "{\"id\":200,\"name\": \"Chai Wala\"}," +
                    "{\"id\":200,\"name\": \"Chai Wala\"}" +
                    "]");
            if (tab == TAB_MERCHANTS) {
                // For the two tabs the list comes from the strings saved in shared preferences; if
                // this parse fails the row stays empty, and a bad element later in the loop leaves
                // the chips built before it.
                mJsonArray  = new JSONArray(new SharedPreferencesHandler(getContext()).readHyperlocalData().merchantCats);
            }
            else if (tab == TAB_THELLAS) {
                mJsonArray  = new JSONArray(new SharedPreferencesHandler(getContext()).readHyperlocalData().thelaCats);

            }
            categoryAL = new ArrayList<>();

            Log.i("inflateCategories", "" + mJsonArray.length());
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject jobject = mJsonArray.getJSONObject(i);

                final POI_CategroyData mData = new POI_CategroyData();
                // Each entry needs a string name and an int id; a missing key throws JSONException
                // and ends the loop.
                mData.Name = jobject.getString("name");
                mData.ID = jobject.getInt("id");
                mData.isSelected = false;


                final View categoryStub = inflater.inflate(R.layout.stub_category, categoryCont, false);

                ImageView img_grocery = categoryStub.findViewById(R.id.img_grocery);
                TextView tv_grocery = categoryStub.findViewById(R.id.tv_grocery);
                tv_grocery.setText(mData.Name);
                setBackground(img_grocery, mData.ID);
                // Chips start unselected, so this zero-length animation simply sets the
                // transparent background.
                int colorFrom = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
                int colorTo = ContextCompat.getColor(getContext(), R.color.transparentColor);
                ObjectAnimator objectAnimator = ObjectAnimator.ofObject(categoryStub, "backgroundColor", new ArgbEvaluator(), colorFrom, colorTo);
                objectAnimator.setDuration(0);
                objectAnimator.start();
                if (mData.isSelected) {
                    int Color2From = ContextCompat.getColor(getContext(), R.color.transparentColor);
                    int Color2To = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
                    ObjectAnimator objectAnimator2 = ObjectAnimator.ofObject(categoryStub, "backgroundColor", new ArgbEvaluator(), Color2From, Color2To);
                    objectAnimator2.setDuration(500);
                    objectAnimator2.start();
                }

                categoryStub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the chip's index, e.g. the third chip carries tag 2 and maps
                        // to categoryAL.get(2).
                        int pos = Integer.valueOf(v.getTag().toString());
                        // Tapping the chip that is already selected clears it and, on the two map
                        // tabs, broadcasts NEW_MAP_DATA_STATE with category -1.
                        if (categoryAL.get(pos).isSelected) {
                            categoryAL.get(pos).isSelected = false;

                            int Color1From = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
                            int Color1To = ContextCompat.getColor(getContext(), R.color.transparentColor);
                            ObjectAnimator objectAnimator2 = ObjectAnimator.ofObject(categoryStub, "backgroundColor", new ArgbEvaluator(), Color1From, Color1To);
                            objectAnimator2.setDuration(500);
                            objectAnimator2.start();
                            if (selectedTab == TAB_MERCHANTS || selectedTab == TAB_THELLAS) {
                                selectedCategory = -1;
                                Intent mTabState = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");
                                mTabState.putExtra("selectedTab", selectedTab);
                                mTabState.putExtra("selectedCategory", selectedCategory);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mTabState);
                            }
                        } else {

                            // Before selecting, every chip is reset without animation; this relies
                            // on categoryAL holding exactly one entry per child of categoryCont.
                            for (int i = 0; i < categoryCont.getChildCount(); i++) {
                                {
                                    categoryAL.get(i).isSelected = false;

                                    int colorFrom = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
                                    int colorTo = ContextCompat.getColor(getContext(), R.color.transparentColor);
                                    ObjectAnimator objectAnimator = ObjectAnimator.ofObject(categoryCont.getChildAt(i), "backgroundColor", new ArgbEvaluator(), colorFrom, colorTo);
                                    objectAnimator.setDuration(0);
                                    objectAnimator.start();
                                }
                            }
                            // Category 199 cannot be selected
                            if(categoryAL.get(pos).ID == 199)
                                return;
                            // Only reached for IDs other than 199, so a 199 tap still clears the
                            // other chips but leaves none selected.
                            categoryAL.get(pos).isSelected = true;
                            int Color2From = ContextCompat.getColor(getContext(), R.color.transparentColor);
                            int Color2To = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
                            ObjectAnimator objectAnimator2 = ObjectAnimator.ofObject(categoryStub, "backgroundColor", new ArgbEvaluator(), Color2From, Color2To);
                            objectAnimator2.setDuration(500);
                            objectAnimator2.start();
                            if (selectedTab == TAB_MERCHANTS || selectedTab == TAB_THELLAS) {
                                // On the map tabs this reaches the fragment's own receiver, so a
                                // chip with ID 201 triggers a reload posted with type=201.
                                selectedCategory = categoryAL.get(pos).ID;
                                Intent intent = new Intent("com.syvitra.madhatters.ACTION_HyperLocal_Vertical_Selection");
                                intent.putExtra("selectedTab", selectedTab);
                                intent.putExtra("selectedCategory", selectedCategory);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            }
                        }
                    }
                });
                // The tag is set before the chip is added, so the listener always finds it when a
                // tap arrives.
                categoryStub.setTag(i);

                categoryAL.add(mData);


                categoryCont.addView(categoryStub);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Only response == 1 is processed; any other status just closes the progress dialog. Every
     * element of the data array must carry merchants, syvitraOffer, merchantOffer and
     * merchant_category, or the JSONException path shows the no-merchant dialog. When data holds
     * several elements each one overwrites the stored categories, the merchant list and the offer
     * row, so the last element wins.
     */
    @Override
    public void onResponse(String response, String requestName) {

        progressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            Log.i("responseiiX", jsonObject.toString());

            // A reply without an integer response key takes the JSONException path and shows the
            // dialog.
            int statusCode = jsonObject.getInt("response");
            if (statusCode == 1) {
                String mData = jsonObject.getString("data");
                JSONArray mJarray = new JSONArray(mData);
                for (int i = 0; i < mJarray.length(); i++) {
                    JSONObject jobject = mJarray.getJSONObject(i);
                    String mMerchants = jobject.getString("merchants");
                    JSONArray mMerchantsArray = new JSONArray(mMerchants);
                    String syvitraOffer = jobject.getString("syvitraOffer");
                    JSONArray mSyvitraOfferArray = new JSONArray(syvitraOffer);
                    String merchantOffer = jobject.getString("merchantOffer");
                    JSONArray mMerchantOfferArray = new JSONArray(merchantOffer);
                    String mMerchantCats = jobject.getString("merchant_category");
                    Log.i("merchant_category-", mMerchantCats);

                    HyperlocalData mHData = new HyperlocalData();
                    // A new HyperlocalData carries only the merchant categories; that stored
                    // string is what inflateCategories reads for TAB_MERCHANTS.
                    mHData.merchantCats = mMerchantCats;

                    // A NullPointerException raised while saving is logged, and the loop still
                    // goes on to load the merchants and offers.
                    try {
                        new SharedPreferencesHandler(getContext()).saveHyperlocalData(mHData);
                    } catch (NullPointerException npeXcep) {
                        Log.i("npExcep", npeXcep.getMessage());
                        npeXcep.printStackTrace();
                    }
                    // The raw merchants array is handed to HyperlocalDataLoader as a string; the
                    // list it returns is the source for every later grid rebuild and search.
                    merchantAL = new HyperlocalDataLoader(getContext()).showMerchants(mMerchantsArray.toString());
                    // The grid starts collapsed to at most seven merchants.
                    loadMerchants(true);
                    loadSyvitraOffers(mSyvitraOfferArray);
                }
            }
        } catch (JSONException exce) {
            exce.printStackTrace();
            // A new dialog is built on each parse failure but shown only while the flag is false;
            // its button clears the flag and sends the activity back.
            noMerchantDialog = new NoMerchantDialog(getActivity(), new NodataActionListener() {
                @Override
                public void onClick() {
                    isShowingNoDataDialog = false;
                    getActivity().onBackPressed();
                }
            });

            noMerchantDialog.setCancelable(false);
            if (!isShowingNoDataDialog) {
                isShowingNoDataDialog = true;
                noMerchantDialog.show();
            }

        } catch (NullPointerException npexce) {
            // Any NullPointerException from parsing or from the view updates is only printed,
            // leaving the screen as it was.
            npexce.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMessage, String errorCode) {
        // Only the progress dialog is closed; the previous grid and offers stay and no error is
        // shown.
        progressDialog.dismiss();
    }

    /**
     * The focused row zooms in while the other zooms out, and a local ACTION_END_POINT_FOCUSED
     * broadcast reports type 1002 for the address view and 1003 for the search box; losing focus
     * does nothing.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.deliveryAddress:
                Log.i("onFocusChange", "pickUpAddress: " + hasFocus);
                if (hasFocus) {
                    deliveryAddressLL.startAnimation(zoom_in);
                    merchantSearchLL.startAnimation(zoom_out);
                    Intent intent = new Intent("com.syvitra.madhatters.ACTION_END_POINT_FOCUSED");
                    intent.putExtra("type", 1002);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                break;
            case R.id.merchantSearch:
                Log.i("onFocusChange", "droppingAddress: " + hasFocus);
                if (hasFocus) {
                    merchantSearchLL.startAnimation(zoom_in);
                    deliveryAddressLL.startAnimation(zoom_out);
                    Intent intent = new Intent("com.syvitra.madhatters.ACTION_END_POINT_FOCUSED");
                    intent.putExtra("type", 1003);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                break;
        }
    }


    /**
     * With type true it shows the first min(7, size) merchants, e.g. 10 merchants give 7 and 4
     * give 4; with type false it shows a shallow clone of the whole list. The grid has 4 columns,
     * or size + 1 when there are fewer than 3 merchants, so 2 merchants give 3 columns and none
     * give 1. If merchantAL is still null the NullPointerException is caught and the grid is left
     * untouched.
     */
    private void loadMerchants(boolean type) {
        try {
            if (type) {
                int length = 7;
                if (merchantAL.size() < 7)
                    length = merchantAL.size();
                filteredMerchantAL = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    filteredMerchantAL.add(merchantAL.get(i));
                }
                Log.i("loadMerchants", "a: " + filteredMerchantAL.size());
            } else {
                filteredMerchantAL = (ArrayList<POI_Data>) merchantAL.clone();
                Log.i("loadMerchants", "b: " + filteredMerchantAL.size());

            }
            int span = 4;
            if (merchantAL.size() < 3) {
                span = merchantAL.size() + 1;
            }
            // The same type flag goes to the adapter, true for the collapsed list and false for
            // the full one.
            merchantAdapter = new MerchantAdapter(filteredMerchantAL, getContext(), HyperlocalHome.this, type);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), span);
            merchantRV.setLayoutManager(layoutManager);
            merchantRV.setAdapter(merchantAdapter);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(merchantRV.getContext(),
                    DividerItemDecoration.VERTICAL);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

    }

    /**
     * Converts each element with SyvitraOfferData.getJavaData and shows the list in a horizontal
     * row. A JSONException ends the loop but keeps what was parsed before it, so a bad third
     * element leaves two banners.
     */
    private void loadSyvitraOffers(JSONArray mJarray) {

        ArrayList<SyvitraOfferData> syvitraOfferAL = new ArrayList<>();
        try {
            for (int i = 0; i < mJarray.length(); i++) {
                syvitraOfferAL.add(new SyvitraOfferData().getJavaData(mJarray.getJSONObject(i)));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        syvitraOffersAdapter = new SyvitraOffersAdapter(syvitraOfferAL, getContext(), HyperlocalHome.this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.HORIZONTAL);
        syvitraOffersRV.setLayoutManager(mLayoutManager);
        syvitraOffersRV.setAdapter(syvitraOffersAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(merchantRV.getContext(),
                DividerItemDecoration.VERTICAL);
    }

    /**
     * Fills the merchant offers row in the same way as loadSyvitraOffers, with partial lists on
     * parse errors.
     */
    private void loadMerchantOffers(JSONArray mJarray) {

        ArrayList<SyvitraOfferData> merchantOffersAL = new ArrayList<>();
        try {
            for (int i = 0; i < mJarray.length(); i++) {
                merchantOffersAL.add(new SyvitraOfferData().getJavaData(mJarray.getJSONObject(i)));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        merchantOfferAdapter = new MerchantOffersAdapter(merchantOffersAL, getContext(), HyperlocalHome.this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.HORIZONTAL);
        merchantOfferRV.setLayoutManager(mLayoutManager);
        merchantOfferRV.setAdapter(merchantOfferAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(merchantRV.getContext(),
                DividerItemDecoration.VERTICAL);
    }

    @Override
    public void onItemClick(View view, int pos, int type) {

    }

    @Override
    public void onLoadMore() {
        loadMerchants(false);
    }

    @Override
    public void onCollapse() {
        loadMerchants(true);
    }

    /**
     * Clears the saved wish list before opening any merchant, then sends category 100 to
     * MedicalMerchant with its mBitmapRC reset and fragment code 172, and every other category to
     * DeliveryMerchant with code 1520. Both paths save ride type 200 before the toggle.
     */
    @Override
    public void onMerchantSelected(POI_Data mData) {

        RideStatusData ridestatus = new SharedPreferencesHandler(getContext()).readRideStatus();
        ridestatus.wishListStr = "";
        new SharedPreferencesHandler(getContext()).saveRideStatus(ridestatus);
        if (mData.CategoryID == 100) {
            Log.i("onMerchantSelected", "isMerchant t12" );

            MedicalMerchant.getInstance().mBitmapRC = null;
            MedicalMerchant.getInstance().setMapData(mData);
            GlobalMethods.saveRideType(200, getContext());
            mLoginToggleListener.doFragmentToggle(172);

        } else {
            Log.i("onMerchantSelected", "isMerchant t3" );
            DeliveryMerchant.getInstance().setMapData(mData);
            GlobalMethods.saveRideType(200, getContext());
            mLoginToggleListener.doFragmentToggle(1520);
        }
    }

    /**
     * Chooses by offerType: 101 opens the coming-soon dialog, 4 sets the ride status to 103 and
     * asks for fragments 101 then 103 in that order, and any other type opens the offer's merchant
     * much like onMerchantSelected.
     */
    @Override
    public void onBannerClick(SyvitraOfferData mSyvitraOfferData) {
        if (mSyvitraOfferData.offerType == 101) {

            commingSoonOfferDialog = new CommingSoonOfferDialog(getActivity(), new NodataActionListener() {
                @Override
                public void onClick() {
                    commingSoonOfferDialog.dismiss();
                }
            });

            // Not cancelable, so only its button, which dismisses it, closes the dialog.
            commingSoonOfferDialog.setCancelable(false);

            commingSoonOfferDialog.show();

        } else if (mSyvitraOfferData.offerType == 4) {
            // Writes status 103 into the ride status read in onCreateView and saves that whole
            // copy back.
            mRideStatus.rideSatus = 103;
            new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
            mLoginToggleListener.doFragmentToggle(101);
            mLoginToggleListener.doFragmentToggle(103);
        } else {
            Log.i("onBannerClick", "isMerchant t0" );

            // The merchant comes from the offer itself; a non-medical merchant is handed on as the
            // whole offer through setSyvitraOfferData rather than setMapData.
            POI_Data mData = mSyvitraOfferData.mMerchant;

            RideStatusData ridestatus = new SharedPreferencesHandler(getContext()).readRideStatus();
            ridestatus.wishListStr = "";
            new SharedPreferencesHandler(getContext()).saveRideStatus(ridestatus);

            if (mData.CategoryID == 100) {

                Log.i("onBannerClick", "isMerchant t12" );

                MedicalMerchant.getInstance().mBitmapRC = null;
                MedicalMerchant.getInstance().setMapData(mData);
                GlobalMethods.saveRideType(200, getContext());
                mLoginToggleListener.doFragmentToggle(172);

            }
            else {
                Log.i("onBannerClick", "isMerchant t3" );

                DeliveryMerchant.getInstance().setSyvitraOfferData(mSyvitraOfferData);
                GlobalMethods.saveRideType(200, getContext());
                mLoginToggleListener.doFragmentToggle(1520);
            }
        }
    }



}
