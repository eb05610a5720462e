/*
 * Fills in the wishlist form on an Order Now confirmation with two rows, books the delivery, and
 * reads the list back on the tracking screen. It checks a quantity counter pushed past ten and
 * units chosen by spinner position. It also checks the JSON list sent with
 * checkresponse_new_test.php, and the tracking sheet's rows and total once a rider takes the
 * booking.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.activities.RiderAllotment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A written shopping list attached to an "Order Now" delivery and booked with it; seen again from the tracking screen (170). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class WishlistJobsTest {

    @Test
    public void writeAListBookWithItAndSeeIt() throws Exception {
        Home home = Run.home();
        Run.orderNowToIndiaGate(home);
        Run.tapId(home, R.id.myWishlist);
        ViewGroup rows = (ViewGroup) Run.byId(home, R.id.itemListLL);
        ((EditText) rows.getChildAt(0).findViewById(R.id.itemName)).setText("Basmati Rice");
        // Each plus tap raises the first row's count from its starting 1, so ten taps give 11.
        for (int i = 0; i < 10; i++) Run.tapId(home, R.id.plusBT); // 11: more than the ten quantities the form lists
        assertEquals("11", ((TextView) rows.getChildAt(0).findViewById(R.id.quantityTV)).getText().toString());
        ((Spinner) rows.getChildAt(0).findViewById(R.id.spinnerUnits)).setSelection(1); // Kg
        // addContRR appends a second row, which is read below as child 1 of itemListLL.
        Run.tapId(home, R.id.addContRR);
        ((EditText) rows.getChildAt(1).findViewById(R.id.itemName)).setText("Milk");
        ((Spinner) rows.getChildAt(1).findViewById(R.id.spinnerUnits)).setSelection(3); // L
        Run.tapId(home, R.id.confirmWishlist);

        RiderAllotment waiting = Run.waiting(home); // booked (153): Home hands over to the allotment screen
        // The drop was picked through the place search, and the booking request sends
        // is_from_google as "true".
        assertEquals("true", Run.last("book_ride_new4_test.php").getString("is_from_google"));
        String sent = Run.last("checkresponse_new_test.php").getString("wish_list");
        // Milk was never incremented, so it goes out with itemCount 1; each unit is sent as the
        // text of the chosen spinner entry.
        assertEquals("[{\"itemName\":\"Basmati Rice\",\"itemCount\":11,\"itemQuantityUnit\":\"Kg\"},"
                + "{\"itemName\":\"Milk\",\"itemCount\":1,\"itemQuantityUnit\":\"L\"}]", sent);

        Home tracking = Run.tracking(waiting, home, Run.status(home).rideID); // a rider near the pickup takes it
        // The status is read through the first Home's preferences, which the tracking Home shares.
        assertEquals(157, Run.status(home).rideSatus);
        Run.tapId(tracking, R.id.createWishList);
        Run.shows(tracking, "Basmati Rice(Kg)");
        Run.shows(tracking, "Quantity: 11");
        assertEquals(2, ((RecyclerView) Run.byId(tracking, R.id.wishListRV)).getAdapter().getItemCount()); // the milk row below it
        // The total adds up quantities rather than rows: 11 + 1 = 12.
        assertEquals("12", ((TextView) Run.byId(tracking, R.id.totalItems)).getText().toString());
    }
}
