/*
 * Draws a bottom bar of six tab icons with a horizontally scrolling strip above them, and turns
 * taps into app-wide state changes. setSelectedTab is the hub: it resets every icon and label,
 * stores the chosen tab code in the static selectedTab, saves a ride-status or wallet record
 * through SharedPreferencesHandler, and asks the host activity to switch screens by passing
 * integer codes to FragmentToggleListener.doFragmentToggle. The strip is filled by one of three
 * builders: inflateCategories parses category JSON saved in preferences, inflateRentalCategories
 * shows a bike/car chooser, and inflatePOIs shows places delivered by MapHandler_POIs. Category
 * and place taps are announced to the rest of the app as LocalBroadcastManager intents, and other
 * components can pick a tab by broadcasting to this fragment. The static fields selectedTab,
 * selectedCategory, rentalSelection and isBroadcastRegistered are shared by every instance.
 */
package com.syvitra.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.HyperlocalData;
import com.syvitra.DataModels.POI_CategroyData;
import com.syvitra.DataModels.POI_Data;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.paymentPageData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.HyperlocalDataLoader;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.MapHandler_POIs;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.fragments.Delivery.MedicalMerchants.MedicalMerchant;
import com.syvitra.fragments.Delivery.SkuMappedMerchants.DeliveryMerchant;
import com.syvitra.fragments.Food.Food_Confirmation_Merchant;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.MapHandlerListener;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottomTab extends androidx.fragment.app.Fragment implements View.OnClickListener, ApiResponseListener {

    /**
     * The six tab icons. setSelectedTab and setLastSelectedTab swap each one between a plain and a
     * highlighted drawable, and scaleUp animates the chosen one; they are public, and
     * loadBottomImg replaces the concierge image from outside.
     */
    public CircleImageView ConciergeCIV;
    public CircleImageView homeIV;
    public CircleImageView ridesCIV;
    public CircleImageView hyperLocalCIV;
    public CircleImageView rentalCIV;
    public CircleImageView stallsCIV;

    /**
     * Scroll container around categoryCont; animateScroller moves its scrollX to hint that the
     * strip holds more than fits on screen.
     */
    private HorizontalScrollView categoryContainerHSV;

    /**
     * Labels under the icons; "#5D7873" is written for an unselected tab and "#009d8e" for the
     * selected one.
     */
    private TextView ConciergeTV;
    private TextView homeTV;
    private TextView ridesTV;
    private TextView hyperlocalTV;
    private TextView rentalTV;
    private TextView stallsTV;

    /**
     * Row holding the current strip content: category stubs, place stubs or the rental chooser.
     * Every builder clears it first, so only one kind of content is shown at a time.
     */
    private LinearLayout categoryCont;
    /**
     * Highlighted rental option, bikeSelected (1) or carSelected (2). It is static, so all
     * instances share it, and it is set back to bikeSelected every time the rental chooser is
     * built. It is also sent as the selectedCategory extra of rental broadcasts.
     */
    private static int rentalSelection;

    /**
     * Built with this fragment as its listener, so replies to its requests arrive in onResponse or
     * onError.
     */
    private ApiCallHandler getMapDataApiCall;
    /**
     * Shown by makeApiCall; dismissed by onResponse, by onError, and by forceDelay one second
     * after each tab tap.
     */
    private ProgressDialogCustom progressDialog;

    /**
     * Created in onCreateView; its listener rebuilds the strip from each new place list, and
     * setLastSelectedTab asks it to show merchants for the saved category.
     */
    MapHandler_POIs mHandler;

    /**
     * Current TAB_* code, readable from any class. It starts at -1 and only setSelectedTab assigns
     * it; the category tap handlers read it to decide whether to broadcast.
     */
    public static int selectedTab = -1;
    /**
     * ID of the chosen category, or -1 for none. A category tap sets it to that category's ID,
     * deselecting or opening the stalls tab resets it to -1, and both values travel in broadcast
     * extras.
     */
    public static int selectedCategory = -1;
    /**
     * Number of BottomTab objects constructed in this process, logged by the constructor.
     */
    private static int count = 0;

    /**
     * One entry per category stub, in the same order as the stubs in categoryCont; a stub's tag is
     * its index here. A new list is created on each inflateCategories call.
     */
    private ArrayList<POI_CategroyData> categoryAL;

    /**
     * The host activity, cast in onAttach. If the host does not implement the interface the field
     * stays null, and setSelectedTab and setLastSelectedTab catch the resulting
     * NullPointerException.
     */
    private FragmentToggleListener mLoginToggleListener;

    /**
     * The two values rentalSelection can take.
     */
    final int bikeSelected = 1;
    final int carSelected = 2;


    /**
     * Instance handed out by getInstance.
     */
    private static BottomTab mThis;


    /**
     * Creates the shared instance on the first call and returns the same object afterwards. The
     * constructor is public as well, so other instances can still be created.
     */
    public static BottomTab getInstance(){
        if (mThis == null){
            mThis = new BottomTab();
        }
        return mThis;
    }


    /**
     * Casts the host to FragmentToggleListener. A ClassCastException is swallowed, so a host that
     * does not implement the interface leaves the listener null rather than failing here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mLoginToggleListener = (FragmentToggleListener) context;
        }catch (ClassCastException e){

        }
    }

    /**
     * Each construction raises the static count, so the log shows how many instances have been
     * made.
     */
    public BottomTab() {
        count++;
        Log.i("bTabCount","" + count);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * Binds every view, wires the tab icons, creates the progress dialog and request handler,
     * registers the broadcast receivers when no instance holds them, selects a starting tab, and
     * builds the place handler. setSelectedTab needs the views bound above, so view binding has to
     * come first.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bottom_tabs, container, false);

        homeIV = (CircleImageView) view.findViewById(R.id.homeIV);
        categoryContainerHSV = (HorizontalScrollView) view.findViewById(R.id.categoryContainerHSV);
        ridesCIV = (CircleImageView) view.findViewById(R.id.ridesIV);
        hyperLocalCIV = (CircleImageView) view.findViewById(R.id.hyperlocalIV);
        rentalCIV = (CircleImageView) view.findViewById(R.id.rentalIV);
        stallsCIV = (CircleImageView) view.findViewById(R.id.stallIV);
        ConciergeCIV = (CircleImageView) view.findViewById(R.id.ConciergeIV);

        homeTV = (TextView) view.findViewById(R.id.homeTV);
        ridesTV = (TextView) view.findViewById(R.id.ridesTV);
        hyperlocalTV = (TextView) view.findViewById(R.id.hyperlocalTV);
        rentalTV = (TextView) view.findViewById(R.id.rentalTV);
        stallsTV = (TextView) view.findViewById(R.id.stallTV);
        ConciergeTV = (TextView) view.findViewById(R.id.ConciergeTV);

        categoryCont = (LinearLayout) view.findViewById(R.id.categoryContainerLL);

        // All six icons share tabClickListener, which tells them apart by view id.
        homeIV.setOnClickListener(tabClickListener);
        ridesCIV.setOnClickListener(tabClickListener);
        hyperLocalCIV.setOnClickListener(tabClickListener);
        rentalCIV.setOnClickListener(tabClickListener);
        stallsCIV.setOnClickListener(tabClickListener);
        ConciergeCIV.setOnClickListener(tabClickListener);

        progressDialog = new ProgressDialogCustom(getActivity());
        getMapDataApiCall = new ApiCallHandler(this);

        // isBroadcastRegistered is static. Only one instance registers its receivers at a time;
        // they are unregistered when that view is destroyed, so a recreated view registers again.
        if (!isBroadcastRegistered) {
            // Registered with the local broadcast manager, so only intents sent inside this app
            // process arrive. The selection receiver takes an int extra named selectedTab; the
            // reload receiver reads saved data.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newBottomTabSelection,
                    new IntentFilter("com.syvitra.madhatters.SET_BOTTOM_TAB_SELECTION"));

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newBottomTabData,
                    new IntentFilter("com.syvitra.madhatters.ACTION_BOTTOM_TAB_RELOAD_DATA"));

            isBroadcastRegistered = true;
            Log.i("isRegistered_BoTa", "Yes!");
        }

        Log.i("BottomTab","loaded");
        // Each new view starts on the home tab, which also saves the home ride status and asks the
        // host to show the home screen.
        setSelectedTab(TAB_HOME);//HOME

        if (new SharedPreferencesHandler(getContext()).readRideStatus().rideSatus == 101){
            setSelectedTab(TAB_CLUBBED);
        }

        // Only the listener argument is given. inflatePOIs calls getLayoutInflater and
        // getResources, which throw IllegalStateException when the fragment is not attached, so
        // that case is logged instead of crashing.
        mHandler = new MapHandler_POIs(null, null, null, new MapHandlerListener() {
            @Override
            public void onNewPoiSet(ArrayList<POI_Data> pois) {
                Log.i("MapHandlerListener", "--" + pois.size());
                try {
                    inflatePOIs(pois);
                }catch (IllegalStateException e){
                    Log.i("MapHandlerListener", "-" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Runs before onDetach, so getActivity() still returns the host when the receivers are
     * unregistered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isBroadcastRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newBottomTabSelection);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newBottomTabData);
            isBroadcastRegistered = false;
        }
    }

    /**
     * Sets the concierge icon to pickdrop_new. Any later setSelectedTab call puts profile_icon
     * back.
     */
    public void loadBottomImg(){
        ConciergeCIV.setImageResource(R.drawable.pickdrop_new);
    }

    /**
     * Needs both network access and a location from LocationHandler. Without either, no request is
     * sent and the dialog is never shown, so nothing is left to dismiss. The reply carries the
     * script name as its tag and arrives in onResponse.
     */
    private void makeApiCall(){

        if (GlobalMethods.isNetworkAvailable(getContext())) {
            Location currentLocation = new LocationHandler(getContext()).getNewLocation();
            if (currentLocation != null) {
                // show progress dialog
                String customerID = new SharedPreferencesHandler(getActivity().getApplicationContext()).readCustomerProfile().customerID;
                // The dialog is shown only after a location is found, so the "miss" path never
                // leaves it open.
                progressDialog.show();
                HashMap<String, String> hashMap = new HashMap<>();
                //Adding elements to HashMap
                hashMap.put("lat", "" + currentLocation.getLatitude());
                hashMap.put("lon", "" + currentLocation.getLongitude());
                hashMap.put("customer_id", "" + customerID);

                getMapDataApiCall.longPostRequest("https://api.bikeapp.example/other_pins_new.php", hashMap, "other_pins_new.php");

                Log.i("BottomTab", "hit : " + hashMap.toString());
            } else {
                Log.i("BottomTab", "miss");
            }
        }


    }

    /**
     * Rebuilds the strip as a Back stub followed by one stub per place. A place whose poi_id is
     * "-100" (compared ignoring case) is skipped. For example, three places where one has id
     * "-100" give Back plus two stubs. Each added stub carries its POI_Data as its tag.
     */
    private void inflatePOIs(ArrayList<POI_Data> pois){
        LayoutInflater inflater = getLayoutInflater();

        clearCategories();
        Log.i("inflatePOIs", "" + pois.size());

        View backStub = inflater.inflate(R.layout.stub_poi, categoryCont, false);
        CircleImageView categoryIcon = (CircleImageView) backStub.findViewById(R.id.img_icon);
        TextView name = (TextView) backStub.findViewById(R.id.tv_name);
        TextView distance = (TextView) backStub.findViewById(R.id.tv_distance);

        // The Back stub has no distance; tapping it restores the highlight of the remembered tab
        // through setLastSelectedTab instead of calling setSelectedTab.
        name.setText("Back");
        distance.setText("");
        categoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.back_icon_new));
        backStub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setLastSelectedTab();

            }
        });
        categoryCont.addView(backStub);


        for (int i = 0; i < pois.size(); i++){

            View poiStub = inflater.inflate(R.layout.stub_poi, categoryCont, false);
            CircleImageView icon = (CircleImageView) poiStub.findViewById(R.id.img_icon);
            TextView nameTV = (TextView) poiStub.findViewById(R.id.tv_name);
            TextView distanceTV = (TextView) poiStub.findViewById(R.id.tv_distance);

            POI_Data mapData = pois.get(i);

            Log.i("pinURL", mapData.hasLogo + "" );


            // Places with a logo load their pin image with Picasso, and NO_CACHE skips the disk
            // cache lookup; the rest get the bundled icon for their category ID.
            if (mapData.hasLogo) {
                Log.i("pinURL", mapData.pinURL + "" );
                Picasso.get().load(mapData.pinURL).networkPolicy(NetworkPolicy.NO_CACHE).into(icon);
            } else {
                setBackground(icon, mapData.CategoryID);
            }

            nameTV.setText(mapData.poi_name);
            // Shows the raw double followed by " KM", so 1.5 becomes "1.5 KM".
            distanceTV.setText(mapData.Distance + " KM");

            poiStub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The place comes from the view's tag, which is set only on stubs that are
                    // added. The click broadcasts SIMILAR_MERCHANT_SELECTION with the place id as
                    // poiID.
                    POI_Data mapData = (POI_Data) v.getTag();

                    Log.i("categoryStub", "" + mapData.poi_name);

                    Intent intent = new Intent("com.syvitra.madhatters.SIMILAR_MERCHANT_SELECTION");
                    intent.putExtra("poiID", mapData.poi_id);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            });

            if (mapData.poi_id.compareToIgnoreCase("-100") != 0) {
                poiStub.setTag(mapData);
                categoryCont.addView(poiStub);
            }

        }
        // After the strip is filled, animateScroller plays its scroll hint.
        categoryCont.invalidate();
        animateScroller(categoryContainerHSV);
    }


    /**
     * Tab codes stored in selectedTab and sent in broadcast extras, so senders and receivers must
     * use the same numbers. TAB_CLUBBED (-1) is turned into TAB_MERCHANTS by setSelectedTab.
     * TAB_HOME is 10, outside the 0 to 5 range of the other codes. setLastSelectedTab compares
     * selectedTab with the literals 2, 3 and 5, which equal TAB_MERCHANTS, TAB_THELLAS and
     * TAB_DEFAULT.
     */
    final int TAB_CLUBBED = -1;
    final int TAB_HOME = 10;
    final int TAB_RIDES = 0;
    final int TAB_RENTAL = 1;
    final int TAB_MERCHANTS = 2;
    final int TAB_THELLAS = 3;
    final int TAB_Concierge = 4;
    final int TAB_DEFAULT = 5;

    /**
     * Called from the Back stub. It puts five icons back to their *_trans drawables and greys
     * their labels, leaving home untouched, then re-highlights the tab in selectedTab. Only 2, 3
     * and 5 have branches; for any other value every one of those five tabs stays plain.
     */
    private void setLastSelectedTab(){
        try {
            ridesTV.setTextColor(Color.parseColor("#5D7873"));
            hyperlocalTV.setTextColor(Color.parseColor("#5D7873"));
            rentalTV.setTextColor(Color.parseColor("#5D7873"));
            stallsTV.setTextColor(Color.parseColor("#5D7873"));
            ConciergeTV.setTextColor(Color.parseColor("#5D7873"));

            ridesCIV.setImageResource(R.drawable.bike_taxi_trans);
            hyperLocalCIV.setImageResource(R.drawable.bike_cart_trans);
            rentalCIV.setImageResource(R.drawable.bike_rental_trans);
            stallsCIV.setImageResource(R.drawable.bike_stall_trans);
            ConciergeCIV.setImageResource(R.drawable.bike_concierge_trans);

            // Merchants: clears the saved End_address, highlights the cart icon, saves ride status
            // 151, toggles the host with 101 and then 151, and rebuilds the merchant categories.
            // The ride status is read a second time, so the cleared address is kept when the
            // status is saved.
            if (selectedTab == 2) {
                RideStatusData mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                mRideStatus.End_address = "";
                new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                Log.i("clearAddress", "0");

                scaleUp(hyperLocalCIV);
                hyperLocalCIV.setImageResource(R.drawable.bike_cart);
                hyperlocalTV.setTextColor(Color.parseColor("#009d8e"));

                RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                rideStatus.rideSatus = 151;
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatus);

                mLoginToggleListener.doFragmentToggle(101);
                mLoginToggleListener.doFragmentToggle(151);
                inflateCategories(TAB_MERCHANTS);

            } else if (selectedTab == 3) {
                RideStatusData mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                mRideStatus.End_address = "";
                new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                Log.i("clearAddress", "0");

                scaleUp(stallsCIV);
                stallsCIV.setImageResource(R.drawable.bike_stall);
                stallsTV.setTextColor(Color.parseColor("#009d8e"));

                RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                rideStatus.rideSatus = 251;
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatus);

                mLoginToggleListener.doFragmentToggle(101);
                mLoginToggleListener.doFragmentToggle(251);
                inflateCategories(TAB_THELLAS);
            }else if (selectedTab == 5) {
                RideStatusData mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                mRideStatus.End_address = "";
                new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                Log.i("clearAddress", "0");

                scaleUp(hyperLocalCIV);
                hyperLocalCIV.setImageResource(R.drawable.bike_cart);
                hyperlocalTV.setTextColor(Color.parseColor("#009d8e"));

                RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                rideStatus.rideSatus = 151;
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatus);

                mLoginToggleListener.doFragmentToggle(101);
                mLoginToggleListener.doFragmentToggle(151);
                mHandler.showMerchants(selectedCategory);
                inflateCategories(TAB_MERCHANTS);
            }
        }catch (NullPointerException e){
            Log.i("npExcep", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Required by View.OnClickListener. No view in this class registers the fragment itself as a
     * listener; the tab icons use tabClickListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    /**
     * Grows the view from 90% to full size on both axes over 500 ms, pivoting on its bottom-left
     * corner. setFillAfter keeps the final size after the animation ends.
     */
    private void scaleUp(View v){
        Animation scaleTo = new android.view.animation.ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        scaleTo.setFillAfter(true);
        scaleTo.setDuration(500);
        v.startAnimation(scaleTo);
    }

    /**
     * Leaves the width at full scale and grows only the height from 90% to 100% over one second,
     * with the same pivot.
     */
    private void scaleDown(View v){
        Animation scaleTo = new android.view.animation.ScaleAnimation(1f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        scaleTo.setFillAfter(true);
        scaleTo.setDuration(1000);
        v.startAnimation(scaleTo);
    }

    /**
     * Closes the dialog before parsing. The reply's merchant_category array is stored as text in a
     * new HyperlocalData, so merchantCats is the only field filled from the reply. If the JSON
     * cannot be parsed, an empty HyperlocalData is saved instead. Either way the home tab is
     * selected again. reqTag is not checked.
     */
    @Override
    public void onResponse(String response, String reqTag) {
        Log.i("BottomTab"+"response", response);

        progressDialog.dismiss();

        try {
            JSONObject jo = new JSONObject(response);
            JSONArray jaMerchants = jo.getJSONArray("merchant_category");

            HyperlocalData hData = new HyperlocalData();
            hData.merchantCats = jaMerchants.toString();

            // A null context from getContext ends in this catch, so the save is skipped while the
            // home tab is still selected.
            try {
                new SharedPreferencesHandler(getContext()).saveHyperlocalData(hData);
            }catch (NullPointerException e){
                Log.i("npExcep", e.getMessage());
                e.printStackTrace();
            }

            setSelectedTab(TAB_HOME);
        } catch (JSONException e) {
            HyperlocalData hData = new HyperlocalData();
            new SharedPreferencesHandler(getContext()).saveHyperlocalData(hData);
            Log.i("BottomTab", e.getMessage());
            e.printStackTrace();
            setSelectedTab(TAB_HOME);
        }


    }

    /**
     * Only logs and closes the dialog; the tab, the strip and the saved data are left as they
     * were.
     */
    @Override
    public void onError(String errMessage, String reqTag) {
        Log.i("poi_data", errMessage+ "" );
        progressDialog.dismiss();
    }


    /**
     * Turns the tapped icon's view id into a tab code. Each case then calls forceDelay so that any
     * progress dialog closes one second later.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.homeIV:
                    setSelectedTab(TAB_HOME);
                    forceDelay();
                    break;
                case R.id.ridesIV:
                    setSelectedTab(TAB_RIDES);
                    forceDelay();
                    break;
                case R.id.hyperlocalIV:
                    setSelectedTab(TAB_MERCHANTS);
                    forceDelay();
                    break;
                case R.id.rentalIV:
                    Log.i("rentalIV", "HIT");
                    setSelectedTab(TAB_RENTAL);
                    forceDelay();
                    break;
                case R.id.stallIV:
                    Log.i("stallIV", "HIT");
                    setSelectedTab(TAB_THELLAS);
                    forceDelay();
                    break;
                case R.id.ConciergeIV:
                    Log.i("ConciergeIV", "HIT");
                    setSelectedTab(TAB_Concierge);
                    forceDelay();
                    break;
            }
        }
    };


    /**
     * Static and package-visible, so one flag covers every instance and it decides whether
     * onCreateView registers and onDestroyView unregisters.
     */
    static boolean isBroadcastRegistered;
    /**
    *   BroadCast Reciever which receives broadcast from other fragments and sets the current tab accordingly
    * */
    private BroadcastReceiver newBottomTabSelection = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // -2 is used when the extra is missing. It matches no branch in setSelectedTab, so
                // all icons are reset and selectedTab becomes -2 with nothing highlighted.
                int selectedTabID = intent.getIntExtra("selectedTab", -2);
                Log.i("BottomTabSelection", "RECEIVED " + selectedTabID);

                setSelectedTab(selectedTabID);
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    };

    /**
     *   Reads the saved start location and customer id and logs the request parameters;
     *   no change to the bottom tab selection
     * */
    private BroadcastReceiver newBottomTabData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i("newBottomTabData", "Received");
            // Unlike makeApiCall, this uses the saved ride start coordinates rather than a fresh
            // location; a missing value is written as "null" by the concatenation below.
            if (GlobalMethods.isNetworkAvailable(getContext())) {
                String customerID = new SharedPreferencesHandler(getActivity().getApplicationContext()).readCustomerProfile().customerID;
                String lat = new SharedPreferencesHandler(getActivity().getApplicationContext()).readRideStatus().Start_lat;
                String lng = new SharedPreferencesHandler(getActivity().getApplicationContext()).readRideStatus().Start_lon;

                HashMap<String, String> hashMap = new HashMap<>();
                //Adding elements to HashMap
                hashMap.put("lat", "" + lat);
                hashMap.put("lon", "" + lng);
                hashMap.put("customer_id", "" + customerID);

                Log.i("BottomTab", "hit : " + hashMap.toString());
            }
        }
    };

    /**
     * Posts the dismissal on a Handler tied to the calling thread's looper, here the main thread
     * of the tap handlers, and runs it 1000 ms later. It closes whatever the dialog is showing at
     * that moment.
     */
    private void forceDelay(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        }, 1000);
    }

    /**
     *
     *      Resets the icons and labels of all the tabs, then highlights the given tab and triggers its action
     *
     */
    private void setSelectedTab(int tab){

        try {
            // Labels first, then icons. For rides, merchants and concierge the reset drawable is
            // the same as the highlighted one, so only the label colour and scaleUp mark those
            // tabs.
            homeTV.setTextColor(Color.parseColor("#5D7873"));
            ridesTV.setTextColor(Color.parseColor("#5D7873"));
            hyperlocalTV.setTextColor(Color.parseColor("#5D7873"));
            rentalTV.setTextColor(Color.parseColor("#5D7873"));
            stallsTV.setTextColor(Color.parseColor("#5D7873"));
            ConciergeTV.setTextColor(Color.parseColor("#5D7873"));

            homeIV.setImageResource(R.drawable.home_icon_trans);
            ridesCIV.setImageResource(R.drawable.wallet_icon);
            hyperLocalCIV.setImageResource(R.drawable.history_icon);
            rentalCIV.setImageResource(R.drawable.bike_rental_trans);
            stallsCIV.setImageResource(R.drawable.bike_stall_trans);
            ConciergeCIV.setImageResource(R.drawable.profile_icon);

            // TAB_CLUBBED is replaced before anything is stored: setSelectedTab(-1) leaves
            // selectedTab at 2 and runs the merchants branch.
            selectedTab = (tab == TAB_CLUBBED) ? TAB_MERCHANTS : tab ;

            if (selectedTab == TAB_CLUBBED) {

                Intent intent = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");
                intent.putExtra("selectedTab", selectedTab);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                RideStatusData rideStatus = new RideStatusData();
                rideStatus.rideSatus = 101;
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatus);

                clearCategories();
            } else if (selectedTab == TAB_HOME) {
                homeIV.setImageResource(R.drawable.home_icon);
                homeTV.setTextColor(Color.parseColor("#009d8e"));

                RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                rideStatus.rideSatus = 1000001;
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatus);

                mLoginToggleListener.doFragmentToggle(101);
                mLoginToggleListener.doFragmentToggle(1000001);
                Log.i("STATUS_Home", "bottomTab - setSelectedTab");
                clearCategories();
            } else if (selectedTab == TAB_RIDES) {
                scaleUp(ridesCIV);
                ridesCIV.setImageResource(R.drawable.wallet_icon);
                ridesTV.setTextColor(Color.parseColor("#009d8e"));

                paymentPageData mData = new paymentPageData();
                mData.min_amount = String.valueOf(250);
                mData.showMessage = Boolean.FALSE;
                new SharedPreferencesHandler(getContext()).saveMinWalletPayment(mData);
                mLoginToggleListener.doFragmentToggle(7001);
            } else if (selectedTab == TAB_RENTAL) {
                scaleUp(rentalCIV);
                rentalCIV.setImageResource(R.drawable.bike_rental);
                rentalTV.setTextColor(Color.parseColor("#009d8e"));

                int rentalStatus = new SharedPreferencesHandler(getContext()).readRentalStatus();

                if (rentalStatus == 5105){
                    mLoginToggleListener.doFragmentToggle(101);
                    mLoginToggleListener.doFragmentToggle(5105);
                }else if (rentalStatus == 5107){
                    mLoginToggleListener.doFragmentToggle(101);
                    mLoginToggleListener.doFragmentToggle(5107);
                }else if (rentalStatus == 5106){
                    mLoginToggleListener.doFragmentToggle(101);
                    mLoginToggleListener.doFragmentToggle(5106);
                }else {
                    mLoginToggleListener.doFragmentToggle(101);
                    mLoginToggleListener.doFragmentToggle(5100);

                    Intent intent = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");
                    intent.putExtra("selectedTab", selectedTab);
                    intent.putExtra("selectedCategory", rentalSelection);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                    clearCategories();
                    inflateRentalCategories();
                }



            } else if (selectedTab == TAB_MERCHANTS) {
                RideStatusData mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                mRideStatus.End_address = "";
                new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                Log.i("clearAddress", "0");

                scaleUp(hyperLocalCIV);
                hyperLocalCIV.setImageResource(R.drawable.history_icon);
                hyperlocalTV.setTextColor(Color.parseColor("#009d8e"));

                mLoginToggleListener.doFragmentToggle(212);
            } else if (selectedTab == TAB_THELLAS) {
                RideStatusData mRideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                mRideStatus.End_address = "";
                new SharedPreferencesHandler(getContext()).saveRideStatus(mRideStatus);
                Log.i("clearAddress", "0");

                scaleUp(stallsCIV);
                stallsCIV.setImageResource(R.drawable.bike_stall);
                stallsTV.setTextColor(Color.parseColor("#009d8e"));

                RideStatusData rideStatus = new SharedPreferencesHandler(getContext()).readRideStatus();
                rideStatus.rideSatus = 251;
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatus);

                mLoginToggleListener.doFragmentToggle(101);
                mLoginToggleListener.doFragmentToggle(251);
                selectedCategory = -1;

                Intent intent = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");
                intent.putExtra("selectedTab", selectedTab);
                intent.putExtra("selectedCategory", selectedCategory);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                inflateCategories(TAB_THELLAS);
            } else if (selectedTab == TAB_Concierge) {
                scaleUp(ConciergeCIV);
                ConciergeCIV.setImageResource(R.drawable.profile_icon);
                ConciergeTV.setTextColor(Color.parseColor("#009d8e"));

                mLoginToggleListener.doFragmentToggle(217);
            }
        }catch (NullPointerException e){
            Log.i("npExcep", e.getMessage());
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }


    /**
     * The parameter hides the static selectedTab inside this method. Each JSON entry needs "name"
     * and "id" and becomes one stub, tagged with its index into categoryAL. Taps select or
     * deselect a category, open a special screen, or switch tabs, depending on the category ID.
     */
    private void inflateCategories(int selectedTab){

        LayoutInflater inflater = getLayoutInflater();

        clearCategories();

        JSONArray jaCategories = null;

        try {

            Log.i("TAB_MERCHANTS", "data: "+ new SharedPreferencesHandler(getContext()).readHyperlocalData().merchantCats);
            // This literal list is parsed first and then replaced when selectedTab is
            // TAB_MERCHANTS or TAB_THELLAS, the only values this class passes in.
            jaCategories = new JSONArray("[" +
                        "{\"id\":200,\"name\": \"Chai Wala\"}," +
                        "{\"id\":200,\"name\": \"Chai Wala\"}," +
                        "{\"id\":200,\"name\": \"Chai Wala\"}," +
                        "{\"id\":200,\"name\": \"Chai Wala\"}]");

            if (selectedTab == TAB_MERCHANTS){
                jaCategories = new JSONArray(new SharedPreferencesHandler(getContext()).readHyperlocalData().merchantCats);
            }else if (selectedTab == TAB_THELLAS){
                jaCategories = new JSONArray(new SharedPreferencesHandler(getContext()).readHyperlocalData().thelaCats);
            }

            // initializing at runtime
            categoryAL = new ArrayList<POI_CategroyData>();

            Log.i("inflateCategories", jaCategories.length() + "");

            // The night stub is added before the loop, so it takes index 0 of categoryAL; that is
            // why the tags below shift by one in that case.
            if (shouldAddNightCategory()) {
                addSyvitraNightMenu();
            }


            for (int i = 0; i < jaCategories.length(); i++) {

                JSONObject jsonObject = jaCategories.getJSONObject(i);

                POI_CategroyData mStat = new POI_CategroyData();
                mStat.Name = jsonObject.getString("name");
                mStat.ID = jsonObject.getInt("id");
                mStat.isSelected = false;

                View stubView = inflater.inflate(R.layout.stub_category, categoryCont, false);
                ImageView img = (ImageView) stubView.findViewById(R.id.img_grocery);
                TextView title = (TextView) stubView.findViewById(R.id.tv_grocery);

                title.setText(mStat.Name);
                setBackground(img, mStat.ID);

                // A zero-length animation from yellow to transparent puts every new stub in the
                // unselected look straight away.
                int fav_icon_active = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
                int fav_icon_inactive = ContextCompat.getColor(getContext(), R.color.transparentColor);

                ObjectAnimator.ofObject(stubView, "backgroundColor",
                        new ArgbEvaluator(),
                        fav_icon_active,
                        fav_icon_inactive)
                        .setDuration(0)
                        .start();

                if (mStat.isSelected) {
                    fav_icon_inactive = ContextCompat.getColor(getContext(), R.color.transparentColor);
                    fav_icon_active = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);

                    ObjectAnimator.ofObject(stubView, "backgroundColor",
                            new ArgbEvaluator(),
                            fav_icon_inactive,
                            fav_icon_active)
                            .setDuration(500)
                            .start();
                }

                // The tag is turned back into an int and used as the index into categoryAL.
                // Tapping a selected category deselects it; tapping any other one clears every
                // highlight first.
                stubView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = Integer.valueOf(v.getTag().toString());

                        if (categoryAL.get(id).isSelected) {                      /* currently selected */

                            categoryAL.get(id).isSelected = false;

                            int fav_icon_active = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
                            int fav_icon_inactive = ContextCompat.getColor(getContext(), R.color.transparentColor);

                            // stubView is captured from the loop, so each listener animates its
                            // own stub.
                            ObjectAnimator.ofObject(stubView, "backgroundColor",
                                    new ArgbEvaluator(),
                                    fav_icon_active,
                                    fav_icon_inactive)
                                    .setDuration(500)
                                    .start();

                            // Deselecting on the merchants or stalls tab resets selectedCategory
                            // to -1 and broadcasts the new map state.
                            if (BottomTab.selectedTab == TAB_MERCHANTS ||
                                    BottomTab.selectedTab == TAB_THELLAS){

                                BottomTab.selectedCategory = -1;

                                Intent intent = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");
                                intent.putExtra("selectedTab", BottomTab.selectedTab);
                                intent.putExtra("selectedCategory", BottomTab.selectedCategory);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                            }


                        } else {                                                    /* not selected yet */

                            // resetting every other non-selected object to default view
                            for (int j = 0; j < categoryCont.getChildCount(); j++) {
                                // Child positions in categoryCont are used as indexes into
                                // categoryAL. The two line up because each stub is added together
                                // with exactly one list entry, so five categories give five
                                // children and five entries.
                                categoryAL.get(j).isSelected = false;
                                int fav_icon_active = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
                                int fav_icon_inactive = ContextCompat.getColor(getContext(), R.color.transparentColor);

                                ObjectAnimator.ofObject(categoryCont.getChildAt(j), "backgroundColor",
                                        new ArgbEvaluator(),
                                        fav_icon_active,
                                        fav_icon_inactive)
                                        .setDuration(0)
                                        .start();
                            }


                            /** Some categories open their own screens. */

                            if (categoryAL.get(id).ID == 14500) {                  /* Daily Needs */

                                String mapData = null;
                                try {
                                    JSONArray merchants = new JSONArray(new SharedPreferencesHandler(getContext()).readHyperlocalData().merchantCats);
                                    JSONObject merchant = merchants.getJSONObject(id);
                                    mapData = merchant.getJSONObject("dailyNeedsMerchantJO").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mapData = "[{\"has_logo\":\"FALSE\",\"logourl\":\"http:\\/\\/www.mall.example\\/images\\/stores\\/store-logo.png\",\"lat\":28.597054,\"lon\":77.042251,\"poi_type\":0,\"poi_id\":\"bhm00008\",\"poi_image\":\"https:\\/\\/api.bikeapp.example\\/mImages\\/bhm00008_outlet.jpg\",\"address\":\"12 Sample Road, Sample Town 000000\",\"poi_name\":\"Sample Store\",\"phone_number\":0,\"contact_person\":\"Sample Contact\",\"services\":\"NA\",\"city\":\"Delhi\",\"locality\":\"NA\",\"is_club\":1,\"userid\":\"bhm00008\",\"is_registered\":\"TRUE\",\"distance\":0,\"is_favourite\":\"FALSE\",\"category\":102}]";
                                }

                                HyperlocalDataLoader mLoader = new HyperlocalDataLoader(getContext());
                                ArrayList<POI_Data> dailyNeeds = mLoader.showMerchants(mapData);
                                DeliveryMerchant.getInstance().setMapData(dailyNeeds.get(0));
                                GlobalMethods.saveRideType(200, getContext());
                                mLoginToggleListener.doFragmentToggle(1520);

                            } else if  (categoryAL.get(id).ID == 100) {
                                Log.i("testing", "Abc");
                                // ID 100 clears MedicalMerchant's bitmap and map data, saves ride
                                // type 200, and toggles 172.
                                MedicalMerchant.getInstance().mBitmapRC = null;
                                MedicalMerchant.getInstance().setMapData(null);
                                GlobalMethods.saveRideType(200, getContext());
                                mLoginToggleListener.doFragmentToggle(172);
                            } else if (categoryAL.get(id).ID == 199) {
                                // ID 199 switches to the stalls tab, which replaces this strip
                                // with the stall categories.
                                BottomTab.this.setSelectedTab(TAB_THELLAS);
                                forceDelay();
                            } else {

                                // marking the current category as selected
                                categoryAL.get(id).isSelected = true;

                                // Here "active" holds the transparent colour and "inactive" holds
                                // yellow, so the stub fades from transparent to yellow over 500
                                // ms.
                                int fav_icon_active = ContextCompat.getColor(getContext(), R.color.transparentColor);
                                int fav_icon_inactive = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);

                                ObjectAnimator.ofObject(stubView, "backgroundColor",
                                        new ArgbEvaluator(),
                                        fav_icon_active,
                                        fav_icon_inactive)
                                        .setDuration(500)
                                        .start();


                        /* Using Broadcast For Composing the POIS as of category*/

                                if (BottomTab.selectedTab == TAB_MERCHANTS ||
                                        BottomTab.selectedTab == TAB_THELLAS){

                                    // On the merchants or stalls tab, selectedCategory becomes the
                                    // category's ID; for example a stub with id 101 sets it to
                                    // 101, which is broadcast as a vertical selection.
                                    BottomTab.selectedCategory = categoryAL.get(id).ID;

                                    Intent intent = new Intent("com.syvitra.madhatters.ACTION_HyperLocal_Vertical_Selection");
                                    intent.putExtra("selectedTab", BottomTab.selectedTab);
                                    intent.putExtra("selectedCategory", BottomTab.selectedCategory);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                                }

                            }

                        }
                    }
                });

                // The tag is the stub's position in categoryAL: i + 1 when the night entry is at
                // index 0, otherwise i.
                if (shouldAddNightCategory()){
                    stubView.setTag(i + 1);
                }else {
                    stubView.setTag(i);
                }

                categoryAL.add(mStat);
                categoryCont.addView(stubView);

                // Runs once per stub, so each new stub starts another pair of scroll animations on
                // the same view.
                animateScroller(categoryContainerHSV);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("checkback", "checked");
        }
    }

    /**
     * Scrolls right at once by getMaxScrollAmount, which HorizontalScrollView derives from its own
     * width, over 400 ms. A runnable posted for 500 ms later scrolls back to 0 over another 400
     * ms. Together they show that the strip can scroll.
     */
    private void animateScroller(final HorizontalScrollView categoryContainerHSV) {

        categoryContainerHSV.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator homeLocal = ObjectAnimator.ofInt(categoryContainerHSV, "scrollX", 0);
                homeLocal.setDuration(400);
                homeLocal.start();
            }
        }, 500);

        ObjectAnimator homeLocal2 = null;
        homeLocal2 = ObjectAnimator.ofInt(categoryContainerHSV, "scrollX", categoryContainerHSV.getMaxScrollAmount());
        homeLocal2.setDuration(400);
        homeLocal2.start();

    }

    // The night category is currently always disabled.
    private boolean shouldAddNightCategory() {

        int hr = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if (hr > 10) {
        }

        return false;
    }

    /**
     * Public and null-checked, because categoryCont exists only after onCreateView and other
     * classes may call this earlier.
     */
    public void clearCategories(){
        if (categoryCont != null){
            categoryCont.removeAllViews();
            categoryCont.invalidate();
        }
    }

    /**
     * Maps a category ID to a bundled icon. IDs with no branch, such as -10 for the night entry,
     * keep ic_medical; 0 gives the favourite icon. For example 201 gives ic_omlet.
     */
    private void setBackground(ImageView img, int category) {

        Drawable background;
        background = getResources().getDrawable(R.drawable.ic_medical);

        if (category == 100) {
            background = getResources().getDrawable(R.drawable.ic_medical);
        } else if (category == 101) {
            background = getResources().getDrawable(R.drawable.ic_food);
        } else if (category == 102) {
            background = getResources().getDrawable(R.drawable.ic_grocery);
        } else if (category == 103) {
            background = getResources().getDrawable(R.drawable.ic_stationary);
        } else if (category == 104) {
            background = getResources().getDrawable(R.drawable.ic_dairy);
        } else if (category == 105) {
            background = getResources().getDrawable(R.drawable.ic_others);
        } else if (category == 199) {
            background = getResources().getDrawable(R.drawable.ic_local_thela);
        } else if (category == 200) {
            background = getResources().getDrawable(R.drawable.ic_tea);
        } else if (category == 201) {
            background = getResources().getDrawable(R.drawable.ic_omlet);
        } else if (category == 202) {
            background = getResources().getDrawable(R.drawable.ic_maggi);
        }else if (category == 0) {
            background = getResources().getDrawable(R.drawable.ic_favourite_active);
        }

        img.setImageDrawable(background);
    }

    /**
     * Builds the night stub with ID -10, a background that fades between white and black every
     * three seconds, and text fading between black and white, both forever and reversing. It must
     * run after categoryAL is created, as inflateCategories arranges.
     */
    private void addSyvitraNightMenu() {
        POI_CategroyData nightObj = new POI_CategroyData();
        nightObj.Name = "Night Orders";
        nightObj.ID = -10;
        nightObj.isSelected = false;

        View stubView = getLayoutInflater().inflate(R.layout.stub_category, categoryCont, false);
        ImageView img = (ImageView) stubView.findViewById(R.id.img_grocery);
        TextView title = (TextView) stubView.findViewById(R.id.tv_grocery);

        title.setText(nightObj.Name);
        setBackground(img, nightObj.ID);

        int fav_icon_active = ContextCompat.getColor(getContext(), R.color.white);
        int fav_icon_inactive = ContextCompat.getColor(getContext(), R.color.colorBlack);

        ObjectAnimator transparency = ObjectAnimator.ofObject(stubView, "backgroundColor",
                new ArgbEvaluator(),
                fav_icon_active,
                fav_icon_inactive)
                .setDuration(3000);

        transparency.setRepeatCount(ValueAnimator.INFINITE);
        transparency.setRepeatMode(ValueAnimator.REVERSE);
        transparency.start();

        ObjectAnimator textColor = ObjectAnimator.ofArgb(title, "textColor", Color.BLACK, Color.WHITE);
        textColor.setDuration(3000);
        textColor.setRepeatCount(ValueAnimator.INFINITE);
        textColor.setRepeatMode(ValueAnimator.REVERSE);
        textColor.start();

        stubView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping opens Food_Confirmation_Merchant as a dialog with the fixed late-night
                // place and saves ride type 400. show commits its transaction asynchronously, so
                // setMapData runs before the dialog's view is built.
                POI_Data mapData = BottomTab.this.getLateNightPoiData();

                Food_Confirmation_Merchant mFragment = Food_Confirmation_Merchant.getInstance();
                mFragment.show(getChildFragmentManager(), mFragment.getTag());
                mFragment.setMapData(mapData);
                GlobalMethods.saveRideType(400, getContext());
            }
        });

        // This stub has its own listener, so the -9 tag is never used as a categoryAL index.
        stubView.setTag(-9);
        categoryAL.add(nightObj);
        categoryCont.addView(stubView);
    }

    /**
     * Fills a POI_Data from a fixed JSON object. Numbers stored as strings are converted with
     * Double.valueOf, and getInt accepts numeric strings, so "1" for is_club makes isClubbed true.
     * poi_type "-10" is not 0, 1 or 2, so hub, merchant and stall flags are all false.
     */
    private POI_Data getLateNightPoiData() {
        new POI_Data();
        POI_Data data = new POI_Data();
        try {
            JSONObject poi_data = new JSONObject("{ \"lat\": \"28.57586794\", \"lon\": \"77.13987914\", \"distance\": \"1\", \"poi_type\": \"-10\", \"poi_id\": \"a1\", \"poi_name\": \"Late Night Orders\", \"poi_image\": \"https://images.example/late-night.jpg\", \"address\": \"Malviya Nagar, Delhi\", \"phone_number\": \"5550100000\", \"contact_person\": \"Sample Person\", \"services\": \"NA\", \"city\": \"New Delhi\", \"locality\": \"Malviya Nagar\", \"category\": \"100\", \"is_club\": \"1\", \"related_poi\":[] }");

            data.Lat = Double.valueOf(poi_data.getString("lat"));
            data.Lon = Double.valueOf(poi_data.getString("lon"));
            data.Distance = Double.valueOf(poi_data.getString("distance"));
            data.isClubbed = poi_data.getInt("is_club") == 1;
            data.isHub = poi_data.getInt("poi_type") == 2;
            data.isMerchant = poi_data.getInt("poi_type") == 0;
            data.isThella = poi_data.getInt("poi_type") == 1;
            data.poi_id = poi_data.getString("poi_id");
            data.poi_name = poi_data.getString("poi_name");
            data.poi_image_url = poi_data.getString("poi_image");
            data.address = poi_data.getString("address");
            data.phoneNumber = poi_data.getString("phone_number");
            data.contactNumber = poi_data.getString("contact_person");
            data.servicesJA = poi_data.getString("services");
            data.hub_city = poi_data.getString("city");
            data.hub_locality = poi_data.getString("locality");
            data.CategoryID = poi_data.getInt("category");


            // A missing related_poi array is stored as "[]". An error in the outer block returns
            // the object with only the fields set before that point.
            try {
                data.related_pois = poi_data.getJSONArray("related_poi").toString();
            } catch (JSONException e) {
                data.related_pois = "[]";
                Log.e("", "no related");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Loads the blink animation resource and starts it on the view; each call loads a new
     * Animation.
     */
    private void blinkAnim(View view) {

        Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
        view.startAnimation(mAnimation);

    }

    /**
     * Replaces the strip with one rental stub as wide as the screen and starts with the bike
     * option selected. The width is converted from pixels to dp and back to pixels with the same
     * metrics, so 1080 px at density 3 gives 360 dp and then 1080 px again.
     */
    private void inflateRentalCategories(){
        LayoutInflater inflater = getLayoutInflater();
        clearCategories();

        rentalSelection = bikeSelected;
        DisplayMetrics outMetrics = new DisplayMetrics ();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);

        float density  = getActivity().getResources().getDisplayMetrics().density;
        float dpWidth  = outMetrics.widthPixels / density;

        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth, getResources().getDisplayMetrics());

        View view = inflater.inflate(R.layout.stub_rental_category, categoryCont, false);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        ConstraintLayout rentCar = (ConstraintLayout) view.findViewById(R.id.rentCarCont);
        ConstraintLayout rentBike = (ConstraintLayout) view.findViewById(R.id.rentBikeCont);

        categoryCont.addView(view);
        categoryCont.invalidate();

        // The stub must be added before the first highlight so that both halves show the correct
        // colour straight away.
        setSelectedRentalUI(rentalSelection, rentBike, rentCar);

        // Acts only when the selection changes, so repeated taps on the selected option do
        // nothing. A change re-colours both halves and broadcasts the map state with
        // rentalSelection as selectedCategory.
        rentCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rentalSelection != carSelected){
                    rentalSelection = carSelected;
                    setSelectedRentalUI(rentalSelection, rentBike, rentCar);

                    Intent intent = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");
                    intent.putExtra("selectedTab", selectedTab);
                    intent.putExtra("selectedCategory", rentalSelection);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            }
        });

        rentBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rentalSelection != bikeSelected){
                    rentalSelection = bikeSelected;
                    setSelectedRentalUI(rentalSelection, rentBike, rentCar);

                    Intent intent = new Intent("com.syvitra.madhatters.NEW_MAP_DATA_STATE");
                    intent.putExtra("selectedTab", selectedTab);
                    intent.putExtra("selectedCategory", rentalSelection);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            }
        });

    }

    /**
     *      Setting Background of the Rental Catgory Selections
     */
    private void setSelectedRentalUI(int category, View rentBike, View rentCar){

        // The chosen option fades from transparent to yellow over 500 ms and the other one snaps
        // to transparent. A value that is neither bikeSelected nor carSelected changes nothing.
        int fav_icon_active = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
        int fav_icon_inactive = ContextCompat.getColor(getContext(), R.color.transparentColor);

        if (category == bikeSelected){

            ObjectAnimator.ofObject(rentBike, "backgroundColor",
                    new ArgbEvaluator(),
                    fav_icon_inactive,
                    fav_icon_active)
                    .setDuration(500)
                    .start();

            ObjectAnimator.ofObject(rentCar, "backgroundColor",
                    new ArgbEvaluator(),
                    fav_icon_active,
                    fav_icon_inactive)
                    .setDuration(0)
                    .start();

        } else if (category == carSelected){

            ObjectAnimator.ofObject(rentCar, "backgroundColor",
                    new ArgbEvaluator(),
                    fav_icon_inactive,
                    fav_icon_active)
                    .setDuration(500)
                    .start();

            ObjectAnimator.ofObject(rentBike, "backgroundColor",
                    new ArgbEvaluator(),
                    fav_icon_active,
                    fav_icon_inactive)
                    .setDuration(0)
                    .start();

        }


    }

}
