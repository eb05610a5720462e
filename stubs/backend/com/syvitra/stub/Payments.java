package com.syvitra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in backend paths of payments: wallet, card payment host, transactions.
 * The card payment host (the gateway's initTrans page) can't be had: what stands for it here
 * takes the order, decrypts it with the key GetRSA.php issued for it, records it and answers
 * unpaid, never paid.
 */
final class Payments {

    private static final String HTML = "text/html; charset=utf-8";

    static void register(Map<String, Backend.Handler> paths) {
        paths.put("GetRSA.php", Payments::getRsa);
        paths.put("initTrans", Payments::initTrans);
        paths.put("ccavResponseHandler.php", Payments::ccavResponseHandler);
        paths.put("wallet.php", Payments::wallet);
        paths.put("wallet_balance.php", Payments::walletBalance);
        paths.put("add_tranaction.php", Payments::addTransaction);
        paths.put("transactionHistoryWallet.php", Payments::transactionHistory);
    }

    private static JSONObject customer(Map<String, String> p) throws JSONException {
        String id = p.containsKey("customer_id") ? p.get("customer_id") : p.containsKey("member_id") ? p.get("member_id") : p.get("memberId");
        return id == null ? null : Backend.find("customers", "customer_id", id);
    }

    private static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    /** member_id -> wallet: [{wallet_balance}] from the customer record. */
    private static JSONObject wallet(Map<String, String> p) throws JSONException {
        JSONObject c = customer(p);
        if (c == null) return Backend.fail("Unknown customer");
        return Backend.ok().put("wallet", new JSONArray().put(new JSONObject().put("wallet_balance", money(c.optDouble("walletBalance", 0)))).toString());
    }

    /** customer_id -> data: [{walletBalance, syvitra_cash, subscriptionPlans (JSON text)}]. */
    private static JSONObject walletBalance(Map<String, String> p) throws JSONException {
        JSONObject c = customer(p);
        if (c == null) return Backend.fail("Unknown customer");
        JSONObject item = new JSONObject().put("walletBalance", money(c.optDouble("walletBalance", 0)))
                .put("syvitra_cash", money(c.optDouble("syvitraBalance", 0)))
                .put("subscriptionPlans", Backend.db.getJSONArray("subscriptionPlans").toString());
        return Backend.ok().put("data", new JSONArray().put(item).toString());
    }

    /**
     * memberId, amount, PaymentType (CREDIT), Service -> a pending wallet transaction whose id is the
     * card order's id; the gateway's answer settles it (a declined order leaves it failed, the wallet unchanged).
     */
    private static JSONObject addTransaction(Map<String, String> p) throws JSONException {
        JSONObject c = customer(p);
        if (c == null) return Backend.fail("Unknown customer");
        double amount;
        try {
            amount = Double.parseDouble(p.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            return Backend.fail("Amount is not valid");
        }
        if (amount <= 0) return Backend.fail("Amount is not valid");
        String id = transaction(c, p.getOrDefault("Service", "100000"), p.getOrDefault("PaymentType", "CREDIT"), amount, "Pending");
        return Backend.ok().put("data", new JSONArray().put(new JSONObject().put("transactionId", id)).toString());
    }

    /** A new row of the customer's wallet transactions; answers its id. */
    private static String transaction(JSONObject c, String service, String type, double amount, String status) throws JSONException {
        JSONArray all = Backend.db.getJSONArray("walletTransactions");
        String id = String.valueOf(2000 + all.length() + 1);
        all.put(new JSONObject().put("transactionId", id).put("customer_id", c.getString("customer_id"))
                .put("service", service).put("transactionType", type)
                .put("amount", money(amount)).put("transaction_date", String.valueOf(System.currentTimeMillis())).put("status", status));
        return id;
    }

    /** A payment from the wallet (service 100001 ride, 100002 delivery or food, 100003 pick and drop, 100004 rental): its row. */
    static void debit(JSONObject c, String service, double amount) throws JSONException {
        transaction(c, service, "DEBIT", amount, "Success");
    }

    /** Whether the card host recorded an order of this id (any, when null) for the amount as paid. */
    static boolean paid(String order, double amount) throws JSONException {
        JSONArray all = orders();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.getString("order_status").equals("Success") && (order == null || order.equals(o.getString("order_id")))
                    && Math.abs(o.getDouble("amount") - amount) < 0.01) return true;
        }
        return false;
    }

    /** member_id -> wallettransactions: the customer's settled transactions, newest first. */
    private static JSONObject transactionHistory(Map<String, String> p) throws JSONException {
        JSONObject c = customer(p);
        if (c == null) return Backend.fail("Unknown customer").put("errorMessage", "Unknown customer");
        JSONArray all = Backend.db.getJSONArray("walletTransactions"), out = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject t = all.getJSONObject(i);
            if (!t.getString("customer_id").equals(c.getString("customer_id")) || !t.getString("status").equals("Success")) continue;
            out.put(new JSONObject().put("transactionId", t.getString("transactionId")).put("service", t.getString("service"))
                    .put("transactionType", t.getString("transactionType")).put("amount", t.getString("amount"))
                    .put("transaction_date", t.getString("transaction_date")));
        }
        if (out.length() == 0) return Backend.fail("No transactions yet").put("errorMessage", "No transactions yet");
        return Backend.ok().put("wallettransactions", out);
    }

    /** Private keys the gateway issued, by access code and order id (state, dropped on reset). */
    private static JSONObject keys() throws JSONException {
        if (!Backend.db.has("gatewayKeys")) Backend.db.put("gatewayKeys", new JSONObject());
        return Backend.db.getJSONObject("gatewayKeys");
    }

    /** Orders the gateway received, oldest first. */
    private static JSONArray orders() throws JSONException {
        if (!Backend.db.has("gatewayOrders")) Backend.db.put("gatewayOrders", new JSONArray());
        return Backend.db.getJSONArray("gatewayOrders");
    }

    /** access_code, order_id -> a new RSA key pair for the order; answers the public key (Base64 X.509) as text. */
    private static JSONObject getRsa(Map<String, String> p) throws JSONException {
        String access = p.getOrDefault("access_code", ""), order = p.getOrDefault("order_id", "");
        if (access.isEmpty() || order.isEmpty()) {
            return Backend.page("text/plain; charset=utf-8", "ERROR: access_code and order_id are required");
        }
        KeyPair pair;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            pair = g.generateKeyPair();
        } catch (Exception e) {
            return Backend.page("text/plain; charset=utf-8", "ERROR: " + e);
        }
        keys().put(access + " " + order, Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        return Backend.page("text/plain; charset=utf-8", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
    }

    /**
     * The gateway's order form: access_code, merchant_id, order_id, redirect_url, cancel_url,
     * enc_val (RSA of "amount=..&currency=..", Base64), billing_* and delivery_*. An order whose
     * enc_val the key issued for it opens is recorded as declined (the card host can't be had) and
     * the browser is sent to redirect_url with order_id and order_status; any other is refused
     * with an error page.
     */
    private static JSONObject initTrans(Map<String, String> p) throws JSONException {
        String access = p.getOrDefault("access_code", ""), order = p.getOrDefault("order_id", "");
        String redirect = p.getOrDefault("redirect_url", "");
        String key = keys().optString(access + " " + order, null);
        Map<String, String> plain = key == null ? null : decrypt(key, p.getOrDefault("enc_val", ""));
        if (plain == null || !plain.containsKey("amount") || !plain.containsKey("currency") || redirect.isEmpty()) {
            return Backend.page(HTML, page("Invalid", "Order " + order, "Invalid request: the order could not be read."));
        }
        // Every order that can be read is stored as Failure, so paid() never finds a Success row
        // and a bill paid by card always reads unpaid here, whereas a real card gateway records a
        // successful charge as paid.
        orders().put(new JSONObject()
                .put("order_id", order)
                .put("merchant_id", p.getOrDefault("merchant_id", ""))
                .put("amount", plain.get("amount"))
                .put("currency", plain.get("currency"))
                .put("order_status", "Failure")
                .put("status_message", "Card payments are not available: the transaction was declined."));
        // a wallet top-up paid by this order is settled as failed: the wallet stays as it was
        JSONObject topUp = Backend.find("walletTransactions", "transactionId", order);
        if (topUp != null && topUp.getString("status").equals("Pending")) topUp.put("status", "Failure");
        return Backend.redirect(redirect + (redirect.contains("?") ? "&" : "?")
                + "order_id=" + URLEncoder.encode(order, StandardCharsets.UTF_8) + "&order_status=Failure");
    }

    /** order_id -> a page showing that order's status as the gateway recorded it (the title is the status). */
    private static JSONObject ccavResponseHandler(Map<String, String> p) throws JSONException {
        String order = p.getOrDefault("order_id", "");
        JSONObject found = null;
        JSONArray all = orders();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("order_id").equals(order)) found = all.getJSONObject(i);
        }
        if (found == null) return Backend.page(HTML, page("Invalid", "Order " + order, "No such order."));
        return Backend.page(HTML, page(found.getString("order_status"), "Order " + order,
                "Amount: " + found.getString("currency") + " " + found.getString("amount"), found.getString("status_message")));
    }

    /** The RSA-encrypted form text opened with the private key, or null when it can't be. */
    private static Map<String, String> decrypt(String privateKey, String encVal) {
        try {
            PrivateKey k = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, k);
            String text = new String(c.doFinal(Base64.getMimeDecoder().decode(encVal)), StandardCharsets.UTF_8);
            Map<String, String> out = new HashMap<>();
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) out.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    private static String page(String status, String heading, String... lines) {
        StringBuilder b = new StringBuilder("<html><head><title>" + esc(status) + "</title></head><body><h3>"
                + esc(heading) + "</h3><p>Status: " + esc(status) + "</p>");
        for (String line : lines) b.append("<p>").append(esc(line)).append("</p>");
        return b.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
