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

/** Jobs 1-2: browse a category's merchants and order from a catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DeliveryJobsTest {

    @Test
    public void browseMerchantsSearchAndOpenOne() throws Exception {
        Home home = Run.home();
        Run.category(home, 102);
        Run.shows(home, "Daily Needs Store");
        assertEquals("102", Run.last("home_screens.php").getString("type"));
        assertNotNull(Run.find(home, "Redeem")); // the offers strip
        Run.tap(home, "Daily Needs Store");
        Run.shows(home, "Mustard Oil");
        assertEquals("M0003", Run.last("t_new.php").getString("merchant_id"));
    }

    @Test
    public void orderFromTheCatalogueAndTrackItToTheBill() throws Exception {
        Home home = Run.home();
        Run.orderMustardOil(home, R.id.cashCL);
        org.json.JSONObject book = Run.last("book_ride_new4_test.php");
        assertEquals("M0003", book.getString("merchant_id"));
        assertEquals("1", book.getString("payment_mode"));
        Run.await(() -> Run.status(home).rideSatus == 155);
        String id = Run.status(home).rideID;
        Run.shows(home, "Order Number: " + id);
        for (int s : new int[]{155, 156, 157, 158, 159, 160}) {
            Run.next(id);
            Run.poll(home);
            assertEquals(s, Run.status(home).rideSatus);
        }
        assertEquals("300.00", Run.status(home).grand_total); // 2 x 150; the customer's free delivery waives the charge
    }
}
