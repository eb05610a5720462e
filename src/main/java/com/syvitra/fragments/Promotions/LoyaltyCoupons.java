/*
 * Shows the stored customer's loyalty coupons in a one-column RecyclerView and switches between a
 * list panel and an empty-state panel. onCreateView reads the customer ID from shared preferences,
 * sends the POST through ApiCallHandler and shows a progress dialog. ApiCallHandler later calls
 * back onResponse or onError on this fragment, and both close that dialog first. onResponse turns
 * each element of the reply's history array into a LoyaltyCouponData and hands the list to a new
 * LoyaltyCouponsAdapter. setData builds the same kind of list from an embedded JSON string instead
 * of the network.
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

import com.syvitra.Adapters.LoyaltyCouponsAdapter;
import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.LoyaltyCouponData;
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
 * Lists loyalty coupons for the stored customer. The list comes from a single POST made when the
 * view is created. If that request fails, the empty state is shown.
 */
public class LoyaltyCoupons extends Fragment implements View.OnClickListener, ApiResponseListener {
    /**
     * Set in onAttach only when the host context implements FragmentToggleListener; otherwise it
     * stays null.
     */
    private FragmentToggleListener mLoginToggleListener;
    /**
     * Static, so it is shared by every instance of the class; it holds the fragment most recently
     * returned by getInstance.
     */
    private static LoyaltyCoupons mThis;
    /**
     * True only when the getInstance call that set mThis found it null, which is the first call
     * since the class was loaded; every later call sets it to false.
     */
    private static boolean newInstance;

    private ProgressDialogCustom progressDialog;
    /**
     * Each response handler makes one of these visible and hides the other: noNotificationRL for
     * the empty state, notificationContRL for the list.
     */
    private RelativeLayout noNotificationRL, notificationContRL;
    private ApiCallHandler notificationsApiCall;
    private RecyclerView notificationsRV;
    /**
     * Replaced with a new adapter on each successful response rather than updated in place.
     */
    private LoyaltyCouponsAdapter mAdapter;

    /**
     * Both branches construct a new fragment, so the returned instance never carries state from an
     * earlier one; the branches differ only in the newInstance flag they record.
     */
    public static LoyaltyCoupons getInstance() {
        Log.i("SillegalS", "getInstance");
        if (mThis == null) {
            mThis = new LoyaltyCoupons();
            newInstance = true;
        } else {
            mThis = new LoyaltyCoupons();
            newInstance = false;
        }

        return mThis;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast throws if the host does not implement the interface; the empty catch
            // swallows that and leaves the field null.
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {

        }

    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * The fragment framework uses this public no-argument constructor to re-create the fragment,
     * so it must stay public and take no arguments.
     */
    public LoyaltyCoupons() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.promotions_loyalty_coupons, container, false);
        noNotificationRL = contentView.findViewById(R.id.noNotificationRL);
        notificationContRL = contentView.findViewById(R.id.notificationContRL);
        notificationsRV = contentView.findViewById(R.id.notificationsRV);

