/*
 * For each SMS PDU in the broadcast whose sender contains the stored OTP sender number, takes the
 * last four characters of the body and sends them as the verificationCode extra of a local
 * OTP_RECEIVED broadcast. Any exception is logged and swallowed.
 */
package com.syvitra.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.Utills.SharedPreferencesHandler;

public class SmsReceiver extends BroadcastReceiver
{
	private static final String TAG = "SmsReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		if (bundle == null)
		{
			return;
		}

		try
		{
			// A missing pdus extra makes the loop throw a NullPointerException, which the catch
			// below logs.
			Object[] pdus = (Object[]) bundle.get("pdus");
			for (Object pdu : pdus)
			{
				SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
				String sender = smsMessage.getDisplayOriginatingAddress();
				String message = smsMessage.getDisplayMessageBody();
				Log.d(TAG, "Received SMS, Sender: " + sender);

				// Matching is a case-insensitive substring test. The first PDU that fails it
				// returns from onReceive, so any PDUs after it are skipped.
				if(!sender.toLowerCase().contains(new SharedPreferencesHandler(context).readOtpSenderNumber().toLowerCase())) return;

				String verificationCode = getVerificationCode(message);
				Log.d(TAG, "verificationCode received");

				Intent otpReceivedIntent = new Intent("com.syvitra.madhatters.OTP_RECEIVED");
				otpReceivedIntent.putExtra("verificationCode","" + verificationCode);
				LocalBroadcastManager.getInstance(context).sendBroadcast(otpReceivedIntent);
			}

		} catch (Exception e)
		{
			Log.e("sms", "Exception: " + e.getMessage());
		}
	}

	// The OTP is the last four characters of the message body
	private String getVerificationCode(String message) {
		int pinDigitsCount = 4;
		int length = message.length();
		// For "Code 1234" (length 9) this returns substring(5, 9) = "1234". A body shorter than
		// four characters throws, which ends in the outer catch.
		return message.substring(length - pinDigitsCount, length);
	}

}
