/*
 * Builds one tray notification per call. It creates a PendingIntent for the caller's intent and,
 * on Android O and later, the channel. It then sets up a builder with text, optional subtext and
 * either a big-picture or big-text style, and calls notify under a fixed id. Both the notify id
 * and the PendingIntent request code are NOTIFICATION_ID, so each call replaces the earlier
 * notification and its tap target. playNotificationSound and isAppIsInBackground are independent
 * static or instance helpers.
 */
package com.syvitra.rental.networkConnection;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.syvitra.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Tray notifications and the notification sound for the rental pushes. Notifications go to the
 * app's "my_channel_01" channel, and a new one replaces the previous one.
 */
public class NotificationUtils {

    private static final String TAG = "NotificationUtils";
    private static final String CHANNEL_ID = "my_channel_01";
    private static final int NOTIFICATION_ID = 1903;

    private Context mContext;

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * An empty message shows nothing. With an image url, the image is downloaded on the calling
     * thread (the push service's worker) and shown as a big picture; if that fails, text only.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        if (TextUtils.isEmpty(message))
            return;

        // FLAG_UPDATE_CURRENT makes the existing PendingIntent take the new intent's extras.
        // FLAG_IMMUTABLE exists from API 23 and is required on Android 12 for apps targeting it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ID, intent, flags);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on every call, but recreating an existing channel id leaves its user
            // settings unchanged. Channels exist only from Android O.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Syvitra", NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_transparent)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);
        if (!TextUtils.isEmpty(timeStamp)) {
            builder.setSubText(timeStamp);
        }

        // The image is fetched only for a non-empty url. A null bitmap, from an empty url or a
        // failed download, falls back to expanding the message text.
        Bitmap bitmap = TextUtils.isEmpty(imageUrl) ? null : getBitmapFromURL(imageUrl);
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().setBigContentTitle(title).bigPicture(bitmap));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private Bitmap getBitmapFromURL(String strURL) {
        try {
            // Any failure, including a malformed url or an HTTP error status, is logged and
            // returns null. BitmapFactory also returns null for data it cannot decode.
            HttpURLConnection connection = (HttpURLConnection) new URL(strURL).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Log.e(TAG, "image download failed: " + e.getMessage());
            return null;
        }
    }

    public void playNotificationSound() {
        // Plays the default notification tone once, separate from any notification. Nothing
        // happens if the device has no such tone.
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * True unless one of this app's processes is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A missing process list is treated as background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            // A foreground process whose pkgList holds this package name returns false at once.
            // Processes of other packages, or of this one when not in the foreground, are skipped.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.pkgList != null) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
