/*
 * Logs a customer in by phone number and OTP against Stub, then checks the update dialog Home
 * shows for a mandatory release. Stub is reset and given the phone and the release query before
 * Login is built, so Home meets that release when it opens. Home is built from the intent Login
 * started, so it gets whatever Login passed on. The dialog's positive button must start the store
 * page and then Login, finish Home and leave the customer logged out.
 */
package com.syvitra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A mandatory update on the store, told at login, sends the user to the store. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppJobsTest {

    @Test
    public void aMandatoryUpdateLeavesNoWayButTheStore() {
        Stub.reset();
        Stub.phone();
        Stub.get("/stub/app_release?version_code=2&mandatory=true");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.phoneNumber)).setText("9876543210");
        login.findViewById(R.id.verifyOTP).performClick();
        Stub.await(() -> login.findViewById(R.id.otp_4) != null);
        String otp = Stub.otp("9876543210");
        int[] boxes = {R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4};
        // Puts one character of the OTP in each box, in order; "4821" would give otp_1 "4" through
        // otp_4 "1". The OTP must have at least four characters, or substring throws.
        for (int i = 0; i < 4; i++) ((EditText) login.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        login.findViewById(R.id.submit).performClick();
        // Login finishes once the OTP is accepted, so its next started activity is the one Home is
        // built from.
        Stub.await(login::isFinishing);
        Home home = Robolectric.buildActivity(Home.class, shadowOf(login).getNextStartedActivity())
                .create().start().postCreate(null).visible().resume().get();

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please update your app", shadowOf(ask).getTitle().toString());
        // mandatory: no "not now"
        assertEquals(View.GONE, ask.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        while (shadowOf(home.getApplication()).getNextStartedActivity() != null) ;   // what Home started before
        // The drain loop above pops every earlier start, so only the starts this click causes are
        // read below.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(home.getApplication()).getNextStartedActivity()) != null; ) {
            // The store intent has no component, so its data string is recorded; Login's intent is
            // recorded by class name.
            started.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString());
        }
        assertEquals(Arrays.asList("market://details?id=com.syvitra", Login.class.getName()), started);   // latest first
        assertTrue(home.isFinishing());
        assertFalse(new SharedPreferencesHandler(home).readCustomerLoginStatus());
    }
}
