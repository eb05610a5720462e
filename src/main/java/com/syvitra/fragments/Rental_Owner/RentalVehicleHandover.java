/*
 * Bottom-sheet dialog in which the owner confirms handing a booked vehicle to its borrower by
 * entering a four-digit OTP. The caller passes an ActiveBookingsDataOld through setData before the
 * sheet is shown. setupDialog inflates the layout, fills the vehicle, booking and borrower views
 * from that data and wires the OTP boxes. Filling the last box or tapping the action button runs
 * verifyOTP, which posts the code and the bookingId. onResponse reads the server's response field,
 * shows a success or failure alert, and on success broadcasts a refresh of the owner's active
 * bookings.
 */
package com.syvitra.fragments.Rental_Owner;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.ActiveBookingsDataOld;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RentalVehicleHandover extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Shared instance returned by getInstance; onDestroy resets it to null so the next call builds
     * a fresh fragment.
     */
    private static RentalVehicleHandover mThis;

    private TextView titleTV, subTitleTV, headerTV, fromDate, fromTime, toDate, toTime,borrowerName;
    private ImageView closeIV, dlIV;
    private CircleImageView iconIV,borrowerIV;
    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;
    private Button actionBT;
    private ApiCallHandler estimateApiCall;
    private ActiveBookingsDataOld mData;
    private ProgressDialogCustom progressDialog;
    private FragmentToggleListener mFragmentToggleListener;
    private EditText otp1, otp2, otp3, otp4;
    /**
     * The last code assembled by verifyOTP from the four boxes.
     */
    private String otpStr = "";

    public static RentalVehicleHandover getInstance() {
        if (mThis == null) {
            mThis = new RentalVehicleHandover();
        }
        return mThis;
    }

    /**
     * Needs to be called before the sheet is shown: setupDialog fills the views only when mData is
     * set, and verifyOTP reads mData.bookingId.
     */
    public void setData(ActiveBookingsDataOld data) {
        mData = data;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View view = View.inflate(getContext(), R.layout.fragment_rental_vehicle_handover, null);
        dialog.setContentView(view);

        // The inflated view's parent is the bottom-sheet container, whose CoordinatorLayout params
        // hold the BottomSheetBehavior the callback is attached to.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // With this callback attached, swiping the sheet to the hidden state dismisses the
        // fragment.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) view.getParent();

        closeIV = view.findViewById(R.id.close);
        dlIV = view.findViewById(R.id.dl);
        iconIV = view.findViewById(R.id.iconIV);
        borrowerIV = view.findViewById(R.id.borrowerIV);
        titleTV = view.findViewById(R.id.titleTV);
        subTitleTV = view.findViewById(R.id.subTitleTV);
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

        closeIV.setOnClickListener(this);
        actionBT.setOnClickListener(this);
        otp1.addTextChangedListener(new GenericTextWatcher(otp1));
        otp2.addTextChangedListener(new GenericTextWatcher(otp2));
        otp3.addTextChangedListener(new GenericTextWatcher(otp3));
        otp4.addTextChangedListener(new GenericTextWatcher(otp4));

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // A fixed peek height in pixels sets how much of the sheet shows when it is collapsed.
        mBottomSheetBehavior.setPeekHeight(2600);
        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        // Without data, the views keep their layout defaults.
        if (mData != null) {
            titleTV.setText(mData.vehicleBrand + " " + mData.vehicleModel);
            subTitleTV.setText(mData.vehicleNumber);
            headerTV.setText(mData.bookingTitle);
            fromDate.setText(mData.fromDate);
            fromTime.setText(mData.fromTime);
            toDate.setText(mData.toDate);
            toTime.setText(mData.toTime);
            borrowerName.setText(mData.borrowerName);

            Picasso.get().load(mData.vehicleImage).into(iconIV);
            Picasso.get().load(mData.borrowerDl).into(dlIV);
            Picasso.get().load(mData.borrowerImage).into(borrowerIV);
        }

        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {

        }
    }

    /**
     * One watcher per OTP box; the stored view tells afterTextChanged which box changed.
     */
    public class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
            // Move focus between the OTP boxes; the last box triggers verification
            String text = editable.toString();
            // Typing one character moves focus forward and clearing a box moves it back. For
            // example, a digit entered in the second box focuses the third, and deleting the third
            // box's digit returns focus to the second. The first box has no backward step.
            switch (view.getId()) {

                case R.id.otp_1:
                    if (text.length() == 1)
                        otp2.requestFocus();
                    break;
                case R.id.otp_2:
                    if (text.length() == 1)
                        otp3.requestFocus();
                    else if (text.length() == 0)
                        otp1.requestFocus();
                    break;
                case R.id.otp_3:
                    if (text.length() == 1)
                        otp4.requestFocus();
                    else if (text.length() == 0)
                        otp2.requestFocus();
                    break;
                case R.id.otp_4:
                    // A single character in the last box submits at once, without the action
                    // button.
                    if (text.length() == 1)
                        verifyOTP();
                    else if (text.length() == 0)
                        otp3.requestFocus();
                    break;
            }

        }


        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;

            case R.id.actionButton:
                // Runs the same check and request as the automatic submit from the last box.
                verifyOTP();
                break;
            default:
                break;
        }
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // A swipe down to hidden dismisses the fragment, and onDestroy then clears mThis.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onResponse(String response, String tag_json_obj) {
        Log.i("onResponse", "" + response);
        // The progress dialog is closed for any tag, before the handover tag is checked.
        progressDialog.dismiss();
        // compareToIgnoreCase returns 0 only when the tag equals this request's tag, ignoring
        // case.
        if (tag_json_obj.compareToIgnoreCase("rentalOwnerHandoverVehicle.php") == 0) {


            try {
                JSONObject mJson = new JSONObject(response);
                // A response of 1 means the handover was accepted; any other value is treated as a
                // wrong OTP. A missing or non-integer field throws JSONException, which is only
                // printed, so no alert appears and the sheet stays open.
                int responseCode = mJson.getInt("response");
                if (responseCode == 1) {
                    AlertDialog mDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Handover Successful")
                            .setCancelable(false)
                            .setMessage("Vehicle handed over successfully. We will notify you once the vehicle is ready for return. Thank You.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Closes the sheet first, then tells receivers of the refresh
                                    // action to reload the active bookings.
                                    dismiss();

                                    Intent nextIntent = new Intent("com.syvitra.madhatters.ACTION_RENTAL_OWNER_ACTIVE_BOOKINGS_REFRESH");
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(nextIntent);

                                }
                            })
                            .create();
                    if (mDialog != null && !mDialog.isShowing()) {
                        mDialog.show();
                    }
                } else {
                    AlertDialog mDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Incorrect OTP")
                            .setCancelable(false)
                            .setMessage("Vehicle handed over failed. The entered OTP is invalid, please ensure correct handover otp is received from borrower, and retry. Thank You.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The sheet also closes after a failed OTP, so a retry means
                                    // opening it again.
                                    dismiss();

                                }
                            })
                            .create();
                    if (mDialog != null && !mDialog.isShowing()) {
                        mDialog.show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onError(String response, String tag_json_obj) {
        // On a network error only the progress dialog closes; the entered digits stay in place so
        // the user can send again.
        Log.i("onError", response);
        progressDialog.dismiss();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only if this instance is still the shared one, so a newer instance created in
        // the meantime is kept.
        if (mThis == this) {
            mThis = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void verifyOTP() {
        // Trims each box and joins them; for example 1, empty, 3, 4 gives "134", whose length of 3
        // shows the snackbar and sends nothing.
        otpStr = otp1.getText().toString().trim() + otp2.getText().toString().trim() + otp3.getText().toString().trim() + otp4.getText().toString().trim();
        if (otpStr.length() != 4) {
            GlobalMethods.showSnackBar(otp1, "Please enter the 4 digit OTP received from hub in-charge.", getContext());
        } else {
            // Posts the code and the booking id; onResponse matches on the tag passed last. The
            // progress dialog shown here is closed in onResponse or onError.
            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("otp", otpStr);
            urlParams.put("bookingId", mData.bookingId);
            progressDialog.show();
            estimateApiCall.postRequest("https://backend.example/rentalOwnerHandoverVehicle.php", urlParams, "rentalOwnerHandoverVehicle.php");
        }


    }

}
