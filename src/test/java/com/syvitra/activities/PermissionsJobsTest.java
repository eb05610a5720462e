/*
 * Walks the permission and location prompts in order. Login's permission dialog leads, through its
 * positive button, to a runtime request that includes call and microphone permissions, which the
 * test grants and reports back. Home, reached through Stub.home, then raises no new dialog while
 * location is on; switching both providers off and broadcasting the change raises the location
 * dialog, whose button opens the location settings, and turning GPS back on closes it.
 */
package com.syvitra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.syvitra.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Grant what Login asks for; be asked to turn location on in Home. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsJobsTest {

    @Test
    public void loginAsksForPermissionsAndHomeForLocation() {
        Stub.reset();
        Stub.phone();   // location granted; calls and the microphone not yet
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Request", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO)));
        // Granted in the shadow application too, so later permission checks agree with the result
        // delivered below.
        shadowOf(login.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric records the request but does not answer it, so the result is delivered by
        // hand.
        login.onRequestPermissionsResult(1001, asked, granted);

        // all granted: Home asks nothing while location is on; turned off, it asks to turn it on
        Home home = Stub.home();
        // Either no dialog has been created since the first one, or the latest one is not showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == ask || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both providers go off so that no location source stays enabled.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The change is announced by broadcast so that Home's receiver checks the providers again.
        home.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location Access Required", shadowOf(gps).getTitle().toString());
        while (shadowOf(home.getApplication()).getNextStartedActivity() != null) ;
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home.getApplication()).getNextStartedActivity().getAction());

        // back from the settings with GPS on: the dialog goes
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Turning only GPS back on is enough for the dialog to close.
        assertFalse(gps.isShowing());
    }
}
