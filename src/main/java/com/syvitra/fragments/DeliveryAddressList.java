/*
 * Shows the saved delivery addresses as a bottom sheet, read from shared preferences as a JSON
 * array and sorted so the most used come first. The host activity must implement both
 * FragmentToggleListener and onSomeEventListener; every navigation goes through doFragmentToggle.
 * setupDialog binds the views before onResume builds the adapter. The Home and Work visibility
 * flags come from the stored tags and are handed to DeliveryAddressPicker when the user adds,
 * edits or picks an address.
 */
package com.syvitra.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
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

import com.syvitra.Adapters.DelivertyAddressListAdapter;
import com.syvitra.DataModels.DeliveryAddressData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.DeliveryAddressSelectionListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is returned by getInstance, so field values such as breadCrum and the
 * visibility flags stay between showings.
 */
public class DeliveryAddressList extends BottomSheetDialogFragment implements View.OnClickListener, DeliveryAddressSelectionListener {


    private FragmentToggleListener mFragmentToggleListener;
    private RecyclerView deliveryCartRV;
    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;
    private ImageView closeIV;
    /**
     * False means an address with that tag already exists or the current edit rules it out;
     * DeliveryAddressPicker receives these values through setData.
     */
    private Boolean homeVisible = true;
    private Boolean workVisible = true;
    private Boolean otherVisible = true;
    /**
     * Set by the caller through setBreadCrum and passed back to doFragmentToggle when the sheet
     * closes or an address is used.
     */
    private int breadCrum = -1;
    private TextView addLocationTV, currentLocationTV;
    private ProgressDialogCustom progressDialog;
    /**
     * Counts tags seen during one getAddressList pass; both are reset to 0 after the flags are
     * set, so the next onResume counts afresh.
     */
    private int homeCount = 0, workCOunt = 0;
    public interface onSomeEventListener {
        void someEvent(Integer resultCode);
    }

    onSomeEventListener someEventListener;
    private static DeliveryAddressList mThis;

    /**
     * Creates the instance lazily on first use and returns that same object on every later call.
     */
    public static DeliveryAddressList getInstance() {

        if (mThis == null) {

            mThis = new DeliveryAddressList();
            Log.i("deliveryCart", "instantiated");

        } else {
            Log.i("deliveryCart", "passed");
        }
        return mThis;

    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.delivery_address_list, null);
        dialog.setContentView(view);

