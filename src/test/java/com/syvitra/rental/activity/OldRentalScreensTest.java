/*
 * Starts the listings and available_listings activities the way the platform would after a login,
 * with Stub answering their requests, and checks what their lists show and what a tap does.
 * laidOut serves both halves: it waits for an adapter, then forces a measure and layout so the
 * rows exist as child views. The browse half shows the home fragment first and waits until it has
 * stored the available list before building available_listings.
 */
package com.syvitra.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.TestHost;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.fragments.home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older rental app's activities, declared in the manifest, started as Android starts them after a login. */
@RunWith(RobolectricTestRunner.class)
public class OldRentalScreensTest {

    /**
     * A RecyclerView creates no row views until it is measured and laid out, so without these two
     * calls getChildAt would return null. The wait comes first because the adapter is only set
     * once the stubbed reply has been handled.
     */
    private static RecyclerView laidOut(RecyclerView grid) {
        Stub.await(() -> grid.getAdapter() != null);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void theOwnersVehiclesAndTheAvailableListingsShowAndATapOpensOrSelects() {
        Stub.home();
        // the owner's vehicles, asked for the logged-in member
        listings mine = Robolectric.buildActivity(listings.class).setup().get();
        RecyclerView list = laidOut(mine.findViewById(R.id.explore));
        // The first request logged for update_vehicleList.php must carry the logged-in member,
        // CUS00001, as member_id.
        assertEquals("CUS00001", Stub.requests("update_vehicleList.php").optJSONObject(0).optJSONObject("params").optString("member_id"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("HR 26 CK 5678", ((TextView) list.getChildAt(1).findViewById(R.id.vnum)).getText().toString());
        // Tapping the first row both starts vehicle_details and stores that row's vehicle, V0101,
        // in the rental preferences.
        list.getChildAt(0).performClick();
        assertEquals(vehicle_details.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertEquals("V0101", new SharedPreferenceHandler(mine).readVehicleDetails().vehicle_ID);
        mine.findViewById(R.id.button_addVehicle).performClick();
        assertEquals(add_vehicle.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        // the free listings kept by the rental home, shown as a grid; a tap selects one
        TestHost host = TestHost.show(new home());
        // The browse screen is built only after home has written the available list as a JSON
        // array of objects, text starting with [{.
        Stub.await(() -> new SharedPreferenceHandler(host).readavailableList().available_list.startsWith("[{"));
        available_listings browse = Robolectric.buildActivity(available_listings.class).setup().get();
        RecyclerView grid = laidOut(browse.findViewById(R.id.explore));
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        // Tapping the first grid cell stores its listing, L102, as the current listing.
        assertEquals("L102", new SharedPreferenceHandler(browse).readListingDetails().listing_ID);
    }
}
