/*
 * Starts add_vehicle as the app does and checks three things: the title is Add Vehicle, the tabs
 * inside the VehicleDetailsHome fragment open on the overview tab, and Next moves on to
 * specifications.
 */
package com.syvitra.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import com.syvitra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class add_vehicleTest {

    @Test
    public void theAddVehicleTabsOpenOnTheGeneralTab() {
        // as the listings screen's add button and the vehicle dialog's update button start it
        add_vehicle screen = Robolectric.buildActivity(add_vehicle.class,
                new Intent(RuntimeEnvironment.getApplication(), add_vehicle.class)).setup().get();
        // Idling the main looper lets the fragment transactions begun during setup complete;
        // before that the tagged fragments are not found.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Add Vehicle", screen.getSupportActionBar().getTitle().toString());
        // The tabs live in the child fragment manager of VehicleDetailsHome, not in the activity's
        // own manager.
        FragmentManager tabs = screen.getSupportFragmentManager().findFragmentByTag("VehicleDetailsHome").getChildFragmentManager();
        assertNotNull(tabs.findFragmentByTag("VehicleDetailsOverview"));
        screen.findViewById(R.id.next).performClick();
        // Next only queues the tab change, so the looper is idled again before the specifications
        // tab is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(tabs.findFragmentByTag("VehicleDetailsSpecifications"));
    }
}
