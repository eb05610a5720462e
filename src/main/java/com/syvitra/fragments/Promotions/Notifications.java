/*
 * Shows the stored customer's promotion notifications in a one-column RecyclerView and switches
 * between a list panel and an empty-state panel. onCreateView reads the customer ID from shared
 * preferences, sends a POST through ApiCallHandler and shows a progress dialog. ApiCallHandler
 * later calls back onResponse or onError on this fragment, and both close that dialog first.
 * onResponse maps each element of the reply's history array to a NotificationData and hands the
 * list to a new NotificationAdapter. setData builds a list the same way from an embedded JSON
 * string instead.
 */
package com.syvitra.fragments.Promotions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.NotificationAdapter;
import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.NotificationData;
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

/**
 * Lists promotion notifications for the stored customer, fetched by one POST when the view is
 * created. If the request fails, the empty state is shown.
 */
public class Notifications extends Fragment implements View.OnClickListener, ApiResponseListener {
    /**
     * Non-null only when the host context implements FragmentToggleListener, as checked in
     * onAttach.
     */
    private FragmentToggleListener mLoginToggleListener;
    /**
     * Static, so it is shared by every instance of the class; it holds the fragment most recently
     * returned by getInstance.
     */
    private static Notifications mThis;
    /**
     * True only for the first getInstance call since the class was loaded, when mThis was still
     * null; every later call sets it to false.
     */
    private static boolean newInstance;

    private ProgressDialogCustom progressDialog;
    /**
     * Each response handler shows exactly one of these: noNotificationRL for the empty state or
     * notificationContRL for the list.
     */
    private RelativeLayout noNotificationRL, notificationContRL;
    private ApiCallHandler notificationsApiCall;
    private RecyclerView notificationsRV;
    private NotificationAdapter mAdapter;

    /**
     * Each call builds a fresh fragment, even when mThis already holds one, so callers never get
     * an instance that carries earlier state.
     */
    public static Notifications getInstance() {
        Log.i("SillegalS", "getInstance");
        if (mThis == null) {
            mThis = new Notifications();
            newInstance = true;
        } else {
            mThis = new Notifications();
            newInstance = false;
        }

        return mThis;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a FragmentToggleListener makes this cast throw; the empty catch
            // leaves the field null.
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {

        }

    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so it must
     * stay public and take no arguments.
     */
    public Notifications() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.promotions_notification, container, false);
        noNotificationRL = contentView.findViewById(R.id.noNotificationRL);
        notificationContRL = contentView.findViewById(R.id.notificationContRL);
        notificationsRV = contentView.findViewById(R.id.notificationsRV);

