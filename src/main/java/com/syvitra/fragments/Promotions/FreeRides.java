/*
 * Fetches the stored customer's free-ride coupons and shows them in a single-column list.
 * onCreateView reads the customer profile from shared preferences, posts its customer_id through
 * an ApiCallHandler and shows a progress dialog. The handler then calls onResponse or onError,
 * which dismiss that dialog and switch between the list container and the empty layout. Both
 * callbacks return early once the fragment no longer has a context, so no view or toast is touched
 * after it detaches. The static getInstance keeps the last created fragment in a shared field.
 */
package com.syvitra.fragments.Promotions;

import android.content.Context;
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

import com.syvitra.Adapters.FreeRidesAdapter;
import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.FreeRidesData;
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
 * Lists free-ride coupons fetched for the stored customer. On a network error it shows the empty
 * layout.
 */
public class FreeRides extends Fragment implements View.OnClickListener, ApiResponseListener {
    private FragmentToggleListener mLoginToggleListener;
    private RecyclerView notificationsRV;
    private FreeRidesAdapter mAdapter;
    private RelativeLayout noNotificationRL,notificationContRL;
    private ApiCallHandler notificationsApiCall;
    /**
     * Holds the fragment most recently returned by getInstance and is shared by all instances.
     */
    private static FreeRides mThis;
    /**
     * True only when getInstance found no earlier fragment; each later call sets it false.
     */
    private static boolean newInstance;
    private ProgressDialogCustom progressDialog;

