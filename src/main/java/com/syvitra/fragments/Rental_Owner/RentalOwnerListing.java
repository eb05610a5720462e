/*
 * Lists the vehicles a rental owner has put up for rent and starts the add-vehicle flow. Each
 * resume shows the progress dialog and posts the stored owner id to the listing endpoint. For
 * replies tagged for that endpoint with response 1, onResponse saves the data array and the
 * category string through SharedPreferencesHandler and passes the array to setData. setData fills
 * a one-column RecyclerView with VehicleData rows, or shows an alert when the array is empty.
 * onCreateView must have run before onResume, since it creates the dialog and the API handler.
 */
package com.syvitra.fragments.Rental_Owner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.RentalOwner.OwnerListingAdapter;
import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.VehicleData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.fragments.Rental_Lister_V2.VehicleDocuments;
import com.syvitra.fragments.Rental_Lister_V2.VehicleImages;
import com.syvitra.fragments.Rental_Lister_V2.VehicleOverview;
import com.syvitra.fragments.Rental_Lister_V2.VehicleSpecifications;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentalOwnerListing extends Fragment implements View.OnClickListener, ApiResponseListener {
    private FragmentToggleListener mLoginToggleListener;
    private ProgressDialogCustom progressDialog;
    /**
     * Single instance handed out by getInstance. It is kept across view rebuilds.
     */
    private static RentalOwnerListing mThis;
    private RecyclerView listingRV;
    private ApiCallHandler notificationsApiCall;
    private static boolean newInstance;
    private Button addNewListingBT;
    private OwnerListingAdapter mAdapter;

    public static RentalOwnerListing getInstance() {
        if (mThis == null) {
            mThis = new RentalOwnerListing();
            newInstance = true;
        } else {
            newInstance = false;
        }
        return mThis;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        View view = inflater.inflate(R.layout.fragment_rental_owner_listings, container, false);

        listingRV = (RecyclerView) view.findViewById(R.id.listingRV);
        addNewListingBT = (Button) view.findViewById(R.id.addNewListing);
        // The fragment itself handles the add button, through onClick.
        addNewListingBT.setOnClickListener(this);
        notificationsApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());
        notificationsApiCall = new ApiCallHandler(getContext(), this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Listing");

        Log.i("getItemCount", "1");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is dismissed by onResponse or onError, whatever tag the reply carries.
        progressDialog.show();
        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
        CustomerProfileData customerProfileData = sharedPreferencesHandler.readCustomerProfile();
        HashMap<String, String> map = new HashMap<>();
        // The customerID from the stored customer profile is sent as ownerId.
        map.put("ownerId", customerProfileData.customerID);
        notificationsApiCall.postRequest("https://api.rentals.example/rentalOwnerListing.php", map, "rentalOwnerListing.php");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addNewListing:
                // The four getNewInstance calls on the vehicle form fragments all run before the
                // toggle request with code 200011. mLoginToggleListener is non-null only when the
                // host implements FragmentToggleListener (see onAttach).
                VehicleOverview.getNewInstance();
                VehicleSpecifications.getNewInstance();
                VehicleDocuments.getNewInstance();
                VehicleImages.getNewInstance();
                mLoginToggleListener.doFragmentToggle(200011);
                break;
        }
    }

    @Override
    public void onResponse(String serverResponse, String apiTag) {
        Log.i("onResponse", "" + serverResponse);
        // The dialog is dismissed before the tag check, so any reply ends the spinner.
        progressDialog.dismiss();
        if (apiTag.compareToIgnoreCase("rentalOwnerListing.php") == 0) {
            try {
                JSONObject object = new JSONObject(serverResponse);
                if (object.getInt("response") == 1) {
                    Log.i("onResponse", "" + serverResponse);

                    SharedPreferencesHandler preferencesHandler = new SharedPreferencesHandler(getContext());
                    // The listing is saved before it is shown, and the category string is saved
                    // last. If the reply has no "category" key, the listing is still saved and
                    // displayed, but saving brands throws and is skipped.
                    preferencesHandler.saveOwnerVehicleListing(new JSONObject(serverResponse).getJSONArray("data").toString());

                    // Only the data array is passed on, as text that setData parses again.
                    setData(new JSONObject(serverResponse).getJSONArray("data").toString());

                    preferencesHandler.saveBrandsAndVehicles(new JSONObject(serverResponse).getString("category"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String serverResponse, String apiTag) {
        Log.i("onError", "" + serverResponse);

        progressDialog.dismiss();

    }

    private void setData(String jsonString) {
        Log.i("setData", "" + jsonString);
        ArrayList<VehicleData> vehicleList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(jsonString);

            // For an empty array the method shows the alert and leaves the adapter alone, so any
            // rows from an earlier reply stay on screen.
            if (jsonarray.length() == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("No Vehicles Listed").setCancelable(false).setMessage("Please add a vehicle to continue. You can list your vehicles here on Syvitra Rentals for a time slot as per your vehicle's availability.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                if (alertDialog != null) {
                    if (!alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                }
            } else {
                // Each element needs all six string keys. A missing key throws a JSONException
                // that skips the adapter update, so nothing from this reply is shown.
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    VehicleData vehicleData = new VehicleData();

                    vehicleData.vehicleId = jsonobject.getString("vehicleId");
                    vehicleData.brand = jsonobject.getString("brand");
                    vehicleData.image = jsonobject.getString("image");
                    vehicleData.model = jsonobject.getString("model");
                    vehicleData.vehicleNumber = jsonobject.getString("vehicleNumber");
                    vehicleData.manufactureYear = jsonobject.getString("manufactureYear");

                    vehicleList.add(vehicleData);
                }

                mAdapter = new OwnerListingAdapter(vehicleList, getActivity());
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                // A grid with a span count of 1 shows the vehicles as a single vertical column.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                listingRV.setLayoutManager(gridLayoutManager);
                listingRV.setAdapter(mAdapter);

                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(listingRV.getContext(), DividerItemDecoration.VERTICAL);
                dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
                // Adding the divider only when no decoration exists keeps repeated resumes from
                // stacking dividers on the same RecyclerView.
                if (listingRV.getItemDecorationCount() == 0) {
                    listingRV.addItemDecoration(dividerItemDecoration);
                }

                Log.i("getItemCount", "" + mAdapter.getItemCount());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
