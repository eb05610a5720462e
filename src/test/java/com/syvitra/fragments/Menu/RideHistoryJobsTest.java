/*
 * Books a ride through Stub's booking endpoint, then opens RideHistory from the hyperlocalIV tab
 * and checks the single row: ride id, Booked status, destination and today's date. Switching the
 * status filter to index 2 has to send a new history request with status Cancelled and empty the
 * list. Switching back to index 0 restores the row. A tap on the row sends chkhistory.php for that
 * booking, and the container returns to BikxielHome.
 */
package com.syvitra.fragments.Menu;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.fragments.BikxielHome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ride and booking history (212) from the bottom tab's history icon. */
@RunWith(RobolectricTestRunner.class)
public class RideHistoryJobsTest {

    @Test
    public void theHistoryListsTodaysRideFiltersByStatusAndRefreshesIt() throws Exception {
        Home home = Stub.home();
        // a ride booked today (the customer's booking, as the ride screens send it)
        String ride = new JSONObject(Stub.get("/book_ride_new2.php?customer_id=CUS00001&start_lat=28.6315&start_lon=77.2167"
                + "&start_address=Connaught+Place&end_lat=28.6129&end_lon=77.2295&end_address=India+Gate")).getString("ride_id");

        home.findViewById(R.id.hyperlocalIV).performClick();
        Stub.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.containerHome) instanceof RideHistory);
        Fragment history = home.getSupportFragmentManager().findFragmentById(R.id.containerHome);
        RecyclerView list = history.getView().findViewById(R.id.rideHistoryRV);
        // Waits for both an adapter and exactly one laid-out row, so getChildAt(0) is the booked
        // ride.
        Stub.await(() -> list.getAdapter() != null && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("RideID: " + ride, ((TextView) row.findViewById(R.id.rideIdTv)).getText().toString());
        assertEquals("Booked", ((TextView) row.findViewById(R.id.statusTV)).getText().toString());
        assertEquals("To: India Gate", ((TextView) row.findViewById(R.id.endTV)).getText().toString());
        // The row's date has to equal today formatted as dd-MM-yyyy in Locale.US.
        assertEquals(new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US).format(new java.util.Date()),
                ((TextView) row.findViewById(R.id.dateTV)).getText().toString());

        // the status filter: none of today's bookings is cancelled
        int sent = Stub.requests("ride_history_customer.php").length();
        ((Spinner) history.getView().findViewById(R.id.statusFilter)).setSelection(2);
        // The request count taken just before setSelection lets this wait tell a new filter
        // request apart from the first page load; it also waits for the list to empty.
        Stub.await(() -> Stub.requests("ride_history_customer.php").length() > sent && list.getAdapter().getItemCount() == 0);
        JSONArray asked = Stub.requests("ride_history_customer.php");
        // The last recorded request is the one the filter sent, and index 2 sends status
        // Cancelled.
        assertEquals("Cancelled", asked.getJSONObject(asked.length() - 1).getJSONObject("params").getString("status"));
        ((Spinner) history.getView().findViewById(R.id.statusFilter)).setSelection(0);
        // Index 0 brings the booked row back.
        Stub.await(() -> list.getChildCount() == 1);

        // a tap asks for the booking's latest update; there is one (its rider is allotted): back home
        list.getChildAt(0).performClick();
        Stub.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.containerHome) instanceof BikxielHome);
        assertEquals(ride, Stub.requests("chkhistory.php").getJSONObject(0).getJSONObject("params").getString("booking_id"));
    }
}
