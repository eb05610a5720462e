/*
 * Turns delivery-update JSON messages into stored order state, a broadcast to open screens and a
 * system notification. handleUpdate reads the numeric notification_code and picks one branch per
 * known code. Each branch reads a RideStatusData through SharedPreferencesHandler, sets a new
 * status number and, for some codes, rider, route, OTP or bill fields, then saves it and
 * broadcasts the new status on LocalBroadcastManager. Most branches then call createNotification,
 * which posts one notification under a fixed id that opens Home. After any branch, or when no
 * branch matches, the raw message is stored as hyperlocalStatus; a JSONException skips everything
 * after the throw.
 */
package com.syvitra.Utills;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.R;
import com.syvitra.activities.Home;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state beyond the context, so one instance can handle updates one after another; every
 * storage access creates a new SharedPreferencesHandler on that context.
 */
public class DeliveryFlowHandler {
    /**
     * Used for preferences, broadcasts, the Home intent, colour resources and the notification
     * service, so it must stay usable for as long as this handler is.
     */
    private Context mContext;

    public DeliveryFlowHandler(Context context){
        this.mContext=context;
    }


    /**
     * Expects an object with notification_code and, for codes 3000 to 3007, a data value whose
     * text parses as a JSON object. Codes 3011, 3012 and 3013 never read data. An unknown code
     * changes no status and posts nothing, but the raw message is still stored.
     */
    public void handleUpdate(JSONObject deliveryUpdate){
        // -2 marks a code that could not be read as an integer, and it falls through to the
        // log-only branch.
        int notification_type = -2;
        try {
            try {
                // getString also accepts a numeric JSON value and returns its text, so 3011 and
                // "3011" both give 3011. Text like "abc" throws NumberFormatException, which is
                // swallowed and leaves -2. A missing key instead throws JSONException, which jumps
                // to the outer catch and skips even the hyperlocalStatus save.
                notification_type = Integer.valueOf(deliveryUpdate.getString("notification_code"));
            } catch (NumberFormatException n) {
            }
            Log.i("iiTAG-i", "notification_type: " + notification_type);

            // Codes map to stored statuses as follows: 3011→155, 3012→156, 3000→157, 3001→158,
            // 3002 and 3003→159, 3004→160, 3005→162, 3006→163, 3007→164, 3013→700.
            if (notification_type == -2) {
                Log.i("iiTAG-i", "notification_code n/a");
            } else if (notification_type == 3011) {
                //Merchant Accepted Order
                Log.i("iiTAG-i", "riderAllotted" + new SharedPreferencesHandler(mContext).readRideStatus().rideSatus);
                // The status is changed on the object just read, and that whole object is handed
                // back to saveRideStatus. Every branch repeats this read-edit-save pattern.
                RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
                rideStatusData.rideSatus = 155;
                new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);

                // Listeners for NEW_RIDE_STATE get the new status in the int extra "key". It
                // carries the same number just saved, so a receiver can act on the extra without
                // reading preferences.
                Intent intent2 = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                intent2.putExtra("key", 155);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);

                // NEW_TASK together with CLEAR_TASK makes a tap on the notification start Home in
                // a fresh task, removing the activities already in that task.
                Intent intent = new Intent(mContext, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // notification_type reaches createNotification only for its log line; the title
                // and text given here are what the user sees.
                createNotification(notification_type, "Order Accepted", "Merchant has accepted the order.", intent, R.drawable.logo);
            } else if (notification_type == 3012) {
                //Order Prepared
                Log.i("iiTAG-i", "ORDER_PREPARED" + new SharedPreferencesHandler(mContext).readRideStatus().rideSatus);
                // Same steps as 3011 but with status 156. Branch 3000 later checks for 156 to
                // decide which broadcast to send.
                RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
                rideStatusData.rideSatus = 156;
                new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);

                Intent intent2 = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                intent2.putExtra("key", 156);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);

                Intent intent = new Intent(mContext, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                createNotification(notification_type, "Order Prepared", "Your order is prepared, waiting for a rider to pick up...", intent, R.drawable.logo);
            } else if (notification_type == 3000) {
                // data is JSON text nested in the message and is parsed on its own. Invalid text
                // throws JSONException before any state changes.
                JSONObject jObject = new JSONObject(deliveryUpdate.getString("data"));
                Log.i("RiderAllottedDelivery", "" + jObject);
                // Captured before the save below, so the broadcast choice depends on the status
                // stored before this update rather than on 157.
                int previousRideStatus = new SharedPreferencesHandler(mContext).readRideStatus().rideSatus;
                Log.i("iiTAG-i", "riderAllotted" + previousRideStatus);


                // All four rider fields are read before anything is saved, so a missing key aborts
                // the whole branch with nothing written.
                String member_name = jObject.getString("member_name");
                String rider_id = jObject.getString("rider_id");
                String contact_number = jObject.getString("contact_num");
                String pic_url = jObject.getString("pic");

                RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
                rideStatusData.rideSatus = 157;
                new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);

