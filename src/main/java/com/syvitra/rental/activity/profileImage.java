package com.syvitra.rental.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.soundcloud.android.crop.Crop;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.dialog.loading_dialog;
import com.syvitra.rental.networkConnection.ApiCallHandler;
import com.syvitra.rental.networkConnection.ApiResponseListener;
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
public class profileImage extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {

    private SharedPreferenceHandler sharedPrefrenceHandler;
    private ImageView profileIV;
    private TextView messageTV;
    private Bitmap photo;
    private loading_dialog load_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_image);
        sharedPrefrenceHandler = new SharedPreferenceHandler(getApplicationContext());
        profileIV = findViewById(R.id.imageview_profile);
        messageTV = findViewById(R.id.text_profile_message);
        findViewById(R.id.button_choose_photo).setOnClickListener(this);
        findViewById(R.id.button_upload_photo).setOnClickListener(this);

        load_dialog = new loading_dialog(this);
        load_dialog.setCanceledOnTouchOutside(false);
        load_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Each crop writes the same cache file; it is read back as soon as the crop returns.
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped_profile"));
            Crop.of(data.getData(), destination).asSquare().start(this);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            try {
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
        if (photo == null) {
            messageTV.setText("Please choose a photo first");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("member_id", Member.id(this));
        params.put("dp_image", GlobalMethods.encodeTobase64(photo));
        load_dialog.show();
        new ApiCallHandler(this, this).postRequest(ApiURL.url_update_dp, params, ApiURL.method_update_dp);
    }

    @Override
    public void onResponse(String response, String requestMethodName) {
        load_dialog.dismiss();
        try {
            JSONObject reply = new JSONObject(response);
            if (reply.getInt("response") == 1) {
                sharedPreferenceValues values = new sharedPreferenceValues();
                values.member_profile_picture = reply.getString("dpImage");
                values.member_dp_status = reply.getString("dpStatus");
                sharedPrefrenceHandler.saveDPdetails(values);
                Toast.makeText(this, "Profile photo updated", Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            } else {
                messageTV.setText(reply.optString("message", "Upload failed, please try again"));
            }
        } catch (JSONException e) {
            messageTV.setText("Upload failed, please try again");
        }
    }

    @Override
    public void onError(String error, String requestMethodName) {
        load_dialog.dismiss();
        messageTV.setText("Could not reach the server, please try again");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
