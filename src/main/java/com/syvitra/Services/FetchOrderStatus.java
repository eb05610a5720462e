/*
 * Polls the pool-status endpoint once per intent for the booking whose rideID is stored in shared
 * preferences, and passes changed replies to the delivery or ride flow handler. onHandleIntent
 * posts the stored rideID as booking_id, with this service as the listener. onResponse parses the
 * reply; when its response field is 1 and the reply differs from the stored hyperlocalStatus, it
 * picks the handler from the stored rideSatus code via getActiveServieType. Stored state is reread
 * from SharedPreferencesHandler at each step instead of being kept in fields, and errors are only
 * logged.
 */
package com.syvitra.Services;

import android.app.IntentService;
import android.content.Intent;
import android.media.Ringtone;
import android.util.Log;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.NetworkConnect.ApiUrl;
import com.syvitra.Utills.DeliveryFlowHandler;
import com.syvitra.Utills.RideFlowHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.ApiResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchOrderStatus extends IntentService implements ApiResponseListener {

  private static final String TAG = FetchOrderStatus.class.getSimpleName();
  private ApiCallHandler sendRiderLocationCall;
  public static Ringtone r;

  public FetchOrderStatus() {
    super(FetchOrderStatus.TAG);
  }

  @Override protected void onHandleIntent(Intent intent) {
    Log.i("BroadcastRiderLocation", "HIT");
    // A new call handler is made for each intent, with this service as the listener. The reply
    // arrives later in onResponse or onError and is not returned here.
    sendRiderLocationCall = new ApiCallHandler(getApplicationContext(), this);

    RideStatusData status =
        new SharedPreferencesHandler(getApplicationContext()).readRideStatus();

    HashMap<String, String> postData = new HashMap<>();
    postData.put("booking_id", status.rideID);

    sendRiderLocationCall.postRequest(ApiUrl.url_hyperlocalPollStatus, postData,
        ApiUrl.method_hyperlocalPollStatus);
  }

  @Override public void onResponse(String response, String APIName) {
    try {
      JSONObject jsonObject = new JSONObject(response);
      // A missing or non-numeric response field throws JSONException, which is caught below. Any
      // value other than 1 is dropped without logging.
      if (jsonObject.getInt("response") == 1) {
        RideStatusData statusData =
            new SharedPreferencesHandler(getApplicationContext()).readRideStatus();

        // Compares the stored hyperlocalStatus with the whole raw reply, ignoring case, so the
        // handlers run only when the reply text differs from what was stored.
        if (statusData.hyperlocalStatus.compareToIgnoreCase(response) != 0) {
          Log.i("FetchOrderStatus", "Updated");
          Log.i("FetchOrderStatus", "" + response);
          // A status code in neither list gives -1, so neither handler runs. The type is looked up
          // again for the ride branch, which rereads preferences.
          if (getActiveServieType() == 1) {
            new DeliveryFlowHandler(getApplicationContext()).handleUpdate(jsonObject);
          } else if (getActiveServieType() == 2) {
            new RideFlowHandler(getApplicationContext()).handleUpdate(jsonObject);
          }
        } else {
          Log.i("hyperlocalStatus", statusData.hyperlocalStatus);
          Log.i("FetchOrderStatus", "NOT Updated");
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  // -1: none
  // 1: delivery
  // 2: ride
  private int getActiveServieType() {
    int curr_status =
        new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;

    Log.i("getActiveServieType", "" + curr_status);

    // delivery statuses
    int[] list_active_status_delivery = {
        153, 155, 156, 157, 158, 159, 161, 160, 162, 163, 164
    };
    // A linear scan of the stored rideSatus code: for example, 157 returns 1, 104 returns 2 in the
    // next loop, and 150 falls through to -1.
    for (int i = 0; i < list_active_status_delivery.length; i++) {
      if (curr_status == list_active_status_delivery[i]) {
        Log.i("getActiveServieType", "" + curr_status);
        return 1;
      }
    }

    // ride statuses
    int[] list_active_status_ride = {
          104,
          105,
          106,
          107,
          108,
          109,
          110
    };
    for (int i = 0; i < list_active_status_ride.length; i++) {
      if (curr_status == list_active_status_ride[i]) {
        Log.i("getActiveServieType", "" + curr_status);
        return 2;
      }
    }

    return -1;
  }

  @Override public void onError(String error, String APIName) {
    Log.i("FetchOrderStatus", "" + error);
  }
}
