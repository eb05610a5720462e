/*
 * Shows the hub in-charge a booking's borrower, photos and rental period, and collects a
 * four-digit handover OTP typed into four single-character fields. A static getInstance keeps one
 * shared fragment. setData supplies the booking and resets the OTP fields when the view exists,
 * and onCreateView fills the screen from that booking. As digits are typed, GenericTextWatcher
 * moves focus through the fields, and a character in the last field runs verifyOTP, which posts
 * the code, booking id and status "6" to the handover endpoint. onResponse then shows either a
 * success dialog that toggles with code 200012 or an incorrect-OTP dialog.
 */
package com.syvitra.fragments.HubIncharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvitra.DataModels.DateData;
import com.syvitra.DataModels.HandoverHubOwnerReceiveData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HandoverHubOwnerReceive extends Fragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Static, so every getInstance call returns the same fragment object, together with whatever
     * booking data it last received.
     */
    private static HandoverHubOwnerReceive mThis;
    private CircleImageView ownerIV;
    private ImageView dl;
    private TextView fromDate, fromTime, toDate, toTime;
    private TextView borrowerName, headerTV;
    private FragmentToggleListener mFragmentToggleListener;
    private HandoverHubOwnerReceiveData mData;
    private EditText otp1, otp2, otp3, otp4;
    /**
     * Holds the last OTP assembled by verifyOTP from the four fields.
     */
    private String otpStr = "";
    private ApiCallHandler estimateApiCall;
    private ProgressDialogCustom progressDialog;

    /**
     * Creates the shared instance on the first call and reuses it afterwards, so data passed to
     * setData persists until it is replaced.
     */
    public static HandoverHubOwnerReceive getInstance() {
        if (null == mThis) {
            mThis = new HandoverHubOwnerReceive();
        }
        return mThis;
    }

    /**
     * Stores the booking and clears any OTP left from an earlier booking, then focuses the first
     * field. Before onCreateView has run, the OTP fields are still null; the catch lets the data
     * be stored anyway, and onCreateView renders it later.
     */
    public void setData(HandoverHubOwnerReceiveData mData) {
        this.mData = mData;
        try {
            otp1.setText("");
            otp2.setText("");
            otp3.setText("");
            otp4.setText("");
            otp1.requestFocus();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement FragmentToggleListener, the ClassCastException is
        // swallowed and the field keeps its previous value, which is null on first attach.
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.hub_handover_owner_receive, container, false);

        ownerIV = rootView.findViewById(R.id.borrowerIV);
        headerTV = rootView.findViewById(R.id.headerTV);
        fromDate = rootView.findViewById(R.id.fromDateTV);
        fromTime = rootView.findViewById(R.id.fromTimeTV);
        toDate = rootView.findViewById(R.id.toDateTV);
        toTime = rootView.findViewById(R.id.toTimeTV);
        borrowerName = rootView.findViewById(R.id.borrowerName);
        dl = rootView.findViewById(R.id.dl);
        otp1 = (EditText) rootView.findViewById(R.id.otp_1);
        otp2 = (EditText) rootView.findViewById(R.id.otp_2);
        otp3 = (EditText) rootView.findViewById(R.id.otp_3);
        otp4 = (EditText) rootView.findViewById(R.id.otp_4);

        // Each watcher knows which field it watches, so one class can route focus forward on a
        // typed digit and backward on a deletion.
        otp1.addTextChangedListener(new GenericTextWatcher(otp1));
        otp2.addTextChangedListener(new GenericTextWatcher(otp2));
        otp3.addTextChangedListener(new GenericTextWatcher(otp3));
        otp4.addTextChangedListener(new GenericTextWatcher(otp4));

        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        // If no data was set before the view was created, the texts and images keep their layout
        // defaults.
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
            // Any count of one or less, including 0, reads "Listed for one day"; a count of 3
            // gives "Listed for 3 days".
            int days = GlobalMethods.getDays(mData.fromMillis, mData.toMillis);
            if (days > 1)
                headerTV.setText("Listed for " + days + " days");
            else
                headerTV.setText("Listed for one day");

            borrowerName.setText(mData.borrowerName);
        }


        // Reads the listener again from the hosting activity; if the cast fails, the value from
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
                // Opens directions with ACTION_VIEW, from the device's current location to the
                // booking's pickup coordinates.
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
                // Asks the host to switch screens using code 5106.
                mFragmentToggleListener.doFragmentToggle(5106);
                break;

        }
    }

    @Override
    public void onResponse(String response, String tag) {
        Log.i("onResponse", "" + response);
        // Dismissed before the detach check, so the progress dialog is closed for every response,
        // even when the fragment is no longer attached.
        progressDialog.dismiss();
        // Dialogs need a live activity, so a response that arrives after the fragment is detached
        // is dropped.
        if (getActivity() == null) {
            return;
        }
        // Only responses tagged with the handover endpoint name are handled, and the match ignores
        // case.
        if (tag.compareToIgnoreCase("rentalVHandover.php") == 0) {

            try {
                JSONObject object = new JSONObject(response);
                // A "response" value of 1 means the OTP was accepted, and any other value is
                // treated as a wrong OTP. A missing key or a non-JSON body throws JSONException,
                // which is only logged, so no dialog appears.
                if (object.getInt("response") == 1) {
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder
                            (getActivity())
                            .setTitle("Handover Successful")
                            .setCancelable(false)
                            .setMessage("Vehicle handed over successfully. Thank You.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Toggles with code 200012 once the user confirms the success
                                    // message.
                                    mFragmentToggleListener.doFragmentToggle(200012);
                                }
                            })
                            .create();

                    if (alertDialog != null && !alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                } else {
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder
                            (getActivity())
                            .setTitle("Incorrect OTP")
                            .setCancelable(false)
                            .setMessage("Vehicle handed over failed. The entered OTP is invalid," +
                                    " please ensure correct handover otp is received from borrower, and retry. Thank You.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // The OK button only closes the dialog, leaving the already
                                // cleared fields ready for another attempt.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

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
    public void onError(String response, String tag) {
        progressDialog.dismiss();
        if (getActivity() != null) {
            // The snackbar is anchored to the first OTP field.
            GlobalMethods.showSnackBar(otp1, "Could not verify the OTP. Please check your connection and retry.", getContext());
        }
    }

    /**
     * Moves focus forward one field when a field gets a character and back one field when it is
     * emptied. The first field never moves focus back, and a character in the fourth field runs
     * verifyOTP instead of moving on.
     */
    public class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            switch (view.getId()) {

                case R.id.otp_1:
                    if (text.length() == 1)
                        otp2.requestFocus();
                    break;
                case R.id.otp_2:
                    if (text.length() == 1)
                        otp3.requestFocus();
                    if (text.length() == 0)
                        otp1.requestFocus();
                    break;
                case R.id.otp_3:
                    if (text.length() == 1)
                        otp4.requestFocus();
                    if (text.length() == 0)
                        otp2.requestFocus();
                    break;
                case R.id.otp_4:
                    if (text.length() == 1)
                        verifyOTP();
                    if (text.length() == 0)
                        otp3.requestFocus();
                    break;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }

    private void verifyOTP() {
        // Trims and joins the four fields in order. For example, "1", "2", "" and "4" give "124",
        // whose length of 3 fails the check below.
        otpStr = otp1.getText().toString().trim() + otp2.getText().toString().trim()
                + otp3.getText().toString().trim()
                + otp4.getText().toString().trim();
        // The fields are cleared before validation, so a short or rejected code has to be typed
        // again from the first field.
        clearOtp();
        if (otpStr.length() != 4) {
            GlobalMethods.showSnackBar(otp1, "Please enter the 4 digit OTP received from hub in-charge.", getContext());
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("otp", otpStr);
            params.put("booking_id", mData.bookingId);
            // The OTP is sent with the booking id and status "6", so mData must be non-null by the
            // time the fourth digit is typed.
            params.put("currentStatus", "6");
            progressDialog.show();
            // The tag passed here is the value that onResponse matches against.
            estimateApiCall.postRequest("https://rentals.example/rentalVHandover.php", params, "rentalVHandover.php");
        }
    }

    /**
     * Each setText("") fires that field's watcher, which pulls focus back one field at a time.
     * Requesting focus on the first field last makes that request take effect.
     */
    private void clearOtp() {
        otp1.setText("");
        otp2.setText("");
        otp3.setText("");
        otp4.setText("");
        otp1.requestFocus();
    }
}
