/*
 * Takes the profile picture flow from gallery pick through crop to upload for member CUS00002. The
 * screen starts two activities for results in turn: the gallery picker, and then, after its
 * answer, the crop library's CropImageActivity. The test answers each one itself, writing the
 * crop's output file as the crop screen would. The upload then goes to update_dp.php, and the
 * stored status and picture address are checked.
 */
package com.syvitra.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.soundcloud.android.crop.CropImageActivity;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class profileImageTest {

    @Test
    public void aPickedPhotoIsCroppedAndUploaded() throws Exception {
        Stub.reset();
        Kyc.logIn("CUS00002");
        profileImage screen = Robolectric.buildActivity(profileImage.class,
                new Intent(RuntimeEnvironment.getApplication(), profileImage.class)).setup().get();

        screen.findViewById(R.id.button_choose_photo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Kyc.galleryPicture("me")));
        // the crop screen writes the square crop where it was asked to, and answers with it
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The output Uri is where the screen asked the crop to write. Its path is opened directly
        // as a file, so it must be a file Uri.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        // The same Uri goes back under EXTRA_OUTPUT as the crop's result.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        screen.findViewById(R.id.button_upload_photo).performClick();
        Stub.await(screen::isFinishing);

        assertEquals("CUS00002", Stub.requests("update_dp.php").getJSONObject(0).getJSONObject("params").getString("member_id"));
        sharedPreferenceValues stored = new SharedPreferenceHandler(screen).readStatusDetails();
        // After the upload, the picture status reads Uploaded and a picture address for CUS00002
        // is stored.
        assertEquals("Uploaded", stored.member_dp_status);
        assertEquals("https://images.example/docs/CUS00002_dp_1.jpg", stored.member_profile_picture);
    }
}
