/*
 * Shows the hub in-charge a booking's borrower, photos, rental period and handover OTP, so the
 * vehicle can be received at the hub. A static getInstance keeps one shared fragment. setData
 * stores the booking and onCreateView renders it, so the data has to be set before the view is
 * created. Clicks on the inspect button go through onClick, which asks the hosting activity,
 * through FragmentToggleListener, to switch screens with code 5106.
 */
package com.syvitra.fragments.HubIncharge;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvitra.DataModels.DateData;
import com.syvitra.DataModels.ReceiveAtHubOwnerDropData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ReceiveHubOwnerDrop extends Fragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Static, so all getInstance calls share one fragment and the booking data it last received.
     */
    private static ReceiveHubOwnerDrop mThis;
    private CircleImageView ownerIV;
    private ImageView dl;
    private TextView fromDate, fromTime, toDate, toTime;
    private TextView borrowerName, headerTV, otpTV;
    private FragmentToggleListener mFragmentToggleListener;
    private ReceiveAtHubOwnerDropData mData;
    private Button inspectVehicleBT;
    private String otpStr = "";
    private ApiCallHandler estimateApiCall;
    private ProgressDialogCustom progressDialog;

    public static ReceiveHubOwnerDrop getInstance() {
        if (null == mThis) {
            mThis = new ReceiveHubOwnerDrop();
        }
        return mThis;
    }

    /**
     * Only stores the booking and does not refresh views that already exist, so new data appears
     * only after onCreateView runs again.
     */
    public void setData(ReceiveAtHubOwnerDropData mData) {
        this.mData = mData;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the cast fails, the exception is swallowed and the listener stays null until
        // onCreateView tries again.
        try {
            mFragmentToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.hub_receive_owner_drop, container, false);

        ownerIV = rootView.findViewById(R.id.borrowerIV);
        headerTV = rootView.findViewById(R.id.headerTV);
        fromDate = rootView.findViewById(R.id.fromDateTV);
        fromTime = rootView.findViewById(R.id.fromTimeTV);
        toDate = rootView.findViewById(R.id.toDateTV);
        toTime = rootView.findViewById(R.id.toTimeTV);
        borrowerName = rootView.findViewById(R.id.borrowerName);
        inspectVehicleBT = rootView.findViewById(R.id.inspectVehicle);
        otpTV = rootView.findViewById(R.id.otp);
        dl = rootView.findViewById(R.id.dl);
        // The fragment itself handles the inspect button's clicks, through onClick.
        inspectVehicleBT.setOnClickListener(this);

        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        // If no data was set, the texts and images keep their layout defaults.
        if (null != mData) {
            borrowerName.setText(mData.borrowerName);
            Picasso.get().load(mData.borrowerImage).into(ownerIV);
            Picasso.get().load(mData.borrowerDl).into(dl);
            DateData dd = GlobalMethods.getDateData(mData.fromMillis);
            fromDate.setText(dd.dayName + ", " + dd.dayOfMonth + " " + dd.monthYear);
            fromTime.setText(dd.timeStr);
            dd = GlobalMethods.getDateData(mData.toMillis);
            toDate.setText(dd.dayName + ", " + dd.dayOfMonth + " " + dd.monthYear);
            toTime.setText(dd.timeStr);
            // A count of one or less, including 0, reads "Listed for one day"; a count of 5 gives
            // "Listed for 5 days".
            int days = GlobalMethods.getDays(mData.fromMillis, mData.toMillis);
            if (days > 1)
                headerTV.setText("Listed for " + days + " days");
            else
                headerTV.setText("Listed for one day");

            borrowerName.setText(mData.borrowerName);
            // Displays the handover OTP carried in the booking data, so it can be read from this
            // screen.
            otpTV.setText(mData.handoverOtp);
        }


        // Takes the listener again from the hosting activity; if the cast fails, the value from
        // onAttach is kept.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigate:
                // Builds a directions URL from the device's current location to the booking's
                // pickup coordinates and opens it with ACTION_VIEW.
                LocationHandler locationHandler = new LocationHandler(getContext());
                Location currentLocation = locationHandler.getNewLocation();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?"
                                + "saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude()
                                + "&daddr=" + mData.pickupLat + "," + mData.pickupLon
                                + "&directionsmode=driving"));
                startActivity(intent);
                break;
            case R.id.close:
                break;
            case R.id.inspectVehicle:
                // Asks the host for the screen switch identified by code 5106.
                mFragmentToggleListener.doFragmentToggle(5106);
                break;

        }
    }

    @Override
    public void onResponse(String response, String tag) {

    }

    @Override
    public void onError(String response, String tag) {

    }
}
