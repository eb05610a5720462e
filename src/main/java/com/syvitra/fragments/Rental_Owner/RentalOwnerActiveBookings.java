/*
 * Shows a rental owner's active bookings. Each resume, and each local refresh broadcast, posts the
 * stored owner id to the active-bookings endpoint, and the JSON reply is parsed into
 * ActiveBookingsDataOld rows for a RecyclerView. onCreateView must run before onResume or the
 * receiver, because it creates the progress dialog and the API handler and registers the receiver
 * that both of them use. onResponse dismisses the dialog and hands on to setData only replies
 * tagged for this endpoint whose response field is 1. onDestroyView unregisters the receiver and
 * nulls the view state, and onResponse checks that null so a reply arriving later is dropped.
 */
package com.syvitra.fragments.Rental_Owner;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.RentalOwner.ActiveBookingsAdapter;
import com.syvitra.DataModels.ActiveBookingsDataOld;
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

public class RentalOwnerActiveBookings extends Fragment implements View.OnClickListener, ApiResponseListener {
    private FragmentToggleListener mLoginToggleListener;
    private ProgressDialogCustom progressDialog;
    /**
     * Holds the single instance handed out by getInstance, so the fragment object outlives any one
     * view it builds.
     */
    private static RentalOwnerActiveBookings mThis;
    private RecyclerView listingRV;
    private ApiCallHandler notificationsApiCall;
    private static boolean newInstance;
    private ActiveBookingsAdapter mAdapter;

