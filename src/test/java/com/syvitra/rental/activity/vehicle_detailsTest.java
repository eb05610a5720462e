/*
 * Follows a tap in the owner's listings screen into vehicle_details and checks the vehicle's
 * number, name and specifications dialog. The member id is saved before listings starts, so the
 * screen runs as member CUS00001. The intent listings starts is captured and used to build
 * vehicle_details, so the details screen gets exactly what the tap passed on.
 */
package com.syvitra.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class vehicle_detailsTest {

    @Test
    public void aTappedListingShowsItsVehicle() throws Exception {
        Stub.reset();
        // what the platform does at start-up for the manifest's Picasso provider
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syvitra.com.squareup.picasso");
        sharedPreferenceValues member = new sharedPreferenceValues();
        member.Member_ID = "CUS00001";
        new SharedPreferenceHandler(RuntimeEnvironment.getApplication()).saveMemberID(member);
        // the owner's listings screen (started by the rental profile tab) lists the vehicles
        listings list = Robolectric.buildActivity(listings.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.explore);
        // Waiting for both vehicles ensures position 1 exists before the click.
        Stub.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);

        // onItemClick is called directly with position 1, the second vehicle, HR 26 CK 5678; no
        // view is passed.
        list.onItemClick(null, 1, 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        vehicle_details screen = Robolectric.buildActivity(vehicle_details.class, started).setup().get();

        assertEquals("HR 26 CK 5678", ((TextView) screen.findViewById(R.id.text_vehicle_number)).getText().toString());
        assertEquals("Honda Activa 5G", ((TextView) screen.findViewById(R.id.text_vehicle_name)).getText().toString());
        screen.findViewById(R.id.button_specifications).performClick();
        // The latest dialog shown is the one the specifications button opened.
        Dialog specs = ShadowDialog.getLatestDialog();
        assertEquals("109 cc", ((TextView) specs.findViewById(R.id.textview_displacement)).getText().toString());
    }
}
