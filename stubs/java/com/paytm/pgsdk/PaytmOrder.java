// Stand-in for the outside Paytm payment SDK (not served by any registry): the order parameters
// (ORDER_ID, TXN_AMOUNT, ...) handed to PaytmPGService.
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {
    final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }
}
