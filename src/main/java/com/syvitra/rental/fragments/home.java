/*
 * When the view is created, posts the stored start and end dates with the member id to the
 * available-listings endpoint. onResponse keeps the returned array in listings, stores its JSON
 * text with saveList and builds the grid from four parallel string lists taken from it. Taps read
 * back into the same array, so grid positions and array indices must stay aligned. A tap saves the
 * listing's details and its vehicle id but does not navigate anywhere.
 */
package com.syvitra.rental.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.networkConnection.ApiCallHandler;
import com.syvitra.rental.networkConnection.ApiResponseListener;
import com.syvitra.rental.networkConnection.ApiURL;
import com.syvitra.rental.recyclerView.avaiable_list_grid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rental home: the listings available for the stored rental dates, in a two-column grid. The list
 * is kept as the stored available list (which available_listings shows); a tapped tile's listing
 * and vehicle become the selected ones.
 */
public class home extends Fragment implements ApiResponseListener, avaiable_list_grid.ItemClickListener {

    private RecyclerView listingsRV;
    private TextView emptyTV;
    /**
     * Starts empty, so a tap before the first successful reply throws a JSONException inside
     * onItemClick, which is caught and saves nothing.
     */
    private JSONArray listings = new JSONArray();

    public home() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rental_home, container, false);
        listingsRV = view.findViewById(R.id.listingsRV);
        emptyTV = view.findViewById(R.id.emptyTV);
        listingsRV.setLayoutManager(new GridLayoutManager(getContext(), 2));

        sharedPreferenceValues dates = new SharedPreferenceHandler(getContext()).readDate();
        HashMap<String, String> params = new HashMap<>();
        params.put("member_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
        // Start_Date and End_Date are sent exactly as readDate returns them.
        params.put("start_date", dates.Start_Date);
        params.put("end_date", dates.End_Date);
        new ApiCallHandler(getContext(), this).postRequest(ApiURL.url_get_available, params, ApiURL.method_get_available);
        return view;
    }

    @Override
    public void onResponse(String response, String requestMethodName) {
        // A reply that arrives after the fragment is detached is dropped, as saving the list and
        // building the grid need a context.
        if (getContext() == null) return;
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("response") != 1) {
                emptyTV.setText(json.getString("message"));
                emptyTV.setVisibility(View.VISIBLE);
                return;
            }
            // Replaces the array that onItemClick reads.
            listings = json.getJSONArray("available_list");
            sharedPreferenceValues list = new sharedPreferenceValues();
            list.available_list = listings.toString();
            new SharedPreferenceHandler(getContext()).saveList(list);

            // Index i in each list is listing i, which keeps tile positions equal to indices in
            // listings.
            ArrayList<String> images = new ArrayList<>(), brands = new ArrayList<>(), models = new ArrayList<>(), ratings = new ArrayList<>();
            for (int i = 0; i < listings.length(); i++) {
                JSONObject l = listings.getJSONObject(i);
                images.add(l.getString("v_front_img"));
                brands.add(l.getString("v_brand"));
                models.add(l.getString("v_model"));
                ratings.add(l.getString("listing_rating"));
            }
            emptyTV.setVisibility(View.GONE);
            // A new adapter is built for each reply rather than updating the old one.
            avaiable_list_grid grid = new avaiable_list_grid(getContext(), images, brands, models, ratings);
            grid.setClickListener(this);
            listingsRV.setAdapter(grid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String requestMethodName) {
        if (getContext() == null) return;
        emptyTV.setText("Could not load the available vehicles, please try again.");
        emptyTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int position, int type) {
        try {
            // Every field below must be present, because a missing one throws before its save.
            // With no listed_vehicle the listing details are still saved but the vehicle id is
            // not; with no listing_about neither is saved.
            JSONObject l = listings.getJSONObject(position);
            SharedPreferenceHandler prefs = new SharedPreferenceHandler(getContext());
            sharedPreferenceValues listing = new sharedPreferenceValues();
            listing.listing_ID = l.getString("listing_id");
            listing.listing_title = l.getString("listing_title");
            listing.listing_about = l.getString("listing_about");
            listing.listing_ploc = l.getString("listing_pickup_location");
            listing.listing_dloc = l.getString("listing_drop_location");
            prefs.saveListingDetails(listing);
            sharedPreferenceValues vehicle = new sharedPreferenceValues();
            vehicle.vehicle_ID = l.getString("listed_vehicle");
            prefs.saveVID(vehicle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