    /**
     * Every call builds a new fragment, and the two branches differ only in the flag: the first
     * call gives true, the second gives false while mThis points to the second fragment.
     */
    public static FreeRides getInstance() {
        Log.i("SillegalS","getInstance");
        if (mThis == null) {
            mThis = new FreeRides();
            newInstance = true;
        } else {
            mThis = new FreeRides();
            newInstance = false;
        }
        return mThis;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // Without a FragmentToggleListener host the cast fails silently and the listener stays
            // null.
            mLoginToggleListener = (FragmentToggleListener) context;
        }catch (ClassCastException e){}
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.promotions_free_rides,container, false);
        noNotificationRL=(RelativeLayout)view.findViewById(R.id.noNotificationRL);
        notificationContRL=(RelativeLayout)view.findViewById(R.id.notificationContRL);
        notificationsRV=(RecyclerView)view.findViewById(R.id.notificationsRV);
        notificationsApiCall=new ApiCallHandler(getContext(), this);
        progressDialog=new ProgressDialogCustom(getActivity());
        notificationsApiCall=new ApiCallHandler(getContext(), this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Promotions");

        // Reads the saved profile; the request body carries only its customerID, under the key
        // customer_id.
        CustomerProfileData customer = new SharedPreferencesHandler(getContext()).readCustomerProfile();
        HashMap<String,String> stringHashMap = new HashMap<>();
        stringHashMap.put("customer_id",customer.customerID);
        // The request code passed here is not checked by onResponse or onError, which treat every
        // reply as this coupon list.
        notificationsApiCall.postRequest("https://app.example/.php", stringHashMap, ".php");
        // The dialog is shown after the request is posted and is dismissed only by one of the two
        // callbacks.
        progressDialog.show();
        return view;
    }


    @Override
    public void onClick(View v) {
        v.getId();

    }

    @Override
    public void onResponse(String response, String requestCode) {
        Log.i("onResponse",""+response);
        // Dismissing before the context check lets the dialog close even when the fragment was
        // detached while the request ran.
        progressDialog.dismiss();
        // A null context means the fragment is detached; returning here avoids touching its views
        // and creating toasts.
        if(getContext() == null){
            return;
        }

        try {
            JSONObject responseJO=new JSONObject(response);
            ArrayList<FreeRidesData> couponsList = new ArrayList<>();

            new FreeRidesData();
            int resp = responseJO.getInt("response");
            // Only a response value of 1 counts as success; any other value takes the error branch
            // and shows the server's errorMessage.
            if(resp == 1){
                JSONArray historyArray = responseJO.getJSONArray("history");
                // Each history entry needs title, description, validityDate, an integer category
                // and status; one missing key throws, and the whole list gives way to the empty
                // layout.
                for(int i = 0; i<historyArray.length(); i++){
                    JSONObject historyObject = historyArray.getJSONObject(i);
                    FreeRidesData freeRidesData = new FreeRidesData();
                    freeRidesData.title = historyObject.getString("title");
                    freeRidesData.description = historyObject.getString("description");
                    freeRidesData.validityDate = historyObject.getString("validityDate");
                    freeRidesData.category = historyObject.getInt("category");
                    // The coupon code is taken from the entry's status field, not from a separate
                    // code key.
                    freeRidesData.couponCode = historyObject.getString("status");
                    freeRidesData.is_seen = false;
                    couponsList.add(freeRidesData);
                }
                mAdapter =new FreeRidesAdapter(couponsList,getActivity());
                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                // A grid with one span lays the items out as a single vertical column.
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(),1);
                notificationsRV.setLayoutManager(mLayoutManager);
                notificationsRV.setAdapter(mAdapter);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(notificationsRV.getContext(),
                        DividerItemDecoration.VERTICAL);
                dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),R.drawable.divider));


                // Example: a history array of two entries gives a list of size 2 and shows the
                // list; an empty array shows the empty layout instead.
                if(couponsList.size()>0){
                    noNotificationRL.setVisibility(View.GONE);
                    notificationContRL.setVisibility(View.VISIBLE);
                }else {
                    noNotificationRL.setVisibility(View.VISIBLE);
                    notificationContRL.setVisibility(View.GONE);
                }
            }else {
                // Visibility is set before errorMessage is read, so if that key is missing the
                // catch still finds the empty layout and shows the generic message.
                noNotificationRL.setVisibility(View.VISIBLE);
                notificationContRL.setVisibility(View.GONE);
                Toast.makeText(getContext(),responseJO.getString("errorMessage"),Toast.LENGTH_LONG).show();
            }


        } catch (JSONException e) {
            // Reached for an unparseable body, a missing response or history key, or a malformed
            // entry.
            noNotificationRL.setVisibility(View.VISIBLE);
            notificationContRL.setVisibility(View.GONE);
            Toast.makeText(getContext(),"Error, please try again",Toast.LENGTH_LONG).show();
            e.printStackTrace();

        }


    }

    @Override
    public void onError(String error, String requestCode) {
        Log.i("onError",""+error);
        progressDialog.dismiss();
        // As in onResponse, the dialog is closed first and a detached fragment returns before any
        // toast or view change.
        if(getContext() == null){
            return;
        }
        Toast.makeText(getContext(),"Error, please try again",Toast.LENGTH_LONG).show();
        // The empty layout, as for the other failures; the sample entry is not shown as the
        // customer's.
        noNotificationRL.setVisibility(View.VISIBLE);
        notificationContRL.setVisibility(View.GONE);

    }
    // Fills the list from a built-in sample entry
    private void setData(){
        // Visibility is set up front and then set again from the list size below, so on success
        // the result depends only on how many entries parsed.
        noNotificationRL.setVisibility(View.GONE);
        notificationContRL.setVisibility(View.VISIBLE);
        ArrayList<FreeRidesData> couponsList = new ArrayList<>();
        try {
            JSONArray coupons=new JSONArray("[{\n" +
                    "\t\"title\": \"Free Rides on New Registration\",\n" +
                    "\t\"description\": \"You Recieved 1 free ride, 1 free delivery and 1 free pickup and drop service.\",\n" +
                    "\t\"date\": \"04th October, 2018\",\n" +
                    "\t\"category\": 10\n" +
                    "}]");

            for (int i = 0; i < coupons.length(); i++) {
                JSONObject jsonObject = coupons.getJSONObject(i);
                FreeRidesData fd = new FreeRidesData();
                fd.title = jsonObject.getString("title");
                fd.description = jsonObject.getString("description");
                // The sample uses date instead of validityDate, and optString does not throw when
                // coupon_code is absent.
                fd.validityDate = jsonObject.getString("date");
                fd.category = jsonObject.getInt("category");
                fd.couponCode = jsonObject.optString("coupon_code");
                fd.is_seen = false;
                couponsList.add(fd);
            }

            mAdapter =new FreeRidesAdapter(couponsList,getActivity());
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(),1);
            notificationsRV.setLayoutManager(mLayoutManager);
            notificationsRV.setAdapter(mAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(notificationsRV.getContext(),
                    DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),R.drawable.divider));
            notificationsRV.addItemDecoration(dividerItemDecoration);


            if(couponsList.size()>0){
                noNotificationRL.setVisibility(View.GONE);
                notificationContRL.setVisibility(View.VISIBLE);
            }else {
                noNotificationRL.setVisibility(View.VISIBLE);
                notificationContRL.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            // A parse failure here is only printed, and the list and empty layout keep the
            // visibility set at the start of the method.
            e.printStackTrace();
        }
    }
}
