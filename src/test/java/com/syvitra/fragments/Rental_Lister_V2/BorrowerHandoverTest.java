/*
 * Follows one booking of the owner's vehicle through handover and return. A stub endpoint creates
 * the booking, and a simulated push comes before the wait for the second listing answer. The
 * owner's booking screen then takes the borrower's OTP, the end-booking screen shows the return
 * OTP, and the stub's return endpoint closes the booking. Each stage is awaited through the
 * vehicle's status label on a numbered listing answer.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BorrowerHandoverTest {

    /** A borrower books, the owner hands over with the borrower's OTP (a wrong one refused),
     *  shows the return OTP, opens the damage report; the borrower returns with it and the list is free again. */
    @Test
    public void handOverWithBorrowersOtpThenTakeBack() throws Exception {
        Home home = Lister.myVehicles();
        // The booking answer supplies the id and the OTP that every later step uses.
        JSONObject booking = Lister.get("/stub/lister_book?vehicleId=LV0001&borrowerId=CUS00002");
        Lister.push("7300");
        // This is the second listing answer, because the first came from opening My Vehicles.
        Lister.awaitStatus(home, 2, "DL 5S AB 1234", "Handover To Customer");

        Booking screen = Lister.open(home, "DL 5S AB 1234", Booking.class);
        assertEquals("Rohit Kumar", ((TextView) screen.getView().findViewById(R.id.borrowerName)).getText().toString());
        // Picks a code that cannot match: 1111 only when the real OTP is 0000, otherwise 0000.
        String wrong = booking.getString("otp").equals("0000") ? "1111" : "0000";
        Lister.typeOtp(screen.getView(), wrong);
        Lister.dialog("Incorrect OTP", true);
        Lister.typeOtp(screen.getView(), booking.getString("otp"));
        Lister.dialog("Handover Successful", true);
        // The second recorded handover request is checked, the one that follows the refused
        // attempt.
        JSONObject sent = Stub.requests("rentalOwnerHandoverVehicle.php").getJSONObject(1).getJSONObject("params");
        assertEquals("1", sent.getString("currentStatus"));
        assertEquals(booking.getString("bookingId"), sent.getString("bookingId"));

        // stage 2: the return OTP the owner shows the borrower
        Stub.await(() -> EndBooking.getInstance().isResumed());
        // The return OTP is read after the handover, once the end-booking screen is showing it.
        String returnOtp = Lister.get("/stub/lister_booking?bookingId=" + booking.getString("bookingId")).getString("otp");
        assertEquals(returnOtp, ((TextView) EndBooking.getInstance().getView().findViewById(R.id.otp)).getText().toString());
        EndBooking.getInstance().getView().findViewById(R.id.reportDamage).performClick();
        Stub.await(() -> ReportDamage.getInstance().isResumed());
        // The damage sheet is closed again without being filled in.
        ReportDamage.getInstance().dismiss();

        // A return with the wrong code answers 0 and a return with the shown code answers 1, so
        // the booking stays open until the right code is given.
        assertEquals(0, Lister.get("/stub/lister_return?bookingId=" + booking.getString("bookingId") + "&otp=" + wrong).getInt("response"));
        assertEquals(1, Lister.get("/stub/lister_return?bookingId=" + booking.getString("bookingId") + "&otp=" + returnOtp).getInt("response"));
        Lister.push("7200");
        Lister.dialog("Vehicle Return Completed", true);
        // The third listing answer shows an empty label, so the vehicle is free again.
        Lister.awaitStatus(home, 3, "DL 5S AB 1234", "");
        assertTrue(MyVehicles.getInstance().isResumed());
    }
}
