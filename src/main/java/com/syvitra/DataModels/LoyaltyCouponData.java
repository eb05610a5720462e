/*
 * Holds a loyalty coupon's display text and a category code taken from the constants below,
 * starting at category_all.
 */
package com.syvitra.DataModels;

public class LoyaltyCouponData
{
    public String title = "", description = "", validityDate = "", couponCode = "";
    public boolean is_seen = false;
    public int category = category_all;

    /**
     * Category codes step by 10 from 10 to 50, the same values RedeemCouponData declares.
     */
    public static final int category_all = 10;
    public static final int category_rides = 20;
    public static final int category_hyperlocal = 30;
    public static final int category_concierge = 40;
    public static final int category_food = 50;
}
