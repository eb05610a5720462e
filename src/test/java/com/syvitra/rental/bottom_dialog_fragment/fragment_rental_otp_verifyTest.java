/*
 * Shows the rental OTP sheet over a TestHost, with a customer and a rental booking stored
 * beforehand. It enters the seed's pickup OTP and submits. It then checks the toggle the host
 * recorded, the saved ride status and end time, and the booking_id sent to verify_rental_otp1.php.
 * storeRental is shared with rental_journey_completedTest, which stores a different seed booking.
 */
package com.syvitra.rental.bottom_dialog_fragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.TestHost;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class fragment_rental_otp_verifyTest {

    @Test
    public void theListersPickupOtpStartsTheRide() throws Exception {
        fragment_rental_otp_verify sheet = new fragment_rental_otp_verify();
        TestHost host = show(sheet);
        Dialog dialog = sheet.getDialog();
        ((EditText) dialog.findViewById(R.id.otpET)).setText("4821"); // RT5001's pickup OTP in the seed
        dialog.findViewById(R.id.submit).performClick();
        // host.toggles collects the screen switches the sheet asks for; the wait ends at the first
        // one.
        Stub.await(() -> !host.toggles.isEmpty());

        // The cast unboxes the recorded value, so the numeric assertEquals overload is used.
        assertEquals(50010, (int) host.toggles.get(0));
        RideStatusData status = new SharedPreferencesHandler(host).readRideStatus();
        assertEquals(50010, status.rideSatus);
        // The end time is compared as exact epoch milliseconds taken from the stored ride status.
        assertEquals(1930901400000L, status.End_time);
        assertEquals("RT5001", Stub.requests("verify_rental_otp1.php").getJSONObject(0).getJSONObject("params").getString("booking_id"));
    }

    /** The sheet over a host, for the customer CUS00001 with the seed's booked rental RT5001 stored. */
    static TestHost show(fragment_rental_otp_verify sheet) {
        // The booking is stored before the sheet is shown, so the sheet finds it when it starts.
        storeRental("RT5001");
        return TestHost.show(sheet);
    }

    /** The stand-in reset, and the customer CUS00001 with one of the seed's rentals stored as his booking. */
    static void storeRental(String bookingId) {
        Stub.reset();
        CustomerProfileData customer = new CustomerProfileData();
        customer.customerID = "CUS00001";
        // The customer profile goes through the Utills preference handler.
        new SharedPreferencesHandler(RuntimeEnvironment.getApplication()).saveCustomerProfile(customer);
        sharedPreferenceValues booking = new sharedPreferenceValues();
        booking.rental_booking_id = bookingId;
        // The booking goes through the rental package's own preference handler, which is a
        // separate store from the profile's.
        new SharedPreferenceHandler(RuntimeEnvironment.getApplication()).saveRentalBooking(booking);
    }
}
