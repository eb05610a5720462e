/*
 * Starts a customer login by phone number. A click on the verify button validates the number and,
 * when the network is up, shows the loading dialog and posts the number through ApiCallHandler. On
 * response code 1, onResponse stores the number as the customer profile, where Login_Otp later
 * reads it, and asks the host to toggle with index 3. The two labels only ask the host to toggle,
 * with 0 or 1. Invalid or rejected numbers and connection errors are reported by a snackbar on the
 * phone field.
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
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProfileLoadingDialogCustom;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_PhoneNumber extends Fragment implements View.OnClickListener,ApiResponseListener{

    /**
     * Assigned in onAttach only when the host implements FragmentToggleListener; each use checks
     * it for null.
     */
    private FragmentToggleListener mLoginToggleListener;
    private EditText phoneNumberET;
    private Button verifyOtpBT;
    private TextView loginToggleTV, signupTV;
    private ProgressDialogCustom progressDialog;
    private ProfileLoadingDialogCustom loadingDialog;

    /**
     * Kept as a field because onResponse saves the number captured at click time, not whatever the
     * field holds when the response arrives.
     */
    private String phoneNmberStr = "";

    private ApiCallHandler sendOtpApiCall;

    public Login_PhoneNumber() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        try{
            // A host without the interface raises ClassCastException, which is caught and ignored,
            // leaving the listener null.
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
        View intentView = inflater.inflate(R.layout.fragment_login_phonenumber, container, false);

        loginToggleTV = intentView.findViewById(R.id.loginToggleLabel_2);

        verifyOtpBT = intentView.findViewById(R.id.verifyOTP);
        phoneNumberET = intentView.findViewById(R.id.phoneNumber);
        signupTV = intentView.findViewById(R.id.signupLbl);

        progressDialog = new ProgressDialogCustom(getActivity());
        loadingDialog = new ProfileLoadingDialogCustom(getActivity());

        signupTV.setOnClickListener(this);
        loginToggleTV.setOnClickListener(this);
        verifyOtpBT.setOnClickListener(this);

        sendOtpApiCall = new ApiCallHandler(getContext(), this);

        return intentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.signupLbl:
                Log.i("signUpLbl","clkd");
                if(mLoginToggleListener!=null){
                    mLoginToggleListener.doFragmentToggle(0);
                }
                break;

            case R.id.loginToggleLabel_2:
                    if(mLoginToggleListener!=null){
                        mLoginToggleListener.doFragmentToggle(1);
                    }
                break;

            case R.id.verifyOTP:
                phoneNmberStr = phoneNumberET.getText().toString();
                // GlobalMethods.isValidPhone decides validity; a failing number is cleared from
                // both the field and the cached string.
                if(GlobalMethods.isValidPhone(phoneNmberStr)){

                    // Nothing is sent and no dialog is shown when the network check fails.
                    if(GlobalMethods.isNetworkAvailable(getContext())) {
                        // loadingDialog is the dialog shown for this request, and it is the one
                        // that onResponse and onError dismiss.
                        loadingDialog.show();

                        HashMap<String, String> params = new HashMap<>();
                        params.put("phone_number", phoneNmberStr);
                        String url = "https://rides.example/login_num.php";
                        sendOtpApiCall.postRequest(url, params, "login_num.php");
                    }

                }else{
                    phoneNumberET.setText("");
                    phoneNmberStr = "";
                    phoneNumberET.requestFocus();
                    String message = "Phone number is invalid. Please enter phone number in correct format";
                    GlobalMethods.showSnackBar(phoneNumberET, message, getContext());
                }
                break;
        }
    }

    @Override
    public void onResponse(String response, String Tag){
        Log.i("onResponse",""+response);
        // Dismissed before parsing so the dialog closes even when the body is not valid JSON.
        loadingDialog.dismiss();

        try {
            JSONObject responseJson = new JSONObject(response);
            int responseCode = responseJson.getInt("response");

            if(responseCode==1){

                // The saved profile holds only the phone number, and this fresh object replaces
                // any profile stored earlier.
                CustomerProfileData customerProfileData = new CustomerProfileData();
                customerProfileData.customerNumber = phoneNmberStr;
                new SharedPreferencesHandler(getContext()).saveCustomerProfile(customerProfileData);

                if(mLoginToggleListener!=null){
                    mLoginToggleListener.doFragmentToggle(3);
                }

            }else{
                // Any code other than 1 is reported as an unregistered number, and the typed
                // number is kept.
                String message = "Entered phone number is not registered, please check";
                GlobalMethods.showSnackBar(phoneNumberET, message, getContext());
            }

        }catch (JSONException E){

            E.printStackTrace();

        }
    }

    @Override
    public void onError(String error, String Tag){
        Log.i("onError",""+error);
        loadingDialog.dismiss();

        //Show snackbar error
        String message = getString(R.string.serverConnectionError);
        GlobalMethods.showSnackBar(phoneNumberET, message, getContext());
    }

}
