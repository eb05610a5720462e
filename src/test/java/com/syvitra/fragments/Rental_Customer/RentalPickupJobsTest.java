/*
 * Books the first vehicle, pays from the wallet and walks its pickup. The receive sheet shows the
 * booking OTP with pair-up hidden and status 5105, and the delay report dials the booking's
 * support number. Scanning opens InspectVehicle at status 5106. A camera result for the left photo
 * is fed back through the activity and must appear in the image view; closing the inspection
 * returns to the receive sheet at status 5105.
 */
package com.syvitra.fragments.Rental_Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.rental.RentalRideJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The paid booking's pickup sheet (OTP, countdown, call support) and the inspection photos. */
@RunWith(RobolectricTestRunner.class)
public class RentalPickupJobsTest {

    @Test
    public void receiveTheBookedVehicleAndInspectIt() throws Exception {
        Home home = RentalBookingJobsTest.bookActivaFromHome(true);
        SharedPreferencesHandler prefs = new SharedPreferencesHandler(home);
        VehicleBooking booked = RentalRideJobsTest.shown(home, VehicleBooking.class);
        booked.getDialog().findViewById(R.id.receiveBT).performClick();

        // 5105: the vehicle, the OTP the hub in-charge asks for (no pair-up: not an IoT booking), the countdown
        ReceiveVehicle receive = RentalRideJobsTest.shown(home, ReceiveVehicle.class);
        View sheet = receive.getDialog().findViewById(R.id.otp).getRootView();
        // The countdown text is set later, so waiting on it makes sure the sheet is filled before
        // the OTP checks.
        Stub.await(() -> ((TextView) sheet.findViewById(R.id.remainingTimeTV)).length() > 0);
        TextView otp = sheet.findViewById(R.id.otp);
        assertEquals(prefs.readRentalBooking().otp, otp.getText().toString());
        assertEquals(View.VISIBLE, otp.getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.pairUp).getVisibility());
        assertEquals(5105, prefs.readRentalStatus());
        // call support: the dialer with the booking's support number once CALL_PHONE is granted
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        sheet.findViewById(R.id.reportDelay).performClick();
        // With the permission granted before the tap, the call is read back as the activity
        // started next.
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals("tel:" + prefs.readRentalBooking().syvitraContact, call.getDataString());

        // 5106: inspect, photograph the left side with the camera, back to the pickup sheet
        sheet.findViewById(R.id.scanVehicle).performClick();
        InspectVehicle inspect = RentalRideJobsTest.shown(home, InspectVehicle.class);
        assertEquals(5106, prefs.readRideStatus().rideSatus);
        ImageView left = inspect.getDialog().findViewById(R.id.imageview_left);
        left.performClick();
        // The camera is started for a result, and the shadow keeps the intent so the test can
        // answer it.
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // The result carries a 4 by 3 bitmap under the data extra, which is where an
        // ACTION_IMAGE_CAPTURE result returns its thumbnail.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(left.getDrawable() instanceof BitmapDrawable);
        // The width of 4 ties the shown drawable to the returned bitmap rather than to a
        // placeholder.
        assertEquals(4, ((BitmapDrawable) left.getDrawable()).getBitmap().getWidth());
        inspect.getDialog().findViewById(R.id.close).performClick();
        assertNotNull(RentalRideJobsTest.shown(home, ReceiveVehicle.class));
        assertEquals(5105, prefs.readRideStatus().rideSatus);
    }
}
