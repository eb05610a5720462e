/*
 * Pick-and-drop bookings live as JSON objects in Backend.db's conciergeBookings, with an integer
 * status. book creates a booking at 252. Each push type then moves it one step, up to 258: 4000
 * allots a rider, and 4004 and 4007 work out grand_total. The payment paths accept only a booking
 * at 258 whose paid is null, and then record how it was paid. chain reads the earlier handler when
 * register runs, so register must run after the other areas that register the same paths, or their
 * requests find no handler to fall back to.
 */
package com.syvitra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stand-in backend paths of concierge pick and drop: estimate, booking, what the rider's app
 * does on the way (as pushes), the bill and its payment. Paths the ride and delivery screens call
 * too are shared: a request that is not a concierge one goes on to the handler an earlier area
 * registered.
 */
final class Concierge {

    private static final Set<String> BOOKING_PARAMS = new HashSet<>(Arrays.asList("customer_id", "start_address", "start_lat",
            "start_lon", "start_provider", "start_accuracy", "end_address", "end_lat", "end_lon", "end_provider",
            "end_accuracy", "coupon_code"));

    static void register(Map<String, Backend.Handler> paths) {
        paths.putIfAbsent("json", Concierge::distanceMatrix);
        chain(paths, "book_ride_new4_test.php", p -> BOOKING_PARAMS.containsAll(p.keySet()), Concierge::book);
        chain(paths, "pay_by_cash_test.php", p -> booking(p.get("ride_id")) != null, Concierge::payCash);
        chain(paths, "paywallet1_test.php", p -> "PickDrop".equals(p.get("serviceType")), Concierge::payWallet);
        chain(paths, "update_bill_status_test.php", p -> booking(p.get("ride_id")) != null, Concierge::billStatus);
        chain(paths, "usefreeride_test.php", p -> "100003".equals(p.get("service")), Concierge::freeRide);
        chain(paths, "checkresponse2.php", p -> booking(p.get("booking_id")) != null, Concierge::waiting);
        // what the rider's app does: each step of the request, answered as the push it sends the customer
        paths.put("stub/concierge_push", Concierge::push);
    }

    /** Answers with h the requests mine accepts; the rest go to the handler registered before, if any. */
    static void chain(Map<String, Backend.Handler> paths, String name, Predicate<Map<String, String>> mine, Backend.Handler h) {
        Backend.Handler prior = paths.get(name);
        paths.put(name, p -> mine.test(p) ? h.handle(p) : prior != null ? prior.handle(p) : Backend.fail("Unknown request"));
    }

    private static JSONObject booking(String id) {
        try {
            return id == null ? null : Backend.find("conciergeBookings", "booking_id", id);
        } catch (JSONException e) {
            return null;
        }
    }

