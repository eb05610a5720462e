/*
 * Shared fixtures for the Robolectric tests: it starts and resets the local Backend over HTTP,
 * prepares the emulated device (network type names, location permission and a last known GPS
 * position, content providers), drives Login through to Home, and queries the backend's inspection
 * paths for OTPs, logged requests and wallet rows. All waiting goes through await, which pumps the
 * main looper while polling a condition, because replies arrive on other threads and their
 * callbacks are posted back to the main thread. Call reset before phone, and both before any
 * activity is built, as home does.
 */
package com.syvitra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.syvitra.activities.Home;
import com.syvitra.activities.Login;
import com.syvitra.stub.Backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Test support: the stand-in backend and waiting on the app's main looper. */
public final class Stub {

    private Stub() {
    }

    /** Starts the stand-in (once per JVM) and restores its seed state. */
    public static void reset() {
        // The reset is itself an HTTP call, so the backend has to be listening before it; the
        // reset returns the seed data so tests do not see each other's records.
        Backend.start();
        get("/stub/reset");
    }

    /**
     * The phone as Robolectric stands for it: networks named by type as a device names them,
     * Picasso's and Firebase's providers started, location granted and on, a GPS fix at Connaught Place (PhoneGeocoder answers its address).
     */
    public static void phone() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetworkInfo's type name is set by reflection on its private mTypeName field; any type
        // other than TYPE_WIFI is named MOBILE.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // Granted before any activity is built, so permission checks in onCreate already pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6315);
        fix.setLongitude(77.2167);
        fix.setTime(System.currentTimeMillis());
        // The provider must be enabled as well as holding a last known location; with it off, Home
        // asks for location to be turned on, as PermissionsJobsTest shows.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Android creates the manifest's providers at the start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // no push servers here: the push service's own token sync stays off (Home asks for the token itself)
        app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).edit().putBoolean("auto_init", false).commit();
        // Runs after the auto_init flag is committed; commit writes synchronously, so the flag is
        // already false when Firebase initialises.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /**
     * Home after a login as the seeded customer 9876543210, made through Login with the OTP the
     * stand-in issued (the stand-in reset and the phone set up first).
     */
    public static Home home() {
        reset();
        phone();
        // setup() runs create through resume, so Login's screen is live before the number is
        // typed.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.phoneNumber)).setText("9876543210");
        login.findViewById(R.id.verifyOTP).performClick();
        // The OTP boxes exist only once the send-OTP reply has been handled and that view
        // inflated; until then findViewById returns null.
        await(() -> login.findViewById(R.id.otp_4) != null);
        // Fetched only after the send, because the backend issues the code on that request.
        String otp = otp("9876543210");
        int[] boxes = {R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4};
        // One digit per box in box order; a code shorter than four characters makes substring
        // throw.
        for (int i = 0; i < 4; i++) ((EditText) login.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        login.findViewById(R.id.submit).performClick();
        await(login::isFinishing);
        // as Android resumes it: the window is attached before the fragment transactions that
        // Home commits in onPostResume run (setup() would run them while containerHome is detached)
        Home home = Robolectric.buildActivity(Home.class, shadowOf(login).getNextStartedActivity())
                .create().start().postCreate(null).visible().resume().get();
        // Returns once Home has asked for its home data, so callers find the request logged; the
        // reply may still be pending, which is what settle waits out.
        await(() -> requests("home_screens.php").length() > 0);
        return home;
    }

    /** One of the stand-in's own paths, through the same JVM settings the app uses. */
    public static String get(String path) {
        try {
            // Addressed to the same host as the app's API, so this request takes whatever route
            // the app's own calls take to Backend.
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.example" + path).openConnection();
            // Status 400 or above reads the error stream, so error bodies come back as text; only
            // transport or parse failures become AssertionError.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            // The \A delimiter makes the whole stream one token; an empty body has no token and
            // yields the empty string.
            try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The OTP the stand-in "sent by SMS" to this number. */
    public static String otp(String mobile) {
        try {
            // A reply that is not a JSON object or lacks an otp field fails the test.
            return new JSONObject(get("/stub/otp?mobile=" + mobile)).getString("otp");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The test customer's newest wallet transaction, as "service type amount". */
    public static String walletRow() {
        try {
            // Takes the first entry of wallettransactions; an empty array throws and fails the
            // test.
            JSONObject row = new JSONObject(get("/transactionHistoryWallet.php?member_id=CUS00001")).getJSONArray("wallettransactions").getJSONObject(0);
            return row.getString("service") + " " + row.getString("transactionType") + " " + row.getString("amount");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The requests the stand-in received for a file name. */
    public static JSONArray requests(String name) {
        try {
            // The name goes into the query unencoded, so it must be URL-safe, as the plain file
            // names passed here are.
            return new JSONArray(get("/stub/requests?name=" + name));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets Home's own lookups after the login (address, home data, the offer prompt) answer first. */
    public static void settle() {
        // A fixed three seconds; await keeps pumping the main looper meanwhile, so Home's
        // callbacks run as their replies arrive.
        long settled = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > settled);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        // Sixty seconds from the call; a condition still false by then fails the test.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idle runs everything posted to the main looper, including callbacks from network
            // threads, before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time between polls without spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
