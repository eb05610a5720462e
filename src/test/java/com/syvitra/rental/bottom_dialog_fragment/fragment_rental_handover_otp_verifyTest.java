/*
 * Shows the handover OTP sheet through fragment_rental_otp_verifyTest.show, which resets Stub and
 * stores customer CUS00001 and booking RT5001. It then submits a wrong code and a right one.
 */
package com.syvitra.rental.bottom_dialog_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class fragment_rental_handover_otp_verifyTest {

    @Test
    public void onlyTheHandoverOtpStartsTheRide() throws Exception {
        fragment_rental_handover_otp_verify sheet = new fragment_rental_handover_otp_verify();
        TestHost host = fragment_rental_otp_verifyTest.show(sheet);
        Dialog dialog = sheet.getDialog();
        EditText otp = dialog.findViewById(R.id.otpET);

        otp.setText("4821"); // RT5001's pickup OTP in the seed, not its handover OTP
        dialog.findViewById(R.id.submit).performClick();
        // A wrong code sets an error on the field and passes nothing to the host.
        Stub.await(() -> otp.getError() != null);
        assertTrue(host.toggles.isEmpty());

        otp.setText("1937"); // RT5001's handover OTP in the seed
        dialog.findViewById(R.id.submit).performClick();
        Stub.await(() -> !host.toggles.isEmpty());
        // 50010 is the same value the pickup sheet passes to the host.
        assertEquals(50010, (int) host.toggles.get(0));
        // Both submits went to verify_rental_otp2.php, the wrong one included, and the pickup
        // check verify_rental_otp1.php was never called.
        assertEquals(2, Stub.requests("verify_rental_otp2.php").length());
        assertEquals(0, Stub.requests("verify_rental_otp1.php").length());
    }
}
