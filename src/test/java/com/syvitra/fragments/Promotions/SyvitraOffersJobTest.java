/*
 * Drives Home under Robolectric until the offers dialog appears. It checks the size of the offers
 * list, then checks that tapping the first banner moves the app into manual ride booking with ride
 * status 103.
 */
package com.syvitra.fragments.Promotions;

import static org.junit.Assert.assertEquals;


import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.fragments.Ride.Ride_Booking_Manual;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Offers (218): opened once by Home when offers come; a banner jumps to its service. */
@RunWith(RobolectricTestRunner.class)
public class SyvitraOffersJobTest {

    @Test
    public void theFreeRideBannerOpensRideBooking() {
        Home home = Stub.home();
        Stub.settle();
        SyvitraOffers offers = Shown.screen(home, SyvitraOffers.class);
        RecyclerView list = offers.getDialog().findViewById(R.id.notificationsRV);
        // The rows are read through getChildAt, which returns views only after the RecyclerView
        // has been laid out.
        Shown.layout(list);
        // the seeded customer has 2 free rides and 1 free delivery, no free pick & drop; and
        // Central Chemists (within reach) has an offer
        assertEquals(3, list.getAdapter().getItemCount());

        assertEquals("", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.detailsTV)).getText().toString()); // set by nothing
        list.getChildAt(0).findViewById(R.id.bannerIV).performClick();
        Shown.screen(home, Ride_Booking_Manual.class);
        // The ride status read back from shared preferences shows that the banner click reached
        // the ride booking flow, not just that its fragment was shown.
        assertEquals(103, new SharedPreferencesHandler(home).readRideStatus().rideSatus);
    }
}