    /**
     * Returns the one static instance. newInstance is true only on the call that created it and
     * false on every later call.
     */
    public static RentalOwnerActiveBookings getInstance() {
        if (mThis == null) {
            mThis = new RentalOwnerActiveBookings();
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
            // If the host activity does not implement FragmentToggleListener, the cast fails, the
            // exception is swallowed and the listener stays null.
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
        View view = inflater.inflate(R.layout.fragment_rental_owner_active_bookings, container, false);

        listingRV = (RecyclerView) view.findViewById(R.id.activeBookingsRV);
        notificationsApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());
        notificationsApiCall = new ApiCallHandler(getContext(), this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Listing");

        // The receiver is registered each time the view is built and unregistered in onDestroyView.
        // Senders of the refresh broadcast must use exactly this action string.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(vehicelHandoverReceiver, new IntentFilter("com.syvitra.madhatters.ACTION_RENTAL_OWNER_ACTIVE_BOOKINGS_REFRESH"));

        Log.i("getItemCount", "1");

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onCreateView. Each rebuilt view registers again, so
        // skipping this would leave the earlier registration active.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(vehicelHandoverReceiver);
        progressDialog.dismiss();
        // onResponse and onError test progressDialog for null, so clearing it here makes replies
        // that arrive after the view is gone return without touching the view.
        progressDialog = null;
        listingRV = null;
        mAdapter = null;
        notificationsApiCall = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLoginToggleListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("lifeCycle", "hit");
        // The dialog stays up until onResponse or onError dismisses it, so every resume shows a
        // spinner until the server answers.
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
        map.put("ownerId", sharedPreferencesHandler.readCustomerProfile().customerID);
        // The third argument comes back as apiTag in onResponse and onError, and onResponse
        // matches it case-insensitively to pick the parsing path.
        notificationsApiCall.postRequest("https://api.rentals.example/rentalOwnerActiveBookings.php", map, "rentalOwnerActiveBookings.php");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onResponse(String serverResponse, String apiTag) {
        Log.i("onResponse", "" + serverResponse);
        // A null dialog means onDestroyView has already run, so there is no RecyclerView left to
        // fill.
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        if (apiTag.compareToIgnoreCase("rentalOwnerActiveBookings.php") == 0) {
            try {
                JSONObject object = new JSONObject(serverResponse);
                // Any other value leaves the current list as it is. A reply with no response key
                // throws a JSONException, which is caught and printed below.
                if (object.getInt("response") == 1) {
                    // The whole reply object is handed over as text, and setData parses it again
                    // and reads the list from it.
                    setData(object.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String serverResponse, String apiTag) {
        Log.i("onError", "" + serverResponse);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    private void setData(String jsonString) {
        ArrayList<ActiveBookingsDataOld> activeBookingsData = new ArrayList<>();
        try {
            JSONObject parentObj = new JSONObject(jsonString);
            // The rows are read from the key data_rensponse exactly as written here. If that key
            // is missing, the method throws before any adapter change.
            JSONArray jsonarray = parentObj.getJSONArray("data_rensponse");

            // An empty array shows a non-cancelable alert but does not return. The loop below then
            // runs zero times, and an empty adapter replaces whatever rows were shown before.
            if (jsonarray.length() == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("No Active Bookings").setCancelable(false).setMessage("You do not have any active bookings as of now. We will keep you posted. Thanks.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
            }

            // Every element must carry vehicleDetails, bookingDetails and borrowerDetails with all
            // the keys read below. Any missing key or wrong type throws a JSONException that
            // aborts the whole method before the adapter is set, so the screen keeps its previous
            // rows.
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject obj = jsonarray.getJSONObject(i);
                ActiveBookingsDataOld activeBookingsDatanh = new ActiveBookingsDataOld();
                activeBookingsDatanh.status = obj.getInt("status");
                activeBookingsDatanh.statusDescription = obj.getString("statusDescription");

                JSONObject vehicleDetailsObject = obj.getJSONObject("vehicleDetails");
                activeBookingsDatanh.vehicleId = vehicleDetailsObject.getString("vehicleId");
                activeBookingsDatanh.vehicleBrand = vehicleDetailsObject.getString("brand");
                activeBookingsDatanh.vehicleModel = vehicleDetailsObject.getString("model");
                activeBookingsDatanh.vehicleNumber = vehicleDetailsObject.getString("vehicleNumber");
                activeBookingsDatanh.manufactureYear = vehicleDetailsObject.getString("manufactureYear");
                activeBookingsDatanh.vehicleImage = vehicleDetailsObject.getString("image");

                JSONObject bookingDetailsObject = obj.getJSONObject("bookingDetails");
                activeBookingsDatanh.bookingId = bookingDetailsObject.getString("bookingId");
                activeBookingsDatanh.bookingTitle = bookingDetailsObject.getString("title");
                activeBookingsDatanh.fromDate = bookingDetailsObject.getString("fromDate");
                activeBookingsDatanh.fromTime = bookingDetailsObject.getString("fromTime");
                activeBookingsDatanh.fromMillis = bookingDetailsObject.getLong("fromMillis");
                activeBookingsDatanh.toDate = bookingDetailsObject.getString("toDate");
                activeBookingsDatanh.toTime = bookingDetailsObject.getString("toTime");
                activeBookingsDatanh.toMillis = bookingDetailsObject.getLong("toMillis");
                activeBookingsDatanh.pickupAddress = bookingDetailsObject.getString("pickupAddress");
                activeBookingsDatanh.pickupLat = bookingDetailsObject.getDouble("pickupLat");
                activeBookingsDatanh.pickupLon = bookingDetailsObject.getDouble("pickupLon");
                activeBookingsDatanh.dropAddress = bookingDetailsObject.getString("dropAddress");
                activeBookingsDatanh.dropLat = bookingDetailsObject.getDouble("dropLat");
                activeBookingsDatanh.dropLon = bookingDetailsObject.getDouble("dropLon");

                JSONObject borrowerDetailsObject = obj.getJSONObject("borrowerDetails");
                activeBookingsDatanh.borrowerId = borrowerDetailsObject.getString("id");
                activeBookingsDatanh.borrowerName = borrowerDetailsObject.getString("name");
                activeBookingsDatanh.borrowerContactNumber = borrowerDetailsObject.getString("contactNumber");
                activeBookingsDatanh.borrowerDl = borrowerDetailsObject.getString("dl");
                activeBookingsDatanh.borrowerImage = borrowerDetailsObject.getString("image");

                // Only rows with status 2 read handoverDetails. For other statuses the handover
                // fields keep their ActiveBookingsDataOld defaults, and handoverDetails may be
                // absent.
                if (activeBookingsDatanh.status == 2) {
                    JSONObject handoverDetailsObject = obj.getJSONObject("handoverDetails");
                    activeBookingsDatanh.handoverDate = handoverDetailsObject.getString("handoverDate");
                    activeBookingsDatanh.handoverTime = handoverDetailsObject.getString("handoverTime");
                    // handoverMillis is read as a string and then parsed, so the value may come as
                    // a JSON string: "5000" becomes 5000L.
                    activeBookingsDatanh.handoverMillis = Long.valueOf(handoverDetailsObject.getString("handoverMillis"));

                    activeBookingsDatanh.handoverTitle = handoverDetailsObject.getString("title");

                    activeBookingsDatanh.ownerReceiveOtp = handoverDetailsObject.getString("handoverOtp");
                }
                activeBookingsData.add(activeBookingsDatanh);
            }
            mAdapter = new ActiveBookingsAdapter(activeBookingsData, getActivity());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // A grid with a span count of 1 lays the rows out as a single vertical column.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            listingRV.setLayoutManager(gridLayoutManager);
            listingRV.setAdapter(mAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(listingRV.getContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
            // The decoration is added only when none exists, so repeated refreshes of the same
            // RecyclerView from resume or broadcast do not stack dividers.
            if (listingRV.getItemDecorationCount() == 0) {
                listingRV.addItemDecoration(dividerItemDecoration);
            }

            Log.i("getItemCount", "" + mAdapter.getItemCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the intent's contents and repeats the onResume request. The reply flows through
     * onResponse and setData, which rebuild the list with a new adapter.
     */
    private BroadcastReceiver vehicelHandoverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressDialog.show();
            HashMap<String, String> map = new HashMap<>();
            SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
            map.put("ownerId", sharedPreferencesHandler.readCustomerProfile().customerID);
            notificationsApiCall.postRequest("https://api.rentals.example/rentalOwnerActiveBookings.php", map, "rentalOwnerActiveBookings.php");

        }
    };
}
