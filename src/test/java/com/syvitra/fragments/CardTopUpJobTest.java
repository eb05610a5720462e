/*
 * Tops up the wallet by card, from the wallet screen through the payment page to the card screen.
 * It first checks that an amount under the minimum is refused on the field. An accepted amount is
 * recorded through add_tranaction.php before the card screen starts. The card host, served through
 * LoadingWebView, answers unpaid, so the app shows "Payment Failed". The balance and history Stub
 * serves must then be unchanged.
 */
package com.syvitra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.syvitra.LoadingWebView;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.cc_avenue.activity.WebViewActivity;
import com.syvitra.fragments.Promotions.Shown;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Add money by card (7001 -> 400000 -> card page): the card host answers unpaid, the app says so. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class CardTopUpJobTest {

    @Test
    public void aDeclinedCardLeavesTheWalletAsItWas() throws Exception {
        Home home = Stub.home();
        home.findViewById(R.id.wallet_button).performClick();
        View wallet = Shown.screen(home, cust_wallet.class).getView();
        Shown.await(wallet, "Add Money");
        EditText amount = wallet.findViewById(R.id.addAmountET);

        // below the minimum (250) is refused on the spot
        amount.setText("100");
        wallet.findViewById(R.id.addMoneyBT).performClick();
        // The minimum is shown as a double, hence "250.0"; 100 is under it, so no page opens.
        assertEquals("Amount must be more than Rs. 250.0", amount.getError().toString());

        amount.setText("500");
        wallet.findViewById(R.id.addMoneyBT).performClick();
        View page = Shown.screen(home, payment_page.class).getView();
        // On a top-up the page hides its wallet option, leaving the card path.
        assertEquals(View.GONE, page.findViewById(R.id.walletLL).getVisibility());
        page.findViewById(R.id.ccavenueLL).performClick();
        // Peeks first so the wait does not consume the intent; it is popped only once it is known
        // to be there.
        Stub.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent card = shadowOf(home).getNextStartedActivity();
        // The amount is sent as a double string, so "500" typed becomes "500.0".
        assertEquals("500.0", Stub.requests("add_tranaction.php").getJSONObject(0).getJSONObject("params").getString("amount"));

        // Builds the card screen from the exact intent the page started, so the order id matches
        // the recorded transaction.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, card).setup().get();
        Stub.await(screen::isFinishing);
        Stub.await(() -> "Payment Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(card.getStringExtra("order_id"), Stub.requests("ccavResponseHandler.php").getJSONObject(0).getJSONObject("params").getString("order_id"));
        // the wallet is unchanged and the declined top-up is no transaction of it
        assertEquals("380.00", new JSONObject(new JSONObject(Stub.get("/wallet_balance.php?customer_id=CUS00001")).getString("data").replaceAll("^\\[|\\]$", "")).getString("walletBalance"));
        assertFalse(Stub.get("/transactionHistoryWallet.php?member_id=CUS00001").contains(card.getStringExtra("order_id")));
    }
}