                // A new RiderProfileData is built rather than read and edited, and only these four
                // fields are set on it before it is saved.
                RiderProfileData riderProfileData = new RiderProfileData();
                riderProfileData.riderID = rider_id;
                riderProfileData.riderNumber = contact_number;
                riderProfileData.riderName = member_name;
                riderProfileData.profileImageUrl = pic_url;
                new SharedPreferencesHandler(mContext).saveRiderProfile(riderProfileData);

                //saving freeRideStatus
                new SharedPreferencesHandler(mContext).saveFreeRide(true);
                Log.i("save-free-ride", "Firebase Messaging 252-true");

                // Example: after 3012 stored 156, this sends NEW_RIDE_STATE with 157. If the
                // stored status is anything else, say 155 because 3012 never arrived, screens
                // instead get ACTION_RIDER_ALLOTTED with no extra. Status 157 is saved in both
                // cases.
                if (previousRideStatus == 156) {

                    Intent intent2 = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                    intent2.putExtra("key", 157);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);
                } else {
                    Intent intent2 = new Intent("com.syvitra.madhatters.ACTION_RIDER_ALLOTTED");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);
                }

                Intent intent = new Intent(mContext, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                createNotification(notification_type, "Rider Allotted", "A rider has been allotted for your delivery request.", intent, R.drawable.logo);

                // Read again after saving so the log shows the drop-off values as stored, not the
                // local copy; later branches end with the same check.
                RideStatusData rideStatus = new SharedPreferencesHandler(mContext).readRideStatus();
                Log.i("endLocCheck", rideStatus.End_lat + ", " + rideStatus.End_lon + "  " + rideStatus.End_address);

            } else if (notification_type == 3001) {

                JSONObject jObject = new JSONObject(deliveryUpdate.getString("data"));
                Log.i("RIDER_ALLOTTED", "" + jObject);
                Log.i("iiTAG-i", "riderAllotted" + new SharedPreferencesHandler(mContext).readRideStatus().rideSatus);


                // The market address and drop coordinates become the end of the route, and the
                // rider's current position becomes its start. All five values are kept as the
                // strings received.
                String market_address = jObject.getString("market_address");
                String drop_lat = jObject.getString("drop_lat");
                String drop_lon = jObject.getString("drop_lon");
                String riderLat = jObject.getString("riderLat");
                String riderLon = jObject.getString("riderLon");

                RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
                rideStatusData.rideSatus = 158;
                rideStatusData.End_address = market_address;
                rideStatusData.End_lat = drop_lat;
                rideStatusData.End_lon = drop_lon;
                rideStatusData.Start_lat = riderLat;
                rideStatusData.Start_lon = riderLon;
                new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);


                // Unlike 3000, this branch always broadcasts NEW_RIDE_STATE, whatever status was
                // stored before.
                Intent intent2 = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                intent2.putExtra("key", 158);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);


                Intent intent = new Intent(mContext, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                createNotification(notification_type, "Status Update", "The rider is now riding to the market", intent, R.drawable.logo);

                RideStatusData rideStatus = new SharedPreferencesHandler(mContext).readRideStatus();
                Log.i("endLocCheck", rideStatus.End_lat + ", " + rideStatus.End_lon + "  " + rideStatus.End_address);
            } else if (notification_type == 3002) {

                // No field of data is used here, nor in 3005 or 3007, yet it must still parse. A
                // missing or malformed data value throws and leaves the stored status unchanged.
                JSONObject jObject = new JSONObject(deliveryUpdate.getString("data"));
                Log.i("RIDER_ALLOTTED", "" + jObject);
                Log.i("iiTAG-i", "riderAllotted" + new SharedPreferencesHandler(mContext).readRideStatus().rideSatus);


                RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
                rideStatusData.rideSatus = 159;
                new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);


                Intent intent2 = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                intent2.putExtra("key", 159);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);


                Intent intent = new Intent(mContext, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                createNotification(notification_type, "Status Update", "The rider has arrived in the market", intent, R.drawable.logo);

                RideStatusData rideStatus = new SharedPreferencesHandler(mContext).readRideStatus();
                Log.i("endLocCheck", rideStatus.End_lat + ", " + rideStatus.End_lon + "  " + rideStatus.End_address);
            } else if (notification_type == 3003) {
                JSONObject jObject = new JSONObject(deliveryUpdate.getString("data"));
                Log.i("RIDER_ALLOTTED", "" + jObject);
                Log.i("iiTAG-i", "riderAllotted" + new SharedPreferencesHandler(mContext).readRideStatus().rideSatus);

                // The pickup OTP is stored in otp_customerRequest. The status stays 159, the same
                // number 3002 uses, so listeners get the same key value and only the stored OTP
                // differs.
                String otp_pickup = jObject.getString("otp");
                RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
                rideStatusData.rideSatus = 159;
                rideStatusData.otp_customerRequest = otp_pickup;

                new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);


                Intent intent2 = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                intent2.putExtra("key", 159);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);

                Intent intent = new Intent(mContext, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                createNotification(notification_type, "Status Update", "Your order is now being picked up", intent, R.drawable.logo);

                RideStatusData rideStatus = new SharedPreferencesHandler(mContext).readRideStatus();
                Log.i("endLocCheck", rideStatus.End_lat + ", " + rideStatus.End_lon + "  " + rideStatus.End_address);
            } else if (notification_type == 3004) {

                // Every bill field, both flags, the bill photo, the OTP and four image links are
                // read before the save. One missing key, or a flag getBoolean cannot read as a
                // boolean, throws and aborts the branch with nothing written.
                JSONObject jObject = new JSONObject(deliveryUpdate.getString("data"));
                Log.i("PICKUP_ENDED", "" + jObject);
                Log.i("iiTAG-i", "PICKUP_ENDED" + new SharedPreferencesHandler(mContext).readRideStatus().rideSatus);

                // This branch reads the key walletBalance, while 3006 reads wallet_balance, so the
                // sender must use the key each code expects.
                String walletBalance = jObject.getString("walletBalance");
                String syvitra_balance = jObject.getString("syvitra_balance");
                String syvitra_balance_deduction_title = jObject.getString("bdeduction_title");
                String syvitra_balance_deduction = jObject.getString("syvitra_balance_deduction");
                String serviceCost = jObject.getString("service_cost");
                String itemCost = jObject.getString("item_cost");
                String sgst = jObject.getString("sgst");
                String cgst = jObject.getString("cgst");
                String subTotal = jObject.getString("sub_total");
                String subscriptionDiscount_title = jObject.getString("subscription_discount_title");
                String subscriptionDiscount = jObject.getString("subscription_discount");
                String coupon_discount_title = jObject.getString("coupon_discount_title");
                String couponDiscount = jObject.getString("coupon_discount");
                String totalDiscount = jObject.getString("total_discount");
                String grandTotal = jObject.getString("grand_total");
                Boolean is_subscribed = jObject.getBoolean("is_subscribed");
                Boolean is_deducted = jObject.getBoolean("is_deducted");
                String billUrl = jObject.getString("bill_photo");
                String otp_dropoff = jObject.getString("otp");
                String img1= jObject.getString("img1");
                String img2= jObject.getString("img2");
                String img3= jObject.getString("img3");
                String img4= jObject.getString("img4");

                Log.i("checking_link", img1);



                RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
                rideStatusData.rideSatus = 160;
                rideStatusData.walletBalance = walletBalance;
                rideStatusData.syvitraCash = syvitra_balance+"";
                rideStatusData.serviceCost = serviceCost;
                rideStatusData.itemCost = itemCost;
                rideStatusData.sgstAmount = sgst;
                rideStatusData.cgstAmount = cgst;
                rideStatusData.sub_total = subTotal;
                rideStatusData.syvitra_balance_discount_title=syvitra_balance_deduction_title;
                rideStatusData.syvitra_balance_discount=syvitra_balance_deduction+"";
                rideStatusData.subscription_discount_title=subscriptionDiscount_title;
                rideStatusData.subscription_discount=subscriptionDiscount;
                rideStatusData.coupon_discount_title=coupon_discount_title;
                rideStatusData.coupon_discount=couponDiscount;
                rideStatusData.total_discount=totalDiscount;
                rideStatusData.grand_total = grandTotal;
                rideStatusData.is_subscribed=is_subscribed;
                rideStatusData.is_deducted=is_deducted;
                // The drop-off OTP overwrites the pickup OTP that 3003 saved in the same field.
                rideStatusData.otp_customerRequest=otp_dropoff;
                rideStatusData.billUrl=billUrl;
                rideStatusData.img1=img1;
                rideStatusData.img2=img2;
                rideStatusData.img3=img3;
                rideStatusData.img4=img4;

                new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);

                Intent intent2 = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                intent2.putExtra("key", 160);
                // Status 161 is never set in this class: 3004 moves to 160 and 3005 to 162.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);



                Intent intent = new Intent(mContext, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                createNotification(notification_type, "Status Update", "Your order has been picked up", intent, R.drawable.logo);

                RideStatusData rideStatus = new SharedPreferencesHandler(mContext).readRideStatus();
                Log.i("endLocCheck", rideStatus.End_lat + ", " + rideStatus.End_lon + "  " + rideStatus.End_address);
            } else if (notification_type == 3005) {

                JSONObject jObject = new JSONObject(deliveryUpdate.getString("data"));
                Log.i("RIDER_ALLOTTED", "" + jObject);
                Log.i("iiTAG-i", "riderAllotted" + new SharedPreferencesHandler(mContext).readRideStatus().rideSatus);

                RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
                rideStatusData.rideSatus = 162;
                new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);


                Intent intent2 = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                intent2.putExtra("key", 162);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);


                Intent intent = new Intent(mContext, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                createNotification(notification_type, "Status Update", "Thanks for your approval.", intent, R.drawable.logo);

                RideStatusData rideStatus = new SharedPreferencesHandler(mContext).readRideStatus();
                Log.i("endLocCheck", rideStatus.End_lat + ", " + rideStatus.End_lon + "  " + rideStatus.End_address);

            } else if (notification_type == 3006) {

                JSONObject jObject = new JSONObject(deliveryUpdate.getString("data"));
                Log.i("RIDER_ALLOTTED", "" + jObject);
                Log.i("iiTAG-i", "riderAllotted" + new SharedPreferencesHandler(mContext).readRideStatus().rideSatus);
                //New Data
                String startAddress = jObject.getString("startAddress");
                // The start and end of the route, start address included, are replaced by the
                // delivery leg from data. This overwrites the rider start point and market end
                // point that 3001 stored.
                String startLat = jObject.getString("startLat");
                String startLon = jObject.getString("startLon");
                String endLat = jObject.getString("endLat");
                String endLon = jObject.getString("endLon");
                String endAddress = jObject.getString("endAddress");

                //Available Data
                String serviceCost = jObject.getString("service_cost");
                String itemCost = jObject.getString("item_cost");
                String sgst = jObject.getString("sgst");
                String cgst = jObject.getString("cgst");
                String subTotal = jObject.getString("sub_total");
                String subscriptionDiscount_title = jObject.getString("subscription_discount_title");
                String subscriptionDiscount = jObject.getString("subscription_discount");
                String coupon_discount_title = jObject.getString("coupon_discount_title");
                String couponDiscount = jObject.getString("coupon_discount");
                String totalDiscount = jObject.getString("total_discount");
                // The wallet key here is wallet_balance, unlike walletBalance in 3004. Bill photo,
                // images and OTP are not read, so the values 3004 stored stay on the object saved
                // below.
                String walletBalance = jObject.getString("wallet_balance");
                String syvitraBalance = jObject.getString("syvitra_balance");
                String grandTotal = jObject.getString("grand_total");
                Boolean is_subscribed = jObject.getBoolean("is_subscribed");
                Boolean is_deducted = jObject.getBoolean("is_deducted");


                RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
                rideStatusData.rideSatus = 163;
                rideStatusData.serviceCost = serviceCost;
                rideStatusData.itemCost=itemCost;
                rideStatusData.sgstAmount = sgst;
                rideStatusData.cgstAmount = cgst;
                rideStatusData.sub_total = subTotal;

                rideStatusData.Start_lat = startLat;
                rideStatusData.Start_lon = startLon;
                rideStatusData.Start_address = startAddress;
                rideStatusData.End_lat = endLat;
                rideStatusData.End_lon = endLon;
                rideStatusData.End_address = endAddress;
                rideStatusData.subscription_discount_title=subscriptionDiscount_title;
                rideStatusData.subscription_discount=subscriptionDiscount;
                rideStatusData.coupon_discount_title=coupon_discount_title;
                rideStatusData.coupon_discount=couponDiscount;
                rideStatusData.total_discount=totalDiscount;
                rideStatusData.walletBalance = walletBalance;
                rideStatusData.grand_total = grandTotal;
                rideStatusData.syvitraCash=syvitraBalance;
                rideStatusData.is_subscribed=is_subscribed;
                rideStatusData.is_deducted=is_deducted;
                new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);


                Intent intent2 = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                intent2.putExtra("key", 163);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);

                Intent intent = new Intent(mContext, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                createNotification(notification_type, "Status Update", "The rider is now riding to the delivery address", intent, R.drawable.logo);

                RideStatusData rideStatus = new SharedPreferencesHandler(mContext).readRideStatus();
                Log.i("endLocCheck", rideStatus.End_lat + ", " + rideStatus.End_lon + "  " + rideStatus.End_address);
            } else if (notification_type == 3007) {
                JSONObject jObject = new JSONObject(deliveryUpdate.getString("data"));
                Log.i("RIDER_ALLOTTED", "" + jObject);
                Log.i("iiTAG-i", "riderAllotted" + new SharedPreferencesHandler(mContext).readRideStatus().rideSatus);

                RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
                rideStatusData.rideSatus = 164;
                new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);


                Intent intent2 = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                intent2.putExtra("key", 164);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);


                Intent intent = new Intent(mContext, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                createNotification(notification_type, "Status Update", "Thanks  for using syvitra, your bike taxi!", intent, R.drawable.logo);
            } else if (notification_type == 3013) {

                Log.i("iiTAG-i", "currentStatus" + new SharedPreferencesHandler(mContext).readRideStatus().rideSatus);

                // This code only sets status 700 and broadcasts it; unlike the other branches it
                // reads no data and posts no notification.
                RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
                rideStatusData.rideSatus = 700;
                new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);


                Intent intent2 = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                intent2.putExtra("key", 700);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);

            }
            // Runs after every branch and for unknown or unreadable codes. Reading again here
            // picks up what the branch just saved, so that save is kept when this object is
            // written back.
            RideStatusData rideStatusData = new SharedPreferencesHandler(mContext).readRideStatus();
            // The whole incoming message, notification_code included, is stored as its JSON text.
            rideStatusData.hyperlocalStatus = deliveryUpdate.toString();
            new SharedPreferencesHandler(mContext).saveRideStatus(rideStatusData);

        } catch (JSONException e1) {
            // Only JSONException is caught. In every branch the JSON reads come before the first
            // save, so a throw leaves stored state, broadcasts and notifications as they were;
            // other exceptions propagate to the caller.
            e1.printStackTrace();
        }

    }


    /**
     * Posts one notification titled aMessage with body contentText that opens homeActivity when
     * tapped; notificationType is used only for the log line.
     */
    private void createNotification(int notificationType, String aMessage, String contentText, Intent homeActivity, int smallIcon) {

        Log.i("createNotification","notificationType: " + notificationType);
        NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        String PACKAGE_NAME = mContext.getPackageName();
        Uri.parse("android.resource://" + PACKAGE_NAME + "/2131689493");

        // Request code 1902 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, so each call
        // replaces the extras of the previous intent instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 1902, homeActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        // Before Android O the sound and vibration set here apply directly. The pattern alternates
        // off and on times in milliseconds: wait 1 s, vibrate 1 s, pause 1 s, vibrate 1 s, pause 1
        // s. On O and later the channel's settings govern.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
            .setContentTitle(aMessage)
            .setContentText(contentText)
            .setAutoCancel(true)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
            .setContentIntent(contentIntent);



        // From Android O a notification needs a channel. Creating a channel whose id already
        // exists keeps the settings the user chose for it, so repeating this on every call does
        // not reset them.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Syvitra",
                NotificationManager.IMPORTANCE_HIGH);
            mNotifyMgr.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        // Both branches set the same small icon; only Lollipop and later also get the accent
        // colour.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.logo_transparent); //setting the icon
            mBuilder.setColor(mContext.getResources().getColor(R.color.blue_dark_3)); //setting the color of the expanded notification
        } else {
            mBuilder.setSmallIcon(R.drawable.logo_transparent);
        }
        // With the fixed id 1902 only one of these notifications exists at a time. Each update
        // removes the previous order notification and posts its own in its place.
        mNotifyMgr.cancel(1902);
        mNotifyMgr.notify(1902, mBuilder.build());
    }

}
