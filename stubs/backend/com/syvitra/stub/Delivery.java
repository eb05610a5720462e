/*
 * Deliveries live as JSON objects in Backend.db's deliveries, with a string state. book creates
 * one as placed or searching, and next moves it along STEPS. next stops at picked until the bill
 * is approved and at delivered until it is paid, unless payment_mode is "1". It also allots the
 * nearest rider who is not busy with another open delivery, and computes the bill on reaching
 * picked. The payment paths find the delivery by its id and rider and record how it was paid.
 * approve then moves it on from picked or delivered. poolStatus turns the state into the
 * notification code the app polls for. put replaces any handler already registered for a path.
 * shared instead keeps the earlier handler as a fallback, and it reads that handler when register
 * runs, so the ride paths must be registered first.
 */
package com.syvitra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in backend paths of hyperlocal delivery: merchants, catalogues, carts, bookings, tracking, bills.
 * A delivery moves placed (on the merchant's dashboard) or searching (no merchant) -> accepted ->
 * prepared -> allotted -> to_market -> at_market -> picked (bill) -> approved -> to_drop ->
 * delivered -> paid -> closed. The merchant's and rider's moves are made through
 * /stub/delivery_next?booking_id=..; the customer's (approving, paying) through the app's paths.
 */
final class Delivery {

    /**
     * A path that rides use too (their bills, cancel_ride.php): what isn't a delivery's goes on to the
     * ride's handler; a delivery's own refusal (with the errorMessage the app shows) stays the answer.
     */
    private static void shared(Map<String, Backend.Handler> paths, String name, Backend.Handler delivery) {
        Backend.Handler ride = paths.get(name);
        paths.put(name, p -> {
            JSONObject r = delivery.handle(p);
            return r.optInt("response") == 1 || r.has("errorMessage") || ride == null ? r : ride.handle(p);
        });
    }

    static void register(Map<String, Backend.Handler> paths) {
        paths.put("t_new.php", Delivery::catalogue);
        paths.put("book_ride_new4_test.php", Delivery::book);
        paths.put("favourite.php", Delivery::favourite);
        paths.put("verify_pickup_auto.php", Delivery::approveBill);
        paths.put("pay_cash_hyperlocal_test.php", Delivery::payCash);
        shared(paths, "paywallet1_test.php", Delivery::payWallet);
        shared(paths, "usefreeride_test.php", Delivery::useFreeDelivery);
        shared(paths, "update_bill_status_test.php", Delivery::paidOnline);
        shared(paths, "cancel_ride.php", Delivery::cancel);
        paths.put("upload_voice_memo.php", Delivery::uploadMemo);
        paths.put("checkresponse_new_test.php", Delivery::waiting);
        paths.put("stub/delivery_next", Delivery::next);
    }

    private static final List<String> STEPS = Arrays.asList("accepted", "prepared", "allotted", "to_market", "at_market", "picked",
            "approved", "to_drop", "delivered", "paid", "closed");

    private static JSONObject customer(Map<String, String> p, String key) throws JSONException {
        String id = p.get(key);
        return id == null ? null : Backend.find("customers", "customer_id", id);
    }

    private static JSONObject merchant(String id) throws JSONException {
        return id == null ? null : Backend.db.getJSONObject("deliveryMerchants").optJSONObject(id);
    }

    private static JSONObject delivery(String id) throws JSONException {
        return id == null ? null : Backend.find("deliveries", "booking_id", id);
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** customer_id, merchant_id -> whether the merchant takes orders, and its catalogue (verticals). */
    private static JSONObject catalogue(Map<String, String> p) throws JSONException {
        if (customer(p, "customer_id") == null) return Backend.fail("Unknown customer");
        JSONObject m = merchant(p.get("merchant_id"));
        if (m == null) return Backend.fail("This merchant has no catalogue");
        return Backend.ok().put("isMerchantActive", m.getString("isMerchantActive"))
                .put("data", m.getString("isMerchantActive").equals("Active") ? m.getJSONArray("catalogue") : new JSONArray());
    }

    /** A catalogue variant by code, or null. */
    private static JSONObject variant(JSONObject m, String code) throws JSONException {
        JSONArray vs = m.getJSONArray("catalogue");
        for (int a = 0; a < vs.length(); a++) {
            JSONArray cs = vs.getJSONObject(a).getJSONArray("categories");
            for (int b = 0; b < cs.length(); b++) {
                JSONArray ss = cs.getJSONObject(b).getJSONArray("sub_categories");
                for (int c = 0; c < ss.length(); c++) {
                    JSONArray ps = ss.getJSONObject(c).getJSONArray("products");
                    for (int d = 0; d < ps.length(); d++) {
                        JSONArray vars = ps.getJSONObject(d).getJSONArray("Variants");
                        for (int e = 0; e < vars.length(); e++) {
                            if (vars.getJSONObject(e).getString("variant_code").equals(code)) return vars.getJSONObject(e);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Booking params (customer_id, start_*, end_*), merchant_id and wish_list {order_list:[{variant_code,
     * quantity, price}]} for a catalogue order, payment_mode, is_free_delivery (with should_deduct_free_delivery:
     * one of the customer's free deliveries, used up here), discount -> a delivery with a new OTP. A merchant
     * on the dashboard gets it first (isActiveOnDahboard); otherwise riders are looked for.
     */
    private static JSONObject book(Map<String, String> p) throws JSONException {
        JSONObject c = customer(p, "customer_id");
        if (c == null) return Backend.fail("Unknown customer");
        double[] pts = new double[4];
        String[] keys = {"start_lat", "start_lon", "end_lat", "end_lon"};
        for (int i = 0; i < 4; i++) {
            try {
                pts[i] = Double.parseDouble(p.get(keys[i]));
            } catch (NumberFormatException | NullPointerException e) {
                return Backend.fail(i < 2 ? "Pickup location is not valid" : "Delivery location is not valid");
            }
        }
        String merchantId = p.getOrDefault("merchant_id", "");
        JSONObject m = merchant(merchantId);
        if (!merchantId.isEmpty() && (m == null || !m.getString("isMerchantActive").equals("Active"))) {
            return Backend.fail("This merchant is not accepting orders");
        }
        double items = 0;
        JSONArray order = new JSONArray();
        if (m != null && p.containsKey("wish_list")) {
            JSONArray list = new JSONObject(p.get("wish_list")).getJSONArray("order_list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject it = list.getJSONObject(i);
                JSONObject v = variant(m, it.optString("variant_code"));
                int q = it.optInt("quantity", 0);
                double price = v != null ? v.getDouble("Price") : it.optDouble("price", 0);
                if (v == null && price != 0) return Backend.fail(it.optString("product_name") + " is not sold by this merchant");
                if (q <= 0) continue;
                items += price * q;
                order.put(new JSONObject().put("variant_code", it.optString("variant_code")).put("product_name", it.optString("product_name"))
                        .put("quantity", q).put("price", price));
            }
            if (order.length() == 0) return Backend.fail("The cart is empty");
        }
        boolean free = Boolean.parseBoolean(p.get("is_free_delivery")) && c.getInt("freeDeliveries") > 0;
        boolean spent = free && Boolean.parseBoolean(p.get("should_deduct_free_delivery"));
        if (spent) c.put("freeDeliveries", c.getInt("freeDeliveries") - 1);
        JSONArray all = Backend.db.getJSONArray("deliveries");
        boolean onDashboard = m != null && m.getBoolean("onDashboard");
        JSONObject d = new JSONObject()
                .put("booking_id", String.format(Locale.US, "DEL%05d", all.length() + 1))
                .put("customer_id", c.getString("customer_id"))
                .put("merchant_id", merchantId)
                .put("otp", String.format(Locale.US, "%04d", Backend.RANDOM.nextInt(10000)))
                .put("state", onDashboard ? "placed" : "searching")
                .put("items", order)
                .put("item_cost", items)
                .put("discount", items > 0 ? Math.min(items, Double.parseDouble(p.getOrDefault("discount", "0"))) : 0)
                .put("payment_mode", p.getOrDefault("payment_mode", ""))
                .put("free_delivery", free).put("free_delivery_spent", spent)
                .put("has_image", p.getOrDefault("has_image", "false"))
                .put("merchant_category", p.getOrDefault("merchant_category", ""))
                .put("start_address", p.getOrDefault("start_address", "")).put("start_lat", pts[0]).put("start_lon", pts[1])
                .put("end_address", p.getOrDefault("end_address", "")).put("end_lat", pts[2]).put("end_lon", pts[3])
                .put("paid", false);
        all.put(d);
        return Backend.ok().put("booking_id", d.getString("booking_id")).put("otp", d.getString("otp"))
                .put("isActiveOnDahboard", onDashboard);
    }

    /**
     * The allotment screen's wait for a rider: booking_id and the delivery's wish_list ("none" when
     * there is none) -> the list is kept with the delivery; answers the delivery's state.
     */
    private static JSONObject waiting(Map<String, String> p) throws JSONException {
        JSONObject d = delivery(p.get("booking_id"));
        if (d == null) return Backend.fail("Unknown booking");
        if (!"none".equals(p.getOrDefault("wish_list", "none"))) d.put("wish_list", p.get("wish_list"));
        return Backend.ok().put("booking_id", d.getString("booking_id")).put("state", d.getString("state"));
    }

    /** What the merchant or rider does next: booking_id -> the delivery one step on (a rider is allotted on the way). */
    private static JSONObject next(Map<String, String> p) throws JSONException {
        JSONObject d = delivery(p.get("booking_id"));
        if (d == null) return Backend.fail("Unknown booking");
        String s = d.getString("state");
        String to;
        switch (s) {
            case "placed": to = "accepted"; break;
            case "searching": to = "allotted"; break;
            case "picked": // a cash order's bill is settled at the door; others wait for the customer's approval
                if (!d.getString("payment_mode").equals("1")) return Backend.fail("Waiting for the customer to approve the bill");
                to = "approved";
                break;
            case "delivered": // the rider takes the cash of a cash order
                if (!d.getBoolean("paid") && !d.getString("payment_mode").equals("1")) return Backend.fail("Waiting for the customer to pay");
                if (!d.getBoolean("paid")) d.put("paid", true).put("paid_by", "cash");
                to = "paid";
                break;
            case "closed": case "cancelled": return Backend.fail("This delivery is " + s);
            default: {
                to = STEPS.get(STEPS.indexOf(s) + 1);
            }
        }
        if (to.equals("allotted")) {
            JSONObject rider = nearestFreeRider(d.getDouble("start_lat"), d.getDouble("start_lon"));
            if (rider == null) return Backend.fail("No rider is free near the pickup point");
            d.put("rider_id", rider.getString("rider_id"));
        }
        if (to.equals("picked")) bill(d);
        d.put("state", to);
        return Backend.ok().put("state", to);
    }

    /** ride_id (a booking id), reason -> a delivery request not yet picked up is cancelled; its rider is free again
     *  and a free delivery it used up goes back to the customer. */
    private static JSONObject cancel(Map<String, String> p) throws JSONException {
        JSONObject d = delivery(p.get("ride_id"));
        if (d == null) return Backend.fail("Unknown booking");
        String s = d.getString("state"), reason = p.get("reason");
        String error = s.equals("cancelled") || STEPS.indexOf(s) >= STEPS.indexOf("picked")
                ? "This delivery can't be cancelled now, it is " + s
                : reason == null || reason.trim().isEmpty() ? "Please choose a reason to cancel your delivery" : null;
        if (error != null) return Backend.fail(error).put("errorMessage", error);
        d.put("state", "cancelled").put("cancel_reason", reason);
        JSONObject c = Backend.find("customers", "customer_id", d.getString("customer_id"));
        if (d.optBoolean("free_delivery_spent")) c.put("freeDeliveries", c.getInt("freeDeliveries") + 1);
        return Backend.ok().put("ride_id", d.getString("booking_id"));
    }

    private static JSONObject nearestFreeRider(double lat, double lon) throws JSONException {
        JSONArray riders = Backend.db.getJSONArray("riders"), all = Backend.db.getJSONArray("deliveries");
        JSONObject best = null;
        double bestKm = Backend.db.getJSONObject("settings").getDouble("serviceRadiusKm");
        for (int i = 0; i < riders.length(); i++) {
            JSONObject r = riders.getJSONObject(i);
            boolean busy = false;
            for (int j = 0; j < all.length(); j++) {
                JSONObject o = all.getJSONObject(j);
                busy |= r.getString("rider_id").equals(o.optString("rider_id")) && !o.getString("state").matches("closed|cancelled");
            }
            double km = Backend.km(lat, lon, r.getDouble("lat"), r.getDouble("lon"));
            if (r.getBoolean("online") && !busy && km <= bestKm) {
                best = r;
                bestKm = km;
            }
        }
        return best;
    }

    /** The bill once the rider has bought the items: items, delivery charge (0 when free), taxes on it, discount. */
    private static void bill(JSONObject d) throws JSONException {
        double charge = 0;
        JSONArray cards = Backend.db.getJSONArray("rateCard");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("type").equals("delivery")) charge = cards.getJSONObject(i).getJSONObject("data").getDouble("deliveryCharge");
        }
        if (d.getBoolean("free_delivery")) charge = 0;
        JSONObject tax = Backend.db.getJSONObject("deliveryTaxes");
        double sgst = charge * tax.getDouble("sgstPercent") / 100, cgst = charge * tax.getDouble("cgstPercent") / 100;
        double sub = d.getDouble("item_cost") + charge + sgst + cgst;
        d.put("service_cost", charge).put("sgst", sgst).put("cgst", cgst).put("sub_total", sub)
                .put("grand_total", sub - d.getDouble("discount"))
                .put("drop_otp", String.format(Locale.US, "%04d", Backend.RANDOM.nextInt(10000)));
    }

    private static JSONObject billData(JSONObject d, JSONObject c) throws JSONException {
        return new JSONObject()
                .put("walletBalance", money(c.optDouble("walletBalance", 0))).put("wallet_balance", money(c.optDouble("walletBalance", 0)))
                .put("syvitra_balance", money(c.optDouble("syvitraBalance", 0)))
                .put("bdeduction_title", "Syvitra balance").put("syvitra_balance_deduction", "0")
                .put("service_cost", money(d.getDouble("service_cost"))).put("item_cost", money(d.getDouble("item_cost")))
                .put("sgst", money(d.getDouble("sgst"))).put("cgst", money(d.getDouble("cgst")))
                .put("sub_total", money(d.getDouble("sub_total")))
                .put("subscription_discount_title", "Subscription discount").put("subscription_discount", "0")
                .put("coupon_discount_title", "Offer discount").put("coupon_discount", money(d.getDouble("discount")))
                .put("total_discount", money(d.getDouble("discount"))).put("grand_total", money(d.getDouble("grand_total")))
                .put("is_subscribed", false).put("is_deducted", false);
    }

    /**
     * pool_status.php for a delivery (Rides hands over ids it does not know): booking_id -> the
     * delivery's latest update as notification_code and "data" (JSON text); response 0 while it waits.
     */
    static JSONObject poolStatus(Map<String, String> p) throws JSONException {
        JSONObject d = delivery(p.get("booking_id"));
        if (d == null) return Backend.fail("Unknown booking");
        JSONObject c = Backend.find("customers", "customer_id", d.getString("customer_id"));
        JSONObject rider = d.has("rider_id") ? Backend.find("riders", "rider_id", d.getString("rider_id")) : null;
        JSONObject data = new JSONObject();
        String code;
        switch (d.getString("state")) {
            case "placed": return Backend.fail("Waiting for the merchant to accept the order");
            case "searching": return Backend.fail("Looking for a rider near you");
            case "accepted": code = "3011"; break;
            case "prepared": code = "3012"; break;
            case "allotted": {
                code = "3000";
                JSONObject bike = Backend.find("rideRiderDetails", "rider_id", rider.getString("rider_id"));
                data.put("member_name", rider.getString("riderName")).put("rider_id", rider.getString("rider_id"))
                        .put("contact_num", bike.getString("phone")).put("pic", bike.getString("pic"));
                break;
            }
            case "to_market":
                code = "3001";
                data.put("market_address", d.getString("start_address"))
                        .put("drop_lat", String.valueOf(d.getDouble("end_lat"))).put("drop_lon", String.valueOf(d.getDouble("end_lon")))
                        .put("riderLat", String.valueOf(rider.getDouble("lat"))).put("riderLon", String.valueOf(rider.getDouble("lon")));
                break;
            case "at_market": code = "3003"; data.put("otp", d.getString("otp")); break;
            case "picked":
                code = "3004";
                data = billData(d, c).put("bill_photo", "none").put("otp", d.getString("drop_otp"))
                        .put("img1", "none").put("img2", "none").put("img3", "none").put("img4", "none");
                break;
            case "approved": code = "3005"; break;
            case "to_drop":
                code = "3006";
                data = billData(d, c).put("startAddress", d.getString("start_address"))
                        .put("startLat", String.valueOf(d.getDouble("start_lat"))).put("startLon", String.valueOf(d.getDouble("start_lon")))
                        .put("endAddress", d.getString("end_address"))
                        .put("endLat", String.valueOf(d.getDouble("end_lat"))).put("endLon", String.valueOf(d.getDouble("end_lon")));
                break;
            case "delivered": case "paid": code = "3007"; break;
            case "closed": code = "3013"; break;
            default: return Backend.fail("This delivery is " + d.getString("state"));
        }
        return Backend.ok().put("notification_code", code).put("data", data.toString());
    }

    /** customer_id, poi_id, is_favourite -> the merchant is added to or dropped from the customer's favourites. */
    private static JSONObject favourite(Map<String, String> p) throws JSONException {
        JSONObject c = customer(p, "customer_id");
        if (c == null) return Backend.fail("Unknown customer");
        String poi = p.get("poi_id");
        if (poi == null || Backend.find("merchants", "poi_id", poi) == null) return Backend.fail("Unknown merchant");
        boolean fav = Boolean.parseBoolean(p.get("is_favourite"));
        JSONArray old = c.getJSONArray("favourites"), now = new JSONArray();
        for (int i = 0; i < old.length(); i++) if (!old.getString(i).equals(poi)) now.put(old.getString(i));
        if (fav) now.put(poi);
        c.put("favourites", now);
        return Backend.ok().put("is_favourite", fav);
    }

    /** The delivery a rider is carrying in one of these states (the bill paths name only the rider). */
    private static JSONObject byRider(String riderId, String... states) throws JSONException {
        JSONArray all = Backend.db.getJSONArray("deliveries");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject d = all.getJSONObject(i);
            if (d.optString("rider_id").equals(riderId) && Arrays.asList(states).contains(d.getString("state"))) return d;
        }
        return null;
    }

    /** rider_id -> the customer approves the bill of the delivery that rider picked up. */
    private static JSONObject approveBill(Map<String, String> p) throws JSONException {
        JSONObject d = byRider(p.get("rider_id"), "picked");
        if (d == null) return Backend.fail("No bill is waiting for approval");
        d.put("state", "approved");
        return Backend.ok();
    }

    private static JSONObject payable(Map<String, String> p) throws JSONException {
        JSONObject d = delivery(p.getOrDefault("ride_id", p.get("booking_id")));
        if (d == null || !d.optString("rider_id").equals(p.get("rider_id"))) return null;
        return d.has("grand_total") && !d.getBoolean("paid") ? d : null;
    }

    /** rider_id, ride_id -> the bill will be paid in cash to the rider. */
    private static JSONObject payCash(Map<String, String> p) throws JSONException {
        JSONObject d = payable(p);
        if (d == null) return Backend.fail("No unpaid bill for this delivery");
        d.put("payment_mode", "1");
        approve(d);
        return Backend.ok();
    }

    /** member_id, bill_amount, booking_id, rider_id -> the bill is paid from the customer's wallet when it holds enough. */
    private static JSONObject payWallet(Map<String, String> p) throws JSONException {
        JSONObject c = customer(p, "member_id");
        JSONObject d = payable(p);
        if (c == null || d == null || !d.getString("customer_id").equals(c.getString("customer_id"))) return Backend.fail("No unpaid bill for this delivery");
        double due = d.getDouble("grand_total"), wallet = c.optDouble("walletBalance", 0);
        if (wallet < due) return Backend.fail("Insufficient wallet balance");
        c.put("walletBalance", wallet - due);
        Payments.debit(c, "100002", due);
        d.put("paid", true).put("paid_by", "wallet");
        approve(d);
        return Backend.ok().put("walletBalance", money(wallet - due));
    }

    /** A bill paid for, or to be paid in cash, is approved; one delivered and paid is done with. */
    private static void approve(JSONObject d) throws JSONException {
        if (d.getString("state").equals("picked")) d.put("state", "approved");
        if (d.getString("state").equals("delivered") && d.getBoolean("paid")) d.put("state", "paid");
    }

    /** ride_id, rider_id -> the card payment is recorded, if the gateway recorded it as paid (a wallet payment already is). */
    private static JSONObject paidOnline(Map<String, String> p) throws JSONException {
        JSONObject w = delivery(p.get("ride_id"));
        if (w != null && w.optString("rider_id").equals(p.get("rider_id")) && "wallet".equals(w.optString("paid_by"))) return Backend.ok();
        JSONObject d = payable(p);
        if (d == null) return Backend.fail("No unpaid bill for this delivery");
        if (!Payments.paid(null, d.getDouble("grand_total"))) return Backend.fail("The gateway has no payment for this bill");
        d.put("paid", true).put("paid_by", "card");
        approve(d);
        return Backend.ok();
    }

    /** member_id, service=100002, rider_id -> one of the customer's free deliveries is used: the delivery charge is dropped
     *  (a delivery booked free has it dropped already: nothing more is used). */
    private static JSONObject useFreeDelivery(Map<String, String> p) throws JSONException {
        JSONObject c = customer(p, "member_id");
        if (c == null) return Backend.fail("Unknown customer");
        JSONObject d = byRider(p.get("rider_id"), "picked", "approved", "to_drop", "delivered");
        if (d == null || !d.getString("customer_id").equals(c.getString("customer_id"))) return Backend.fail("No bill to apply a free delivery to");
        if (d.getBoolean("free_delivery")) return Backend.ok().put("freeDeliveries", c.getInt("freeDeliveries"));
        if (c.getInt("freeDeliveries") <= 0) return Backend.fail("No free deliveries left");
        c.put("freeDeliveries", c.getInt("freeDeliveries") - 1);
        d.put("free_delivery", true);
        bill(d);
        return Backend.ok().put("freeDeliveries", c.getInt("freeDeliveries"));
    }

    /** uploaded_file (multipart: Base64 of the file) -> the voice memo is kept; answers its size. */
    private static JSONObject uploadMemo(Map<String, String> p) throws JSONException {
        String data = p.get("uploaded_file");
        if (data == null || data.isEmpty()) return Backend.fail("No voice memo in the upload");
        int size = java.util.Base64.getDecoder().decode(data).length;
        JSONArray memos = Backend.db.has("voiceMemos") ? Backend.db.getJSONArray("voiceMemos") : new JSONArray();
        Backend.db.put("voiceMemos", memos.put(new JSONObject().put("file_name", p.getOrDefault("uploaded_file_name", "")).put("data", data).put("size", size)));
        return Backend.ok().put("message", "Voice memo uploaded").put("size", size);
    }
}
