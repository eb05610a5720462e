/*
 * Supplies the Aadhar-specific parts of the document upload flow. These are the layout, which
 * stored value is the current number, how a typed number is checked and cleaned, the messages, the
 * endpoint, the parameter names and how the answer is stored. validNumber returns the cleaned
 * digits, or null to mean the number is rejected.
 */
package com.syvitra.rental.activity;

import com.syvitra.R;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.networkConnection.ApiURL;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Aadhar KYC: the 12-digit Aadhar number and a photo of the card, sent to update_aadhar.php. The
 * answered status, number and picture are stored with saveAadharDetails. Opened from the profile
 * screens while the Aadhar is not verified, and from a push about it (extra "message").
 */
public class aadhar extends DocumentUpload {

    @Override
    int layout() {
        return R.layout.activity_aadhar;
    }

    @Override
    String storedNumber(sharedPreferenceValues status) {
        return status.member_aadhar_num;
    }

    @Override
    String validNumber(String typed) {
        // Aadhar numbers have 12 digits and never start with 0 or 1; spaces are for reading only.
        String digits = typed.replaceAll("[\\s-]", "");
        return digits.matches("[2-9]\\d{11}") ? digits : null;
    }

    @Override
    String invalidNumberMessage() {
        return "Enter your 12 digit Aadhar number";
    }

    @Override
    String missingPhotoMessage() {
        return "Please add a photo of your Aadhar card";
    }

    @Override
    String url() {
        return ApiURL.url_update_aadhar;
    }

    @Override
    String method() {
        return ApiURL.method_update_aadhar;
    }

    @Override
    void putParams(HashMap<String, String> params, String number, String image) {
        params.put("aadhar_num", number);
        params.put("aadhar_image", image);
    }

    @Override
    void save(JSONObject reply) throws JSONException {
        // A fresh values object carries only the three Aadhar fields. getString throws if any key
        // is missing, so nothing is saved unless all three came back.
        sharedPreferenceValues values = new sharedPreferenceValues();
        values.member_aadhar_num = reply.getString("aadharNumber");
        values.member_aadhar_picture = reply.getString("aadharImage");
        values.member_aadhar_status = reply.getString("aadharStatus");
        sharedPrefrenceHandler.saveAadharDetails(values);
    }
}
