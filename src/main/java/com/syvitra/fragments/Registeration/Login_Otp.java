/*
 * Verifies the one-time code for a customer login. Four single-character fields are chained
 * through OtpKeyListener; whenever it reports a punch, the digits are joined and, at four
 * characters, sent for verification. The submit button runs the same check, and a local broadcast
 * carrying verificationCode fills the fields. verifyOTP posts the code together with the phone
 * number that Login_PhoneNumber saved in the customer profile, so that profile must be stored
 * before this screen runs. A response code of 1 overwrites the stored customer profile, app
 * settings, cancel reasons, feedback options and document details and asks the host to toggle with
 * index 4; any other code clears the fields.
 */
package com.syvitra.fragments.Registeration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

import com.syvitra.DataModels.AppSettingsData;
import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.OtpKeyListener;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProfileLoadingDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.onOtpPunchListener;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_Otp extends Fragment implements View.OnClickListener,ApiResponseListener{
    /**
     * Filled in onAttach only when the host implements FragmentToggleListener; otherwise it is
     * left null.
     */
    private FragmentToggleListener mLoginToggleListener;

    private EditText otp1ET, otp2ET, otp3ET, otp4ET;
    private ImageView closeIV;
    private TextView labelTV;
    private Button submitBT;
    private ProfileLoadingDialogCustom progressDialog;

    /**
     * Holds the last joined code; both the punch listener and verifyOTP rebuild it from the four
     * fields instead of relying on the previous value.
     */
    private String OtpStr = "";

    private ApiCallHandler verifyOtpApiCall;

    public Login_Otp() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        try{
            mLoginToggleListener = (FragmentToggleListener) context;
        }catch(ClassCastException e){
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment){
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View intentView = inflater.inflate(R.layout.fragment_login_otp, container, false);

        submitBT = (Button) intentView.findViewById(R.id.submit);
        closeIV = (ImageView) intentView.findViewById(R.id.close);
        labelTV = (TextView) intentView.findViewById(R.id.label);

        otp1ET = (EditText) intentView.findViewById(R.id.otp_1);
        otp2ET = (EditText) intentView.findViewById(R.id.otp_2);
        otp3ET = (EditText) intentView.findViewById(R.id.otp_3);
        otp4ET = (EditText) intentView.findViewById(R.id.otp_4);

        progressDialog = new ProfileLoadingDialogCustom(getActivity());

        submitBT.setOnClickListener(this);
        closeIV.setOnClickListener(this);

        // Called by OtpKeyListener; joins the trimmed field texts, so a blank field shortens the
        // string and blocks automatic verification. For example, "7", "2", "" and "9" give "729",
        // length 3, so nothing is sent.
        onOtpPunchListener otpPunchListener = new onOtpPunchListener() {
            @Override
            public void onPunch() {
                Log.i("textWatcher!!!","onOtpSuccessListener");
                OtpStr = otp1ET.getText().toString().trim()
                        + otp2ET.getText().toString().trim()
                        + otp3ET.getText().toString().trim()
                        + otp4ET.getText().toString().trim();
                Log.i("textWatcher!!!","otp: "+OtpStr);
                if(OtpStr.length()==4){
                    verifyOTP();
                }
            }
        };

        // Each field gets its next and previous neighbour, with null before the first field and
        // after the last one, and all four share the one punch listener.
        otp1ET.addTextChangedListener(new OtpKeyListener(otp1ET, otp2ET, null, otpPunchListener, getContext()));
        otp2ET.addTextChangedListener(new OtpKeyListener(otp2ET, otp3ET, otp1ET, otpPunchListener, getContext()));
        otp3ET.addTextChangedListener(new OtpKeyListener(otp3ET, otp4ET, otp2ET, otpPunchListener, getContext()));
        otp4ET.addTextChangedListener(new OtpKeyListener(otp4ET, null, otp3ET, otpPunchListener, getContext()));

        verifyOtpApiCall = new ApiCallHandler(getContext(), this);

        // Registered after the four fields are assigned, because the receiver writes straight into
        // them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((newLoginOtpReceiver),
                new IntentFilter("com.syvitra.madhatters.OTP_RECEIVED")
        );

        return intentView;
    }

    /**
     * Kept as a field so the same instance that is registered with LocalBroadcastManager handles
     * each OTP broadcast.
     */
    private BroadcastReceiver newLoginOtpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("newLoginOtpReceiver","RECEIVED");
            // The extra is split one character per field, so it must hold at least four
            // characters; "1234" puts "1", "2", "3" and "4" into the fields. Each setText runs
            // through that field's OtpKeyListener text watcher.
            String fourDigitOTP = intent.getStringExtra("verificationCode");
            otp1ET.setText(fourDigitOTP.substring(0,1));
            otp2ET.setText(fourDigitOTP.substring(1,2));
            otp3ET.setText(fourDigitOTP.substring(2,3));
            otp4ET.setText(fourDigitOTP.substring(3,4));
        }
    };



    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.close:
                mLoginToggleListener.doFragmentToggle(2);
                break;

            case R.id.submit:
                // Submit runs the same checks as the automatic path, so an incomplete code here
                // produces the snackbar.
                verifyOTP();
                break;
        }
    }

    private void verifyOTP() {
        // Everything is skipped when the fragment is detached, since the keyboard, context and
        // preferences all need the activity.
        if(getActivity()!=null) {
            // A NullPointerException from hiding the keyboard is caught and printed so that
            // verification still goes ahead.
            try{
                GlobalMethods.hideSoftKeyboard(getActivity());
            }catch (NullPointerException npe){
                npe.printStackTrace();
            }
            OtpStr = otp1ET.getText().toString().trim()
                    + otp2ET.getText().toString().trim()
                    + otp3ET.getText().toString().trim()
                    + otp4ET.getText().toString().trim();
            Log.i("textWatcher!!!", "otp: " + OtpStr);

            // Exactly four characters are needed after trimming; a longer joined string also fails
            // and shows the message.
            if (OtpStr.length() == 4) {
                if(GlobalMethods.isNetworkAvailable(getContext())) {
                    // Shown only when a request is sent; onResponse and onError dismiss it.
                    progressDialog.show();
                    // Only the number field of the stored profile is used here; it was saved by
                    // Login_PhoneNumber after its OTP request succeeded.
                    CustomerProfileData customerProfileData = new SharedPreferencesHandler(getContext()).readCustomerProfile();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("phone_number", customerProfileData.customerNumber);
                    params.put("otp", OtpStr);
                    String url = "https://rides.example/verify_otp_customer.php";
                    verifyOtpApiCall.postRequest(url, params, "verify_otp_customer.php");
                }
            } else {

                //Otp Error
                String message = "Please enter the 4 digit OTP received via SMS";
                GlobalMethods.showSnackBar(otp1ET, message, getContext());
            }
        }
    }

    @Override
    public void onResponse(String response, String Tag){
        Log.i("onResponseLogin",""+response);
        // Dismissed before parsing so the dialog also closes when the body is malformed.
        progressDialog.dismiss();

        try {
            JSONObject responseJson = new JSONObject(response);
            int responseCode = responseJson.getInt("response");

            if(responseCode==1){

                // The stored ride status is read back and only maxValueForCod is replaced, so its
                // other fields survive the login.
                RideStatusData rideStatusData = new SharedPreferencesHandler(getContext()).readRideStatus();
                rideStatusData.maxValueForCod = responseJson.getInt("maxCod");

                //Save RideStatus
                new SharedPreferencesHandler(getContext()).saveRideStatus(rideStatusData);

                String customerId = responseJson.getString("customer_id");
                String customerNumber = responseJson.getString("customerNumber");
                String customerName = responseJson.getString("customerName");
                String customerEmail = responseJson.getString("customerEmail");
                String customerDoj = responseJson.getString("customerDoj");
                String customerDob = responseJson.getString("customerDob");
                String customerGender = responseJson.getString("customerGender");

                // A fresh profile replaces the stored one, including the number saved by the
                // phone-number screen, which is now taken from customerNumber in the response.
                CustomerProfileData customerProfileData = new CustomerProfileData();
                customerProfileData.customerID = customerId;
                customerProfileData.customerNumber = customerNumber;
                customerProfileData.customerName = customerName;
                customerProfileData.customerEmail = customerEmail;
                customerProfileData.customerDoj = customerDoj;
                customerProfileData.customerDob = customerDob;
                customerProfileData.customerGender = customerGender;

                //Save CustomerProfile
                new SharedPreferencesHandler(getContext()).saveCustomerProfile(customerProfileData);

                String cancelRideReasons = responseJson.getString("cancelRideReasons");

                //Save CancelRideReasons
                new SharedPreferencesHandler(getContext()).saveCancelRideReasons(cancelRideReasons);


                // These reads happen after the ride status, profile and cancel reasons are saved;
                // a missing key throws into the catch, which leaves those earlier saves in place
                // and skips the toggle.
                int riderDistributionPollingInterval = responseJson.getInt("riderDistributionPollingInterval");
                int play_store_version_code = responseJson.getInt("play_store_version_code");
                boolean is_mandatory_update = responseJson.getBoolean("is_mandatory_update");

                AppSettingsData appSettingsData = new AppSettingsData();
                appSettingsData.riderDistributionPollingInterval = riderDistributionPollingInterval;
                appSettingsData.appVersionCodeOnPlayStore = play_store_version_code;
                appSettingsData.isMandatoryUpdate = is_mandatory_update;
                // updateMessage is reset to an empty string on every login instead of being read
                // from the response.
                appSettingsData.updateMessage = "";

                //Save AppSettings
                new SharedPreferencesHandler(getContext()).saveAppSettings(appSettingsData);

                String aadharStatus = responseJson.getString("aadharStatus");
                String aadharImage = responseJson.getString("aadharImage");
                String aadharNumber = responseJson.getString("aadharNumber");
                String dpStatus = responseJson.getString("dpStatus");
                String dpImage = responseJson.getString("dpImage");
                String dlStatus = responseJson.getString("dlStatus");
                String dlImage = responseJson.getString("dlImage");
                String dlNumber = responseJson.getString("dlNumber");

                // getJSONObject requires feedbackList to be a JSON object; it is stored as its
                // serialized text.
                JSONObject feedbackList = responseJson.getJSONObject("feedbackList");
                new SharedPreferencesHandler(getContext()).saveFeedbackOptions(feedbackList.toString());

                // The aadhar, dp and dl values go through the second preferences handler as three
                // separate objects, each with its own save call.
                sharedPreferenceValues aadharDetails = new sharedPreferenceValues();
                aadharDetails.member_aadhar_status = aadharStatus;
                aadharDetails.member_aadhar_picture = aadharImage;
                aadharDetails.member_aadhar_num = aadharNumber;

                new SharedPreferenceHandler(getContext()).saveAadharDetails(aadharDetails);

                sharedPreferenceValues DPDetails = new sharedPreferenceValues();
                DPDetails.member_dp_status = dpStatus;
                DPDetails.member_profile_picture = dpImage;

                new SharedPreferenceHandler(getContext()).saveDPdetails(DPDetails);

                sharedPreferenceValues DLDetails = new sharedPreferenceValues();
                DLDetails.member_dl_status = dlStatus;
                DLDetails.member_dl_picture = dlImage;
                DLDetails.member_dl_num = dlNumber;

                new SharedPreferenceHandler(getContext()).saveDLdetails(DLDetails);

                // The host is asked to toggle only after every value above has been saved.
                if(mLoginToggleListener!=null){
                    mLoginToggleListener.doFragmentToggle(4);
                }

            }else{

                // A rejected code clears all four fields and returns focus to the first, so the
                // code can be retyped from the start.
                otp1ET.setText("");
                otp2ET.setText("");
                otp3ET.setText("");
                otp4ET.setText("");
                otp1ET.requestFocus();
                String message = "Entered OTP is not correct, please check";
                GlobalMethods.showSnackBar(submitBT, message, getContext());
            }

        }catch (JSONException E){

            E.printStackTrace();

        }
    }

    @Override
    public void onError(String error, String Tag){
        Log.i("onError",""+error);
        progressDialog.dismiss();

        //Show snackbar
        String message = getString(R.string.serverConnectionError);
        GlobalMethods.showSnackBar(submitBT, message, getContext());
    }

}
