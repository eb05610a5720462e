/*
 * Simulates the bonded Bluetooth lock for the rental tests. Lock.bonded enables the shadow adapter
 * and registers one bonded device. poll then reads the characters BluetoothHandler wrote to its
 * static socket and updates the engine, handle and helmet flags. Both poll and refuseConnection
 * read that socket by reflection, and they do nothing until one has been opened.
 */
package com.syvitra.fragments.Rental_Customer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.syvitra.Utills.BluetoothHandler;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/** Test support for the rental jobs: the IoT vehicle's Bluetooth lock. */
public final class RentalDevices {

    /**
     * The class only holds the nested Lock and is never instantiated.
     */
    private RentalDevices() {
    }

    /**
     * The vehicle's lock, bonded to the phone: it reads the one-character commands BluetoothHandler
     * writes to its socket and keeps the vehicle's state ('1' engine/power on, '0' engine off,
     * '3' then '2' handle unlocked, '4' then '5' handle locked, '6' then '7' helmet box opened).
     */
    public static final class Lock {
        public static final String ADDRESS = "00:11:22:33:44:55";
        public final StringBuilder received = new StringBuilder();
        /**
         * handleLocked starts true, so it reads false only after a '2' has been polled.
         */
        public boolean engineOn, handleLocked = true, helmetOut;

        /**
         * The reachable flag matters only in refuseConnection; the bonded device is set up the
         * same way either way.
         */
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
            // Reads the static btSocket field by name through reflection.
            return ReflectionHelpers.getStaticField(BluetoothHandler.class, "btSocket");
        }

        /** Makes the next connection fail as an out-of-range lock does. */
        public void refuseConnection() {
            BluetoothSocket s = socket();
            // Only an existing socket on a lock built as unreachable gets the connect exception;
            // otherwise nothing changes.
            if (s != null && !reachable) shadowOf(s).setConnectException(new IOException("read failed, socket might closed"));
        }

        /** Reads the commands sent so far and acts on them. */
        public Lock poll() throws IOException {
            BluetoothSocket s = socket();
            if (s == null) return this;
            // The sink holds what the app wrote to the socket, so each available byte is one
            // command character.
            InputStream in = shadowOf(s).getOutputStreamSink();
            while (in.available() > 0) {
                char c = (char) in.read();
                received.append(c);
                // '3', '4' and '6' are recorded in received but change no flag; only the second
                // character of each pair does.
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
