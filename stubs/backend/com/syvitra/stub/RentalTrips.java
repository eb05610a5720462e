package com.syvitra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in backend paths of the listing-based rental trips (rental ApiURL): available listings,
 * the member's current bookings and keys to receive, the pickup and handover OTPs, the receipt.
 * State: rentalTripListings and rentalTrips (seeded from rentaltrips.json).
 */
final class RentalTrips {

    static void register(Map<String, Backend.Handler> paths) {
        paths.put("get_available.php", RentalTrips::getAvailable);
        paths.put("current_bookings.php", RentalTrips::currentBookings);
        paths.put("get_key.php", RentalTrips::getKey);
        paths.put("verify_rental_otp1.php", p -> verifyOtp(p, "pickup_otp"));
        paths.put("verify_rental_otp2.php", p -> verifyOtp(p, "handover_otp"));
        paths.put("getReceipt.php", RentalTrips::getReceipt);
        paths.put("checkresponse_test.php", RentalTrips::endWithOtp);
        paths.put("stub/rentalTripEndOtp", RentalTrips::endOtp);
    }

    private static boolean active(JSONObject trip) {
        String s = trip.optString("status");
        return s.equals("Booked") || s.equals("Riding");
    }

    private static JSONObject listing(JSONObject trip) throws JSONException {
        return Backend.find("rentalTripListings", "listing_id", trip.getString("listing_id"));
    }

    /** The slot's hours (begun hours count whole) times the listing's hourly rate. */
    private static double fare(JSONObject trip) throws JSONException {
        long hours = (trip.getLong("end_time") - trip.getLong("start_time") + 3599999) / 3600000;
        return hours * listing(trip).getDouble("rate_per_hour");
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** A trip of this member, or null. */
    private static JSONObject memberTrip(Map<String, String> p) throws JSONException {
        String id = p.get("booking_id");
        JSONObject trip = id == null ? null : Backend.find("rentalTrips", "booking_id", id);
        return trip != null && trip.getString("member_id").equals(p.get("member_id")) ? trip : null;
    }

    /** A trip as a row of the member's lists. */
    private static JSONObject row(JSONObject trip) throws JSONException {
        JSONObject l = listing(trip);
        return new JSONObject()
                .put("booking_id", trip.getString("booking_id"))
                .put("status", trip.getString("status"))
                .put("booking_date", trip.getString("booking_date"))
                .put("lister_name", l.getString("lister_name"))
                .put("pickup_address", l.getString("listing_pickup_location"))
                .put("drop_address", l.getString("listing_drop_location"));
    }

    /** member_id, start_date, end_date (yyyy-MM-dd, both days whole) -> the listings no active trip holds then. */
    private static JSONObject getAvailable(Map<String, String> p) throws JSONException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        long from, to;
        try {
            from = f.parse(p.get("start_date")).getTime();
            to = f.parse(p.get("end_date")).getTime() + 86400000L;
        } catch (ParseException | NullPointerException e) {
            return Backend.fail("Dates are not valid");
        }
        if (to <= from) return Backend.fail("The end date is before the start date");
        JSONArray listings = Backend.db.getJSONArray("rentalTripListings");
        JSONArray trips = Backend.db.getJSONArray("rentalTrips");
        JSONArray out = new JSONArray();
        for (int i = 0; i < listings.length(); i++) {
            JSONObject l = listings.getJSONObject(i);
            boolean taken = false;
            for (int t = 0; t < trips.length(); t++) {
                JSONObject trip = trips.getJSONObject(t);
                taken |= active(trip) && trip.getString("listing_id").equals(l.getString("listing_id"))
                        && trip.getLong("start_time") < to && trip.getLong("end_time") > from;
            }
            if (taken) continue;
            JSONObject item = new JSONObject(l.toString());
            for (String k : new String[]{"rate_per_hour", "lister_name", "lister_number", "pickup_lat", "pickup_lon", "drop_lat", "drop_lon"}) {
                item.remove(k);
            }
            out.put(item);
        }
        if (out.length() == 0) return Backend.fail("No vehicle is available for these dates");
        return Backend.ok().put("available_list", out);
    }

