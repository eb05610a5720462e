/*
 * Reuses the parent's main-thread tick loop and reads mTime as the end time instead of the start
 * time.
 */
package com.syvitra.Utills;

import com.syvitra.interfaces.TimeElapseListener;

/**
 * Counts down to the given time: each second the listener gets the time left as HH:MM:SS. When
 * the time is reached (or already past at start) it calls onCounterEnded once and stops.
 */
public class TimeElapseCounter_Inverted extends TimeElapseCounter {

    public TimeElapseCounter_Inverted(TimeElapseListener timeElapseListener) {
        super(timeElapseListener);
    }

    @Override
    protected boolean onTick(long now) {
        long remaining = mTime - now;
        // Returning false stops the parent from reposting, so onCounterEnded fires only once. For
        // example, an end time already 500 ms in the past ends on the first tick.
        if (remaining <= 0) {
            mTimeElapseListener.onCounterEnded();
            return false;
        }
        mTimeElapseListener.onTimeElapse(GlobalMethods.toUiTime(remaining));
        return true;
    }
}
