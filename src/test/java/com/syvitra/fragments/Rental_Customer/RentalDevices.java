package com.syvitra.fragments.Rental_Customer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.location.Address;
import android.location.Geocoder;

import com.syvitra.Utills.BluetoothHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Test support for the rental jobs: the phone's geocoder and the IoT vehicle's Bluetooth lock. */
public final class RentalDevices {

    private RentalDevices() {
    }

    /**
     * Stub.home() with ConnaughtPlaceGeocoder in place of Stub.phone()'s geocoder line (whose
     * shadowOf cast fails once the geocoder has this shadow): the same phone, login and Home.
     */
    public static com.syvitra.activities.Home home() {
        com.syvitra.Stub.reset();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (android.net.NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == android.net.ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6315);
        fix.setLongitude(77.2167);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        com.syvitra.activities.Login login = org.robolectric.Robolectric.buildActivity(com.syvitra.activities.Login.class).setup().get();
        ((android.widget.EditText) login.findViewById(com.syvitra.R.id.phoneNumber)).setText("9876543210");
        login.findViewById(com.syvitra.R.id.verifyOTP).performClick();
        com.syvitra.Stub.await(() -> login.findViewById(com.syvitra.R.id.otp_4) != null);
        String otp = com.syvitra.Stub.otp("9876543210");
        int[] boxes = {com.syvitra.R.id.otp_1, com.syvitra.R.id.otp_2, com.syvitra.R.id.otp_3, com.syvitra.R.id.otp_4};
        for (int i = 0; i < 4; i++) ((android.widget.EditText) login.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        login.findViewById(com.syvitra.R.id.submit).performClick();
        com.syvitra.Stub.await(login::isFinishing);
        com.syvitra.activities.Home home = org.robolectric.Robolectric.buildActivity(com.syvitra.activities.Home.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        com.syvitra.Stub.await(() -> com.syvitra.Stub.requests("home_screens.php").length() > 0);
        return home;
    }

    /**
     * Every Geocoder answers Connaught Place (Robolectric's own keeps an address per instance, so
     * the one Stub.phone() sets never reaches the app's geocoders).
     */
    @Implements(Geocoder.class)
    public static class ConnaughtPlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) throws InterruptedException {
            Thread.sleep(300); // a geocoder answers over the network, after the screen has resumed
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, "Connaught Place, New Delhi, Delhi 110001, India");
            a.setLocality("New Delhi");
            a.setLatitude(lat);
            a.setLongitude(lon);
            return Collections.singletonList(a);
        }
    }

    /**
     * The vehicle's lock, bonded to the phone: it reads the one-character commands BluetoothHandler
     * writes to its socket and keeps the vehicle's state ('1' engine/power on, '0' engine off,
     * '3' then '2' handle unlocked, '4' then '5' handle locked, '6' then '7' helmet box opened).
     */
    public static final class Lock {
        public static final String ADDRESS = "00:11:22:33:44:55";
        public final StringBuilder received = new StringBuilder();
        public boolean engineOn, handleLocked = true, helmetOut;

        public static Lock bonded(boolean reachable) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
            shadowOf(device).setName("SYV-LOCK");
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
            Lock lock = new Lock();
            lock.reachable = reachable;
            return lock;
        }

        private boolean reachable;

        /** The socket BluetoothHandler opened to the lock, once it connects (null before). */
        private BluetoothSocket socket() {
            return ReflectionHelpers.getStaticField(BluetoothHandler.class, "btSocket");
        }

        /** Makes the next connection fail as an out-of-range lock does. */
        public void refuseConnection() {
            BluetoothSocket s = socket();
            if (s != null && !reachable) shadowOf(s).setConnectException(new IOException("read failed, socket might closed"));
        }

        /** Reads the commands sent so far and acts on them. */
        public Lock poll() throws IOException {
            BluetoothSocket s = socket();
            if (s == null) return this;
            InputStream in = shadowOf(s).getOutputStreamSink();
            while (in.available() > 0) {
                char c = (char) in.read();
                received.append(c);
                switch (c) {
                    case '1': engineOn = true; break;
                    case '0': engineOn = false; break;
                    case '2': handleLocked = false; break;
                    case '5': handleLocked = true; break;
                    case '7': helmetOut = true; break;
                    default: break;
                }
            }
            return this;
        }
    }
}
