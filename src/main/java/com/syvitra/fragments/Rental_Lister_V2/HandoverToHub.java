/*
 * Shows one rental booking's handover screen to the vehicle owner and submits the borrower's
 * four-digit OTP to confirm the handover. A caller gets the shared fragment from getInstance and
 * passes a HandoverToHubData to setData. showData copies that data's address, borrower name,
 * images and booking window into the views, either at once or later when onCreateView binds them.
 * Four watched boxes move focus digit by digit, and typing into the fourth calls verifyOTP, which
 * posts the code with the booking and owner ids. onResponse then shows a success or invalid-OTP
 * dialog, and OK on the success dialog asks the host activity to switch fragments.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.DateData;
import com.syvitra.DataModels.HandoverToHubData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the ApiResponseListener for the handover request, so the
 * reply comes back to onResponse or onError together with the tag given at posting.
 */
public class HandoverToHub extends Fragment implements View.OnClickListener, ApiResponseListener
{
    /**
     * Single shared instance returned by getInstance; nothing in this class resets it, so the same
     * fragment object, with its mData and bound views, is reused each time.
     */
    private static HandoverToHub mThis;
    /**
     * Set by getInstance: true when that call created mThis, false when it returned the existing
     * one.
     */
    private static boolean newInstance;
    private FragmentToggleListener mFragmentToggleListener;
    private ImageView dlIV;
    private CircleImageView borrowerIV;

    private TextView headerTV;
    private TextView fromDate;
    private TextView fromTime;
    private TextView toDate;
    private TextView toTime;
    private TextView borrowerName;

    private EditText otp1;
    private EditText otp2;
    private EditText otp3;
    private EditText otp4;

    private Button actionBT;

    private TextView address;
    private ImageView navigate;

    private HandoverToHubData mData;
    /**
     * Holds the code built by verifyOTP from the four boxes; it is read after clearOtp has emptied
     * them, so the posted value does not depend on the boxes.
     */
    private String otpStr = "";

    private ApiCallHandler notificationsApiCall;
    private ProgressDialogCustom progressDialog;

    private BroadcastReceiver slotUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public static HandoverToHub getInstance()
    {
        if (mThis == null) {
            mThis = new HandoverToHub();
            newInstance = true;
        } else {
            newInstance = false;
        }
        return mThis;
    }

