/*
 * Runs one Home through the food cart's two online payments, Paytm and then card, with each
 * answered as unpaid. It checks that no food order gets booked. The cart from FoodJobsTest.cart is
 * shared by both steps, so the card step has to reopen it from the merchant menu after the Paytm
 * failure. The requests that Stub records are read back to check the checksum amount, the single
 * gateway response and the missing booking call. The ride status kept in shared preferences must
 * not end up as 302.
 */
package com.syvitra.fragments.Food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.LoadingWebView;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.cc_avenue.activity.WebViewActivity;
import com.syvitra.fragments.BikxielHome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The food order's failed payments: Paytm and card answer unpaid, nothing is booked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class FoodPaymentsTest {

    @Test
    public void unpaidCardAndPaytmBookNothing() throws Exception {
        Home home = Stub.home();
        // no wallet balance: the cart hides the wallet
        FoodCart cart = FoodJobsTest.cart(home);
        assertEquals(View.GONE, cart.getDialog().findViewById(R.id.wallet_layer).getVisibility());

        // Paytm: a checksum, then the SDK answers unpaid
        cart.getDialog().findViewById(R.id.payPayTm).performClick();
        // String.valueOf turns a missing toast into "null" rather than throwing, so the wait keeps
        // polling until the failure toast appears.
        Stub.await(() -> "Payment Transaction response TXN_FAILURE".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The first checksum request must carry the cart total in its params, formatted with two
        // decimals.
        assertEquals("1.00", Stub.requests("generateChecksum.php").getJSONObject(0).getJSONObject("params").getString("TXN_AMOUNT"));

        // card: the gateway's page answers unpaid, the order is not booked
        Food_Confirmation_Merchant menu = Food_Confirmation_Merchant.getInstance();
        // Tapping the menu's cart row reopens the cart that the Paytm step left.
        menu.getDialog().findViewById(R.id.viewCartRL).performClick();
        // This waits until the cart's dialog exists and is resumed; clicking payOnline before that
        // would look up a view on a missing dialog.
        Stub.await(() -> cart.getDialog() != null && cart.isResumed());
        cart.getDialog().findViewById(R.id.payOnline).performClick();
        // Peeking does not consume the intent, so the next line can still take it.
        Stub.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), card.getComponent().getClassName());
        assertTrue(card.getStringExtra("rsa_key_url").startsWith("https://"));
        // The intent's activity is started for real, and the gateway page loads through the
        // LoadingWebView shadow named in @Config.
        Robolectric.buildActivity(WebViewActivity.class, card).setup();
        Stub.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
                && "Payment Failed".contentEquals(shadowOf((AlertDialog) d).getTitle())));
        // Exactly one response post reached the gateway handler, and no booking request followed
        // it.
        assertEquals(1, Stub.requests("ccavResponseHandler.php").length());
        assertEquals(0, Stub.requests("book_hyperlocal_food.php").length());
        assertTrue(new SharedPreferencesHandler(home).readRideStatus().rideSatus != 302);
    }
}
