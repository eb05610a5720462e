/*
 * Receives Firebase push messages and turns data-only messages into updates of the ride or order
 * state stored in SharedPreferences. onMessageReceived only logs messages that carry a
 * notification payload and passes the rest to getNotification, which switches on the integer
 * notification_type field. Most branches read the stored RideStatusData and change its status, and
 * in some branches also its cost, address or rider fields. They save it back and send a local
 * broadcast so listeners can react, and several also post a system notification through
 * createNotification. The service keeps no fields of its own; all shared state lives in
 * preferences.
 */
package com.syvitra.fcm;

import android.app.AlarmManager;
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

import com.syvitra.BroadcastReceivers.RideWaitingSlotExpired_Receiver;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.R;
import com.syvitra.Utills.ConstantFields;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;
import com.syvitra.fragments.Rental_Owner.RentalVehicleReceive;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyvitraFirebaseMessagingService extends FirebaseMessagingService {

        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {

            if (remoteMessage == null){
                Log.d("iiTAG", "Firebase NOTIFICATION NULL");
                return;
            }


            // A message with a notification payload is only logged here, so it never changes the
            // stored status; only data-only messages reach getNotification.
            if (remoteMessage.getNotification() != null){
                    Log.d("iiTAG", "Firebase NOTIFICATION received");


                Log.d("iiTAG", "notification1: " + remoteMessage.getNotification().toString());
                Log.d("iiTAG", "data1: " + remoteMessage.getData().toString());

            }else {
                Log.d("iiTAG", "Firebase DATA received");
                Log.d("iiTAG", "data2" + remoteMessage.getData().toString());
                if (remoteMessage.getData().toString().length() > 0)
                         getNotification(remoteMessage);
            }


        }


    /**
     * The branches form one else-if chain, so at most one runs per message, and a type that
     * matches no branch is logged and otherwise ignored.
     */
    void getNotification(RemoteMessage remoteMessage) {

        Log.d("getNotification", "MAP : data-> " + remoteMessage);


        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            Log.d("getNotification", "key, " + entry.getKey() + " value " + entry.getValue());
        }

        // A missing or non-numeric notification_type makes Integer.valueOf throw
        // NumberFormatException, which this method does not catch.
        int notification_type = Integer.valueOf(remoteMessage.getData().get("notification_type"));


        Log.d("getNotification", "MAP : notification_type-> " + notification_type);



        if(notification_type == 7100){


            int riderAllotted = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
            Log.i("iiTAG-i", "riderAllotted" + riderAllotted);

            // The status moves to 5107 only when the stored status is exactly 5105; any other
            // stored status means nothing is saved or broadcast.
            if(riderAllotted == 5105) {
                //save ride status to persistent memory
                RideStatusData rideStatusData = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
                // Only the status of the freshly read record is changed, so every other stored
                // field is written back as it was; the persisting branches below follow this same
                // read, change and save order.
                rideStatusData.rideSatus = 5107;
                new SharedPreferencesHandler(getApplicationContext()).saveRideStatus(rideStatusData);

                Intent messageIntent = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                // The key extra carries the same number that was just saved, so a listener can use
                // either source.
                messageIntent.putExtra("key", 5107);
                LocalBroadcastManager.getInstance(SyvitraFirebaseMessagingService.this).sendBroadcast(messageIntent);

            }

        }else if(notification_type == 7200) {

                int riderAllotted = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
                Log.i("iiTAG-i", "riderAllotted" + riderAllotted);

                //send local broadcast to existing instance
                Intent messageIntent = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                // Unlike the 7100 branch, this branch saves nothing: 5210 is only sent in the
                // broadcast, and the stored status stays as it was.
                messageIntent.putExtra("key", 5210);
                LocalBroadcastManager.getInstance(SyvitraFirebaseMessagingService.this).sendBroadcast(messageIntent);

                // A second broadcast on a separate action, with no extras, reaches its own
                // listeners independently of the ride-state listeners.
                Intent messageIntent1 = new Intent("com.syvitra.madhatters.ACTION_RENTAL_OWNER_ACTIVE_BOOKINGS_REFRESH");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(messageIntent1);

                // The dismiss comes after both broadcasts. An exception here (the sheet not shown) is caught
                // and cannot undo them.
                try{
                    RentalVehicleReceive.getInstance().dismiss();
                }catch (NullPointerException | IllegalStateException e){
                    e.printStackTrace();
                }

            }else if(notification_type == 7300) {

                int riderAllotted = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
                Log.i("iiTAG-i", "riderAllotted" + riderAllotted);

                //send local broadcast to existing instance
                Intent messageIntent = new Intent("com.syvitra.madhatters.ACTION_NEW_RENTAL_BOOKING");
                // Only a broadcast without extras is sent; the stored status is not changed.
                LocalBroadcastManager.getInstance(SyvitraFirebaseMessagingService.this).sendBroadcast(messageIntent);

            }else if(notification_type == 50005) {

                // The try wraps the read, the save and the broadcast, so a NullPointerException in
                // any of them is logged and the remaining steps are skipped.
                try{
                    int riderAllotted = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
                    Log.i("iiTAG-i", "riderAllotted" + riderAllotted);

                    // Only a stored status of 50002 moves to 50005; any other status leaves the
                    // record unchanged and sends no broadcast.
                    if(riderAllotted == 50002) {
                        //save ride status to persistent memory
                        RideStatusData rideStatusData = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
                        rideStatusData.rideSatus = 50005;
                        new SharedPreferencesHandler(getApplicationContext()).saveRideStatus(rideStatusData);

                        //send local broadcast to existing instance
                        Intent messageIntent = new Intent("com.syvitra.madhatters.NEW_RENTAL_STATE");
                        LocalBroadcastManager.getInstance(SyvitraFirebaseMessagingService.this).sendBroadcast(messageIntent);
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

            }else if(notification_type == 50007) {


                try{
                    // Unlike the 50005 branch, this branch sets 50007 whatever the previous status
                    // was and then broadcasts the completion action without extras.
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
                    rideStatusData.rideSatus = 50007;
                    new SharedPreferencesHandler(getApplicationContext()).saveRideStatus(rideStatusData);

                    //send local broadcast to existing instance
                    Intent messageIntent = new Intent("com.syvitra.madhatters.NEW_RENTAL_STATE_COMPLETED");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);

                }catch (NullPointerException e){
                    e.printStackTrace();
                }

            }else if(notification_type == 7000) {

                try{

                    //save ride status to persistent memory
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();

                    Log.i("iiTAG-i", "RENTAL_START_RIDE_OTP" + rideStatusData.rideSatus);


                    // Only a stored status of 50002 is changed; any other status ignores the
                    // message.
                    if(rideStatusData.rideSatus == 50002) {
                        rideStatusData.rideSatus = 50010;
                        // The status is saved as 50010 before the data field is read. It therefore
                        // stays 50010 even when the OTP flag is not true, and if data is missing,
                        // compareToIgnoreCase throws a NullPointerException after the save, which
                        // the catch logs.
                        new SharedPreferencesHandler(getApplicationContext()).saveRideStatus(rideStatusData);



                        String maraketDetailStr = remoteMessage.getData().get("data");

                        // The flag is true only for the text true in any letter case, so values
                        // such as 1 or yes count as false.
                        boolean isOtpValid = (maraketDetailStr.compareToIgnoreCase("true") == 0) ? true : false;
                        Log.i("iiTAG-i", "isOtpValid: " + isOtpValid);

                        // The broadcast is sent only for a valid OTP; an invalid one changes the
                        // stored status silently.
                        if(isOtpValid) {
                            //send local broadcast to existing instance
                            Intent messageIntent = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                            messageIntent.putExtra("key", 50010);
                            LocalBroadcastManager.getInstance(SyvitraFirebaseMessagingService.this).sendBroadcast(messageIntent);
                        }

                    }



                }catch (NullPointerException e){
                    e.printStackTrace();
                }

            }else if(notification_type == 4000) {


                // AlarmManager.cancel removes only alarms whose PendingIntent matches this one, so
                // the receiver class and request code 112 decide which pending alarm is cancelled.
                Intent receiver_intent = new Intent(this, RideWaitingSlotExpired_Receiver.class);

                PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(),112, receiver_intent,0);


                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The alarm is cancelled before the payload is parsed, so it is cancelled even
                // when the JSON below is malformed.
                alarmManager.cancel(sender);

                try{

                    String maraketDetailStr = remoteMessage.getData().get("data");
                    // The data field holds a JSON object as text; malformed text throws
                    // JSONException, which is caught below, so nothing is saved, broadcast or
                    // shown.
                    JSONObject jsonObject = new JSONObject(maraketDetailStr);
                    Log.i("RiderAllottedConcierge", "" + jsonObject);

                    int riderAllotted = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
                    Log.i("iiTAG-i", "riderAllotted" + riderAllotted);


                    // All four rider fields are read before anything is saved, so a missing key
                    // throws JSONException and leaves both the status and the rider profile
                    // untouched.
                    String member_name = jsonObject.getString("member_name");
                    String rider_id = jsonObject.getString("rider_id");
                    String contact_num = jsonObject.getString("contact_num");
                    String pic = jsonObject.getString("pic");


                    //save ride status to persistent memory
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
                    // Status 253 is set whatever the previous status was, unlike the guarded 5105
                    // and 50002 transitions above.
                    rideStatusData.rideSatus = 253;
                    new SharedPreferencesHandler(getApplicationContext()).saveRideStatus(rideStatusData);

                    // The rider profile is built fresh rather than read and merged, so only these
                    // four fields are set on the object that gets saved.
                    RiderProfileData riderData = new RiderProfileData();
                    riderData.riderID = rider_id;
                    riderData.riderNumber = contact_num;
                    riderData.riderName = member_name;
                    riderData.profileImageUrl = pic;

                    new SharedPreferencesHandler(getApplicationContext()).saveRiderProfile(riderData);


                    Log.i("RiderAllottedConcierge", "FIRED");
                    //send local broadcast to existing instance
                    Intent messageIntent = new Intent("com.syvitra.madhatters.ACTION_RIDER_ALLOTTED_CONCIERGE");
                    LocalBroadcastManager.getInstance(SyvitraFirebaseMessagingService.this).sendBroadcast(messageIntent);

                    Intent intent2 = new Intent(getApplicationContext(), Home.class);
                    // Starting an activity from a service context needs NEW_TASK, and CLEAR_TASK
                    // also removes any activities already in that task, so a tap opens Home on its
                    // own.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    createNotification(notification_type, "Rider Allotted", "A rider has been allotted for your concierge request.", intent2, R.drawable.logo);


                }catch (JSONException e){
                    e.printStackTrace();
                }

            }else if(notification_type == 4001) {



                try{


                    String maraketDetailStr = remoteMessage.getData().get("data");
                    JSONObject jsonObject = new JSONObject(maraketDetailStr);
                    Log.i("RIDER_ALLOTTED", "" + jsonObject);

                    int riderAllotted = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
                    Log.i("iiTAG-i", "riderAllotted" + riderAllotted);


                    // The market address and coordinates are kept as strings and become the end
                    // point of the stored ride.
                    String market_address = jsonObject.getString("market_address");
                    String market_lat = jsonObject.getString("market_lat");
                    String market_lon = jsonObject.getString("market_lon");



                    //save ride status to persistent memory
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
                    // A missing market key throws before this point, so status 254 is saved only
                    // together with a complete end address.
                    rideStatusData.rideSatus = 254;
                    rideStatusData.End_address = market_address;
                    rideStatusData.End_lat = market_lat;
                    rideStatusData.End_lon = market_lon;
                    new SharedPreferencesHandler(getApplicationContext()).saveRideStatus(rideStatusData);


                    //send local broadcast to existing instance
                    Intent messageIntent = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                    messageIntent.putExtra("key", 254);
                    LocalBroadcastManager.getInstance(SyvitraFirebaseMessagingService.this).sendBroadcast(messageIntent);


                    Intent intent2 = new Intent(getApplicationContext(), Home.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    createNotification(notification_type, "Status Update", "The rider is now riding to the pickup address", intent2, R.drawable.logo);



                }catch (JSONException e){
                    e.printStackTrace();
                }

            }else if(notification_type == 4002) {



                try{


                    // Malformed data text throws JSONException, which is caught below before
                    // status 255 is saved or anything is broadcast or shown.
                    JSONObject jsonObject = new JSONObject(remoteMessage.getData().get("data"));
                    Log.i("RIDER_ALLOTTED", "" + jsonObject);

                    int riderAllotted = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
                    Log.i("iiTAG-i", "riderAllotted" + riderAllotted);



                    //save ride status to persistent memory
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
                    rideStatusData.rideSatus = 255;
                        new SharedPreferencesHandler(getApplicationContext()).saveRideStatus(rideStatusData);


                    //send local broadcast to existing instance
                    Intent messageIntent = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                    messageIntent.putExtra("key", 255);
                    LocalBroadcastManager.getInstance(SyvitraFirebaseMessagingService.this).sendBroadcast(messageIntent);


                    Intent intent2 = new Intent(getApplicationContext(), Home.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    createNotification(notification_type, "Status Update", "The rider has arrived in the pickup address", intent2, R.drawable.logo);




                }catch (JSONException e){
                    e.printStackTrace();
                }

            }else if(notification_type == 4004) {



                try{


                    String imageURL = remoteMessage.getData().get("data");
                    Log.i("PICKUP_ENDED", "" + imageURL);


                    JSONObject jsonObject = new JSONObject(remoteMessage.getData().get("data"));
                    Log.i("PICKUP_ENDED", "" + jsonObject);

                    int riderAllotted = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
                    Log.i("iiTAG-i", "PICKUP_ENDED" + riderAllotted);



                    // Fifteen fields are read from the JSON before any save, so one missing key
                    // skips the save, the broadcast and the notification. The two flags use
                    // getBoolean, which throws unless the value is a boolean or the text true or
                    // false.
                    String service_cost       = jsonObject.getString("service_cost");
                    String item_cost   = jsonObject.getString("item_cost");
                    String sgst       = jsonObject.getString("sgst");
                    String cgst     = jsonObject.getString("cgst");
                    String sub_total       = jsonObject.getString("sub_total");
                    String subscription_discount_title   = jsonObject.getString("subscription_discount_title");
                    String subscription_discount       = jsonObject.getString("subscription_discount");
                    String coupon_discount_title     = jsonObject.getString("coupon_discount_title");
                    String coupon_discount       = jsonObject.getString("coupon_discount");
                    String total_discount   = jsonObject.getString("total_discount");
                    String grand_total       = jsonObject.getString("grand_total");
                    Boolean is_subscribed   = jsonObject.getBoolean("is_subscribed");
                    Boolean is_deducted       = jsonObject.getBoolean("is_deducted");
                    String imageURI       = jsonObject.getString("bill_photo");
                    String otp_customerRequest = jsonObject.getString("otp");


                    // The four image links and the wallet balance come from the top-level data
                    // map, not from the JSON, so a missing key gives null here without any
                    // exception.
                    String imageURI1= remoteMessage.getData().get("img1");
                    String imageURI2= remoteMessage.getData().get("img2");
                    String imageURI3= remoteMessage.getData().get("img3");
                    String imageURI4= remoteMessage.getData().get("img4");

                    Log.i("checking_link", "" + imageURI1);
                    //save ride status to persistent memory
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
                    // The cost fields are stored as the text received; nothing here parses or
                    // checks the amounts.
                    rideStatusData.rideSatus = 256;
                    rideStatusData.serviceCost = service_cost;
                    rideStatusData.itemCost = item_cost;
                    rideStatusData.sgstAmount = sgst;
                    rideStatusData.cgstAmount = cgst;
                    rideStatusData.sub_total = sub_total;
                    rideStatusData.subscription_discount_title = subscription_discount_title;
                    rideStatusData.subscription_discount = subscription_discount;
                    rideStatusData.coupon_discount_title = coupon_discount_title;
                    rideStatusData.coupon_discount = coupon_discount;
                    rideStatusData.total_discount = total_discount;
                    rideStatusData.grand_total = grand_total;
                    rideStatusData.is_subscribed = is_subscribed;
                    rideStatusData.is_deducted = is_deducted;
                    rideStatusData.walletBalance = remoteMessage.getData().get("wallet_balance");
                    rideStatusData.otp_customerRequest = otp_customerRequest;
                    rideStatusData.billUrl = imageURI;


                    rideStatusData.img1 = imageURI1;
                    rideStatusData.img2 = imageURI2;
                    rideStatusData.img3 = imageURI3;
                    rideStatusData.img4 = imageURI4;

                    new SharedPreferencesHandler(getApplicationContext()).saveRideStatus(rideStatusData);


                    //send local broadcast to existing instance
                    Intent messageIntent = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                    // Because the record is saved before the broadcast, any listener that rereads
                    // preferences already finds the bill details for status 256.
                    messageIntent.putExtra("key", 256);
                    LocalBroadcastManager.getInstance(SyvitraFirebaseMessagingService.this).sendBroadcast(messageIntent);


                    Intent intent2 = new Intent(getApplicationContext(), Home.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    createNotification(notification_type, "Status Update", "Your order has been picked up", intent2, R.drawable.logo);



                }catch (JSONException e){
                    e.printStackTrace();
                }

            }else if(notification_type == 4006) {



                try{

                    JSONObject jsonObject = new JSONObject(remoteMessage.getData().get("data"));
                    Log.i("RIDER_ALLOTTED", "" + jsonObject);

                    int riderAllotted = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
                    Log.i("iiTAG-i", "riderAllotted" + riderAllotted);



                    //save ride status to persistent memory
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
                    // Only the status changes to 257; the costs and other fields saved by earlier
                    // messages stay in the record.
                    rideStatusData.rideSatus = 257;
                    new SharedPreferencesHandler(getApplicationContext()).saveRideStatus(rideStatusData);


                    //send local broadcast to existing instance
                    Intent messageIntent = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                    messageIntent.putExtra("key", 257);
                    LocalBroadcastManager.getInstance(SyvitraFirebaseMessagingService.this).sendBroadcast(messageIntent);


                    Intent intent2 = new Intent(getApplicationContext(), Home.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    createNotification(notification_type, "Status Update", "The rider is now riding to the delivery address...", intent2, R.drawable.logo);



                }catch (JSONException e){
                    e.printStackTrace();
                }

            }else if(notification_type == 4007) {


                try {

                    JSONObject jsonObject = new JSONObject(remoteMessage.getData().get("data"));
                    Log.i("RIDER_ALLOTTED", "" + jsonObject);

                    int riderAllotted = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus;
                    Log.i("iiTAG-i", "riderAllotted" + riderAllotted);


                    String serviceCost      = jsonObject.getString("service_cost");
                    // In this branch the item cost comes from the key cost_items, whereas the 4004
                    // branch reads item_cost.
                    String items   = jsonObject.getString("cost_items");
                    String sgst            = jsonObject.getString("sgst");
                    String cgst            = jsonObject.getString("cgst");
                    String sub_total       = jsonObject.getString("sub_total");
                    String subscription_discount_title   = jsonObject.getString("subscription_discount_title");
                    String subscription_discount       = jsonObject.getString("subscription_discount");
                    String coupon_discount_title     = jsonObject.getString("coupon_discount_title");
                    String coupon_discount       = jsonObject.getString("coupon_discount");
                    String total_discount   = jsonObject.getString("total_discount");
                    String grand_total       = jsonObject.getString("grand_total");
                    Boolean is_subscribed   = jsonObject.getBoolean("is_subscribed");
                    Boolean is_deducted       = jsonObject.getBoolean("is_deducted");



                    //save ride status to persistent memory
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
                    rideStatusData.serviceCost = serviceCost;
                    rideStatusData.itemCost = items;
                    rideStatusData.sgstAmount = sgst;
                    rideStatusData.cgstAmount = cgst;
                    rideStatusData.sub_total = sub_total;
                    rideStatusData.subscription_discount_title = subscription_discount_title;
                    rideStatusData.subscription_discount = subscription_discount;
                    rideStatusData.coupon_discount_title = coupon_discount_title;
                    rideStatusData.coupon_discount = coupon_discount;
                    rideStatusData.total_discount = total_discount;
                    rideStatusData.grand_total = grand_total;
                    rideStatusData.is_subscribed = is_subscribed;
                    rideStatusData.is_deducted = is_deducted;
                    // The status is set together with the costs and written in a single save, so
                    // the stored costs and status 258 always change at once.
                    rideStatusData.rideSatus = 258;
                    new SharedPreferencesHandler(getApplicationContext()).saveRideStatus(rideStatusData);


                    //send local broadcast to existing instance
                    Intent messageIntent = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                    messageIntent.putExtra("key", 258);
                    LocalBroadcastManager.getInstance(SyvitraFirebaseMessagingService.this).sendBroadcast(messageIntent);


                    Intent intent2 = new Intent(getApplicationContext(), Home.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    createNotification(notification_type, "Status Update", "Thanks  for using syvitra, your bike taxi!", intent2, R.drawable.logo);


                }catch (JSONException e){
                    e.printStackTrace();
                }

            }else if(notification_type >= ConstantFields.NOTIFICATION_TYPE_HYPER_FOOD_ACCEPTED
                    && notification_type <= ConstantFields.NOTIFICATION_TYPE_HYPER_FOOD_ORDER_DELIVERED) {

                // 6000-6004 move a food order to 303-307: accepted, ready, rider allotted, picked, delivered.
                int status = ConstantFields.STATUS_HYPER_FOOD_ACCEPTED + notification_type - ConstantFields.NOTIFICATION_TYPE_HYPER_FOOD_ACCEPTED;
                // The message index uses the same offset as the status: type 6002 gives status 303
                // + 6002 - 6000 = 305 and messages[2], the rider-allotted text. The array must
                // therefore keep one entry per type, in that order.
                String[] messages = {"The restaurant has accepted your order.", "Your order is prepared.",
                        "A rider has been allotted for your order.", "Your order has been picked up.", "Your order has been delivered."};
                try{
                    // Only the rider-allotted type reads the data JSON; the other four types need
                    // no payload and go straight to the status save.
                    if (notification_type == ConstantFields.NOTIFICATION_TYPE_HYPER_FOOD_RIDER_ALLOTTED) {
                        // For this type, malformed or missing data ends the branch through the
                        // catch before the status is saved, because the rider profile is handled
                        // first.
                        JSONObject jsonObject = new JSONObject(remoteMessage.getData().get("data"));
                        RiderProfileData riderData = new RiderProfileData();
                        riderData.riderID = jsonObject.getString("rider_id");
                        riderData.riderNumber = jsonObject.getString("contact_num");
                        riderData.riderName = jsonObject.getString("member_name");
                        riderData.profileImageUrl = jsonObject.getString("pic");
                        new SharedPreferencesHandler(getApplicationContext()).saveRiderProfile(riderData);
                    }

                    //save ride status to persistent memory
                    RideStatusData rideStatusData = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
                    // The computed status replaces the previous one whatever it was, and the
                    // broadcast below sends the same number.
                    rideStatusData.rideSatus = status;
                    new SharedPreferencesHandler(getApplicationContext()).saveRideStatus(rideStatusData);

                    //send local broadcast to existing instance
                    Intent messageIntent = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
                    messageIntent.putExtra("key", status);
                    LocalBroadcastManager.getInstance(SyvitraFirebaseMessagingService.this).sendBroadcast(messageIntent);

                    Intent intent2 = new Intent(getApplicationContext(), Home.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    createNotification(notification_type, "Status Update", messages[status - ConstantFields.STATUS_HYPER_FOOD_ACCEPTED], intent2, R.drawable.logo);

                }catch (JSONException | NullPointerException e){
                    e.printStackTrace();
                }

            }

        }


        //This method is only generating push notification
        private void createNotification(int notificationType, String title, String message, Intent intent, int icon_res_id) {


            // Builds a notification that opens the given intent when tapped and dismisses itself
            // after the tap; notificationType is used only for this log line.
            Log.i("createNotification", "notificationType: " + notificationType);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.firebase_notification_handler);


            // Every notification uses ID 1902, so each new status notification replaces the
            // previous one instead of stacking.
            int notificationID = 1902;

            // FLAG_UPDATE_CURRENT with the fixed request code reuses one PendingIntent and
            // replaces its extras with those of the newest intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // On Android 8.0 and later, sound, vibration and importance come from the channel, so
            // these builder settings take effect only on older versions.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L})
                    .setContentIntent(pendingIntent);



            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "my_channel_01";
                CharSequence name = "Syvitra";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);


                // Creating a channel that already exists with this ID keeps its importance and the
                // user's settings; only its name and description can change. Editing importance
                // here therefore does not affect devices that already have the channel.
                notificationManager.createNotificationChannel(mChannel);
                builder.setChannelId(id);
            }

            //If Build Version is Lollipop
            if (Build.VERSION.SDK_INT >= 21) {
                // The same transparent icon is used on every version; from API 21 an accent color
                // is added.
                builder.setSmallIcon(R.drawable.logo_transparent);
                builder.setColor(getResources().getColor(R.color.blue_dark_3));
            } else {
                builder.setSmallIcon(R.drawable.logo_transparent);
            }

            // The old notification with this ID is removed first, so the new one is posted afresh
            // rather than updated in place.
            notificationManager.cancel(notificationID);
            notificationManager.notify(notificationID, builder.build());




        }



        /**
         * Firebase calls this when pending messages were dropped before delivery; only a log line
         * is written, and no stored status is refreshed.
         */
        @Override
        public void onDeletedMessages() {
            super.onDeletedMessages();
            Log.d("onDeletedMessages", "onDeletedMessages()()");
        }

}
