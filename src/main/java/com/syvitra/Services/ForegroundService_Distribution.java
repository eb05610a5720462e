/*
 * Runs in the foreground while rider distribution is being polled, starting
 * RiderDistributionService once per interval from a background thread. The
 * START_RIDER_DISTRIBUTION_POLLING action moves the static CURR_STATUS from idle to polling, posts
 * an ongoing notification, starts the loop and sends ForegroundService_Rider its STOP action, so
 * the two pollers hand off to each other. The RIDER_DISTRIBUTION_POLLING action, which
 * ForegroundService_Rider sends when it starts, sets the status to idle and stops this service. A
 * null intent or any other action changes nothing.
 */
package com.syvitra.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.activities.Home;

import java.util.Calendar;

public class ForegroundService_Distribution extends Service {
  private static final int STATUS_IDLE                  = -1;
  private static final int STATUS_DISTRIBUTION_POLLING  = 1;
  /**
   * Static, so the start guard and the loop condition see one shared state across service
   * instances and the polling thread. ForegroundService_Rider keeps its own separate copy.
   */
  private static int CURR_STATUS = STATUS_IDLE;
  private long timeStamp;
  private String LOG_TAG = "ReadRiderLocationService";

  private Thread riderDistributionPollingThread = null;
  private Thread singleRiderLocationPollingThread = null;

  public ForegroundService_Distribution() {}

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
      if (intent.getAction().equals("com.syvitra.madhatters.START_RIDER_DISTRIBUTION_POLLING")) {
        Log.i("ServiceHandler", "DISTRIBUTION_ACTION_START_POLLING");
        // A start while already polling is logged and ignored, so only one loop thread runs per
        // polling session.
        if (CURR_STATUS == STATUS_IDLE) {
          CURR_STATUS = STATUS_DISTRIBUTION_POLLING;
          buidNotification_riderDistribution();
          startRiderDistributionPolling();

          // Hands off from single-rider polling: the rider service's STOP action sets its status
          // to idle and stops it.
          Intent intent1 = new Intent(getApplicationContext(), ForegroundService_Rider.class);
          intent1.setAction("com.syvitra.madhatters.STOP_SINGLE_RIDER_LOCATION_POLLING");
          startService(intent1);
        } else {
          Log.i("ServiceHandler", "Blocked restart!");
        }
      } else if (intent.getAction().equals("com.syvitra.madhatters.RIDER_DISTRIBUTION_POLLING")) {
        Log.i("ServiceHandler", "DISTRIBUTION_ACTION_STOP_POLLING");
        // The loop checks CURR_STATUS only at the top of each pass, so its thread ends after the
        // current sleep rather than at once.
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

  public void startRiderDistributionPolling() {
    riderDistributionPollingThread = new Thread() {
      @Override
      public void run() {
        while (CURR_STATUS == 1) {

          // Any exception, including an interrupt during the sleep, ends polling through
          // CURR_STATUS.
          try {
            // Read on every pass, so a changed interval applies from the next cycle. An interval
            // of 0 starts RiderDistributionService back to back.
            long riderDistributionPollingIntervalInMillis
                = new SharedPreferencesHandler(getApplicationContext()).readAppSettings().riderDistributionPollingInterval;

            Log.i(LOG_TAG, "startRiderDistributionPolling: "+CURR_STATUS+"  " + timeStamp);

            Intent intent = new Intent(ForegroundService_Distribution.this.getApplicationContext(), RiderDistributionService.class);
            startService(intent);

            Thread.sleep(riderDistributionPollingIntervalInMillis);

          } catch (Exception e) {
            Log.e(LOG_TAG, "startRiderDistributionPolling failed", e);
            CURR_STATUS = STATUS_IDLE;
            stopForegroundService();
          }
        }
      }
    };
    riderDistributionPollingThread.start();
  }

  private void stopForegroundService() {
    stopForeground(true);
    stopSelf();
  }

  private void buidNotification_riderDistribution() {
    Intent notificationIntent = new Intent(getApplicationContext(), Home.class);
    PendingIntent mPendingIntent =
        PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.notification_rider_distribution);

    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(this).setContentTitle("Syvitra")
            .setTicker("Your bike taxi!")
            .setContentText("Syvitra, Your bike taxi")
            .setOngoing(true)
            .setContentIntent(mPendingIntent)
            .setContent(bigViews);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      builder.setSmallIcon(R.drawable.logo_transparent);
      builder.setColor(getResources().getColor(R.color.blue_dark_3));
    } else {
      builder.setSmallIcon(R.drawable.logo_transparent);
    }

    // On Android O and later the notification needs a channel. The id com.syvitra.com is the same
    // one that ForegroundService_Rider creates.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      service.createNotificationChannel(new NotificationChannel("com.syvitra.com",
          "My Background Service", NotificationManager.IMPORTANCE_NONE));
      builder.setChannelId("com.syvitra.com");
    }
    Notification notification = builder.build();
    // Id 1901 differs from the rider service's 1900, so each service posts its ongoing
    // notification separately.
    startForeground(1901, notification);
  }
}
