/*
 * Schedules page changes with a main-looper Handler. startAutoScroll posts scrollRunnable after
 * one interval, and each run calls scrollOnce and reposts while it returns true. isAutoScroll
 * records whether scrolling is wanted, which lets touches pause and resume it and lets a
 * reattached view restart it. Detaching removes the pending run but keeps that flag.
 */
package com.syvitra.customViews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that moves to the next page every interval once startAutoScroll is called. With
 * cycle on, the last page is followed by the first; otherwise scrolling stops at the last page.
 * With stopScrollWhenTouch on, a touch pauses the scrolling until the finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 3000;
    private boolean isCycle = false;
    private boolean stopScrollWhenTouch = false;
    private boolean isAutoScroll = false;
    private boolean isStoppedByTouch = false;

    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollOnce()) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing first keeps a single pending run even when this is called repeatedly, such as
        // on every touch release.
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, interval);
    }

    private void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollRunnable);
    }

    /**
     * Milliseconds between pages; used from the next scheduled scroll on.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /**
     * Moves one page on; returns whether there is a page to move to next time.
     */
    private boolean scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            // With no adapter or only one page nothing moves, but the loop keeps polling while
            // scrolling is wanted, so pages added later start scrolling.
            return isAutoScroll;
        }
        int next = getCurrentItem() + 1;
        if (next >= count) {
            if (!isCycle) {
                isAutoScroll = false;
                return false;
            }
            // The jump back to the first page is not animated.
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
        // Example with 3 pages and no cycle: from page 0 it moves to 1 and returns true. From 1 it
        // moves to 2 and returns false, so scrolling stops on the last page.
        return isCycle || next + 1 < count;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            // Only a touch that actually stopped scrolling is remembered, so lifting the finger
            // never starts scrolling that was off.
            if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
                isStoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStoppedByTouch) {
                isStoppedByTouch = false;
                startAutoScroll();
            }
        }
        // The event always goes on to the ViewPager, so swiping still works while scrolling is
        // paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // isAutoScroll is left unchanged, so onAttachedToWindow can resume scrolling when the view
        // comes back.
        handler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }
}
