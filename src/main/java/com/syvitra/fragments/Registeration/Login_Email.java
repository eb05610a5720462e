/*
 * Logs a rider in with a user ID and password. A click on the login button validates the ID, then
 * the password, and only when both pass and the network is up does it show the progress dialog and
 * post both values through ApiCallHandler, whose results arrive in onResponse or onError. A
 * response code of 1 stores the rider profile and the polling interval in shared preferences and
 * asks the host to toggle with index 4. The other two labels only ask the host to toggle, with 0
 * or 2. The host activity supplies the toggle listener when the fragment attaches.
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

import com.syvitra.DataModels.AppSettingsData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_Email extends Fragment implements View.OnClickListener,ApiResponseListener{

    /**
     * Set in onAttach only when the host context implements FragmentToggleListener; otherwise it
     * stays null, which is why every use in this class checks it first.
     */
    private FragmentToggleListener mLoginToggleListener;
    private EditText useridET, passwordET;
    private Button loginBT;
    private TextView loginToggleTV, signupTV;
    private ProgressDialogCustom progressDialog;

    private String useridStr, passwordStr;

    /**
     * Built in onCreateView with this fragment as its listener, so request results come back
     * through onResponse and onError.
     */
    private ApiCallHandler loginApiCall;

    public Login_Email() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        try{
            // The cast throws ClassCastException when the host does not implement the interface;
            // that is caught and ignored, leaving the listener null.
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
        View intentView = inflater.inflate(R.layout.fragment_login_email, container, false);

        loginToggleTV = intentView.findViewById(R.id.loginToggleLabel);

        useridET = intentView.findViewById(R.id.userid);
        passwordET = intentView.findViewById(R.id.password);

        loginBT = intentView.findViewById(R.id.loginEmail);
        signupTV = intentView.findViewById(R.id.signUpLbl);

        progressDialog = new ProgressDialogCustom(getActivity());

        signupTV.setOnClickListener(this);
        loginToggleTV.setOnClickListener(this);
        loginBT.setOnClickListener(this);

        loginApiCall = new ApiCallHandler(getContext(), this);

        return intentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.signUpLbl:
                Log.i("signUpLbl","clkd");
                if(mLoginToggleListener!=null){
                    mLoginToggleListener.doFragmentToggle(0);
                }
                break;

            case R.id.loginToggleLabel:
                if(mLoginToggleListener!=null){
                    mLoginToggleListener.doFragmentToggle(2);
                }
                break;

            case R.id.loginEmail:

                useridStr = useridET.getText().toString();
                // The user ID is checked first, and the password is read only when the ID passes,
                // so an invalid ID reports just the ID error.
                if(GlobalMethods.isValidName(useridStr)) {

                    passwordStr = passwordET.getText().toString();
                    if(GlobalMethods.isValidPassword(passwordStr)) {

                        // The dialog is shown only when a request is actually sent, because
                        // onResponse and onError are the only places that dismiss it.
                        if(GlobalMethods.isNetworkAvailable(getContext())) {
                            progressDialog.show();

                            HashMap<String, String> params = new HashMap<>();
                            params.put("userid", useridStr);
                            params.put("password", passwordStr);
                            String url = "https://rides.example/login_email.php";
                            // The last argument is a tag string; neither callback in this class
                            // reads its Tag parameter.
                            loginApiCall.postRequest(url, params, "login_email.php");
                        }

                    }else{
                        // An invalid password is cleared from both the field and the cached
                        // string, and focus returns to the field for re-entry.
                        passwordET.setText("");
                        passwordStr = "";
                        passwordET.requestFocus();
                        String message = "Password is invalid. Please enter a password with at least 6 characters";
                        GlobalMethods.showSnackBar(passwordET, message, getContext());
                    }
                }else{
                    useridET.setText("");
                    useridStr = "";
                    useridET.requestFocus();
                    String message = "User ID is required to login. Please enter your ";
                    GlobalMethods.showSnackBar(useridET, message, getContext());
                }

                break;
        }
    }

    @Override
    public void onResponse(String response, String Tag){
        Log.i("onResponse",""+response);
        // Dismissed before parsing so the dialog closes even when the body is not valid JSON and
        // the catch below handles it.
        progressDialog.dismiss();

        try {
            JSONObject responseJson = new JSONObject(response);
            // getInt throws JSONException when the key is missing or not numeric, which skips
            // straight to the catch.
            int responseCode = responseJson.getInt("response");

            if(responseCode==1){

                String riderId = responseJson.getString("rider_id");
                String riderName = responseJson.getString("riderName");
                String riderEmail = responseJson.getString("riderEmail");
                String riderDoj = responseJson.getString("riderDoj");
                String riderDob = responseJson.getString("riderDob");

                RiderProfileData riderprofileData = new RiderProfileData();
                riderprofileData.riderID = riderId;
                riderprofileData.riderName = riderName;
                riderprofileData.riderEmail = riderEmail;
                riderprofileData.riderDoj = riderDoj;
                riderprofileData.riderDob = riderDob;

                SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
                // The profile is saved before the polling interval is read, so a response without
                // riderDistributionPollingInterval still leaves the new profile stored, but saves
                // no app settings and asks for no toggle.
                sharedPreferencesHandler.saveRiderProfile(riderprofileData);

                int RiderDistributionPollingInterval = responseJson.getInt("riderDistributionPollingInterval");

                // Only the polling interval is set on this fresh AppSettingsData before it is
                // saved.
                AppSettingsData appSettingsData = new AppSettingsData();
                appSettingsData.riderDistributionPollingInterval = RiderDistributionPollingInterval;

                sharedPreferencesHandler.saveAppSettings(appSettingsData);

                if(mLoginToggleListener!=null){
                    mLoginToggleListener.doFragmentToggle(4);
                }

            }else{
                String message = "Entered UserID and Password combination is not correct, please check";
                GlobalMethods.showSnackBar(passwordET, message, getContext());
            }

        }catch (JSONException E){

            E.printStackTrace();

        }
    }

    @Override
    public void onError(String error, String Tag){
        // Only closes the progress dialog; the error text and tag are not used here.
        progressDialog.dismiss();
    }

}
