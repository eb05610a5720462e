/*
 * Runs a full medicines order: it opens the medical category and a chemist, checks the header
 * icon, and photographs a prescription. It then adds an item and books with cash. It checks the
 * catalogue request, the booking request's merchant, list and base64 image, and that the order
 * number shown matches the stored ride id once status 155 is reached.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Order medicines with a photographed prescription. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MedicinesJobsTest {

    @Test
    public void orderMedicinesWithAPrescription() throws Exception {
        Home home = Run.home();
        Run.category(home, 100);
        Run.tap(home, "Central Chemists");
        ImageView icon = (ImageView) Run.byId(home, R.id.categoryImage); // the header's category icon
        assertNotNull(icon.getDrawable());
        // The shadow records which resource id the drawable came from, so this pins the icon to
        // ic_medical.
        assertEquals(R.drawable.ic_medical, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // the first category, "Non OTC", takes a photographed prescription
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Run.photographPrescription(home).getAction());
        Run.tap(home, "Pain relief");
        Run.shows(home, "Paracetamol 500");
        // The catalogue request is the one that carries the merchant id.
        assertEquals("M0001", Run.last("t_new.php").getString("merchant_id"));
        Run.tapId(home, R.id.addToCart);
        // The cart opens and closes before the merchant picture's reply arrives, which the later
        // steps must survive.
        Run.byId(home, R.id.confirmOrderCL).performClick(); // the cart, closed before the merchant's picture comes
        // Runs pending main-looper tasks without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        Run.byId(home, R.id.close).performClick();
        Stub.settle();
        Run.tapId(home, R.id.confirmOrderCL);
        Run.tapId(home, R.id.confirmBooking);
        Run.tapId(home, R.id.cashCL);
        Run.tapId(home, R.id.confirmBT);
        JSONObject book = Run.last("book_ride_new4_test.php");
        assertEquals("M0001", book.getString("merchant_id"));
        assertTrue(book.getString("wish_list").contains("P1001-15"));
        // The prescription is the 40x60 bitmap that photographPrescription returns to Home, sent
        // encoded, so its text runs well past 100 characters.
        assertTrue(book.optString("image").length() > 100); // the prescription, base64
        Run.await(() -> Run.status(home).rideSatus == 155);
        // The shown order number is checked against the rideID stored with status 155.
        Run.shows(home, "Order Number: " + Run.status(home).rideID);
    }
}
