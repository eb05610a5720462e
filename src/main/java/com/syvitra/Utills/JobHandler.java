/*
 * Schedules and cancels the one-shot StatusJobService job through JobScheduler.
 */
package com.syvitra.Utills;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.syvitra.Services.StatusJobService;

public class JobHandler {
    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Context mContext) {
        ComponentName componentName = new ComponentName(mContext, StatusJobService.class);
        // The job id is always 0, so scheduling again replaces a pending job with that id instead
        // of adding another.
        JobInfo.Builder builder = new JobInfo.Builder(0, componentName);
        // The job runs no sooner than 10 s and no later than 15 s after scheduling, and does not
        // repeat.
        builder.setMinimumLatency(10 * 1000);
        builder.setOverrideDeadline(15 * 1000);
        JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void stopJob(Context mContext) {
        JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // cancelAll cancels every job this app has scheduled, not only id 0.
        jobScheduler.cancelAll();
    }
}
