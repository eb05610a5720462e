/*
 * Runs in the foreground while a single rider's location is being polled, starting
 * SingleRiderLocationService once per interval from a background thread. The
 * START_SINGLE_RIDER_LOCATION_POLLING action switches the static CURR_STATUS from idle to polling,
 * launches the loop, posts an ongoing notification and tells ForegroundService_Distribution to
 * stop. STOP_SINGLE_RIDER_LOCATION_POLLING, which the distribution service sends when it starts,
 * sets the status to idle and stops this service. A null intent or an unknown action leaves the
 * state unchanged.
 */
package com.syvitra.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;

import java.util.Calendar;

public class ForegroundService_Rider extends Service {
  private static final int STATUS_IDLE                  = -1;
  private static final int STATUS_RIDER_POLLING         = 2;
  /**
   * Separate from ForegroundService_Distribution's CURR_STATUS. This class's polling state uses
   * the value 2, and the two services coordinate only through the intents they send each other.
   */
  private static int CURR_STATUS = STATUS_IDLE;
  private long timeStamp;
  private String LOG_TAG = "ReadRiderLocationService";

  private Thread riderDistributionPollingThread = null;
  private Thread singleRiderLocationPollingThread = null;

  public ForegroundService_Rider() {}

  @Nullable @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();
    timeStamp = Calendar.getInstance().getTimeInMillis();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null)
    {
      if (intent.getAction().equals("com.syvitra.madhatters.START_SINGLE_RIDER_LOCATION_POLLING")) {
        Log.i("ServiceHandler", "SINGLE_ACTION_START_POLLING "+CURR_STATUS);
        // A duplicate start while polling is logged and ignored, which keeps a single polling
        // thread.
        if (CURR_STATUS == STATUS_IDLE) {
          CURR_STATUS = STATUS_RIDER_POLLING;
          // The thread starts before buidNotification_waitingForRider calls startForeground, the
          // reverse of the distribution service's order.
          startSingleRiderLocationPolling();
          buidNotification_waitingForRider();

          // Sends the distribution service's stop action, whose handler sets its status to idle
          // and stops it, so only one poller stays active.
          Intent intent1 = new Intent(getApplicationContext(), ForegroundService_Distribution.class);
          intent1.setAction("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING");
          getApplicationContext().startService(intent1);

        } else {
          Log.i("ServiceHandler", "Blocked restart!");
        }
      }
      else if (intent.getAction().equals("com.syvitra.madhatters.STOP_SINGLE_RIDER_LOCATION_POLLING")) {
        Log.i("ServiceHandler", "SINGLE_ACTION_STOP_POLLING");
        // The loop sees idle at its next pass and exits after the sleep in progress.
        CURR_STATUS = STATUS_IDLE;
        stopForegroundService();
      }
    }
    // Redeliver the last intent if the service gets killed.
    return START_REDELIVER_INTENT;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    Log.i(LOG_TAG, "In onDestroy");
  }


  public void startSingleRiderLocationPolling() {
    singleRiderLocationPollingThread = new Thread() {
      @Override
      public void run() {
        while (CURR_STATUS == STATUS_RIDER_POLLING) {

          try {

            // Reads the same riderDistributionPollingInterval setting as the distribution poller,
            // so both share one interval. A failed service start is logged and the loop goes on;
            // if the settings cannot be read, polling stops.
            long riderDistributionPollingIntervalInMillis = new SharedPreferencesHandler(getApplicationContext()).readAppSettings().riderDistributionPollingInterval;

            Log.i(LOG_TAG, "startSingleRiderLocationPolling: "+CURR_STATUS+"  " + timeStamp);
            Intent intent = new Intent(ForegroundService_Rider.this.getApplicationContext(), SingleRiderLocationService.class);
            try {
              startService(intent);
            } catch (Exception e) {
              Log.e(LOG_TAG, "startSingleRiderLocationPolling: service start failed", e);
            }
            // A negative interval makes sleep throw, and the outer catch turns that into idle and
            // a stopped service.
            Thread.sleep(riderDistributionPollingIntervalInMillis);
          } catch (Exception e) {
            Log.e(LOG_TAG, "startSingleRiderLocationPolling: polling ended", e);
            CURR_STATUS = STATUS_IDLE;
            stopForegroundService();
          }
        }
      }
    };
    singleRiderLocationPollingThread.start();
  }

  private void stopForegroundService() {
    stopForeground(true);
    stopSelf();
  }

  private void buidNotification_waitingForRider() {
    Intent notificationIntent = new Intent(getApplicationContext(), Home.class);
    PendingIntent mPendingIntent =
        PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.notification_waiting_for_rider);

    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(this).setContentTitle("Syvitra")
            .setTicker("Rider is on his way...")
            .setContentText("Syvitra, Your bike taxi")
            .setOngoing(true)
            .setContentIntent(mPendingIntent)
            .setContent(bigViews);

    // Both branches set the same small icon; only Lollipop and later also set the accent color.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
      builder.setSmallIcon(R.drawable.logo_transparent);
      builder.setColor(getResources().getColor(R.color.blue_dark_3));
    } else {
      builder.setSmallIcon(R.drawable.logo_transparent);
    }

    // Below Android O this first build is the one posted. On O and later the builder is built
    // again after setChannelId, so the posted notification carries the channel.
    Notification notification = builder.build();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
      String NOTIFICATION_CHANNEL_ID = "com.syvitra.com";
      String channelName = "My Background Service";

      createNotificationChannel(NOTIFICATION_CHANNEL_ID, channelName);
      builder.setChannelId(NOTIFICATION_CHANNEL_ID);
      // Id 1900, distinct from the distribution service's 1901.
      startForeground(1900, builder.build());
    } else {
      startForeground(1900, notification);
    }
  }

  @RequiresApi(Build.VERSION_CODES.O)
  private String createNotificationChannel(String channelId, String channelName){
    NotificationChannel chan = new NotificationChannel(channelId,
        channelName, NotificationManager.IMPORTANCE_NONE);
    chan.setLightColor(Color.BLUE);
    chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    service.createNotificationChannel(chan);
    return channelId;
  }
}
