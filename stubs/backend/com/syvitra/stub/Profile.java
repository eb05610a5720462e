package com.syvitra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/** Stand-in backend paths of profile, KYC uploads and history. */
final class Profile {

    static void register(Map<String, Backend.Handler> paths) {
        paths.put("update_aadhar.php", Profile::updateAadhar);
        paths.put("update_dl.php", Profile::updateDl);
        paths.put("update_dp.php", Profile::updateDp);
        paths.put("update_address.php", Profile::updateAddress);
        paths.put("update_dob.php", Profile::updateDob);
        paths.put("update_aboutme.php", Profile::updateAboutMe);
        paths.put("update_vehicleList.php", Profile::vehicleList);
        paths.put("ride_history_customer.php", Profile::history);
        paths.put("stub/app_release", Profile::release);
        paths.put("privacyPolicy.html", p -> Backend.page("text/html; charset=utf-8", "<html><head><title>Privacy Policy</title></head>"
                + "<body><h2>Privacy Policy</h2><p>We keep your phone number, name, e-mail, saved addresses, the locations of"
                + " your bookings and the documents you upload for verification, and use them only to serve your bookings.</p></body></html>"));
        // a booking's latest update, as the status poll gives it (looked up when asked: the
        // ride and delivery areas chain that path)
        paths.put("chkhistory.php", p -> {
            JSONObject r = paths.get("pool_status.php").handle(p);
            return r.optInt("response") == 1 ? r : Backend.ok().put("notification_code", "").put("message", r.optString("message"));
        });
    }

    private static final int MAX_IMAGE_BYTES = 5 * 1024 * 1024;

    /** The customer a rental member_id names, or null. */
    private static JSONObject member(Map<String, String> p) throws JSONException {
        String id = p.get("member_id");
        return id == null ? null : Backend.find("customers", "customer_id", id);
    }

    /** A base64 image of at most 5 MB, decoded; null when missing or not base64. */
    static byte[] image(String base64) {
        if (base64 == null || base64.trim().isEmpty()) return null;
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64.trim());
            return bytes.length == 0 || bytes.length > MAX_IMAGE_BYTES ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String docUrl(JSONObject c, String kind) throws JSONException {
        return "https://images.example/docs/" + c.getString("customer_id") + "_" + kind + ".jpg";
    }

    /** member_id, aadhar_num (12 digits, not starting 0/1), aadhar_image (base64) -> the Aadhar goes
     *  to verification: status "Under Processing", the number kept masked. A verified one is final. */
    private static JSONObject updateAadhar(Map<String, String> p) throws JSONException {
        JSONObject c = member(p);
        if (c == null) return Backend.fail("Unknown member");
        if (c.getString("aadharStatus").equals("Verified")) return Backend.fail("Your Aadhar is already verified");
        String num = String.valueOf(p.get("aadhar_num")).replaceAll("[\\s-]", "");
        if (!num.matches("[2-9]\\d{11}")) return Backend.fail("Aadhar number is invalid");
        byte[] photo = image(p.get("aadhar_image"));
        if (photo == null) return Backend.fail("Aadhar card photo is missing");
        c.put("aadharNumber", "XXXX XXXX " + num.substring(8));
        c.put("aadharImage", Backend.keep(docUrl(c, "aadhar"), photo));
        c.put("aadharStatus", "Under Processing");
        return Backend.ok().put("message", "Aadhar received, verification is under processing")
                .put("aadharStatus", c.getString("aadharStatus"))
                .put("aadharImage", c.getString("aadharImage"))
                .put("aadharNumber", c.getString("aadharNumber"));
    }

    /** member_id, dl_num (state code + 13 digits), dl_image (base64) -> the licence goes to
     *  verification: status "Under Processing". A verified one is final. */
    private static JSONObject updateDl(Map<String, String> p) throws JSONException {
        JSONObject c = member(p);
        if (c == null) return Backend.fail("Unknown member");
        if (c.getString("dlStatus").equals("Verified")) return Backend.fail("Your Driving Licence is already verified");
        String num = String.valueOf(p.get("dl_num")).replaceAll("[\\s-]", "").toUpperCase(Locale.US);
        if (!num.matches("[A-Z]{2}\\d{13}")) return Backend.fail("Licence number is invalid");
        byte[] photo = image(p.get("dl_image"));
        if (photo == null) return Backend.fail("Driving licence photo is missing");
        c.put("dlNumber", num.substring(0, 2) + "-" + num.substring(2));
        c.put("dlImage", Backend.keep(docUrl(c, "dl"), photo));
        c.put("dlStatus", "Under Processing");
        return Backend.ok().put("message", "Driving licence received, verification is under processing")
                .put("dlStatus", c.getString("dlStatus"))
                .put("dlImage", c.getString("dlImage"))
                .put("dlNumber", c.getString("dlNumber"));
    }

