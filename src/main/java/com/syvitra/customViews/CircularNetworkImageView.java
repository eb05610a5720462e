/*
 * Draws a Volley NetworkImageView clipped to the largest circle centred in the view. onSizeChanged
 * rebuilds the circular path whenever the size changes, and onDraw clips the canvas to that path
 * for the parent's drawing only.
 */
package com.syvitra.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView (image loaded from setImageUrl) drawn inside the largest circle that
 * fits the view.
 */
public class CircularNetworkImageView extends NetworkImageView {

    private Path clipPath = new Path();

    public CircularNetworkImageView(Context context) {
        super(context);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The radius is half the shorter side, so a 200x100 view gets a circle of radius 50
        // centred at (100, 50), and the left and right ends stay empty.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so later drawing on the same canvas is
        // not cut to the circle.
        canvas.restoreToCount(saveCount);
    }
}
