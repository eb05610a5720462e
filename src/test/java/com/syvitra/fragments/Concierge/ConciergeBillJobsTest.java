/*
 * Pays a delivered pick and drop bill from the wallet. Trip.billed sets up the billed trip with
 * items and a coupon and leaves its bill shown. Tapping the wallet option must send the booking to
 * paywallet1_test.php, move the status to 700, debit the wallet once and use up the coupon.
 */
package com.syvitra.fragments.Concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The delivered pick and drop's bill (258) drawn from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class ConciergeBillJobsTest {

    @Test
    public void theBillIsPaidFromTheWallet() throws Exception {
        // items 100 + the concierge card's 60 + 2.5% CGST and SGST on it = 163.00, less the PND20 coupon's 20; the wallet holds 380
        Home home = Trip.billed("100", "PND20");
        // 163.00 less the coupon's 20 gives the grand total of 143.00.
        assertEquals("\u20b9143.00/-", ((TextView) Trip.bill(R.id.grandTotalTV)).getText().toString());
        Trip.bill(R.id.wallet_layer).performClick();
        // The status reaches 700 only after the payment reply, so the request and balance are read
        // after this wait.
        Stub.await(() -> new SharedPreferencesHandler(home).readRideStatus().rideSatus == 700);

        JSONObject sent = Stub.requests("paywallet1_test.php").getJSONObject(0).getJSONObject("params");
        assertEquals("PD00001", sent.getString("booking_id"));
        // The 380 in the wallet less the 143 paid gives 237.00.
        assertEquals("237.00", new JSONObject(new JSONObject(Stub.get("/wallet_balance.php?customer_id=CUS00001"))
                .getString("data").replaceAll("^\\[|\\]$", "")).getString("walletBalance"));
        assertEquals("100003 DEBIT 143.00", Stub.walletRow());
        // After payment no coupon in the history is still active.
        assertFalse(new JSONObject(Stub.get("/search_coupon.php?customer_id=CUS00001&service=300")).getString("history").contains("\"is_active\":true"));
    }
}
