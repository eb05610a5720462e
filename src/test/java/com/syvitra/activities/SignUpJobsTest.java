/*
 * Signs a new customer up from Login: the sign-up form opens from its label and is filled with an
 * unseeded number, a name and an email, then submitted, which leads to the same OTP boxes as
 * login. The code the backend issued for that number is entered and submitted. The test checks
 * that Home was started, that the verification carried the new number, and that the name was saved
 * in the customer profile.
 */
package com.syvitra.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign up from Login_PhoneNumber's label, then the OTP, then Home. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

    @Test
    public void aNewCustomerSignsUpAndLogsInWithTheOtp() throws Exception {
        Stub.reset();
        Stub.phone();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.signupLbl).performClick();
        // The sign-up button exists only once the form is inflated, so the wait keys on it.
        Stub.await(() -> login.findViewById(R.id.signupBT) != null);
        ((EditText) login.findViewById(R.id.signupPhoneNumber)).setText("9000012345");
        ((EditText) login.findViewById(R.id.signupName)).setText("Meera Das");
        ((EditText) login.findViewById(R.id.signupEmail)).setText("meera@mail.example");
        login.findViewById(R.id.signupBT).performClick();
        Stub.await(() -> login.findViewById(R.id.otp_4) != null);

        // Looked up for the new number, so the backend must have issued a code during sign-up.
        String otp = Stub.otp("9000012345");
        int[] boxes = {R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4};
        for (int i = 0; i < 4; i++) ((EditText) login.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        login.findViewById(R.id.submit).performClick();
        Stub.await(login::isFinishing);
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("9000012345", Stub.requests("verify_otp_customer.php").getJSONObject(0).getJSONObject("params").getString("phone_number"));
        // Read from preferences, which shows the name given at sign-up was stored by the time
        // login finished.
        assertEquals("Meera Das", new SharedPreferencesHandler(login).readCustomerProfile().customerName);
    }
}
