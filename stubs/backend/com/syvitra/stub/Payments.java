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
        orders().put(new JSONObject()
                .put("order_id", order)
                .put("merchant_id", p.getOrDefault("merchant_id", ""))
                .put("amount", plain.get("amount"))
                .put("currency", plain.get("currency"))
                .put("order_status", "Failure")
                .put("status_message", "Card payments are not available: the transaction was declined."));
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
