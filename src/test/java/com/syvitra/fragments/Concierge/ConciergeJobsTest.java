/*
 * Books a pick and drop from Home's quick link, choosing both places through the place-search
 * screen. pick() feeds a search result back to Home and rebuilds the booking screen's view so it
 * reads the new place. screen() looks views up on the current view each time. Trip.booked reuses
 * both helpers.
 */
package com.syvitra.fragments.Concierge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;


import com.google.android.gms.maps.model.LatLng;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.activities.RiderAllotment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Book a pick and drop from Home's quick link, with the fare estimate first. */
@RunWith(RobolectricTestRunner.class)
public class ConciergeJobsTest {

    /** What the autocomplete screen returns for a picked place; Home then resumes. */
    static void pick(Home home, int field, String name, String address, double lat, double lon) {
        // Tapping an address field starts the place search for a result, which the next line takes
        // from Home's shadow.
        ConciergeBooking.getInstance().getView().findViewById(field).performClick();
        Intent search = shadowOf(home).getNextStartedActivityForResult().intent;
        // The result carries the extras the booking screen reads back: name, address and a LatLng.
        shadowOf(home).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("places.name", name)
                .putExtra("places.address", address).putExtra("places.latlng", new LatLng(lat, lon)));
        // back from the search screen the booking screen resumes
        ConciergeBooking screen = ConciergeBooking.getInstance();
        // commitNow runs each transaction at once. Detach destroys the fragment's view and attach
        // rebuilds it, so views found before pick() are stale afterwards.
        home.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
    }

    /**
     * Views are looked up on the view that exists now, because pick() replaces it.
     */
    static android.view.View screen(int id) {
        return ConciergeBooking.getInstance().getView().findViewById(id);
    }

    @Test
    public void pickAndDropIsEstimatedThenBookedAndWaitsForARider() throws Exception {
        Home home = Stub.home();
        com.syvitra.fragments.BikxielHome.getInstance().getView().findViewById(R.id.pickDropQL).performClick();
        Stub.await(() -> ConciergeBooking.getInstance().getView() != null);
        pick(home, R.id.pickUpAddress, "Rajiv Chowk", "Rajiv Chowk, Connaught Place, New Delhi", 28.6328, 77.2197);
        pick(home, R.id.droppingAddress, "India Gate", "India Gate, Rajpath, New Delhi", 28.6129, 77.2295);
        // Waits for a request whose path contains "json" and for the cost field to be filled; only
        // then are both estimates on screen.
        Stub.await(() -> Stub.requests("json").length() > 0 && ((EditText) screen(R.id.estematedCost)).length() > 0);

        // 2.4 km as the crow flies, 1.3 times that by road: within the concierge card's 100 km, so its flat 60
        assertEquals("\u20b9 60/-", ((EditText) screen(R.id.estematedCost)).getText().toString());
        // 2.4 km times 1.3 is 3.12, shown to one decimal as 3.1 km.
        assertEquals("3.1 km", ((EditText) screen(R.id.estimatedDistance)).getText().toString());
        screen(R.id.confirmBooking).performClick();
        // Confirming the booking finishes Home.
        Stub.await(home::isFinishing);

        // The first booking request carries the drop address and the pickup latitude as strings.
        JSONObject sent = Stub.requests("book_ride_new4_test.php").getJSONObject(0).getJSONObject("params");
        assertEquals("India Gate, Rajpath, New Delhi", sent.getString("end_address"));
        assertEquals("28.6328", sent.getString("start_lat"));
        // After booking, the stored ride has status 252 and id PD00001, and RiderAllotment is
        // started next.
        assertEquals(252, new SharedPreferencesHandler(home).readRideStatus().rideSatus);
        assertEquals("PD00001", new SharedPreferencesHandler(home).readRideStatus().rideID);
        assertEquals(RiderAllotment.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
