/*
 * Walks a rental that is already booked and paid through the return pushes. A booking record is
 * saved and the status set to 5105 first, because the pushes act on what is already stored. 7100
 * must move the status to 5107 and bring up the return screen. 7200 must show the completed
 * dialog, after which Home moves the status to 200012.
 */
package com.syvitra.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.syvitra.Stub;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.fragments.Concierge.ConciergeInvoice;
import com.syvitra.fragments.Concierge.Concierge_Request_Status;
import com.syvitra.fragments.Rental_Customer.ReturnVehicle;
import com.syvitra.rental.bottom_dialog_fragment.fragment_rental_handover_otp_verify;
import com.syvitra.rental.bottom_dialog_fragment.rental_journey_completed;
import com.syvitra.rental.fragments.RidingRental_manual;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pushes of a rental return: 7100, 7200. */
@RunWith(RobolectricTestRunner.class)
public class OwnerRentalPushTest extends Pushes {

    @Test
    public void ownerRentalPushesAskForTheReturnAndCloseIt() {
        home = Stub.home();
        Stub.settle(); // Home's own replies after the login come first
        // a paid booking as the invoice stores it (the rental booking's own test runs that flow), vehicle received
        new SharedPreferencesHandler(home).saveRentalBookingData("{bookingID:RB1,transactionID:T1,paymentStatus:1,"
                + "vehicleDetails:{vehicleId:RV0003,vehicleImage:'https://images.example/rv3.jpg',vehicleModel:Swift,vehicleBrand:Maruti,vehicleNumber:'DL 1 AB 1',vehicleRc:'',vehiclePollution:''},"
                + "ownerDetails:{ownerId:O1,ownerName:Ravi,ownerImage:'https://images.example/o1.jpg',ownerContact:'9000000101'},"
                + "syvitraDetails:{status:Booked,statusDescription:'',otp:'1234',syvitraContact:''},"
                + "borrowDetails:{borrowerId:CUS00001,startDateStr:'',startTimeStr:'',startTime:0,endTime:" + (System.currentTimeMillis() + 3600000)
                + ",endDateStr:'',endTimeStr:'',noOfDays:1},addressDetails:{pickAddress:Saket,pickLat:28.52,pickLon:77.2,dropAddress:Saket,dropLat:28.52,dropLon:77.2}}");
        // The 7100 push is checked from 5105, so the status is set to 5105 directly instead of
        // being reached through earlier pushes.
        GlobalMethods.updateAppStatus(5105, home);
        // 7100 carries no "data" entry; push() then leaves that key out of the bundle.
        push(7100, null);
        assertEquals(5107, status());
        assertTrue(shows(ReturnVehicle.class));

        push(7200, null);
        // Looks up the latest alert dialog because the 7200 push shows a dialog rather than a
        // fragment.
        assertEquals("Vehicle Return Completed", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(200012, status()); // Home moves on after the return
    }
}
