/*
 * A shared base activity for document screens. Each subclass supplies its stored number, its
 * validation, messages, endpoint and parameter names. This class wires the gallery, camera and
 * submit buttons and pre-fills the saved number. It keeps the last photo returned by either
 * picker. Submit checks the number first and then the photo, so only one error shows at a time. It
 * then builds the parameters and passes them to the inherited send.
 */
package com.syvitra.rental.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * One KYC document screen (aadhar, drivingLicence): the document number and a photo of the card,
 * from the gallery or the camera, sent to the server as base64; the server's status for the
 * document ("Under Processing" once it arrives) is stored, which the profile screens show.
 */
abstract class DocumentUpload extends UploadActivity implements View.OnClickListener {

    /**
     * The request codes that onActivityResult uses to tell a gallery pick from a camera shot.
     */
    static final int PICK_GALLERY = 1;
    static final int PICK_CAMERA = 2;

    EditText numberET;
    ImageView documentIV;
    /**
     * The last photo picked. It is null until a picker returns one, and submit refuses to send
     * while it is null. A later pick replaces it only when it yields a bitmap.
     */
    Bitmap document;

    /** The stored number of this document, "0" when none. */
    abstract String storedNumber(sharedPreferenceValues status);

    /** The number as the server takes it, or null when it is not a valid one. */
    abstract String validNumber(String typed);

    abstract String invalidNumberMessage();

    abstract String missingPhotoMessage();

    abstract String url();

    abstract String method();

    /**
     * Receives the number already checked by validNumber and the encoded photo. member_id is
     * already in the map when this is called.
     */
    abstract void putParams(HashMap<String, String> params, String number, String image);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        numberET = findViewById(R.id.edittext_document_number);
        documentIV = findViewById(R.id.imageview_document);
        findViewById(R.id.button_gallery).setOnClickListener(this);
        findViewById(R.id.button_camera).setOnClickListener(this);
        findViewById(R.id.button_submit).setOnClickListener(this);

        // readStatusDetails and messageTV are inherited from UploadActivity. A null number or "0"
        // leaves the field empty.
        String number = storedNumber(sharedPrefrenceHandler.readStatusDetails());
        if (number != null && !number.equals("0")) {
            numberET.setText(number);
        }
        // A push about this document (e.g. why it was not verified) opens this screen with it.
        String message = getIntent().getStringExtra("message");
        if (message != null) {
            messageTV.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_gallery) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_GALLERY);
        } else if (id == R.id.button_camera) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_CAMERA);
        } else if (id == R.id.button_submit) {
            submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result keeps the previous photo and message unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == PICK_GALLERY && data.getData() != null) {
                Uri uri = data.getData();
                // Decodes the chosen image through the content resolver. An IOException here is
                // caught below and shown as a message.
                document = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } else if (requestCode == PICK_CAMERA && data.getExtras() != null) {
                // With no output location given, the camera returns a thumbnail under "data".
                document = (Bitmap) data.getExtras().get("data");
            }
        } catch (IOException e) {
            messageTV.setText("Could not read the picture, please choose another");
            return;
        }
        // If neither branch set a new bitmap, an earlier photo is shown again and the message is
        // cleared.
        if (document != null) {
            documentIV.setImageBitmap(document);
            messageTV.setText("");
        }
    }

    private void submit() {
        // A null from the subclass marks the typed text as invalid. Otherwise the returned,
        // possibly reformatted, number is what gets sent.
        String number = validNumber(numberET.getText().toString());
        if (number == null) {
            numberET.setError(invalidNumberMessage());
            return;
        }
        if (document == null) {
            messageTV.setText(missingPhotoMessage());
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("member_id", Member.id(this));
        // The photo is sent as base64 text inside the same parameter map as the number.
        putParams(params, number, GlobalMethods.encodeTobase64(document));
        send(url(), params, method());
    }

    @Override
    int messageView() {
        return R.id.text_document_message;
    }

    @Override
    String uploaded(JSONObject reply) {
        return reply.optString("message", "Uploaded");
    }
}
