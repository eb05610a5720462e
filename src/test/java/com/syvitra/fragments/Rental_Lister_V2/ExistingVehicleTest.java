/*
 * Opens the lister's vehicles, picks DL 5S AB 1234 into ManageListing, checks its details and its
 * single slot, and then changes that slot through the ListingSlot sheet. The slot JSON sent to
 * saveslot.php is parsed back to check that it updates SL0001 instead of adding a slot. A second
 * customer then books the vehicle through /stub/lister_book. Last, the details screen 52020 is
 * stopped before its answer lands and then restarted, through Home's ActivityController. The test
 * then expects a second vehicle_Details.php request and the overview page.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.fragments.Rental_Owner.VehicleDetailsExisting.VehicleDetailsHome;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExistingVehicleTest {

    /** A listed vehicle's details and its slot; the slot's change button opens it in the
     *  slot sheet (200014) with its vehicle address, and saving it updates that slot through saveslot.php. */
    @Test
    public void seeVehicleAndChangeItsSlot() throws Exception {
        Home home = Lister.myVehicles();
        ManageListing manage = Lister.open(home, "DL 5S AB 1234", ManageListing.class);
        View details = ListingDetails.getInstance().getView();
        assertEquals("Royal Enfield Classic 350", ((TextView) details.findViewById(R.id.titleTV)).getText().toString());
        assertEquals("DL 5S AB 1234", ((TextView) details.findViewById(R.id.dateTV)).getText().toString());
        assertEquals("The vehicle is listed under one Slot", ((TextView) manage.getView().findViewById(R.id.availabilityLabel)).getText().toString());

        RecyclerView slots = manage.getView().findViewById(R.id.availabilityRL);
        // The slot list must lay out its single row before the row's change button can be clicked.
        Stub.await(() -> slots.getChildCount() == 1);
        slots.getChildAt(0).findViewById(R.id.changeBt).performClick();
        Stub.await(() -> ListingSlot.getInstance().isResumed() && ListingSlot.getInstance().getDialog().findViewById(R.id.vehicleAddress) != null);
        // The trailing space is part of the expected address text.
        assertEquals("14 Barakhamba Road ", ((TextView) ListingSlot.getInstance().getDialog().findViewById(R.id.vehicleAddress)).getText().toString());
        ListingSlot.getInstance().getDialog().findViewById(R.id.saveSlot).performClick();
        // The sheet is removed only after the save completes, so the request is recorded by then.
        Stub.await(() -> !ListingSlot.getInstance().isAdded());

        // The slot travels as a JSON string inside the data param, so it is parsed a second time.
        JSONObject sent = new JSONObject(Stub.requests("saveslot.php").getJSONObject(0).getJSONObject("params").getString("data"));
        assertEquals("SL0001", sent.getString("slotId"));
        // With isNewSlot false and a slotId given, saveSlot replaces the matching slot; the label
        // that still reads "one Slot" below confirms no slot was added.
        assertFalse(sent.getBoolean("isNewSlot"));
        // Type 2 is the slot kind that book() looks for, and only type 1 books a hub drop in
        // saveSlot.
        assertEquals(2, sent.getInt("type"));
        assertEquals("The vehicle is listed under one Slot", ((TextView) manage.getView().findViewById(R.id.availabilityLabel)).getText().toString());
        // The booking succeeds only because the changed slot is still type 2; an empty message
        // marks the answer as carrying no error text.
        assertEquals("", Lister.get("/stub/lister_book?vehicleId=LV0001&borrowerId=CUS00002").optString("message"));

        // its details screen (52020), left for the phone's home screen before they arrive; back on
        // the app they are fetched again and shown
        VehicleDetailsHome.getInstance().setVehicleId("LV0001");
        home.doFragmentToggle(52020);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<Home> screen = ReflectionHelpers.getField(shadowOf(home), "controller");
        // Pause, save state and stop mimic leaving for the phone's home screen after the details
        // request has gone out.
        screen.pause().saveInstanceState(new Bundle()).stop();
        Stub.await(() -> Stub.requests("vehicle_Details.php").length() == 1);
        // Settling lets the first answer arrive while the screen is stopped.
        Stub.settle();
        screen.restart().resume();
        // A second request proves the details are fetched again on return, and the overview tab
        // shows they were displayed.
        Stub.await(() -> Stub.requests("vehicle_Details.php").length() >= 2
                && VehicleDetailsHome.getInstance().getChildFragmentManager().findFragmentByTag("VehicleDetailsOverview") != null);
    }
}
