/*
 * Checks the rental tab's two lists. Home's Book button must open the listings with the booked one
 * left out, and the current bookings screen must show only the booking still open. The stored
 * status is set to 5100 by hand before Book is tapped. The bookings screen is reached by calling
 * doFragmentToggle(50003) directly. filled() waits until a list exists and has its adapter.
 */
package com.syvitra.rental;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On the rental tab, Home's "Book" opens the rental home's listings; then the current bookings (50003). */
@RunWith(RobolectricTestRunner.class)
public class RentalHomeJobsTest {

    static RecyclerView filled(Home home, int id) {
        // Both parts of the condition are needed: the view may be missing at first, and once it
        // exists it may not have an adapter yet.
        Stub.await(() -> home.findViewById(id) != null && ((RecyclerView) home.findViewById(id)).getAdapter() != null);
        return home.findViewById(id);
    }

    @Test
    public void bookActionOpensTheRentalHomeThenCurrentBookings() throws Exception {
        Home home = Stub.home();
        home.findViewById(R.id.rentalIV).performClick();
        Stub.await(() -> home.findViewById(R.id.pickUpAddress) != null);
        // the stored status turns 5100 only when a pickup comes back from the places picker
        // (Rental_Booking_Top.onActivityResult), whose result can't be built offline; and Home
        // hides "Book" at 5100 (see the report): the status as the picker leaves it, the button's own listener
        SharedPreferencesHandler prefs = new SharedPreferencesHandler(home);
        com.syvitra.DataModels.RideStatusData status = prefs.readRideStatus();
        status.rideSatus = 5100;
        // The status must be saved before the tap, because the Book listener works from the stored
        // status.
        prefs.saveRideStatus(status);
        home.findViewById(R.id.book).performClick();
        RecyclerView listings = filled(home, R.id.listingsRV);
        // Of three listings, the one booked in the stored window is left out, leaving 2.
        assertEquals(2, listings.getAdapter().getItemCount()); // 3 listings; the stored window holds RT5001, booked on L101

        // 50003: nothing in the app opens it (see the report); the status Home shows it for
        home.doFragmentToggle(50003);
        RecyclerView bookings = filled(home, R.id.bookingsRV);
        assertEquals(1, bookings.getAdapter().getItemCount()); // RT5001 booked; RT5002 is completed
        JSONArray asked = Stub.requests("current_bookings.php");
        // The bookings request must carry the customer's id as member_id.
        assertEquals("CUS00001", asked.getJSONObject(0).getJSONObject("params").getString("member_id"));
    }
}
