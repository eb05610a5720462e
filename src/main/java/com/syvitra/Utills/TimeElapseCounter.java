/*
 * Runs a once-a-second callback on the main looper. startTimer records the reference time and
 * posts mTick. mTick calls onTick and reposts itself while onTick returns true, and stopTimer
 * removes it. Subclasses change what a tick reports by overriding onTick.
 */
package com.syvitra.Utills;

import android.os.Handler;
import android.os.Looper;

import com.syvitra.interfaces.TimeElapseListener;

import java.util.Calendar;

/**
 * Counts up from a start time. Once a second, on the main thread, the listener gets the time
 * elapsed since then as HH:MM:SS (hours do not wrap at 24). The first tick comes right away.
 */
public class TimeElapseCounter {

    private static final long TICK_MILLIS = 1000;

    protected TimeElapseListener mTimeElapseListener;
    protected long mTime;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread no matter which thread
     * calls startTimer.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is recomputed from the clock on every tick, so queue delays do not add
            // up in the value shown.
            if (onTick(Calendar.getInstance().getTimeInMillis())) {
                // Reposted only after the tick has run, so a tick that returns false ends the loop
                // with nothing left pending.
                mHandler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    public TimeElapseCounter(TimeElapseListener timeElapseListener) {
        mTimeElapseListener = timeElapseListener;
    }

    /**
     * Starting again drops the previous run, so callers can restart it on every resume.
     */
    public void startTimer(long time) {
        mTime = time;
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public void stopTimer() {
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Reports one tick; returns whether to keep ticking.
     */
    protected boolean onTick(long now) {
        mTimeElapseListener.onTimeElapse(GlobalMethods.toUiTime(now - mTime));
        return true;
    }
}
