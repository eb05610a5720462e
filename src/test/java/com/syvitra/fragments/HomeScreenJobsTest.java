/*
 * Starts Home after a login and checks the home tab. BikxielHome's view sits in Home's container,
 * the home_screens.php request carries the saved latitude, and the merchant grid and the offer
 * pager hold three entries each. Typing in the merchant search filters the grid, and clearing it
 * brings the full grid back.
 */
package com.syvitra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.activities.Login;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The home screen after a login. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenJobsTest {

    @Test
    public void theHomeScreenShowsWhatIsNearTheSavedLocation() throws Exception {
        Home home = Stub.home();
        BikxielHome screen = BikxielHome.getInstance();
        // Waits until BikxielHome has a view and its merchant grid has an adapter, so the checks
        // below see the loaded home data.
        Stub.await(() -> screen.getView() != null && ((RecyclerView) screen.getView().findViewById(R.id.merchantRV)).getAdapter() != null);

        assertSame(home.findViewById(R.id.containerHome), screen.getView().getParent());
        JSONObject sent = Stub.requests("home_screens.php").getJSONObject(0).getJSONObject("params");
        assertEquals(28.6315, sent.getDouble("lat"), 1e-6);
        RecyclerView grid = screen.getView().findViewById(R.id.merchantRV);
        // the verticals of the three merchants within reach of Connaught Place, and the offer banners
        // (free ride, free delivery, Central Chemists' offer)
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, ((ViewPager) screen.getView().findViewById(R.id.syvitraOffersRV)).getAdapter().getCount());

        // merchant search by name, once the screen's own lookups (address, home data) have settled
        Stub.settle();
        EditText search = screen.getView().findViewById(R.id.merchantSearch);
        search.setText("tandoor");
        // "tandoor" leaves one entry, and clearing the text brings back all three, so each change
        // filters the full list again.
        Stub.await(() -> grid.getAdapter().getItemCount() == 1);
        search.setText("");
        Stub.await(() -> grid.getAdapter().getItemCount() == 3);
    }
}
