/*
 * Shows a vehicle owner's hub listing screen with a button that asks for the vehicle back from the
 * hub. A caller gets the shared fragment from getInstance and supplies a ListedAtHubData through
 * setData. The add-slot button then posts the owner id from the saved customer profile and that
 * data's booking id to the activate-listing endpoint. On success, onResponse shows a confirmation
 * dialog whose OK button asks the host to switch fragments. getSlotList turns a JSON array into
 * ListingSlotData objects.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Adapters.Rentals.ListingAdapter;
import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.ListedAtHubData;
import com.syvitra.DataModels.Lister.ListingSlotData;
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

public class ListedAtHub extends Fragment implements View.OnClickListener, ApiResponseListener
{
    /**
     * Shared instance returned by getInstance; nothing in this class resets it, so later calls
     * return the same fragment.
     */
    private static ListedAtHub mThis;
    /**
     * True when the last getInstance call created mThis, false when it returned the existing one.
     */
    private static boolean newInstance;
    private FragmentToggleListener mLoginToggleListener;

    private Button addNewListingBT;
    private RecyclerView availabilityRV;
    private TextView availabilityLabel;

    private ListingAdapter mAdapter;

    private ListedAtHubData mListedAtHubData;

    private ApiCallHandler notificationsApiCall;
    private ProgressDialogCustom progressDialog;

    public static ListedAtHub getInstance()
    {
        if (mThis == null) {
            mThis = new ListedAtHub();
            newInstance = true;
        } else {
            newInstance = false;
        }
        return mThis;
    }

    public void setData(ListedAtHubData listedAtHubData) {
        // Only stores the data and draws nothing; onClick reads its booking id, so this must run
        // before the button is tapped.
        mListedAtHubData = listedAtHubData;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Stays null if the host does not implement FragmentToggleListener.
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment)
    {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.rental_listde_at_hub, container, false);
        availabilityRV = view.findViewById(R.id.availabilityRL);
        addNewListingBT = view.findViewById(R.id.addSlot);
        availabilityLabel = view.findViewById(R.id.availabilityLabel);

        addNewListingBT.setOnClickListener(this);

        notificationsApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        notificationsApiCall = new ApiCallHandler(getContext(), this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Listing");
        // The action bar has just been titled Listing, which needs an AppCompatActivity host with
        // a support action bar.
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    private void setData()
    {
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.i("lifeCycle ROLD", "onPause: ");

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.addSlot:
                // Closed by onResponse or onError, whichever the request ends with.
                progressDialog.show();

                SharedPreferencesHandler spHandler = new SharedPreferencesHandler(getContext());
                CustomerProfileData customerProfileData = spHandler.readCustomerProfile();

                HashMap<String, String> postData = new HashMap<>();
                // The owner id comes from the profile saved in shared preferences; the booking key
                // here is booking_id with an underscore, unlike the bookingId key in the handover
                // request.
                postData.put("ownerId", customerProfileData.customerID);
                postData.put("booking_id", mListedAtHubData.bookingId);

                // The last argument is the tag that onResponse checks.
                notificationsApiCall.postRequest("https://rentals.example/activate_listing.php", postData, "activate_listing.php");

                break;
        }
    }

    @Override
    public void onResponse(String response, String tag)
    {
        Log.i("onResponse", "" + response);

        progressDialog.dismiss();

        // Only the activate-listing reply is handled, matched by tag ignoring case.
        if (tag.compareToIgnoreCase("activate_listing.php") == 0) {
            try {
                JSONObject responseObject = new JSONObject(response);

                int status = responseObject.getInt("response");

                // Only status 1 gets a dialog; any other value leaves the screen unchanged with no
                // message.
                if (status == 1) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Vehicle Request Successful")
                            .setCancelable(false)
                            .setMessage("Vehicle request registered successfully. Please visit the hub to receive vehicle.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Passes 200012 to the host's doFragmentToggle; the dialog
                                    // cannot be cancelled, so OK is the only way to close it.
                                    mLoginToggleListener.doFragmentToggle(200012);
                                }
                            })
                            .create();

                    if (alertDialog != null && !alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String response, String tag)
    {
        Log.i("onError", "" + response);

        progressDialog.dismiss();
    }

    /**
     * Builds one ListingSlotData per array element through getJavaData, in array order. An empty
     * array gives an empty list, and a JSONException returns null rather than the items read so
     * far, so callers must check for null.
     */
    private ArrayList<ListingSlotData> getSlotList(JSONArray jsonArray)
    {
        Log.i("getSlotList", jsonArray.toString());
        ArrayList <ListingSlotData> lissSlotData = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                ListingSlotData listingSlotData = new ListingSlotData();
                listingSlotData = listingSlotData.getJavaData(jsonArray.getJSONObject(i));

                lissSlotData.add(listingSlotData);
            }

            return lissSlotData;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
