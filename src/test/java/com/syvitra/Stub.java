package com.syvitra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitra.stub.Backend;

import org.json.JSONArray;
import org.json.JSONObject;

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
        Backend.start();
        get("/stub/reset");
    }

    /** One of the stand-in's own paths, through the same JVM settings the app uses. */
    public static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.example" + path).openConnection();
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The OTP the stand-in "sent by SMS" to this number. */
    public static String otp(String mobile) throws Exception {
        return new JSONObject(get("/stub/otp?mobile=" + mobile)).getString("otp");
    }

    /** The requests the stand-in received for a file name. */
    public static JSONArray requests(String name) throws Exception {
        return new JSONArray(get("/stub/requests?name=" + name));
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
