/*
 * Pays a delivery bill of 300. First the free-delivery button, whose charge is already waived, is
 * tapped twice but sends only one request. Then the card page answers unpaid and Home shows a
 * "Payment Failed" dialog with the bill still unpaid. Finally the wallet pays from its 380,
 * leaving 80 and one debit row. Home is paused and resumed by hand around the card page, and again
 * before the dialog is checked, so its fragments react as they would on a device.
 */
package com.syvitra.fragments.Delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.syvitra.LoadingWebView;
import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;
import com.syvitra.cc_avenue.activity.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The bill of an order paid online: the card answers unpaid, then the wallet pays it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp", shadows = LoadingWebView.class)
public class InvoiceJobsTest {

    @Test
    public void cardUnpaidThenWalletPaysTheBill() throws Exception {
        Home home = Run.home();
        // The order is booked with the online option so the bill offers card payment.
        Run.orderMustardOil(home, R.id.onlineCL);
        Run.await(() -> Run.status(home).rideSatus == 155);
        String id = Run.status(home).rideID;
        for (int s = 0; s < 6; s++) {
            Run.next(id);
            Run.poll(home);
        }
        // Six steps bring the order to status 160, where the server waits for the bill's approval.
        assertEquals(160, Run.status(home).rideSatus);
        assertTrue(Stub.get("/stub/delivery_next?booking_id=" + id).contains("approve the bill"));

        Run.tap(home, "View bill");
        Run.shows(home, "Bill Details for " + id);
        assertEquals("380/-", ((android.widget.TextView) Run.byId(home, R.id.walletAmount)).getText().toString());

        // free delivery: the order was booked with the customer's one (spent then); the bill's tap asks once, the charge stays waived
        Run.tapId(home, R.id.freerides_layer);
        // Waits for the free-delivery request; it names service 100002.
        Run.await(() -> Stub.requests("usefreeride_test.php").length() > 0);
        assertEquals("100002", Run.last("usefreeride_test.php").getString("service"));
        Run.await(() -> Stub.get("/freerides.php?member_id=CUS00001&service=Hyperlocal").contains("\"rides\":0"));
        assertTrue(!new com.syvitra.Utills.SharedPreferencesHandler(home).readFreeRide());
        // A second tap after the free delivery is spent sends no new request, and the total stays
        // 300.
        Run.tapId(home, R.id.freerides_layer);
        assertEquals(1, Stub.requests("usefreeride_test.php").length());
        assertEquals("300", Run.status(home).grand_total.replace(".00", ""));

        // card: the gateway's page answers unpaid
        Run.tapId(home, R.id.payNow);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it.
        Run.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals("300.00", card.getStringExtra("amount"));
        android.app.Instrumentation front = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        front.callActivityOnPause(home); // the card's page covers Home
        Robolectric.buildActivity(WebViewActivity.class, card).setup();
        // Waits for the gateway's response request, then for the "Payment Failed" toast.
        Run.await(() -> Stub.requests("ccavResponseHandler.php").length() > 0);
        Run.await(() -> "Payment Failed".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        front.callActivityOnResume(home);
        // Resuming Home's fragments lets the failure dialog be shown.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(home, "onPostResume"); // resumes its fragments
        Run.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
                && "Payment Failed".contentEquals(shadowOf((AlertDialog) d).getTitle())));
        // Of the AlertDialogs shown, reduce keeps the last one still on screen, the newest.
        AlertDialog failed = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()).reduce((a, b) -> b).get();
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(!Run.status(home).isBillPaid);
        // The bill is opened again to pay from the wallet.
        Run.tap(home, "View bill");

        // wallet: 300 of the 380 held
        Run.tapId(home, R.id.wallet_pay);
        // Waits for both the paid flag and the bill status request.
        Run.await(() -> Run.status(home).isBillPaid && Stub.requests("update_bill_status_test.php").length() > 0);
        // 380 minus 300 leaves 80.00, recorded as a single debit row.
        assertEquals("80.00", new JSONObject(Stub.get("/stub/credit_wallet?customer_id=CUS00001&amount=0")).getString("walletBalance"));
        assertEquals("100002 DEBIT 300.00", Stub.walletRow());
        Run.poll(home); // paying approved the bill
        // Status 162 comes after the bill is approved; the next steps go on to 700.
        assertEquals(162, Run.status(home).rideSatus);
        for (int s : new int[]{163, 164, 164, 700}) {
            Run.next(id);
            Run.poll(home);
            assertEquals(s, Run.status(home).rideSatus);
        }
    }
}
