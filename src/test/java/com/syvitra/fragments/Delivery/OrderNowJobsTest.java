/*
 * Books an Order Now delivery through Run's helpers and checks the stored drop address, the
 * booking request's drop latitude and merchant, the booking id, and that the next step on that id
 * is accepted.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;

import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "Order Now" from the delivery tab: a drop point from the place search, confirmed and booked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class OrderNowJobsTest {

    @Test
    public void orderAPickupAndDropBetweenTwoAddresses() throws Exception {
        Home home = Run.home();
        String id = Run.orderNow(home);
        assertEquals("India Gate, Rajpath, New Delhi", Run.status(home).End_address);
        JSONObject sent = Run.last("book_ride_new4_test.php");
        assertEquals("28.6129", sent.getString("end_lat"));
        // optString gives "" both when merchant_id is missing and when it is sent empty, so either
        // one passes.
        assertEquals("", sent.optString("merchant_id"));
        assertEquals("DEL00001", id);
        Run.next(id); // a rider near the pickup takes it
    }
}
