/*
 * All three constructors end in the three-argument one, so the platform progressBarStyle default
 * applies and the bar is made indeterminate, however it is created.
 */
package com.syvitra.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading indicator placed in layouts: the platform's indeterminate spinner. Callers only show
 * and hide it.
 */
public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
