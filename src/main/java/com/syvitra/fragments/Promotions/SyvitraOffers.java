/*
 * Presents the saved promotional offers in a bottom sheet and routes a tapped banner to the
 * matching flow. setupDialog inflates the sheet, wires the hide callback and close button, and
 * calls loadSyvitraOffers. That method parses the offers JSON kept in shared preferences, drops
 * free-count offers whose count is not positive, and binds the rest to a single-column list. The
 * adapter reports taps to onBannerClick, which opens a dialog, a ride or pick-drop start, or a
 * merchant screen depending on the offer type. It stores ride state in shared preferences and
 * switches screens through the host's FragmentToggleListener codes.
 */
package com.syvitra.fragments.Promotions;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.SyvitraOfferAdapter;
import com.syvitra.DataModels.SyvitraOfferData;
import com.syvitra.DataModels.POI_Data;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.CommingSoonOfferDialog;
import com.syvitra.customViews.OfferDialog;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.fragments.BottomTab;
import com.syvitra.fragments.Delivery.MedicalMerchants.MedicalMerchant;
import com.syvitra.fragments.Delivery.SkuMappedMerchants.DeliveryMerchant;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.SyvitraOfferBannerClickListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.NodataActionListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SyvitraOffers extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener,SyvitraOfferBannerClickListener{
    private FragmentToggleListener mLoginToggleListener;

    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Fragment most recently returned by getInstance, shared across instances.
     */
    private static SyvitraOffers mThis;
    private static boolean newInstance;
    private RecyclerView notificationsRV,reasonsRV;
    private SyvitraOfferAdapter mAdapter;
    private  ImageView closeIV;
    private RelativeLayout noNotificationRL,notificationContRL;
    private ProgressDialogCustom progressDialog;
    private ApiCallHandler cancelBookingCall;
    private View bottomSheet;
    /**
     * Each call returns a new fragment; newInstance is true only when no earlier one existed.
     */
    public static SyvitraOffers getInstance() {
        Log.i("SillegalS","getInstance");
        if (mThis == null) {
            mThis = new SyvitraOffers();
            newInstance = true;
        } else {
            mThis = new SyvitraOffers();
            newInstance = false;
        }
        return mThis;
    }
    /**
     * Dismisses the dialog fragment once the sheet is dragged fully hidden, so swiping the sheet
     * away closes the fragment too.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.promotions_syvitra_offers_2, null);
        dialog.setContentView(contentView);
        // The inflated view's parent is the bottom sheet container the dialog supplies; its layout
        // params are cast to CoordinatorLayout.LayoutParams to reach its behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView
                .getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        // The callback is attached only when the parent's behavior is a BottomSheetBehavior.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) contentView.getParent();

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height is in pixels; these first settings are replaced after the offers load,
        // leaving the sheet expanded with a 900-pixel peek.
        mBottomSheetBehavior.setPeekHeight(700);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        bottomSheet = ((View) contentView.getParent());
        noNotificationRL=(RelativeLayout)contentView.findViewById(R.id.noNotificationRL);
        notificationContRL=(RelativeLayout)contentView.findViewById(R.id.notificationContRL);
        notificationsRV=(RecyclerView)contentView.findViewById(R.id.notificationsRV);
        closeIV=(ImageView)contentView.findViewById(R.id.close);
        closeIV.setOnClickListener(this);
        cancelBookingCall =new ApiCallHandler(getContext(),this);
        progressDialog=new ProgressDialogCustom(getActivity());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Promotions");
        // Runs after the views are looked up, because it binds the list and sets the empty or list
        // layout directly.
        loadSyvitraOffers();

        mBottomSheetBehavior=BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setPeekHeight(900);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        cancelBookingCall =new ApiCallHandler(getContext(),this);
        progressDialog=new ProgressDialogCustom(getActivity());
        try{
            mLoginToggleListener = (FragmentToggleListener) getActivity();
        }catch (ClassCastException e){}
    }
    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id == R.id.close){
            // The listener is assigned at the end of setupDialog, and only when the activity
            // implements FragmentToggleListener.
            mLoginToggleListener.doFragmentToggle(1000001);
        }
    }
    private void  loadSyvitraOffers(){
        try {
            // The stored string must be a JSON array; if it cannot be parsed, the outer catch
            // prints the error and the list is left unbound.
            JSONArray offers=new JSONArray(new SharedPreferencesHandler(getContext()).readSyvitraOffers());

            ArrayList<SyvitraOfferData> mOffers = new ArrayList<>();

            try {

                // A JSONException inside the loop stops it, but the offers gathered so far are
                // still shown; for example, if the third of five entries fails, two banners
                // appear.
                for (int i = 0; i < offers.length(); i++) {
                    SyvitraOfferData offerData= new SyvitraOfferData().getJavaData(offers.getJSONObject(i));
                    // Example: an offer of type 3002 with freeDeliveryCount 0 is skipped, while
                    // type 101 always passes.
                    if(shouldLoadBanner(offerData)==true) {
                        mOffers.add(offerData);
                        Log.i("loadSyvitraOffers", offerData.bannerUrl);
                    }

                }

            } catch (JSONException e) {

                e.printStackTrace();
            }

            mAdapter =new SyvitraOfferAdapter(mOffers,getActivity(),this);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(),1);
            notificationsRV.setLayoutManager(mLayoutManager);
            notificationsRV.setAdapter(mAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(notificationsRV.getContext(),
                    DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),R.drawable.divider));
            notificationsRV.addItemDecoration(dividerItemDecoration);


            if(mOffers.size()>0){
                noNotificationRL.setVisibility(View.GONE);
                notificationContRL.setVisibility(View.VISIBLE);
            }else {
                noNotificationRL.setVisibility(View.VISIBLE);
                notificationContRL.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    // Free-ride, free-delivery and free-pick-drop banners only show while the count is positive
    private boolean shouldLoadBanner(SyvitraOfferData offer){
        // Any type other than 3001, 3002 or 3003 passes without a count check.
        if(offer.offerType==3001){
            return offer.freeRideCount>0;
        }else if(offer.offerType==3002){
            return offer.freeDeliveryCount>0;
        }else if(offer.offerType==3003){
            return offer.freePickDropCount>0;
        }else return true;
    }

    /**
     * Kept in a field so that the anonymous listener created below can dismiss the dialog it
     * belongs to.
     */
    private CommingSoonOfferDialog commingSoonOfferDialog;
    @Override
    public void onBannerClick(SyvitraOfferData offerData) {
        Log.i("onBannerClick","isMerchant t0");
        if(offerData.offerType==101) {
            commingSoonOfferDialog = new CommingSoonOfferDialog(getActivity(), new NodataActionListener() {
                @Override
                public void onClick() {
                    commingSoonOfferDialog.dismiss();
                }
            });
            // Back presses do not close it; the listener callback dismisses it.
            commingSoonOfferDialog.setCancelable(false);
            commingSoonOfferDialog.show();
        }else if(offerData.offerType==3001) {
            loadRide();
        }else if(offerData.offerType==3003) {
            loadPickDrop();
        } else if(offerData.offerType==3002) {
            // Type 3002 only shows an information dialog and changes no ride state or screen.
            OfferDialog offerDialog=new OfferDialog(getActivity(),"On Demand Delivery","Order any product from nearby merchants and redeem your free delivery.");
            offerDialog.show();
        } else {
            // Any other type is treated as a merchant offer, and its mMerchant decides which
            // merchant screen opens.
            POI_Data merchant=offerData.mMerchant;


            // The saved ride status is reread, its wishListStr cleared and written back before
            // either merchant screen opens.
            RideStatusData statusData = new SharedPreferencesHandler(getContext()).readRideStatus();
            statusData.wishListStr = "";
            new SharedPreferencesHandler(getContext()).saveRideStatus(statusData);

            // Category 100 clears mBitmapRC and opens the medical merchant screen with toggle 172;
            // every other category opens the delivery merchant screen with toggle 1520. Both paths
            // save ride type 200 first.
            if (merchant.CategoryID == 100){
                Log.i("onBannerClick","isMerchant t12");
                MedicalMerchant.getInstance().mBitmapRC=null;
                MedicalMerchant.getInstance().setSyvitraOfferData(offerData);
                GlobalMethods.saveRideType(200, getContext());
                mLoginToggleListener.doFragmentToggle(172);
            } else {
                Log.i("isMerchNull",""+(merchant==null));
                Log.i("isMerchNull",""+merchant.poi_name);
                DeliveryMerchant.getInstance().setSyvitraOfferData(offerData);
                GlobalMethods.saveRideType(200, getContext());
                mLoginToggleListener.doFragmentToggle(1520);
            }

        }
    }

    /**
     * Results of cancelBookingCall would arrive here and in onError, and both methods are left
     * empty.
     */
    @Override
    public void onResponse(String response, String requestCode) {

    }

    @Override
    public void onError(String error, String requestCode) {

    }
    private void loadRide(){
        // A new RideStatusData replaces whatever was saved, so only rideSatus 103 is set and the
        // other fields keep their defaults.
        RideStatusData rideStatusData = new RideStatusData();
        rideStatusData.rideSatus = 103;
        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
        // Toggle 101 is requested first, then 103, which matches the status just saved.
        mLoginToggleListener.doFragmentToggle(101);
        mLoginToggleListener.doFragmentToggle(103);
    }
    private void loadPickDrop(){
        // Changes the icon on the BottomTab shared instance before starting the pick-drop flow.
        BottomTab.getInstance().ConciergeCIV.setImageResource(R.drawable.pickdrop_new);
        RideStatusData rideStatusData = new RideStatusData();
        // Follows the same pattern as loadRide, with 351 as both the status and the second toggle
        // code.
        rideStatusData.rideSatus = 351;

        new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
        mLoginToggleListener.doFragmentToggle(101);
        mLoginToggleListener.doFragmentToggle(351);
    }
}
