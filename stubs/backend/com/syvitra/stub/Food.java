package com.syvitra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in backend paths of food orders: menus, prepayment from the wallet, orders. Paths other
 * areas call too (wallet.php, freerides.php, generateChecksum.php) are answered here only where
 * no area registered before has them.
 */
final class Food {

    static void register(Map<String, Backend.Handler> paths) {
        paths.put("menulist.php", Food::menuList);
        paths.put("book_hyperlocal_food.php", Food::book);
        paths.put("transaction_wallet_food.php", Food::walletTransaction);
        Concierge.chain(paths, "paywallet.php", p -> "Hyperlocal".equals(p.get("serviceType")), Food::payWallet);
        paths.putIfAbsent("wallet.php", Food::wallet);
        paths.putIfAbsent("freerides.php", Food::freeRides);
        paths.putIfAbsent("generateChecksum.php", Food::checksum);
        // the operator credits a customer's wallet (a refund or a top-up paid at a counter)
        paths.put("stub/credit_wallet", Food::creditWallet);
        // the restaurant and its rider move an order one step: accepted, ready, rider allotted, picked, delivered
        paths.put("stub/food_next", Food::next);
    }

    static JSONObject customer(String id) throws JSONException {
        return id == null ? null : Backend.find("customers", "customer_id", id);
    }

