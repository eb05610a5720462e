/*
 * Applies one ride update from the server to the locally stored ride. handleUpdate reads
 * notification_code and, for each of the three known codes, parses the nested data string. It then
 * reads the current RideStatusData through SharedPreferencesHandler, changes it, saves it, tells
 * open screens with a local broadcast and posts a notification. Every read and save builds a new
 * SharedPreferencesHandler, so each step sees what the previous save wrote. Finally the raw update
 * is stored for comparison with the next poll.
 */
package com.syvitra.Utills;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ride counterpart of DeliveryFlowHandler: turns one ride update (the pool_status.php reply
 * FetchOrderStatus polls while the stored status is 104 to 110) into a new rideSatus saved through
 * SharedPreferencesHandler, a local broadcast for open screens and a notification that opens Home.
 */
public class RideFlowHandler {
    /**
     * Used for preferences, broadcasts and the notification service on every update.
     */
    private Context mContext;

    public RideFlowHandler(Context context) {
        this.mContext = context;
    }

    /**
     * Codes (ConstantFields.NOTIFICATION_TYPE_*) map to stored statuses: 2000 rider allotted → 105
     * (WaitingForRider), 2001 ride started → 106 (RidingWithSyvitra), 2002 ride ended → 107
     * (RideInvoice). Any other code changes no status. A missing field aborts the update before
     * any save, so the raw payload is not stored either and the next poll tries again.
     */
    public void handleUpdate(JSONObject rideUpdate) {
        // -2 matches no code, so a non-numeric notification_code skips every branch and only the
        // raw payload is stored.
        int notification_type = -2;
        try {
            try {
                // If notification_code is absent, getString throws a JSONException and the whole
                // update ends. If it is present but not a number, the inner catch leaves -2 in
                // place.
                notification_type = Integer.valueOf(rideUpdate.getString("notification_code"));
            } catch (NumberFormatException n) {
            }
            Log.i("RideFlowHandler", "notification_type: " + notification_type);

            if (notification_type == ConstantFields.NOTIFICATION_TYPE_RIDER_ALLOTTED) {
                // data arrives as a JSON string inside the update, so it has to be parsed a second
                // time.
                JSONObject jObject = new JSONObject(rideUpdate.getString("data"));
                // Read before the save below, because the choice of broadcast depends on the
                // status the ride had when this update arrived.
                int previousRideStatus = new SharedPreferencesHandler(mContext).readRideStatus().rideSatus;

                RiderProfileData riderProfileData = new SharedPreferencesHandler(mContext).readRiderProfile();
                riderProfileData.riderID = jObject.getString("rider_id");
                riderProfileData.riderName = jObject.getString("member_name");
                riderProfileData.riderNumber = jObject.getString("contact_num");
                riderProfileData.profileImageUrl = jObject.getString("pic");
                riderProfileData.bikeNumber = jObject.getString("bike_no");
                riderProfileData.bikeColor = jObject.getString("bike_color");
                riderProfileData.bikeBrand = jObject.getString("bike_brand");
                // Every key is read before anything is saved, so a missing key throws before
                // either save and leaves both the stored ride and the rider unchanged.
                String otp = jObject.getString("otp");

                RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
                rideStatusData.rideSatus = ConstantFields.STATUS_RIDE_WAITING_FOR_RIDER;
                rideStatusData.riderID = riderProfileData.riderID;
                rideStatusData.otp_customerRequest = otp;
                // Both the status and the rider profile are written before the broadcast is sent,
                // so a screen reacting to it reads the new values.
                new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);
                new SharedPreferencesHandler(mContext).saveRiderProfile(riderProfileData);

                // RiderAllotment (status 104) waits for ACTION_RIDER_ALLOTTED and then opens Home,
                // which replays 105; a screen already on Home takes the new state directly.
                if (previousRideStatus == ConstantFields.STATUS_RIDE_WAITING_FOR_RIDER_ALLOTMENT) {
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.syvitra.madhatters.ACTION_RIDER_ALLOTTED"));
                } else {
                    sendNewRideState(ConstantFields.STATUS_RIDE_WAITING_FOR_RIDER);
                }
                // The OTP is also in the notification text, so the customer can see it without
                // opening the app.
                createNotification(notification_type, "Rider Allotted",
                        riderProfileData.riderName + " is on the way, share the OTP " + otp + " to start the ride.");

            } else if (notification_type == ConstantFields.NOTIFICATION_TYPE_START_RIDE) {
                JSONObject jObject = new JSONObject(rideUpdate.getString("data"));
                // getLong throws if start_time is missing or not numeric, before the status is
                // changed.
                long startTime = jObject.getLong("start_time");

                RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
                rideStatusData.rideSatus = ConstantFields.STATUS_RIDE_STARTED;
                // RidingWithSyvitra counts the ride duration from this time.
                rideStatusData.Start_time = startTime;
                // Only the status and start time change, so the rider and OTP saved at allotment
                // stay in the record.
                new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);

                sendNewRideState(ConstantFields.STATUS_RIDE_STARTED);
                createNotification(notification_type, "Ride Started", "Your ride has started, have a safe journey.");

            } else if (notification_type == ConstantFields.NOTIFICATION_TYPE_END_RIDE) {
                JSONObject jObject = new JSONObject(rideUpdate.getString("data"));
                // Everything RideInvoice shows is read first, so a payload missing one key leaves
                // the stored ride as it was.
                String rideDistance = jObject.getString("ride_distance");
                String rideTime = jObject.getString("ride_time");
                long endTime = jObject.getLong("end_time");
                String endLat = jObject.getString("end_lat");
                String endLon = jObject.getString("end_lon");
                String endAddress = jObject.getString("end_address");
                String baseCost = jObject.getString("base_cost");
                String sgst = jObject.getString("sgst");
                String cgst = jObject.getString("cgst");
                String subTotal = jObject.getString("sub_total");
                String couponDiscountTitle = jObject.getString("coupon_discount_title");
                String couponDiscount = jObject.getString("coupon_discount");
                String subscriptionDiscountTitle = jObject.getString("subscription_discount_title");
                String subscriptionDiscount = jObject.getString("subscription_discount");
                String balanceDeductionTitle = jObject.getString("bdeduction_title");
                String balanceDeduction = jObject.getString("syvitra_balance_deduction");
                String totalDiscount = jObject.getString("total_discount");
                String grandTotal = jObject.getString("grand_total");
                String walletBalance = jObject.getString("walletBalance");
                String syvitraBalance = jObject.getString("syvitra_balance");
                boolean isSubscribed = jObject.getBoolean("is_subscribed");
                boolean isDeducted = jObject.getBoolean("is_deducted");
                int freeRides = jObject.getInt("free_rides");

                RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
                rideStatusData.rideSatus = ConstantFields.STATUS_RIDE_ENDED;
                rideStatusData.RideDistance = rideDistance;
                rideStatusData.RideTime = rideTime;
                rideStatusData.End_time = endTime;
                rideStatusData.End_lat = endLat;
                rideStatusData.End_lon = endLon;
                rideStatusData.End_address = endAddress;
                rideStatusData.baseCost = baseCost;
                rideStatusData.sgstAmount = sgst;
                rideStatusData.cgstAmount = cgst;
                rideStatusData.sub_total = subTotal;
                rideStatusData.coupon_discount_title = couponDiscountTitle;
                rideStatusData.coupon_discount = couponDiscount;
                rideStatusData.subscription_discount_title = subscriptionDiscountTitle;
                rideStatusData.subscription_discount = subscriptionDiscount;
                rideStatusData.syvitra_balance_discount_title = balanceDeductionTitle;
                rideStatusData.syvitra_balance_discount = balanceDeduction;
                rideStatusData.total_discount = totalDiscount;
                rideStatusData.grand_total = grandTotal;
                rideStatusData.walletBalance = walletBalance;
                rideStatusData.syvitraCash = syvitraBalance;
                rideStatusData.is_subscribed = isSubscribed;
                rideStatusData.is_deducted = isDeducted;
                rideStatusData.free_rides = freeRides;
                // Derived locally: for example, free_rides 2 marks a free ride as available, while
                // 0 does not.
                rideStatusData.is_freeRideAvailable = freeRides > 0;
                // This one save writes the whole record back, so fields from earlier updates, such
                // as the rider and OTP, are kept.
                new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);

