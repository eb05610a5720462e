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
        // Google's distance matrix (ApiUrl.url_rideEstimate, .../distancematrix/json)
        paths.put("json", Rides::distanceMatrix);
        paths.put("checkresponse_test.php", Rides::checkResponse);
        paths.put("cancel_ride.php", Rides::cancelRide);
        paths.put("fetch_riderlocation.php", Rides::riderLocation);
        paths.put("fetch_rider_distribution.php", Rides::riderDistribution);
        paths.put("pay_by_cash_test.php", Rides::payByCash);
        paths.put("paywallet1_test.php", Rides::payWallet);
        paths.put("usefreeride_test.php", Rides::useFreeRide);
        paths.put("update_bill_status_test.php", Rides::updateBillStatus);
        paths.put("rate_feedback.php", Rides::rateFeedback);
        // the rider's app
        paths.put("stub/ride_accept", Rides::riderAccepts);
        paths.put("stub/ride_start", Rides::riderStarts);
        paths.put("stub/ride_end", Rides::riderEnds);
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
                .put("rider_pic", bike.getString("pic"))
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

    /** The bill of an ended ride: the ride rate card over the straight-line distance, plus taxes, less the customer's active ride coupon. */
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
        double total = base + sgst + cgst, coupon = Promotions.discount(c.getString("customer_id"), "100", total);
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
                .put("coupon_discount", money(coupon))
                .put("subscription_discount_title", "Subscription discount")
                .put("subscription_discount", "0")
                .put("bdeduction_title", "Syvitra balance")
                .put("syvitra_balance_deduction", "0")
                .put("total_discount", money(coupon))
                .put("grand_total", money(total - coupon))
                .put("walletBalance", c.optString("walletBalance", "0"))
                .put("syvitra_balance", c.optString("syvitraBalance", "0"))
                .put("is_subscribed", false)
                .put("is_deducted", false)
                .put("free_rides", c.getInt("freeRides"));
    }

    private static JSONObject ride(Map<String, String> p, String key) throws JSONException {
        String id = p.get(key);
        return id == null ? null : Backend.find("rides", "ride_id", id);
    }

    private static double[] point(String s) {
        try {
            String[] ll = s.split(",");
            return new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Road distance and time between two points: the straight line times the road factor, at the average speed. */
    private static JSONObject distanceMatrix(Map<String, String> p) throws JSONException {
        // Only "lat,lon" text parses here, and anything else gives INVALID_REQUEST, whereas
        // Google's Distance Matrix service also takes place names and addresses and geocodes them.
        // Only one origin and one destination are read, while the service takes several separated
        // by "|"; such a list fails to parse here.
        double[] from = point(String.valueOf(p.get("origins"))), to = point(String.valueOf(p.get("destinations")));
        // The addresses echo the request text as it came, whereas the service returns the
        // formatted address it resolved for each point.
        JSONObject reply = new JSONObject()
                .put("origin_addresses", new JSONArray().put(String.valueOf(p.get("origins"))))
                .put("destination_addresses", new JSONArray().put(String.valueOf(p.get("destinations"))));
        if (from == null || to == null) {
            return reply.put("status", "INVALID_REQUEST").put("rows", new JSONArray());
        }
        JSONObject s = Backend.db.getJSONObject("rideSettings");
        // The distance here is Backend.km's straight line times roadFactor, and the time is that
        // distance at one average speed, whereas Google's service measures an actual route along
        // roads and times that route.
        double km = Backend.km(from[0], from[1], to[0], to[1]) * s.getDouble("roadFactor");
        long seconds = Math.round(km / s.getDouble("avgSpeedKmph") * 3600);
        JSONObject element = new JSONObject().put("status", "OK")
                .put("distance", new JSONObject().put("value", Math.round(km * 1000)).put("text", String.format(Locale.US, "%.1f km", km)))
                .put("duration", new JSONObject().put("value", seconds).put("text", Math.max(1, Math.round(seconds / 60.0)) + " mins"));
        return reply.put("status", "OK").put("rows", new JSONArray().put(new JSONObject().put("elements", new JSONArray().put(element))));
    }

    /** booking_id (loop, lat, lon, gender, wish_list) -> the allotment of the ride: its rider while one is allotted. */
    private static JSONObject checkResponse(Map<String, String> p) throws JSONException {
        JSONObject ride = ride(p, "booking_id");
        if (ride == null) return Backend.fail("Unknown booking");
        if (!active(ride)) return Backend.fail("This ride is " + ride.getString("state"));
        return Backend.ok().put("ride_id", ride.getString("ride_id")).put("rider_id", ride.getString("rider_id"));
    }

    /** ride_id, reason -> a ride not yet started is cancelled (its rider freed); the reason is kept. */
    private static JSONObject cancelRide(Map<String, String> p) throws JSONException {
        JSONObject ride = ride(p, "ride_id");
        String reason = p.get("reason");
        String error = ride == null ? "Unknown ride"
                : !ride.getString("state").equals("allotted") ? "This ride can't be cancelled now, it is " + ride.getString("state")
                : reason == null || reason.trim().isEmpty() ? "Please choose a reason to cancel your ride" : null;
        if (error != null) return Backend.fail(error).put("errorMessage", error);
        ride.put("state", "cancelled").put("cancel_reason", reason).put("cancelled_at", System.currentTimeMillis());
        return Backend.ok().put("ride_id", ride.getString("ride_id"));
    }

    private static JSONObject riderJson(JSONObject r, Double fromLat, Double fromLon) throws JSONException {
        JSONObject bike = Backend.find("rideRiderDetails", "rider_id", r.getString("rider_id"));
        JSONObject o = new JSONObject().put("rider_id", r.getString("rider_id"))
                .put("latti", r.getDouble("lat")).put("longi", r.getDouble("lon"))
                .put("cr_status", busy(r.getString("rider_id")) ? "busy" : "free")
                .put("is_male", bike.getBoolean("is_male"));
        if (fromLat != null) o.put("DISTANCE", Double.parseDouble(money(Backend.km(fromLat, fromLon, r.getDouble("lat"), r.getDouble("lon")))));
        return o;
    }

    /** rider_id -> where that rider is now. */
    private static JSONObject riderLocation(Map<String, String> p) throws JSONException {
        JSONObject r = p.get("rider_id") == null ? null : Backend.find("riders", "rider_id", p.get("rider_id"));
        if (r == null) return Backend.fail("Unknown rider");
        return Backend.ok().put("Riders", new JSONArray().put(riderJson(r, null, null)));
    }

    /** customer_id, lat, lon, radius (km) -> the online riders within the radius, nearest first. */
    private static JSONObject riderDistribution(Map<String, String> p) throws JSONException {
        double lat, lon, radius;
        try {
            lat = Double.parseDouble(p.get("lat"));
            lon = Double.parseDouble(p.get("lon"));
            radius = Math.min(Double.parseDouble(p.getOrDefault("radius", "10")), Backend.db.getJSONObject("settings").getDouble("serviceRadiusKm"));
        } catch (NumberFormatException | NullPointerException e) {
            return Backend.fail("Location is not valid");
        }
        java.util.List<JSONObject> near = new java.util.ArrayList<>();
        JSONArray riders = Backend.db.getJSONArray("riders");
        for (int i = 0; i < riders.length(); i++) {
            JSONObject r = riders.getJSONObject(i);
            if (r.getBoolean("online") && Backend.km(lat, lon, r.getDouble("lat"), r.getDouble("lon")) <= radius) near.add(riderJson(r, lat, lon));
        }
        near.sort((a, b) -> Double.compare(a.optDouble("DISTANCE"), b.optDouble("DISTANCE")));
        return Backend.ok().put("Riders", new JSONArray(near));
    }

    /** An ended ride of this rider, not yet paid; null when there is none. */
    private static JSONObject billable(JSONObject ride, String riderId) throws JSONException {
        if (ride == null || !ride.getString("state").equals("ended")) return null;
        return riderId == null || riderId.equals(ride.getString("rider_id")) ? ride : null;
    }

    private static double grandTotal(JSONObject ride) throws JSONException {
        JSONObject data = new JSONObject();
        invoice(ride, data);
        return Double.parseDouble(data.getString("grand_total"));
    }

    private static JSONObject paid(JSONObject ride, String mode, double amount) throws JSONException {
        if (!mode.equals("free_ride")) Promotions.spend(ride.getString("customer_id"), "100");
        ride.put("state", "paid").put("payment_mode", mode).put("amount_paid", money(amount)).put("paid_at", System.currentTimeMillis());
        return Backend.ok().put("ride_id", ride.getString("ride_id")).put("amount", money(amount));
    }

    /** ride_id, rider_id -> the rider takes the bill in cash. */
    private static JSONObject payByCash(Map<String, String> p) throws JSONException {
        JSONObject ride = billable(ride(p, "ride_id"), p.get("rider_id"));
        if (ride == null) return Backend.fail("No unpaid ride of this rider");
        return paid(ride, "cash", grandTotal(ride));
    }

    /** member_id, booking_id, rider_id (bill_amount as the app saw it) -> the bill is taken from the customer's wallet. */
    private static JSONObject payWallet(Map<String, String> p) throws JSONException {
        JSONObject ride = billable(ride(p, "booking_id"), p.get("rider_id"));
        JSONObject c = p.get("member_id") == null ? null : Backend.find("customers", "customer_id", p.get("member_id"));
        if (ride == null || c == null || !c.getString("customer_id").equals(ride.getString("customer_id"))) return Backend.fail("No unpaid ride of this customer");
        double bill = grandTotal(ride), balance = c.optDouble("walletBalance", 0);
        if (balance < bill) return Backend.fail("Wallet balance is not enough");
        c.put("walletBalance", money(balance - bill));
        Payments.debit(c, "100001", bill);
        return paid(ride, "wallet", bill).put("walletBalance", c.getString("walletBalance"));
    }

    /** member_id, ride_id, rider_id, service -> one of the customer's free rides pays a short ride. */
    private static JSONObject useFreeRide(Map<String, String> p) throws JSONException {
        JSONObject ride = billable(ride(p, "ride_id"), p.get("rider_id"));
        JSONObject c = p.get("member_id") == null ? null : Backend.find("customers", "customer_id", p.get("member_id"));
        if (ride == null || c == null || !c.getString("customer_id").equals(ride.getString("customer_id"))) return Backend.fail("No unpaid ride of this customer");
        if (c.optInt("freeRides") <= 0) return Backend.fail("No free ride available");
        double km = Backend.km(ride.getDouble("start_lat"), ride.getDouble("start_lon"), ride.getDouble("end_lat"), ride.getDouble("end_lon"));
        if (km > Backend.db.getJSONObject("rideSettings").getDouble("freeRideMaxKm")) return Backend.fail("The ride exceeds the free ride limit");
        c.put("freeRides", c.getInt("freeRides") - 1);
        return paid(ride, "free_ride", 0).put("free_rides", c.getInt("freeRides"));
    }

    /** rider_id, ride_id -> the rider is told the bill is settled (after a wallet or online payment). */
    private static JSONObject updateBillStatus(Map<String, String> p) throws JSONException {
        JSONObject ride = ride(p, "ride_id");
        if (ride == null || !ride.getString("state").equals("paid")) return Backend.fail("This ride is not paid");
        ride.put("rider_notified", true);
        return Backend.ok().put("ride_id", ride.getString("ride_id")).put("payment_mode", ride.getString("payment_mode"));
    }

    /** booking_id, rating (1-5), comments (remark codes, comma-ended), serviceType, riderId -> the rating is kept on the ride. */
    private static JSONObject rateFeedback(Map<String, String> p) throws JSONException {
        JSONObject ride = ride(p, "booking_id");
        if (ride == null) return Backend.fail("Unknown booking");
        double rating;
        try {
            rating = Double.parseDouble(p.get("rating"));
        } catch (NumberFormatException | NullPointerException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) return Backend.fail("Please rate the ride from 1 to 5");
        JSONArray codes = new JSONArray();
        for (String code : p.getOrDefault("comments", "").split(",")) if (!code.trim().isEmpty()) codes.put(code.trim());
        ride.put("rating", rating).put("remarks", codes);
        return Backend.ok().put("message", "Thank you for your feedback");
    }

    /** The rider's app: ride_id -> the rider accepts and rides to the pickup point. */
    private static JSONObject riderAccepts(Map<String, String> p) throws JSONException {
        JSONObject ride = ride(p, "ride_id");
        if (ride == null || !ride.getString("state").equals("allotted")) return Backend.fail("No ride waiting for its rider");
        JSONObject r = Backend.find("riders", "rider_id", ride.getString("rider_id"));
        r.put("lat", ride.getDouble("start_lat")).put("lon", ride.getDouble("start_lon"));
        ride.put("accepted", true);
        return Backend.ok().put("ride_id", ride.getString("ride_id"));
    }

    /** The rider's app: ride_id, otp (the customer's) -> the ride starts now. */
    private static JSONObject riderStarts(Map<String, String> p) throws JSONException {
        JSONObject ride = ride(p, "ride_id");
        if (ride == null || !ride.getString("state").equals("allotted") || !ride.optBoolean("accepted")) return Backend.fail("No accepted ride to start");
        if (!ride.getString("otp").equals(p.get("otp"))) return Backend.fail("OTP is not correct");
        ride.put("state", "started").put("start_time", System.currentTimeMillis());
        return Backend.ok().put("ride_id", ride.getString("ride_id"));
    }

    /** The rider's app: ride_id (lat, lon, address where it ended; default the booked drop) -> the ride ends there. */
    private static JSONObject riderEnds(Map<String, String> p) throws JSONException {
        JSONObject ride = ride(p, "ride_id");
        if (ride == null || !ride.getString("state").equals("started")) return Backend.fail("No started ride to end");
        String lat = p.getOrDefault("lat", ride.getString("end_lat")), lon = p.getOrDefault("lon", ride.getString("end_lon"));
        try {
            Double.parseDouble(lat);
            Double.parseDouble(lon);
        } catch (NumberFormatException e) {
            return Backend.fail("Where the ride ended is not known");
        }
        if (p.containsKey("lat")) ride.put("end_address", p.getOrDefault("address", ""));
        ride.put("end_lat", lat).put("end_lon", lon).put("state", "ended").put("end_time", System.currentTimeMillis());
        Backend.find("riders", "rider_id", ride.getString("rider_id")).put("lat", Double.parseDouble(lat)).put("lon", Double.parseDouble(lon));
        return Backend.ok().put("ride_id", ride.getString("ride_id"));
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
