/*
 * Taps online payment on the invoice and follows the WebViewActivity that opens. The activity's
 * extras must carry the bill total and the customer's phone. The activity is then built from the
 * same intent and runs until it finishes. Afterwards the status stays at 107, no cash or wallet
 * call is made, and the invoice sheet is still added.
 */
package com.syvitra.fragments.Ride;

import static com.syvitra.fragments.Ride.RideSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvitra.LoadingWebView;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.cc_avenue.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bill paid online by card: the gateway page for the bill's total, the stand-in's gateway leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class RideOnlineJobTest {

    @Test
    public void cardPaymentLeftUnpaid() throws Exception {
        Home home = bookToIndiaGate();
        RideInvoice invoice = rideToInvoice(home);
        view(invoice, R.id.payOnline).performClick();
        Intent[] page = new Intent[1];
        // Each pass of the wait takes the next started activity and skips any that isn't
        // WebViewActivity; the one-slot array lets the lambda hand the match out.
        Stub.await(() -> (page[0] = shadowOf(home).getNextStartedActivity()) != null
                && WebViewActivity.class.getName().equals(page[0].getComponent().getClassName()));
        assertEquals("28.87", page[0].getStringExtra("amount"));
        assertEquals("9876543210", page[0].getStringExtra("billing_tel"));

        // The activity is built from the captured intent, so it gets the same amount and phone
        // extras checked above.
        WebViewActivity gateway = Robolectric.buildActivity(WebViewActivity.class, page[0]).setup().get();
        Stub.await(gateway::isFinishing);
        // The wait ends only when exactly one call to the response handler is recorded.
        Stub.await(() -> Stub.requests("ccavResponseHandler.php").length() == 1);
        // nothing paid: the bill stays, no payment path called
        assertEquals(107, status(home));
        // The sum is zero only if neither the cash call nor the wallet call was recorded.
        assertEquals(0, Stub.requests("pay_by_cash_test.php").length() + Stub.requests("paywallet1_test.php").length());
        assertTrue(sheet(home, RideInvoice.class).isAdded());
    }
}
