/*
 * Helpers that deliver a data push the way Firebase hands it to SyvitraFirebaseMessagingService,
 * then read the effects back from Home. A subclass test must set home before calling status, shows
 * or notified, since each of them reads through it. push builds a new service for every message
 * and idles the main looper afterwards, so work the service posts has already run when the asserts
 * read it.
 */
package com.syvitra.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.syvitra.Stub;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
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
import org.robolectric.shadows.ShadowDialog;

/** Test support: pushes as the push service delivers them to the app's messaging service, with Home open. */
public abstract class Pushes {

    /**
     * Set by each test to the Home from Stub.home(); until then it is null and every reader below
     * throws.
     */
    protected Home home;

    /** A data message: notification_type, the "data" entry and further top-level entries. */
    public static void push(int type, String data, String... more) {
        Bundle b = new Bundle();
        b.putString("notification_type", String.valueOf(type));
        if (data != null) b.putString("data", data);
        // more is read as key and value pairs: ("img1", url, "wallet_balance", "150") adds two
        // entries. An odd count throws at more[i + 1].
        for (int i = 0; i < more.length; i += 2) b.putString(more[i], more[i + 1]);
        Robolectric.buildService(SyvitraFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        // Without this idle, screens or statuses the service posts to the main thread would not
        // yet be visible to the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected int status() {
        // Reads the stored ride status field, so it reflects the last push only after push() has
        // idled.
        return new SharedPreferencesHandler(home).readRideStatus().rideSatus;
    }

    protected boolean shows(Class<? extends Fragment> screen) {
        // Only fragments added directly to Home's support manager are searched; fragments nested
        // inside them are not.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (screen.isInstance(f)) return true;
        return false;
    }

    protected String notified() {
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1902);
        // Gives "title: text" of notification 1902, or null if none was posted, so a dropped push
        // shows as null.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }
}
