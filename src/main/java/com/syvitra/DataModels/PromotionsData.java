/*
 * Five flags, all false at construction, each recording whether one kind of item is new.
 */
package com.syvitra.DataModels;

public class PromotionsData
{
    public boolean isNewPromotion = false, isNewFreeRide = false, isNewNotification = false, isNewLoyaltyCoupon = false, isNewOffer = false;
}
