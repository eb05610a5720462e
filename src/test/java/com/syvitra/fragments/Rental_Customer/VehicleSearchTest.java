/*
 * Checks that the customer's vehicle search, given a stored booking window and pickup point, lists
 * only the vehicles free near that point. The helper stores the search data, shows the screen and
 * waits for its list. The test then reads back the list, its count label and the recorded
 * availability request.
 */
package com.syvitra.fragments.Rental_Customer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.syvitra.DataModels.RentalBookingData;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleSearchTest {

    /** Connaught Place, from an hour from now for two hours. */
    static RecyclerView searchFromConnaughtPlace(VehicleSearch screen) {
        Stub.reset();
        // Picasso's provider must be set up under Robolectric before the screen loads any vehicle
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        RentalBookingData search = new RentalBookingData();
        search.pickLat = 28.6315;
        search.pickLon = 77.2167;
        // 3600000 ms is one hour and 7200000 ms is two hours, so with now at 0 the window runs
        // from 3,600,000 to 10,800,000.
        search.startTime = System.currentTimeMillis() + 3600000;
        search.endTime = search.startTime + 7200000;
        // The window is stored before the screen is shown, because the search under test reads it
        // from there.
        Rental_Booking_Top.setData(search);
        TestHost.show(screen);
        RecyclerView list = screen.getView().findViewById(R.id.vehicleRV);
        // Waiting for the adapter ensures that callers get the filled list rather than a list that
        // is not yet set up.
        Stub.await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void listsTheVehiclesFreeNearThePickupForTheStoredWindow() throws Exception {
        VehicleSearch screen = new VehicleSearch();
        RecyclerView list = searchFromConnaughtPlace(screen);

        // the two at the Connaught Place hub and the car in Lajpat Nagar; not the Saket hub's (too far)
        // nor the sedan listed for 2023 only
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("3 vehicles available", ((TextView) screen.getView().findViewById(R.id.searchTV)).getText().toString());
        // The longitude is compared as the exact string sent, so the request must carry the pickup
        // point unchanged.
        assertEquals("77.2167", Stub.requests("rental_available_vehicles.php").getJSONObject(0).getJSONObject("params").getString("booking_lon"));
    }
}
