/*
 * Collects a 4-digit pickup OTP in a bottom sheet and posts it, with the stored rental booking id
 * and the customer's member id, to the endpoint that verifyUrl and verifyMethod give. setupDialog
 * must run first: it builds the views, creates the call handler and reads the booking id that
 * onClick sends. A tap on submit checks the length, disables the button and posts. onResponse or
 * onError re-enables the button. A success updates the stored ride status and hands the new status
 * to the host activity.
 */
package com.syvitra.rental.bottom_dialog_fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.networkConnection.ApiCallHandler;
import com.syvitra.rental.networkConnection.ApiResponseListener;
import com.syvitra.rental.networkConnection.ApiURL;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Bottom sheet at vehicle pickup: the customer types the 4-digit OTP the lister gives with the key
 * of the stored rental booking. A correct OTP starts the ride: status 50010 with its start and end
 * times is saved and shown.
 */
public class fragment_rental_otp_verify extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Host activity, cast in setupDialog; stays null when the activity does not implement
     * FragmentToggleListener, because the ClassCastException is swallowed.
     */
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Created once per setupDialog with this fragment as listener, so verification replies arrive
     * in onResponse and onError below.
     */
    private ApiCallHandler verifyOtpCall;
    private TextView labelTV;
    private EditText otpET;
    private Button submitBT;
    /**
     * Read once in setupDialog; the label and every request use this copy, so a booking saved
     * later is not picked up while the sheet is open.
     */
    private String bookingId;

    /**
     * Dragging the sheet fully down only hides it; dismissing here removes the fragment too,
     * instead of leaving a hidden dialog behind.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /** The server file that checks this sheet's OTP. */
    protected String verifyMethod() {
        return ApiURL.method_verify_rental_otp;
    }

    /**
     * Endpoint the OTP is posted to; onClick passes it together with verifyMethod, and both are
     * protected so a subclass can point the sheet elsewhere.
     */
    protected String verifyUrl() {
        return ApiURL.url_verify_rental_otp;
    }

    /**
     * The booking id is appended straight after this text, which is why it ends with a space.
     */
    protected String label() {
        return "Enter the 4 digit OTP the lister gives you with the key of booking ";
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_rental_otp_verify, null);
        dialog.setContentView(contentView);
        // The inflated view's parent is the sheet container that super.setupDialog placed in a
        // CoordinatorLayout, so this cast and the behavior lookup only work after setContentView.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        // If the container carries some other behavior, the hide-to-dismiss callback is simply not
        // attached.
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        labelTV = contentView.findViewById(R.id.label);
        otpET = contentView.findViewById(R.id.otpET);
        submitBT = contentView.findViewById(R.id.submit);
        contentView.findViewById(R.id.close).setOnClickListener(this);
        submitBT.setOnClickListener(this);

        verifyOtpCall = new ApiCallHandler(getContext(), this);
        bookingId = new SharedPreferenceHandler(getContext()).readRentalBooking().rental_booking_id;
        labelTV.setText(label() + bookingId);
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.submit:
                // Trimmed so surrounding spaces don't count; only the length is checked, so "12a4"
                // passes here and is left for the server to reject.
                String otp = otpET.getText().toString().trim();
                if (otp.length() != 4) {
                    GlobalMethods.showSnackBar(otpET, "Please enter the 4 digit OTP.", getContext());
                    break;
                }
                // Blocks a second post while one is pending; both reply paths turn the button back
                // on.
                submitBT.setEnabled(false);
                HashMap<String, String> params = new HashMap<>();
                params.put("booking_id", bookingId);
                // The member id comes from the customer profile handler, a different class from
                // the rental handler that gave the booking id.
                params.put("member_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
                params.put("otp", otp);
                verifyOtpCall.postRequest(verifyUrl(), params, verifyMethod());
                break;
        }
    }

    @Override
    public void onResponse(String response, String requestMethodName) {
        // Re-enabled before parsing, so even a reply that fails to parse leaves the button usable.
        submitBT.setEnabled(true);
        try {
            JSONObject json = new JSONObject(response);
            // Any value other than 1 is a rejection: the field is emptied, the server's message
            // becomes its error, and nothing is stored.
            if (json.getInt("response") != 1) {
                otpET.setText("");
                otpET.setError(json.getString("message"));
                return;
            }
            SharedPreferencesHandler prefs = new SharedPreferencesHandler(getContext());
            // Read, change, save: the stored status keeps its other fields and only the code and
            // the two times change.
            RideStatusData status = prefs.readRideStatus();
            status.rideSatus = 50010;
            // A missing or non-numeric time throws before saveRideStatus, so nothing is stored and
            // the sheet stays open.
            status.Start_time = json.getLong("start_time");
            status.End_time = json.getLong("end_time");
            prefs.saveRideStatus(status);
            // The sheet is dismissed before the host switches to the 50010 screen.
            dismiss();
            mFragmentToggleListener.doFragmentToggle(50010);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String requestMethodName) {
        // When the reply arrives after the fragment has detached, the views are left alone.
        if (getContext() == null) return;
        submitBT.setEnabled(true);
        GlobalMethods.showSnackBar(otpET, "Could not reach the server, please try again.", getContext());
    }
}
