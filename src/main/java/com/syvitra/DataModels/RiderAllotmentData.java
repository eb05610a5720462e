/*
 * Names the merchant, and its category as text, for a rider assignment, plus whether the merchant
 * came from Google.
 */
package com.syvitra.DataModels;

public class RiderAllotmentData {

    public String MerchantID;
    public String MerchantCategory;
    public boolean isFromGoogle;
}
