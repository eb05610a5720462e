/*
 * Checks the hub in-charge's two jobs on the shared listing. The first is receiving an owner's
 * drop: the screen shows the OTP, and the owner's side is completed through a stub endpoint. The
 * second is returning another owner's vehicle by typing that owner's OTP. After each job, the list
 * is refreshed and the finished vehicle's row is awaited to disappear.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.fragments.HubIncharge.HandoverHubOwnerReceive;
import com.syvitra.fragments.HubIncharge.ReceiveHubOwnerDrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubInchargeTest {

    /** The hub in-charge shows the drop OTP to an owner, and returns another owner's vehicle with that owner's OTP. */
    @Test
    public void receiveFromOwnerAndReturnToOwner() throws Exception {
        Home home = Lister.myVehicles();
        ReceiveHubOwnerDrop drop = Lister.open(home, "DL 3S BT 4410", ReceiveHubOwnerDrop.class);
        String dropOtp = Lister.get("/stub/lister_booking?bookingId=LB0001").getString("otp");
        assertEquals(dropOtp, ((TextView) drop.getView().findViewById(R.id.otp)).getText().toString());
        // The owner's side is sent straight to the stub with status 3 and the shown code; an
        // answer of 1 means it was accepted.
        assertEquals(1, Lister.get("/stub/lister_owner_handover?ownerId=CUS00002&bookingId=LB0001&currentStatus=3&otp=" + dropOtp).getInt("response"));

        home.findViewById(R.id.listingLL).performClick();
        // This is the second listing answer, fetched by the click above.
        Lister.listed(home, 2);
        Stub.await(() -> Lister.row(home, "DL 3S BT 4410") == null);
        HandoverHubOwnerReceive back = Lister.open(home, "DL 7S CK 9032", HandoverHubOwnerReceive.class);
        Lister.typeOtp(back.getView(), Lister.get("/stub/lister_booking?bookingId=LB0002").getString("otp"));
        Lister.dialog("Handover Successful", true);
        Lister.listed(home, 3);
        Stub.await(() -> Lister.row(home, "DL 7S CK 9032") == null);
        // Only the return went through rentalVHandover.php, so its first request carries LB0002.
        assertEquals("LB0002", Stub.requests("rentalVHandover.php").getJSONObject(0).getJSONObject("params").getString("booking_id"));
        // The received vehicle stays off the list after the second refresh.
        assertNull(Lister.row(home, "DL 3S BT 4410"));
    }
}
