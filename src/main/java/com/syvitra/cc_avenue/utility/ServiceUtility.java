/*
 * Static helpers for the gateway screens: turning null into text, building one form pair, and
 * picking a bounded random number.
 */
package com.syvitra.cc_avenue.utility;

import java.util.Random;

/**
 * Helpers for building the payment gateway request.
 */
public class ServiceUtility {

    /**
     * The value as text, or "" for null, so callers can call toString().trim() on it.
     */
    public static String chkNull(Object pData) {
        return pData == null ? "" : pData.toString();
    }

    /**
     * One "key=value&" pair of the gateway's post body (Constants separators); a null or empty
     * value adds nothing.
     */
    public static String addToPostParams(String paramKey, String paramValue) {
        if (paramValue == null || paramValue.isEmpty()) {
            // Because empty values are skipped, callers joining pairs never send a key with no
            // value.
            return "";
        }
        return paramKey + Constants.PARAMETER_EQUALS + paramValue + Constants.PARAMETER_SEP;
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randInt(int min, int max) {
        // nextInt(n) returns 0 to n - 1, so randInt(1, 6) gives 1 to 6. min must not exceed max,
        // or the bound is not positive and nextInt throws. A new Random is created on every call.
        return new Random().nextInt((max - min) + 1) + min;
    }
}