                sendNewRideState(ConstantFields.STATUS_RIDE_ENDED);
                // grand_total is shown exactly as sent. A value of 120 gives "Your ride has ended,
                // the bill is 120/-".
                createNotification(notification_type, "Ride Ended", "Your ride has ended, the bill is " + grandTotal + "/-");
            }

            // Kept after every code, as in DeliveryFlowHandler: FetchOrderStatus compares the next
            // reply with it and skips an unchanged one.
            RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
            // The record is read again just above rather than reusing a branch's object, so this
            // save keeps what the branch has just written.
            rideStatusData.hyperlocalStatus = rideUpdate.toString();
            new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);

        } catch (JSONException e) {
            // A JSONException from any branch ends the update here. Saves already made stay, and
            // the raw payload is not stored.
            e.printStackTrace();
        }
    }

    /** Home listens for this and calls setFragment(key). Sent after the save. */
    private void sendNewRideState(int status) {
        // The action string must match the receiver's filter exactly, or Home never gets the new
        // state.
        Intent intent = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
        intent.putExtra("key", status);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * One notification (id 1902, shared with the other flows) that opens Home. Home is named by
     * class name, so this handler does not need the Home class to build.
     */
    private void createNotification(int notificationType, String title, String contentText) {
        Log.i("createNotification", "notificationType: " + notificationType);
        Intent homeActivity = new Intent().setClassName(mContext, "com.syvitra.activities.Home");
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK makes
        // Home the only activity in that task.
        homeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // UPDATE_CURRENT makes a later notification with the same request code refresh the stored
        // intent. FLAG_IMMUTABLE exists only from API 23 on, hence the check.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 1902, homeActivity, flags);

        String channelId = "my_channel_01";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists has no effect, so this can run on every
            // notification. Before API 26 there are no channels and the builder ignores the id.
            mNotifyMgr.createNotificationChannel(new NotificationChannel(channelId, "Syvitra", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, channelId)
                .setContentTitle(title)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setSmallIcon(R.drawable.logo_transparent)
                .setColor(mContext.getResources().getColor(R.color.blue_dark_3))
                .setContentIntent(contentIntent);

        // Cancelling first removes whatever notification holds id 1902, so only the latest update
        // is shown.
        mNotifyMgr.cancel(1902);
        mNotifyMgr.notify(1902, mBuilder.build());
    }
}
