/*
 * Runs one online payment inside a WebView in three steps. onCreate asks the key service for an
 * RSA key through ApiCallHandler. onResponse encrypts the amount and posts the order form to the
 * gateway. The WebViewClient then watches for the return page. Every path ends in report, which
 * broadcasts the outcome once and finishes the activity, and a failed key request reaches it
 * through onError.
 */
package com.syvitra.cc_avenue.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.ConstantFields;
import com.syvitra.cc_avenue.utility.Constants;
import com.syvitra.cc_avenue.utility.RSAUtility;
import com.syvitra.cc_avenue.utility.ServiceUtility;
import com.syvitra.interfaces.ApiResponseListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Card payment through the CCAvenue gateway. Started by the invoices, the wallet's payment page
 * and the drawer with the order in its extras (access_code, merchant_id, order_id, currency,
 * amount, redirect_url, cancel_url, rsa_key_url, billing_* and delivery_*, customer_identifier).
 * It asks rsa_key_url for the order's RSA public key, encrypts "amount=..&currency=.." with it,
 * and posts the order to the gateway (Constants.TRANS_URL) in the WebView, where the customer
 * pays. The gateway ends on the caller's redirect or cancel URL, the response handler page, whose
 * title is the order status (Success, Failure, Aborted, ...). That status goes to the screen that
 * started the payment as ACTION_PAID_ONLINE with "status" 109 (paid) or 110 (not paid), and the
 * activity finishes.
 */
public class WebViewActivity extends AppCompatActivity implements ApiResponseListener {

    private static final String TAG = "WebViewActivity";

    /** Order fields posted to the gateway as they are; amount and currency go only encrypted. */
    private static final String[] ORDER_FIELDS = {"access_code", "merchant_id", "order_id", "redirect_url",
            "cancel_url", "customer_identifier", "billing_name", "billing_address", "billing_city", "billing_state",
            "billing_zip", "billing_country", "billing_tel", "billing_email", "delivery_name", "delivery_address",
            "delivery_city", "delivery_state", "delivery_zip", "delivery_country", "delivery_tel"};

    /**
     * All order values are read from this bundle through value. An intent without extras leaves it
     * empty, so every value reads as "".
     */
    private Bundle order;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set by the first report, so a later page load or error cannot broadcast a second result.
     */
    private boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        order = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // Only the return page ends the flow. The gateway's own pages just hide the
                // progress bar.
                if (isReturnPage(url)) {
                    // The result comes from the page title alone. Any title other than Success,
                    // ignoring case, counts as not paid.
                    String status = ServiceUtility.chkNull(view.getTitle()).trim();
                    Log.i(TAG, "order " + value("order_id") + ": " + status);
                    report(status.equalsIgnoreCase("Success")
                            ? ConstantFields.STATUS_RIDE_PAID_ONLINE : ConstantFields.STATUS_RIDE_PAID_ONLINE_FAILED);
                }
            }
        });

        // The gateway issues a key per order; the key service is asked with the access code and order id
        HashMap<String, String> params = new HashMap<>();
        params.put("access_code", value("access_code"));
        params.put("order_id", value("order_id"));
        // The last argument is the service name passed back to onResponse and onError.
        new ApiCallHandler(this, this).postRequest(value("rsa_key_url"), params, "GetRSA.php");
    }

    @Override
    public void onResponse(String response, String serviceName) {
        // An empty reply, or one containing ERROR, is treated as no key.
        String key = ServiceUtility.chkNull(response).trim();
        // An empty amount or currency is left out, because addToPostParams skips empty values. If
        // both are empty, plain is empty and the payment fails before encryption.
        String plain = ServiceUtility.addToPostParams("amount", value("amount"))
                + ServiceUtility.addToPostParams("currency", value("currency"));
        String encVal = key.isEmpty() || key.contains("ERROR") || plain.isEmpty()
                ? null : RSAUtility.encrypt(plain.substring(0, plain.length() - 1), key);
        if (encVal == null) {
            Log.i(TAG, "no key for order " + value("order_id") + ": " + key);
            onError(key, serviceName);
            return;
        }
        StringBuilder post = new StringBuilder();
        for (String field : ORDER_FIELDS) {
            // Values are URL-encoded because the body is sent as form data. Empty fields are left
            // out entirely.
            post.append(ServiceUtility.addToPostParams(field, encode(value(field))));
        }
        post.append(ServiceUtility.addToPostParams("enc_val", encode(encVal)));
        // postUrl sends these bytes as the POST body, so the gateway page loads in the WebView and
        // the customer pays there.
        webView.postUrl(Constants.TRANS_URL, post.substring(0, post.length() - 1).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void onError(String error, String serviceName) {
        Toast.makeText(this, "Could not start the payment, please try again.", Toast.LENGTH_SHORT).show();
        // The failure is broadcast too, so the calling screen learns that the payment never
        // started.
        report(ConstantFields.STATUS_RIDE_PAID_ONLINE_FAILED);
    }

    /** The gateway is done when it sends the customer to the caller's redirect or cancel URL. */
    private boolean isReturnPage(String url) {
        String page = ServiceUtility.chkNull(url);
        String redirect = value("redirect_url"), cancel = value("cancel_url");
        // A prefix match, so the return URL still counts when query text is appended to it. An
        // empty URL is never matched, because every page would start with it.
        return (!redirect.isEmpty() && page.startsWith(redirect)) || (!cancel.isEmpty() && page.startsWith(cancel));
    }

    /** Tells the screen that started the payment (its ACTION_PAID_ONLINE receiver), once, and closes. */
    private void report(int status) {
        if (reported) return;
        reported = true;
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent(ConstantFields.ACTION_PAID_ONLINE).putExtra("status", status));
        // finish runs whether or not any screen is listening for the broadcast.
        finish();
    }

    /** An extra as trimmed text ("" when absent); customer_identifier comes as text or as a number. */
    private String value(String key) {
        // Bundle.get returns the raw object, so a number stored as an int or long reads as its
        // digits.
        return ServiceUtility.chkNull(order.get(key)).trim();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this line is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
