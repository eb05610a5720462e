/*
 * Checks that Home has FCMIntentService register the device's push token once and only once. A
 * token is put into Firebase Instance ID's static store by reflection before Home exists, so the
 * service finds it. The test starts the service from Home's own intent, waits for the sent flag,
 * and checks the registration request. A second Home must then start no FCMIntentService.
 */
package com.syvitra.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Home registers the device for pushes: FCMIntentService sends the push service's token. */
@RunWith(RobolectricTestRunner.class)
public class TokenJobTest {

    @Test
    public void homeSendsThePushTokenOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the phone as the app starts on it (Firebase's provider makes the app's FirebaseApp), and the token the push service issued
        Stub.phone();
        // Called before the static store is read, so that field is in place when getStaticField
        // reads it.
        FirebaseInstanceId.getInstance();
        Object store = ReflectionHelpers.getStaticField(FirebaseInstanceId.class, "store");
        // Saves "tok-1" under sender "100000000000" and scope "*", so that token is what the
        // service reads as the device's token.
        ReflectionHelpers.callInstanceMethod(store, "saveToken",
                ReflectionHelpers.ClassParameter.from(String.class, ""),
                ReflectionHelpers.ClassParameter.from(String.class, "100000000000"),
                ReflectionHelpers.ClassParameter.from(String.class, "*"),
                ReflectionHelpers.ClassParameter.from(String.class, "tok-1"),
                ReflectionHelpers.ClassParameter.from(String.class, "1"));

        Home home = Stub.home();
        Intent started;
        do started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(FCMIntentService.class.getName()));
        // Runs the service with the intent Home built, so it handles exactly the extras Home
        // passed.
        Robolectric.buildService(FCMIntentService.class, started).create().startCommand(0, 1);
        // The sent flag is set only after the registration call; waiting for it makes the request
        // list below complete.
        Stub.await(() -> new SharedPreferencesHandler(home).readFcmTokenStatus());

        JSONObject sent = Stub.requests("register_fcm_customer.php").getJSONObject(0).getJSONObject("params");
        assertEquals("tok-1", sent.getString("fcm_token"));
        assertEquals("CUS00001", sent.getString("customer_id"));
        assertEquals("android", sent.getString("device_type"));
        assertEquals("tok-1", new SharedPreferencesHandler(home).readFcmToken());
        // once sent, a new Home start leaves the service alone
        while (shadowOf(app).getNextStartedService() != null) ;
        Robolectric.buildActivity(Home.class).setup();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            assertTrue(!next.getComponent().getClassName().equals(FCMIntentService.class.getName()));
        }
    }
}