    /** member_id -> the member's booked and running trips, with the pickup-to-drop distance. */
    private static JSONObject currentBookings(Map<String, String> p) throws JSONException {
        JSONArray trips = Backend.db.getJSONArray("rentalTrips");
        JSONArray out = new JSONArray();
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            if (!trip.getString("member_id").equals(p.get("member_id")) || !active(trip)) continue;
            JSONObject l = listing(trip);
            double km = Backend.km(l.getDouble("pickup_lat"), l.getDouble("pickup_lon"), l.getDouble("drop_lat"), l.getDouble("drop_lon"));
            out.put(row(trip).put("distance", String.format(Locale.US, "%.1f", km)));
        }
        return Backend.ok().put("bookings", out);
    }

    /** member_id -> the member's booked trips whose vehicle key is still to be received, with the fare. */
    private static JSONObject getKey(Map<String, String> p) throws JSONException {
        JSONArray trips = Backend.db.getJSONArray("rentalTrips");
        JSONArray out = new JSONArray();
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            if (!trip.getString("member_id").equals(p.get("member_id")) || !trip.getString("status").equals("Booked")) continue;
            out.put(row(trip).put("fare", money(fare(trip))));
        }
        return Backend.ok().put("keys", out);
    }

    /** booking_id, member_id, otp -> the booked trip starts now: its start and end times. */
    private static JSONObject verifyOtp(Map<String, String> p, String which) throws JSONException {
        JSONObject trip = memberTrip(p);
        if (trip == null) return Backend.fail("Booking not found");
        if (!trip.getString("status").equals("Booked")) return Backend.fail("This booking is " + trip.getString("status"));
        if (!trip.getString(which).equals(p.get("otp"))) return Backend.fail("Entered OTP is not correct");
        long now = System.currentTimeMillis();
        trip.put("status", "Riding").put("picked_up_at", now);
        return Backend.ok().put("start_time", now).put("end_time", trip.getLong("end_time"));
    }

    /** The lister takes a running trip's vehicle back (booking_id): the OTP he gives the rider to end the ride. */
    private static JSONObject endOtp(Map<String, String> p) throws JSONException {
        JSONObject trip = p.get("booking_id") == null ? null : Backend.find("rentalTrips", "booking_id", p.get("booking_id"));
        if (trip == null || !trip.getString("status").equals("Riding")) return Backend.fail("No running trip to end");
        trip.put("end_otp", String.format(Locale.US, "%04d", Backend.RANDOM.nextInt(10000)));
        return Backend.ok().put("otp", trip.getString("end_otp"));
    }

    /** otp (the lister's end-of-ride OTP) -> the running trip it was issued for is completed now. */
    private static JSONObject endWithOtp(Map<String, String> p) throws JSONException {
        JSONArray trips = Backend.db.getJSONArray("rentalTrips");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            if (trip.getString("status").equals("Riding") && trip.optString("end_otp").equals(p.get("otp"))) {
                trip.put("status", "Completed").put("ended_at", System.currentTimeMillis()).remove("end_otp");
                return Backend.ok().put("booking_id", trip.getString("booking_id"));
            }
        }
        return Backend.fail("Entered OTP is not correct");
    }

    /** booking_id, member_id -> the bill of a completed trip: fare, 9% CGST and SGST, subscription discount. */
    private static JSONObject getReceipt(Map<String, String> p) throws JSONException {
        JSONObject trip = memberTrip(p);
        if (trip == null) return Backend.fail("Booking not found");
        if (!trip.getString("status").equals("Completed")) return Backend.fail("The journey has not ended yet");
        double billing = fare(trip);
        double cgst = billing * 0.09, sgst = billing * 0.09;
        double discount = billing * trip.optDouble("subscription_discount_pct", 0) / 100;
        return Backend.ok()
                .put("billing_amount", money(billing))
                .put("cgst", money(cgst))
                .put("sgst", money(sgst))
                .put("subscription_discount", money(discount))
                .put("amount_payable", money(billing + cgst + sgst - discount));
    }
}
