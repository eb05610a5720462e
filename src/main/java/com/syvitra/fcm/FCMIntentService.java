/*
 * Sends this device's Firebase push token to the backend for the stored customer. When the service
 * is started, it reads the customer ID, uses the saved token or fetches a new one from Firebase
 * and saves it, then posts the customer ID, token and device type. When the reply's response field
 * is 1, it records in preferences that the token is registered.
 */
package com.syvitra.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.ApiResponseListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMIntentService extends IntentService implements ApiResponseListener {
    private ApiCallHandler sendFcmTokenApiCall;





    public FCMIntentService() {
        super(FCMIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerForFCM();
    }

    private void registerForFCM() {
        //send to server
        sendFcmTokenApiCall = new ApiCallHandler(getApplicationContext(), this);

        String customerID = new SharedPreferencesHandler(getApplicationContext()).readCustomerProfile().customerID;
        // Without a stored customer ID nothing is sent, and no token is fetched or saved.
        if(customerID.isEmpty())
            return;


        String fetchedtoken = new SharedPreferencesHandler(getApplicationContext()).readFcmToken();

        // A saved token is reused as is; only an empty one triggers a Firebase fetch, which is
        // stored for later runs.
        if(fetchedtoken.isEmpty())
        {
            fetchedtoken = FirebaseInstanceId.getInstance().getToken();
            new SharedPreferencesHandler(getApplicationContext()).setFcmToken(fetchedtoken);
        }


            Log.d("registerForFCM", "customer_id=" + customerID);

            HashMap<String, String> params = new HashMap<>();
            params.put("customer_id", customerID);
            params.put("fcm_token", fetchedtoken);
            params.put("device_type", "android");


            sendFcmTokenApiCall.postRequest(
                    "https://backend.example/register_fcm_customer.php",
                    params,
                    "https://backend.example/register_fcm_customer.php");





    }



    @Override
    public void onResponse(String response, String caller) {

        Log.d("onResponse", "onResponse :" + response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing or non-integer response field throws JSONException, which is logged; that
            // case and any value other than 1 leave the token status unchanged.
            int resposne = jsonObject.getInt("response");
            if (resposne == 1) {
                new SharedPreferencesHandler(getApplicationContext()).setFcmTokenStatus(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String error, String caller) {

    }
}
