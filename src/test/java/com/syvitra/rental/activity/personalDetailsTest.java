/*
 * Fills in every field of the personalDetails screen for member CUS00002 and saves. It then checks
 * the request to update_address.php and the profile the rental preferences keep afterwards. The
 * type helper only sets text on an EditText found by id.
 */
package com.syvitra.rental.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class personalDetailsTest {

    @Test
    public void savedDetailsMakeTheProfileUpdated() throws Exception {
        Stub.reset();
        Kyc.logIn("CUS00002");
        personalDetails screen = Robolectric.buildActivity(personalDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), personalDetails.class)).setup().get();

        type(screen, R.id.edittext_address1, "14 Lodhi Road");
        type(screen, R.id.edittext_city, "New Delhi");
        type(screen, R.id.edittext_state, "Delhi");
        type(screen, R.id.edittext_pincode, "110003");
        // The date of birth is typed as year-month-day and is expected back unchanged from the
        // stored profile.
        type(screen, R.id.edittext_dob, "1987-11-03");
        type(screen, R.id.edittext_aboutme, "Weekend rider");
        screen.findViewById(R.id.button_save_details).performClick();
        Stub.await(screen::isFinishing);

        // Only the pincode is checked in the request; the other fields are checked in what was
        // stored.
        assertEquals("110003", Stub.requests("update_address.php").getJSONObject(0).getJSONObject("params").getString("pincode"));
        sharedPreferenceValues stored = new SharedPreferenceHandler(screen).readProfileDetails();
        // Saving the filled-in fields marks the profile Updated.
        assertEquals("Updated", stored.member_details_status);
        assertEquals("New Delhi", stored.member_address_city);
        assertEquals("1987-11-03", stored.member_details_DOB);
        assertEquals("Weekend rider", stored.member_about_me);
    }

    private static void type(personalDetails screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
