/*
 * Cancels an Order Now request while RiderAllotment waits for a rider. Tapping cancel sends a
 * fixed reason, with no reason list shown. The "Ride Cancelled" dialog's OK then finishes
 * RiderAllotment, starts Home, and leaves the stored status at 102.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.activities.RiderAllotment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An Order Now request cancelled from RiderAllotment while it waits for a rider. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class OrderNowCancelTest {

    @Test
    public void theWaitingRequestIsCancelledAndHomeIsBack() throws Exception {
        Home home = Run.home();
        String id = Run.orderNow(home);
        // Run.waiting returns the RiderAllotment that Home started after booking.
        RiderAllotment waiting = Run.waiting(home);

        waiting.findViewById(R.id.cancelBooking).performClick();
        JSONObject sent = Run.last("cancel_ride.php");
        assertEquals(id, sent.getString("ride_id"));
        // This screen sends the fixed reason "Test Reason".
        assertEquals("Test Reason", sent.getString("reason"));
        AlertDialog dialog = Run.alert("Ride Cancelled");
        // the stand-in has cancelled it: no rider can take it now
        assertTrue(Stub.get("/stub/delivery_next?booking_id=" + id).contains("This delivery is cancelled"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK finishes RiderAllotment, and the next screen it starts is Home.
        Run.await(waiting::isFinishing);
        assertEquals(Home.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
        assertEquals(102, new SharedPreferencesHandler(waiting).readRideStatus().rideSatus);
    }
}
