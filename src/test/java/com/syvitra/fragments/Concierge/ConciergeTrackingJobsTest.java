/*
 * Follows a booked pick and drop through the rider's pushes. Trip.booked leaves the app waiting on
 * RiderAllotment. Each Trip.push moves the booking one step, and the test waits for the status
 * sheet's label before sending the next one. At the pickup step, the bill button on the status
 * sheet opens the ConciergeImages dialog with the rider's item photos.
 */
package com.syvitra.fragments.Concierge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.activities.RiderAllotment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A booked pick and drop followed from the rider's pushes (252 to 257), and the pickup photos (261). */
@RunWith(RobolectricTestRunner.class)
public class ConciergeTrackingJobsTest {

    /**
     * Reads a label from the status sheet's dialog; the dialog must already exist, or getDialog()
     * here returns null.
     */
    static String label(int id) {
        return ((TextView) Concierge_Request_Status.getInstance().getDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void theRequestIsFollowedStepByStepAndItsPickupPhotosOpen() throws Exception {
        RiderAllotment waiting = Trip.booked();

        // Push 4000 ends the wait: RiderAllotment finishes and starts Home, which opens the status
        // sheet.
        Trip.push(4000, "");
        Stub.await(waiting::isFinishing);
        Home home = Trip.home(shadowOf(waiting).getNextStartedActivity());
        Stub.await(() -> Concierge_Request_Status.getInstance().getDialog() != null);
        assertEquals("Rider Allotted", label(R.id.label3));
        assertEquals("Suresh Yadav", ((TextView) Concierge_Request_Status.getInstance().getDialog().findViewById(R.id.riderName)).getText().toString());

        // Each push is awaited before the next, so the labels are checked in the order the rider
        // reaches them.
        Trip.push(4001, "");
        Stub.await(() -> "Riding to pickup".equals(label(R.id.label3)));
        Trip.push(4002, "");
        Stub.await(() -> "Started Pickup".equals(label(R.id.label3)));
        // the rider pays 240 for the items at the pickup and photographs them and the bill
        Trip.push(4004, "&item_cost=240");
        Stub.await(() -> "Order Picked-up!".equals(label(R.id.label3)));
        // Status 256 is stored after the pickup push.
        assertEquals(256, new SharedPreferencesHandler(home).readRideStatus().rideSatus);
        View photos = Concierge_Request_Status.getInstance().getDialog().findViewById(R.id.viewBill);
        assertEquals(View.VISIBLE, photos.getVisibility());
        photos.performClick();
        // Idling the main looper runs the pending transaction that adds the photo dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ConciergeImages shown = null;
        // The loop keeps the last ConciergeImages in the fragment list; it stays null if none was
        // added.
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof ConciergeImages) shown = (ConciergeImages) f;
        ViewGroup thumbs = shown.getDialog().findViewById(R.id.imageContainerLL);
        assertEquals(2, thumbs.getChildCount()); // the two item photos the rider sent (img3, img4 "none")

        Trip.push(4006, "");
        Stub.await(() -> "Riding to deliver".equals(label(R.id.label3)));
        // Push 4006 stores status 257.
        assertEquals(257, new SharedPreferencesHandler(home).readRideStatus().rideSatus);
    }
}
