package com.syvitra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in backend paths of vehicle rental: search, booking, pickup, ride, return.
 * State (rentals.json): rentalHubs, rentalVehicles (each at a hub or at its own pickup point, with
 * availability slots "yyyy-MM-dd HH:mm" in rentalSettings.timeZone), rentalBookings (an unpaid or
 * paid booking blocks its vehicle for its window; a customer's new booking releases his unpaid
 * ones); wallet payments draw on the customer's one wallet (db.customers[].walletBalance). A returned
 * booking no longer holds its vehicle.
 */
final class Rentals {

    private static final long DAY = 24L * 60 * 60 * 1000;

    static void register(Map<String, Backend.Handler> paths) {
        paths.put("rental_available_vehicles.php", Rentals::availableVehicles);
        paths.put("booking_rental.php", Rentals::createBooking);
        paths.put("rentalBookingPayment.php", Rentals::bookingPayment);
        paths.put("rentalCustomerReturnVehicle.php", Rentals::returnVehicle);
        paths.put("stub/rentalReturnOtp", Rentals::returnOtp);
    }

    /** booking_lat, booking_lon, booking_milis, return_milis -> the vehicles free for the whole window near the point,
     *  the hubs near it with their free vehicles, and every hub as a drop hub. */
    private static JSONObject availableVehicles(Map<String, String> p) throws JSONException {
        double lat, lon;
        long from, to;
        try {
            lat = Double.parseDouble(p.get("booking_lat"));
            lon = Double.parseDouble(p.get("booking_lon"));
            from = Long.parseLong(p.get("booking_milis"));
            to = Long.parseLong(p.get("return_milis"));
        } catch (NumberFormatException | NullPointerException e) {
            return Backend.fail("Pickup point and time are required");
        }
        if (to <= from) return Backend.fail("Return time must be after booking time");
        double radius = Backend.db.getJSONObject("rentalSettings").getDouble("searchRadiusKm");

        JSONArray rentalData = new JSONArray();
        List<JSONObject> near = new ArrayList<>();
        JSONArray hubs = Backend.db.getJSONArray("rentalHubs");
        for (int i = 0; i < hubs.length(); i++) {
            JSONObject h = hubs.getJSONObject(i);
            double d = Backend.km(lat, lon, h.getDouble("lat"), h.getDouble("lon"));
            if (d <= radius) near.add(new JSONObject(h.toString()).put("distance", d).put("vehicles", new JSONArray()));
        }
        near.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));

        JSONArray vehicles = Backend.db.getJSONArray("rentalVehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject v = vehicles.getJSONObject(i);
            JSONObject slot = freeSlot(v, from, to);
            JSONObject at = pickup(v);
            if (slot == null || Backend.km(lat, lon, at.getDouble("lat"), at.getDouble("lon")) > radius) continue;
            rentalData.put(vehicleOut(v, slot, at));
            for (JSONObject h : near) if (h.getString("hubId").equals(v.optString("hubId"))) h.getJSONArray("vehicles").put(v.getString("vehicleId"));
        }
        JSONArray hubsData = new JSONArray();
        for (JSONObject h : near) hubsData.put(h);
        return Backend.ok().put("rentalData", rentalData).put("hubsData", hubsData).put("hubs", hubs);
    }

    /** borrowerId, vehicleId, startTime, endTime, isHubBooking, dropHubId -> a booking that holds the vehicle
     *  for the window until it is paid, and its bill. */
    private static JSONObject createBooking(Map<String, String> p) throws JSONException {
        String customer = p.get("borrowerId");
        if (customer == null || Backend.find("customers", "customer_id", customer) == null) return Backend.fail("Unknown customer");
        JSONObject v = p.get("vehicleId") == null ? null : Backend.find("rentalVehicles", "vehicleId", p.get("vehicleId"));
        if (v == null) return Backend.fail("Unknown vehicle");
        long from, to;
        try {
            from = Long.parseLong(p.get("startTime"));
            to = Long.parseLong(p.get("endTime"));
        } catch (NumberFormatException e) {
            return Backend.fail("Pickup and drop time are required");
        }
        if (to <= from) return Backend.fail("Drop time must be after pickup time");
        JSONObject at = pickup(v), drop = at;
        if (Boolean.parseBoolean(p.get("isHubBooking"))) {
            JSONObject hub = p.get("dropHubId") == null ? null : Backend.find("rentalHubs", "hubId", p.get("dropHubId"));
            if (hub == null) return Backend.fail("Unknown drop hub");
            drop = hub;
        }
        JSONArray bookings = Backend.db.getJSONArray("rentalBookings");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject b = bookings.getJSONObject(i);
            if (b.getString("borrowerId").equals(customer) && b.getInt("paymentStatus") == 0) b.put("status", "released");
        }
        if (freeSlot(v, from, to) == null) return Backend.fail("This vehicle is not available for the chosen time");

        JSONObject rateCard = v.getJSONObject("rateCard");
        int days = (int) Math.max(1, (to - from + DAY - 1) / DAY);
        double ratePerDay = rateCard.getDouble("ratePerDay"), security = rateCard.getDouble("security");
        JSONObject b = new JSONObject()
                .put("bookingID", String.format(Locale.US, "RB%04d", bookings.length() + 1))
                .put("vehicleId", v.getString("vehicleId")).put("borrowerId", customer)
                .put("startTime", from).put("endTime", to).put("noOfDays", days)
                .put("ratePerDay", ratePerDay).put("rent", days * ratePerDay).put("security", security)
                .put("amount", days * ratePerDay + security)
                .put("pickup", new JSONObject(at.toString())).put("drop", new JSONObject().put("lat", drop.getDouble("lat"))
                        .put("lon", drop.getDouble("lon")).put("address", drop.getString("address")))
                .put("status", "held").put("paymentStatus", 0);
        bookings.put(b);
        JSONObject r = Backend.ok();
        for (String k : new String[]{"bookingID", "noOfDays", "ratePerDay", "rent", "security", "amount"}) r.put(k, b.get(k));
        return r;
    }

    /** bookingId, customer_id, paymentMode (wallet: drawn from the customer's wallet; online: transactionId of the
     *  card payment, which the card host must have recorded as paid for the amount) -> the paid booking, as the app stores it. */
    private static JSONObject bookingPayment(Map<String, String> p) throws JSONException {
        JSONObject b = p.get("bookingId") == null ? null : Backend.find("rentalBookings", "bookingID", p.get("bookingId"));
        if (b == null || !b.getString("borrowerId").equals(p.get("customer_id"))) return Backend.fail("Unknown booking");
        if (b.getString("status").equals("released")) return Backend.fail("This booking was released, please book again");
        JSONObject r = Backend.ok();
        if (b.getInt("paymentStatus") == 0) {
            String txn;
            if ("wallet".equals(p.get("paymentMode"))) {
                JSONObject c = Backend.find("customers", "customer_id", b.getString("borrowerId"));
                double balance = c.optDouble("walletBalance", 0);
                if (balance < b.getDouble("amount")) return Backend.fail("Your wallet balance is not enough for this booking");
                String left = String.format(Locale.US, "%.2f", balance - b.getDouble("amount"));
                c.put("walletBalance", left);
                Payments.debit(c, "100004", b.getDouble("amount"));
                r.put("walletBalance", left);
                txn = String.format(Locale.US, "RTW%08d", Backend.RANDOM.nextInt(100000000));
            } else if ("online".equals(p.get("paymentMode")) && p.get("transactionId") != null) {
                if (!Payments.paid(p.get("transactionId"), b.getDouble("amount"))) return Backend.fail("The card payment of this booking is not paid");
                txn = p.get("transactionId");
            } else {
                return Backend.fail("Payment mode is not valid");
            }
            b.put("paymentStatus", 1).put("status", "booked").put("transactionID", txn)
                    .put("otp", String.format(Locale.US, "%04d", Backend.RANDOM.nextInt(10000)));
        }
        return r.put("bookingData", bookingData(b));
    }

    /** The hub in-charge takes a paid booking's vehicle back (bookingId): the OTP he gives the customer. */
    private static JSONObject returnOtp(Map<String, String> p) throws JSONException {
        JSONObject b = p.get("bookingId") == null ? null : Backend.find("rentalBookings", "bookingID", p.get("bookingId"));
        if (b == null || !b.getString("status").equals("booked")) return Backend.fail("No booked vehicle to take back");
        b.put("returnOtp", String.format(Locale.US, "%04d", Backend.RANDOM.nextInt(10000)));
        return Backend.ok().put("otp", b.getString("returnOtp"));
    }

    /** bookingId, otp (the hub in-charge's) -> the booking is returned and its vehicle free again. */
    private static JSONObject returnVehicle(Map<String, String> p) throws JSONException {
        JSONObject b = p.get("bookingId") == null ? null : Backend.find("rentalBookings", "bookingID", p.get("bookingId"));
        if (b == null || !b.getString("status").equals("booked")) return Backend.fail("Booking not found");
        if (!b.has("returnOtp") || !b.getString("returnOtp").equals(p.get("otp"))) return Backend.fail("Entered OTP is not correct");
        b.put("status", "returned").put("returnedAt", System.currentTimeMillis()).remove("returnOtp");
        return Backend.ok();
    }

    // ---- helpers ----

    /** The vehicle's pickup point: its hub, or its own. */
    private static JSONObject pickup(JSONObject v) throws JSONException {
        return v.has("hubId") ? Backend.find("rentalHubs", "hubId", v.getString("hubId")) : v.getJSONObject("pickup");
    }

    /** The vehicle's slot holding [from, to] when no booking of it overlaps the window, else null. */
    private static JSONObject freeSlot(JSONObject v, long from, long to) throws JSONException {
        JSONArray bookings = Backend.db.getJSONArray("rentalBookings");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject b = bookings.getJSONObject(i);
            if (b.getString("vehicleId").equals(v.getString("vehicleId")) && !b.getString("status").equals("released")
                    && !b.getString("status").equals("returned") && b.getLong("startTime") < to && from < b.getLong("endTime")) return null;
        }
        JSONArray slots = v.getJSONArray("slots");
        for (int i = 0; i < slots.length(); i++) {
            JSONObject s = slots.getJSONObject(i);
            if (millis(s.getString("from")) <= from && to <= millis(s.getString("to"))) return s;
        }
        return null;
    }

    /** A vehicle as the app reads it: the search row's fields and the details' JSON parts. */
    private static JSONObject vehicleOut(JSONObject v, JSONObject slot, JSONObject at) throws JSONException {
        long from = millis(slot.getString("from")), to = millis(slot.getString("to"));
        JSONObject out = new JSONObject();
        for (String k : new String[]{"vehicleId", "typeCode", "typeName", "brand", "model", "manufactureYear", "vehicleNumber",
                "fuelType", "dockLess", "listingType", "pickDropType", "rating", "ratingCount", "rateCard", "features"}) {
            out.put(k, v.get(k));
        }
        out.put("image", v.getJSONObject("images").getString("front"));
        out.put("rate", v.getJSONObject("rateCard").getString("ratePerDay")).put("rateType", 2);
        out.put("overView", new JSONArray().put(new JSONObject().put("vehicleType", v.getString("vehicleType"))
                .put("vehicleBrand", v.getString("brand")).put("vehicleModel", v.getString("model"))
                .put("manufactureYear", v.getString("manufactureYear")).put("vehicleNumber", v.getString("vehicleNumber"))));
        out.put("specifications", new JSONArray().put(v.getJSONObject("specifications")));
        out.put("document", new JSONArray().put(v.getJSONObject("document")));
        out.put("images", new JSONArray().put(v.getJSONObject("images")));
        out.put("availableSlots", new JSONArray().put(new JSONObject()
                .put("pickupLat", String.valueOf(at.getDouble("lat"))).put("pickupLon", String.valueOf(at.getDouble("lon")))
                .put("pickupAddress", at.getString("address")).put("dropAddress", at.getString("address"))
                .put("fromMilis", String.valueOf(from)).put("toMilis", String.valueOf(to))
                .put("fromDate", format("dd MMM yyyy", from)).put("fromTime", format("hh:mm a", from))
                .put("toDate", format("dd MMM yyyy", to)).put("toTime", format("hh:mm a", to))));
        return out;
    }

    /** A booking in the form the app stores (SharedPreferencesHandler.readRentalBooking). */
    private static JSONObject bookingData(JSONObject b) throws JSONException {
        JSONObject v = Backend.find("rentalVehicles", "vehicleId", b.getString("vehicleId"));
        JSONObject owner = v.getJSONObject("owner"), at = b.getJSONObject("pickup"), drop = b.getJSONObject("drop");
        long from = b.getLong("startTime"), to = b.getLong("endTime");
        return new JSONObject()
                .put("bookingID", b.getString("bookingID")).put("transactionID", b.getString("transactionID"))
                .put("paymentStatus", b.getInt("paymentStatus"))
                .put("vehicleDetails", new JSONObject().put("vehicleId", v.getString("vehicleId"))
                        .put("vehicleImage", v.getJSONObject("images").getString("front"))
                        .put("vehicleModel", v.getString("model")).put("vehicleBrand", v.getString("brand"))
                        .put("vehicleNumber", v.getString("vehicleNumber"))
                        .put("vehicleRc", v.getJSONObject("document").getString("rc"))
                        .put("vehiclePollution", v.getJSONObject("document").getString("pollution")))
                .put("ownerDetails", owner)
                // a booked IoT vehicle (typeCode 2) is taken by pairing with its lock ("2"), others with the OTP
                .put("syvitraDetails", new JSONObject().put("status", b.getString("status").equals("booked") && v.getInt("typeCode") == 2 ? "2" : b.getString("status"))
                        .put("statusDescription", v.getInt("typeCode") == 2 ? "Booked, pair up with the vehicle's lock at the pickup point"
                                : "Booked, collect the vehicle at the pickup point with this OTP")
                        .put("otp", b.getString("otp"))
                        .put("syvitraContact", Backend.db.getJSONObject("rentalSettings").getString("supportContact")))
                .put("borrowDetails", new JSONObject().put("borrowerId", b.getString("borrowerId"))
                        .put("startTime", from).put("endTime", to).put("noOfDays", b.getInt("noOfDays"))
                        .put("startDateStr", format("dd MMM yyyy", from)).put("startTimeStr", format("hh:mm a", from))
                        .put("endDateStr", format("dd MMM yyyy", to)).put("endTimeStr", format("hh:mm a", to)))
                .put("addressDetails", new JSONObject().put("pickAddress", at.getString("address"))
                        .put("pickLat", at.getDouble("lat")).put("pickLon", at.getDouble("lon"))
                        .put("dropAddress", drop.getString("address")).put("dropLat", drop.getDouble("lat"))
                        .put("dropLon", drop.getDouble("lon")));
    }

    private static SimpleDateFormat zoned(String pattern) throws JSONException {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(Backend.db.getJSONObject("rentalSettings").getString("timeZone")));
        return f;
    }

    private static long millis(String date) throws JSONException {
        try {
            return zoned("yyyy-MM-dd HH:mm").parse(date).getTime();
        } catch (ParseException e) {
            throw new JSONException("bad date " + date);
        }
    }

    private static String format(String pattern, long time) throws JSONException {
        return zoned(pattern).format(time);
    }
}
