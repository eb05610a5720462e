package com.syvitra.Services;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.syvitra.Utills.JobHandler;

@SuppressLint("NewApi")
public class StatusJobService extends JobService {

    private static final String TAG = "SyncService";

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Intent i = new Intent(getApplicationContext(), FetchOrderStatus.class);
        getApplicationContext().startService(i);
        // Each run schedules the next one, so order-status fetching keeps recurring.
        JobHandler.scheduleJob(getApplicationContext());
        // The work above is done here, so false marks the job finished and releases its wakelock.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }


}
