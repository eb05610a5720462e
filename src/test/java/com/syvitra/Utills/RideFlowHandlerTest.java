/*
 * Runs one poll of a waiting hyperlocal booking end to end: it stores ride status 105 with a
 * booking id, posts the poll through ApiCallHandler to the seeded backend as the app does, and
 * feeds the reply to RideFlowHandler.handleUpdate. It then checks that the stored status moved to
 * 106 with the start time from the reply, that exactly one local broadcast carried key 106, and
 * that the raw reply was kept for comparison on later polls.
 */
package com.syvitra.Utills;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.NetworkConnect.ApiUrl;
import com.syvitra.Stub;
import com.syvitra.interfaces.ApiResponseListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RideFlowHandlerTest {

    @Test
    public void theStartedRideFromThePollBecomesStatus106AndIsBroadcast() throws Exception {
        Stub.reset();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesHandler prefs = new SharedPreferencesHandler(context);
        // Starts from what readRideStatus returns and changes only status and booking id, so the
        // other fields keep their stored values.
        RideStatusData waiting = prefs.readRideStatus();
        waiting.rideSatus = 105;
        waiting.rideID = "RIDE00001";
        prefs.saveRideStatus(waiting);
        List<Integer> keys = new ArrayList<>();
        // Registered before the update so the NEW_RIDE_STATE broadcast is caught; -1 would mark an
        // intent without a key.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                keys.add(intent.getIntExtra("key", -1));
            }
        }, new IntentFilter("com.syvitra.madhatters.NEW_RIDE_STATE"));

        // What FetchOrderStatus does: poll the stored booking, hand the reply to the handler.
        String[] reply = new String[1];
        HashMap<String, String> post = new HashMap<>();
        post.put("booking_id", waiting.rideID);
        // Both callbacks fill the same slot, so an error reply also ends the wait and then fails
        // at the JSON parse or the assertions.
        new ApiCallHandler(context, new ApiResponseListener() {
            @Override
            public void onResponse(String response, String tag) {
                reply[0] = response;
            }

            @Override
            public void onError(String error, String tag) {
                reply[0] = error;
            }
        }).postRequest(ApiUrl.url_hyperlocalPollStatus, post, ApiUrl.method_hyperlocalPollStatus);
        // The callback runs on the main looper, which await pumps; without it reply stays null
        // until the timeout.
        Stub.await(() -> reply[0] != null);
        new RideFlowHandler(context).handleUpdate(new JSONObject(reply[0]));
        // LocalBroadcastManager delivers through the main looper, so the receiver has run only
        // after idle.
        shadowOf(Looper.getMainLooper()).idle();

        RideStatusData stored = prefs.readRideStatus();
        assertEquals(106, stored.rideSatus);
        // The start time is the one the seeded backend returns for this booking.
        assertEquals(1765700420000L, stored.Start_time);
        // A singleton list means exactly one broadcast: a duplicate or an extra state change fails
        // here.
        assertEquals(Collections.singletonList(106), keys);
        // FetchOrderStatus skips the same reply on the next poll.
        assertEquals(0, stored.hyperlocalStatus.compareToIgnoreCase(reply[0]));
    }
}
