/*
 * Shows the end-of-journey receipt for the stored rental booking. setupDialog builds the views and
 * wires Done, then at once posts a receipt request with the booking and member ids. onResponse
 * stores the five amounts through the rental preference handler and writes them into the text
 * views. A rejection or onError puts a message in the payable line instead. Done stores a fresh
 * status carrying 101 and tells the host activity.
 */
package com.syvitra.rental.bottom_dialog_fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.networkConnection.ApiCallHandler;
import com.syvitra.rental.networkConnection.ApiResponseListener;
import com.syvitra.rental.networkConnection.ApiURL;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Bottom sheet after the push 50007: the end-of-journey summary. It fetches the stored rental
 * booking's receipt, keeps it (rental receipt preferences) and shows it; Done ends the rental
 * flow with status 101.
 */
public class rental_journey_completed extends BottomSheetDialogFragment implements ApiResponseListener {

    /**
     * Cast from the activity at setup and read only when Done is tapped; it stays null if the
     * activity lacks the interface.
     */
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Filled by onResponse; payableTV also carries the failure messages.
     */
    private TextView headerTV, billingTV, cgstTV, sgstTV, discountTV, payableTV;

    /**
     * Hiding the sheet by drag also dismisses the fragment.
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

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.rental_journey_completed, null);
        dialog.setContentView(contentView);
        // Valid only after setContentView, once the inflated view sits in the bottom sheet's
        // coordinator container.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        headerTV = contentView.findViewById(R.id.headerTV);
        billingTV = contentView.findViewById(R.id.billingTV);
        cgstTV = contentView.findViewById(R.id.cgstTV);
        sgstTV = contentView.findViewById(R.id.sgstTV);
        discountTV = contentView.findViewById(R.id.discountTV);
        payableTV = contentView.findViewById(R.id.payableTV);
        // Dismisses first, then saves a brand-new RideStatusData: apart from rideSatus = 101, its
        // fields keep what the no-argument constructor gives them, so the previous status is
        // replaced rather than edited.
        contentView.findViewById(R.id.doneBT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                RideStatusData rideStatusData = new RideStatusData();
                rideStatusData.rideSatus = 101;
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);
                mFragmentToggleListener.doFragmentToggle(101);
            }
        });
        // The cast runs after the click listener is set, which works because the listener reads
        // this field only when tapped.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }

        // The request goes out as soon as the dialog is set up; there is no retry, so a failed
        // load stays failed until the sheet is built again.
        String bookingId = new SharedPreferenceHandler(getContext()).readRentalBooking().rental_booking_id;
        headerTV.setText("Journey completed: booking " + bookingId);
        HashMap<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("member_id", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
        new ApiCallHandler(getContext(), this).postRequest(ApiURL.url_getReceipt, params, ApiURL.method_getReceipt);
    }

    @Override
    public void onResponse(String response, String requestMethodName) {
        // Replies that arrive after the fragment detached are dropped, since getString and the
        // preference handler need a context.
        if (getContext() == null) return;
        try {
            JSONObject json = new JSONObject(response);
            // On a rejection only the payable line changes, the other lines keep their layout
            // text, and no receipt is saved.
            if (json.getInt("response") != 1) {
                payableTV.setText(json.getString("message"));
                return;
            }
            // Every amount is read with getString, so a numeric JSON value is kept as its text. A
            // missing key throws before saveReceipt, so a partial receipt is never stored.
            sharedPreferenceValues receipt = new sharedPreferenceValues();
            receipt.Billing_Amount = json.getString("billing_amount");
            receipt.CGST = json.getString("cgst");
            receipt.SGST = json.getString("sgst");
            receipt.Subscription_Discount = json.getString("subscription_discount");
            receipt.Amount_payable = json.getString("amount_payable");
            new SharedPreferenceHandler(getContext()).saveReceipt(receipt);

            // Currency symbol from resources plus a space: billing_amount "450" shows as "Rental
            // charge: " then the symbol, a space and "450".
            String rs = getString(R.string.Rs) + " ";
            billingTV.setText("Rental charge: " + rs + receipt.Billing_Amount);
            cgstTV.setText("CGST: " + rs + receipt.CGST);
            sgstTV.setText("SGST: " + rs + receipt.SGST);
            // The discount is shown as sent, with "- " in front so it reads as a deduction.
            discountTV.setText("Subscription discount: - " + rs + receipt.Subscription_Discount);
            payableTV.setText("Amount payable: " + rs + receipt.Amount_payable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String requestMethodName) {
        // Runs without a context check and does not retry; the other amount lines keep their
        // layout text.
        payableTV.setText("Could not load the receipt, please try again.");
    }
}
