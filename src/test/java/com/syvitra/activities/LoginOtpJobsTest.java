/*
 * Exercises Login's OTP step beyond the plain path. After otpScreen brings up the four boxes,
 * three digits submitted send nothing, and a wrong fourth digit submits by itself, is refused and
 * clears the boxes. SMS_RECEIVED broadcasts then carry hand-built PDUs: one from an unknown sender
 * must leave the boxes empty, one from the expected sender fills them and logs in. deliverPdu and
 * pack build those PDUs so the app's own SMS parsing reads sender and text from them.
 */
package com.syvitra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Telephony;
import android.widget.EditText;

import com.syvitra.R;
import com.syvitra.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/** The OTP read from the SMS, and a refused OTP. */
@RunWith(RobolectricTestRunner.class)
public class LoginOtpJobsTest {

    /**
     * Box ids in digit order; box i takes the i-th character of the code.
     */
    private static final int[] BOXES = {R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4};

    /** Login with the seeded customer's number sent: the OTP screen is up. */
    private static Login otpScreen() {
        Stub.reset();
        Stub.phone();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.phoneNumber)).setText("9876543210");
        login.findViewById(R.id.verifyOTP).performClick();
        Stub.await(() -> login.findViewById(R.id.otp_4) != null);
        return login;
    }

    @Test
    public void aShortOrWrongOtpIsRefusedThenTheOtpFromTheSmsLogsIn() throws Exception {
        Login login = otpScreen();
        String otp = Stub.otp("9876543210");
        // One more than the issued code, wrapped and zero-padded to four digits: 0042 gives 0043
        // and 9999 gives 0000, so it always differs from a four-digit code.
        String wrong = String.format("%04d", (Integer.parseInt(otp) + 1) % 10000);

        // three boxes: the code checks the length and sends nothing
        for (int i = 0; i < 3; i++) ((EditText) login.findViewById(BOXES[i])).setText(wrong.substring(i, i + 1));
        login.findViewById(R.id.submit).performClick();
        // An empty log shows the length check ran before any request was made.
        assertEquals(0, Stub.requests("verify_otp_customer.php").length());

        // the fourth box submits; the stand-in refuses, the boxes are cleared, Login stays
        ((EditText) login.findViewById(R.id.otp_4)).setText(wrong.substring(3));
        // Both must hold: the request reached the backend and the refusal was handled, which
        // empties the first box.
        Stub.await(() -> Stub.requests("verify_otp_customer.php").length() > 0
                && ((EditText) login.findViewById(R.id.otp_1)).getText().length() == 0);
        assertEquals(wrong, Stub.requests("verify_otp_customer.php").getJSONObject(0).getJSONObject("params").getString("otp"));
        assertFalse(login.isFinishing());

        // an SMS from another sender is ignored
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu("OTHERCO", "Code " + otp)}).putExtra("format", "3gpp"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The fourth box stays empty, so no digit was taken from this SMS.
        assertEquals(0, ((EditText) login.findViewById(R.id.otp_4)).getText().length());

        // the right OTP, in an SMS from the sender the app trusts by default, logs in after the refusal
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu("SYVITRA", "Your login OTP is " + otp)}).putExtra("format", "3gpp"));
        // Filling the boxes from the SMS submits by itself; no click is made here.
        Stub.await(login::isFinishing);

        assertEquals(otp, ((EditText) login.findViewById(R.id.otp_1)).getText().toString()
                + ((EditText) login.findViewById(R.id.otp_2)).getText() + ((EditText) login.findViewById(R.id.otp_3)).getText()
                + ((EditText) login.findViewById(R.id.otp_4)).getText());
        // The second logged verification carries the right code, after the refused first one.
        assertEquals(otp, Stub.requests("verify_otp_customer.php").getJSONObject(1).getJSONObject("params").getString("otp"));
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, body in the 7-bit default alphabet. */
    static byte[] deliverPdu(String sender, String body) {
        // Fields go in SMS-DELIVER order: SMSC length, first octet, originating address, protocol
        // id, coding scheme, service centre time stamp, user data length and packed user data.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no SMSC
        out.write(0x04); // SMS-DELIVER
        byte[] oa = pack(sender);
        // An alphanumeric address's length counts semi-octets of packed data: n characters take 7n
        // bits, so 7n/4 rounded up; a 7-letter sender is 49 bits, 12 full semi-octets plus one,
        // giving 13.
        out.write(sender.length() * 7 / 4 + (sender.length() * 7 % 4 == 0 ? 0 : 1)); // used semi-octets
        out.write(0xD0); // alphanumeric
        out.write(oa, 0, oa.length);
        out.write(0x00); // PID
        out.write(0x00); // DCS: 7-bit
        out.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7); // time stamp
        // With 7-bit coding the user data length counts characters, not bytes.
        out.write(body.length());
        byte[] ud = pack(body);
        out.write(ud, 0, ud.length);
        return out.toByteArray();
    }

    /** GSM 7-bit packing (letters, digits and space have their ASCII codes there). */
    private static byte[] pack(String s) {
        // 7n bits rounded up to whole bytes: 8 characters fit in 7 bytes, 9 need 8.
        byte[] b = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            int bit = i * 7, c = s.charAt(i) & 0x7f;
            // Each character starts at bit 7i; its low bits go into the byte holding that bit, and
            // the byte cast drops what shifts past it.
            b[bit / 8] |= (byte) (c << (bit % 8));
            // From offset 2 upward only 8 minus the offset bits fit, and the rest spill into the
            // next byte: at i = 2 the offset is 6, so two bits stay and five move on.
            if (bit % 8 > 1) b[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
        }
        return b;
    }
}
