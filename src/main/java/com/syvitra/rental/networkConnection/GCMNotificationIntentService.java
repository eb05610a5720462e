/*
 * Receives Firebase Cloud Messaging pushes and turns them into either an in-app local broadcast or
 * a system-tray notification. onMessageReceived checks the notification part and the data part
 * separately, so a message carrying both goes through both handlers. When the app is in the
 * foreground, both handlers broadcast the text under the action pushNotification with the extra
 * message and play a sound through NotificationUtils. In the background, only the data handler
 * posts a tray notification, which opens the aadhar activity. Parsing failures are logged and
 * swallowed, so a malformed push shows nothing.
 */
package com.syvitra.rental.networkConnection;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.rental.activity.aadhar;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMNotificationIntentService extends FirebaseMessagingService {

    private static final String TAG = "GCMNotificationIntentService";
    /**
     * Replaced with a new NotificationUtils on every tray notification; the foreground paths use a
     * local instance instead.
     */
    private NotificationUtils notificationUtils;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Acts only in the foreground; when the app is in the background this method does nothing.
     */
    private void handleNotification(String message) {
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        try {
            // getJSONObject and getString throw JSONException when data, click_action, message or
            // payload is missing, so the whole push is dropped unless all four are present.
            JSONObject data = json.getJSONObject("data");

            String clickAction = data.getString("click_action");
            String title = "";
            String message = data.getString("message");
            boolean isBackground = Boolean.parseBoolean("");
            JSONObject payload = data.getJSONObject("payload");
            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "payload: " + payload.toString());
            Log.e(TAG, "imageUrl: " + "");
            Log.e(TAG, "timestamp: " + "");

            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                // app is in foreground, broadcast the push message
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                // play notification sound
                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.playNotificationSound();
            } else {
                // app is in background, show the notification in notification tray
                Intent resultIntent = new Intent(getApplicationContext(), aadhar.class);
                resultIntent.putExtra("message", message);

                // check for image attachment
                if (TextUtils.isEmpty("")) {
                    showNotificationMessage(getApplicationContext(), title, message, "", resultIntent, clickAction);
                } else {
                    // image is present, show notification with image
                    showNotificationMessageWithBigImage(getApplicationContext(), title, message, "", resultIntent, "", clickAction);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }


    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent, String clickAction) {
        notificationUtils = new NotificationUtils(context);
        // These flags are set on the intent before NotificationUtils receives it. NEW_TASK is
        // needed because the launch comes from outside an activity, and CLEAR_TASK makes the
        // opened screen replace the app's existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }


    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl, String clickAction) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }

}
