/*
 * Reads a fresh device location and, if one is available, posts the customer id, the coordinates
 * and a fixed radius of 10 to the rider-distribution endpoint. The reply comes back through the
 * ApiResponseListener callbacks. A reply whose response field is 1 is sent on whole, as a JSON
 * string under the extra "key", through the local broadcast manager, so only receivers inside this
 * app get it.
 */
package com.syvitra.Services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.ApiResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RiderDistributionService extends IntentService implements ApiResponseListener {

    private static final String TAG = RiderDistributionService.class.getSimpleName();
    private Location mLocation;
    private ApiCallHandler fetchRidersApiCall;

    public RiderDistributionService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on a worker thread and handles one intent at a time.
        mLocation = new LocationHandler(getApplicationContext()).getNewLocation();
        // With no location the intent is dropped silently, and no request or broadcast follows.
        if (mLocation != null) {
            fetchRidersApiCall = new ApiCallHandler(getApplicationContext(), this);
            HashMap<String, String> params = new HashMap<>();
            params.put("customer_id", new SharedPreferencesHandler(getApplicationContext()).readCustomerProfile().customerID);
            params.put("lat", "" + mLocation.getLatitude());
            params.put("lon", "" + mLocation.getLongitude());
            params.put("radius", "10");

            fetchRidersApiCall.postRequest("https://backend.example/fetch_rider_distribution.php", params, "fetch_rider_distribution.php");
        }
    }

    @Override
    public void onResponse(String response, String TAG) {
        Log.i(this.TAG, "" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Any other response value, or text that does not parse, sends no broadcast; a
            // JSONException is only printed.
            if (jsonObject.getInt("response") == 1) {
                Intent broadcast = new Intent("com.syvitra.madhatters.NEW_RIDER_DISTRIBUTION");
                broadcast.putExtra("key", jsonObject.toString());
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
                Log.i("mBroadcastReceiver", "newRiderDistributionReceiver FIRED");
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
