/*
 * Bundles ride, delivery and concierge rate cards, each created at construction and holding its
 * amounts as strings.
 */
package com.syvitra.DataModels;

public class RateCardData
{
    public RideRateCard mRideRateCard = new RideRateCard();
    public DeliveryCard mDeliveryCard = new DeliveryCard();
    public ConciergeCard mConciergeCard = new ConciergeCard();

    /**
     * A non-static inner class, so creating one needs a RateCardData instance; ratePerMin starts
     * as "0" while the other fields start empty.
     */
    public class ConciergeCard
    {
        public String baseDeliveryCharge = "", baseDeliveryChargeKm = "", ratePerKm = "", maxWeight = "", maxCount = "", ratePerMin = "0";
    }

    public class DeliveryCard
    {
        public String baseDeliveryCharge = "", baseDeliveryChargeKm = "", ratePerKm = "", maxWeight = "", maxCount = "";
    }

    public class RideRateCard
    {
        public String baseFare = "", baseFareKm = "", ratePerKm = "", ratePerMin = "0";
    }
}
