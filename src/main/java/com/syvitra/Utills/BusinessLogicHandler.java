/*
 * Holds static helpers for ride data: a fare, a formatted duration, a distance, and a check of
 * whether the saved status code counts as an active service. getRideInvoice is built on
 * getRideDistance. isAvailingService reads the status through SharedPreferencesHandler and tests
 * it against fixed code sets.
 */
package com.syvitra.Utills;

import android.content.Context;
import android.util.Log;

import com.syvitra.DataModels.RideStatusData;

import java.util.ArrayList;
import java.util.List;

public class BusinessLogicHandler {

    private static final float COST_PER_KM = 5;

    /**
     * Multiplies getRideDistance by COST_PER_KM; with the distance fixed at 10 and the rate 5,
     * every call returns 50.0.
     */
    public static Float getRideInvoice(RideStatusData rideStatusData){
        float distance = getRideDistance(rideStatusData);
        float totalAmount = COST_PER_KM * distance;
        return totalAmount;
    }

    public static String getRideDuration(RideStatusData rideStatusData){
        // Subtracts the start timestamp from the end timestamp and hands the raw difference to
        // GlobalMethods.getTimeInFormat; an end earlier than the start gives a negative value.
        long duration = rideStatusData.End_time - rideStatusData.Start_time;
        Log.i("getRideDuration",""+rideStatusData.End_time);
        Log.i("getRideDuration",""+rideStatusData.Start_time);
        String durationInFormat = GlobalMethods.getTimeInFormat(duration);
        return durationInFormat;
    }

    public static float getRideDistance(RideStatusData rideStatusData){

        // Ignores its argument and returns 10 for every ride, so both the distance and the invoice
        // are constant.
        return 10;
    }

    public static boolean isAvailingService(Context context){

        // Each of these two lines builds its own SharedPreferencesHandler and reads the stored
        // status again; rideType is only logged, and only rideSatus decides the result.
        int  currentStatus = new SharedPreferencesHandler(context).readRideStatus().rideSatus;
        int rideType = new SharedPreferencesHandler(context).readRideStatus().rideType;
        Log.i("isAvailingService", "currentStatus " + currentStatus);
        Log.i("isAvailingService", "rideType " + rideType);


        // All four code sets are rebuilt on every call, and the method returns true when the
        // status is in any of them.
        List<Integer> availingRideStates = new ArrayList<>();
        availingRideStates.add(105);
        availingRideStates.add(106);
        availingRideStates.add(107);
        availingRideStates.add(108);
        availingRideStates.add(109);
        availingRideStates.add(110);

        List<Integer> availingHyperlocalStates = new ArrayList<>();
        availingHyperlocalStates.add(152);
        availingHyperlocalStates.add(157);
        availingHyperlocalStates.add(158);
        availingHyperlocalStates.add(159);
        availingHyperlocalStates.add(160);
        availingHyperlocalStates.add(161);
        availingHyperlocalStates.add(162);
        availingHyperlocalStates.add(163);
        availingHyperlocalStates.add(164);
        availingHyperlocalStates.add(165);
        availingHyperlocalStates.add(166);
        availingHyperlocalStates.add(161);
        availingHyperlocalStates.add(161);


        List<Integer> availingFoodDeliveryStates = new ArrayList<>();
        availingFoodDeliveryStates.add(303);
        availingFoodDeliveryStates.add(304);
        availingFoodDeliveryStates.add(305);
        availingFoodDeliveryStates.add(306);
        availingFoodDeliveryStates.add(307);

        List<Integer> availingConciergeStates = new ArrayList<>();
        availingConciergeStates.add(253);
        availingConciergeStates.add(254);
        availingConciergeStates.add(255);
        availingConciergeStates.add(256);
        availingConciergeStates.add(257);
        availingConciergeStates.add(258);
        availingConciergeStates.add(303);

        // The sets are checked in order and the first match returns, so 303, listed under both
        // food delivery and concierge, is logged as food delivery.
        if (availingRideStates.contains(currentStatus)){
            Log.i("isAvailingService","availingRideStates ");
            return true;
        }
        else if (availingHyperlocalStates.contains(currentStatus)){
            Log.i("isAvailingService","availingHyperlocalStates ");
            return true;
        }
        else if (availingFoodDeliveryStates.contains(currentStatus)){
            Log.i("isAvailingService","availingFoodDeliveryStates ");
            return true;
        }
        else if (availingConciergeStates.contains(currentStatus)){
            Log.i("isAvailingService","availingConciergeStates ");
            return true;
        }else {
            // Reached when the status is in none of the sets, such as zero or any unlisted code.
            Log.i("isAvailingService","false ");
            return false;

        }

    }
}
