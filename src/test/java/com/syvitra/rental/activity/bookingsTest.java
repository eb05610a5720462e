/*
 * Hosts the bookings fragment in TabHost after Stub.home and waits for the member's vehicle list.
 * It lays the grid out so its rows exist, then checks the request and the second row's vehicle
 * number.
 */
package com.syvitra.rental.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.rental.fragments.bookings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older rental app's bookings tab: the logged-in member's vehicles (nothing in the app hosts the tab). */
@RunWith(RobolectricTestRunner.class)
public class bookingsTest {

    @Test
    public void theMembersVehiclesAreListed() throws Exception {
        Stub.home();
        TabHost host = TabHost.show(new bookings());
        RecyclerView grid = host.findViewById(R.id.data_explore);
        Stub.await(() -> grid.getAdapter() != null);
        // Without this measure and layout the RecyclerView has no row views, and getChildAt(1)
        // would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals("CUS00001", Stub.requests("update_vehicleList.php").getJSONObject(0).getJSONObject("params").getString("member_id"));
        assertEquals(2, grid.getAdapter().getItemCount());
        // The second row is HR 26 CK 5678, the same order the listings screen shows.
        assertEquals("HR 26 CK 5678", ((TextView) grid.getChildAt(1).findViewById(R.id.vnum)).getText().toString());
    }
}
