/*
 * Cancels a delivery after the rider has taken it, from the tracking sheet. Tapping cancel without
 * a reason only shows a toast. Picking a reason row sends one cancel request and shows "Ride
 * Cancelled". After that, the ride status reads 102 and the server no longer offers the delivery a
 * next step. sheet() finds the cancel sheet among Home's fragments so the waits can poll for it.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.activities.RiderAllotment;
import com.syvitra.fragments.Delivery.OrderFullFillment.Delivery_Request_Status;
import com.syvitra.fragments.Delivery.OrderFullFillment.Delviery_Cancel_Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A delivery the rider has taken, cancelled from its tracking sheet with a reason. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DeliveryCancelJobTest {

    @Test
    public void theTrackedDeliveryIsCancelledWithAReason() throws Exception {
        Home first = Run.home();
        String id = Run.orderNow(first);
        RiderAllotment waiting = Run.waiting(first);
        Home home = Run.tracking(waiting, first, id); // 3000: status 157, ACTION_RIDER_ALLOTTED sends RiderAllotment on to Home
        Run.shows(home, "Order Number: " + id);
        assertEquals(157, Run.status(home).rideSatus);

        // The tracking sheet's cancel button opens the reason sheet.
        Run.tapId(home, R.id.cancelBooking); // the tracking sheet's "Cancel booking"
        Run.await(() -> sheet(home) != null && sheet(home).getDialog() != null);
        Delviery_Cancel_Request cancel = sheet(home);
        // The tracking sheet is removed when the reason sheet opens.
        assertTrue(!Delivery_Request_Status.getInstance().isAdded());
        // With no reason chosen, confirming only shows a toast and sends no request.
        cancel.getDialog().findViewById(R.id.cancelBooking).performClick();
        assertEquals("Please choose a reason to cancel your ride", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Stub.requests("cancel_ride.php").length());

        // picking a reason sends the cancellation (the row hands its description on)
        RecyclerView reasons = cancel.getDialog().findViewById(R.id.reasonsRV);
        // Waits for the reason rows to be laid out before tapping one.
        Run.await(() -> reasons.getChildCount() > 0);
        // The second row's description becomes the reason sent.
        reasons.getChildAt(1).findViewById(R.id.main_content).performClick();
        JSONObject sent = Run.last("cancel_ride.php");
        assertEquals(id, sent.getString("ride_id"));
        assertEquals("I no longer need this ride", sent.getString("reason"));
        AlertDialog done = Run.alert("Ride Cancelled");
        // Exactly one cancel request was sent, so choosing a reason did not send it twice.
        assertEquals(1, Stub.requests("cancel_ride.php").length());
        // The stored status falls back to 102, the cancel sheet closes and the server refuses
        // further steps.
        assertEquals(102, Run.status(home).rideSatus);
        Run.await(() -> !cancel.isAdded());
        assertTrue(Stub.get("/stub/delivery_next?booking_id=" + id).contains("This delivery is cancelled"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.await(() -> !done.isShowing());
    }

    /**
     * Returns the first cancel sheet in Home's fragments, or null before it is added, so callers
     * can poll until it appears.
     */
    private static Delviery_Cancel_Request sheet(Home home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof Delviery_Cancel_Request) return (Delviery_Cancel_Request) f;
        }
        return null;
    }
}
