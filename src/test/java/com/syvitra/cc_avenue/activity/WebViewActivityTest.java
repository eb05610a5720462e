/*
 * Opens the card payment screen with the extras an invoice passes and waits for the result it
 * broadcasts locally. LoadingWebView stands in for the page host, and Stub answers the key, form
 * and response calls. The test then checks that exactly one failed status was broadcast, that the
 * screen finishes, and what each of those calls carried.
 */
package com.syvitra.cc_avenue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.LoadingWebView;
import com.syvitra.Stub;
import com.syvitra.Utills.ConstantFields;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The shadow routes the screen's web page through LoadingWebView, so the gateway pages come from
 * Stub rather than a live host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class WebViewActivityTest {

    @Before
    public void setUp() {
        // The request lists below are read at index 0, so they must start empty for each test.
        Stub.reset();
    }

    @Test
    public void theGatewaysUnpaidAnswerReachesTheInvoiceAsFailed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Integer> statuses = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A status of -1 in the list would mean a broadcast arrived without a status
                // extra.
                statuses.add(intent.getIntExtra("status", -1));
            }
        }, new IntentFilter("com.syvitra.madhatters.ACTION_PAID_ONLINE"));

        // as RideInvoice starts it
        String handler = "https://api.backend.example/payment/app/ccavenue/";
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra("order_id", "123").putExtra("access_code", "YOUR_CCAVENUE_ACCESS_CODE")
                .putExtra("merchant_id", "YOUR_CCAVENUE_MERCHANT_ID").putExtra("billing_name", "Asha Rao")
                .putExtra("billing_address", "12 MG Road, Indiranagar").putExtra("billing_tel", "9876543210")
                .putExtra("redirect_url", handler + "ccavResponseHandler.php").putExtra("cancel_url", handler + "ccavResponseHandler.php")
                .putExtra("rsa_key_url", handler + "GetRSA.php").putExtra("currency", "INR").putExtra("amount", "58.00")
                .putExtra("customer_identifier", 123);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Waits until the first broadcast is delivered; the screen sends it before it finishes.
        Stub.await(() -> !statuses.isEmpty());

        // Exactly one entry: a second broadcast for the same payment would make the list longer
        // and fail here.
        assertEquals(List.of(ConstantFields.STATUS_RIDE_PAID_ONLINE_FAILED), statuses);
        assertTrue(screen.isFinishing());
        assertEquals("123", Stub.requests("GetRSA.php").getJSONObject(0).getJSONObject("params").getString("order_id"));
        JSONObject posted = Stub.requests("initTrans").getJSONObject(0).getJSONObject("params");
        assertEquals("12 MG Road, Indiranagar", posted.getString("billing_address"));
        // The posted form carries billing fields in the clear but has no "amount" entry.
        assertFalse(posted.has("amount"));
        // the gateway opened enc_val with the order's key and sent the customer back with the order
        assertEquals("123", Stub.requests("ccavResponseHandler.php").getJSONObject(0).getJSONObject("params").getString("order_id"));
    }
}
