/*
 * Requests the customer's current bookings as soon as the view is built and fills the list when
 * the reply arrives. A refusal shows the server's message in the empty-state text, an empty list
 * shows the empty-state view, and a network error shows a retry hint. The package-visible static
 * row builds the fields every booking row has, and onResponse adds the distance.
 */
package com.syvitra.rental.bottom_dialog_fragment;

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
import com.syvitra.rental.networkConnection.ApiCallHandler;
import com.syvitra.rental.networkConnection.ApiResponseListener;
import com.syvitra.rental.networkConnection.ApiURL;
import com.syvitra.rental.recyclerView.bookings_adapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the customer's current (booked or running) rental bookings, one bookings_adapter row each.
 */
public class current_bookings extends Fragment implements ApiResponseListener {

    private RecyclerView bookingsRV;
    private TextView emptyTV;

    public current_bookings() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.current_bookings, container, false);
        bookingsRV = view.findViewById(R.id.bookingsRV);
        emptyTV = view.findViewById(R.id.emptyTV);
        bookingsRV.setLayoutManager(new LinearLayoutManager(getContext()));

        HashMap<String, String> params = new HashMap<>();
        // Reads the customer id directly, without the fallback to the rental member id that
        // Member.id has.
        params.put("member_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
        new ApiCallHandler(getContext(), this).postRequest(ApiURL.url_currentBookings, params, ApiURL.method_currentBookings);
        return view;
    }

    @Override
    public void onResponse(String response, String requestMethodName) {
        // The reply can arrive after the fragment is detached. With no context the adapter can't
        // be built, so the reply is dropped.
        if (getContext() == null) return;
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("response") != 1) {
                // The server's message replaces the empty-state text, and the view is shown.
                emptyTV.setText(json.getString("message"));
                emptyTV.setVisibility(View.VISIBLE);
                return;
            }
            JSONArray bookings = json.getJSONArray("bookings");
            ArrayList<RideHistoryData> rows = new ArrayList<>();
            // A booking missing any key throws out of the loop to the catch, which only logs it,
            // so no rows are shown for that reply.
            for (int i = 0; i < bookings.length(); i++) {
                JSONObject b = bookings.getJSONObject(i);
                RideHistoryData row = row(b);
                // Distance is the one field added on top of the common row fields for a current
                // booking.
                row.Distance = b.getString("distance");
                rows.add(row);
            }
            // For an empty array the empty view shows with the layout's own text, and an adapter
            // with no rows is still set.
            emptyTV.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            bookingsRV.setAdapter(new bookings_adapter(rows, getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** A booking of the reply as a list row: id, status, date, lister, pickup and drop. */
    static RideHistoryData row(JSONObject b) throws JSONException {
        RideHistoryData row = new RideHistoryData();
        row.RideId = b.getString("booking_id");
        row.Status = b.getString("status");
        row.BookingDate = b.getString("booking_date");
        row.RiderName = b.getString("lister_name");
        row.Start_Address = b.getString("pickup_address");
        row.End_Address = b.getString("drop_address");
        return row;
    }

    @Override
    public void onError(String error, String requestMethodName) {
        if (getContext() == null) return;
        // The list is left as it is; only the empty-state text changes to the retry hint.
        emptyTV.setText("Could not load your bookings, please try again.");
        emptyTV.setVisibility(View.VISIBLE);
    }
}
