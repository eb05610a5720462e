/*
 * Runs a background thread that asks the FetchOrderStatus service to start once a second for as
 * long as a static running flag is set. A start action intent launches the thread through
 * startProgress, unless the flag is already on. A stop action, or any exception that escapes the
 * polling loop, goes through stopForegroundService, which clears the flag and stops this service.
 * The flag, the thread and the counter are static, so every instance of the service in the process
 * shares them.
 */
package com.syvitra.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

public class PollForUpdates extends Service {

    private String LOG_TAG = "PollForUpdates";
    /**
     * The polling thread reads this flag and the main thread writes it; once it is false, the loop
     * exits after its current pass.
     */
    private static boolean running = false;
    private static Thread locationPollingThread;
    private static int threadInstanceCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent or action throws here and is caught by the NullPointerException
            // handler below, which only prints the trace.
            if (intent.getAction().equals("com.syvitra.madhatters.ACTION_START_DELIVERY_STATUS_POLLING")) {
                Log.i(LOG_TAG, "ACTION_START_RIDE");

                if (!running) {

                    startProgress();

                } else {
                    Log.i(LOG_TAG, "Already Running");
                }
            } else if (intent.getAction().equals("com.syvitra.madhatters.ACTION_STOP_DELIVERY_STATUS_POLLING")) {
                Log.i(LOG_TAG, "ACTION_END_RIDE");
                stopForegroundService();
            }
        } catch (NullPointerException exp) {
            exp.printStackTrace();
        }

        // If the process is killed, this asks the system to restart the service and deliver the
        // last intent again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "In onDestroy");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startProgress() {

        running = true;
        threadInstanceCount++;
        Log.i(LOG_TAG, "threadInstanceCount: " + threadInstanceCount);

        locationPollingThread = new Thread() {

            public void run() {
                while (running) {
                    try {
                        Intent i = new Intent(getApplicationContext(), FetchOrderStatus.class);
                        try {
                            startService(i);
                        } catch (Exception exp) {
                            Log.e(LOG_TAG, "startProgress: service start failed", exp);
                        }
                        Log.i(LOG_TAG, "HIT!!");
                        // One-second gap between start requests. A failed start is logged and the
                        // loop goes on; an interruption ends polling.
                        locationPollingThread.sleep(1 * 1000);
                    } catch (Exception exp) {
                        Log.e(LOG_TAG, "startProgress: polling ended", exp);
                        stopForegroundService();
                    }
                }
            }
        };

        locationPollingThread.start();
    }

    private void stopForegroundService() {
        running = false;
        stopForeground(true);
        stopSelf();
    }

}
