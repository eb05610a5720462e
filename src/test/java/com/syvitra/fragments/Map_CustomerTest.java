/*
 * Robolectric test that shows Map_Customer in a TestHost where no map ever becomes ready, then
 * drives it with a location and two local broadcasts: a pickup/drop and a booking-initiated. It
 * checks that the booking passes on the ride status saved in shared preferences, which the host
 * records in its toggles list.
 */
package com.syvitra.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.TestHost;
import com.syvitra.Utills.SharedPreferencesHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class Map_CustomerTest {

    /** No map becomes ready here: map work is kept, and a booking still reaches its saved status. */
    @Test
    public void beforeTheMapIsReadyABookingHandsOnTheSavedStatus() {
        Map_Customer map = Map_Customer.getInstance();
        TestHost host = TestHost.show(map);
        try {
            Location here = new Location("gps");
            here.setLatitude(28.6139);
            here.setLongitude(77.2090);
            // No map is ready yet, so this call has to return without throwing for the test to
            // reach the broadcasts.
            map.animateToCurrentLocation(here);

            Intent pickup = new Intent("com.syvitra.madhatters.ACTION_NEW_RIDE_PICKUP_DROP");
            pickup.putExtra("type", 1002);
            pickup.putExtra("lat", 28.6139);
            pickup.putExtra("lon", 77.2090);
            LocalBroadcastManager.getInstance(host).sendBroadcast(pickup);

            // Status 153 is written to preferences before the booking broadcast, so the single
            // toggle the host records has to come from the stored value.
            RideStatusData status = new SharedPreferencesHandler(host).readRideStatus();
            status.rideSatus = 153;
            new SharedPreferencesHandler(host).saveRideStatus(status);
            Intent booked = new Intent("com.syvitra.madhatters.ACTION_RIDE_BOOKING_INITIATED");
            booked.putExtra("rideID", "B1001");
            LocalBroadcastManager.getInstance(host).sendBroadcast(booked);
            // LocalBroadcastManager delivers on the main looper, so idling it runs the receivers
            // before the assertion.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Collections.singletonList(153), host.toggles);
        } finally {
            // Removing the fragment in finally detaches it from the host even when the assertion
            // fails.
            host.getSupportFragmentManager().beginTransaction().remove(map).commitNow();
        }
    }
}
