/*
 * Checks the SignUp fragment hosted in a TestHost. submit fills the three fields, taps the button
 * and drains the main looper. A valid new number must post one customer_signup.php request with
 * the typed values, toggle the host to 3 and save the number as the profile's customer number. A
 * bad email must send nothing and show no dialog, and an already registered number must be refused
 * with no toggle and no saved profile.
 */
package com.syvitra.fragments.Registeration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.TestHost;
import com.syvitra.Utills.SharedPreferencesHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private TestHost host;

    @Before
    public void setUp() {
        // The reset runs before each test because the request counts asserted below assume no
        // earlier calls.
        Stub.reset();
        host = TestHost.show(new SignUp());
    }

    private void submit(String phone, String name, String email) {
        ((EditText) host.findViewById(R.id.signupPhoneNumber)).setText(phone);
        ((EditText) host.findViewById(R.id.signupName)).setText(name);
        ((EditText) host.findViewById(R.id.signupEmail)).setText(email);
        host.findViewById(R.id.signupBT).performClick();
        // Idling the main looper runs the work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewCustomerIsSignedUpAndGoesOnToTheOtp() throws Exception {
        submit("9000012345", "Meera Das", "meera@mail.example");
        // The host's toggle list stays empty until the sign-up reply is handled, so waiting on it
        // orders the checks after that reply.
        Stub.await(() -> !host.toggles.isEmpty());

        JSONObject sent = Stub.requests("customer_signup.php").getJSONObject(0).getJSONObject("params");
        assertEquals("9000012345", sent.getString("phone_number"));
        assertEquals("Meera Das", sent.getString("name"));
        assertEquals("meera@mail.example", sent.getString("email"));
        assertEquals(Integer.valueOf(3), host.toggles.get(0));
        assertEquals("9000012345", new SharedPreferencesHandler(host).readCustomerProfile().customerNumber);
        // the stand-in sent an OTP to the new number, for Login_Otp to verify
        assertEquals(4, Stub.otp("9000012345").length());
    }

    @Test
    public void aRefusedSignUpShowsNoProgressAndStaysHere() throws Exception {
        submit("9000012345", "Meera Das", "not-an-email");
        // The invalid email is caught before any request, so there is no progress dialog and there
        // are zero calls.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, Stub.requests("customer_signup.php").length());

        submit("9876543210", "Asha", "asha.new@mail.example");   // a registered number
        // The progress dialog closes once the reply comes back, and only then do the single
        // request and the empty toggle list mean anything.
        Stub.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, Stub.requests("customer_signup.php").length());
        assertTrue(host.toggles.isEmpty());
        // The refused number must not overwrite the stored profile's customer number.
        assertFalse("9876543210".equals(new SharedPreferencesHandler(host).readCustomerProfile().customerNumber));
    }
}