    /** member_id, dp_image (base64) -> the profile photo is replaced: status "Uploaded", a new URL
     *  each time (versioned, so no cache shows the old one). */
    private static JSONObject updateDp(Map<String, String> p) throws JSONException {
        JSONObject c = member(p);
        if (c == null) return Backend.fail("Unknown member");
        byte[] photo = image(p.get("dp_image"));
        if (photo == null) return Backend.fail("Profile photo is missing");
        int version = c.optInt("dpVersion", 0) + 1;
        c.put("dpVersion", version);
        c.put("dpImage", Backend.keep(docUrl(c, "dp").replace(".jpg", "_" + version + ".jpg"), photo));
        c.put("dpStatus", "Uploaded");
        return Backend.ok().put("dpStatus", c.getString("dpStatus")).put("dpImage", c.getString("dpImage"));
    }

    /** member_id, address1, address2, locality, city, state, pincode -> the address is kept; the
     *  details count as "Updated" once address line, city, state and a valid pincode are there. */
    private static JSONObject updateAddress(Map<String, String> p) throws JSONException {
        JSONObject c = member(p);
        if (c == null) return Backend.fail("Unknown member");
        String pincode = p.getOrDefault("pincode", "").trim();
        if (!pincode.isEmpty() && !pincode.matches("[1-9]\\d{5}")) return Backend.fail("Pincode is invalid");
        JSONObject address = new JSONObject();
        for (String k : new String[]{"address1", "address2", "locality", "city", "state"}) {
            address.put(k, p.getOrDefault(k, "").trim());
        }
        address.put("pincode", pincode);
        c.put("address", address);
        boolean complete = !address.getString("address1").isEmpty() && !address.getString("city").isEmpty()
                && !address.getString("state").isEmpty() && !pincode.isEmpty();
        c.put("detailsStatus", complete ? "Updated" : "Not Updated");
        return Backend.ok().put("detailsStatus", c.getString("detailsStatus"));
    }

    /** member_id, dob (yyyy-MM-dd, 18 or older: the age to rent a vehicle) -> kept as customerDob. */
    private static JSONObject updateDob(Map<String, String> p) throws JSONException {
        JSONObject c = member(p);
        if (c == null) return Backend.fail("Unknown member");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        Date dob;
        try {
            dob = format.parse(String.valueOf(p.get("dob")));
        } catch (ParseException e) {
            return Backend.fail("Date of birth is invalid");
        }
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        if (dob.after(adult.getTime())) return Backend.fail("You must be 18 or older");
        c.put("customerDob", format.format(dob));
        return Backend.ok().put("dob", c.getString("customerDob"));
    }

    /** member_id, about_me (up to 250 characters) -> kept. */
    private static JSONObject updateAboutMe(Map<String, String> p) throws JSONException {
        JSONObject c = member(p);
        if (c == null) return Backend.fail("Unknown member");
        String about = p.getOrDefault("about_me", "").trim();
        if (about.length() > 250) return Backend.fail("About me is longer than 250 characters");
        c.put("aboutMe", about);
        return Backend.ok().put("about_me", about);
    }

