/*
 * Edits the member's address, date of birth and about-me, prefilled from the stored profile.
 * onClick validates the form, then sends up to three independent requests through one
 * ApiCallHandler and records each method name in pending. onResponse and onError each store or
 * flag their part, then call done. done removes that name and, once pending is empty, dismisses
 * the dialog and closes the screen unless any part failed. A non-empty pending set also blocks
 * further clicks, so replies from two saves never mix.
 */
package com.syvitra.rental.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvitra.R;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.dialog.loading_dialog;
import com.syvitra.rental.networkConnection.ApiCallHandler;
import com.syvitra.rental.networkConnection.ApiResponseListener;
import com.syvitra.rental.networkConnection.ApiURL;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The member's personal details: address (update_address.php), date of birth (update_dob.php)
 * and about-me (update_aboutme.php). Each part is stored as its reply arrives (savePersonalDetails
 * with the answered details status, saveDOBdetails, saveAboutMedetails); the screen closes when
 * all of them were accepted.
 */
public class personalDetails extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {

    private SharedPreferenceHandler sharedPrefrenceHandler;
    private EditText address1ET, address2ET, localityET, cityET, stateET, pincodeET, dobET, aboutMeET;
    private TextView messageTV;
    private loading_dialog load_dialog;
    /**
     * Method names of requests still in flight. Each click sends each kind at most once, so the
     * set holds one to three names.
     */
    private final Set<String> pending = new HashSet<>();
    /**
     * Reset at each save. Any refusal, unreadable reply or network error sets it, and that keeps
     * the screen open after the last reply.
     */
    private boolean failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_details);
        sharedPrefrenceHandler = new SharedPreferenceHandler(getApplicationContext());

        address1ET = findViewById(R.id.edittext_address1);
        address2ET = findViewById(R.id.edittext_address2);
        localityET = findViewById(R.id.edittext_locality);
        cityET = findViewById(R.id.edittext_city);
        stateET = findViewById(R.id.edittext_state);
        pincodeET = findViewById(R.id.edittext_pincode);
        dobET = findViewById(R.id.edittext_dob);
        aboutMeET = findViewById(R.id.edittext_aboutme);
        messageTV = findViewById(R.id.text_details_message);
        findViewById(R.id.button_save_details).setOnClickListener(this);

        load_dialog = new loading_dialog(this);
        load_dialog.setCanceledOnTouchOutside(false);
        load_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        sharedPreferenceValues stored = sharedPrefrenceHandler.readProfileDetails();
        show(address1ET, stored.member_address1);
        show(address2ET, stored.member_address2);
        show(localityET, stored.member_locality);
        show(cityET, stored.member_address_city);
        show(stateET, stored.member_address_state);
        show(pincodeET, stored.member_address_pincode);
        show(dobET, stored.member_details_DOB);
        show(aboutMeET, stored.member_about_me);
    }

    /** "0" (never stored) and "None" (unset, as the profile tab reads it) show as empty. */
    private static void show(EditText field, String value) {
        if (value != null && !value.equals("0") && !value.equals("None")) {
            field.setText(value);
        }
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks on anything but the save button, and ignores them while a save is
        // running.
        if (v.getId() != R.id.button_save_details || !pending.isEmpty()) {
            return;
        }
        if (text(address1ET).isEmpty()) {
            address1ET.setError("Enter your address");
            return;
        }
        if (text(cityET).isEmpty()) {
            cityET.setError("Enter your city");
            return;
        }
        if (text(stateET).isEmpty()) {
            stateET.setError("Enter your state");
            return;
        }
        // Six digits with a first digit other than 0: 560001 passes, while 060001 and 56001 fail.
        if (!text(pincodeET).matches("[1-9]\\d{5}")) {
            pincodeET.setError("Enter the 6 digit pincode");
            return;
        }
        String dob = text(dobET);
        if (!dob.isEmpty()) {
            // With lenient parsing off, a date such as 2001-02-30 is rejected instead of rolling
            // into March. An empty date skips both this check and its request.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            try {
                format.parse(dob);
            } catch (ParseException e) {
                dobET.setError("Enter the date of birth as YYYY-MM-DD");
                return;
            }
        }
        String member = Member.id(this);
        ApiCallHandler api = new ApiCallHandler(this, this);
        // Reset before sending, so an earlier failed attempt doesn't keep this one open.
        failed = false;
        messageTV.setText("");
        // One dialog covers the whole batch, and done dismisses it after the last reply.
        load_dialog.show();

        HashMap<String, String> address = new HashMap<>();
        address.put("member_id", member);
        address.put("address1", text(address1ET));
        address.put("address2", text(address2ET));
        address.put("locality", text(localityET));
        address.put("city", text(cityET));
        address.put("state", text(stateET));
        address.put("pincode", text(pincodeET));
        // The address is always sent. Date of birth and about-me are sent only when filled.
        send(api, ApiURL.url_update_address, address, ApiURL.method_update_address);

        if (!dob.isEmpty()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("member_id", member);
            params.put("dob", dob);
            send(api, ApiURL.url_update_dob, params, ApiURL.method_update_dob);
        }
        if (!text(aboutMeET).isEmpty()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("member_id", member);
            params.put("about_me", text(aboutMeET));
            send(api, ApiURL.url_update_aboutme, params, ApiURL.method_update_aboutme);
        }
    }

    private void send(ApiCallHandler api, String url, HashMap<String, String> params, String method) {
        // The name is added before posting, so done always finds an entry to remove however soon
        // the reply comes.
        pending.add(method);
        api.postRequest(url, params, method);
    }

    @Override
    public void onResponse(String response, String requestMethodName) {
        try {
            JSONObject reply = new JSONObject(response);
            // A refusal of one part marks the batch failed. The other parts' replies are still
            // stored as they arrive.
            if (reply.getInt("response") != 1) {
                fail(reply.optString("message", "Could not save your details, please try again"));
            } else if (requestMethodName.equals(ApiURL.method_update_address)) {
                sharedPreferenceValues values = new sharedPreferenceValues();
                // The address is stored from the fields as they read now, not from the reply. Only
                // the details status comes from the server.
                values.member_address1 = text(address1ET);
                values.member_address2 = text(address2ET);
                values.member_locality = text(localityET);
                values.member_address_city = text(cityET);
                values.member_address_state = text(stateET);
                values.member_address_pincode = text(pincodeET);
                values.member_details_status = reply.getString("detailsStatus");
                sharedPrefrenceHandler.savePersonalDetails(values);
            } else if (requestMethodName.equals(ApiURL.method_update_dob)) {
                sharedPreferenceValues values = new sharedPreferenceValues();
                values.member_details_DOB = reply.getString("dob");
                sharedPrefrenceHandler.saveDOBdetails(values);
            } else if (requestMethodName.equals(ApiURL.method_update_aboutme)) {
                sharedPreferenceValues values = new sharedPreferenceValues();
                values.member_about_me = reply.getString("about_me");
                sharedPrefrenceHandler.saveAboutMedetails(values);
            }
        } catch (JSONException e) {
            fail("Could not save your details, please try again");
        }
        // Called after every reply, accepted or not and even after a JSONException, so pending
        // always drains.
        done(requestMethodName);
    }

    @Override
    public void onError(String error, String requestMethodName) {
        // A network failure counts as a failed part, just like a refusal.
        fail("Could not reach the server, please try again");
        done(requestMethodName);
    }

    private void fail(String message) {
        failed = true;
        messageTV.setText(message);
    }

    private void done(String requestMethodName) {
        pending.remove(requestMethodName);
        // Earlier replies only record their outcome; the last one to arrive decides whether the
        // screen closes.
        if (!pending.isEmpty()) {
            return;
        }
        load_dialog.dismiss();
        // On failure the dialog goes but the screen stays open with the latest failure message.
        // Parts already accepted stay stored. E.g. if the address is accepted and the date of
        // birth refused, the address is saved, the refusal shows, and the next save resends every
        // part.
        if (!failed) {
            Toast.makeText(this, "Details saved", Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
