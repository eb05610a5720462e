package com.syvitra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in backend paths of vehicle owners (listers) and hubs: vehicles, listings, slots, handovers.
 * State (lister.json): listerVehicles (each with its slots and its one active booking), listerHubIncharges
 * (customer_id -> the hub they run; hubs are the rental area's rentalHubs), listerBookingsEnded.
 * A booking's status: 1 hand to the borrower, 2 take back from the borrower, 3 drop at a hub,
 * 10 listed at the hub, 4 collect from the hub. The hub in-charge sees 3 as 5 and 4 as 6.
 * Each stage's OTP is held by the party that shows it: the borrower (1), the owner (2, 4), the hub (3).
 */
final class Lister {

    static void register(Map<String, Backend.Handler> paths) {
        paths.put("rentalOwnerListing.php", Lister::ownerListing);
        paths.put("savevehicle.php", Lister::saveVehicle);
        paths.put("saveslot.php", Lister::saveSlot);
        paths.put("rentalOwnerHandoverVehicle.php", Lister::ownerHandover);
        paths.put("activate_listing.php", Lister::activateListing);
        paths.put("rentalVHandover.php", Lister::hubHandover);
        paths.put("vehicle_Details.php", Lister::vehicleDetails);
        // what the other parties' apps do
        paths.put("stub/lister_book", Lister::book);
        paths.put("stub/lister_booking", p -> booking(p.get("bookingId")));
        paths.put("stub/lister_return", Lister::borrowerReturn);
        paths.put("stub/lister_owner_handover", Lister::ownerHandover);
    }

    private static JSONArray vehicles() throws JSONException {
        return Backend.db.getJSONArray("listerVehicles");
    }

    private static JSONObject vehicleOfBooking(String bookingId) throws JSONException {
        for (int i = 0; i < vehicles().length(); i++) {
            JSONObject b = vehicles().getJSONObject(i).optJSONObject("booking");
            if (b != null && b.getString("bookingId").equals(bookingId)) return vehicles().getJSONObject(i);
        }
        return null;
    }

    private static String otp() {
        return String.format(Locale.US, "%04d", Backend.RANDOM.nextInt(10000));
    }

    private static JSONObject hub(String hubId) throws JSONException {
        return Backend.find("rentalHubs", "hubId", hubId);
    }

    /** The other party of a stage as the viewer's screen shows it (in the borrower fields). */
    private static JSONObject party(JSONObject v, JSONObject b, boolean hubView) throws JSONException {
        JSONObject d = new JSONObject().put("bookingId", b.getString("bookingId"))
                .put("fromMillis", b.getLong("fromMillis")).put("toMillis", b.getLong("toMillis"));
        int s = b.getInt("status");
        JSONObject who = s <= 2 ? Backend.find("customers", "customer_id", b.getString("borrowerId"))
                : hubView ? Backend.find("customers", "customer_id", v.getString("ownerId")) : null;
        if (s <= 2) {
            JSONObject a = b.getJSONObject("address");
            d.put("address", (a.optString("AddressLine1") + " " + a.optString("AddressLine2")).trim())
                    .put("pickupLat", a.getDouble("lat")).put("pickupLon", a.getDouble("lon"));
        } else {
            JSONObject h = hub(b.getString("hubId"));
            d.put("address", h.getString("name") + ", " + h.getString("address"))
                    .put("pickupLat", h.getDouble("lat")).put("pickupLon", h.getDouble("lon"));
        }
        if (who != null) {
            d.put("borrowerId", who.getString("customer_id")).put("borrowerName", who.getString("customerName"))
                    .put("borrowerContactNumber", who.getString("customerNumber"))
                    .put("borrowerDl", image(who, "dl")).put("borrowerImage", image(who, "dp"));
        } else {
            JSONObject h = hub(b.getString("hubId"));
            d.put("borrowerId", h.getString("hubId")).put("borrowerName", h.getString("name"))
                    .put("borrowerContactNumber", Backend.db.getJSONObject("rentalSettings").getString("supportContact"))
                    .put("borrowerDl", h.optString("image", HUB_IMAGE)).put("borrowerImage", h.optString("image", HUB_IMAGE));
        }
        boolean shows = hubView ? s == 3 : (s == 2 || s == 4);
        return d.put("handoverOtp", shows ? b.getString("otp") : "");
    }

    private static final String HUB_IMAGE = "https://images.example/lister/hub.png";

    /** A customer's uploaded picture, else where the app's picture of them would be (the screens load it, an empty path fails). */
    private static String image(JSONObject c, String kind) throws JSONException {
        String url = c.getString(kind + "Image");
        return url.isEmpty() ? "https://images.example/docs/" + c.getString("customer_id") + "_" + kind + ".jpg" : url;
    }

    private static final String[] KEYS = {null, "bookingData", "endBookingData", "hubHandoverData", "hubRecieveData",
            "receiveAtHubOwnerDropData", "collectFromHubData"};

    /** A row of rentalOwnerListing.php: the vehicle, its slots (to its owner) and its stage for the viewer. */
    private static JSONObject row(JSONObject v, boolean hubView) throws JSONException {
        JSONObject o = v.getJSONObject("overView");
        JSONObject r = new JSONObject().put("vehicleId", v.getString("vehicleId"))
                .put("brand", o.getString("vehicleBrand")).put("model", o.getString("vehicleModel"))
                .put("vehicleNumber", o.getString("vehicleNumber")).put("manufactureYear", o.getString("manufactureYear"))
                .put("image", v.getString("image")).put("availabilitySlots", hubView ? new JSONArray() : v.getJSONArray("slots"));
        JSONObject b = v.optJSONObject("booking");
        JSONObject active = new JSONObject().put("status", 0);
        if (b != null) {
            int s = b.getInt("status");
            int shown = hubView ? s + 2 : s;
            active.put("status", shown).put(shown == 10 ? "listedAtHubData" : KEYS[shown], party(v, b, hubView));
        }
        return r.put("activeBookingData", active);
    }

    private static JSONArray rows(String ownerId) throws JSONException {
        JSONArray out = new JSONArray();
        String hubId = Backend.db.getJSONObject("listerHubIncharges").optString(ownerId, null);
        for (int i = 0; i < vehicles().length(); i++) {
            JSONObject v = vehicles().getJSONObject(i);
            JSONObject b = v.optJSONObject("booking");
            if (v.getString("ownerId").equals(ownerId)) out.put(row(v, false));
            else if (b != null && b.getString("hubId").equals(hubId) && (b.getInt("status") == 3 || b.getInt("status") == 4))
                out.put(row(v, true));
        }
        return out;
    }

    /** ownerId -> the owner's vehicles, and for a hub in-charge the vehicles being dropped at or collected from the hub. */
    private static JSONObject ownerListing(Map<String, String> p) throws JSONException {
        if (p.get("ownerId") == null || Backend.find("customers", "customer_id", p.get("ownerId")) == null) return Backend.fail("Unknown owner");
        return Backend.ok().put("data", rows(p.get("ownerId")));
    }

    /** ownerId, data {overView, specifications, document, images, package} -> a new vehicle; data: the owner's vehicles. */
    private static JSONObject saveVehicle(Map<String, String> p) throws JSONException {
        String owner = p.get("ownerId");
        if (owner == null || Backend.find("customers", "customer_id", owner) == null) return Backend.fail("Unknown owner");
        JSONObject d = new JSONObject(p.getOrDefault("data", "{}"));
        JSONObject o = d.getJSONObject("overView");
        for (String k : new String[]{"vehicleType", "vehicleBrand", "vehicleModel", "manufactureYear", "vehicleNumber"}) {
            if (o.optString(k, "-1").equals("-1") || o.optString(k).trim().isEmpty()) return Backend.fail("Missing " + k);
        }
        for (int i = 0; i < vehicles().length(); i++) {
            if (vehicles().getJSONObject(i).getJSONObject("overView").getString("vehicleNumber").equalsIgnoreCase(o.getString("vehicleNumber")))
                return Backend.fail("This vehicle is already listed");
        }
        JSONObject docs = d.getJSONObject("document"), img = d.getJSONObject("images");
        for (String k : new String[]{"rc", "pollution"}) if (docs.optString(k, "-1").equals("-1")) return Backend.fail("Missing document " + k);
        for (String k : new String[]{"front", "back", "left", "right"}) if (img.optString(k, "-1").equals("-1")) return Backend.fail("Missing image " + k);
        String id = String.format(Locale.US, "LV%04d", vehicles().length() + 1);
        vehicles().put(new JSONObject().put("vehicleId", id).put("ownerId", owner).put("overView", o)
                .put("specifications", d.getJSONObject("specifications")).put("package", d.getJSONObject("package"))
                .put("document", docs).put("images", img).put("image", Backend.keep("https://images.example/lister/" + id + "_front.jpg", Profile.image(img.getString("front"))))
                .put("slots", new JSONArray()).put("booking", JSONObject.NULL));
        return Backend.ok().put("data", rows(owner));
    }

    /** vehicleId -> data: [{overView, specifications, document, images}], each in a one-object array ("-1": no picture held). */
    private static JSONObject vehicleDetails(Map<String, String> p) throws JSONException {
        JSONObject v = Backend.find("listerVehicles", "vehicleId", p.getOrDefault("vehicleId", ""));
        if (v == null) return Backend.fail("Unknown vehicle");
        JSONObject none = new JSONObject().put("rc", "-1").put("pollution", "-1").put("front", "-1").put("back", "-1").put("left", "-1").put("right", "-1");
        JSONObject d = new JSONObject();
        for (String k : new String[]{"overView", "specifications", "document", "images"}) d.put(k, new JSONArray().put(v.has(k) ? v.getJSONObject(k) : none));
        return Backend.ok().put("data", new JSONArray().put(d));
    }

    private static final String[] ADDRESS = {"AddressLine1", "AddressLine2", "City", "State", "PinCode", "Locality"};

    /** data = a slot {vehicleId, isNewSlot, slotId, dates, millis, type, address} -> data: the vehicle's slots.
     *  Type 1 (Syvitra handover) also books the vehicle's drop at the hub nearest the pickup address. */
    private static JSONObject saveSlot(Map<String, String> p) throws JSONException {
        JSONObject s = new JSONObject(p.getOrDefault("data", "{}"));
        JSONObject v = Backend.find("listerVehicles", "vehicleId", s.optString("vehicleId"));
        if (v == null) return Backend.fail("Unknown vehicle");
        if (s.optLong("toMillis") <= s.optLong("fromMillis")) return Backend.fail("The slot ends before it starts");
        JSONObject a = s.optJSONObject("address");
        if (a == null || a.optString("AddressLine1").trim().isEmpty()) return Backend.fail("Address is missing");
        for (String k : ADDRESS) if (!a.has(k)) a.put(k, "");
        if (s.optInt("type") == 1 && v.optJSONObject("booking") != null) return Backend.fail("The vehicle has an active booking");
        JSONArray slots = v.getJSONArray("slots");
        if (s.optBoolean("isNewSlot") || s.optString("slotId").isEmpty()) {
            s.put("slotId", String.format(Locale.US, "SL%s%02d", v.getString("vehicleId").substring(2), slots.length() + 1));
            slots.put(s);
        } else {
            boolean found = false;
            for (int i = 0; i < slots.length(); i++) {
                if (slots.getJSONObject(i).getString("slotId").equals(s.getString("slotId"))) {
                    slots.put(i, s);
                    found = true;
                }
            }
            if (!found) return Backend.fail("Unknown slot");
        }
        s.put("isNewSlot", false);
        if (s.getInt("type") == 1) {
            JSONArray hubs = Backend.db.getJSONArray("rentalHubs");
            JSONObject near = null;
            for (int i = 0; i < hubs.length(); i++) {
                JSONObject h = hubs.getJSONObject(i);
                if (near == null || Backend.km(a.getDouble("lat"), a.getDouble("lon"), h.getDouble("lat"), h.getDouble("lon"))
                        < Backend.km(a.getDouble("lat"), a.getDouble("lon"), near.getDouble("lat"), near.getDouble("lon"))) near = h;
            }
            v.put("booking", new JSONObject().put("bookingId", newBookingId()).put("status", 3).put("hubId", near.getString("hubId"))
                    .put("otp", otp()).put("fromMillis", s.getLong("fromMillis")).put("toMillis", s.getLong("toMillis")));
        }
        return Backend.ok().put("data", slots);
    }

    private static String newBookingId() throws JSONException {
        int n = Backend.db.getJSONArray("listerBookingsEnded").length() + 1;
        for (int i = 0; i < vehicles().length(); i++) if (vehicles().getJSONObject(i).optJSONObject("booking") != null) n++;
        return String.format(Locale.US, "LB%04d", n);
    }

    /** otp, bookingId, ownerId, currentStatus: 1 hands the vehicle to the borrower (their OTP), 3 drops it at the hub (the hub's OTP). */
    private static JSONObject ownerHandover(Map<String, String> p) throws JSONException {
        JSONObject v = vehicleOfBooking(p.getOrDefault("bookingId", ""));
        if (v == null || !v.getString("ownerId").equals(p.get("ownerId"))) return Backend.fail("Unknown booking");
        JSONObject b = v.getJSONObject("booking");
        String status = p.getOrDefault("currentStatus", "");
        if (!status.equals(String.valueOf(b.getInt("status"))) || !(status.equals("1") || status.equals("3")))
            return Backend.fail("The booking is not at this stage");
        if (!b.getString("otp").equals(p.get("otp"))) return Backend.fail("Incorrect OTP");
        b.put("status", status.equals("1") ? 2 : 10).put("otp", status.equals("1") ? otp() : "");
        return Backend.ok().put("activeBookingData", row(v, false).getJSONObject("activeBookingData"));
    }

    /** ownerId, booking_id: the owner asks for the vehicle listed at the hub back; the owner's app then shows the OTP for the hub. */
    private static JSONObject activateListing(Map<String, String> p) throws JSONException {
        JSONObject v = vehicleOfBooking(p.getOrDefault("booking_id", ""));
        if (v == null || !v.getString("ownerId").equals(p.get("ownerId"))) return Backend.fail("Unknown booking");
        JSONObject b = v.getJSONObject("booking");
        if (b.getInt("status") != 10) return Backend.fail("The vehicle is not listed at a hub");
        b.put("status", 4).put("otp", otp());
        return Backend.ok();
    }

    /** otp, booking_id, currentStatus=6: the hub in-charge returns the vehicle to its owner with the owner's OTP. */
    private static JSONObject hubHandover(Map<String, String> p) throws JSONException {
        JSONObject v = vehicleOfBooking(p.getOrDefault("booking_id", ""));
        if (v == null || v.getJSONObject("booking").getInt("status") != 4 || !"6".equals(p.get("currentStatus")))
            return Backend.fail("Unknown booking");
        if (!v.getJSONObject("booking").getString("otp").equals(p.get("otp"))) return Backend.fail("Incorrect OTP");
        return end(v);
    }

    private static JSONObject end(JSONObject v) throws JSONException {
        JSONObject b = v.getJSONObject("booking").put("ended", true).put("vehicleId", v.getString("vehicleId"));
        Backend.db.getJSONArray("listerBookingsEnded").put(b);
        v.put("booking", JSONObject.NULL);
        return Backend.ok();
    }

    // ---- the other parties ----

    /** vehicleId, borrowerId, fromMillis, toMillis (a slot's window when left out): a borrower books the vehicle;
     *  the answer is the booking as the borrower's app has it (with the OTP to give the owner). */
    private static JSONObject book(Map<String, String> p) throws JSONException {
        JSONObject v = Backend.find("listerVehicles", "vehicleId", p.getOrDefault("vehicleId", ""));
        JSONObject c = Backend.find("customers", "customer_id", p.getOrDefault("borrowerId", ""));
        if (v == null || c == null) return Backend.fail("Unknown vehicle or borrower");
        if (v.optJSONObject("booking") != null) return Backend.fail("The vehicle is booked");
        JSONArray slots = v.getJSONArray("slots");
        JSONObject slot = null;
        for (int i = 0; i < slots.length(); i++) if (slots.getJSONObject(i).getInt("type") == 2) slot = slots.getJSONObject(i);
        if (slot == null) return Backend.fail("The vehicle is not listed for borrowers");
        long from = p.containsKey("fromMillis") ? Long.parseLong(p.get("fromMillis")) : slot.getLong("fromMillis");
        long to = p.containsKey("toMillis") ? Long.parseLong(p.get("toMillis")) : Math.min(slot.getLong("toMillis"), from + 86400000L * 2);
        if (from < slot.getLong("fromMillis") || to > slot.getLong("toMillis") || to <= from) return Backend.fail("Outside the listed slot");
        JSONObject b = new JSONObject().put("bookingId", newBookingId()).put("status", 1).put("borrowerId", c.getString("customer_id"))
                .put("otp", otp()).put("fromMillis", from).put("toMillis", to).put("address", slot.getJSONObject("address"));
        v.put("booking", b);
        return booking(b.getString("bookingId"));
    }

    /** The booking as the other party's app shows it. */
    private static JSONObject booking(String bookingId) throws JSONException {
        JSONObject v = vehicleOfBooking(bookingId);
        if (v == null) return Backend.fail("Unknown booking");
        JSONObject out = Backend.ok();
        JSONObject b = v.getJSONObject("booking");
        for (Iterator<String> it = b.keys(); it.hasNext(); ) {
            String k = it.next();
            out.put(k, b.get(k));
        }
        return out.put("vehicleId", v.getString("vehicleId"));
    }

    /** bookingId, otp: the borrower returns the vehicle with the OTP the owner's screen shows. */
    private static JSONObject borrowerReturn(Map<String, String> p) throws JSONException {
        JSONObject v = vehicleOfBooking(p.getOrDefault("bookingId", ""));
        if (v == null || v.getJSONObject("booking").getInt("status") != 2) return Backend.fail("Unknown booking");
        if (!v.getJSONObject("booking").getString("otp").equals(p.get("otp"))) return Backend.fail("Incorrect OTP");
        return end(v);
    }
}
