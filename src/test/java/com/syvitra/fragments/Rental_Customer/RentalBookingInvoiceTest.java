/*
 * Seeds a customer profile and a vehicle whose active slot covers all time, then credits the
 * wallet. It saves RentalBookingDuration and opens the RentalBookingInvoice dialog, whose total
 * must end in 6800. Paying from the wallet must send booking_rental.php and
 * rentalBookingPayment.php, toggle 510000 and store a paid booking for the vehicle. A fresh
 * VehicleBooking dialog must then show the stored booking id and OTP.
 */
package com.syvitra.fragments.Rental_Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.CustomerVehicleData;
import com.syvitra.DataModels.RentalBookingData;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.TestHost;
import com.syvitra.Utills.SharedPreferencesHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RentalBookingInvoiceTest {

    @Test
    public void theDurationsSaveOpensTheInvoiceWhichBooksAndPaysFromTheWallet() throws Exception {
        Stub.reset();
        // The credit is picked so the wallet equals the invoice total: 6420 plus the seeded 380 is
        // 6800, so the wallet payment below exactly covers it.
        Stub.get("/stub/credit_wallet?customer_id=CUS00001&amount=6420"); // to 6800 with the seeded 380
        CustomerProfileData me = new CustomerProfileData();
        me.customerID = "CUS00001";
        new SharedPreferencesHandler(org.robolectric.RuntimeEnvironment.getApplication()).saveCustomerProfile(me);
        CustomerVehicleData car = new CustomerVehicleData();
        car.vehicleID = "RV0003";
        car.overView = "[{\"vehicleBrand\":\"Maruti Suzuki\",\"vehicleModel\":\"Swift\"}]";
        // fromMilis 0 and toMilis Long.MAX_VALUE make the slot open at any current time, so the
        // test does not depend on the clock.
        car.aciveSlot = "[{\"pickupAddress\":\"Lajpat Nagar\",\"dropAddress\":\"Lajpat Nagar\",\"fromDate\":\"01 Jan 2024\","
                + "\"fromTime\":\"12:00 AM\",\"fromMilis\":\"0\",\"toMilis\":\"" + Long.MAX_VALUE + "\"}]";
        // setData runs before the dialog is shown; the second argument is null here.
        RentalBookingDuration.getInstance().setData(car, null);
        TestHost host = TestHost.show(RentalBookingDuration.getInstance());

        RentalBookingDuration.getInstance().getDialog().findViewById(R.id.saveSlot).performClick();
        // The save is checked only through the toggle to 5104. The invoice singleton is then shown
        // by hand on the host's fragment manager.
        assertEquals(5104, (int) host.toggles.get(0));
        RentalBookingInvoice.getInstance().show(host.getSupportFragmentManager(), "invoice");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog invoice = RentalBookingInvoice.getInstance().getDialog();
        TextView total = invoice.findViewById(R.id.totalTV);
        // The total is filled in later, so the test waits for non-empty text before asserting on
        // it.
        Stub.await(() -> total.length() > 0);
        // one day of the car's 1800 a day and its 5000 security
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("6800"));

        invoice.findViewById(R.id.payWalletBT).performClick();
        // Waiting for the 510000 toggle orders the request checks after both the booking call and
        // the payment call.
        Stub.await(() -> host.toggles.contains(510000));
        JSONObject booked = Stub.requests("booking_rental.php").getJSONObject(0).getJSONObject("params");
        assertEquals("RV0003", booked.getString("vehicleId"));
        assertEquals("CUS00001", booked.getString("borrowerId"));
        assertEquals("wallet", Stub.requests("rentalBookingPayment.php").getJSONObject(0).getJSONObject("params").getString("paymentMode"));
        RentalBookingData stored = new SharedPreferencesHandler(host).readRentalBooking();
        assertEquals(1, stored.paymentStatus);
        assertEquals("RV0003", stored.vehicleId);

        // Home shows 510000 as the booked rental
        VehicleBooking booking = new VehicleBooking();
        booking.show(host.getSupportFragmentManager(), "booking");
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text joins the stored booking id and OTP, which ties the dialog to the same
        // booking that was saved in preferences.
        assertEquals("Booking " + stored.bookingId + ", pickup OTP " + stored.otp,
                ((TextView) booking.getDialog().findViewById(R.id.otpTV)).getText().toString());
    }
}
