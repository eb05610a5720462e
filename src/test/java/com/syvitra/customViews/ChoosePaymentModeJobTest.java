/*
 * Opens the payment mode dialog from Home's drawer item and checks both ways out of it. Confirming
 * with nothing chosen shows a toast and keeps the dialog open. Confirming after a choice sends the
 * mode in a local broadcast, which a receiver registered on Home collects, and closes the dialog.
 */
package com.syvitra.customViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Choose a payment mode (Home's drawer item): none chosen is refused; the chosen mode is broadcast to the carts. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePaymentModeJobTest {

    @Test
    public void theChosenModeIsSentToTheCarts() {
        // Stub.home() gives a Home whose customer is already logged in.
        Home home = Stub.home();
        List<Integer> modes = new ArrayList<>();
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Collects each broadcast mode; -1 would mean the extra was missing.
                modes.add(intent.getIntExtra("paymentMode", -1));
            }
        }, new IntentFilter("com.syvitra.madhatters.ACTION_PAYEMT_MODE_Selection"));

        home.findViewById(R.id.homeLL).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChoosePaymentModeDialog);
        dialog.findViewById(R.id.confirmBT).performClick();
        assertEquals("Please choose a payment option to proceed.", ShadowToast.getTextOfLatestToast());
        // The refused confirm leaves the dialog up, so the same dialog is reused below.
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.cashCL).performClick();
        // Wallet is tapped after cash, so the last choice wins: the broadcast must carry wallet's
        // mode 3, not cash's.
        dialog.findViewById(R.id.walletCL).performClick();
        dialog.findViewById(R.id.confirmBT).performClick();
        // The broadcast may arrive after the click returns, so the test waits for it before
        // reading the list.
        Stub.await(() -> !modes.isEmpty());
        assertEquals(List.of(3), modes);
        assertFalse(dialog.isShowing());
    }
}
