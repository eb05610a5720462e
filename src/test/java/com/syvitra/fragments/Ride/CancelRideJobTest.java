/*
 * Books a ride through the shared ride steps, then cancels it from the waiting sheet. Cancelling
 * with no reason is refused without a request. Choosing the first reason sends cancel_ride.php
 * with the ride id and that reason. Confirming the dialog then brings Home to the status the test
 * checks, with the waiting sheet gone.
 */
package com.syvitra.fragments.Ride;

import static com.syvitra.fragments.Ride.RideSteps.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A booked ride cancelled from the waiting sheet with a reason (207). */
@RunWith(RobolectricTestRunner.class)
public class CancelRideJobTest {

    @Test
    public void cancelWithReason() throws Exception {
        Home home = bookToIndiaGate();
        // The ride id is read before cancelling, so the sent request can be matched to it.
        String id = rideId(home);
        view(sheet(home, WaitingForRider.class), R.id.cancelBooking).performClick();
        Stub.await(() -> sheet(home, CancelBooking.class) != null);
        CancelBooking cancel = sheet(home, CancelBooking.class);
        // The cancel button is pressed before any reason is picked.
        view(cancel, R.id.cancelBooking).performClick();
        assertEquals("Please choose a reason to cancel your ride", ShadowToast.getTextOfLatestToast());
        // Zero requests shows that the check happens before anything is sent.
        assertEquals(0, Stub.requests("cancel_ride.php").length());

        RecyclerView reasons = (RecyclerView) view(cancel, R.id.reasonsRV);
        Stub.await(() -> reasons.getChildCount() > 0);
        // Tapping a reason's row both picks it and sends the cancel, as the next wait shows.
        reasons.getChildAt(0).findViewById(R.id.main_content).performClick();
        Stub.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Ride Cancelled".equals(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        JSONObject sent = Stub.requests("cancel_ride.php").getJSONObject(0).getJSONObject("params");
        assertEquals(id, sent.getString("ride_id"));
        // The first reason in the list is the one that is sent.
        assertEquals("The rider has not reached the pickup point", sent.getString("reason"));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK, the test waits for Home's status, and the waiting sheet must then be closed.
        Stub.await(() -> status(home) == 1000001);
        assertEquals(null, sheet(home, WaitingForRider.class));
    }
}
