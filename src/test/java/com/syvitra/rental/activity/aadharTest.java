/*
 * Takes the aadhar screen through its whole flow for member CUS00002: type a number, take a photo
 * and submit. It then checks the request sent to update_aadhar.php and the status stored in the
 * rental preferences.
 */
package com.syvitra.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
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
public class aadharTest {

    @Test
    public void aPhotographedCardGoesToVerification() throws Exception {
        Stub.reset();
        Kyc.logIn("CUS00002");
        // as CustomerProfile and the rental profile tab start it
        aadhar screen = Robolectric.buildActivity(aadhar.class,
                new Intent(RuntimeEnvironment.getApplication(), aadhar.class)).setup().get();

        ((EditText) screen.findViewById(R.id.edittext_document_number)).setText("2345 6789 0123");
        screen.findViewById(R.id.button_camera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's answer is a 64 by 40 bitmap in the data extra, the form in which
        // ACTION_IMAGE_CAPTURE returns a thumbnail when no output file is given.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888)));
        screen.findViewById(R.id.button_submit).performClick();
        // The request log and preferences are read only once the screen is finishing, which ends
        // the submit flow.
        Stub.await(screen::isFinishing);

        JSONObject sent = Stub.requests("update_aadhar.php").getJSONObject(0).getJSONObject("params");
        assertEquals("CUS00002", sent.getString("member_id"));
        // The typed 2345 6789 0123 is sent with its spaces removed.
        assertEquals("234567890123", sent.getString("aadhar_num"));
        sharedPreferenceValues stored = new SharedPreferenceHandler(screen).readStatusDetails();
        assertEquals("Under Processing", stored.member_aadhar_status);
        // The stored copy is masked: only the last four digits, 0123, stay readable, still in
        // groups of four.
        assertEquals("XXXX XXXX 0123", stored.member_aadhar_num);
    }
}
