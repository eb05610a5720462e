/*
 * Runs a customer's rental pushes through Pushes and checks that they act only on a booked rental.
 * The status is set to 50002 directly before each push that needs it. The handover OTP push must
 * show the verify screen, a confirmed start must show the riding screen, and completion must show
 * the journey-completed screen. A refused start stores the same status but leaves the screen where
 * it was.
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

/** Pushes of a customer's rental: handover OTP (50005), ride start (7000), completion (50007). */
@RunWith(RobolectricTestRunner.class)
public class RentalPushTest extends Pushes {

    @Test
    public void rentalPushesMoveABookedRentalThroughHandoverAndCompletion() {
        home = Stub.home();
        // Home's replies after login could overwrite the status set below, so they are let to
        // finish first.
        Stub.settle(); // Home's own replies after the login come first
        // 50005 and 7000 act only on a booked rental (50002); elsewhere they are dropped
        push(50005, null);
        // With no booked status yet, the push is dropped, so nothing stores 50005.
        assertTrue(status() != 50005);

        GlobalMethods.updateAppStatus(50002, home);
        push(50005, null);
        assertEquals(50005, status());
        assertTrue(shows(fragment_rental_handover_otp_verify.class));

        GlobalMethods.updateAppStatus(50002, home);
        // "TRUE" is accepted for a confirmed start, and the lower-case "false" below for a refused
        // one.
        push(7000, "TRUE");
        assertEquals(50010, status());
        assertTrue(shows(RidingRental_manual.class));

        push(50007, null);
        // Completion is accepted straight after the riding status; the status is not reset to
        // 50002 first.
        assertEquals(50007, status());
        assertTrue(shows(rental_journey_completed.class));

        // a refused OTP still stores 50010 but moves no screen
        GlobalMethods.updateAppStatus(50002, home);
        push(7000, "false");
        assertEquals(50010, status());
        // The completed screen from the step before is still shown: the refused start changed no
        // fragment.
        assertTrue(shows(rental_journey_completed.class));
    }
}
