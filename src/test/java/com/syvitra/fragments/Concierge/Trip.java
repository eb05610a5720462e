/*
 * Drives a concierge booking through the app for the tests. booked() books the trip and ends on
 * RiderAllotment. push() asks the test server for the rider's next step and hands the JSON it
 * returns to the messaging service as a push. billed() chains these up to the invoice dialog.
 * home() restarts Home from whatever intent the previous screen started. push() is called after
 * booked(), because every push names booking PD00001.
 */
package com.syvitra.fragments.Concierge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.activities.RiderAllotment;
import com.syvitra.fcm.SyvitraFirebaseMessagingService;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.Iterator;

/** Test support: a pick and drop booked from Home, then the rider's steps as the pushes the stand-in sends. */
final class Trip {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Trip() {
    }

    /** Books Rajiv Chowk to India Gate from Home's quick link; the app then waits on RiderAllotment. */
    static RiderAllotment booked() {
        Home home = Stub.home();
        com.syvitra.fragments.BikxielHome.getInstance().getView().findViewById(R.id.pickDropQL).performClick();
        // Waits until the booking screen's view exists; pick() needs it to find the address
        // fields.
        Stub.await(() -> ConciergeBooking.getInstance().getView() != null);
        ConciergeJobsTest.pick(home, R.id.pickUpAddress, "Rajiv Chowk", "Rajiv Chowk, Connaught Place, New Delhi", 28.6328, 77.2197);
        ConciergeJobsTest.pick(home, R.id.droppingAddress, "India Gate", "India Gate, Rajpath, New Delhi", 28.6129, 77.2295);
        // Booking is confirmed only after the cost estimate has filled in.
        Stub.await(() -> ((EditText) ConciergeJobsTest.screen(R.id.estematedCost)).length() > 0);
        ConciergeJobsTest.screen(R.id.confirmBooking).performClick();
        Stub.await(home::isFinishing);
        // Android destroys the finished Home
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy run on the main thread in lifecycle order, as they would for a
        // finished activity.
        i.runOnMainSync(() -> {
            i.callActivityOnPause(home);
            i.callActivityOnStop(home);
            i.callActivityOnDestroy(home);
        });
        // RiderAllotment is built from the intent Home started when the booking was confirmed.
        return Robolectric.buildActivity(RiderAllotment.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The rider's app moves booking PD00001 one step (stub/concierge_push); its push reaches the phone. */
    static JSONObject push(int type, String more) throws Exception {
        // Extra query text is added after the type: push(4004, "&item_cost=240") requests
        // "...&type=4004&item_cost=240".
        JSONObject sent = new JSONObject(Stub.get("/stub/concierge_push?booking_id=PD00001&type=" + type + more));
        Bundle b = new Bundle();
        for (Iterator<String> k = sent.keys(); k.hasNext(); ) {
            String key = k.next();
            // Every key except "response" becomes a string in the push's data Bundle.
            if (!key.equals("response")) b.putString(key, sent.getString(key));
        }
        // The message goes straight to a freshly set-up messaging service, as if it had arrived
        // from Firebase.
        Robolectric.setupService(SyvitraFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(b));
        // Idling the main looper runs the UI work the push posted before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    static Home billed(String itemCost) throws Exception {
        // Without a coupon, no coupon request is made.
        return billed(itemCost, null);
    }

    /** A booked request taken to its bill (258): the rider pays item_cost at the pickup; Home as the allotment screen starts it.
     *  A coupon named is the customer's active one (as coupon.php makes it). */
    static Home billed(String itemCost, String coupon) throws Exception {
        RiderAllotment waiting = booked();
        // The coupon is activated before the rider is allotted, so it is already in place when the
        // bill is built.
        if (coupon != null) Stub.get("/coupon.php?customer_id=CUS00001&coupon_code=" + coupon);
        push(4000, "");
        Stub.await(waiting::isFinishing);
        Home home = home(shadowOf(waiting).getNextStartedActivity());
        // Only step 4004 carries the item cost; the other steps send no extras.
        for (int type : new int[]{4001, 4002, 4004, 4006, 4007}) push(type, type == 4004 ? "&item_cost=" + itemCost : "");
        // Waits until the invoice dialog exists and its fragment is resumed, so bill() can find
        // views in it.
        Stub.await(() -> ConciergeInvoice.getInstance().getDialog() != null && ConciergeInvoice.getInstance().isResumed());
        return home;
    }

    static android.view.View bill(int id) {
        return ConciergeInvoice.getInstance().getDialog().findViewById(id);
    }

    /** Home as the app starts it again (from the allotment screen or the notification). */
    static Home home(Intent started) {
        // Runs Home through create, start, postCreate, visible and resume, in the order Android
        // uses.
        return Robolectric.buildActivity(Home.class, started).create().start().postCreate(null).visible().resume().get();
    }
}
