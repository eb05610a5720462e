// Stand-in for the outside Paytm payment SDK (not served by any registry): the client
// certificate type of PaytmPGService.initialize; the app passes null.
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
