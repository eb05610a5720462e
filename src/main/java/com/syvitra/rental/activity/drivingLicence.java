/*
 * Supplies the driving-licence parts of the document upload flow. These are the layout, the stored
 * number, a check that normalises the typed number, the messages, the endpoint, the parameter
 * names and how the answer is stored. validNumber returns the cleaned, upper-cased number, or null
 * to mean it is rejected.
 */
package com.syvitra.rental.activity;

import com.syvitra.R;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.networkConnection.ApiURL;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/**
 * Driving licence KYC: the licence number and a photo of the licence, sent to update_dl.php. The
 * answered status, number and picture are stored with saveDLdetails. Opened from the profile
 * screens while the licence is not verified.
 */
public class drivingLicence extends DocumentUpload {

    @Override
    int layout() {
        return R.layout.activity_driving_licence;
    }

    @Override
    String storedNumber(sharedPreferenceValues status) {
        return status.member_dl_num;
    }

    @Override
    String validNumber(String typed) {
        // State code, then 13 digits (RTO code, year of issue, serial): e.g. DL-0420110012345.
        String number = typed.replaceAll("[\\s-]", "").toUpperCase(Locale.US);
        return number.matches("[A-Z]{2}\\d{13}") ? number : null;
    }

    @Override
    String invalidNumberMessage() {
        return "Enter your licence number, e.g. DL-0420110012345";
    }

    @Override
    String missingPhotoMessage() {
        return "Please add a photo of your driving licence";
    }

    @Override
    String url() {
        return ApiURL.url_update_dl;
    }

    @Override
    String method() {
        return ApiURL.method_update_dl;
    }

    @Override
    void putParams(HashMap<String, String> params, String number, String image) {
        params.put("dl_num", number);
        params.put("dl_image", image);
    }

    @Override
    void save(JSONObject reply) throws JSONException {
        // Only the three licence fields are filled. A missing reply key throws before
        // saveDLdetails, so a partial answer stores nothing.
        sharedPreferenceValues values = new sharedPreferenceValues();
        values.member_dl_num = reply.getString("dlNumber");
        values.member_dl_picture = reply.getString("dlImage");
        values.member_dl_status = reply.getString("dlStatus");
        sharedPrefrenceHandler.saveDLdetails(values);
    }
}
