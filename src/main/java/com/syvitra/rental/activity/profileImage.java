/*
 * Lets the member pick a gallery picture, crop it square, preview it and upload it as base64
 * together with the member id. Picking and cropping are two activity round trips: the pick result
 * starts the crop, and the crop result is decoded into photo, which upload requires. The upload
 * base class posts the picture behind its loading dialog, stores the answered picture and status
 * through save, and closes the screen once the upload is accepted.
 */
package com.syvitra.rental.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.soundcloud.android.crop.Crop;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.networkConnection.ApiURL;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Profile photo: picked from the gallery, cropped square (android-crop, as the vehicle picture tab
 * crops), and sent as base64 to update_dp.php. The answered picture and status are stored with
 * saveDPdetails, which the profile screens show.
 */
public class profileImage extends UploadActivity implements View.OnClickListener {

    private ImageView profileIV;
    /**
     * The last successfully cropped picture, null until one is read. If a later read fails, the
     * earlier picture is left in place, because the assignment never happens.
     */
    private Bitmap photo;

    @Override
    int layout() {
        return R.layout.activity_profile_image;
    }

    @Override
    int messageView() {
        return R.id.text_profile_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate sets the layout and message line first, so the views looked up here
        // already exist.
        super.onCreate(savedInstanceState);
        profileIV = findViewById(R.id.imageview_profile);
        findViewById(R.id.button_choose_photo).setOnClickListener(this);
        findViewById(R.id.button_upload_photo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_choose_photo) {
            Crop.pickImage(this);
        } else if (v.getId() == R.id.button_upload_photo) {
            upload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code tells the results apart. A successful pick starts the crop, a
        // successful crop is decoded, and a crop error is reported; a cancelled pick or crop
        // changes nothing.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Each crop writes the same cache file; it is read back as soon as the crop returns.
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped_profile"));
            Crop.of(data.getData(), destination).asSquare().start(this);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            try {
                // Catching NullPointerException alongside IOException means any failure to read
                // the cropped output ends in the message line rather than a crash.
                photo = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(data));
                profileIV.setImageBitmap(photo);
                messageTV.setText("");
            } catch (IOException | NullPointerException e) {
                messageTV.setText("Could not read the picture, please choose another");
            }
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR) {
            messageTV.setText("Could not crop the picture, please choose another");
        }
    }

    private void upload() {
        // Without a cropped picture nothing is sent, and the loading dialog never shows.
        if (photo == null) {
            messageTV.setText("Please choose a photo first");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("member_id", Member.id(this));
        // The cropped bitmap goes as one base64 string in dp_image, next to the member id from
        // Member.id.
        params.put("dp_image", GlobalMethods.encodeTobase64(photo));
        send(ApiURL.url_update_dp, params, ApiURL.method_update_dp);
    }

    @Override
    void save(JSONObject reply) throws JSONException {
        sharedPreferenceValues values = new sharedPreferenceValues();
        // Both keys must be present. A missing one throws, and the base class then keeps the
        // screen open with its generic message.
        values.member_profile_picture = reply.getString("dpImage");
        values.member_dp_status = reply.getString("dpStatus");
        sharedPrefrenceHandler.saveDPdetails(values);
    }

    @Override
    String uploaded(JSONObject reply) {
        return "Profile photo updated";
    }
}
