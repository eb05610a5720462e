/*
 * Reads each incoming SMS and checks whether the sender address contains SYVITRA in any letter
 * case. When it does, the last four characters of the body are taken as a verification code and
 * sent through a local broadcast with action RECIEVED and extra verificationCode.
 */
package com.syvitra.rental.networkConnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = "SmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        final Bundle bundle = intent.getExtras();

        try {
            if (bundle != null) {
                // Each PDU is one SMS part; a long message arrives as several parts, and each is
                // checked and broadcast on its own.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (Object aPdusObj : pdusObj) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj);
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                    String senderNum = phoneNumber;
                    String message = currentMessage.getDisplayMessageBody();
                    Log.d(TAG, "Received SMS, Sender: " + senderNum);

                    // if the SMS is not from our gateway, ignore the message
                    if (!senderNum.toUpperCase().contains("SYVITRA")) {
                        // Returning rather than skipping ends the loop, so later parts in the same
                        // delivery are not examined.
                        return;
                    }
                    String verificationCode = getVerificationCode(message);
                    Log.d(TAG, "verificationCode received");

                    // send a local broadcast with the verification code
                    Intent pushNotification = new Intent("RECIEVED");
                    pushNotification.putExtra("verificationCode",verificationCode+"");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(pushNotification);

                }
            }

        } catch (Exception e) {
            Log.e("sms", "Exception: " + e.getMessage());

        }
    }

    /**
     * Getting the verification code: the last four characters of the message
     * */
    private String getVerificationCode(String message) {
        int length = message.length();
        // For example, a body ending in 4821 gives 4821. A body shorter than four characters makes
        // substring throw, which the catch in onReceive logs, so no code is broadcast.
        String code = message.substring(length - 4, length);


        return code;
    }
}
