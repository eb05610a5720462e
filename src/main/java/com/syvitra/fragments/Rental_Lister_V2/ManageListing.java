/*
 * Shows the availability slots of one vehicle in a list and lets the owner start adding a new
 * slot. A caller hands in the slot list and the vehicle id through setData before the view
 * resumes. onResume then fills the label and rebuilds the adapter from that list. While the view
 * exists, a local broadcast carrying a JSON array of slots replaces the list and repeats the same
 * rebuild. The add button builds a default slot, stores it on the ListingSlot instance and asks
 * the host activity to switch fragments.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.syvitra.Adapters.Rentals.ListingAdapter;
import com.syvitra.DataModels.Lister.ListingSlotData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class ManageListing extends Fragment implements View.OnClickListener, ApiResponseListener {

    /**
     * One shared instance is handed out by getInstance and kept for the life of the process, so
     * mSlotList and VehicleId survive between uses of the screen.
     */
    private static ManageListing mThis = null;
    /**
     * True only after the getInstance call that created mThis; every later call sets it back to
     * false.
     */
    private static boolean newInstance = false;

    private Button addNewListingBT;
    private RecyclerView availabilityRV;
    private TextView availabilityLabel;


    private FragmentToggleListener mLoginToggleListener;
    private ApiCallHandler notificationsApiCall;
    private ProgressDialogCustom progressDialog;

    /**
     * Slots currently shown; setData or the slot update broadcast replaces the whole list, and
     * this class never edits it in place.
     */
    ArrayList<ListingSlotData> mSlotList;
    private ListingAdapter mAdapter;
    String VehicleId;


    public static ManageListing getInstance() {
        if (mThis == null) {
            mThis = new ManageListing();
            newInstance = true;
        } else {
            newInstance = false;
        }
        return mThis;
    }

    public ManageListing() {
    }

    /**
     * Must run before onResume, because the private setData reads mSlotList.size() with no null
     * check.
     */
    public void setData(ArrayList<ListingSlotData> list, String vehicleId) {
        mSlotList = list;
        VehicleId = vehicleId;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);


        try {
            // The host activity must implement FragmentToggleListener for the add button to switch
            // screens; if the cast fails, the exception is ignored and the field keeps its
            // previous value.
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {
        }


    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

    }

    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstanceBundle) {


        View view = inflator.inflate(R.layout.rental_manage_listing, container, false);

        availabilityRV = view.findViewById(R.id.availabilityRL);
        addNewListingBT = view.findViewById(R.id.addSlot);
        availabilityLabel = view.findViewById(R.id.availabilityLabel);

        // Registered here and unregistered in onDestroyView, so slot updates arrive only while
        // this view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(slotUpdateReceiver, new IntentFilter("com.syvitra.madhatters.ACTION_SLOT_UPDATE"));

        addNewListingBT.setOnClickListener(this);


        notificationsApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());
        notificationsApiCall = new ApiCallHandler(getContext(), this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Listing");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("lifeCycle ROLD", "onResume: ");
        // Rebuilds the label and the adapter from mSlotList each time the screen returns to the
        // foreground.
        setData();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("lifeCycle ROLD", "onPause: ");
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so slot updates stop once the view is gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(slotUpdateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addSlot) {
            ListingSlotData slot = new ListingSlotData();
            slot.vehicleId = VehicleId;
            slot.isNewSlot = true;

            // New slots default to a four-hour window starting now
            slot.fromMillis = Calendar.getInstance().getTimeInMillis();
            // 4 hours = 1000 * 60 * 60 * 4 = 14,400,000 ms, which fits in an int before it is
            // added to the long start time.
            slot.toMillis = slot.fromMillis + (1000 * 60 * 60 * 4);
            slot.type = 1;

            // The slot is stored on the shared ListingSlot instance before the host is asked to
            // switch fragments, so it is already in place when the switch starts.
            ListingSlot.getInstance().setData(slot);
            mLoginToggleListener.doFragmentToggle(200014);
        }

    }

    @Override
    public void onResponse(String response, String tag) {
        Log.i("onResponse", "" + response);
        // Dismisses the progress dialog for any tag or body; the response is only logged.
        progressDialog.dismiss();
    }

    @Override
    public void onError(String error, String tag) {
        Log.i("onError", "" + error);
    }


    /**
     * Picks the label by list size: 3 slots gives "listed under following 3 Slots", 1 gives the
     * singular text, and 0 asks the owner to add a slot. It then builds a fresh adapter over the
     * same list.
     */
    private void setData() {
        if (mSlotList.size() > 1) {
            availabilityLabel.setText("The vehicle is listed under following " + mSlotList.size() + " Slots");
        } else if (mSlotList.size() == 1) {
            availabilityLabel.setText("The vehicle is listed under one Slot");
        } else if (mSlotList.size() == 0) {
            availabilityLabel.setText("The vehicle is not listed for booking. Please add a slot to continue.");
        }

        mAdapter = new ListingAdapter(mSlotList, getActivity());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);

        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);

        // A one-column GridLayoutManager lays out one slot per row, top to bottom.
        availabilityRV.setLayoutManager(gridLayoutManager);
        availabilityRV.setAdapter(mAdapter);
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(availabilityRV.getContext(), 1);
        ((DividerItemDecoration) dividerItemDecoration).setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.line_color_seprator));
        // setData runs on every resume and on every broadcast, so the divider is added only the
        // first time to keep separators from stacking.
        if (availabilityRV.getItemDecorationCount() == 0) {
            availabilityRV.addItemDecoration(dividerItemDecoration);
        }
        Log.i("getItemCount", "" + mAdapter.getItemCount());
    }

    /**
     * Converts each JSON object to a ListingSlotData in array order; any JSONException discards
     * the whole result and returns null rather than a partial list.
     */
    private ArrayList<ListingSlotData> getSlotList(JSONArray slotArray) {
        Log.i("getSlotList", slotArray.toString());

        ArrayList<ListingSlotData> slotList = new ArrayList<>();
        try {
            for (int i = 0; i < slotArray.length(); i++) {
                slotList.add(new ListingSlotData().getJavaData(slotArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return slotList;
    }


    private BroadcastReceiver slotUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The "data" extra must hold a JSON array string of slot objects.
                String slotUpdate = intent.getStringExtra("data");
                Log.i("slotUpdateReceiver", slotUpdate);
                ArrayList<ListingSlotData> slotList = getSlotList(new JSONArray(slotUpdate));
                // A null list means one entry failed to parse; the current list and display are
                // kept.
                if (slotList == null) {
                    return;
                }
                mSlotList = slotList;
                setData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
