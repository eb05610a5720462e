/*
 * Opens the older rental profile screen inside TabHost for the customer seeded by Stub.home(). It
 * checks each document box's background colour, the toast for the verified Aadhar, and which
 * activities the buttons start. It then fills in personal details and saves them. Finally it
 * checks that myProfile shows the saved city and about-me text.
 */
package com.syvitra.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.rental.fragments.profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older rental app's profile: the document statuses from the login, their update screens, and myProfile. */
@RunWith(RobolectricTestRunner.class)
public class OldRentalProfileTest {

    /**
     * The box's background must be a ColorDrawable; its colour is compared with the colour
     * resource for the expected state.
     */
    static int colour(TabHost host, int id) {
        return ((ColorDrawable) host.findViewById(id).getBackground()).getColor();
    }

    static Intent started(TabHost host, int button) {
        // After the click, the next activity started by the host is returned, or null if the click
        // started none.
        host.findViewById(button).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void theProfileShowsTheDocumentsOpensTheirScreensAndMyProfileShowsTheDetailsSaved() throws Exception {
        Stub.home();
        // Stub.home() runs first, so the customer and document statuses the profile reads are
        // already seeded.
        TabHost host = TabHost.show(new profile());
        // the seeded customer: Aadhar verified, driving licence under processing, photo uploaded
        assertEquals(host.getColor(R.color.colorBoxVerified), colour(host, R.id.layer_box_aadharUpdate));
        assertEquals(host.getColor(R.color.colorBoxProcessing), colour(host, R.id.layer_box_dlUpdate));
        assertEquals(host.getColor(R.color.colorBoxVerified), colour(host, R.id.layer_box_dpUpdate));
        // The Aadhar box is verified, so its button only shows a toast and starts no screen.
        host.findViewById(R.id.button_layer_box_aadharUpdate).performClick();
        assertEquals("Your Aadhar is already verified. You Not need to update details for same.", ShadowToast.getTextOfLatestToast());
        assertEquals(drivingLicence.class.getName(), started(host, R.id.button_layer_box_dlUpdate).getComponent().getClassName());
        assertEquals(listings.class.getName(), started(host, R.id.layout_box_button_my_listing).getComponent().getClassName());

        // The details screen is built from the intent the button started, so it runs with the same
        // extras.
        personalDetails details = Robolectric.buildActivity(personalDetails.class, started(host, R.id.button_layer_box_pdUpdate)).setup().get();
        int[] fields = {R.id.edittext_address1, R.id.edittext_city, R.id.edittext_state, R.id.edittext_pincode, R.id.edittext_dob, R.id.edittext_aboutme};
        String[] typed = {"5 Janpath", "New Delhi", "Delhi", "110001", "1990-06-15", "Rides on weekends"};
        for (int i = 0; i < fields.length; i++) ((EditText) details.findViewById(fields[i])).setText(typed[i]);
        // The save call must finish the activity, and the update_address request must carry the
        // customer as member_id.
        details.findViewById(R.id.button_save_details).performClick();
        Stub.await(details::isFinishing);
        assertEquals("CUS00001", Stub.requests("update_address.php").getJSONObject(0).getJSONObject("params").getString("member_id"));

        // myProfile is built after the save, so its city and about-me fields come from the details
        // just sent.
        myProfile mine = Robolectric.buildActivity(myProfile.class, started(host, R.id.layout_box_button_show_profile)).setup().get();
        assertEquals("New Delhi", ((TextView) mine.findViewById(R.id.text_box_location)).getText().toString());
        assertEquals("Rides on weekends", ((TextView) mine.findViewById(R.id.text_box_aboutME)).getText().toString());
    }
}
