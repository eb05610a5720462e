/*
 * Checks the booking sheet's rate card and fare estimate in turn. Each opens from a button on the
 * booking sheet and shows figures from the rate and from the distance lookup. Each must close back
 * to the booking sheet before the next one is opened.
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

/** The confirm sheet's rate card (202) and fare estimate (203), each closing back to it (103). */
@RunWith(RobolectricTestRunner.class)
public class RideEstimateJobTest {

    @Test
    public void rateCardAndEstimate() throws Exception {
        Home home = toIndiaGate();
        view(sheet(home, Ride_Booking_Manual.class), R.id.rateCard).performClick();
        Stub.await(() -> sheet(home, RateCard.class) != null);
        RateCard card = sheet(home, RateCard.class);
        // A flat fare covers the first 2 km, then a per-km rate applies; the estimate below is
        // built from these figures.
        assertEquals("₹ 25", text(card, R.id.flatTV));
        assertEquals("For first 2 KMs", text(card, R.id.flatLbl));
        assertEquals("₹ 6/Km", text(card, R.id.distanceTV));
        view(card, R.id.close).performClick();
        Stub.await(() -> sheet(home, Ride_Booking_Manual.class) != null);

        view(sheet(home, Ride_Booking_Manual.class), R.id.rideEstimate).performClick();
        Stub.await(() -> sheet(home, RideEstimate.class) != null && text(sheet(home, RideEstimate.class), R.id.estimatedTime).length() > 0);
        RideEstimate estimate = sheet(home, RideEstimate.class);
        // The first request recorded under json is the distance lookup, and its origins and
        // destinations are sent as latitude,longitude.
        JSONObject asked = Stub.requests("json").getJSONObject(0).getJSONObject("params");
        assertEquals("28.6315,77.2167", asked.getString("origins"));
        assertEquals("28.6129,77.2295", asked.getString("destinations"));
        // 3.1 km by road, a part km charged whole: 25 for the first 2 km + 2 x 6
        assertEquals("3.1 km", text(estimate, R.id.estimatedDistance));
        assertEquals("9 mins", text(estimate, R.id.estimatedTime));
        // The cost is shown with one decimal and a trailing /-.
        assertEquals("₹ 37.0/-", text(estimate, R.id.estematedCost));
        view(estimate, R.id.close).performClick();
        // Closing must return to the booking sheet, as it did after the rate card.
        Stub.await(() -> sheet(home, Ride_Booking_Manual.class) != null);
    }
}
