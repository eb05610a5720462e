/*
 * Replays a concierge request's pushes in order through the Pushes helpers and checks what each
 * one leaves behind. Pushes builds each message, runs it through the messaging service and idles
 * the main looper, so every assert reads the stored ride status, the rider profile, notification
 * 1902 and Home's fragments after that push is handled. Each step starts from the status the
 * previous push stored, so the pushes must stay in this order.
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

/** Pushes of a concierge request, 4000 to 4007. */
@RunWith(RobolectricTestRunner.class)
public class ConciergePushTest extends Pushes {

    @Test
    public void conciergePushesFollowTheRiderToTheInvoice() {
        // The helpers read the inherited home field, so it is set before the first push.
        home = Stub.home();
        // a message with a notification block is only logged
        Bundle shown = new Bundle();
        shown.putString("notification_type", "4002");
        shown.putString("gcm.n.e", "1");
        shown.putString("gcm.n.title", "Status");
        // Built by hand rather than through push() so the gcm.n entries are in the bundle; the
        // message is not checked on its own, only through the status assert after the next push.
        Robolectric.buildService(SyvitraFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(shown));
        // a rider allotment without a picture is dropped whole
        push(4000, "{\"member_name\":\"Asha\",\"rider_id\":\"R7\",\"contact_num\":\"9000000007\"}");
        // Neither 253 nor 255: the logged 4002 did not move the status to arrival, and the
        // picture-less 4000 did not store an allotment.
        assertTrue(status() != 255 && status() != 253);
        assertNull(notified());

        push(4000, "{\"member_name\":\"Asha\",\"rider_id\":\"R7\",\"contact_num\":\"9000000007\",\"pic\":\"https://images.example/r7.jpg\"}");
        // Each accepted push moves the status up by one: 4000 gives 253, 4001 254, 4002 255, 4004
        // 256, 4006 257 and 4007 258.
        assertEquals(253, status());
        assertEquals("Asha", new SharedPreferencesHandler(home).readRiderProfile().riderName);
        assertEquals("Rider Allotted: A rider has been allotted for your concierge request.", notified());
        push(4001, "{\"market_address\":\"INA Market\",\"market_lat\":\"28.575\",\"market_lon\":\"77.209\"}");
        assertEquals(254, status());
        assertEquals("INA Market", new SharedPreferencesHandler(home).readRideStatus().End_address);
        assertTrue(shows(Concierge_Request_Status.class));
        push(4002, "{}");
        assertEquals(255, status());
        assertEquals("Status Update: The rider has arrived in the pickup address", notified());

        // Has no braces so it can be wrapped and extended per push. Its numbers add up: 240 items
        // + 40 service + 3.6 + 3.6 = 287.2, and less the 10 discount that gives 277.2.
        String bill = "\"service_cost\":\"40\",\"sgst\":\"3.6\",\"cgst\":\"3.6\",\"sub_total\":\"287.2\","
                + "\"subscription_discount_title\":\"Plus\",\"subscription_discount\":\"10\",\"coupon_discount_title\":\"\","
                + "\"coupon_discount\":\"0\",\"total_discount\":\"10\",\"grand_total\":\"277.2\",\"is_subscribed\":true,\"is_deducted\":\"false\"";
        push(4004, "{" + bill + ",\"item_cost\":\"240\",\"bill_photo\":\"https://images.example/bill.jpg\",\"otp\":\"4821\"}",
                "img1", "https://images.example/1.jpg", "wallet_balance", "150");
        assertEquals(256, status());
        assertEquals("4821", new SharedPreferencesHandler(home).readRideStatus().otp_customerRequest);
        push(4006, "{}");
        assertEquals(257, status());
        // The bill is reused with a new grand total: 242.8 + 40 + 3.6 + 3.6 = 290, and less 10
        // that gives 280.
        push(4007, "{" + bill.replace("277.2", "280") + ",\"cost_items\":\"242.8\"}");
        assertEquals(258, status());
        assertEquals("280", new SharedPreferencesHandler(home).readRideStatus().grand_total);
        // The 4007 push has no wallet entry, so the 150 is still the value from 4004.
        assertEquals("150", new SharedPreferencesHandler(home).readRideStatus().walletBalance);
        assertTrue(shows(ConciergeInvoice.class));
    }
}
