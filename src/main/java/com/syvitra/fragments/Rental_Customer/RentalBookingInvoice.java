/*
 * Bills one rental booking in a bottom sheet. setData supplies the window and vehicle, and
 * onResume then asks the server to create the booking; its reply sets bookingId, amount and the
 * bill lines. The pay buttons work only after that. Wallet payment posts straight away, while
 * online payment opens the checkout activity, whose result broadcast triggers the same payment
 * post. A successful payment reply stores the booking and wallet balance and moves the host to
 * 510000.
 */
package com.syvitra.fragments.Rental_Customer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.CustomerVehicleData;
import com.syvitra.DataModels.RentalBookingData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.NetworkConnect.ApiUrl;
import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bill of a rental chosen on RentalBookingDuration(_Hub): when shown it books the vehicle for the
 * window (the server holds it and answers the bill), then pays from the wallet or online through
 * the CCAvenue checkout, stores the paid booking and shows it (510000, VehicleBooking).
 */
public class RentalBookingInvoice extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * The status the checkout result broadcast carries on success; any other status counts as a
     * failure.
     */
    private static final int PAID_ONLINE_SUCCESS = 109;
    /**
     * Shared instance from getInstance; setData is what starts a new bill on it.
     */
    private static RentalBookingInvoice mThis;
    private RentalBookingData mBookingData;
    private CustomerVehicleData mVehicleData;
    /** Set by the server's booking reply; null until the booking is made. */
    private String bookingId;
    /**
     * Total from the booking reply. It is sent to the checkout as its amount.
     */
    private double amount;
    private TextView vehicleTV, periodTV, rentTV, securityTV, totalTV;
    private ApiCallHandler apiCallHandler;
    private ProgressDialogCustom progressDialog;
    private FragmentToggleListener mFragmentToggleListener;

    public static RentalBookingInvoice getInstance() {
        if (mThis == null) {
            mThis = new RentalBookingInvoice();
        }
        return mThis;
    }

    /** A new booking to bill; call before the invoice is shown. */
    public void setData(RentalBookingData bookingData, CustomerVehicleData vehicleData) {
        mBookingData = bookingData;
        mVehicleData = vehicleData;
        // Clearing the id makes the next onResume create a fresh booking instead of reusing the
        // previous bill's.
        bookingId = null;
    }

    /** The checkout's result (status 109 paid, 110 failed), sent by the CCAvenue WebViewActivity. */
    private final BroadcastReceiver paidOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status reads as -1 and is treated as a failure.
            if (intent.getIntExtra("status", -1) == PAID_ONLINE_SUCCESS) {
                // After a paid checkout, the server still has to record the payment; this posts it
                // as an online payment.
                pay("online");
            } else {
                Toast.makeText(getContext(), "Could not complete the payment, please try again.", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_rental_booking_invoice, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        vehicleTV = contentView.findViewById(R.id.vehicleTV);
        periodTV = contentView.findViewById(R.id.periodTV);
        rentTV = contentView.findViewById(R.id.rentTV);
        securityTV = contentView.findViewById(R.id.securityTV);
        totalTV = contentView.findViewById(R.id.totalTV);
        contentView.findViewById(R.id.close).setOnClickListener(this);
        contentView.findViewById(R.id.payWalletBT).setOnClickListener(this);
        contentView.findViewById(R.id.payOnlineBT).setOnClickListener(this);

        apiCallHandler = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());
        try {
            // If the host cannot be cast, the listener stays null.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
            // The hosting activity does not implement FragmentToggleListener
        }
        // Registered while the sheet's view exists and removed in onDestroyView, so a checkout
        // result is only handled while the sheet is up.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(paidOnlineReceiver,
                new IntentFilter("com.syvitra.madhatters.ACTION_PAID_ONLINE"));

        try {
            // overView is a JSON array in text form, and the first element's brand and model form
            // the label. A missing vehicle or malformed text leaves the label unset.
            JSONObject overView = new JSONArray(mVehicleData.overView).getJSONObject(0);
            vehicleTV.setText(overView.getString("vehicleBrand") + " " + overView.getString("vehicleModel"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        if (mBookingData != null) periodTV.setText(mBookingData.startDateStr + " " + mBookingData.startTimeStr + "  to  "
                + mBookingData.endDateStr + " " + mBookingData.endTimeStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without booking data there is nothing to bill, so the sheet closes itself.
        if (mBookingData == null) {
            // Shown again (stored status 5104) without a booking to bill.
            dismiss();
        } else if (bookingId == null) {
            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            // All parameters go as strings built by concatenation, including the isHubBooking flag
            // and dropHubId.
            params.put("borrowerId", "" + mBookingData.borrowerId);
            params.put("vehicleId", "" + mBookingData.vehicleId);
            params.put("startTime", "" + mBookingData.startTime);
            params.put("endTime", "" + mBookingData.endTime);
            params.put("isHubBooking", "" + mBookingData.isHubBooking);
            params.put("dropHubId", "" + mBookingData.dropHubId);
            apiCallHandler.postRequest(ApiUrl.url_rentalCreateBooking, params, ApiUrl.method_rentalCreateBooking);
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(paidOnlineReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.payWalletBT:
                // Until the booking reply has set bookingId, both pay buttons do nothing.
                if (bookingId != null) pay("wallet");
                break;
            case R.id.payOnlineBT:
                if (bookingId != null) startCheckout();
                break;
        }
    }

    private void pay(String mode) {
        // The mode is "wallet" or "online"; the reply comes back tagged as the payment method.
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("bookingId", bookingId);
        params.put("customer_id", "" + mBookingData.borrowerId);
        params.put("paymentMode", mode);
        // The checkout's order id is the booking id.
        if (mode.equals("online")) params.put("transactionId", bookingId);
        apiCallHandler.postRequest(ApiUrl.url_rentalBookingPayment, params, ApiUrl.method_rentalBookingPayment);
    }

    /**
     * Opens the CCAvenue checkout with the extras payment_page gives it; the activity is named by
     * class name so that this screen builds without it.
     */
    private void startCheckout() {
        CustomerProfileData profile = new SharedPreferencesHandler(getContext()).readCustomerProfile();
        String handler = ApiUrl.Root_AZURE + "payment/app/ccavenue/ccavResponseHandler.php";
        // Redirect and cancel both go to the same response handler. State, city and zip are sent
        // empty for both billing and delivery.
        String[][] extras = {{"order_id", bookingId}, {"access_code", "YOUR_ACCESS_CODE"}, {"merchant_id", "YOUR_MERCHANT_ID"},
                {"billing_name", profile.customerName}, {"billing_address", mBookingData.pickAddress}, {"billing_country", "India"},
                {"billing_state", ""}, {"billing_city", ""}, {"billing_zip", ""}, {"billing_tel", profile.customerNumber},
                {"billing_email", profile.customerEmail}, {"delivery_name", profile.customerName},
                {"delivery_address", mBookingData.pickAddress}, {"delivery_country", "India"}, {"delivery_state", ""},
                {"delivery_city", ""}, {"delivery_zip", ""}, {"delivery_tel", profile.customerNumber},
                {"redirect_url", handler}, {"cancel_url", handler},
                {"rsa_key_url", ApiUrl.Root_AZURE + "payment/app/ccavenue/GetRSA.php"}, {"currency", "INR"},
                {"amount", "" + amount}, {"customer_identifier", profile.customerID}};
        Intent intent = new Intent().setClassName(requireContext(), "com.syvitra.cc_avenue.activity.WebViewActivity");
        // Missing profile or address values are sent as empty strings; all others are trimmed.
        for (String[] extra : extras) intent.putExtra(extra[0], extra[1] == null ? "" : extra[1].trim());
        startActivity(intent);
    }

    @Override
    public void onResponse(String response, String tag) {
        Log.i("RentalBookingInvoice", tag + " " + response);
        progressDialog.dismiss();
        // The dialog is closed first, and a reply that arrives after the sheet is gone is dropped.
        if (!isAdded()) return;
        try {
            JSONObject reply = new JSONObject(response);
            // Any reply, booking or payment, whose response is not 1 only shows the server's
            // message and changes no state.
            if (reply.getInt("response") != 1) {
                Toast.makeText(getContext(), reply.optString("message"), Toast.LENGTH_LONG).show();
            } else if (tag.equals(ApiUrl.method_rentalCreateBooking)) {
                bookingId = reply.getString("bookingID");
                amount = reply.getDouble("amount");
                String rs = getString(R.string.Rs);
                // For noOfDays 3, ratePerDay "500" and rent "1500" this reads "Rent: 3 day(s) x
                // 500 = 1500", with the R.string.Rs text before each sum.
                rentTV.setText("Rent: " + reply.getInt("noOfDays") + " day(s) x " + rs + reply.getString("ratePerDay")
                        + " = " + rs + reply.getString("rent"));
                securityTV.setText("Security deposit: " + rs + reply.getString("security"));
                totalTV.setText("Total: " + rs + reply.getString("amount"));
            } else {
                SharedPreferencesHandler prefs = new SharedPreferencesHandler(getContext());
                // The paid booking is stored as JSON text; the wallet balance is updated only when
                // the reply includes one.
                prefs.saveRentalBookingData(reply.getJSONObject("bookingData").toString());
                if (reply.has("walletBalance")) prefs.saveWalletBalance(reply.getString("walletBalance"));
                dismiss();
                // The sheet is dismissed before the host moves to the booking screen.
                mFragmentToggleListener.doFragmentToggle(510000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String message, String tag) {
        Log.i("onError", "" + message);
        progressDialog.dismiss();
        // Errors do not change bookingId, so after a failed create the next resume retries, and
        // after a failed payment the buttons can be used again.
        Toast.makeText(getContext(), "Error occoured while completing your request, please try again...", Toast.LENGTH_LONG).show();
    }
}
