/*
 * Checks that the home fragment's grid shows two listings and stores them as a JSON string with
 * L102 first. It then checks that tapping the second row stores listing L103 and vehicle V303 as
 * the selection. The grid is measured and laid out by hand so that its rows exist to be read and
 * clicked.
 */
package com.syvitra.rental.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.TestHost;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class homeTest {

    @Test
    public void showsAndKeepsTheFreeListingsAndATapSelectsOne() throws Exception {
        Stub.reset();
        // Picasso.get() takes its context from this provider, so image loading in the grid's rows
        // needs it set up first.
        Robolectric.setupContentProvider(PicassoProvider.class); // a phone starts the manifest's providers itself
        TestHost host = TestHost.show(new home());
        RecyclerView grid = host.findViewById(R.id.listingsRV);
        // The adapter is set only after the listings have loaded, and the test waits for it before
        // laying out the grid.
        Stub.await(() -> grid.getAdapter() != null);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);

        // L101 is held by the booked trip RT5001 over the default dates
        assertEquals(2, grid.getAdapter().getItemCount());
        SharedPreferenceHandler prefs = new SharedPreferenceHandler(host);
        // available_list holds the listings as a JSON array in string form, so it is parsed here
        // before its first entry is read.
        assertEquals("L102", new JSONArray(prefs.readavailableList().available_list).getJSONObject(0).getString("listing_id"));

        // Index 1 is the second row. Its listing, L103, and that listing's vehicle, V303, are both
        // saved by the tap.
        grid.getChildAt(1).performClick();
        assertEquals("L103", prefs.readListingDetails().listing_ID);
        assertEquals("V303", prefs.readVehicleDetails().vehicle_ID);
    }
}
