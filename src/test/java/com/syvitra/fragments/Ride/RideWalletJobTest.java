/*
 * Follows a ride to its invoice and pays it from the wallet. The wallet call must carry the
 * booking id, the customer and the bill amount. The balance must be 380.00 − 28.87 = 351.13, one
 * debit row must be written, and the status must end at 700.
 */
package com.syvitra.fragments.Ride;

import static com.syvitra.fragments.Ride.RideSteps.*;
import static org.junit.Assert.assertEquals;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ride's bill paid from the wallet (109), then the rating sheet (700). */
@RunWith(RobolectricTestRunner.class)
public class RideWalletJobTest {

    @Test
    public void payFromWallet() throws Exception {
        Home home = bookToIndiaGate();
        RideInvoice invoice = rideToInvoice(home);
        // The total is read before the tap, while the invoice sheet is still showing.
        String total = text(invoice, R.id.grandTotalTV);
        view(invoice, R.id.wallet_layer).performClick();
        Stub.await(() -> sheet(home, RateRide.class) != null);
        JSONObject sent = Stub.requests("paywallet1_test.php").getJSONObject(0).getJSONObject("params");
        assertEquals(rideId(home), sent.getString("booking_id"));
        assertEquals("CUS00001", sent.getString("member_id"));
        assertEquals("₹ 28.87/-", total);
        assertEquals("28.87", sent.getString("bill_amount"));
        // the seeded 380.0 less the bill, on the customer's record
        assertEquals("351.13", new JSONObject(Stub.get("/stub/credit_wallet?customer_id=CUS00001&amount=0")).getString("walletBalance"));
        assertEquals("100001 DEBIT 28.87", Stub.walletRow());
        assertEquals(700, status(home));
    }
}
