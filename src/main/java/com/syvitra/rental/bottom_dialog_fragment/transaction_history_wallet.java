/*
 * Loads the current customer's wallet transactions from a remote endpoint and lists them in a
 * RecyclerView. onCreateView inflates the layout, wires the close button, posts the request with
 * the stored member id and shows a progress dialog. onResponse or onError then closes that dialog.
 * A successful reply is turned into transactionWalletData rows and shown through a new adapter,
 * and failures are shown as toasts. The host activity is cast to FragmentToggleListener twice:
 * once in onAttach and once in onCreateView.
 */
package com.syvitra.rental.bottom_dialog_fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.transactionWalletData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.rental.recyclerView.tranasaction_history_adapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class transaction_history_wallet extends Fragment implements View.OnClickListener, ApiResponseListener, tranasaction_history_adapter.ItemClickListener {
    private RecyclerView historyRV;
    private tranasaction_history_adapter historyAdapter;
    private ApiCallHandler rideHistoryCall;
    private ProgressDialogCustom progressDialog;
    /**
     * mLoginToggleListener is assigned in onAttach from the context. The close button uses
     * mFragmentToggleListener, which is assigned at the end of onCreateView.
     */
    private FragmentToggleListener mLoginToggleListener, mFragmentToggleListener;
    private ImageView closeIV;
    /**
     * Each parsed row replaces this field with a new object, so it ends up holding the last row of
     * the latest reply.
     */
    transactionWalletData mData = new transactionWalletData();
    ArrayList<transactionWalletData> rideHistoryAL = new ArrayList<>();

    public transaction_history_wallet() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mLoginToggleListener = (FragmentToggleListener)context;
        }
        catch (ClassCastException e){}
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_transaction_history, container, false);
        historyRV = (RecyclerView)view.findViewById(R.id.rideHistoryRV);
        closeIV = (ImageView)view.findViewById(R.id.closeIV);
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close sends two toggle codes to the host, always in this order: 101 and then
                // 7001.
                mFragmentToggleListener.doFragmentToggle(101);
                mFragmentToggleListener.doFragmentToggle(7001);
            }
        });
        rideHistoryCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        // This assumes the host is an AppCompatActivity that has a support action bar set.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle("Tranasaction History");

        CustomerProfileData mCustomerData = new SharedPreferencesHandler(getContext()).readCustomerProfile();
        HashMap<String, String> mParameters = new HashMap<>();
        // The member id comes from the customer profile saved in shared preferences.
        mParameters.put("member_id", mCustomerData.customerID);
        // The last argument is the request tag that is passed back with the reply; onResponse does
        // not check it.
        rideHistoryCall.postRequest("https://rental-api.example/transactionHistoryWallet.php", mParameters, "transactionHistoryWallet.php");
        // Dismissed in onResponse and in onError.
        progressDialog.show();
        try {
            // This is set after the request is posted but before the view is returned, so the
            // close button cannot be pressed before the field is assigned.
            mFragmentToggleListener = (FragmentToggleListener)getActivity();
        }
        catch (ClassCastException e){}
        return view;
    }

    @Override
    public void onClick(View v) {
        int mId = v.getId();
    }

    @Override
    public void onResponse(String response, String tag) {
        Log.i("onResponse", "" + response);
        // The dialog is dismissed before parsing, so it closes whether parsing succeeds or fails.
        progressDialog.dismiss();

        JSONObject jsonBookingHistory;
        try {

            jsonBookingHistory = new JSONObject(response);
            // A response value of 1 means success. Any other value shows the server's errorMessage
            // instead.
            if(jsonBookingHistory.getInt("response") == 1){

                JSONArray jsonWallet = jsonBookingHistory.getJSONArray("wallettransactions");
                // rideHistoryAL is a field that is cleared before the rows of each successful
                // response are added. Each one also sets a new adapter and adds
                // another divider decoration.
                rideHistoryAL.clear();
                // Each element must have five string keys. A missing key throws JSONException, and
                // the catch below then shows a generic toast. In that case the rows already added
                // stay in the list, but no new adapter is set.
                for(int i = 0; i < jsonWallet.length(); i++ ) {
                    JSONObject mJsonWalletHistoy = jsonWallet.getJSONObject(i);
                    mData = new transactionWalletData();

                    mData.transactionID  = mJsonWalletHistoy.getString("transactionId");
                    mData.categoryType = mJsonWalletHistoy.getString("service");
                    mData.transactiontype = mJsonWalletHistoy.getString("transactionType");
                    mData.amountTranscation = mJsonWalletHistoy.getString("amount");
                    mData.transaction_date = mJsonWalletHistoy.getString("transaction_date");

                    rideHistoryAL.add(mData);
                }
                historyAdapter = new tranasaction_history_adapter(rideHistoryAL, getActivity());
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                // A GridLayoutManager with a span count of 1 lays the rows out as one vertical
                // column.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                historyRV.setLayoutManager(gridLayoutManager);
                historyRV.setAdapter(historyAdapter);
                // The divider is drawn between rows using the divider drawable.
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(historyRV.getContext(),
                        DividerItemDecoration.VERTICAL);
                dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),R.drawable.divider));
                historyRV.addItemDecoration(dividerItemDecoration);

            }
            else {
                // If errorMessage is missing, getString throws, and the generic toast in the catch
                // is shown instead.
                Toast.makeText(getContext(), jsonBookingHistory.getString("errorMessage"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String tag) {
        // On a network error the dialog is closed and a generic toast is shown, and the list is
        // left unchanged.
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Error, please try again", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(View view, int position, int statusCode) {

    }


}