    /**
     * May be called before onCreateView, while the OTP boxes are still null. The data is stored
     * first and the NullPointerException from clearing is swallowed, so the view picks up mData
     * when it is built; once the view exists the labels are filled here.
     */
    public void setData(HandoverToHubData data)
    {
        mData = data;

        try {
            otp1.setText("");
            otp2.setText("");
            otp3.setText("");
            otp4.setText("");
            otp1.requestFocus();
            // With null data the boxes are still cleared, but the labels keep whatever an earlier
            // showData wrote.
            if (mData != null) {
                showData();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement FragmentToggleListener the cast fails silently and
            // the field keeps its previous value.
            mFragmentToggleListener = (FragmentToggleListener) context;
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
        View view = inflater.inflate(R.layout.rental_hub_handover, container, false);
        dlIV = view.findViewById(R.id.dl);
        borrowerIV = view.findViewById(R.id.borrowerIV);

        headerTV = view.findViewById(R.id.headerTV);
        fromDate = view.findViewById(R.id.fromDateTV);
        fromTime = view.findViewById(R.id.fromTimeTV);
        toDate = view.findViewById(R.id.toDateTV);
        toTime = view.findViewById(R.id.toTimeTV);
        borrowerName = view.findViewById(R.id.borrowerName);

        otp1 = view.findViewById(R.id.otp_1);
        otp2 = view.findViewById(R.id.otp_2);
        otp3 = view.findViewById(R.id.otp_3);
        otp4 = view.findViewById(R.id.otp_4);

        actionBT = view.findViewById(R.id.actionButton);

        address = view.findViewById(R.id.address);
        navigate = view.findViewById(R.id.navigate);

        actionBT.setOnClickListener(this);
        // Each box gets its own watcher that remembers the box, so afterTextChanged can tell by id
        // which one changed.
        otp1.addTextChangedListener(new GenericTextWatcher(otp1));
        otp2.addTextChangedListener(new GenericTextWatcher(otp2));
        otp3.addTextChangedListener(new GenericTextWatcher(otp3));
        otp4.addTextChangedListener(new GenericTextWatcher(otp4));

        navigate.setOnClickListener(this);

        notificationsApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        // Covers setData having run before the view existed: the stored data is drawn now that the
        // views are bound.
        if (mData != null) {
            showData();
        }

        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException ignored) {
        }

        notificationsApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        return view;
    }

    @Override
    public void onResponse(String response, String tag)
    {
        Log.i("onResponse", "" + response);

        // Dismissed before parsing, so the spinner closes even when the reply is not valid JSON
        // and the catch below only logs.
        progressDialog.dismiss();

        // Only the handover reply is handled; the tag is the third argument verifyOTP passes to
        // postRequest, compared ignoring case.
        if (tag.compareToIgnoreCase("rentalOwnerHandoverVehicle.php") == 0) {
            try {
                JSONObject responseObject = new JSONObject(response);

                int status = responseObject.getInt("response");

                // Only a response value of 1 counts as success; any other number, such as 0, is
                // reported as an invalid OTP.
                if (status == 1) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Handover Successful")
                            .setCancelable(false)
                            .setMessage("Vehicle handed over successfully. We will notify you once the vehicle is ready for return. Thank You.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Passes 200012 to the host's doFragmentToggle; the dialog
                                    // cannot be cancelled, so OK is the only way to close it.
                                    mFragmentToggleListener.doFragmentToggle(200012);
                                }
                            })
                            .create();

                    if (alertDialog != null && !alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Incorrect OTP")
                            .setCancelable(false)
                            .setMessage("Vehicle handed over failed. The entered OTP is invalid, please ensure correct handover otp is received from borrower, and retry. Thank You.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // OK only closes the dialog; verifyOTP has already cleared the
                                // boxes, so the owner can type the code again.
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
    public void onError(String response, String tag)
    {
        Log.i("onError", response);

        // On a failed request only the spinner closes; no message is shown and the boxes stay
        // cleared.
        progressDialog.dismiss();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each setText with empty text fires that box's watcher, which moves focus backwards; the
        // last requestFocus puts the cursor in the first box regardless.
        otp1.setText("");
        otp2.setText("");
        otp3.setText("");
        otp4.setText("");
        otp1.requestFocus();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.navigate:
                // Without booking data there are no pickup coordinates, so the tap is ignored.
                if (mData == null) {
                    break;
                }
                // currentLocation is read without a null check, so it must be available when
                // navigate is tapped.
                LocationHandler locationHandler = new LocationHandler(getContext());

                Location currentLocation = locationHandler.getNewLocation();

                // Builds a maps directions URI from the current latitude and longitude to the
                // booking's pickup coordinates in driving mode, and hands it to whatever app
                // handles ACTION_VIEW for it.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "&daddr=" + mData.pickupLat + "," + mData.pickupLon + "&directionsmode=driving"));
                startActivity(intent);
                break;
        }
    }

    /**
     * Moves focus across the four boxes: a box that now holds exactly one character passes focus
     * forward, an emptied box passes it back, and the fourth box submits instead of moving on.
     */
    public class GenericTextWatcher implements TextWatcher
    {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String letter = editable.toString();

            switch (view.getId()) {

                case R.id.otp_1:
                    // Text of any other length, such as two pasted characters, leaves focus where
                    // it is.
                    if (letter.length() == 1) {
                        otp2.requestFocus();
                    }

                    break;
                case R.id.otp_2:
                    if (letter.length() == 1) {
                        otp3.requestFocus();
                    }

                    if (letter.length() == 0) {
                        otp1.requestFocus();
                    }

                    break;
                case R.id.otp_3:
                    if (letter.length() == 1) {
                        otp4.requestFocus();
                    }

                    if (letter.length() == 0) {
                        otp2.requestFocus();
                    }

                    break;
                case R.id.otp_4:
                    // Last digit entered: submit the OTP
                    if (letter.length() == 1) {
                        // This runs even if earlier boxes are empty; verifyOTP then rejects the
                        // short code.
                        verifyOTP();
                    }

                    if (letter.length() == 0) {
                        otp3.requestFocus();
                    }

                    break;
            }
        }
    }

    private void verifyOTP()
    {
        // Joins the trimmed boxes, for example 1, 2, empty and 4 give "124", which has length 3
        // and fails the check below.
        otpStr = otp1.getText().toString().trim() + otp2.getText().toString().trim() + otp3.getText().toString().trim() + otp4.getText().toString().trim();

        // Clears the boxes before validation and before the request, so a short or rejected code
        // must be typed again in full. Emptying the fourth box fires its watcher with length 0,
        // not 1, so verifyOTP is not called again.
        clearOtp();

        if (otpStr.length() != 4) {
            GlobalMethods.showSnackBar(otp1, "Please enter the 4 digit OTP received from hub in-charge.", getContext());
            return;
        }

        HashMap<String, String> postData = new HashMap<>();

        postData.put("otp", otpStr);
        // Requires setData to have supplied booking data before the fourth digit is typed.
        postData.put("bookingId", mData.bookingId);
        postData.put("currentStatus", "3");

        SharedPreferencesHandler spHandler = new SharedPreferencesHandler(getContext());
        CustomerProfileData customerProfileData = spHandler.readCustomerProfile();

        // The owner id comes from the customer profile saved in shared preferences, not from the
        // booking data.
        postData.put("ownerId", customerProfileData.customerID);

        // Closed again in onResponse or onError, whichever the request ends with.
        progressDialog.show();

        // onResponse recognises this reply by the tag given as the last argument.
        notificationsApiCall.postRequest("https://rentals.example/rentalOwnerHandoverVehicle.php", postData, "rentalOwnerHandoverVehicle.php");
    }

    private void clearOtp()
    {
        otp1.setText("");
        otp2.setText("");
        otp3.setText("");
        otp4.setText("");
        otp1.requestFocus();
    }

    /**
     * Fills the labels from mData and has Picasso load the borrowerDl and borrowerImage URLs into
     * their image views in the background. The views must already be bound; onCreateView and
     * setData only call this once they are.
     */
    private void showData()
    {
        address.setText(mData.address);
        borrowerName.setText(mData.borrowerName);
        Picasso.get().load(mData.borrowerDl).into(dlIV);
        Picasso.get().load(mData.borrowerImage).into(borrowerIV);

        DateData dateData = GlobalMethods.getDateData(mData.fromMillis);

        // Each date takes two lines, the day name and then the day of month with month and year,
        // and the time goes in a separate view.
        fromDate.setText(dateData.dayName + "\n" + dateData.dayOfMonth + " " + dateData.monthYear);
        fromTime.setText(dateData.timeStr);

        dateData = GlobalMethods.getDateData(mData.toMillis);

        toDate.setText(dateData.dayName + "\n" + dateData.dayOfMonth + " " + dateData.monthYear);
        toTime.setText(dateData.timeStr);

        // A count of one or less, including 0, reads as one day; for example, 3 gives "Listed for
        // 3 days".
        int days = GlobalMethods.getDays(mData.fromMillis, mData.toMillis);

        if (days > 1) {
            headerTV.setText("Listed for " + days + " days");
        } else {
            headerTV.setText("Listed for one day");
        }
    }
}
