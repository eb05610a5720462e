// Stand-in for the outside Paytm payment SDK (not served by any registry). No payment gateway is
// reachable, so a transaction is answered unpaid: startPaymentTransaction reports, through
// onTransactionResponse, a Bundle with STATUS TXN_FAILURE, a RESPMSG and the order's ORDERID and
// TXNAMOUNT. Only a test may make it pay, by calling setTestResult with the Bundle to report.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

public class PaytmPGService {
    private static Bundle testResult;
    private PaytmOrder order;

    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    // For tests only: the response every later transaction reports; null brings back the unpaid answer.
    public static void setTestResult(Bundle result) {
        testResult = result;
    }

    public void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
        this.order = order;
    }

    /**
     * This answers before returning and ignores the context and both flags, and it only ever calls
     * onTransactionResponse. The SDK instead opens its payment page and reports the outcome later.
     */
    public void startPaymentTransaction(Context context, boolean hideHeader,
            boolean sendAllChecksumResponseParamsToPG, PaytmPaymentTransactionCallback callback) {
        Bundle response;
        if (testResult != null) {
            response = new Bundle(testResult);
        } else {
            response = new Bundle();
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPMSG", "Online payment is not available: no payment gateway is reachable");
            response.putString("ORDERID", order.params.get("ORDER_ID"));
            response.putString("TXNAMOUNT", order.params.get("TXN_AMOUNT"));
        }
        callback.onTransactionResponse(response);
    }
}
