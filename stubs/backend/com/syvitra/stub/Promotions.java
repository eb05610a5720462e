package com.syvitra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in backend paths of promotions: notifications, free rides, coupons, offers. A coupon's rule is
 * in its fields: flatOff, or percentOff up to maxDiscount, on a bill of at least minBill; the bills of
 * its service (100 rides, 300 pick and drop) apply the customer's active one, and paying spends it.
 */
final class Promotions {

    static void register(Map<String, Backend.Handler> paths) {
        Backend.Handler other = paths.get(".php");
        paths.put(".php", p -> p.size() == 1 && p.containsKey("customer_id") ? history(p)
                : other != null ? other.handle(p) : Backend.fail("unknown request"));
        paths.put("search_coupon.php", Promotions::searchCoupon);
        paths.put("coupon.php", Promotions::applyCoupon);
        paths.put("activate_coupon.php", Promotions::activateCoupon);
        // the promotions server failing (until reset): the history request answers HTTP 500
        paths.put("stub/promotions_down", p -> {
            Backend.db.put("promotionsDown", true);
            return Backend.ok();
        });
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * customer_id -> the customer's promotions, newest first. The notifications, free-rides and
     * loyalty-coupons pages all post this same request (their paths carry no file name), so each
     * entry carries the fields every one of them reads.
     */
    private static JSONObject history(Map<String, String> p) throws JSONException {
        if (Backend.db.optBoolean("promotionsDown")) throw new IllegalStateException("promotions server down");
        String id = p.get("customer_id");
        if (Backend.find("customers", "customer_id", id) == null) return Backend.fail("Unknown customer").put("errorMessage", "Unknown customer");
        JSONArray all = Backend.db.getJSONArray("promotionHistory"), out = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject e = all.getJSONObject(i);
            if (!e.getString("customer_id").equals(id)) continue;
            boolean valid = e.getString("validity_date").compareTo(today()) >= 0;
            out.put(new JSONObject().put("title", e.getString("title")).put("description", e.getString("description"))
                    .put("date", e.getString("date")).put("category", e.getInt("category"))
                    .put("validity_date", e.getString("validity_date")).put("validityDate", e.getString("validity_date"))
                    .put("coupon_code", e.getString("coupon_code")).put("status", valid ? "Active" : "Expired"));
        }
        return Backend.ok().put("history", out);
    }

    /** Coupon codes each customer has active, by service (state). */
    private static JSONObject active(String customer) throws JSONException {
        if (!Backend.db.has("activeCoupons")) Backend.db.put("activeCoupons", new JSONObject());
        JSONObject all = Backend.db.getJSONObject("activeCoupons");
        if (!all.has(customer)) all.put(customer, new JSONObject());
        return all.getJSONObject(customer);
    }

    private static JSONObject coupon(String code) throws JSONException {
        JSONArray all = Backend.db.getJSONArray("coupons");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("coupon_code").equalsIgnoreCase(code.trim())) return all.getJSONObject(i);
        }
        return null;
    }

    /** The listed, unexpired coupons of a service (all services without one), marking the customer's active one. */
    private static JSONArray list(String customer, String service) throws JSONException {
        JSONArray all = Backend.db.getJSONArray("coupons"), out = new JSONArray();
        JSONObject act = active(customer);
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (!c.getBoolean("listed") || c.getString("validity_date").compareTo(today()) < 0) continue;
            if (service != null && !service.equals(c.get("service").toString())) continue;
            out.put(new JSONObject().put("coupon_title", c.getString("coupon_title")).put("coupon_description", c.getString("coupon_description"))
                    .put("coupon_code", c.getString("coupon_code")).put("validity_date", c.getString("validity_date"))
                    .put("is_active", c.getString("coupon_code").equals(act.optString(c.get("service").toString()))));
        }
        return out;
    }

    /** What the customer's active coupon of a service takes off a bill (0 without one). */
    static double discount(String customer, String service, double bill) throws JSONException {
        JSONObject c = coupon(active(customer).optString(service));
        if (refusal(c, service) != null || bill < c.optDouble("minBill", 0)) return 0;
        double off = c.optDouble("flatOff", 0) + bill * c.optDouble("percentOff", 0) / 100;
        return Math.round(Math.min(bill, Math.min(off, c.optDouble("maxDiscount", off))) * 100) / 100.0;
    }

    /** The bill is paid: the customer's active coupon of the service is spent. */
    static void spend(String customer, String service) throws JSONException {
        active(customer).remove(service);
    }

    /** customer_id, service (optional) -> history: the coupons to pick from, as JSON text. */
    private static JSONObject searchCoupon(Map<String, String> p) throws JSONException {
        String id = p.get("customer_id");
        if (id == null || Backend.find("customers", "customer_id", id) == null) return Backend.fail("Unknown customer");
        return Backend.ok().put("history", list(id, p.get("service")).toString());
    }

    /** Why a code can't be used, or null when it can. */
    private static String refusal(JSONObject c, String service) throws JSONException {
        if (c == null) return "Invalid coupon code";
        if (c.getString("validity_date").compareTo(today()) < 0) return "This coupon has expired";
        if (service != null && !service.equals(c.get("service").toString())) return "This coupon is not valid for this service";
        return null;
    }

    /** customer_id, coupon_code -> coupon_applied and msg; a valid code becomes the active coupon of its service. */
    private static JSONObject applyCoupon(Map<String, String> p) throws JSONException {
        String id = p.get("customer_id");
        if (id == null || Backend.find("customers", "customer_id", id) == null) return Backend.fail("Unknown customer");
        JSONObject c = coupon(p.getOrDefault("coupon_code", ""));
        String no = refusal(c, null);
        if (no != null) return Backend.ok().put("coupon_applied", false).put("msg", no);
        active(id).put(c.get("service").toString(), c.getString("coupon_code"));
        return Backend.ok().put("coupon_applied", true).put("msg", c.getString("coupon_title") + " applied");
    }

    /** customer_id, coupon_code, service -> the picked coupon becomes active for the service; the list again. */
    private static JSONObject activateCoupon(Map<String, String> p) throws JSONException {
        String id = p.get("customer_id");
        if (id == null || Backend.find("customers", "customer_id", id) == null) return Backend.fail("Unknown customer");
        JSONObject c = coupon(p.getOrDefault("coupon_code", ""));
        String no = refusal(c, p.get("service"));
        if (no != null) return Backend.ok().put("coupon_applied", false).put("msg", no).put("history", list(id, p.get("service")).toString());
        active(id).put(c.get("service").toString(), c.getString("coupon_code"));
        return Backend.ok().put("coupon_applied", true).put("msg", c.getString("coupon_title") + " applied")
                .put("coupon_code", c.getString("coupon_code")).put("history", list(id, p.get("service")).toString());
    }
}
