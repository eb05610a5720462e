/*
 * Looks up one rider's position by posting the stored rider id to the rider-location endpoint,
 * then sends the first entry of the reply's Riders array as a local broadcast. The device location
 * is read first only as a gate: when none is available the request is skipped, and its coordinates
 * are never sent.
 */
package com.syvitra.Services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.ApiResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleRiderLocationService extends IntentService implements ApiResponseListener {

    private static final String TAG = SingleRiderLocationService.class.getSimpleName();
    private Location mLocation;
    private ApiCallHandler fetchRidersApiCall;

    public SingleRiderLocationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mLocation = new LocationHandler(getApplicationContext()).getNewLocation();
        if (mLocation != null) {
            fetchRidersApiCall = new ApiCallHandler(getApplicationContext(), this);
            // The rider profile is read from shared preferences, and its riderID is the only
            // request parameter.
            RiderProfileData riderProfileData = new SharedPreferencesHandler(getApplicationContext()).readRiderProfile();
            HashMap<String, String> params = new HashMap<>();
            params.put("rider_id", riderProfileData.riderID);

            fetchRidersApiCall.postRequest("https://backend.example/fetch_riderlocation.php", params, "fetch_riderlocation.php");
        }
    }

    @Override
    public void onResponse(String response, String TAG) {
        Log.i(this.TAG, "" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // If the response is 1 but the Riders array is empty or missing, the array read throws
            // JSONException, which is printed, and no broadcast goes out.
            if (jsonObject.getInt("response") == 1) {
                Intent broadcast = new Intent("com.syvitra.madhatters.NEW_SINGLE_RIDER_LOCATION");
                broadcast.putExtra("key", jsonObject.getJSONArray("Riders").getJSONObject(0).toString());
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String TAG) {
        Log.i("onError", "" + error);
    }
}
