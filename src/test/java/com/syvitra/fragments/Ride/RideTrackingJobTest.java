/*
 * Checks the location polling that starts with a booking. Once the ride is booked,
 * ForegroundService_Distribution must have been started. One pass of the distribution service
 * broadcasts the riders nearby, and it must use the pickup's latitude. After the rider accepts,
 * one pass of the single-rider service broadcasts that rider's position. Each pass listens on its
 * own broadcast action and parses the JSON from the "key" extra.
 */
package com.syvitra.fragments.Ride;

import static com.syvitra.fragments.Ride.RideSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.Services.ForegroundService_Distribution;
import com.syvitra.Services.RiderDistributionService;
import com.syvitra.Services.SingleRiderLocationService;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The riders around (distribution polling Home starts) and, once allotted, the one rider coming to the pickup. */
@RunWith(RobolectricTestRunner.class)
public class RideTrackingJobTest {

    /**
     * Broadcast payloads are keyed by action, so each pass waits only for its own broadcast.
     */
    private final Map<String, String> heard = new HashMap<>();

    /** One pass of a polling service's loop, as its foreground service starts it; returns the broadcast Map_Customer gets. */
    private JSONObject pass(Class<? extends android.app.IntentService> service, String action) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is registered before the service runs, so its broadcast can't be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                heard.put(action, i.getStringExtra("key"));
            }
        }, new IntentFilter(action));
        // One startCommand on a freshly created service runs exactly one loop pass.
        Robolectric.buildService(service, new Intent(app, service)).create().startCommand(0, 1);
        Stub.await(() -> heard.containsKey(action));
        return new JSONObject(heard.get(action));
    }

    @Test
    public void ridersAroundThenTheAllottedRider() throws Exception {
        Home home = bookToIndiaGate();
        // Only the presence of the foreground service's start is checked; it must have been
        // started by the booking.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> ForegroundService_Distribution.class.getName().equals(i.getComponent().getClassName())));
        JSONObject around = pass(RiderDistributionService.class, "com.syvitra.madhatters.NEW_RIDER_DISTRIBUTION");
        assertEquals("28.6315", Stub.requests("fetch_rider_distribution.php").getJSONObject(0).getJSONObject("params").getString("lat"));
        // the allotted rider is busy now, nearest first
        JSONObject nearest = around.getJSONArray("Riders").getJSONObject(0);
        assertEquals("RID00001", nearest.getString("rider_id"));
        assertEquals("busy", nearest.getString("cr_status"));

        poll(home, 105);
        rider("accept", "ride_id=" + rideId(home));
        JSONObject coming = pass(SingleRiderLocationService.class, "com.syvitra.madhatters.NEW_SINGLE_RIDER_LOCATION");
        assertEquals("RID00001", Stub.requests("fetch_riderlocation.php").getJSONObject(0).getJSONObject("params").getString("rider_id"));
        // The rider's latitude is compared within 1e-6 of the pickup latitude.
        assertEquals(28.6315, coming.getDouble("latti"), 1e-6);
    }
}
