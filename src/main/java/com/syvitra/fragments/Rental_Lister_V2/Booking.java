/*
 * Shows an active rental booking to the vehicle owner and confirms the vehicle handover with a
 * four-digit OTP that the owner types in. One shared fragment receives the booking through
 * setData, and either onCreateView or setData fills the borrower, date and header labels from it.
 * Text watchers on the four OTP boxes move focus forward and back, and filling the last box runs
 * verifyOTP, which posts the code with the booking and owner ids. The server reply reaches
 * onResponse, which shows a success or failure dialog; after the owner confirms success, it sends
 * a local broadcast carrying the end-of-booking data.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.BookingData;
import com.syvitra.DataModels.DateData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Booking extends Fragment implements View.OnClickListener, ApiResponseListener {
    /**
     * Static shared instance handed out by getInstance, so the same fragment, with its booking and
     * view references, is reused on every call.
     */
    private static Booking mThis;

    /**
     * Creates the instance lazily: the first call sets newInstance to true and each later call
     * sets it to false, so the flag tells whether the latest call built the fragment.
     */
    public static Booking getInstance(){
        if (mThis == null){
            mThis = new Booking();
            newInstance = true;
        }
        else{
            newInstance = false;
        }

        return mThis;
    }

    private static boolean newInstance = false;

    /**
     * Set from the host in onAttach and again in onCreateView; it stays null if the host does not
     * implement the interface, because the ClassCastException is swallowed.
     */
    private FragmentToggleListener mFragmentToggleListener;

    private BookingData mData;
    private EditText otp1, otp2, otp3, otp4;
    private TextView borrowerName, fromDate, fromTime, toDate, toTime;
    private Button actionBT;
    private ImageView dlIV;
    private TextView headerTV;
    private CircleImageView borrowerIV;
    /**
     * Sends the handover request, and its replies come back to this fragment's onResponse and
     * onError.
     */
    private ApiCallHandler notificationsApiCall;
    private ProgressDialogCustom progressDialog;

    /**
     * Stores the booking and clears the OTP boxes. The labels are filled in onCreateView, and
     * again here once the view exists. Before the
     * first onCreateView the boxes are null, and the exception is caught and logged.
     */
    public void setData(BookingData data){
        mData = data;

        try {
            otp1.setText("");
            otp2.setText("");
            otp3.setText("");
            otp4.setText("");
            otp1.requestFocus();
            if (mData != null){
                showData();
            }
        }
        catch (NullPointerException ne){
            ne.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try{
            mFragmentToggleListener = (FragmentToggleListener) context;
        }
        catch (ClassCastException ce){

        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up afresh on every creation, which replaces the references held from
        // any earlier view of this shared instance.
        View view = inflater.inflate(R.layout.rental_active_booking, container, false);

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

        actionBT.setOnClickListener(this);

        // Each box gets its own watcher so that afterTextChanged can tell, by view id, which box
        // changed.
        otp1.addTextChangedListener(new GenericTextWatcher(otp1));
        otp2.addTextChangedListener(new GenericTextWatcher(otp2));
        otp3.addTextChangedListener(new GenericTextWatcher(otp3));
        otp4.addTextChangedListener(new GenericTextWatcher(otp4));

        notificationsApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        // Data set before the view existed is shown here, while setData handles data that arrives
        // afterwards.
        if (mData != null){
            showData();
        }

        try{
            mFragmentToggleListener = (FragmentToggleListener) getActivity();

        }
        catch (ClassCastException ce){

        }

        notificationsApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        return view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResponse(String response, String type) {
        Log.i("onResponse", response + "");

        // The progress dialog shown in verifyOTP is dismissed for every reply, before the type is
        // checked.
        progressDialog.dismiss();

        // Only the handover reply is handled; the tag matched here is the third argument that
        // verifyOTP passes to postRequest, compared ignoring case.
        if (type.compareToIgnoreCase("rentalOwnerHandoverVehicle.php") == 0) {
            try {
                final JSONObject responseJo = new JSONObject(response);

                // A response value of 1 means the OTP was accepted, and any other value, such as
                // 0, shows the incorrect-OTP dialog. A reply that is not JSON or lacks the field
                // throws JSONException, which is only logged, so no dialog appears.
                if (responseJo.getInt("response") == 1){
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Handover Successful")
                            .setCancelable(false)
                            .setMessage("Vehicle handed over successfully. We will notify you once the vehicle is ready for return. Thank You.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The broadcast goes out only when OK is tapped, with type 2
                                    // and the endBookingData object nested under activeBookingData
                                    // sent as a JSON string; if either object is missing, the
                                    // broadcast is skipped.
                                    Intent i1 = new Intent("com.syvitra.madhatters.ACTION_HANOVER_VEHICLE");

                                    try {
                                        i1.putExtra("type", 2);
                                        i1.putExtra("data", responseJo.getJSONObject("activeBookingData").getJSONObject("endBookingData").toString());
                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).create();

                    if (dialog != null){
                        if (!dialog.isShowing()){
                            dialog.show();
                        }
                    }
                }
                else{
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Incorrect OTP")
                            .setCancelable(false)
                            .setMessage("Vehicle handed over failed. The entered OTP is invalid, please ensure correct handover otp is received from borrower, and retry. Thank You.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).create();

                    if (dialog != null){
                        if (!dialog.isShowing()){
                            dialog.show();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error, String type) {
        // Failures only log and dismiss the progress dialog, so the owner sees no message, and the
        // OTP boxes were already cleared in verifyOTP.
        Log.i("onError", error);
        progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Last code assembled by verifyOTP, overwritten on each attempt.
     */
    private String otpStr = "";

    /**
     * Joins the four trimmed boxes in order, so 1, 2, 3, 4 gives "1234". With an empty box the
     * length check fails: 1, 2, empty, 4 gives "124", length 3, and only the snackbar is shown,
     * with no request sent.
     */
    private void verifyOTP(){
        otpStr = otp1.getText().toString().trim() +
                otp2.getText().toString().trim() +
                otp3.getText().toString().trim() +
                otp4.getText().toString().trim();

        // The code is already captured, so the boxes are cleared before validation; emptying otp2
        // to otp4 fires their watchers, which step focus back, and clearOtp's final requestFocus
        // leaves focus on otp1.
        clearOtp();

        if (otpStr.length() != 4){
            GlobalMethods.showSnackBar(otp1, "Please enter the 4 digit OTP received from hub in-charge.", getContext());

            return;
        }

        //create fields
        HashMap<String, String> fields = new HashMap<>();

        fields.put("otp", otpStr);
        // mData must be set by now; the ownerId is read from the customer profile stored in shared
        // preferences.
        fields.put("bookingId", mData.bookingId);
        fields.put("ownerId", new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID);
        fields.put("currentStatus","1");

        //do post request
        progressDialog.show();
        notificationsApiCall.postRequest("https://rental-api.example/rentalOwnerHandoverVehicle.php", fields, "rentalOwnerHandoverVehicle.php");
    }

    private void clearOtp(){
        otp1.setText("");
        otp2.setText("");
        otp3.setText("");
        otp4.setText("");
        otp1.requestFocus();
    }

    /**
     * Needs the views from onCreateView and a non-null mData; the two Picasso loads fill dlIV and
     * borrowerIV asynchronously.
     */
    private void showData(){
        borrowerName.setText(mData.borrowerName);

        Picasso.get().load(mData.borrowerDl).into(dlIV);
        Picasso.get().load(mData.borrowerImage).into(borrowerIV);

        DateData fromDateData = GlobalMethods.getDateData(mData.fromMillis);

        // Both ends use the same format: day name, comma, day of month, then the month-year text,
        // with the time in its own label.
        fromDate.setText(fromDateData.dayName + ", " + fromDateData.dayOfMonth + " " + fromDateData.monthYear);
        fromTime.setText(fromDateData.timeStr);

        DateData toDateData = GlobalMethods.getDateData(mData.toMillis);

        toDate.setText(toDateData.dayName + ", " + toDateData.dayOfMonth + " " + toDateData.monthYear);
        toTime.setText(toDateData.timeStr);

        int noOfDays = GlobalMethods.getDays(mData.fromMillis, mData.toMillis);

        // Any count of 1 or less, including 0, reads "Booked for one day", while 3 gives "Booked
        // for 3 days".
        if (noOfDays > 1){
            headerTV.setText("Booked for " + noOfDays + " days");
        }
        else{
            headerTV.setText("Booked for one day");
        }
    }

    /**
     * Bound to one OTP box, which it keeps so that the shared afterTextChanged logic can branch on
     * the box's id.
     */
    public class GenericTextWatcher implements TextWatcher {

        private View view;
        private GenericTextWatcher(View view) {
            this.view = view;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        public void afterTextChanged(Editable editable) {
            // moves focus between the OTP digits and verifies once the last one is entered
            String text = editable.toString();
            // Only lengths of exactly 1 and 0 act, so a box holding two characters moves focus
            // nowhere; emptying a box steps back one box, except otp1, which has no earlier box.
            switch(view.getId()){

                case R.id.otp_1:
                    if(text.length()==1) {
                        otp2.requestFocus();
                    }
                    break;
                case R.id.otp_2:
                    if(text.length()==1) {
                        otp3.requestFocus();
                    }
                    if(text.length()==0) {
                        otp1.requestFocus();
                    }
                    break;
                case R.id.otp_3:
                    if(text.length()==1) {
                        otp4.requestFocus();
                    }
                    if(text.length()==0) {
                        otp2.requestFocus();
                    }
                    break;
                case R.id.otp_4:
                    if(text.length()==1) {
                        // A character in the fourth box submits even if earlier boxes are empty,
                        // and verifyOTP then rejects the code by its length.
                        verifyOTP();
                    }
                    if(text.length()==0) {
                        otp3.requestFocus();
                    }
                    break;
            }
        }
    }

    private BroadcastReceiver slotUpdateReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
        }
    };
}
