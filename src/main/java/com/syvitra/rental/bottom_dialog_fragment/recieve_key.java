/*
 * Loads the customer's keys to collect when the view is created, turns each JSON entry into a
 * RideHistoryData row and shows them through get_key_adapter. The keys list is shared state:
 * onResponse fills it and builds the adapter from it, and onItemClick reads it by the tapped
 * position, so both must see the same list. A tap stores only the booking id and then asks the
 * host activity to switch screens.
 */
package com.syvitra.rental.bottom_dialog_fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.RideHistoryData;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.networkConnection.ApiCallHandler;
import com.syvitra.rental.networkConnection.ApiResponseListener;
import com.syvitra.rental.networkConnection.ApiURL;
import com.syvitra.rental.recyclerView.get_key_adapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * "Get key": the customer's booked vehicles whose key is still to be received, one get_key_adapter
 * row each. A tap keeps that booking as the current rental booking and opens the pickup OTP sheet
 * (50004).
 */
public class recieve_key extends Fragment implements ApiResponseListener, get_key_adapter.ItemClickListener {

    private RecyclerView keysRV;
    private TextView emptyTV;
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Holds the rows in adapter order. Each successful reply replaces them, and taps read them by
     * position.
     */
    private final ArrayList<RideHistoryData> keys = new ArrayList<>();

    public recieve_key() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity is expected to implement FragmentToggleListener, because
            // onItemClick relies on it to switch screens.
            mFragmentToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recieve_key, container, false);
        keysRV = view.findViewById(R.id.keysRV);
        emptyTV = view.findViewById(R.id.emptyTV);
        keysRV.setLayoutManager(new LinearLayoutManager(getContext()));

        HashMap<String, String> params = new HashMap<>();
        params.put("member_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
        // The reply comes back through onResponse or onError with method_getkey as the tag. A new
        // request is sent each time the view is recreated.
        new ApiCallHandler(getContext(), this).postRequest(ApiURL.url_getkey, params, ApiURL.method_getkey);
        return view;
    }

    @Override
    public void onResponse(String response, String requestMethodName) {
        // A reply that arrives after the fragment is detached is dropped, since getString and the
        // views need a context.
        if (getContext() == null) return;
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("response") != 1) {
                emptyTV.setText(json.getString("message"));
                emptyTV.setVisibility(View.VISIBLE);
                return;
            }
            JSONArray list = json.getJSONArray("keys");
            // Cleared first so a second reply replaces the rows instead of appending to them.
            keys.clear();
            for (int i = 0; i < list.length(); i++) {
                JSONObject k = list.getJSONObject(i);
                RideHistoryData row = current_bookings.row(k);
                // Fare becomes the Rs string resource, a space and the raw value, so fare "450"
                // ends in " 450". The other fields come from current_bookings.row.
                row.Fare = getString(R.string.Rs) + " " + k.getString("fare");
                keys.add(row);
            }
            emptyTV.setVisibility(keys.isEmpty() ? View.VISIBLE : View.GONE);
            get_key_adapter adapter = new get_key_adapter(keys, getContext());
            adapter.setClickListener(this);
            keysRV.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String requestMethodName) {
        if (getContext() == null) return;
        emptyTV.setText("Could not load your keys, please try again.");
        emptyTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int position, int type) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) return;
        sharedPreferenceValues booking = new sharedPreferenceValues();
        booking.rental_booking_id = keys.get(position).RideId;
        // Stored before the toggle. readRentalBooking returns this id, and
        // rental_journey_completed uses it for its receipt request.
        new SharedPreferenceHandler(getContext()).saveRentalBooking(booking);
        mFragmentToggleListener.doFragmentToggle(50004);
    }
}
