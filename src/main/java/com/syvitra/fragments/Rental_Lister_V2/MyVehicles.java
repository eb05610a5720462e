/*
 * Lists the signed-in owner's vehicles with their slots and current booking state, and starts the
 * add-vehicle flow. Each resume posts the owner id from the stored customer profile to the listing
 * endpoint. onResponse then checks the tag and the response flag, and loadData parses each
 * vehicle, including a booking payload chosen by its status code, before building the adapter. An
 * empty result shows a dialog instead. A local new-booking broadcast triggers the same reload
 * while the shared instance is visible. The add button calls getNewInstance on five vehicle form
 * fragments before asking the host to switch fragments.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.RentalOwner.OwnerListingAdapter;
import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.Lister.ListingSlotData;
import com.syvitra.DataModels.VehicleData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVehicles extends Fragment implements View.OnClickListener, ApiResponseListener {

    /**
     * The single instance returned by getInstance; newBookingReceiver also checks whether this
     * instance is visible.
     */
    private static MyVehicles mThis = null;
    /**
     * True only after the getInstance call that created mThis; onCreateView reads it to decide
     * whether to register the receiver.
     */
    private static boolean newInstance = false;

    private RecyclerView listingRV;
    private Button addNewListingBT;


    private FragmentToggleListener mLoginToggleListener;
    private ApiCallHandler notificationsApiCall;
    private ProgressDialogCustom progressDialog;

    private OwnerListingAdapter mAdapter;


    public static MyVehicles getInstance() {
        if (mThis == null) {
            mThis = new MyVehicles();
            newInstance = true;
        } else {
            newInstance = false;
        }
        return mThis;
    }

    public MyVehicles() {
    }


    @Override
    public void onAttach(Context context) {

        super.onAttach(context);


        try {
            // The host activity must implement FragmentToggleListener for the add button to switch
            // screens; a failed cast is ignored and the field keeps its previous value.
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

        View view = inflator.inflate(R.layout.fragment_rental_owner_listings, container, false);


        listingRV = view.findViewById(R.id.listingRV);
        addNewListingBT = view.findViewById(R.id.addNewListing);

        addNewListingBT.setOnClickListener(this);


        notificationsApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());
        notificationsApiCall = new ApiCallHandler(getContext(), this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("My Vehicles");

        // Register only once for the singleton instance
        if (newInstance == true) {
            // newInstance reflects only the most recent getInstance call, so a view created after
            // a later getInstance call, which sets it to false, skips this registration.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(newBookingReceiver, new IntentFilter("com.syvitra.madhatters.ACTION_NEW_RENTAL_BOOKING"));
        }

        Log.i("getItemCount", "1");
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reloads from the server on every resume, so returning to this screen re-fetches the
        // list.
        loadVehicleData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadVehicleData() {
        // The dialog is dismissed in onResponse or onError when this request finishes.
        progressDialog.show();
        SharedPreferencesHandler mSPH = new SharedPreferencesHandler(getContext());
        // The owner id sent is the customerID of the locally stored profile.
        CustomerProfileData cpd = mSPH.readCustomerProfile();

        HashMap<String, String> map = new HashMap<>();
        map.put("ownerId", cpd.customerID);
        // The third argument is the tag passed back to onResponse, which compares it without
        // regard to case to recognise this response.
        notificationsApiCall.postRequest("https://rentals-api.example/rentalOwnerListing.php", map, "rentalOwnerListing.php");
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addNewListing) {
            // getNewInstance runs on each of the five vehicle form fragments before the host
            // switches with id 200011, so all five calls have returned before the switch begins.
            VehicleOverview.getNewInstance();
            VehicleSpecifications.getNewInstance();
            VehicleDocuments.getNewInstance();
            VehicleImages.getNewInstance();
            VehiclePackages.getNewInstance();
            mLoginToggleListener.doFragmentToggle(200011);
        }
    }

    @Override
    public void onResponse(String response, String tag) {
        Log.i("onResponse", "" + response);
        progressDialog.dismiss();
        if (tag.compareToIgnoreCase("rentalOwnerListing.php") == 0) {
            try {
                JSONObject jobj = new JSONObject(response);
                int responseVal = jobj.getInt("response");
                // Only a "response" value of 1 loads the list. Any other value leaves the current
                // list as it is, and the dialog has already been dismissed.
                if (responseVal == 1) {
                    loadData(jobj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error, String tag) {
        Log.i("onError", "" + error);
        progressDialog.dismiss();
    }

    /**
     * Builds a new VehicleData list from the "data" array and then replaces the adapter. A
     * JSONException or NullPointerException on any vehicle stops parsing, and the previous adapter
     * stays in place.
     */
    private void loadData(JSONObject jobj) {
        ArrayList<VehicleData> mList = new ArrayList<>();

        try {
            JSONArray mListingArray = jobj.getJSONArray("data");

            // An empty array shows a dialog that can't be cancelled and closes only through OK;
            // the list on screen is left unchanged.
            if (mListingArray.length() == 0) {
                AlertDialog mDialog = null;
                AlertDialog.Builder builders = new AlertDialog.Builder(getActivity())
                        .setTitle("No Vehicles Listed")
                        .setCancelable(false)
                        .setMessage("Please add a vehicle to continue. You can list your vehicles here on Syvitra Rentals for a time slot as per your vehicle's availability.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                mDialog = builders.create();
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.show();
                }

            } else {
                for (int i = 0; i < mListingArray.length(); i++) {
                    JSONObject listingData = mListingArray.getJSONObject(i);
                    VehicleData mVehicleData = new VehicleData();
                    mVehicleData.vehicleId = listingData.getString("vehicleId");
                    mVehicleData.brand = listingData.getString("brand");
                    mVehicleData.image = listingData.getString("image");
                    mVehicleData.model = listingData.getString("model");
                    mVehicleData.vehicleNumber = listingData.getString("vehicleNumber");
                    mVehicleData.manufactureYear = listingData.getString("manufactureYear");
                    // getSlotList returns null if any slot entry fails to parse, so slotList can
                    // be null for that vehicle.
                    mVehicleData.slotList = getSlotList(listingData.getJSONArray("availabilitySlots"));
                    // status chooses which nested object under activeBookingData is parsed: 1, 2,
                    // 3, 4, 5, 6 and 10 each read their own key, and any other value parses none.
                    // For example, 4 reads "hubRecieveData" into hubReceiveData and 6 reads
                    // "collectFromHubData" into handoverHubOwnerReceiveData.
                    mVehicleData.activeBookingData.status = listingData.getJSONObject("activeBookingData").getInt("status");

                    if (mVehicleData.activeBookingData.status == 1) {
                        // getJavaData is called on the object already held in the field, and its
                        // return value replaces that field.
                        mVehicleData.activeBookingData.bookingData = mVehicleData.activeBookingData.bookingData.getJavaData(listingData.getJSONObject("activeBookingData").getJSONObject("bookingData"));
                    }
                    if (mVehicleData.activeBookingData.status == 2) {
                        mVehicleData.activeBookingData.endBookingData = mVehicleData.activeBookingData.endBookingData.getJavaData(listingData.getJSONObject("activeBookingData").getJSONObject("endBookingData"));
                    }
                    if (mVehicleData.activeBookingData.status == 3) {
                        mVehicleData.activeBookingData.hubHandoverData = mVehicleData.activeBookingData.hubHandoverData.getJavaData(listingData.getJSONObject("activeBookingData").getJSONObject("hubHandoverData"));
                    }
                    if (mVehicleData.activeBookingData.status == 4) {
                        mVehicleData.activeBookingData.hubReceiveData = mVehicleData.activeBookingData.hubReceiveData.getJavaData(listingData.getJSONObject("activeBookingData").getJSONObject("hubRecieveData"));
                    }
                    if (mVehicleData.activeBookingData.status == 5) {
                        mVehicleData.activeBookingData.receiveAtHubOwnerDropData = mVehicleData.activeBookingData.receiveAtHubOwnerDropData.getJavaData(listingData.getJSONObject("activeBookingData").getJSONObject("receiveAtHubOwnerDropData"));
                    }
                    if (mVehicleData.activeBookingData.status == 6) {
                        mVehicleData.activeBookingData.handoverHubOwnerReceiveData = mVehicleData.activeBookingData.handoverHubOwnerReceiveData.getJavaData(listingData.getJSONObject("activeBookingData").getJSONObject("collectFromHubData"));
                    }
                    if (mVehicleData.activeBookingData.status == 10) {
                        mVehicleData.activeBookingData.mListedAtHubData = mVehicleData.activeBookingData.mListedAtHubData.getJavaData(listingData.getJSONObject("activeBookingData").getJSONObject("listedAtHubData"));
                    }

                    mList.add(mVehicleData);
                }

                mAdapter = new OwnerListingAdapter(mList, getActivity());

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);

                // A one-column grid gives one vehicle per row.
                RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);

                listingRV.setLayoutManager(gridLayoutManager);
                listingRV.setAdapter(mAdapter);
                RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(listingRV.getContext(), 1);
                ((DividerItemDecoration) dividerItemDecoration).setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
                // loadData runs on every reload, so the divider is added only the first time.
                if (listingRV.getItemDecorationCount() == 0) {
                    listingRV.addItemDecoration(dividerItemDecoration);
                }
                Log.i("getItemCount", "" + mAdapter.getItemCount());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same conversion as ManageListing.getSlotList: entries in array order, and null on any
     * JSONException.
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


    private BroadcastReceiver newBookingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only while the shared instance is on screen; broadcasts that arrive
            // otherwise trigger nothing here, and the next onResume fetches the list again.
            if (mThis != null && mThis.isVisible()) {
                loadVehicleData();
            }
        }
    };
}
