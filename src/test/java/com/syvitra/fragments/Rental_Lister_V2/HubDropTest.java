/*
 * Walks one vehicle through the hub cycle in order. It adds a new slot whose address is set from
 * the location sheet, drops the vehicle at the hub with its OTP, asks for the vehicle back, and
 * collects it to end the booking. After each step it waits for the vehicle's label on a numbered
 * listing answer (2 to 4, then one more after a final refresh), so the steps must run in this
 * order. Moves the app does not make itself, such as the hub's return, are driven through
 * Lister.get on the stub's endpoints.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubDropTest {

    /** A Syvitra-handover slot (200014) with its pickup address (200015: the phone's location, then a house
     *  number, which the address sheet asks for) books a drop at the nearest hub; the owner
     *  drops the vehicle with the hub's OTP (a wrong one refused), asks it back (activate_listing.php), shows the hub
     *  the collect OTP, and the hub's return ends the booking. */
    @Test
    public void slotThenDropAtHubAskBackAndCollect() throws Exception {
        Home home = Lister.myVehicles();
        ManageListing manage = Lister.open(home, "DL 5S AB 1234", ManageListing.class);
        manage.getView().findViewById(R.id.addSlot).performClick();
        // Waits until the sheet has filled its pickup address, so the change button acts on a
        // loaded sheet.
        Stub.await(() -> ListingSlot.getInstance().isResumed() && ListingSlot.getInstance().getDialog().findViewById(R.id.pickupAddress) != null
                && ((TextView) ListingSlot.getInstance().getDialog().findViewById(R.id.pickupAddress)).getText().toString().contains("Connaught"));
        ListingSlot.getInstance().getDialog().findViewById(R.id.changePickupBt).performClick();
        Stub.await(() -> ListingAddress.getInstance().isResumed());
        // The root view of the save button's dialog is used to find all the address fields.
        View address = ListingAddress.getInstance().getDialog().findViewById(R.id.button_box_saveaddress).getRootView();
        address.findViewById(R.id.currentLocationTV).performClick();
        // The current-location tap fills the second address line later, so that change is awaited.
        Stub.await(() -> "Connaught Place".equals(((EditText) address.findViewById(R.id.edit_text_address2)).getText().toString()));
        address.findViewById(R.id.button_box_saveaddress).performClick(); // no house number: stays
        // The sheet is still resumed, which proves the save was refused without the first line.
        assertTrue(ListingAddress.getInstance().isResumed());
        ((EditText) address.findViewById(R.id.edit_text_address1)).setText("14 Barakhamba Road");
        address.findViewById(R.id.button_box_saveaddress).performClick();
        // The address sheet must be gone, and the slot sheet must show both lines joined by a
        // space.
        Stub.await(() -> !ListingAddress.getInstance().isAdded() && ListingSlot.getInstance().isResumed() && ((TextView) ListingSlot.getInstance()
                .getDialog().findViewById(R.id.pickupAddress)).getText().toString().equals("14 Barakhamba Road Connaught Place"));
        ListingSlot.getInstance().getDialog().findViewById(R.id.saveSlot).performClick();
        // Saving books the drop, and the second listing answer carries the new stage.
        Lister.awaitStatus(home, 2, "DL 5S AB 1234", "Handover To Hub");
        JSONObject slot = new JSONObject(Stub.requests("saveslot.php").getJSONObject(0).getJSONObject("params").getString("data"));
        assertEquals(1, slot.getInt("type"));
        assertEquals("LV0001", slot.getString("vehicleId"));
        // The address object's first line is the house number typed above.
        assertEquals("14 Barakhamba Road", slot.getJSONObject("address").getString("AddressLine1"));

        HandoverToHub drop = Lister.open(home, "DL 5S AB 1234", HandoverToHub.class);
        JSONObject booking = Lister.get("/stub/lister_booking?bookingId=LB0003"); // after the seeded LB0001 and LB0002
        // Chosen so that it never equals the real code.
        String wrong = booking.getString("otp").equals("0000") ? "1111" : "0000";
        Lister.typeOtp(drop.getView(), wrong);
        Lister.dialog("Incorrect OTP", true);
        Lister.typeOtp(drop.getView(), booking.getString("otp"));
        Lister.dialog("Handover Successful", true);
        // The third listing answer arrives once the drop is accepted.
        Lister.awaitStatus(home, 3, "DL 5S AB 1234", "Listed At Hub");

        ListedAtHub listed = Lister.open(home, "DL 5S AB 1234", ListedAtHub.class);
        listed.getView().findViewById(R.id.addSlot).performClick();
        Lister.dialog("Vehicle Request Successful", true);
        // The take-back request names the same booking as the drop.
        assertEquals(booking.getString("bookingId"), Stub.requests("activate_listing.php").getJSONObject(0).getJSONObject("params").getString("booking_id"));
        Lister.awaitStatus(home, 4, "DL 5S AB 1234", "Receive From Hub");

        ReceiveFromHub collect = Lister.open(home, "DL 5S AB 1234", ReceiveFromHub.class);
        String otp = Lister.get("/stub/lister_booking?bookingId=" + booking.getString("bookingId")).getString("otp");
        assertEquals(otp, ((TextView) collect.getView().findViewById(R.id.otp)).getText().toString());
        // The hub's return is called on the endpoint directly, with status 6 and the shown OTP; an
        // answer of 1 means it was accepted.
        assertEquals(1, Lister.get("/rentalVHandover.php?currentStatus=6&booking_id=" + booking.getString("bookingId") + "&otp=" + otp).getInt("response"));
        // The listing answer to wait for is the one this click fetches, so n is the current count
        // plus one; a fixed number would depend on how many refreshes came earlier.
        int n = Stub.requests("rentalOwnerListing.php").length() + 1;
        home.findViewById(R.id.listingLL).performClick();
        Lister.awaitStatus(home, n, "DL 5S AB 1234", "");
        // The answer is read as raw text rather than parsed, and the ended booking is no longer
        // known to the stub.
        assertTrue(Stub.get("/stub/lister_booking?bookingId=" + booking.getString("bookingId")).contains("Unknown booking"));
    }
}
