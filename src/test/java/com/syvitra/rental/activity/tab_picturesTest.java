/*
 * Hosts tab_pictures in TabHost and checks the two outcomes of tapping a vehicle photo. A
 * cancelled gallery pick must start nothing more and leave the image alone. An accepted pick must
 * start CropImageActivity, and the returned crop must replace only the tapped side's drawable. The
 * drawables captured before any tap are the reference for what stays unchanged.
 */
package com.syvitra.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.soundcloud.android.crop.CropImageActivity;
import com.syvitra.R;
import com.syvitra.rental.fragments.tabs.tab_pictures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/** Vehicle photos from the gallery, each cropped to 1000:780 before it shows (nothing in the app hosts the tab). */
@RunWith(RobolectricTestRunner.class)
public class tab_picturesTest {

    @Test
    public void aPickedPhotoIsCroppedIntoItsSideAndACancelledPickChangesNothing() throws Exception {
        TabHost host = TabHost.show(new tab_pictures());
        ImageView front = host.findViewById(R.id.imageview_front), back = host.findViewById(R.id.imageview_back);
        Drawable frontBefore = front.getDrawable(), backBefore = back.getDrawable();

        back.performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // No crop screen follows a cancelled pick, so no further started activity is queued.
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        front.performClick();
        pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Kyc.galleryPicture("bike_front")));
        Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // aspect_x is the width part of the 1000:780 ratio; the default 0 would show if no aspect
        // had been asked for.
        assertEquals(1000, crop.getIntExtra("aspect_x", 0));
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            // 100 by 78 has the same 1000:780 ratio the crop asks for.
            Bitmap.createBitmap(100, 78, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        // the cropped picture shows on its side, the other sides stay as they were
        assertTrue(front.getDrawable() instanceof BitmapDrawable);
        // Comparing identities shows that a new drawable replaced the old one.
        assertNotSame(frontBefore, front.getDrawable());
        // The cropped picture is stretched to fill the ImageView exactly.
        assertEquals(ImageView.ScaleType.FIT_XY, front.getScaleType());
        // The back side was tapped earlier but its pick was cancelled, so it still holds its
        // original drawable.
        assertSame(backBefore, back.getDrawable());
    }
}
