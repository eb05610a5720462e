/*
 * Takes the key of a booked rental trip from the drawer and starts it with the pickup OTP. On the
 * OTP sheet, a short code must be refused before any request and a wrong code must get an error.
 * The correct code opens the riding sheet at status 50010. Closing it leads to entering the end
 * OTP, fetched for booking RT5001, one digit per box. Confirming the alert must bring the status
 * to 101, send that OTP, and leave no key to take.
 */
package com.syvitra.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.fragments.Rental_Customer.EndRideWithOtp;
import com.syvitra.rental.bottom_dialog_fragment.fragment_rental_otp_verify;
import com.syvitra.rental.fragments.RidingRental_manual;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Take the key of a booked trip (drawer), start with the lister's pickup OTP, ride without IoT, end with his OTP. */
@RunWith(RobolectricTestRunner.class)
public class RentalRideJobsTest {

    public static <T extends Fragment> T shown(Home home, Class<T> type) {
        // The wait holds until some fragment of the type exists; the first such fragment is
        // returned, whether or not it is added.
        Stub.await(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(home.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void pickUpWithOtpRideAndEndWithTheListersOtp() throws Exception {
        Home home = Stub.home();
        home.findViewById(R.id.getkeyLL).performClick();
        Stub.await(() -> home.findViewById(R.id.keysRV) != null && ((RecyclerView) home.findViewById(R.id.keysRV)).getAdapter() != null);
        RecyclerView keys = home.findViewById(R.id.keysRV);
        assertEquals(1, keys.getAdapter().getItemCount()); // RT5001 booked; RT5002 completed
        // The key list is measured and laid out by hand, because a RecyclerView creates its row
        // holders only during layout; without it, position 0 has no holder to click.
        keys.measure(0, 0);
        keys.layout(0, 0, 1080, 3000);
        keys.findViewHolderForAdapterPosition(0).itemView.performClick();

        // 50004: the pickup OTP; a short one is refused by the sheet, a wrong one by the stand-in
        fragment_rental_otp_verify verify = shown(home, fragment_rental_otp_verify.class);
        EditText otp = verify.getDialog().findViewById(R.id.otpET);
        // A two-digit code is refused by the sheet itself, so no verify request is recorded.
        otp.setText("48");
        verify.getDialog().findViewById(R.id.submit).performClick();
        assertEquals(0, Stub.requests("verify_rental_otp1.php").length());
        otp.setText("0000");
        verify.getDialog().findViewById(R.id.submit).performClick();
        // The wrong four-digit code goes to the server, and the error appears on the field only
        // after the reply.
        Stub.await(() -> otp.getError() != null);
        assertEquals("Entered OTP is not correct", otp.getError().toString());
        // The correct pickup OTP moves the trip to the riding sheet.
        otp.setText("4821");
        verify.getDialog().findViewById(R.id.submit).performClick();

        // 50010: riding; the close button asks to end the ride (50011)
        RidingRental_manual riding = shown(home, RidingRental_manual.class);
        assertEquals(50010, new SharedPreferencesHandler(home).readRideStatus().rideSatus);
        assertEquals("", ((TextView) riding.getDialog().findViewById(R.id.expirationDateTime)).getText().toString()); // set by nothing
        riding.getDialog().findViewById(R.id.close).performClick();
        EndRideWithOtp end = shown(home, EndRideWithOtp.class);
        String endOtp = new JSONObject(Stub.get("/stub/rentalTripEndOtp?booking_id=RT5001")).getString("otp");
        int[] boxes = {R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4};
        // Each character of the end OTP goes into its own box, so the OTP must have exactly 4
        // characters.
        for (int i = 0; i < 4; i++) ((EditText) end.getDialog().findViewById(boxes[i])).setText(endOtp.substring(i, i + 1));
        end.getDialog().findViewById(R.id.submit).performClick();
        // Submit asks for confirmation, so the wait holds until the latest dialog is an
        // AlertDialog that is showing.
        Stub.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is run until idle, so the work after the confirmation finishes before
        // the status is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(101, new SharedPreferencesHandler(home).readRideStatus().rideSatus);
        assertEquals(endOtp, Stub.requests("checkresponse_test.php").getJSONObject(0).getJSONObject("params").getString("otp"));
        // the trip is over: no key left to take
        assertTrue(Stub.get("/get_key.php?member_id=CUS00001").contains("\"keys\":[]"));
    }
}
