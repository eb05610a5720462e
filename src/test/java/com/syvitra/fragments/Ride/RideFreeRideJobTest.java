/*
 * Follows a booked ride to its invoice and pays with the free-ride tile instead of money. The
 * invoice must show two free rides left. The usefreeride call must carry this ride's id and the
 * customer's id, and the stored status must end at 700.
 */
package com.syvitra.fragments.Ride;

import static com.syvitra.fragments.Ride.RideSteps.*;
import static org.junit.Assert.assertEquals;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A short ride (within 3 km) paid with one of the customer's free rides, then the rating sheet (700). */
@RunWith(RobolectricTestRunner.class)
public class RideFreeRideJobTest {

    @Test
    public void payWithAFreeRide() throws Exception {
        Home home = bookToIndiaGate();
        RideInvoice invoice = rideToInvoice(home);
        // The free-ride count is read from the invoice before the tap.
        assertEquals("2", text(invoice, R.id.freerideCount));
        view(invoice, R.id.freerides_layer).performClick();
        Stub.await(() -> sheet(home, RateRide.class) != null);
        // Only the first recorded usefreeride call is checked.
        JSONObject sent = Stub.requests("usefreeride_test.php").getJSONObject(0).getJSONObject("params");
        assertEquals(rideId(home), sent.getString("ride_id"));
        assertEquals("CUS00001", sent.getString("member_id"));
        assertEquals(700, status(home));
    }
}
