/*
 * Runs an available-vehicles search each time the screen resumes, using the window and pickup
 * point held in Rental_Booking_Top.mRentalBookingData. The reply arrives in onResponse. It stores
 * the raw rental, hub and drop-hub arrays in shared preferences. It parses every vehicle into two
 * parallel lists, takes the first hub, and hands all of them to VehicleSearchAdapter. Failures
 * only change the header text, and the list keeps its previous adapter.
 */
package com.syvitra.fragments.Rental_Customer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.Rentals.VehicleSearchAdapter;
import com.syvitra.DataModels.CustomerVehicleData;
import com.syvitra.DataModels.RentalBookingData;
import com.syvitra.DataModels.RentalDataJson;
import com.syvitra.DataModels.RentalHub;
import com.syvitra.DataModels.VehicleSearchData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.NetworkConnect.ApiUrl;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.ApiResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the vehicles free for the pickup point and time window the customer chose on
 * Rental_Booking_Top / RentalBookingDuration_Search (kept in Rental_Booking_Top.mRentalBookingData).
 * A row opens AvailableVehicleDetails_Hub (hub vehicles, with the nearest hub) or
 * AvailableVehicleDetails through VehicleSearchAdapter.
 */
public class VehicleSearch extends Fragment implements ApiResponseListener {

    /**
     * The one instance that getInstance hands out. Its view fields are replaced on every
     * onCreateView, so the same object can be shown again with a fresh layout.
     */
    private static VehicleSearch mThis;
    private TextView searchTV;
    private RecyclerView vehicleRV;

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static VehicleSearch getInstance() {
        if (mThis == null) {
            mThis = new VehicleSearch();
        }
        return mThis;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_search, container, false);
        searchTV = view.findViewById(R.id.searchTV);
        vehicleRV = view.findViewById(R.id.vehicleRV);
        vehicleRV.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the search on every resume means that coming back after changing the window
        // posts a new request and refreshes the list.
        RentalBookingData search = Rental_Booking_Top.mRentalBookingData;
        // Nothing is posted here, so the recycler keeps whatever adapter an earlier search gave
        // it.
        if (search == null) {
            searchTV.setText("Choose a pickup point and time to see the vehicles");
            return;
        }
        searchTV.setText("Searching vehicles from " + search.startDateStr + " " + search.startTimeStr
                + " to " + search.endDateStr + " " + search.endTimeStr);
        HashMap<String, String> params = new HashMap<>();
        // String concatenation gives Java's decimal form, for example 12.9716 becomes "12.9716".
        // startTime and endTime go out unchanged as the booking and return millis.
        params.put("booking_lat", "" + search.pickLat);
        params.put("booking_lon", "" + search.pickLon);
        params.put("booking_milis", "" + search.startTime);
        params.put("return_milis", "" + search.endTime);
        new ApiCallHandler(getContext(), this).postRequest(ApiUrl.url_rentalAvailableVehicles, params, ApiUrl.method_rentalAvailableVehicles);
    }

    @Override
    public void onResponse(String response, String tag) {
        Log.i("VehicleSearch", "" + response);
        // The reply may come after the fragment has been detached, when getContext is null and the
        // views are no longer shown, so it is dropped.
        if (!isAdded()) return;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Any code other than 1 shows the server's message instead. optString gives an empty
            // header when there is no message.
            if (jsonObject.getInt("response") != 1) {
                searchTV.setText(jsonObject.optString("message"));
                return;
            }
            // getJSONArray throws if rentalData, hubsData or hubs is missing. The catch below then
            // ends the handling before anything is stored or shown.
            JSONArray rentalArray = jsonObject.getJSONArray("rentalData");
            JSONArray hubsArray = jsonObject.getJSONArray("hubsData");
            // Stored as Rental_Booking_Top stores a search: the drop hubs are read back by RentalBookingDuration_Hub.
            RentalDataJson rentalDataJson = new RentalDataJson();
            rentalDataJson.listedVehicleData = rentalArray.toString();
            rentalDataJson.hubsData = hubsArray.toString();
            rentalDataJson.dropHubs = jsonObject.getJSONArray("hubs").toString();
            // Saved before the vehicles are parsed, so a later parse failure still leaves these
            // new arrays stored.
            new SharedPreferencesHandler(getContext()).saveRentalData(rentalDataJson);

            ArrayList<VehicleSearchData> searchAL = new ArrayList<>();
            ArrayList<CustomerVehicleData> vehicleAL = new ArrayList<>();
            // Index i in searchAL and vehicleAL always refers to the same vehicle. A null from
            // getJavaData skips both lists. Every getString runs before either add, so a missing
            // key throws and ends the whole response rather than leaving the lists uneven.
            for (int i = 0; i < rentalArray.length(); i++) {
                JSONObject item = rentalArray.getJSONObject(i);
                VehicleSearchData searchData = new VehicleSearchData().getJavaData(item);
                if (searchData == null) continue;
                CustomerVehicleData vehicle = new CustomerVehicleData();
                vehicle.vehicleID = item.getString("vehicleId");
                vehicle.typeCode = item.getInt("typeCode");
                vehicle.typeName = item.getString("typeName");
                vehicle.overView = item.getString("overView");
                vehicle.specifications = item.getString("specifications");
                vehicle.documents = item.getString("document");
                vehicle.images = item.getString("images");
                vehicle.aciveSlot = item.getString("availableSlots");
                vehicle.rateCard = item.getString("rateCard");
                vehicle.featuresData = item.getString("features");
                searchAL.add(searchData);
                vehicleAL.add(vehicle);
            }
            // The hubs come nearest first; the nearest one goes with the hub vehicles' details.
            RentalHub hub = null;
            // With an empty hubsArray, hub stays null and the adapter receives null.
            if (hubsArray.length() > 0) {
                JSONObject h = hubsArray.getJSONObject(0);
                hub = new RentalHub();
                hub.id = h.getString("hubId");
                hub.name = h.getString("name");
                hub.address = h.getString("address");
                hub.lat = h.getDouble("lat");
                hub.lon = h.getDouble("lon");
                hub.vehicles = h.getJSONArray("vehicles").toString();
                hub.dropHubs = rentalDataJson.dropHubs;
            }
            // Counts parsed rows, not rentalArray.length(). For example, four rows with one
            // rejected by getJavaData shows "3 vehicles available".
            searchTV.setText(searchAL.isEmpty() ? "No vehicle is free for this time, try another time"
                    : searchAL.size() + " vehicles available");
            vehicleRV.setAdapter(new VehicleSearchAdapter(searchAL, vehicleAL, hub, getContext()));
        } catch (JSONException e) {
            // The header is left at "Searching vehicles…" and the old list stays.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String message, String tag) {
        Log.i("onError", "" + message);
        // Only the header changes. A list from an earlier search stays visible under the error.
        searchTV.setText("Error occoured while completing your request, please try again...");
    }
}
