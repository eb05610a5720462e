/*
 * Books the second search vehicle, pays from the wallet, bonds a simulated lock and follows the
 * IoT pickup. The receive sheet offers pair-up instead of an OTP, and the paired list shows the
 * lock. A failed first connection keeps status 5105, and a second one opens RidingRental_iot with
 * status 50009 and the engine on. The helmet, handle and park controls are then checked through
 * the characters the lock received.
 */
package com.syvitra.fragments.Rental_Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.rental.RentalRideJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.UUID;

/** The booked IoT scooter is paired over Bluetooth, then helmet, handle, engine and park drive its lock. */
@RunWith(RobolectricTestRunner.class)
public class RentalIotJobsTest {

    static void settle() {
        // Idling for a full second runs both delayed commands before the lock is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the lock's second command follows after 500 ms
    }

    @Test
    public void pairWithTheLockAndRide() throws Exception {
        // Position 1 has a total of 2100. bookFromHome credits 1800, so the wallet holds 2180 and
        // pays it.
        Home home = RentalBookingJobsTest.bookFromHome(1, "Ather 450X", 2100, true);
        // The lock is bonded as the only device, so the paired list holds exactly one entry.
        RentalDevices.Lock lock = RentalDevices.Lock.bonded(true);
        RentalRideJobsTest.shown(home, VehicleBooking.class).getDialog().findViewById(R.id.receiveBT).performClick();
        View sheet = RentalRideJobsTest.shown(home, ReceiveVehicle.class).getDialog().findViewById(R.id.pairUp).getRootView();
        assertEquals(View.GONE, sheet.findViewById(R.id.otp).getVisibility()); // an IoT vehicle: pair up, no OTP
        sheet.findViewById(R.id.pairUp).performClick();

        // 50008: the bonded lock in the list; a tap connects and powers the vehicle on (50009)
        RentalPairUp pairUp = RentalRideJobsTest.shown(home, RentalPairUp.class);
        pairUp.getDialog().findViewById(R.id.pairedDevicesBT).performClick();
        ListView devices = pairUp.getDialog().findViewById(R.id.listView);
        // Each list entry is the device name and its address joined by a newline.
        assertEquals("SYV-LOCK\n" + RentalDevices.Lock.ADDRESS, devices.getAdapter().getItem(0));
        // out of reach first: its socket is closed before the app connects, so connect() fails; the sheet stays
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(RentalDevices.Lock.ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        Stub.settle();
        // The status stays 5105 and no riding fragment is added, so a failed connect leaves the
        // flow at pickup.
        assertEquals(5105, new SharedPreferencesHandler(home).readRideStatus().rideSatus); // not started (50009)
        assertFalse(home.getSupportFragmentManager().getFragments().stream().anyMatch(RidingRental_iot.class::isInstance));
        ShadowBluetoothDevice.reset(); // in reach again: a fresh socket to it
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        RidingRental_iot riding = RentalRideJobsTest.shown(home, RidingRental_iot.class);
        assertEquals(50009, new SharedPreferencesHandler(home).readRideStatus().rideSatus);
        // poll reads the '1' sent on connecting, so engineOn shows the power-on command went out.
        assertTrue(lock.poll().engineOn);

        View controls = riding.getDialog().findViewById(R.id.helmetLockLL).getRootView();
        controls.findViewById(R.id.handleLockLL).performClick(); // the first tap locks; the helmet comes first: no unlock
        settle();
        // The '1' comes from connecting, then the first handle tap sends '4' and '5', so the lock
        // ends locked.
        assertEquals("145", lock.poll().received.toString());
        assertTrue(lock.handleLocked);
        controls.findViewById(R.id.helmetLockLL).performClick();
        settle();
        // The helmet tap sends '6' then '7', and only the '7' sets helmetOut.
        assertTrue(lock.poll().helmetOut);
        controls.findViewById(R.id.handleLockLL).performClick();
        settle();
        // With the helmet out, the second handle tap sends '3' then '2', which unlocks the handle.
        assertFalse(lock.poll().handleLocked);
        controls.findViewById(R.id.parkVehicleLL).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(lock.poll().engineOn);
    }
}
