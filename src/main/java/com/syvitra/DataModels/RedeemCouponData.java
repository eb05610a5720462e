/*
 * Keeps one coupon state for each of ride, hyperlocal, concierge and food, each created by the
 * constructor so none starts null.
 */
package com.syvitra.DataModels;

public class RedeemCouponData
{
    /**
     * Same codes as LoyaltyCouponData, stepping by 10 from 10 to 50.
     */
    public static final int category_all = 10;
    public static final int category_rides = 20;
    public static final int category_hyperlocal = 30;
    public static final int category_concierge = 40;
    public static final int category_food = 50;

    public CouponDataModel RideCouponData;
    public CouponDataModel HyperLocalCouponData;
    public CouponDataModel ConciergeCouponData;
    public CouponDataModel FoodCouponData;

    public RedeemCouponData()
    {
        RideCouponData = new CouponDataModel();
        HyperLocalCouponData = new CouponDataModel();
        ConciergeCouponData = new CouponDataModel();
        FoodCouponData = new CouponDataModel();
    }

    /**
     * Inner, not static, so each instance belongs to a RedeemCouponData; isCouponApplied starts
     * false and every string starts empty.
     */
    public class CouponDataModel
    {
        public boolean isCouponApplied = false;
        public String appliedCouponStr = "";
        public String appliedCouponTitle = "";
        public String couponList = "";
    }
}
