/*
 * Tests the confirm sheet on its own, without walking through Home. The setup stores a logged-in
 * customer and a trip at status 103 with both ends filled in, then shows the sheet in a TestHost.
 * Tapping Confirm must send the stored trip to book_ride_new2.php and ask the host to toggle to
 * 105. The returned ride id, a 4-character OTP and the rider's profile must then be saved.
 */
package com.syvitra.fragments.Ride;

import static org.junit.Assert.assertEquals;

import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.TestHost;
import com.syvitra.Utills.SharedPreferencesHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Ride_Booking_ManualTest {

    @Test
    public void confirmBooksTheStoredTripAndMovesOnTo105() throws Exception {
        // The reset clears earlier requests and data, so request index 0 below is this booking.
        Stub.reset();
        SharedPreferencesHandler prefs = new SharedPreferencesHandler(RuntimeEnvironment.getApplication());
        CustomerProfileData customer = new CustomerProfileData();
        customer.customerID = "CUS00001";
        prefs.saveCustomerProfile(customer);
        RideStatusData trip = new RideStatusData();
        trip.rideSatus = 103;
        trip.Start_address = "Connaught Place, New Delhi";
        trip.Start_lat = "28.6315";
        trip.Start_lon = "77.2167";
        trip.End_address = "India Gate, New Delhi";
        trip.End_lat = "28.6129";
        trip.End_lon = "77.2295";
        // The sheet reads the trip from the saved status, not from fields set on the sheet.
        prefs.saveRideStatus(trip);

        Ride_Booking_Manual sheet = new Ride_Booking_Manual();
        TestHost host = TestHost.show(sheet);
        sheet.getDialog().findViewById(R.id.confirmBooking).performClick();
        // TestHost records every status toggle requested; the wait ends when 105 is among them.
        Stub.await(() -> host.toggles.contains(105));

        JSONObject sent = Stub.requests("book_ride_new2.php").getJSONObject(0).getJSONObject("params");
        assertEquals("CUS00001", sent.getString("customer_id"));
        assertEquals("28.6315", sent.getString("start_lat"));
        assertEquals("India Gate, New Delhi", sent.getString("end_address"));
        // rider_id must be sent as "none".
        assertEquals("none", sent.getString("rider_id"));
        RideStatusData stored = prefs.readRideStatus();
        assertEquals(105, stored.rideSatus);
        assertEquals("RIDE00002", stored.rideID);
        // Only the OTP's length is checked, not its value.
        assertEquals(4, stored.otp_customerRequest.length());
        assertEquals("Suresh Yadav", prefs.readRiderProfile().riderName);
    }
}
