/*
 * Waiting screen shown after a booking is placed: it asks the backend to find a rider for the
 * stored booking, arms a 50-second alarm, and then waits for a local broadcast that says a rider
 * was found or the wait slot ran out. The booking comes from the ride status in
 * SharedPreferencesHandler, whose rideType (100, 200, 300 or 400) picks the label text, the
 * endpoint, the HTTP method and the extra request fields. A rider broadcast starts single-rider
 * location polling and hands off to Home. A slot-expiry broadcast or a successful cancel reply
 * instead resets the stored ride and rider profile and switches the services back to distribution
 * polling. All of these paths end by finishing this activity and opening Home.
 */
package com.syvitra.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.BroadcastReceivers.RideWaitingSlotExpired_Receiver;
import com.syvitra.DataModels.RideStatusData;
import com.syvitra.DataModels.RiderProfileData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Services.ForegroundService_Distribution;
import com.syvitra.Services.ForegroundService_Rider;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.spinkit.SpinKitView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileInputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RiderAllotment extends AppCompatActivity implements ApiResponseListener {
    private CircleImageView mapSnapIV;
    private Button cancelBookingIV ;
    private TextView labelTV;
    /**
     * Two separate handlers so that replies can be routed: only cancelRideApiCall reports to this
     * activity's onResponse and onError, while the allotment request uses its own listener.
     */
    private ApiCallHandler triggerRiderAllotmentApiCall, cancelRideApiCall ;
    private SpinKitView mSpinkitView;
    private ProgressDialogCustom progressDialog ;
    /**
     * Registered below for two actions, ACTION_RIDER_ALLOTTED and NEW_RIDE_STATE, so either one
     * advances the screen to Home with rider polling started.
     */
    private BroadcastReceiver newRiderAllottedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("RiderAllotted", "RECEIVED");
            passFlowToHome_WaitingForRider();
        }
    };
    /**
     * Fires on ACTION_RIDER_ALLOTTED_DELIVERY; the handler it calls does the same service start
     * and hand-off as the ride case, without the status log.
     */
    private BroadcastReceiver newRiderAllottedDeliveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("RiderAllottedDelivery", "RECEIVED");
            passFlowToHome_DeliveryRiderAllotted();
        }
    };
    /**
     * Fires on ACTION_RIDER_ALLOTTED_CONCIERGE and hands off to Home the same way as the delivery
     * receiver.
     */
    private BroadcastReceiver newRiderAllottedConciergeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("RiderAllottedConcierge", "RECEIVED");
            passFlowToHome_ConciergeRiderAllotted();
        }
    };

    /**
     * Fires on ACTION_RIDE_WAITING_SLOT_EXPIRED and runs the give-up path: reset stored state,
     * swap polling services and show the apology dialog.
     */
    private BroadcastReceiver newRideWaitSlotExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("RideWaitSlotExpired", "RECEIVED");
            passFlowToHome_RideWaitSlotExpired();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rider_allotment);
        mapSnapIV = (CircleImageView) findViewById(R.id.mapSnapIV);
        cancelBookingIV = (Button) findViewById(R.id.cancelBooking);
        mSpinkitView = (SpinKitView) findViewById(R.id.spin_kit);
        labelTV = (TextView)findViewById(R.id.label1);

        // Created once here and shared by the cancel click, which shows it, and by onResponse and
        // onError, which dismiss it.
        progressDialog = new ProgressDialogCustom(RiderAllotment.this);

        // The listener ignores both success and error replies, so the screen moves on only through
        // the broadcasts registered below, or through the stored status check in onResume.
        triggerRiderAllotmentApiCall = new ApiCallHandler(getApplicationContext(), new ApiResponseListener() {
            @Override
            public void onResponse(String response, String receipt) {

            }

            @Override
            public void onError(String error, String receipt) {

            }
        });

        cancelRideApiCall = new ApiCallHandler(getApplicationContext(),this);

        // Receivers are registered before any request is sent, so a broadcast that arrives soon
        // after the request is not lost; each one is removed again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(newRiderAllottedReceiver,
                new IntentFilter("com.syvitra.madhatters.ACTION_RIDER_ALLOTTED"));

        LocalBroadcastManager.getInstance(this).registerReceiver(newRiderAllottedReceiver,
                new IntentFilter("com.syvitra.madhatters.NEW_RIDE_STATE"));

        LocalBroadcastManager.getInstance(this).registerReceiver(newRideWaitSlotExpiredReceiver,
                new IntentFilter("com.syvitra.madhatters.ACTION_RIDE_WAITING_SLOT_EXPIRED"));

        LocalBroadcastManager.getInstance(this).registerReceiver(newRiderAllottedDeliveryReceiver,
                new IntentFilter("com.syvitra.madhatters.ACTION_RIDER_ALLOTTED_DELIVERY"));

        LocalBroadcastManager.getInstance(this).registerReceiver(newRiderAllottedConciergeReceiver,
                new IntentFilter("com.syvitra.madhatters.ACTION_RIDER_ALLOTTED_CONCIERGE"));

        /**
         * setting text label for activity cases.
         */

        RideStatusData rideStatusData = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();
        // The label follows the rideType codes: 100 is a ride, 200 and 400 are both deliveries,
        // and 300 is pick and drop; any other value keeps the layout's default text.
        if(rideStatusData.rideType == 100){
            labelTV.setText("Allocating a rider for your ride request...");
        }else if (rideStatusData.rideType == 200) {
            labelTV.setText("Allocating a rider for your delivery request...");
        }else if (rideStatusData.rideType == 400) {
            labelTV.setText("Allocating a rider for your delivery request...");
        }else if (rideStatusData.rideType == 300) {
            labelTV.setText("Allocating a rider for your pick and drop request...");
        }

        /**
         * Action listener on CANCEL RIDE
         */

        cancelBookingIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * Requests cancellation of the pending ride; the result is handled in onResponse.
                 */

                if(new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideType == 100){
                    // The four branches are identical, so any of the known types sends the same
                    // cancel request with the stored rideID and a fixed reason; an unknown
                    // rideType does nothing on tap. The reply is handled in onResponse.
                    mSpinkitView.setVisibility(View.GONE);
                    String ride_id = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideID;
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("ride_id", ride_id);
                    hashMap.put("reason" , "Test Reason");
                    cancelRideApiCall.postRequest("https://api.example/cancel_ride.php", hashMap, "cancel_ride.php");
                    progressDialog.show();
                }else if(new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideType == 200){
                    mSpinkitView.setVisibility(View.GONE);
                    String ride_id = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideID;
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("ride_id", ride_id);
                    hashMap.put("reason" , "Test Reason");
                    cancelRideApiCall.postRequest("https://api.example/cancel_ride.php", hashMap, "cancel_ride.php");
                    progressDialog.show();
                }else if(new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideType == 400){
                    mSpinkitView.setVisibility(View.GONE);
                    String ride_id = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideID;
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("ride_id", ride_id);
                    hashMap.put("reason" , "Test Reason");
                    cancelRideApiCall.postRequest("https://api.example/cancel_ride.php", hashMap, "cancel_ride.php");
                    progressDialog.show();
                }else if(new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideType == 300){
                    mSpinkitView.setVisibility(View.GONE);
                    String ride_id = new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideID;
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("ride_id", ride_id);
                    hashMap.put("reason" , "Test Reason");
                    cancelRideApiCall.postRequest("https://api.example/cancel_ride.php", hashMap, "cancel_ride.php");
                    progressDialog.show();
                }
            }
        });

        // Schedules the broadcast that signals the end of the waiting slot

        Intent intent = new Intent(RiderAllotment.this, RideWaitingSlotExpired_Receiver.class);
        // Request code 112 with flags 0 identifies this pending broadcast to
        // RideWaitingSlotExpired_Receiver; a later call with the same code and intent reuses the
        // same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 112, intent, 0);
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP at the current time plus 50000 ms fires the expiry receiver 50 seconds from
        // now, even if the device is asleep. Example: created at 12:00:00 wall clock, it fires at
        // about 12:00:50.
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ 50000L, pendingIntent);

        Bitmap b;
        // Loads the map snapshot saved earlier in app-private storage under the name map_snap.png;
        // decodeStream returns null rather than throwing when the bytes are not an image.
        try {
            FileInputStream fis = openFileInput("map_snap.png");
            b = BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            // A missing or unreadable file falls back to decoding a bundled drawable, so b is only
            // null here if that decode also fails.
            b = BitmapFactory.decodeResource(getResources(),R.drawable.ic_medical);

        }

        // Guards against a null or empty bitmap from either source by showing a fixed placeholder
        // drawable instead.
        if (b == null || b.getWidth() <= 0) {
            mapSnapIV.setImageResource(R.drawable.biketaxi_new);
            Log.i("onSnapshotReady","Error");
        }else{
            mapSnapIV.setImageBitmap(b);


        }
        //THE BELOW CALL IS USED TO TRIGGER THE RIDE RESPONSE API WHICH WAITS FOR THE RIDER ALLOTMENT AND CONFIRMATION

        RideStatusData ridesDetailsLocal = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();


        // Fields shared by every rideType: booking id, loop flag, start coordinates and gender;
        // type-specific fields are added in the branches that follow.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("booking_id", new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideID);
        hashMap.put("loop", "1");
        hashMap.put("lat","" + ridesDetailsLocal.Start_lat);
        hashMap.put("lon",ridesDetailsLocal.Start_lon);
        // Gender is sent in lower case, so a stored value such as "Male" goes out as "male"; a
        // null stored gender would throw here before any request is sent.
        hashMap.put("gender","" + new SharedPreferencesHandler(getApplicationContext()).readCustomerProfile().customerGender.toLowerCase()); // small case

        // Ride requests (100) go out as GET with wish_list "none"; delivery types (200, 400) use
        // POST to a different endpoint, which suits the larger payloads such as the base64 memo
        // and image; type 300 uses GET to a third endpoint.
        if(ridesDetailsLocal.rideType == 100){

            Log.i("RiderAllotmentApi","method_checkResponse_rides");
            hashMap.put("wish_list","none");
            triggerRiderAllotmentApiCall.getRequest("https://api.example/checkresponse_test.php", hashMap, "checkresponse_test.php");

        }else if(ridesDetailsLocal.rideType == 200) {

            Log.i("RiderAllotmentApi","method_checkResponse_delivery");
            hashMap.put("merchant_id", ridesDetailsLocal.selectedMerchantID);
            hashMap.put("merchant_category", "" + ridesDetailsLocal.selectedMerchantCategory);
            Log.i("variation!", "selectedMerchantID: " + ridesDetailsLocal.selectedMerchantID);
            Log.i("variation!", "selectedMerchantCategory: " + ridesDetailsLocal.selectedMerchantCategory);

            // Empty strings become the literal "none", so the server always receives wish_list,
            // menu_list and memo keys. Example: an empty wishListStr is sent as wish_list=none.
            if(!ridesDetailsLocal.wishListStr.isEmpty()){
                hashMap.put("wish_list", "" + ridesDetailsLocal.wishListStr);
            }
            else{
                hashMap.put("wish_list","none");
            }

            if(!ridesDetailsLocal.menuListStr.isEmpty()){
                hashMap.put("menu_list", ""+ridesDetailsLocal.menuListStr);
            }else {
                hashMap.put("menu_list", "none");
            }

            if (ridesDetailsLocal.hasVoiceMemo) {
                hashMap.put("memo", "" + ridesDetailsLocal.voiceMemoBase64);
            } else {
                hashMap.put("memo", "none");
            }

            Log.i("RiderAllotmentApi" , "" + hashMap);



            // has_image is sent as "true" or "false" from the boolean; the image field is added
            // only when it is true.
            if (ridesDetailsLocal.hasPrescription) {
                hashMap.put("has_image", "" + ridesDetailsLocal.hasPrescription);
                hashMap.put("image", ridesDetailsLocal.medicalPrescription);
            }
            else {
                hashMap.put("has_image", ""+ ridesDetailsLocal.hasPrescription);
            }
            triggerRiderAllotmentApiCall.postRequest("https://api.example/checkresponse_new_test.php", hashMap, "checkresponse_new_test.php");
        }else if(ridesDetailsLocal.rideType == 400){
            Log.i("RiderAllotmentApi","method_checkResponse_delivery");
            hashMap.put("merchant_id", ridesDetailsLocal.selectedMerchantID);
            hashMap.put("merchant_category", "" + ridesDetailsLocal.selectedMerchantCategory);
            Log.i("variation!", "selectedMerchantID: " + ridesDetailsLocal.selectedMerchantID);
            Log.i("variation!", "selectedMerchantCategory: " + ridesDetailsLocal.selectedMerchantCategory);

            if(!ridesDetailsLocal.wishListStr.isEmpty()){
                hashMap.put("wish_list", "" + ridesDetailsLocal.wishListStr);
            }
            else{
                hashMap.put("wish_list","none");
            }

            if(!ridesDetailsLocal.menuListStr.isEmpty()){
                hashMap.put("menu_list", ""+ridesDetailsLocal.menuListStr);
            }else {
                hashMap.put("menu_list", "none");
            }

            if (ridesDetailsLocal.hasVoiceMemo) {
                hashMap.put("memo", "" + ridesDetailsLocal.voiceMemoBase64);
            } else {
                hashMap.put("memo", "none");
            }

            Log.i("RiderAllotmentApi" , "" + hashMap);



            triggerRiderAllotmentApiCall.postRequest("https://api.example/checkresponse_new_test.php", hashMap, "checkresponse_new_test.php");
        }else if(ridesDetailsLocal.rideType == 300) {

            Log.i("RiderAllotmentApi","method_checkResponse_concierge");

            // Concierge requests carry no lists or memo, so all three keys are sent as "none".
            hashMap.put("memo","none");
            hashMap.put("menu_list","none");
            hashMap.put("wish_list","none");

            triggerRiderAllotmentApiCall.getRequest("https://api.example/checkresponse2.php", hashMap, "checkresponse2.php");

        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen: no cancel request is sent, and the alarm set in onCreate
        // stays scheduled.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // One unregister call per receiver object also drops every filter it was registered with,
        // so the two actions bound to newRiderAllottedReceiver are both released here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newRiderAllottedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newRideWaitSlotExpiredReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newRiderAllottedDeliveryReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newRiderAllottedConciergeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RideStatusData rideStatusData = new SharedPreferencesHandler(getApplicationContext()).readRideStatus();

        // Lets the screen advance without a broadcast when the stored status is already 105 by the
        // time the activity resumes.
        if (rideStatusData.rideSatus == 105) {
            passFlowToHome_WaitingForRider();
        }
    }
    @Override
    public void onError(String errorResponse, String sender){
        // Reached only for cancel requests, since cancelRideApiCall is the only handler that
        // reports to this activity; the progress dialog is dismissed so the user can try again.
        Log.i("onError", "" + errorResponse);
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), "Error, please try again" , Toast.LENGTH_LONG).show();

    }
    @Override
    public void onResponse(String successResponse, String sender){
        Log.i("onResponse","" + successResponse);
        // Dismissed before parsing, so the dialog closes whatever the JSON contains.
        progressDialog.dismiss();

        try {
            JSONObject jsonObject =  new JSONObject(successResponse);
            // A missing "response" key or a non-JSON body throws JSONException and falls into the
            // generic error toast below, rather than reading as a failure code.
            if(jsonObject.getInt("response") == 1){
                /**
                 * Updating local data
                 * Resetting ride state and clearing rider profile too.
                 */

                RideStatusData rideStatusData = new RideStatusData();
                rideStatusData.rideSatus = 108;
                rideStatusData.rideSatus = 101;
                rideStatusData.rideSatus = 102;
                // Saves a fresh RideStatusData whose rideSatus ends as 102, the last value set
                // above, with every other field at its default; saving an empty RiderProfileData
                // clears the stored rider.
                SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getApplicationContext());
                sharedPreferencesHandler.saveRideStatus(rideStatusData);
                RiderProfileData riderProfileData = new RiderProfileData();
                sharedPreferencesHandler.saveRiderProfile(riderProfileData);

                /***
                 * Converting polling from rider to Distribution and resuming poling for customer search
                 */

                Intent stopServiceIntent_Rider = new Intent(getApplicationContext(), ForegroundService_Rider.class);
                // Order matters: single-rider polling is stopped before distribution polling is
                // started, so the two services do not both track riders at once.
                stopServiceIntent_Rider.setAction("com.syvitra.madhatters.STOP_SINGLE_RIDER_LOCATION_POLLING");
                getApplicationContext().startService(stopServiceIntent_Rider);

                Intent startServiceIntent_Distribution = new Intent(getApplicationContext(), ForegroundService_Distribution.class);
                startServiceIntent_Distribution.setAction("com.syvitra.madhatters.START_RIDER_DISTRIBUTION_POLLING");
                getApplicationContext().startService(startServiceIntent_Distribution);

                /**
                 * Displaying the Dialog Box
                 */

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RiderAllotment.this);
                // Not cancelable, so the user can leave only through OK, which is what opens Home.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle("Ride Cancelled");
                alertDialogBuilder.setMessage("Your ride has been cancelled successfully. We will look forward for more opportunities to serve you.");
                alertDialogBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                                startActivity(new Intent(getApplicationContext(), Home.class));
                                finish();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }else{
                // The server's errorMessage is shown as given; if that key is absent, getString
                // throws and the catch shows the generic message.
                Toast.makeText(getApplicationContext(), jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Error, please try again" , Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private void passFlowToHome_WaitingForRider (){
        // Starts per-rider location polling before leaving, so Home opens with tracking of the
        // allotted rider already requested.
        Intent startServiceIntent = new Intent(getApplicationContext(), ForegroundService_Rider.class);
        startServiceIntent.setAction("com.syvitra.madhatters.START_SINGLE_RIDER_LOCATION_POLLING");
        startService(startServiceIntent);
        // finish() only marks the activity for closing, so startActivity still runs from this
        // context; this screen is then dropped from the back stack.
        finish();
        startActivity(new Intent(getApplicationContext(), Home.class));
        // Logs the stored status after the hand-off, which shows whether the status was already
        // written when the broadcast arrived.
        Log.i("RiderAllotted" , "" + new SharedPreferencesHandler(getApplicationContext()).readRideStatus().rideSatus);
    }

    private void passFlowToHome_DeliveryRiderAllotted (){
        // Same hand-off as passFlowToHome_WaitingForRider for delivery allotments, without the
        // status log.
        Intent startServiceIntent = new Intent(getApplicationContext(), ForegroundService_Rider.class);
        startServiceIntent.setAction("com.syvitra.madhatters.START_SINGLE_RIDER_LOCATION_POLLING");
        startService(startServiceIntent);
        finish();
        startActivity(new Intent(getApplicationContext(), Home.class));
    }

    private void passFlowToHome_ConciergeRiderAllotted (){
        // Concierge allotment uses the same rider-polling action and Home hand-off as the other
        // two allotment paths.
        Intent startServiceIntent = new Intent(getApplicationContext(), ForegroundService_Rider.class);
        startServiceIntent.setAction("com.syvitra.madhatters.START_SINGLE_RIDER_LOCATION_POLLING");
        startService(startServiceIntent);
        finish();
        startActivity(new Intent(getApplicationContext(), Home.class));
    }

    private void passFlowToHome_RideWaitSlotExpired (){

        // Stops the waiting animation at once, before the dialog appears, since the search is
        // over.
        mSpinkitView.setVisibility(View.GONE);

        /***
         * Updating local data
         * Resetting ride state and clearing rider profile too.
         *
         */

        RideStatusData rideStatusData = new RideStatusData();
        rideStatusData.rideSatus = 108;
        rideStatusData.rideSatus = 101;
        rideStatusData.rideSatus = 102;
        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getApplicationContext());
        // Same reset as a successful cancel: the stored status ends as 102 and the rider profile
        // is emptied, so a later screen does not see the expired booking as active.
        sharedPreferencesHandler.saveRideStatus(rideStatusData);
        RiderProfileData riderProfileData = new RiderProfileData();
        sharedPreferencesHandler.saveRiderProfile(riderProfileData);
        Log.i("ResumeService2", "STOP SINGLE RIDER POLLING " + rideStatusData.rideSatus);
        // Rider polling is stopped first and distribution polling restarted, so the map returns to
        // showing available riders, as the dialog text below describes.
        Intent stopServiceIntent = new Intent(getApplicationContext(), ForegroundService_Rider.class);
        stopServiceIntent.setAction("com.syvitra.madhatters.STOP_SINGLE_RIDER_LOCATION_POLLING");
        getApplicationContext().startService(stopServiceIntent);
        Log.i("ResumeService2", "START DISTRIBUTION POLLING " + rideStatusData.rideSatus);
        Intent startServiceIntent = new Intent(getApplicationContext(), ForegroundService_Distribution.class);
        startServiceIntent.setAction("com.syvitra.madhatters.START_RIDER_DISTRIBUTION_POLLING");
        getApplicationContext().startService(startServiceIntent);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RiderAllotment.this);
        // Not cancelable, so the only way out is OK, which finishes this screen and opens Home.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Flooded with bookings");
        // Greets the customer by the stored profile name; a null name would print as the text
        // "null".
        alertDialogBuilder.setMessage("Dear " + new SharedPreferencesHandler(getApplicationContext()).readCustomerProfile().customerName +
                 "\n\nWe are flooded with bookings in your area. Please try again after some time.\n\nYou can browse the map for available riders, you can tap on the green bikes to book. We regret the delay in responding to your request."
        );
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                        startActivity(new Intent(getApplicationContext(), Home.class));
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        try {
            // The broadcast can arrive after the activity's window is gone, and show() then throws
            // BadTokenException; catching it drops the dialog without crashing.
            alertDialog.show();
        }catch (WindowManager.BadTokenException e){e.printStackTrace();}
    }

}
