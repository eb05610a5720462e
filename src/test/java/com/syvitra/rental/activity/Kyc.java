/*
 * Helpers for the rental profile tests. logIn saves a customer profile with only the id and an
 * empty gender. galleryPicture writes an 80×60 PNG, registers it with the content resolver under a
 * media URI, and returns that URI so that reading it gives back the image.
 */
package com.syvitra.rental.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;

import com.syvitra.DataModels.CustomerProfileData;
import com.syvitra.Utills.SharedPreferencesHandler;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Test support for the rental profile screens: the logged-in customer they act for. */
final class Kyc {

    private Kyc() {
    }

    static void logIn(String customerId) {
        CustomerProfileData c = new CustomerProfileData();
        c.customerID = customerId;
        // The gender is set to an empty string, not left unset.
        c.customerGender = "";
        new SharedPreferencesHandler(RuntimeEnvironment.getApplication()).saveCustomerProfile(c);
    }

    /** A picture in the gallery, as the picker answers it: a content URI the resolver can read. */
    static Uri galleryPicture(String name) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG compression is lossless, so the quality argument of 100 has no effect here.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }
}
