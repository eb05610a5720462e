/*
 * Reacts to a broadcast by loading the saved ride status. If that status is 153, 104 or 252, it
 * stores the status as 112 and sends a local ACTION_RIDE_WAITING_SLOT_EXPIRED broadcast to
 * listeners inside the app.
 */
package com.syvitra.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.Utills.SharedPreferencesHandler;

public class RideWaitingSlotExpired_Receiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("WaitingSlotExpired", "onReceive");
		RideStatusData rideStatusData = new SharedPreferencesHandler(context).readRideStatus();
		Log.i("WaitingSlotExpired", rideStatusData.rideSatus + "");

		// Only rides still waiting for their slot are moved to the expired state
		if(rideStatusData.rideSatus == 153
				|| rideStatusData.rideSatus == 104
				|| rideStatusData.rideSatus == 252)
		{
			// A second delivery finds 112, fails the check above, and so neither saves nor
			// broadcasts again.
			rideStatusData.rideSatus = 112;
			new SharedPreferencesHandler(context).saveRideStatus(rideStatusData);

			Intent cancelSlotReasonIntent = new Intent("com.syvitra.madhatters.ACTION_RIDE_WAITING_SLOT_EXPIRED");
			// LocalBroadcastManager delivers only within this app's process, and this intent
			// carries no extras.
			LocalBroadcastManager.getInstance(context).sendBroadcast(cancelSlotReasonIntent);

		}

	}
}
