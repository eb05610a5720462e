/*
 * Runs the driving licence screen for member CUS00002 with a gallery picture instead of a photo.
 * It then checks what update_dl.php received and what status and number the rental preferences now
 * hold.
 */
package com.syvitra.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class drivingLicenceTest {

    @Test
    public void aLicenceFromTheGalleryGoesToVerification() throws Exception {
        Stub.reset();
        Kyc.logIn("CUS00002");
        drivingLicence screen = Robolectric.buildActivity(drivingLicence.class,
                new Intent(RuntimeEnvironment.getApplication(), drivingLicence.class)).setup().get();

        ((EditText) screen.findViewById(R.id.edittext_document_number)).setText("up-32 2015 0045678");
        screen.findViewById(R.id.button_gallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's answer carries the Uri from Kyc.galleryPicture as its data, as a gallery
        // pick would.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Kyc.galleryPicture("dl")));
        screen.findViewById(R.id.button_submit).performClick();
        Stub.await(screen::isFinishing);

        JSONObject sent = Stub.requests("update_dl.php").getJSONObject(0).getJSONObject("params");
        // The typed up-32 2015 0045678 is upper-cased and loses its spaces and hyphen before
        // sending: UP3220150045678.
        assertEquals("UP3220150045678", sent.getString("dl_num"));
        sharedPreferenceValues stored = new SharedPreferenceHandler(screen).readStatusDetails();
        assertEquals("Under Processing", stored.member_dl_status);
        // The stored number drops the spaces but keeps the hyphen: UP-3220150045678.
        assertEquals("UP-3220150045678", stored.member_dl_num);
    }
}
