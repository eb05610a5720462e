/*
 * Books the first vehicle, pays from the wallet, and goes from the receive sheet's cancel button
 * to ReturnVehicle at status 5107. It then fetches the hub's OTP for the booking through Stub.get.
 * A wrong OTP must raise an Invalid OTP dialog and keep the rental at 5107. The right one ends the
 * rental at -1 and is sent in the second rentalCustomerReturnVehicle.php request, after which the
 * ride status reaches 102.
 */
package com.syvitra.fragments.Rental_Customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.rental.RentalRideJobsTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The booked vehicle returned at the hub (5107) with the hub in-charge's OTP; a wrong one refused. */
@RunWith(RobolectricTestRunner.class)
public class ReturnToHubJobTest {

    @Test
    public void returnTheVehicleWithTheHubsOtp() throws Exception {
        Home home = RentalBookingJobsTest.bookActivaFromHome(true);
        SharedPreferencesHandler prefs = new SharedPreferencesHandler(home);
        RentalRideJobsTest.shown(home, VehicleBooking.class).getDialog().findViewById(R.id.receiveBT).performClick();
        RentalRideJobsTest.shown(home, ReceiveVehicle.class).getDialog().findViewById(R.id.cancelBooking).performClick();
        View sheet = RentalRideJobsTest.shown(home, ReturnVehicle.class).getDialog().findViewById(R.id.otp_1).getRootView();
        assertEquals(5107, prefs.readRideStatus().rideSatus);

        // the hub in-charge's OTP for this booking
        String otp = new JSONObject(Stub.get("/stub/rentalReturnOtp?bookingId=" + prefs.readRentalBooking().bookingId)).getString("otp");
        // The wrong code always differs from the real one: 1111 when the real OTP is 0000,
        // otherwise 0000.
        type(sheet, otp.equals("0000") ? "1111" : "0000");
        dialog("Invalid OTP").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(5107, prefs.readRentalStatus()); // a wrong OTP keeps the rental on the return sheet
        type(sheet, otp);
        dialog("Thanks for using Syvitra Renntals").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(-1, prefs.readRentalStatus());
        // The wrong attempt was the first return request, so the correct OTP is at index 1.
        assertEquals(otp, Stub.requests("rentalCustomerReturnVehicle.php").getJSONObject(1).getJSONObject("params").getString("otp"));
        Stub.await(() -> prefs.readRideStatus().rideSatus == 102);
    }

    private static void type(View sheet, String otp) {
        int[] boxes = {R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4};
        // Each of the four boxes takes one character, so the OTP must be at least four characters
        // long or substring throws.
        for (int i = 0; i < 4; i++) ((EditText) sheet.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
    }

    private static AlertDialog dialog(String title) {
        // The wait needs a showing alert with this exact title, so an earlier dialog cannot be
        // taken for the new one.
        Stub.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
