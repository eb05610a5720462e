package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 4: the fixed store catalogue of "Direct Booking", up to its cart (which has no pickup to book from). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DirectBookingJobsTest {

    @Test
    public void bookFromTheStoreCatalogue() throws Exception {
        Home home = Run.home();
        Run.category(home, 102); // HyperlocalHome: its Direct Booking button (Home's own has no listener)
        Run.shows(home, "Daily Needs Store");
        Run.tapId(home, R.id.directBooking);
        Run.shows(home, "Butter");
        assertEquals("bhm00001", Run.last("t_new.php").getString("merchant_id"));
        Run.tapId(home, R.id.addToCart);
        Run.tapId(home, R.id.confirmOrderCL);
        Run.await(() -> Run.status(home).End_address.contains("Connaught Place")); // the drop: where the phone is
        Run.tapId(home, R.id.confirmBooking);
        // nothing in direct booking stores a pickup (the store's address), so the cart refuses to book
        assertEquals("", Run.status(home).Start_address);
        assertEquals(0, Stub.requests("book_ride_new4_test.php").length());
    }
}