    /** member_id (query) -> the member's vehicles, answered as a bare JSON array (as the rental app
     *  reads it), each with its listing count. */
    private static JSONObject vehicleList(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = Backend.db.getJSONArray("memberVehicles");
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            if (!v.getString("member_id").equals(p.get("member_id"))) continue;
            JSONObject out = new JSONObject(v.toString());
            out.remove("member_id");
            int listings = 0;
            JSONArray ls = Backend.db.getJSONArray("memberListings");
            for (int j = 0; j < ls.length(); j++) {
                if (ls.getJSONObject(j).getString("vehicle_id").equals(v.getString("vehicle_id"))) listings++;
            }
            out.put("v_lcount", String.valueOf(listings));
            list.put(out);
        }
        return new JSONObject() {
            @Override
            public String toString() {
                return list.toString();
            }
        };
    }

    /**
     * customer_id, sdate, edate (yyyy-MM-dd or yyyy/MM/dd), service (All/Rides/Rental/Hyperlocal),
     * status (All/Completed/Cancelled) -> the customer's rides booked within the dates and their
     * deliveries (which carry no booking time here, so no date rules them out).
     */
    private static JSONObject history(Map<String, String> p) throws JSONException {
        JSONObject c = Backend.find("customers", "customer_id", String.valueOf(p.get("customer_id")));
        if (c == null) return Backend.fail("Unknown customer").put("errorMessage", "Unknown customer");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long from, to;
        try {
            from = day.parse(String.valueOf(p.get("sdate")).replace('/', '-')).getTime();
            to = day.parse(String.valueOf(p.get("edate")).replace('/', '-')).getTime() + 86400000L;
        } catch (ParseException e) {
            return Backend.fail("Dates are invalid").put("errorMessage", "Dates are invalid");
        }
        if (to <= from) return Backend.fail("End date is before start date").put("errorMessage", "End date is before start date");
        String service = p.getOrDefault("service", "All"), status = p.getOrDefault("status", "All");
        // the app shows characters 9 to 19 of start_date_time: the date after the time
        SimpleDateFormat stamp = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.US);
        JSONArray out = new JSONArray();
        if (service.equals("All") || service.equals("Rides")) {
            JSONArray rides = Backend.db.getJSONArray("rides");
            for (int i = 0; i < rides.length(); i++) {
                JSONObject r = rides.getJSONObject(i);
                long at = r.optLong("booked_at");
                if (!r.getString("customer_id").equals(c.getString("customer_id")) || at < from || at >= to) continue;
                String st = state(r.getString("state"));
                if (!status.equals("All") && !status.equals(st)) continue;
                JSONObject rider = r.has("rider_id") ? Backend.find("riders", "rider_id", r.getString("rider_id")) : null;
                out.put(row(r.getString("ride_id"), st, stamp.format(new Date(at)), r, rider, r.optString("amount_paid", "0"), "100001"));
            }
        }
        if (service.equals("All") || service.equals("Hyperlocal")) {
            JSONArray all = Backend.db.getJSONArray("deliveries");
            for (int i = 0; i < all.length(); i++) {
                JSONObject d = all.getJSONObject(i);
                if (!d.getString("customer_id").equals(c.getString("customer_id"))) continue;
                String st = state(d.getString("state"));
                if (!status.equals("All") && !status.equals(st)) continue;
                JSONObject rider = d.has("rider_id") ? Backend.find("riders", "rider_id", d.getString("rider_id")) : null;
                out.put(row(d.getString("booking_id"), st, "", d, rider, String.valueOf(d.optDouble("grand_total", d.getDouble("item_cost"))), "100002"));
            }
        }
        return Backend.ok().put("history", out);
    }

    private static String state(String s) {
        switch (s) {
            case "paid": case "closed": case "ended": return "Completed";
            case "cancelled": return "Cancelled";
            default: return "Booked";
        }
    }

    private static JSONObject row(String id, String status, String when, JSONObject b, JSONObject rider, String amount, String type)
            throws JSONException {
        double km = Backend.km(b.getDouble("start_lat"), b.getDouble("start_lon"), b.getDouble("end_lat"), b.getDouble("end_lon"));
        return new JSONObject().put("booking_id", id).put("ride_status", status).put("start_date_time", when)
                .put("pickup_address", b.getString("start_address")).put("drop_address", b.getString("end_address"))
                .put("amount", amount).put("distance", String.format(Locale.US, "%.1f", km))
                .put("rider_name", rider == null ? "" : rider.getString("riderName")).put("booking_type", type);
    }

    /** What the maker does: version_code, mandatory -> a new build is on the store; logins tell the app so. */
    private static JSONObject release(Map<String, String> p) throws JSONException {
        JSONObject s = Backend.db.getJSONObject("settings");
        int code;
        try {
            code = Integer.parseInt(String.valueOf(p.get("version_code")));
        } catch (NumberFormatException e) {
            return Backend.fail("version_code is required");
        }
        if (code < s.getInt("play_store_version_code")) return Backend.fail("A newer build is already on the store");
        s.put("play_store_version_code", code).put("is_mandatory_update", Boolean.parseBoolean(p.get("mandatory")));
        return Backend.ok().put("play_store_version_code", code);
    }
}
