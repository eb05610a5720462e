/*
 * Books from the Direct Booking catalogue in category 102. The first attempt runs right after
 * login, with no stored pickup address, so confirming sends nothing. Tapping the stall icon opens
 * "Order Now", which stores the phone's location as the pickup. The second attempt then books,
 * with both addresses near the phone. noMadeUpWords checks the header and cart views after each
 * screen opens.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The fixed store catalogue of "Direct Booking" and its cart. The cart books only with a
 * pickup stored before (nothing in direct booking stores one): refused after a fresh login, booked
 * once the "Order Now" sheet has stored the phone's location as its pickup.
 */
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
        // The catalogue header has just opened here.
        noMadeUpWords(home);
        assertEquals("bhm00001", Run.last("t_new.php").getString("merchant_id"));
        Run.tapId(home, R.id.addToCart);
        Run.tapId(home, R.id.confirmOrderCL);
        Run.await(() -> Run.status(home).End_address.contains("Connaught Place")); // the drop: where the phone is
        noMadeUpWords(home);
        Run.tapId(home, R.id.confirmBooking);
        // No pickup stored yet: the start address is still empty and no booking request was sent.
        assertEquals("", Run.status(home).Start_address);
        assertEquals(0, Stub.requests("book_ride_new4_test.php").length());

        Run.tapId(home, R.id.close); // the cart
        Run.tapId(home, R.id.close); // the catalogue, back to the category's merchants
        // The status is polled until the start address is filled, so the pickup is stored before
        // the catalogue is reopened.
        Run.tapId(home, R.id.stallIV); // "Order Now" opens with the phone's location as its pickup
        Run.await(() -> !Run.status(home).Start_address.isEmpty());
        Run.category(home, 102);
        Run.tapId(home, R.id.directBooking);
        Run.tapId(home, R.id.confirmOrderCL);
        Run.tapId(home, R.id.confirmBooking);
        // Pickup and drop both come from the phone's location, so both addresses match.
        JSONObject booked = Run.last("book_ride_new4_test.php");
        assertTrue(booked.getString("start_address").contains("Connaught Place"));
        assertTrue(booked.getString("end_address").contains("Connaught Place"));
        // After booking, the status is 153 and Home finishes on its way to RiderAllotment.
        Run.await(() -> Run.status(home).rideSatus == 153 && home.isFinishing()); // on to RiderAllotment
        // The cart's items are stored with the booking in the ride status.
        assertTrue(Run.status(home).wishListStr.contains("Butter")); // the cart, kept with the booking
    }

    /** The header's and the cart's views that the code never fills show no placeholder words. */
    private static void noMadeUpWords(Home home) {
        // Passing the word as the assert message names the first placeholder found.
        for (String word : new String[]{"Merchant name", "Merchant address", "Distance", "Discount"}) assertNull(word, Run.find(home, word));
    }
}