        notificationsApiCall = new ApiCallHandler(getContext(), this);
        // Created before the request so both callbacks can dismiss it.
        progressDialog = new ProgressDialogCustom(getActivity());
        notificationsApiCall = new ApiCallHandler(getContext(), this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Promotions");

        // The customer ID is taken from the profile cached in shared preferences and sent as the
        // only request field.
        CustomerProfileData customerProfile = new SharedPreferencesHandler(getContext()).readCustomerProfile();

        HashMap<String, String> apiData = new HashMap<>();
        apiData.put("customer_id", customerProfile.customerID);

        // Neither onResponse nor onError reads the tag passed here.
        notificationsApiCall.postRequest("https://app-backend.example/.php", apiData, ".php");
        progressDialog.show();

        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    public void onResponse(String response, String tag) {
        Log.i("onResponse", response + "");
        // Closed before the context check so the spinner goes away even if the fragment has
        // detached; a null context then stops any further view updates.
        progressDialog.dismiss();
        if (getContext() == null) {
            return;
        }
        try {

            JSONObject mainObject = new JSONObject(response);
            ArrayList<NotificationData> notificationsList = new ArrayList<>();
            NotificationData notificationData = new NotificationData();
            // Success requires response to equal 1. Other integers take the error branch, and a
            // missing or non-numeric key throws into the catch.
            if (mainObject.getInt("response") == 1) {
                JSONArray historyArray = mainObject.getJSONArray("history");
                // Each element must have title, description, date and category; a missing key
                // throws, discarding the entries already parsed and showing the empty state.
                for (int i = 0; i < historyArray.length(); i++) {
                    JSONObject historyObj = historyArray.getJSONObject(i);
                    NotificationData sData = new NotificationData();
                    sData.title = historyObj.getString("title");
                    sData.description = historyObj.getString("description");
                    sData.date = historyObj.getString("date");
                    sData.category = historyObj.getInt("category");
                    // Every notification starts unseen; the reply is not read for a seen flag.
                    sData.is_seen = false;
                    notificationsList.add(sData);
                }

                mAdapter = new NotificationAdapter(notificationsList, getActivity());
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                DividerItemDecoration dividerItemDecoration = null;

                layoutManager.setOrientation(RecyclerView.VERTICAL);
                // One span gives a single vertical column; this grid manager is the one set on the
                // RecyclerView.
                GridLayoutManager gridLayoutManagerLocations = new GridLayoutManager(getActivity(), 1);
                notificationsRV.setLayoutManager(gridLayoutManagerLocations);
                notificationsRV.setAdapter(mAdapter);

                dividerItemDecoration = new DividerItemDecoration(
                        notificationsRV.getContext(),
                        DividerItemDecoration.VERTICAL
                );

                // The app's divider drawable replaces the theme's default list divider.
                Drawable verticalDivider = ContextCompat.getDrawable(getContext(), R.drawable.divider);
                dividerItemDecoration.setDrawable(verticalDivider);

                // Each successful response appends another decoration, since addItemDecoration
                // does not replace existing ones.
                notificationsRV.addItemDecoration(dividerItemDecoration);

                // Example: response 1 with two history entries shows the list; response 1 with an
                // empty history shows the empty panel without a toast.
                if (notificationsList.size() > 0) {
                    noNotificationRL.setVisibility(View.GONE);
                    notificationContRL.setVisibility(View.VISIBLE);
                } else {
                    noNotificationRL.setVisibility(View.VISIBLE);
                    notificationContRL.setVisibility(View.GONE);
                }
            } else {
                noNotificationRL.setVisibility(View.VISIBLE);
                notificationContRL.setVisibility(View.GONE);
                // Shows the server's errorMessage; if the key is missing, getString throws and the
                // generic toast from the catch appears instead.
                Toast.makeText(getContext(), mainObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            noNotificationRL.setVisibility(View.VISIBLE);
            notificationContRL.setVisibility(View.GONE);
            Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * A network error shows the toast and the empty state, as the other failures do; the sample
     * notification is not shown as the customer's.
     */
    @Override
    public void onError(String error, String tag) {
        Log.i("onError", error + "");
        progressDialog.dismiss();
        // After detachment there is no context, so neither the toast nor the panel change is
        // attempted.
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), "Error, please try again" , Toast.LENGTH_LONG).show();
        noNotificationRL.setVisibility(View.VISIBLE);
        notificationContRL.setVisibility(View.GONE);
    }

    // Fills the list with a built-in sample notification.
    private void setData() {
        // The list panel is shown before parsing and stays visible if the parse below fails.
        noNotificationRL.setVisibility(View.GONE);
        notificationContRL.setVisibility(View.VISIBLE);

        ArrayList<NotificationData> notificationsList = new ArrayList<>();

        try {
            // One sample object with the same four keys onResponse reads, so the loop below parses
            // it the same way.
            JSONArray historyArray = new JSONArray("[{\n" +
                    "\t\"title\": \"Free Rides on New Registration\",\n" +
                    "\t\"description\": \"You Recieved 1 free ride, 1 free delivery and 1 free pickup and drop service.\",\n" +
                    "\t\"date\": \"04th October, 2018\",\n" +
                    "\t\"category\": 10\n" +
                    "}]");
            for (int i = 0; i < historyArray.length(); i++) {
                JSONObject historyObj = historyArray.getJSONObject(i);
                NotificationData sData = new NotificationData();
                sData.title = historyObj.getString("title");
                sData.description = historyObj.getString("description");
                sData.date = historyObj.getString("date");
                sData.category = historyObj.getInt("category");
                sData.is_seen = false;
                notificationsList.add(sData);
            }

            mAdapter = new NotificationAdapter(notificationsList, getActivity());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            DividerItemDecoration dividerItemDecoration = null;

            layoutManager.setOrientation(RecyclerView.VERTICAL);
            GridLayoutManager gridLayoutManagerLocations = new GridLayoutManager(getActivity(), 1);
            notificationsRV.setLayoutManager(gridLayoutManagerLocations);
            notificationsRV.setAdapter(mAdapter);

            dividerItemDecoration = new DividerItemDecoration(
                    notificationsRV.getContext(),
                    DividerItemDecoration.VERTICAL
            );

            Drawable verticalDivider = ContextCompat.getDrawable(getContext(), R.drawable.divider);
            dividerItemDecoration.setDrawable(verticalDivider);

            notificationsRV.addItemDecoration(dividerItemDecoration);

            if (notificationsList.size() > 0) {
                noNotificationRL.setVisibility(View.GONE);
                notificationContRL.setVisibility(View.VISIBLE);
            } else {
                noNotificationRL.setVisibility(View.VISIBLE);
                notificationContRL.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Parse errors here are only logged; the panels are left as set at the top.
            e.printStackTrace();
        }
    }
}
