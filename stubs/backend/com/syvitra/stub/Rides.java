package com.syvitra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/** Stand-in backend paths of rides: booking, rider allotment, status, cancel, rating. */
final class Rides {

    static void register(Map<String, Backend.Handler> paths) {
        paths.put("book_ride_new2.php", Rides::bookRide);
        paths.put("pool_status.php", Rides::poolStatus);
    }

    /** A ride in one of these states holds its rider and its customer. */
    private static boolean active(JSONObject ride) throws JSONException {
        String s = ride.getString("state");
        return s.equals("allotted") || s.equals("started");
    }

    private static boolean busy(String riderId) throws JSONException {
        JSONArray rides = Backend.db.getJSONArray("rides");
        for (int i = 0; i < rides.length(); i++) {
            JSONObject r = rides.getJSONObject(i);
            if (r.getString("rider_id").equals(riderId) && active(r)) return true;
        }
        return false;
    }

    /**
     * customer_id, start_address/lat/lon/provider/accuracy, end_* (the drop may be empty),
     * rider_id ("none" = nearest) -> a ride allotted to the nearest free online rider within the
     * service radius, with a new OTP; the reply carries the rider and the bike.
     */
    private static JSONObject bookRide(Map<String, String> p) throws JSONException {
        String customerId = p.get("customer_id");
        JSONObject c = customerId == null ? null : Backend.find("customers", "customer_id", customerId);
        if (c == null) return Backend.fail("Unknown customer");
        double lat, lon;
        try {
            lat = Double.parseDouble(p.get("start_lat"));
            lon = Double.parseDouble(p.get("start_lon"));
        } catch (NumberFormatException | NullPointerException e) {
            return Backend.fail("Pickup location is not valid");
        }
        JSONArray rides = Backend.db.getJSONArray("rides");
        for (int i = 0; i < rides.length(); i++) {
            JSONObject r = rides.getJSONObject(i);
            if (r.getString("customer_id").equals(customerId) && active(r)) {
                return Backend.fail("You already have a ride in progress");
            }
        }

        String wanted = p.getOrDefault("rider_id", "none");
        double radius = Backend.db.getJSONObject("settings").getDouble("serviceRadiusKm");
        JSONObject rider = null;
        double best = Double.MAX_VALUE;
        JSONArray riders = Backend.db.getJSONArray("riders");
        for (int i = 0; i < riders.length(); i++) {
            JSONObject r = riders.getJSONObject(i);
            if (!r.getBoolean("online") || busy(r.getString("rider_id"))) continue;
            if (!wanted.equals("none") && !wanted.equals(r.getString("rider_id"))) continue;
            double d = Backend.km(lat, lon, r.getDouble("lat"), r.getDouble("lon"));
            if (d <= radius && d < best) {
                best = d;
                rider = r;
            }
        }
        if (rider == null) return Backend.fail("No rider is available near your pickup point right now, please try again later");
        JSONObject bike = Backend.find("rideRiderDetails", "rider_id", rider.getString("rider_id"));

        JSONObject ride = new JSONObject()
                .put("ride_id", String.format(Locale.US, "RIDE%05d", rides.length() + 1))
                .put("customer_id", customerId)
                .put("rider_id", rider.getString("rider_id"))
                .put("otp", String.format(Locale.US, "%04d", Backend.RANDOM.nextInt(10000)))
                .put("state", "allotted")
                .put("booked_at", System.currentTimeMillis());
        for (String k : new String[]{"address", "lat", "lon", "provider", "accuracy"}) {
            ride.put("start_" + k, p.getOrDefault("start_" + k, ""));
            ride.put("end_" + k, p.getOrDefault("end_" + k, ""));
        }
        rides.put(ride);

        return Backend.ok()
                .put("ride_id", ride.getString("ride_id"))
                .put("otp", ride.getString("otp"))
                .put("rider_name", rider.getString("riderName"))
                .put("rider_phoneno", bike.getString("phone"))
                .put("rider_bikeno", bike.getString("bike_no"))
                .put("rider_bikecolor", bike.getString("bike_color"))
                .put("rider_bikebrand", bike.getString("bike_brand"))
                .put("current_lat", rider.getDouble("lat"))
                .put("current_long", rider.getDouble("lon"));
    }

