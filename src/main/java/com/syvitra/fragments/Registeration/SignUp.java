/*
 * Collects mobile number, name and e-mail, checks them in form order and posts them to the signup
 * API. The reply comes back through onResponse or onError, tagged with the method name. On success
 * the entered values are saved as the customer profile and the host is asked for screen 3. A
 * refused reply shows the server's message, and the link label asks the host for screen 2.
 */
package com.syvitra.fragments.Registeration;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.NetworkConnect.ApiUrl;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new customer with mobile number, name and e-mail. On success it stores the number,
 * as Login_PhoneNumber does, and asks the host for screen 3: the OTP sent to the new number
 * verifies it, and Login_Otp stores the full profile and completes the login.
 */
public class SignUp extends Fragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Null when the host activity does not implement FragmentToggleListener; both navigations
     * check it.
     */
    private FragmentToggleListener mLoginToggleListener;
    private EditText phoneNumberET, nameET, emailET;
    private Button signupBT;
    private TextView loginToggleTV;
    private ProgressDialogCustom progressDialog;
    private ApiCallHandler signupApiCall;

    /**
     * Hold the last submitted values for onResponse to store. A second tap before the reply
     * overwrites them with the newer input.
     */
    private String phoneNumberStr = "", nameStr = "", emailStr = "";

    public SignUp() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host of the wrong type only leaves the listener null; the failed cast is swallowed.
        try {
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);

        phoneNumberET = view.findViewById(R.id.signupPhoneNumber);
        nameET = view.findViewById(R.id.signupName);
        emailET = view.findViewById(R.id.signupEmail);
        signupBT = view.findViewById(R.id.signupBT);
        loginToggleTV = view.findViewById(R.id.signupLoginLbl);

        progressDialog = new ProgressDialogCustom(getActivity());

        signupBT.setOnClickListener(this);
        loginToggleTV.setOnClickListener(this);

        // Replies to this handler's requests arrive in this fragment's onResponse and onError.
        signupApiCall = new ApiCallHandler(getContext(), this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signupLoginLbl:
                if (mLoginToggleListener != null) {
                    mLoginToggleListener.doFragmentToggle(2);
                }
                break;

            case R.id.signupBT:
                signUp();
                break;
        }
    }

    /** Checks the fields in form order; the first invalid one is cleared, focused and explained. */
    private void signUp() {
        // Input is trimmed before checking and sending, so surrounding spaces never reach the
        // server or the profile.
        phoneNumberStr = phoneNumberET.getText().toString().trim();
        nameStr = nameET.getText().toString().trim();
        emailStr = emailET.getText().toString().trim();

        if (!GlobalMethods.isValidPhone(phoneNumberStr)) {
            refuse(phoneNumberET, "Phone number is invalid. Please enter phone number in correct format");
        } else if (!GlobalMethods.isValidName(nameStr)) {
            refuse(nameET, "Please enter your name");
        } else if (!GlobalMethods.isValidEmail(emailStr)) {
            refuse(emailET, "Email is invalid. Please enter email in correct format");
        } else if (GlobalMethods.isNetworkAvailable(getContext())) {
            progressDialog.show();

            HashMap<String, String> params = new HashMap<>();
            params.put("phone_number", phoneNumberStr);
            params.put("name", nameStr);
            params.put("email", emailStr);
            // The method name is passed as the tag that comes back with the reply.
            signupApiCall.postRequest(ApiUrl.url_signup, params, ApiUrl.method_signup);
        }
    }

    private void refuse(EditText field, String message) {
        // The invalid field is emptied, so the user retypes it rather than editing it.
        field.setText("");
        field.requestFocus();
        GlobalMethods.showSnackBar(field, message, getContext());
    }

    @Override
    public void onResponse(String response, String tag) {
        Log.i("onResponse", "" + response);
        // The dialog is closed before parsing, so it also goes away when the reply cannot be read.
        progressDialog.dismiss();

        try {
            JSONObject responseJson = new JSONObject(response);
            // A reply without an integer response field throws here; the exception is only printed
            // and the user sees no message.
            if (responseJson.getInt("response") == 1) {
                // The OTP screen reads the number back from the stored profile.
                CustomerProfileData customerProfileData = new CustomerProfileData();
                customerProfileData.customerNumber = phoneNumberStr;
                customerProfileData.customerName = nameStr;
                customerProfileData.customerEmail = emailStr;
                new SharedPreferencesHandler(getContext()).saveCustomerProfile(customerProfileData);

                if (mLoginToggleListener != null) {
                    mLoginToggleListener.doFragmentToggle(3);
                }
            } else {
                // A refusal without a message falls back to the fixed text.
                String message = responseJson.optString("message", "Sign up failed, please check the details");
                GlobalMethods.showSnackBar(signupBT, message, getContext());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String tag) {
        Log.i("onError", "" + error);
        progressDialog.dismiss();
        // Network failures show the generic server-connection string, not the server's text.
        GlobalMethods.showSnackBar(signupBT, getString(R.string.serverConnectionError), getContext());
    }
}
