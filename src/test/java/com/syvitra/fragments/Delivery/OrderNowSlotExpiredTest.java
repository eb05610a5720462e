/*
 * Books an Order Now delivery, moves on to RiderAllotment, and then sends the alarm that
 * RiderAllotment scheduled for its waiting slot by hand, because the shadowed AlarmManager never
 * fires on its own. The test checks the status stored once the alarm's broadcast is handled and
 * that an alert with a fixed title shows. It then checks that accepting the alert finishes the
 * waiting screen, starts Home and stores another status.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.activities.RiderAllotment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** An Order Now request no rider takes within RiderAllotment's waiting slot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class OrderNowSlotExpiredTest {

    @Test
    public void theWaitingSlotRunsOutAndHomeIsBack() throws Exception {
        Home home = Run.home();
        Run.orderNow(home);
        RiderAllotment waiting = Run.waiting(home);
        SharedPreferencesHandler prefs = new SharedPreferencesHandler(waiting);

        // the 50 s are up: Android sends the alarm's PendingIntent to RideWaitingSlotExpired_Receiver
        ShadowAlarmManager alarms = shadowOf((AlarmManager) waiting.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm's request code, 112, is the same value the stored status must take once the
        // alarm has been handled.
        assertEquals(112, shadowOf(alarm.operation).getRequestCode());
        alarm.operation.send();
        // Runs main-looper tasks one at a time while the status is still 153, at most 50 of them,
        // so a broadcast that never lands fails the assertion below instead of looping forever.
        for (int i = 0; i < 50 && prefs.readRideStatus().rideSatus == 153; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(112, prefs.readRideStatus().rideSatus);

        AlertDialog dialog = Run.alert("Flooded with bookings");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.await(waiting::isFinishing);
        assertEquals(Home.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
        assertEquals(102, prefs.readRideStatus().rideSatus);
    }
}
