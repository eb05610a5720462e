/*
 * Checks the first listing answer for the logged-in owner: the request's owner id, three rows, the
 * owner's vehicle with no stage label, and the hub's two vehicles with their receive and return
 * labels.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyVehiclesTest {

    /** The drawer's listing item lists the owner's vehicle, and the hub's two vehicles to receive and return. */
    @Test
    public void drawerListsMyVehiclesAndTheHubsStages() throws Exception {
        Home home = Lister.myVehicles();
        // The first listing request must carry the logged-in owner's id.
        assertEquals("CUS00001", Stub.requests("rentalOwnerListing.php").getJSONObject(0).getJSONObject("params").getString("ownerId"));
        assertEquals(3, Lister.list(home).getAdapter().getItemCount());
        assertEquals("Royal Enfield Classic 350", ((TextView) Lister.row(home, "DL 5S AB 1234").findViewById(R.id.titleTV)).getText().toString());
        // An empty label marks the owner's vehicle as not in any handover stage.
        assertEquals("", Lister.status(home, "DL 5S AB 1234"));
        assertEquals("Receive From Owner", Lister.status(home, "DL 3S BT 4410"));
        assertEquals("Handover To Owner", Lister.status(home, "DL 7S CK 9032"));
    }
}
