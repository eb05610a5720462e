/*
 * Orders mustard oil with cash and checks what the booking request sends: merchant M0003, payment
 * mode "1" and a deducted free delivery. The server then reports no free deliveries left. Each
 * step of the delivery must store the next status, from 155 to 160, and the bill's total is
 * checked at the end.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Order from a merchant's catalogue, track the delivery to its bill. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class OrderJobsTest {

    @Test
    public void orderFromTheCatalogueAndTrackItToTheBill() throws Exception {
        Home home = Run.home();
        // Orders with the cash option; Run.last reads what the booking sent.
        Run.orderMustardOil(home, R.id.cashCL);
        org.json.JSONObject book = Run.last("book_ride_new4_test.php");
        assertEquals("M0003", book.getString("merchant_id"));
        assertEquals("1", book.getString("payment_mode"));
        // booked with the customer's one free delivery: used up
        assertEquals("true", book.getString("should_deduct_free_delivery"));
        assertEquals(0, new org.json.JSONObject(Stub.get("/freerides.php?member_id=CUS00001&service=Hyperlocal")).getInt("rides"));
        Run.await(() -> Run.status(home).rideSatus == 155);
        String id = Run.status(home).rideID;
        Run.shows(home, "Order Number: " + id);
        // Each round moves the order one step and polls, so each status in turn must be stored.
        for (int s : new int[]{155, 156, 157, 158, 159, 160}) {
            Run.next(id);
            Run.poll(home);
            assertEquals(s, Run.status(home).rideSatus);
        }
        assertEquals("300.00", Run.status(home).grand_total); // 2 x 150; the customer's free delivery waives the charge
    }
}