    static double balance(JSONObject c) {
        try {
            return Double.parseDouble(c.optString("walletBalance", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void setBalance(JSONObject c, double v) throws JSONException {
        c.put("walletBalance", String.format(Locale.US, "%.2f", v));
    }

    /** merchant_id -> menu_sub_categories [{header_name}] and, under each header's name, its items. */
    private static JSONObject menuList(Map<String, String> p) throws JSONException {
        JSONArray menu = Backend.db.getJSONObject("foodMenus").optJSONArray(String.valueOf(p.get("merchant_id")));
        if (menu == null) return Backend.fail("No menu for this merchant");
        JSONObject r = Backend.ok();
        JSONArray headers = new JSONArray();
        for (int i = 0; i < menu.length(); i++) {
            JSONObject cat = menu.getJSONObject(i);
            headers.put(new JSONObject().put("header_name", cat.getString("header_name")));
            r.put(cat.getString("header_name"), cat.getJSONArray("items"));
        }
        return r.put("menu_sub_categories", headers);
    }

    /** member_id -> the wallet as the app reads it: "wallet", a JSON array text of {wallet_balance}. */
    private static JSONObject wallet(Map<String, String> p) throws JSONException {
        JSONObject c = customer(p.get("member_id"));
        if (c == null) return Backend.fail("Unknown customer");
        JSONArray w = new JSONArray().put(new JSONObject().put("wallet_balance", c.optString("walletBalance", "0"))
                .put("syvitra_balance", c.optString("syvitraBalance", "0")));
        return Backend.ok().put("wallet", w.toString());
    }

    /** member_id, service -> rides: the customer's free deliveries (Hyperlocal) or free rides left. */
    private static JSONObject freeRides(Map<String, String> p) throws JSONException {
        JSONObject c = customer(p.get("member_id"));
        if (c == null) return Backend.fail("Unknown customer");
        return Backend.ok().put("rides", c.getInt("Hyperlocal".equals(p.get("service")) ? "freeDeliveries" : "freeRides"));
    }

    /** member_id, bill_amount -> drawn from the customer's wallet and kept as a payment for the next food order. */
    private static JSONObject payWallet(Map<String, String> p) throws JSONException {
        JSONObject c = customer(p.get("member_id"));
        if (c == null) return Backend.fail("Unknown customer");
        double amount;
        try {
            amount = Double.parseDouble(p.get("bill_amount"));
        } catch (NumberFormatException | NullPointerException e) {
            return Backend.fail("Bill amount is not valid");
        }
        if (amount <= 0) return Backend.fail("Bill amount is not valid");
        if (balance(c) < amount) return Backend.fail("Your wallet balance is not enough");
        setBalance(c, balance(c) - amount);
        Payments.debit(c, "100002", amount);
        JSONArray pays = Backend.db.getJSONArray("foodPayments");
        String id = String.format(Locale.US, "FPW%05d", pays.length() + 1);
        pays.put(new JSONObject().put("payment_id", id).put("customer_id", c.getString("customer_id"))
                .put("amount", amount).put("mode", "wallet").put("order_id", JSONObject.NULL));
        return Backend.ok().put("transaction_id", id).put("wallet_balance", c.getString("walletBalance"));
    }

    /** grand_total, member_id -> the total is noted on the customer's latest wallet payment. */
    private static JSONObject walletTransaction(Map<String, String> p) throws JSONException {
        JSONArray pays = Backend.db.getJSONArray("foodPayments");
        for (int i = pays.length() - 1; i >= 0; i--) {
            JSONObject pay = pays.getJSONObject(i);
            if (pay.getString("customer_id").equals(p.get("member_id"))) {
                pay.put("grand_total", p.getOrDefault("grand_total", ""));
                return Backend.ok();
            }
        }
        return Backend.fail("No payment of this customer");
    }

    /**
     * customer_id, start_* (the restaurant), end_* (delivery), is_paid, menu_list, poi_id,
     * bill_amount -> a prepaid order of a registered food merchant, joined to the customer's
     * unused payment: booking_id and the delivery OTP.
     */
    private static JSONObject book(Map<String, String> p) throws JSONException {
        JSONObject c = customer(p.get("customer_id"));
        if (c == null) return Backend.fail("Unknown customer");
        JSONObject m = p.get("poi_id") == null ? null : Backend.find("merchants", "poi_id", p.get("poi_id"));
        if (m == null || m.getInt("category") != 101 || !m.getBoolean("is_registered")) return Backend.fail("This restaurant takes no orders");
        JSONArray items;
        try {
            items = new JSONArray(p.getOrDefault("menu_list", ""));
        } catch (JSONException e) {
            return Backend.fail("Menu list is not valid");
        }
        if (items.length() == 0) return Backend.fail("Menu list is empty");
        if (!"true".equals(p.get("is_paid"))) return Backend.fail("Order is not paid");
        JSONObject payment = null;
        JSONArray pays = Backend.db.getJSONArray("foodPayments");
        for (int i = 0; i < pays.length() && payment == null; i++) {
            JSONObject pay = pays.getJSONObject(i);
            if (pay.getString("customer_id").equals(c.getString("customer_id")) && pay.isNull("order_id")) payment = pay;
        }
        if (payment == null) return Backend.fail("No payment found for this order");
        JSONArray orders = Backend.db.getJSONArray("foodOrders");
        String id = String.format(Locale.US, "FOOD%05d", orders.length() + 1);
        String otp = String.format(Locale.US, "%04d", Backend.RANDOM.nextInt(10000));
        payment.put("order_id", id);
        orders.put(new JSONObject().put("booking_id", id).put("customer_id", c.getString("customer_id"))
                .put("poi_id", m.getString("poi_id")).put("items", items).put("bill_amount", p.get("bill_amount"))
                .put("paid", payment.getDouble("amount")).put("payment_id", payment.getString("payment_id"))
                .put("start_address", p.get("start_address")).put("end_address", p.get("end_address"))
                .put("otp", otp).put("status", 302));
        return Backend.ok().put("booking_id", id).put("otp", otp);
    }

    /**
     * booking_id -> the order moves one step from 302 (303 accepted, 304 ready, 305 rider allotted,
     * 306 picked, 307 delivered), answered as the push's data map (notification_type 6000-6004,
     * data: the allotted rider's details at 305).
     */
    private static JSONObject next(Map<String, String> p) throws JSONException {
        JSONObject o = Backend.find("foodOrders", "booking_id", p.get("booking_id"));
        if (o == null || o.getInt("status") >= 307) return Backend.fail("No order to move on");
        int status = o.getInt("status") + 1;
        JSONObject data = new JSONObject();
        if (status == 305) {
            JSONObject m = Backend.find("merchants", "poi_id", o.getString("poi_id"));
            data = Concierge.allot(o, new double[]{m.getDouble("lat"), m.getDouble("lon")});
            if (data == null) return Backend.fail("No rider is free near the restaurant");
        }
        o.put("status", status);
        return Backend.ok().put("notification_type", String.valueOf(6000 + status - 303)).put("data", data.toString());
    }

    /** ORDER_ID, CUST_ID, TXN_AMOUNT -> the order's checksum (SHA-256 of its fields). */
    private static JSONObject checksum(Map<String, String> p) throws JSONException {
        String order = p.getOrDefault("ORDER_ID", ""), cust = p.getOrDefault("CUST_ID", ""), amount = p.getOrDefault("TXN_AMOUNT", "");
        if (order.isEmpty() || cust.isEmpty() || amount.isEmpty()) return new JSONObject().put("payt_STATUS", 0);
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((order + "|" + cust + "|" + amount).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b));
            return new JSONObject().put("payt_STATUS", 1).put("CHECKSUMHASH", hex.toString()).put("ORDER_ID", order);
        } catch (Exception e) {
            return new JSONObject().put("payt_STATUS", 0);
        }
    }

    /** customer_id, amount -> the amount added to the customer's wallet. */
    private static JSONObject creditWallet(Map<String, String> p) throws JSONException {
        JSONObject c = customer(p.get("customer_id"));
        if (c == null) return Backend.fail("Unknown customer");
        double amount = Double.parseDouble(p.getOrDefault("amount", "0"));
        setBalance(c, balance(c) + amount);
        return Backend.ok().put("walletBalance", c.getString("walletBalance"));
    }
}
