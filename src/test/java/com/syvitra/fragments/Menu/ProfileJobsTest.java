/*
 * Opens CustomerProfile from the drawer and checks it against the seeded customer's name and the
 * box colours for Aadhar, licence and photo. A click on the verified Aadhar box has to start
 * nothing and show a toast. The licence box starts drivingLicence, which the test builds from that
 * same intent, fills with a document number and a picked PNG, and submits. The update_dl.php
 * request recorded by Stub then shows the customer id and the number the screen sent.
 */
package com.syvitra.fragments.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.rental.activity.drivingLicence;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The profile (201) from the drawer, its KYC states and uploads. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Test
    public void theProfileShowsVerificationStatesAndOpensTheUploads() throws Exception {
        Home home = Stub.home();
        home.findViewById(R.id.ll_profile).performClick();
        Stub.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.containerHome) instanceof CustomerProfile);
        Fragment profile = home.getSupportFragmentManager().findFragmentById(R.id.containerHome);
        Stub.await(profile::isResumed);
        View v = profile.getView();
        assertEquals("Asha Verma", ((EditText) v.findViewById(R.id.userName)).getText().toString());
        // the seeded customer: Aadhar verified, licence under processing, photo uploaded
        assertEquals(home.getColor(R.color.colorBoxVerified), colour(v, R.id.layer_box_aadharUpdate));
        assertEquals(home.getColor(R.color.colorBoxProcessing), colour(v, R.id.layer_box_dlUpdate));
        assertEquals(home.getColor(R.color.colorBoxVerified), colour(v, R.id.layer_box_dpUpdate));

        // a verified Aadhar is not sent again
        v.findViewById(R.id.button_layer_box_aadharUpdate).performClick();
        // Null means the click started no activity at all.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Your Aadhar is already verified. You Not need to update details for same.", ShadowToast.getTextOfLatestToast());

        // the licence opens its upload screen, which sends it for this customer
        v.findViewById(R.id.button_layer_box_dlUpdate).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // Building the activity from the started intent passes on whatever extras the profile put
        // into it, as a real launch would.
        drivingLicence dl = Robolectric.buildActivity(drivingLicence.class, open).setup().get();
        ((EditText) dl.findViewById(R.id.edittext_document_number)).setText("DL-04 2019 0012345");
        dl.findViewById(R.id.button_gallery).performClick();
        Intent pick = shadowOf(dl).getNextStartedActivityForResult().intent;
        // A real 80 by 60 PNG is encoded, so the screen reads valid image bytes through the
        // content resolver rather than just a URI.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/dl");
        // Registers the bytes with the shadow content resolver, so opening the picked URI returns
        // them.
        shadowOf(home.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // receiveResult finds the request by the intent dl started for result, so that same intent
        // is passed back along with the picked URI.
        shadowOf(dl).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        dl.findViewById(R.id.button_submit).performClick();
        // The test waits for dl to finish before reading the request log.
        Stub.await(dl::isFinishing);
        JSONObject sent = Stub.requests("update_dl.php").getJSONObject(0).getJSONObject("params");
        assertEquals("CUS00001", sent.getString("member_id"));
        // The dash and spaces are gone from what was sent: "DL-04 2019 0012345" arrives as
        // "DL0420190012345".
        assertEquals("DL0420190012345", sent.getString("dl_num"));
    }

    /**
     * Reads a box's background colour; it casts to ColorDrawable, so any other background throws
     * ClassCastException.
     */
    static int colour(View v, int id) {
        return ((ColorDrawable) v.findViewById(id).getBackground()).getColor();
    }
}
