/*
 * Follows a medicines order through Run's helpers: it photographs a prescription, adds an item,
 * then discards the prescription row in the cart. After a pause and resume like a lock and unlock,
 * the cart must still count one item. The final booking must go out with has_image "false".
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.syvitra.R;
import com.syvitra.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** A prescription discarded in the cart stays out of the cart and of the order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MedicinesDiscardTest {

    @Test
    public void aDiscardedPrescriptionStaysOut() throws Exception {
        Home home = Run.home();
        Run.category(home, 100);
        Run.tap(home, "Central Chemists");
        Run.photographPrescription(home);
        Run.tap(home, "Pain relief");
        Run.tapId(home, R.id.addToCart);
        Run.tapId(home, R.id.confirmOrderCL);
        // Climbs from the matching text to the first ancestor that holds a minusBT, which is the
        // row's discard button.
        View row = Run.find(home, "Non-OTC"); // the prescription's row: its "x" discards it
        while (row.findViewById(R.id.minusBT) == null) row = (View) row.getParent();
        row.findViewById(R.id.minusBT).performClick();
        Run.tapId(home, R.id.close); // the cart
        Instrumentation front = InstrumentationRegistry.getInstrumentation();
        front.callActivityOnPause(home); // the phone locked and unlocked
        front.callActivityOnResume(home);
        // Instrumentation's resume does not reach Home's fragments; calling onPostResume does, as
        // Run.photographPrescription also does.
        ReflectionHelpers.callInstanceMethod(home, "onPostResume");
        // Lets work posted during the resume run, with the clock moved forward, before the count
        // is read.
        Run.await(() -> true);
        assertEquals("1 item in cart", ((TextView) Run.byId(home, R.id.itemCount)).getText().toString());
        Run.tapId(home, R.id.confirmOrderCL);
        Run.tapId(home, R.id.confirmBooking);
        Run.tapId(home, R.id.cashCL);
        Run.tapId(home, R.id.confirmBT);
        // The last booking request's params are read from the stub's log of calls to that
        // endpoint.
        assertEquals("false", Run.last("book_ride_new4_test.php").getString("has_image"));
    }
}
