/*
 * Shows one ReceiveFromHubData record: borrower name and photo, the listed period, an OTP and an
 * address. It also offers a directions button and a damage report button. The shared instance
 * receives its data through setData, and onCreateView copies that data into the views once, so
 * setData must come before the view is created. Directions open a maps link from the device's
 * current location to the pickup coordinates. Damage reporting only asks the host activity to
 * switch fragments.
 */
package com.syvitra.fragments.Rental_Lister_V2;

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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvitra.DataModels.DateData;
import com.syvitra.DataModels.ReceiveFromHubData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ReceiveFromHub extends Fragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Single instance kept across uses; the last data passed to setData stays until it is
     * replaced.
     */
    private static ReceiveFromHub mThis = null;

    private ApiCallHandler estimateApiCall;
    private ProgressDialogCustom progressDialog;
    private FragmentToggleListener mFragmentToggleListener;
    private ReceiveFromHubData mData;
    private CircleImageView borrowerIV;
    private TextView fromDate, fromTime, toDate, toTime, borrowerName, headerTV, otpTV, address;
    private Button reportDamageBT;
    private String otpStr = "";
    private ImageView navigate;

    public static ReceiveFromHub getInstance() {
        if (mThis == null) {
            mThis = new ReceiveFromHub();
        }
        return mThis;
    }

    public ReceiveFromHub() {

    }

    /**
     * Only stored here; the views read it in onCreateView, so a later call shows up only after the
     * view is created again.
     */
    public void setData(ReceiveFromHubData data) {
        mData = data;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);


        try {
            mFragmentToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {
        }


    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

    }

    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstanceBundle) {

        View view = inflator.inflate(R.layout.rental_hub_receive_vehicle, container, false);

        borrowerIV = view.findViewById(R.id.borrowerIV);
        headerTV = view.findViewById(R.id.headerTV);
        fromDate = view.findViewById(R.id.fromDateTV);
        fromTime = view.findViewById(R.id.fromTimeTV);
        toDate = view.findViewById(R.id.toDateTV);
        toTime = view.findViewById(R.id.toTimeTV);
        borrowerName = view.findViewById(R.id.borrowerName);
        reportDamageBT = view.findViewById(R.id.reportDamage);
        otpTV = view.findViewById(R.id.otp);
        address = view.findViewById(R.id.address);
        navigate = view.findViewById(R.id.navigate);


        reportDamageBT.setOnClickListener(this);
        navigate.setOnClickListener(this);


        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        // With no data, the views keep their layout defaults and the navigate button does nothing.
        if (mData != null) {
            address.setText(mData.address);
            borrowerName.setText(mData.borrowerName);
            Picasso.get().load(mData.borrowerImage).into(borrowerIV);

            DateData fromDateData = GlobalMethods.getDateData(mData.fromMillis);
            // The date is shown on two lines: the day name, then the day of month and month-year
            // from GlobalMethods.getDateData.
            fromDate.setText(fromDateData.dayName + "\n" + fromDateData.dayOfMonth + " " + fromDateData.monthYear);
            fromTime.setText(fromDateData.timeStr);

            DateData toDateData = GlobalMethods.getDateData(mData.toMillis);
            toDate.setText(toDateData.dayName + "\n" + toDateData.dayOfMonth + " " + toDateData.monthYear);
            toTime.setText(toDateData.timeStr);

            int days = GlobalMethods.getDays(mData.fromMillis, mData.toMillis);
            // Any result of 1 or less, including 0, shows the "one day" text; a result of 3 gives
            // "Listed for 3 days".
            if (days > 1) {
                headerTV.setText("Listed for " + days + " days");
            } else {
                headerTV.setText("Listed for one day");
            }

            borrowerName.setText(mData.borrowerName);
            otpTV.setText(mData.handoverOtp);
            Picasso.get().load(mData.borrowerImage).into(borrowerIV);
        }
        try {
            // Repeats the onAttach cast against the activity; a failed cast is again ignored.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No listener is set on a close view in this fragment, so this case only breaks.
            case R.id.close:
                break;
            case R.id.navigate:
                if (mData == null) {
                    break;
                }
                // Open Google Maps directions from the current location to the pickup point
                LocationHandler lh = new LocationHandler(getContext());
                // The source coordinates come from LocationHandler.getNewLocation, and the
                // destination from mData.pickupLat and pickupLon.
                Location mLocation = lh.getNewLocation();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + mLocation.getLatitude() + "," + mLocation.getLongitude() + "&daddr=" + mData.pickupLat + "," + mData.pickupLon + "&directionsmode=driving"));
                // ACTION_VIEW on an http URI is handled by whichever installed app claims the
                // link, such as a maps app or a browser.
                startActivity(intent);
                break;
            case R.id.reportDamage:
                // Only asks the host to switch with id 200017; nothing from mData is passed along
                // here.
                mFragmentToggleListener.doFragmentToggle(200017);
                break;
        }
    }

    @Override
    public void onResponse(String response, String tag) {

    }

    @Override
    public void onError(String error, String tag) {

    }
}
