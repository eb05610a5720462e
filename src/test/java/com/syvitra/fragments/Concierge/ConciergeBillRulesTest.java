/*
 * Checks how the concierge bill from Trip.billed reacts to three ways of paying: the wallet, which
 * holds 380 against a bill of 563; the card page, which answers unpaid; and cash. The wallet
 * balance and the stored ride status are read after each attempt. Only the cash step moves the
 * status off 258, and the wallet balance is read again at the end to show cash never touched it.
 */
package com.syvitra.fragments.Concierge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvitra.LoadingWebView;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.cc_avenue.activity.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The concierge bill's rules: a wallet short of the bill is refused, a declined card leaves it unpaid, cash to the rider settles it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class ConciergeBillRulesTest {

    /**
     * Reads the balance from the wallet_balance response. Its "data" holds a JSON array as a
     * string, so the leading "[" and trailing "]" are stripped first: "[{...}]" becomes "{...}",
     * which parses as one object.
     */
    static String wallet() throws Exception {
        return new JSONObject(new JSONObject(Stub.get("/wallet_balance.php?customer_id=CUS00001"))
                .getString("data").replaceAll("^\\[|\\]$", "")).getString("walletBalance");
    }

    @Test
    public void shortWalletAndDeclinedCardLeaveTheBillThenCashPaysIt() throws Exception {
        // items 500 + 60 + GST 3 = 563.00, more than the wallet's 380
        Home home = Trip.billed("500");
        Trip.bill(R.id.wallet_layer).performClick();
        // Waits until the wallet payment request has been recorded, so the asserts below see the
        // state after the server answered.
        Stub.await(() -> Stub.requests("paywallet1_test.php").length() > 0);
        // The wallet was refused, so nothing was debited.
        assertEquals("380.00", wallet());
        assertEquals(258, new SharedPreferencesHandler(home).readRideStatus().rideSatus);

        // the card host answers unpaid
        Trip.bill(R.id.payOnline).performClick();
        // A one-element array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals.
        Intent[] card = {null};
        Stub.await(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so intents for other screens
            // are dropped until the card page's intent turns up.
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(WebViewActivity.class.getName())) card[0] = next;
            return card[0] != null;
        });
        assertEquals("563.00", card[0].getStringExtra("amount"));
        // The card page is built from the captured intent; the test then waits for the page to
        // finish itself and for Home's "Payment Failed" dialog.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, card[0]).setup().get();
        Stub.await(page::isFinishing);
        Stub.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Payment Failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // A failed card payment leaves the status at 258, the billed state.
        assertEquals(258, new SharedPreferencesHandler(home).readRideStatus().rideSatus);

        // cash is taken only for a bill still unpaid (the stand-in refuses a paid one)
        Trip.bill(R.id.payCash).performClick();
        // Cash is the only step that changes the status; the test polls until it reads 700.
        Stub.await(() -> new SharedPreferencesHandler(home).readRideStatus().rideSatus == 700);
        // The first recorded cash request holds the booking and rider ids the app sent.
        JSONObject sent = Stub.requests("pay_by_cash_test.php").getJSONObject(0).getJSONObject("params");
        assertEquals("PD00001", sent.getString("ride_id"));
        assertEquals("RID00001", sent.getString("rider_id"));
        // The cash went to the rider, so the wallet still holds 380.
        assertEquals("380.00", wallet());
    }
}
