/*
 * Checks the whole phone-and-OTP login that Stub.home performs: the OTP verification request
 * carried the typed number, Home shows BottomTab in its tab container, the stored ride status
 * reads 1000001, and the login flag is stored.
 */
package com.syvitra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.fragments.BottomTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start, as Android starts it: the launcher activity, Login, then Home. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void logInByPhoneAndOtpOpensHomeWithItsHomeTab() throws Exception {
        Home home = Stub.home();

        assertEquals("9876543210", Stub.requests("verify_otp_customer.php").getJSONObject(0).getJSONObject("params").getString("phone_number"));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.containerTabs) instanceof BottomTab);
        // Read back from preferences, so this checks what was written during login and Home's
        // start, not a field on the activity.
        assertEquals(1000001, new SharedPreferencesHandler(home).readRideStatus().rideSatus);
        assertTrue(new SharedPreferencesHandler(home).readCustomerLoginStatus());
    }
}
