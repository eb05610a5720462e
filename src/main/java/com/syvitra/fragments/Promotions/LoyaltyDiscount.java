/*
 * Shows a bottom sheet with the free-ride title and description cached in the stored ride status;
 * on OK it saves a new ride status and hands control back to the host activity. setupDialog does
 * all of the setup: it inflates the layout into the dialog, makes the sheet's container
 * transparent, adds a callback that dismisses the fragment when the sheet is hidden, and fills the
 * two text views. onResponse reads distance and duration text from the first element of a
 * rows/elements JSON reply.
 */
package com.syvitra.fragments.Promotions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyDiscount extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {
    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;
    private FragmentToggleListener mFragmentToggleListener;

    private TextView titleTV, descriptionTV;
    private Button okBtn;

    /**
     * Dismissing on STATE_HIDDEN removes the dialog fragment when the user swipes the sheet away,
     * so no invisible dialog is left behind.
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

    private ProgressDialogCustom progressDialog;

    private ApiCallHandler rateRideCall;

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.promotions_loyalty_discount, null);
        dialog.setContentView(contentView);

        // The inflated view's parent is the bottom-sheet container inside the dialog's
        // CoordinatorLayout, so its layout params carry the sheet's behavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor));

        // If the container has no BottomSheetBehavior, no callback is set, and hiding the sheet
        // does not dismiss the fragment.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) contentView.getParent();

        titleTV = contentView.findViewById(R.id.titleTV);
        descriptionTV = contentView.findViewById(R.id.detailsTV);
        okBtn = contentView.findViewById(R.id.okBt);
        okBtn.setOnClickListener(this);

        progressDialog = new ProgressDialogCustom(getActivity());
        RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // setPeekHeight takes pixels, so a collapsed height of 1400 px covers a different share of
        // the screen on each display density.
        mBottomSheetBehavior.setPeekHeight(1400);
        rateRideCall = new ApiCallHandler(getContext(), this);

        // The text comes from the ride status cached in shared preferences, not from a request.
        titleTV.setText(rideStatusData.freeRide_Title);
        descriptionTV.setText(rideStatusData.freeRide_Description);

        // This listener replaces the one set to this fragment above, because a View holds a single
        // click listener.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                RideStatusData rideStatusData = new RideStatusData();
                // Only the last assignment, 102, is kept. The saved status is a fresh object, so
                // its other fields keep their defaults and do not carry over from the stored
                // status.
                rideStatusData.rideSatus = 108;
                rideStatusData.rideSatus = 101;
                rideStatusData.rideSatus = 102;
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

                // The dialog cannot be cancelled, so the toggle to 101 runs only through its
                // Dismiss button.
                AlertDialog.Builder dialogWarning = new AlertDialog.Builder(getActivity()).setTitle("Syvitra, your bike taxi!")
                        .setMessage("Thank you for riding with us, wish you a good day ahead...")
                        .setCancelable(false)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Requires the host activity to implement FragmentToggleListener;
                                // otherwise this field is still null when the button is pressed.
                                mFragmentToggleListener.doFragmentToggle(101);
                            }
                        })
                ;
                dialogWarning.show();
            }
        });
        try {
            // Assigned at the end of setupDialog, before any click can arrive; a failed cast is
            // swallowed and leaves the field null.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onResponse(String response, String tag) {
        Log.i("onResponse", response);

        // Closed first, whatever the reply contains.
        progressDialog.dismiss();
        try {
            JSONObject mainObject = new JSONObject(response);
            JSONArray rows = mainObject.getJSONArray("rows");

            // Only the first row's first element is read; an empty rows or elements array throws
            // JSONException, which is only logged.
            JSONObject elements = rows.getJSONObject(0).getJSONArray("elements").getJSONObject(0);
            JSONObject distanceObj = elements.getJSONObject("distance");
            JSONObject durationObj = elements.getJSONObject("duration");

            String distance = distanceObj.getString("text");
            String duration = durationObj.getString("text");
        } catch (JSONException e) {
            Log.i("onError", e.getLocalizedMessage());
        }

    }

    @Override
    public void onError(String error, String tag) {
        Log.i("onError", error);
        progressDialog.dismiss();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
