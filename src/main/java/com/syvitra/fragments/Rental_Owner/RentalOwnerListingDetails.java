/*
 * Shows one of the owner's vehicle listings: its brand, model, number, image and availability
 * slots. The data comes from a JSON array cached in shared preferences, at the position given by
 * setIndex. setData parses that entry into a VehicleData and a list of AvailabilitySlotData, then
 * rebuilds the RecyclerView adapter; it runs on every resume and after every slot-update
 * broadcast. The broadcast receiver writes the new slots into the cached listing before
 * re-rendering, so the screen is always drawn from the cache. The two buttons pass the current
 * vehicleId to another fragment's shared instance and ask the host activity to switch fragments.
 */
package com.syvitra.fragments.Rental_Owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.RentalOwner.OwnerAvailabilityAdapter;
import com.syvitra.DataModels.AvailabilitySlotData;
import com.syvitra.DataModels.VehicleData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.fragments.Rental_Owner.VehicleDetailsExisting.VehicleDetailsHome;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentalOwnerListingDetails extends Fragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Single shared instance returned by getInstance. It keeps selectedIndex and its other fields
     * between uses, so the index has to be set again whenever a different listing is shown.
     */
    private static RentalOwnerListingDetails mThis;
    /**
     * True only on the getInstance call that creates mThis, and false on every later call.
     */
    private static boolean newInstance;

    private FragmentToggleListener mLoginToggleListener;
    private ApiCallHandler notificationsApiCall;
    private ProgressDialogCustom progressDialog;

    private OwnerAvailabilityAdapter mAdapter;
    private RecyclerView availabilityRV;
    private Button addNewListingBT, viewVehicleDetailsBT;
    private CircleImageView iconIV;
    private TextView title, subTitle, availabilityLabel;

    private VehicleData mListingData;
    /**
     * Position of this listing in the cached JSON array. It is -1 until setIndex is called, and
     * with -1 the org.json lookup throws JSONException; setData and the receiver catch it and
     * leave the views unfilled.
     */
    private int selectedIndex =-1;

    public static RentalOwnerListingDetails getInstance() {
        if (mThis == null) {
            mThis = new RentalOwnerListingDetails();
            newInstance = true;
        } else {
            newInstance = false;
        }
        return mThis;
    }

    /**
     * Needs to be called before the fragment resumes, because onResume calls setData, which reads
     * the listing at this index.
     */
    public void setIndex(int index){
        selectedIndex = index;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // onClick relies on this reference to ask the host activity to switch screens.
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rental_owner_listings_details, container, false);

        availabilityRV = (RecyclerView) root.findViewById(R.id.availabilityRL);
        addNewListingBT = (Button) root.findViewById(R.id.addSlot);
        viewVehicleDetailsBT = (Button) root.findViewById(R.id.okBt);
        iconIV = (CircleImageView) root.findViewById(R.id.iconIV);
        title = (TextView) root.findViewById(R.id.titleTV);
        subTitle = (TextView) root.findViewById(R.id.dateTV);
        availabilityLabel = (TextView) root.findViewById(R.id.availabilityLabel);

        // Registered here and unregistered in onDestroyView, so slot updates are applied only
        // while the view exists. The action string must match the action of the sending intent.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(slotUpdateReceiver,
                new IntentFilter("com.syvitra.madhatters.ACTION_SLOT_UPDATE"));

        addNewListingBT.setOnClickListener(this);
        viewVehicleDetailsBT.setOnClickListener(this);
        notificationsApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());
        notificationsApiCall = new ApiCallHandler(getContext(), this);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Listing");

        return root;
    }

    /**
     * Receives a JSON array of slots in the "data" extra and makes it the current listing's
     * availabilitySlots.
     */
    private BroadcastReceiver slotUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String data = intent.getStringExtra("data");
                Log.i("slotUpdateReceiver",data);
                String listData = new SharedPreferencesHandler(getContext()).readOwnerVehicleListing();
                // Re-reads the whole cached array, replaces the slots of the entry at
                // selectedIndex and writes the array back, so the next setData sees the change.
                // put at an existing index replaces that element rather than appending.
                JSONArray listDataAyary = new JSONArray(listData);
                JSONObject myListing = listDataAyary.getJSONObject(selectedIndex);
                JSONArray newAvailabilityAys = new JSONArray(data);
                myListing.put("availabilitySlots",newAvailabilityAys);
                listDataAyary.put(selectedIndex,myListing);
                new SharedPreferencesHandler(getContext()).saveOwnerVehicleListing(listDataAyary.toString());
                // Redraws from the cache just saved rather than from the broadcast payload.
                setData();
            } catch (JSONException e) {
                Log.i("slotUpdateReceiver",e.getMessage());
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.i("lifeCycle ROLD","onResume: ");
        // Reloads each time the fragment returns to the foreground, so changes other screens made
        // to the cache appear here.
        setData();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("lifeCycle ROLD","onPause: ");
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so the receiver stops holding this fragment
        // once its views are gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(slotUpdateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Both cases read mListingData, which setData fills during onResume.
        switch (view.getId()){
            case R.id.addSlot:
                // A blank slot carrying only the vehicleId and isNewSlot = true, handed to the
                // shared slot editor before switching to it.
                AvailabilitySlotData newSlotData = new AvailabilitySlotData();
                newSlotData.vehicleId = mListingData.vehicleId;
                newSlotData.isNewSlot = true;
                RentalAvailabilitySlot.getInstance().setData(newSlotData);
                mLoginToggleListener.doFragmentToggle(5204);
                break;

            case R.id.okBt:
                // Gives the shared details screen this listing's vehicleId before asking the host
                // to show it.
                VehicleDetailsHome.getInstance().setVehicleId(mListingData.vehicleId);
                mLoginToggleListener.doFragmentToggle(52020);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(String response, String tag_json_obj) {
        Log.i("onResponse",""+response);
        // Responses only close the progress dialog; nothing else is done with them.
        progressDialog.dismiss();

    }

    @Override
    public void onError(String response, String tag_json_obj) {
        Log.i("onError",""+response);

    }

    /**
     * Fills mListingData and the slot list from the cached entry at selectedIndex. Every key is
     * read with a get method, so a missing key throws JSONException and the rest of the method is
     * skipped, leaving the views as they were.
     */
    private void setData(){

        String listData = new SharedPreferencesHandler(getContext()).readOwnerVehicleListing();
        // A fresh object on each call, so onClick sees the values from the latest parse.
        mListingData = new VehicleData();
        ArrayList<AvailabilitySlotData> tempArray = new ArrayList<>();
        try {
            JSONArray listDataAyary = new JSONArray(listData);
            JSONObject myListing = listDataAyary.getJSONObject(selectedIndex);
            JSONArray availabilityAray = myListing.getJSONArray("availabilitySlots");
            Log.i("setDataListingDetails",listDataAyary.toString());
            Log.i("setDataListingDetails",""+myListing.toString());
            mListingData.vehicleId = myListing.getString("vehicleId");
            mListingData.brand = myListing.getString("brand");
            mListingData.image = myListing.getString("image");
            mListingData.model = myListing.getString("model");
            mListingData.vehicleNumber = myListing.getString("vehicleNumber");
            mListingData.manufactureYear = myListing.getString("manufactureYear");


            Picasso.get().load(mListingData.image).into(iconIV);
            title.setText(mListingData.brand+" "+mListingData.model);
            subTitle.setText(mListingData.vehicleNumber);
            // For example, 3 slots give "Availability (3 slots added)" and an empty array gives
            // "Availability (0 slot added)".
            if(availabilityAray.length()<=0){
                availabilityLabel.setText("Availability ("+availabilityAray.length()+" slot added)");
            }else{
                availabilityLabel.setText("Availability ("+availabilityAray.length()+" slots added)");
            }

            for(int j=0;j<availabilityAray.length();j++){
                JSONObject slotObj = availabilityAray.getJSONObject(j);
                AvailabilitySlotData mSlot = new AvailabilitySlotData();
                mSlot.vehicleId = mListingData.vehicleId;
                mSlot.isNewSlot = false;
                mSlot.title = slotObj.getString("title");
                mSlot.fromDate = slotObj.getString("fromDate");
                mSlot.fromTime = slotObj.getString("fromTime");
                // The start and end times are stored as strings under fromMilis and toMilis and
                // converted to long here.
                mSlot.fromMillis = Long.valueOf(slotObj.getString("fromMilis"));
                mSlot.toDate = slotObj.getString("toDate");
                mSlot.toTime = slotObj.getString("toTime");
                mSlot.toMillis = Long.valueOf(slotObj.getString("toMilis"));
                mSlot.pickupAddress = slotObj.getString("pickupAddress");
                mSlot.pickupLat = slotObj.getDouble("pickupLat");
                mSlot.pickupLon = slotObj.getDouble("pickupLon");
                mSlot.dropAddress = slotObj.getString("dropAddress");
                mSlot.dropLat = slotObj.getDouble("dropLat");
                mSlot.dropLon = slotObj.getDouble("dropLon");
                mSlot.slotId = slotObj.getString("slotId");
                tempArray.add(mSlot);
            }

            // A new adapter over the freshly parsed list replaces any previous one on each call.
            mAdapter = new OwnerAvailabilityAdapter(tempArray,getActivity());
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // A grid with one column lays the slots out as a single vertical list.
            GridLayoutManager gManager = new GridLayoutManager(getActivity(),1);
            availabilityRV.setLayoutManager(gManager);
            availabilityRV.setAdapter(mAdapter);
            DividerItemDecoration itemDecor = new DividerItemDecoration(availabilityRV.getContext(), DividerItemDecoration.VERTICAL);
            Drawable mDivider = ContextCompat.getDrawable(getContext(),R.drawable.divider);
            itemDecor.setDrawable(mDivider);
            // setData runs on every resume and every broadcast, so the divider is added only once;
            // otherwise several lines would stack between items.
            if (availabilityRV.getItemDecorationCount() == 0) {
                availabilityRV.addItemDecoration(itemDecor);
            }
            Log.i("getItemCount",""+mAdapter.getItemCount());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
