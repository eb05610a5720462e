/*
 * Base for rental profile screens that post one picture upload and act on the answer. A subclass
 * supplies its layout, the id of its message line, how to store the reply and the success toast.
 * onCreate must run first, because it builds the preference handler, message line and loading
 * dialog that send and the callbacks use. send shows the dialog and posts through ApiCallHandler
 * with this activity as listener, and onResponse or onError dismisses it. Only an accepted reply
 * is stored, toasted and closes the screen; anything else leaves the screen open with a message.
 */
package com.syvitra.rental.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvitra.R;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.dialog.loading_dialog;
import com.syvitra.rental.networkConnection.ApiCallHandler;
import com.syvitra.rental.networkConnection.ApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A rental profile screen that uploads a picture (DocumentUpload's KYC documents, profileImage):
 * the request behind the loading dialog, then the server's answer stored and the screen closed, or
 * its refusal shown in the message line.
 */
abstract class UploadActivity extends AppCompatActivity implements ApiResponseListener {

    /**
     * Package-visible so that a subclass's save can write through it; it is set in onCreate.
     */
    SharedPreferenceHandler sharedPrefrenceHandler;
    TextView messageTV;
    loading_dialog load_dialog;

    /**
     * This layout becomes the content view before findViewById(messageView()) runs, so the message
     * view id must exist in it.
     */
    abstract int layout();

    /** The id of the screen's message line. */
    abstract int messageView();

    /** Stores what the server answered. */
    abstract void save(JSONObject reply) throws JSONException;

    /** The toast once the upload is taken. */
    abstract String uploaded(JSONObject reply);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        sharedPrefrenceHandler = new SharedPreferenceHandler(getApplicationContext());
        messageTV = findViewById(messageView());

        load_dialog = new loading_dialog(this);
        load_dialog.setCanceledOnTouchOutside(false);
        // A transparent window background, so only the dialog's own content shows over the screen.
        load_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    void send(String url, HashMap<String, String> params, String method) {
        load_dialog.show();
        new ApiCallHandler(this, this).postRequest(url, params, method);
    }

    @Override
    public void onResponse(String response, String requestMethodName) {
        load_dialog.dismiss();
        try {
            JSONObject reply = new JSONObject(response);
            // Only a numeric response of 1 counts as accepted. save runs before the toast and
            // finish. A JSONException from save, such as a missing reply key, lands in the catch
            // and leaves the screen open with the generic message.
            if (reply.getInt("response") == 1) {
                save(reply);
                Toast.makeText(this, uploaded(reply), Toast.LENGTH_SHORT).show();
                finish();
                // This slide transition matches the one used on back press.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            } else {
                // The server's message is shown when the reply has one, otherwise the fallback
                // text.
                messageTV.setText(reply.optString("message", "Upload failed, please try again"));
            }
        } catch (JSONException e) {
            messageTV.setText("Upload failed, please try again");
        }
    }

    @Override
    public void onError(String error, String requestMethodName) {
        load_dialog.dismiss();
        // The dialog is dismissed first, so a failed request never leaves the screen blocked.
        messageTV.setText("Could not reach the server, please try again");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
