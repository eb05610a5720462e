/*
 * Stand-in for the app's servers (the placeholder hosts and fixed IPs the app calls), run on
 * loopback for the tests and the start command. HTTPS on 127.0.0.1:443 and plain HTTP, also as
 * the JVM's http proxy, on 127.0.0.1:18080. A request is dispatched on its path's file name,
 * whatever the host or folder. Answers are computed from the request and an in-memory state
 * seeded from data.json (system property "stub.data", default stubs/backend/data.json).
 * Answers are JSON, or plain text, a page or a redirect where the caller wants one (page(), redirect()).
 * Its own paths, under /stub/: otp?mobile=N (the last OTP issued to N, standing for the SMS),
 * requests?name=F (the received requests for file name F, all without name), reset (seed state).
 * A picture path (.jpg, .jpeg, .png) answers the file uploaded under it (see keep), else the plain
 * placeholder picture.png beside data.json: the pictures the seed data names.
 */
package com.syvitra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    interface Handler {
        JSONObject handle(Map<String, String> p) throws JSONException;
    }

    /** File name of the request path -> handler. Each area of paths registers its own. */
    private static final Map<String, Handler> PATHS = new HashMap<>();
    static {
        PATHS.put("login_num.php", Backend::loginNum);
        PATHS.put("verify_otp_customer.php", Backend::verifyOtpCustomer);
        PATHS.put("login_email.php", Backend::loginEmail);
        PATHS.put("customer_signup.php", Backend::customerSignup);
        PATHS.put("home_screens.php", Backend::homeScreens);
        PATHS.put("register_fcm_customer.php", Backend::registerFcmCustomer);
        Rides.register(PATHS);
        Payments.register(PATHS);
        Rentals.register(PATHS);
        Profile.register(PATHS);
        Delivery.register(PATHS);
        Food.register(PATHS);
        Concierge.register(PATHS);
        Lister.register(PATHS);
        Promotions.register(PATHS);
        OldRental.register(PATHS);
        RentalTrips.register(PATHS);
    }

    static final Object LOCK = new Object();
    static final Random RANDOM = new Random();
    private static final List<String> seed = new ArrayList<>();
    static JSONObject db;
    private static final Map<String, String> pendingOtp = new HashMap<>();
    private static final Map<String, String> issuedOtp = new HashMap<>();
    private static JSONArray received = new JSONArray();
    /** Uploaded files by the path of the URL they are served at. */
    private static final Map<String, byte[]> files = new HashMap<>();
    private static byte[] picture;

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    public static synchronized void start() {
        // One instance per JVM, also across class loaders (Robolectric's sandbox loads this again).
        if (System.getProperty("syvitra.stub.started") != null) return;
        System.setProperty("syvitra.stub.started", "true");
        // The servers are started from a daemon thread so that their dispatcher threads, which
        // inherit it, don't keep a test JVM alive.
        Throwable[] error = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                // data.json and, beside it, one seed file per area of paths (merged by top-level key)
                File data = new File(System.getProperty("stub.data", "stubs/backend/data.json"));
                File[] files = data.getAbsoluteFile().getParentFile().listFiles((d, n) -> n.endsWith(".json"));
                Arrays.sort(files);
                for (File f : files) seed.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                picture = Files.readAllBytes(new File(data.getAbsoluteFile().getParentFile(), "picture.png").toPath());
                reset();
                ExecutorService pool = Executors.newCachedThreadPool(r -> {
                    Thread d = new Thread(r, "stub-backend");
                    d.setDaemon(true);
                    return d;
                });
                InetAddress lo = InetAddress.getLoopbackAddress();
                try {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    https.createContext("/", Backend::serve);
                    https.setExecutor(pool);
                    https.start();
                } catch (BindException e) {
                    System.err.println("stub backend: port 443 in use, keeping the running instance");
                }
                try {
                    HttpServer http = HttpServer.create(new InetSocketAddress(lo, 18080), 50);
                    http.createContext("/", Backend::serve);
                    http.setExecutor(pool);
                    http.start();
                } catch (BindException e) {
                    System.err.println("stub backend: port 18080 in use, keeping the running instance");
                }
            } catch (Exception e) {
                error[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (error[0] != null) throw new IllegalStateException("stub backend did not start", error[0]);
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/keystore.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void reset() throws JSONException {
        db = new JSONObject();
        for (String text : seed) {
            JSONObject part = new JSONObject(text);
            for (Iterator<String> it = part.keys(); it.hasNext(); ) {
                String k = it.next();
                db.put(k, part.get(k));
            }
        }
        pendingOtp.clear();
        issuedOtp.clear();
        files.clear();
        received = new JSONArray();
    }

    private static void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        String type = "application/json; charset=utf-8";
        String location = null;
        byte[] bytes = null;
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = params(ex);
            synchronized (LOCK) {
                if (path.startsWith("/stub/")) {
                    body = own(name, p);
                    // what another party's app does (a rider, merchant, owner or hub): areas
                    // register these as "stub/<name>"
                    Handler other = PATHS.get("stub/" + name);
                    if (body == null && other != null) body = other.handle(p).toString();
                    if (body == null) {
                        code = 404;
                        body = fail("no answer for " + ex.getRequestURI()).toString();
                    }
                } else {
                    received.put(new JSONObject().put("name", name).put("path", path).put("params", new JSONObject(p)));
                    Handler h = PATHS.get(name);
                    if (h == null && name.matches("(?i).+\\.(jpe?g|png)")) {
                        bytes = files.getOrDefault(path, picture);
                        type = name.toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg";
                        body = "";
                    } else if (h == null) {
                        code = 404;
                        body = null;
                    } else {
                        JSONObject answer = h.handle(p);
                        JSONObject page = answer.optJSONObject(PAGE);
                        body = page == null ? answer.toString() : page.optString("body");
                        if (page != null) type = page.optString("type", type);
                        if (page != null && page.has("location")) {
                            location = page.getString("location");
                            code = 303;
                        }
                    }
                }
                if (body == null) body = fail("unknown path " + path).toString();
            }
        } catch (Exception e) {
            code = 500;
            body = "{\"response\":0,\"message\":" + JSONObject.quote(e.toString()) + "}";
        }
        byte[] out = bytes != null ? bytes : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        if (location != null) ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    /** Query string, then a form, multipart or JSON body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            // each part by its name: a field's text, or a file's bytes in Base64 (its file name under name + "_name")
            String all = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher m = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
                if (!m.find()) continue;
                byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1); // less the CRLF before the next boundary
                p.put(m.group(1), m.group(3) == null ? new String(value, StandardCharsets.UTF_8) : Base64.getEncoder().encodeToString(value));
                if (m.group(3) != null) p.put(m.group(1) + "_name", m.group(3));
            }
        } else if (type.contains("json") || body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                p.put(k, json.get(k).toString());
            }
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The stand-in's own paths; null for an unknown one. */
    private static String own(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "otp": {
                String otp = issuedOtp.get(p.get("mobile"));
                return otp == null ? null : new JSONObject().put("mobile", p.get("mobile")).put("otp", otp).toString();
            }
            case "requests": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < received.length(); i++) {
                    JSONObject r = received.getJSONObject(i);
                    if (p.get("name") == null || p.get("name").equals(r.getString("name"))) list.put(r);
                }
                return list.toString();
            }
            case "reset":
                reset();
                return ok().toString();
            default:
                return null;
        }
    }

    // ---- helpers ----

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("response", 1);
    }

    static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("response", 0).put("message", message);
    }

    /** Key of a handler's answer that is not JSON (see page, redirect). */
    private static final String PAGE = "stub.page";

    /** An answer sent as is, with its content type: a web page or a plain-text value. */
    static JSONObject page(String type, String body) throws JSONException {
        return new JSONObject().put(PAGE, new JSONObject().put("type", type).put("body", body));
    }

    /** An answer that sends the client on to another address (303: the browser follows with a GET). */
    static JSONObject redirect(String location) throws JSONException {
        return new JSONObject().put(PAGE, new JSONObject().put("type", "text/html; charset=utf-8").put("body", "").put("location", location));
    }

    /** Keeps an uploaded file to be served at url; answers url. */
    static String keep(String url, byte[] file) {
        if (file != null) files.put(java.net.URI.create(url).getPath(), file);
        return url;
    }

    static String mobile(Map<String, String> p) {
        return p.containsKey("phone_number") ? p.get("phone_number") : p.get("mobile");
    }

    static JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray a = db.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString(key).equals(value)) return a.getJSONObject(i);
        }
        return null;
    }

    static String issueOtp(String mobile) {
        String otp = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
        pendingOtp.put(mobile, otp);
        issuedOtp.put(mobile, otp);
        return otp;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** What verify_otp_customer.php (and sign-up) answers for a logged-in customer. */
    static JSONObject customerReply(JSONObject c) throws JSONException {
        JSONObject r = ok();
        for (String k : new String[]{"customer_id", "customerNumber", "customerName", "customerEmail", "customerDoj",
                "customerDob", "customerGender", "maxCod", "aadharStatus", "aadharImage", "aadharNumber",
                "dpStatus", "dpImage", "dlStatus", "dlImage", "dlNumber"}) {
            r.put(k, c.get(k));
        }
        JSONObject s = db.getJSONObject("settings");
        r.put("riderDistributionPollingInterval", s.getInt("riderDistributionPollingInterval"));
        r.put("play_store_version_code", s.getInt("play_store_version_code"));
        r.put("is_mandatory_update", s.getBoolean("is_mandatory_update"));
        r.put("cancelRideReasons", db.getJSONArray("cancelRideReasons"));
        r.put("feedbackList", db.getJSONObject("feedbackList"));
        return r;
    }

    // ---- paths ----

    /** phone_number -> a new OTP for a registered number (sent by "SMS": /stub/otp). */
    private static JSONObject loginNum(Map<String, String> p) throws JSONException {
        String mobile = mobile(p);
        if (mobile == null || find("customers", "customerNumber", mobile) == null) {
            return fail("Entered phone number is not registered");
        }
        issueOtp(mobile);
        return ok().put("message", "OTP sent to " + mobile);
    }

    /** phone_number, otp -> the customer's profile and the app settings; the OTP is used up. */
    private static JSONObject verifyOtpCustomer(Map<String, String> p) throws JSONException {
        String mobile = mobile(p);
        JSONObject c = mobile == null ? null : find("customers", "customerNumber", mobile);
        if (c == null || p.get("otp") == null || !p.get("otp").equals(pendingOtp.get(mobile))) {
            return fail("Entered OTP is not correct");
        }
        pendingOtp.remove(mobile);
        return customerReply(c);
    }

    /** userid (or e-mail), password -> the rider's profile. */
    private static JSONObject loginEmail(Map<String, String> p) throws JSONException {
        JSONArray riders = db.getJSONArray("riders");
        for (int i = 0; i < riders.length(); i++) {
            JSONObject r = riders.getJSONObject(i);
            String id = p.get("userid");
            if ((r.getString("userid").equals(id) || r.getString("riderEmail").equalsIgnoreCase(String.valueOf(id)))
                    && r.getString("password").equals(p.get("password"))) {
                JSONObject reply = ok();
                for (String k : new String[]{"rider_id", "riderName", "riderEmail", "riderDoj", "riderDob"}) {
                    reply.put(k, r.get(k));
                }
                return reply.put("riderDistributionPollingInterval",
                        db.getJSONObject("settings").getInt("riderDistributionPollingInterval"));
            }
        }
        return fail("Entered UserID and Password combination is not correct");
    }

    /** phone_number or mobile, name, email (gender, dob optional) -> a new customer, answered as a login;
     *  an OTP is issued too, for a sign-up that continues on the OTP screen. */
    private static JSONObject customerSignup(Map<String, String> p) throws JSONException {
        String mobile = mobile(p);
        String name = p.containsKey("name") ? p.get("name") : p.get("customerName");
        String email = p.containsKey("email") ? p.get("email") : p.getOrDefault("customerEmail", "");
        if (mobile == null || !mobile.matches("\\d{10}")) return fail("Phone number is invalid");
        if (name == null || name.trim().isEmpty()) return fail("Name is required");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Email is invalid");
        if (find("customers", "customerNumber", mobile) != null) return fail("This phone number is already registered");
        if (!email.isEmpty() && find("customers", "customerEmail", email) != null) return fail("This email is already registered");

        JSONArray customers = db.getJSONArray("customers");
        JSONObject c = new JSONObject(db.getJSONObject("newCustomer").toString());
        c.put("customer_id", String.format(Locale.US, "CUS%05d", customers.length() + 1));
        c.put("customerNumber", mobile).put("customerName", name.trim()).put("customerEmail", email);
        c.put("customerDoj", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        if (p.containsKey("gender")) c.put("customerGender", p.get("gender"));
        if (p.containsKey("dob")) c.put("customerDob", p.get("dob"));
        customers.put(c);
        issueOtp(mobile);
        return customerReply(c);
    }

    /** customer_id, lat, lon, type (category, 0 = all), for (1: the delivery screen, whose banners are offers of
     *  types 101 and 4 and merchants' offers) -> rate card and what is near the point. */
    private static JSONObject homeScreens(Map<String, String> p) throws JSONException {
        double lat, lon;
        try {
            lat = Double.parseDouble(p.get("lat"));
            lon = Double.parseDouble(p.get("lon"));
        } catch (NumberFormatException | NullPointerException e) {
            return fail("Location is not valid");
        }
        int type;
        try {
            type = Integer.parseInt(p.get("type"));
        } catch (NumberFormatException e) {
            type = 0;
        }
        JSONObject c = p.get("customer_id") == null ? null : find("customers", "customer_id", p.get("customer_id"));
        double radius = db.getJSONObject("settings").getDouble("serviceRadiusKm");

        // merchants within reach, nearest first, of the asked category
        List<JSONObject> near = new ArrayList<>();
        JSONArray all = db.getJSONArray("merchants");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            double d = km(lat, lon, m.getDouble("lat"), m.getDouble("lon"));
            if (d > radius || (type != 0 && m.getInt("category") != type)) continue;
            JSONObject out = new JSONObject(m.toString());
            out.put("lat", m.get("lat").toString()).put("lon", m.get("lon").toString());
            out.put("distance", String.format(Locale.US, "%.2f", d));
            boolean fav = false;
            JSONArray favs = c == null ? new JSONArray() : c.getJSONArray("favourites");
            for (int f = 0; f < favs.length(); f++) fav |= favs.getString(f).equals(m.getString("poi_id"));
            out.put("is_favourite", fav);
            near.add(out);
        }
        near.sort((a, b) -> Double.compare(Double.parseDouble(a.optString("distance")), Double.parseDouble(b.optString("distance"))));

        int riders = 0;
        JSONArray rs = db.getJSONArray("riders");
        for (int i = 0; i < rs.length(); i++) {
            JSONObject r = rs.getJSONObject(i);
            if (r.getBoolean("online") && km(lat, lon, r.getDouble("lat"), r.getDouble("lon")) <= radius) riders++;
        }
        if (near.isEmpty() && riders == 0) return fail("We are not serving this area yet");

        JSONArray merchants = new JSONArray();
        Set<String> cats = new HashSet<>();
        Map<String, JSONObject> byId = new HashMap<>();
        for (JSONObject m : near) {
            merchants.put(m);
            cats.add(m.get("category").toString());
            byId.put(m.getString("poi_id"), m);
        }
        // verticals and categories that have a merchant here
        JSONArray verticals = new JSONArray(), categories = new JSONArray();
        JSONArray vs = db.getJSONArray("verticals");
        for (int i = 0; i < vs.length(); i++) {
            JSONObject v = vs.getJSONObject(i);
            if (!cats.contains(v.getString("id"))) continue;
            verticals.put(v);
            categories.put(new JSONObject().put("id", v.getInt("id")).put("name", v.getString("name")));
        }
        // free-ride style offers carry this customer's remaining count; one at a merchant comes
        // with that merchant, when it is here
        JSONArray offers = new JSONArray();
        JSONArray os = db.getJSONArray("offers");
        for (int i = 0; i < os.length(); i++) {
            JSONObject o = new JSONObject(os.getJSONObject(i).toString());
            if (o.has("poi_id") && !byId.containsKey(o.getString("poi_id"))) continue;
            if ("1".equals(p.get("for")) && !o.has("poi_id") && o.getInt("offer_type") != 101 && o.getInt("offer_type") != 4) continue;
            if (o.has("poi_id")) o.put("merchant", new JSONArray().put(byId.get(o.getString("poi_id"))));
            String counter = o.getInt("offer_type") == 3001 ? "freeRides"
                    : o.getInt("offer_type") == 3002 ? "freeDeliveries" : o.getInt("offer_type") == 3003 ? "freePickDrops" : null;
            if (counter != null) o.put("freeRideCount", c == null ? 0 : c.getInt(counter));
            offers.put(o);
        }
        // merchant offers of the merchants here, each with its merchant
        JSONArray merchantOffers = new JSONArray();
        JSONArray mos = db.getJSONArray("merchantOffers");
        for (int i = 0; i < mos.length(); i++) {
            JSONObject o = mos.getJSONObject(i);
            JSONObject m = byId.get(o.getString("poi_id"));
            if (m != null) merchantOffers.put(new JSONObject(o.toString()).put("merchant", new JSONArray().put(m)));
        }

        JSONObject data = new JSONObject()
                .put("merchants", merchants)
                .put("verticals", verticals)
                .put("merchant_category", categories)
                .put("availableRiders", riders)
                .put("syvitraOffer", offers)
                .put("merchantOffer", merchantOffers);
        return ok().put("rateCard", db.getJSONArray("rateCard")).put("data", new JSONArray().put(data));
    }

    /** customer_id, fcm_token, device_type -> the token is kept on the customer. */
    private static JSONObject registerFcmCustomer(Map<String, String> p) throws JSONException {
        JSONObject c = p.get("customer_id") == null ? null : find("customers", "customer_id", p.get("customer_id"));
        if (c == null) return fail("Unknown customer");
        String token = p.get("fcm_token");
        if (token == null || token.isEmpty() || token.equals("null")) return fail("Token is missing");
        c.put("fcm_token", token).put("device_type", p.getOrDefault("device_type", ""));
        return ok().put("message", "Token registered");
    }
}