    /**
     * booking_id -> the ride's latest update: notification_code (2000 rider allotted, 2001 ride
     * started, 2002 ride ended) and its "data" as JSON text.
     */
    private static JSONObject poolStatus(Map<String, String> p) throws JSONException {
        String id = p.get("booking_id");
        JSONObject ride = id == null ? null : Backend.find("rides", "ride_id", id);
        if (ride == null) return Delivery.poolStatus(p); // a delivery's id, or unknown
        JSONObject data = new JSONObject();
        String code;
        switch (ride.getString("state")) {
            case "allotted": {
                code = "2000";
                JSONObject rider = Backend.find("riders", "rider_id", ride.getString("rider_id"));
                JSONObject bike = Backend.find("rideRiderDetails", "rider_id", ride.getString("rider_id"));
                data.put("rider_id", rider.getString("rider_id"))
                        .put("member_name", rider.getString("riderName"))
                        .put("contact_num", bike.getString("phone"))
                        .put("pic", bike.getString("pic"))
                        .put("bike_no", bike.getString("bike_no"))
                        .put("bike_color", bike.getString("bike_color"))
                        .put("bike_brand", bike.getString("bike_brand"))
                        .put("otp", ride.getString("otp"));
                break;
            }
            case "started":
                code = "2001";
                data.put("start_time", ride.getLong("start_time"));
                break;
            case "ended":
                code = "2002";
                invoice(ride, data);
                break;
            default:
                return Backend.fail("This ride is " + ride.getString("state"));
        }
        return Backend.ok().put("notification_code", code).put("data", data.toString());
    }

    /** The bill of an ended ride: the ride rate card over the straight-line distance, plus taxes. */
    private static void invoice(JSONObject ride, JSONObject data) throws JSONException {
        JSONObject c = Backend.find("customers", "customer_id", ride.getString("customer_id"));
        JSONObject card = null;
        JSONArray cards = Backend.db.getJSONArray("rateCard");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("type").equals("ride")) card = cards.getJSONObject(i).getJSONObject("data");
        }
        double km = Backend.km(ride.getDouble("start_lat"), ride.getDouble("start_lon"),
                ride.getDouble("end_lat"), ride.getDouble("end_lon"));
        double base = card.getDouble("baseFare") + Math.max(0, km - card.getDouble("uptoKm")) * card.getDouble("perKm");
        JSONObject tax = Backend.db.getJSONObject("rideTaxes");
        double sgst = base * tax.getDouble("sgstPercent") / 100, cgst = base * tax.getDouble("cgstPercent") / 100;
        double total = base + sgst + cgst;
        long minutes = (ride.getLong("end_time") - ride.getLong("start_time")) / 60000;

        data.put("ride_distance", money(km))
                .put("ride_time", minutes + " min")
                .put("end_time", ride.getLong("end_time"))
                .put("end_lat", ride.getString("end_lat"))
                .put("end_lon", ride.getString("end_lon"))
                .put("end_address", ride.getString("end_address"))
                .put("base_cost", money(base))
                .put("sgst", money(sgst))
                .put("cgst", money(cgst))
                .put("sub_total", money(total))
                .put("coupon_discount_title", "Coupon discount")
                .put("coupon_discount", "0")
                .put("subscription_discount_title", "Subscription discount")
                .put("subscription_discount", "0")
                .put("bdeduction_title", "Syvitra balance")
                .put("syvitra_balance_deduction", "0")
                .put("total_discount", "0")
                .put("grand_total", money(total))
                .put("walletBalance", c.optString("walletBalance", "0"))
                .put("syvitra_balance", c.optString("syvitraBalance", "0"))
                .put("is_subscribed", false)
                .put("is_deducted", false)
                .put("free_rides", c.getInt("freeRides"));
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