        // The inflated view's parent is the sheet container, so its layout params hold the
        // CoordinatorLayout behavior that is hooked here.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        // Casting the activity fails with ClassCastException if it does not implement the
        // listener, and the same holds for FragmentToggleListener below.
        someEventListener = (onSomeEventListener) getActivity();


        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) view.getParent();

        deliveryCartRV = (RecyclerView) view.findViewById(R.id.searchRV);
        closeIV = (ImageView) view.findViewById(R.id.close);
        addLocationTV = (TextView) view.findViewById(R.id.addLocation);
        currentLocationTV = (TextView) view.findViewById(R.id.currentLocation);
        closeIV.setOnClickListener(this);
        addLocationTV.setOnClickListener(this);
        currentLocationTV.setOnClickListener(this);
        mFragmentToggleListener = (FragmentToggleListener) getActivity();
        progressDialog = new ProgressDialogCustom(getActivity());
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setPeekHeight(4500);


    }

    /**
     * Only STATE_HIDDEN acts: a sheet dragged fully away is dismissed, and the other states fall
     * through with no effect.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            switch (newState) {

                case BottomSheetBehavior.STATE_COLLAPSED:

                    break;
                case BottomSheetBehavior.STATE_EXPANDED:

                    break;
                case BottomSheetBehavior.STATE_DRAGGING:

                    break;
                case BottomSheetBehavior.STATE_SETTLING:

                    break;
                case BottomSheetBehavior.STATE_HIDDEN:
                    dismiss();
                    break;
                default:
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onResume() {

        super.onResume();
        // A new adapter is built on every resume, so addresses saved while the sheet was away show
        // up when it returns.
        DelivertyAddressListAdapter mAdapter = new DelivertyAddressListAdapter(getAddressList(), getContext(), this);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        deliveryCartRV.setLayoutManager(layoutManager);

        deliveryCartRV.setAdapter(mAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(deliveryCartRV.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));


    }

    /**
     * Builds the list and recomputes the Home and Work flags together; a missing key or bad entry
     * throws JSONException, which ends the loop and keeps only the entries read so far, still
     * sorted, with the flags left unchanged.
     */
    private ArrayList<DeliveryAddressData> getAddressList() {


        ArrayList<DeliveryAddressData> Addresslist = new ArrayList<>();
        try {
            JSONArray addressListJSON = new SharedPreferencesHandler(getContext()).readAddress();
            for (int i = 0; i < addressListJSON.length(); i++) {
                JSONObject jo = addressListJSON.getJSONObject(i);
                DeliveryAddressData myData = new DeliveryAddressData();
                myData.lat = jo.getString("lat");
                myData.lon = jo.getString("lon");
                myData.address = jo.getString("address");
                myData.completeAddress = jo.getString("completeAddress");
                myData.tag = jo.getString("tag");
                myData.usageCount = jo.getInt("usageCount");
                Addresslist.add(myData);

                // For example, tags Home, Other and Work give homeCount 1 and workCOunt 1, so both
                // homeVisible and workVisible become false below.
                if (jo.getString("tag").equals("Home")) {
                    homeCount++;
                } else if (jo.getString("tag").equals("Work")) {
                    workCOunt++;
                    workVisible = false;
                }

            }
            if (workCOunt > 0) {
                workVisible = false;
                workCOunt = 0;
            } else {
                workVisible = true;
                workCOunt = 0;
            }
            if (homeCount > 0) {
                homeVisible = false;
                homeCount = 0;
            } else {
                homeVisible = true;
                homeCount = 0;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Collections.sort is stable, so addresses with equal usage counts keep their stored
        // order.
        Collections.sort(Addresslist, new DeliveryAddressDataComparator());

        return Addresslist;
    }

    public void setBreadCrum(int bc) {
        breadCrum = bc;
    }

    /**
     * Close returns to the screen named by breadCrum; both location buttons open the picker with
     * code 1551 and no address.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.close:

                mFragmentToggleListener.doFragmentToggle(breadCrum);

                break;

            // otherVisible is reset to true here, because an earlier edit in onItemSelected may
            // have set it to false.
            case R.id.addLocation:
                otherVisible = true;
                DeliveryAddressPicker.getInstance().setBreadcrum(breadCrum);
                DeliveryAddressPicker.getInstance().setData(homeVisible, workVisible, otherVisible, null);
                mFragmentToggleListener.doFragmentToggle(1551);

                break;

            case R.id.currentLocation:
                otherVisible = true;
                DeliveryAddressPicker.getInstance().setBreadcrum(breadCrum);
                DeliveryAddressPicker.getInstance().setData(homeVisible, workVisible, otherVisible, null);
                mFragmentToggleListener.doFragmentToggle(1551);

                break;


        }
    }

    /**
     * Action 1 opens the picker to edit the chosen address; any other action uses it as the ride's
     * end point.
     */
    @Override
    public void onItemSelected(DeliveryAddressData mData, int action) {


        if (action == 1) {

            DeliveryAddressPicker.getInstance().setBreadcrum(breadCrum);

            // Editing a Home address hides the Work and Other choices, and a Work address hides
            // Home and Other, so the tag can only stay as it is; homeVisible and workVisible are
            // recomputed on the next onResume.
            if (mData.tag.equals("Home")) {

                workVisible = false;
                otherVisible = false;

            }
            if (mData.tag.equals("Work")) {

                homeVisible = false;
                otherVisible = false;

            }
            DeliveryAddressPicker.getInstance().setData(homeVisible, workVisible, otherVisible, mData);
            mFragmentToggleListener.doFragmentToggle(1551);

        } else {
            // The address is only applied when breadCrum equals 1000001; with any other value this
            // branch does nothing.
            if (breadCrum == 1000001) {
                BikxielHome.getInstance().hasManualAddress = true;
                RideStatusData myEndDetails = (new SharedPreferencesHandler(getContext())).readRideStatus();
                myEndDetails.End_lat = mData.lat;
                myEndDetails.End_lon = mData.lon;
                // Both parts are trimmed first, so " Flat 4 " and "Main St " become "Flat 4, Main
                // St".
                myEndDetails.End_address = mData.completeAddress.trim() + ", " + mData.address.trim();

                (new SharedPreferencesHandler(getContext())).saveRideStatus(myEndDetails);


                // Called only after the updated ride status is saved, so the screen that opens
                // next reads the new end point.
                mFragmentToggleListener.doFragmentToggle(breadCrum, 1, 1);
            }
        }

    }

    /**
     * Orders addresses by usageCount in descending order.
     */
    public class DeliveryAddressDataComparator implements Comparator<DeliveryAddressData> {

        @Override
        public int compare(DeliveryAddressData mData1, DeliveryAddressData mData2) {


            // For counts 5 and 2, compare(two, five) returns 5 - 2 = 3, which is positive, so the
            // address used 5 times sorts first.
            return mData2.usageCount - mData1.usageCount;

        }
    }
}