        notificationsApiCall = new ApiCallHandler(getContext(), this);
        // Created before the request is sent, so onResponse and onError always find a dialog to
        // dismiss.
        progressDialog = new ProgressDialogCustom(getActivity());
        notificationsApiCall = new ApiCallHandler(getContext(), this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Promotions");

        // The customer ID comes from the profile cached in shared preferences, and it is the only
        // field in the request body.
        CustomerProfileData customerProfile = new SharedPreferencesHandler(getContext()).readCustomerProfile();

        HashMap<String, String> apiData = new HashMap<>();
        apiData.put("customer_id", customerProfile.customerID);

        // The third argument is the request tag; neither callback here reads its tag parameter.
        notificationsApiCall.postRequest("https://app-backend.example/.php", apiData, ".php");
        // Shown after the request is issued and closed at the top of both callbacks.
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
        // Dismissed before the context check so the dialog closes even if the fragment has
        // detached; once detached, getContext() returns null and no view is touched.
        progressDialog.dismiss();
        if (getContext() == null) {
            return;
        }
        try {

            JSONObject mainObject = new JSONObject(response);
            ArrayList<LoyaltyCouponData> notificationsList = new ArrayList<>();
            LoyaltyCouponData couponData = new LoyaltyCouponData();
            // Only a response value of exactly 1 counts as success; any other integer goes to the
            // error branch. A missing or non-numeric response key throws JSONException and lands
            // in the catch block.
            if (mainObject.getInt("response") == 1) {
                JSONArray historyArray = mainObject.getJSONArray("history");
                // A missing key in any element (title, description, validity_date, category or
                // coupon_code) throws, so one bad entry discards the whole list and the catch
                // shows the empty state.
                for (int i = 0; i < historyArray.length(); i++) {
                    JSONObject historyObj = historyArray.getJSONObject(i);
                    LoyaltyCouponData cData = new LoyaltyCouponData();
                    cData.title = historyObj.getString("title");
                    cData.description = historyObj.getString("description");
                    cData.validityDate = historyObj.getString("validity_date");
                    cData.category = historyObj.getInt("category");
                    cData.couponCode = historyObj.getString("coupon_code");
                    // Every coupon starts unseen; the reply is not read for a seen flag.
                    cData.is_seen = false;
                    notificationsList.add(cData);
                }

                mAdapter = new LoyaltyCouponsAdapter(notificationsList, getActivity());
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                DividerItemDecoration dividerItemDecoration = null;

                layoutManager.setOrientation(RecyclerView.VERTICAL);
                // A GridLayoutManager with one span lays the items out in a single vertical
                // column, and it is the manager attached to the RecyclerView.
                GridLayoutManager gridLayoutManagerLocations = new GridLayoutManager(getActivity(), 1);
                notificationsRV.setLayoutManager(gridLayoutManagerLocations);
                notificationsRV.setAdapter(mAdapter);

                dividerItemDecoration = new DividerItemDecoration(
                        notificationsRV.getContext(),
                        DividerItemDecoration.VERTICAL
                );

                // Uses the app's own divider drawable in place of the theme's default list
                // divider.
                Drawable verticalDivider = ContextCompat.getDrawable(getContext(), R.drawable.divider);
                dividerItemDecoration.setDrawable(verticalDivider);

                // addItemDecoration appends instead of replacing, so each successful response adds
                // one more divider decoration to the same RecyclerView.
                notificationsRV.addItemDecoration(dividerItemDecoration);

                // Example: a history array of 3 coupons shows the list. An empty array with
                // response 1 shows the empty panel and, unlike the failure paths, no toast.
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
                // The server's errorMessage is shown as sent; if that key is absent, getString
                // throws and the catch shows the generic toast instead.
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
     * coupons are not shown as the customer's.
     */
    @Override
    public void onError(String error, String tag) {
        Log.i("onError", error + "");
        progressDialog.dismiss();
        // Same guard as in onResponse: after detachment there is no context for the toast or the
        // panels.
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), "Error, please try again" , Toast.LENGTH_LONG).show();
        noNotificationRL.setVisibility(View.VISIBLE);
        notificationContRL.setVisibility(View.GONE);
    }

    // Fills the list with built-in sample coupons.
    private void setData() {
        // The list panel is made visible before parsing, so it stays visible if the parse below
        // fails.
        noNotificationRL.setVisibility(View.GONE);
        notificationContRL.setVisibility(View.VISIBLE);

        ArrayList<LoyaltyCouponData> notificationsList = new ArrayList<>();

        try {
            // A fixed array of three identical sample coupons with the same keys the server reply
            // uses, so the loop below matches the one in onResponse.
            JSONArray historyArray = new JSONArray("[{\"title\":\"20% Off on Concierge Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX100\"},{\"title\":\"20% Off on Concierge Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX100\"},{\"title\":\"20% Off on Concierge Service\",\"description\":\"Thanks for using Syvitra Services. You have an exclusive 20% off on your next Concierge Service request in Lajpat nagar. Apply the coupon code and enjoy the discount. Hurry, offver limited.\",\"validity_date\":\"16th January, 2018\",\"category\":10,\"coupon_code\":\"BX100\"}]");
            for (int i = 0; i < historyArray.length(); i++) {
                JSONObject historyObj = historyArray.getJSONObject(i);
                LoyaltyCouponData cData = new LoyaltyCouponData();
                cData.title = historyObj.getString("title");
                cData.description = historyObj.getString("description");
                cData.validityDate = historyObj.getString("validity_date");
                cData.category = historyObj.getInt("category");
                cData.couponCode = historyObj.getString("coupon_code");
                cData.is_seen = false;
                notificationsList.add(cData);
            }

            mAdapter = new LoyaltyCouponsAdapter(notificationsList, getActivity());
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
            // A parse failure here is only logged, and the panels keep the list-visible state set
            // at the top.
            e.printStackTrace();
        }
    }
}