    private static double[] point(String s) {
        try {
            String[] ll = s.split(",");
            return new double[]{Double.parseDouble(ll[0]), Double.parseDouble(ll[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** origins, destinations ("lat,lon") -> road distance (m) and time (s) between them, as the distance matrix answers. */
    private static JSONObject distanceMatrix(Map<String, String> p) throws JSONException {
        double[] a = point(p.getOrDefault("origins", "")), b = point(p.getOrDefault("destinations", ""));
        // The distance matrix service also accepts place names or addresses as origins and
        // destinations and looks them up; here anything that is not "lat,lon" gets
        // INVALID_REQUEST.
        if (a == null || b == null) return new JSONObject().put("status", "INVALID_REQUEST").put("rows", new JSONArray());
        JSONObject trip = Backend.db.getJSONObject("conciergeTrip");
        // The distance matrix service measures along the road network. Here the Backend.km value
        // between the two points is scaled by conciergeTrip.roadFactor, and the time comes from
        // one fixed speedKmph, so any two trips of the same length get the same answer. The reply
        // also has no origin_addresses or destination_addresses lists.
        long metres = Math.round(Backend.km(a[0], a[1], b[0], b[1]) * trip.getDouble("roadFactor") * 1000);
        long seconds = Math.round(metres / (trip.getDouble("speedKmph") / 3.6));
        JSONObject element = new JSONObject().put("status", "OK")
                .put("distance", new JSONObject().put("value", metres).put("text", String.format(Locale.US, "%.1f km", metres / 1000.0)))
                .put("duration", new JSONObject().put("value", seconds).put("text", Math.max(1, Math.round(seconds / 60.0)) + " mins"));
        return new JSONObject().put("status", "OK")
                .put("rows", new JSONArray().put(new JSONObject().put("elements", new JSONArray().put(element))));
    }

    /** customer_id, start_*, end_*, coupon_code -> a pick and drop request waiting for a rider: booking_id, otp. */
    private static JSONObject book(Map<String, String> p) throws JSONException {
        JSONObject c = Food.customer(p.get("customer_id"));
        if (c == null) return Backend.fail("Unknown customer");
        double[] from = point(p.get("start_lat") + "," + p.get("start_lon")), to = point(p.get("end_lat") + "," + p.get("end_lon"));
        if (from == null || to == null || p.getOrDefault("start_address", "").isEmpty() || p.getOrDefault("end_address", "").isEmpty()) {
            return Backend.fail("Pickup and drop addresses are required");
        }
        if (nearestRider(from) == null) return Backend.fail("No rider is free near the pickup");
        JSONArray all = Backend.db.getJSONArray("conciergeBookings");
        String id = String.format(Locale.US, "PD%05d", all.length() + 1);
        String otp = String.format(Locale.US, "%04d", Backend.RANDOM.nextInt(10000));
        all.put(new JSONObject().put("booking_id", id).put("customer_id", c.getString("customer_id"))
                .put("start_address", p.get("start_address")).put("start_lat", from[0]).put("start_lon", from[1])
                .put("end_address", p.get("end_address")).put("end_lat", to[0]).put("end_lon", to[1])
                .put("coupon_code", p.getOrDefault("coupon_code", "")).put("otp", otp).put("status", 252).put("paid", JSONObject.NULL));
        return Backend.ok().put("booking_id", id).put("otp", otp);
    }

    /** booking_id (the allotment screen's wait) -> the request's status and its rider, once one is allotted. */
    private static JSONObject waiting(Map<String, String> p) throws JSONException {
        JSONObject b = booking(p.get("booking_id"));
        return Backend.ok().put("booking_id", b.getString("booking_id")).put("status", b.getInt("status"))
                .put("rider_id", b.optString("rider_id", ""));
    }

    /** The rider nearest to at is allotted to the booking b: the push's rider data, or null when none is free. */
    static JSONObject allot(JSONObject b, double[] at) throws JSONException {
        JSONObject r = nearestRider(at);
        if (r == null) return null;
        JSONObject details = null;
        JSONArray ds = Backend.db.optJSONArray("rideRiderDetails");
        for (int i = 0; ds != null && i < ds.length(); i++) {
            if (ds.getJSONObject(i).getString("rider_id").equals(r.getString("rider_id"))) details = ds.getJSONObject(i);
        }
        b.put("rider_id", r.getString("rider_id"));
        return new JSONObject().put("member_name", r.getString("riderName")).put("rider_id", r.getString("rider_id"))
                .put("contact_num", details == null ? "" : details.getString("phone"))
                .put("pic", details == null ? "" : details.getString("pic"));
    }

    private static JSONObject nearestRider(double[] at) throws JSONException {
        JSONArray rs = Backend.db.getJSONArray("riders");
        double radius = Backend.db.getJSONObject("settings").getDouble("serviceRadiusKm");
        JSONObject best = null;
        double bestKm = radius;
        for (int i = 0; i < rs.length(); i++) {
            JSONObject r = rs.getJSONObject(i);
            double d = Backend.km(at[0], at[1], r.getDouble("lat"), r.getDouble("lon"));
            if (r.getBoolean("online") && d <= bestKm) {
                best = r;
                bestKm = d;
            }
        }
        return best;
    }

    /**
     * booking_id, type (4000 rider allotted, 4001 riding to pickup, 4002 at pickup, 4004 picked
     * up: item_cost paid at the pickup, 4006 riding to drop, 4007 delivered and billed, less the customer's
     * active pick and drop coupon) -> the
     * booking moved on, answered as the push's data map (notification_type, data, img1..img4,
     * wallet_balance). Steps go in order.
     */
    private static JSONObject push(Map<String, String> p) throws JSONException {
        JSONObject b = booking(p.get("booking_id"));
        if (b == null) return Backend.fail("Unknown booking");
        int type = Integer.parseInt(p.getOrDefault("type", "0"));
        int[][] steps = {{4000, 252, 253}, {4001, 253, 254}, {4002, 254, 255}, {4004, 255, 256}, {4006, 256, 257}, {4007, 257, 258}};
        int[] step = null;
        for (int[] s : steps) if (s[0] == type) step = s;
        if (step == null || b.getInt("status") != step[1]) return Backend.fail("This step does not follow status " + b.getInt("status"));
        JSONObject c = Food.customer(b.getString("customer_id"));
        JSONObject data = new JSONObject(), push = Backend.ok().put("notification_type", String.valueOf(type));
        if (type == 4000) {
            data = allot(b, new double[]{b.getDouble("start_lat"), b.getDouble("start_lon")});
            if (data == null) return Backend.fail("No rider is free near the pickup");
        } else if (type == 4001) {
            data.put("market_address", b.getString("start_address"))
                    .put("market_lat", String.valueOf(b.getDouble("start_lat"))).put("market_lon", String.valueOf(b.getDouble("start_lon")));
        } else if (type == 4004 || type == 4007) {
            if (type == 4004) b.put("item_cost", Double.parseDouble(p.getOrDefault("item_cost", "0")));
            double items = b.getDouble("item_cost");
            double service = 0;
            JSONArray cards = Backend.db.getJSONArray("rateCard");
            for (int i = 0; i < cards.length(); i++) {
                if (cards.getJSONObject(i).getString("type").equals("concierge")) {
                    service = cards.getJSONObject(i).getJSONObject("data").getDouble("deliveryCharge");
                }
            }
            double gst = service * Backend.db.getJSONObject("conciergeTrip").getDouble("gstPercent") / 100;
            double total = items + service + 2 * gst, coupon = Promotions.discount(c.getString("customer_id"), "300", total);
            b.put("grand_total", total - coupon);
            data.put("service_cost", money(service)).put(type == 4004 ? "item_cost" : "cost_items", money(items))
                    .put("sgst", money(gst)).put("cgst", money(gst)).put("sub_total", money(total))
                    .put("subscription_discount_title", "Subscription discount").put("subscription_discount", "0")
                    .put("coupon_discount_title", "Coupon discount").put("coupon_discount", money(coupon))
                    .put("total_discount", money(coupon)).put("grand_total", money(total - coupon))
                    .put("is_subscribed", false).put("is_deducted", false);
            if (type == 4004) {
                String photos = "https://images.example/concierge/" + b.getString("booking_id");
                data.put("bill_photo", photos + "_bill.jpg").put("otp", b.getString("otp"));
                push.put("img1", photos + "_1.jpg").put("img2", photos + "_2.jpg").put("img3", "none").put("img4", "none")
                        .put("wallet_balance", c.optString("walletBalance", "0"));
            }
        }
        b.put("status", step[2]);
        return push.put("data", data.toString());
    }

    private static JSONObject billed(Map<String, String> p, String key) {
        JSONObject b = booking(p.get(key));
        return b != null && b.optInt("status") == 258 && b.isNull("paid") ? b : null;
    }

    /** ride_id, rider_id -> the billed request is paid in cash to its rider. */
    private static JSONObject payCash(Map<String, String> p) throws JSONException {
        JSONObject b = billed(p, "ride_id");
        if (b == null || !b.optString("rider_id").equals(p.get("rider_id"))) return Backend.fail("No bill to pay for this request");
        b.put("paid", "cash");
        Promotions.spend(b.getString("customer_id"), "300");
        return Backend.ok().put("message", "Paid in cash");
    }

    /** member_id, booking_id, rider_id, serviceType=PickDrop -> the bill drawn from the customer's wallet. */
    private static JSONObject payWallet(Map<String, String> p) throws JSONException {
        JSONObject b = billed(p, "booking_id");
        if (b == null || !b.getString("customer_id").equals(p.get("member_id"))) return Backend.fail("No bill to pay for this request");
        JSONObject c = Food.customer(b.getString("customer_id"));
        double total = b.getDouble("grand_total");
        if (Food.balance(c) < total) return Backend.fail("Your wallet balance is not enough");
        Food.setBalance(c, Food.balance(c) - total);
        Payments.debit(c, "100003", total);
        b.put("paid", "wallet");
        Promotions.spend(b.getString("customer_id"), "300");
        return Backend.ok().put("wallet_balance", c.getString("walletBalance"));
    }

    /** ride_id, rider_id -> confirms a bill paid online; the card host never pays, so only an already paid bill passes. */
    private static JSONObject billStatus(Map<String, String> p) throws JSONException {
        JSONObject b = booking(p.get("ride_id"));
        return b != null && "online".equals(b.optString("paid")) ? Backend.ok() : Backend.fail("This bill is not paid online");
    }

    /** member_id, service=100003 -> the billed request paid with one of the customer's free pick and drops. */
    private static JSONObject freeRide(Map<String, String> p) throws JSONException {
        JSONObject c = Food.customer(p.get("member_id"));
        if (c == null || c.getInt("freePickDrops") <= 0) return Backend.fail("No free pick and drop left");
        JSONArray all = Backend.db.getJSONArray("conciergeBookings");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject b = all.getJSONObject(i);
            if (b.getString("customer_id").equals(c.getString("customer_id")) && b.getInt("status") == 258 && b.isNull("paid")) {
                c.put("freePickDrops", c.getInt("freePickDrops") - 1);
                b.put("paid", "free");
                return Backend.ok();
            }
        }
        return Backend.fail("No bill to pay");
    }
}
