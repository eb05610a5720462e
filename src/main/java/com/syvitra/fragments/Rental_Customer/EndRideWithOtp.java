/*
 * Ends a rental ride by checking a four-digit OTP inside a bottom sheet. setupDialog builds the
 * views and wires four single-digit fields whose watcher moves focus forward on each digit and
 * back on deletion, and submits once the fourth digit is typed. verifyOTP joins the digits and
 * posts them. A reply leads to a non-cancellable thank-you alert whose button saves ride status
 * 101 and switches the host to it, while onError re-enables submission. The close icon instead
 * switches to whatever ride status is already saved.
 */
package com.syvitra.fragments.Rental_Customer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

public class EndRideWithOtp extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {
    private FragmentToggleListener mFragmentToggleListener;
    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;
    private LinearLayout containerLL;
    private TextView labelTV;
    private ImageView closeIV;
    private Button submitBT;
    private ProgressDialogCustom progressDialog;
    private EditText otp1ET, otp2ET, otp3ET, otp4ET;
    /**
     * Holds the joined OTP, rebuilt from the four fields on each verifyOTP call.
     */
    private String OtpStr = "";
    private ApiCallHandler verifyOtpCall;


    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        // Views are built here rather than in onCreateView; the content's parent is the sheet
        // container, whose behavior receives the hide callback.
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.rental_fragment_endride_otp, null);
        dialog.setContentView(contentView);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // With this callback attached, dragging the sheet fully down dismisses the dialog.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        containerLL = (LinearLayout) contentView.findViewById(R.id.loginEmail_Container);
        bottomSheet = (View) contentView.getParent();
        submitBT = (Button) contentView.findViewById(R.id.submit);
        closeIV = (ImageView) contentView.findViewById(R.id.close);
        labelTV = (TextView) contentView.findViewById(R.id.label);
        otp1ET = contentView.findViewById(R.id.otp_1);
        otp2ET = contentView.findViewById(R.id.otp_2);
        otp3ET = contentView.findViewById(R.id.otp_3);
        otp4ET = contentView.findViewById(R.id.otp_4);
        progressDialog = new ProgressDialogCustom(getActivity());
        submitBT.setOnClickListener(this);
        closeIV.setOnClickListener(this);
        otp1ET.addTextChangedListener(new GenericTextWatcher(otp1ET));
        otp2ET.addTextChangedListener(new GenericTextWatcher(otp2ET));
        otp3ET.addTextChangedListener(new GenericTextWatcher(otp3ET));
        otp4ET.addTextChangedListener(new GenericTextWatcher(otp4ET));
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        verifyOtpCall = new ApiCallHandler(getContext(), this);
        try {
            // The host activity must implement FragmentToggleListener; if it does not, the failed
            // cast is ignored and the listener stays null.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the button usable again whenever the sheet returns, even if an earlier submit left
        // it disabled.
        submitBT.setEnabled(true);
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if (i == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close: {
                // Dismisses the sheet, then sends the host to the screen code stored as the
                // current ride status; closing leaves that saved status unchanged.
                dismiss();
                SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
                RideStatusData rideStatusData = sharedPreferencesHandler.readRideStatus();
                mFragmentToggleListener.doFragmentToggle(rideStatusData.rideSatus);
                break;
            }
            case R.id.submit: {
                // Stays disabled until the input is rejected or the request fails, which blocks
                // repeated taps while a request is in flight.
                submitBT.setEnabled(false);
                verifyOTP();
                break;
            }
        }
    }

    @Override
    public void onResponse(String response, String jsonRequestString) {
        Log.i("onResponse", "" + response);
        progressDialog.dismiss();
        // Runs for any server reply, whatever its content; the alert cannot be cancelled, so the
        // user leaves only through its button.
        new AlertDialog.Builder(getActivity())
                .setTitle("Rental Ride ended successfully")
                .setCancelable(false)
                .setMessage("Thank you for riding with us, wish you a good day ahead...")
                .setPositiveButton("Thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        dialog.dismiss();
                        // Status 101 is saved before the switch, so later reads of the saved
                        // status, such as the close button's, return the same code.
                        RideStatusData rideStatusData = new RideStatusData();
                        rideStatusData.rideSatus = 101;
                        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
                        sharedPreferencesHandler.saveRideStatus(rideStatusData);
                        mFragmentToggleListener.doFragmentToggle(101);
                    }
                }).show();
    }

    @Override
    public void onError(String message, String jsonRequestString) {
        Log.i("onError", "" + message);
        // Re-enabling the button lets the user retry after a failed request.
        submitBT.setEnabled(true);
        progressDialog.dismiss();
    }

    private void verifyOTP() {
        // Each field is trimmed and the four are joined; a blank field shortens the result, so
        // "1", "2", "", "4" gives "124", length 3, which the check below rejects.
        OtpStr = otp1ET.getText().toString().trim() + otp2ET.getText().toString().trim() + otp3ET.getText().toString().trim() + otp4ET.getText().toString().trim();
        if (OtpStr.length() != 4) {
            GlobalMethods.showSnackBar(otp1ET, "Please enter the 4 digit OTP received from hub in-charge.", getContext());
            submitBT.setEnabled(true);
        } else {
            HashMap<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("otp", OtpStr);
            progressDialog.show();
            // Sends the OTP as the single "otp" field; the outcome comes back to this fragment
            // through onResponse or onError.
            verifyOtpCall.postRequest("https://rental-api.example/checkresponse_test.php", requestMap, "other_pins_new.php");
        }
    }


    /**
     * One instance watches each OTP field. A single character moves focus to the next field, and
     * an emptied field moves focus back to the previous one. The first field has nothing to go
     * back to, and the fourth submits instead of moving on.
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
                        otp2ET.requestFocus();
                    break;
                case R.id.otp_2:
                    if (text.length() == 1)
                        otp3ET.requestFocus();
                    if (text.length() == 0)
                        otp1ET.requestFocus();
                    break;
                case R.id.otp_3:
                    if (text.length() == 1)
                        otp4ET.requestFocus();
                    if (text.length() == 0)
                        otp2ET.requestFocus();
                    break;
                case R.id.otp_4:
                    // Typing the last digit calls verifyOTP directly, so a complete code is sent
                    // without pressing submit.
                    if (text.length() == 1)
                        verifyOTP();
                    if (text.length() == 0)
                        otp3ET.requestFocus();
                    break;
            }
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    }
}
