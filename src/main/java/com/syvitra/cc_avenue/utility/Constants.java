/*
 * Holds the transaction URL and the separators for building key=value pairs joined by &.
 */
package com.syvitra.cc_avenue.utility;

public class Constants {
    public static final  String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";
    public static final String PARAMETER_SEP = "&";
    public static final  String PARAMETER_EQUALS = "=";
}
