/*
 * Shows a title-less confirmation dialog from the dialog_no_merchant layout, with optional header
 * and message texts, and reports a confirm button press to a NodataActionListener. The
 * constructors only store values; the views are found and filled in onCreate.
 */
package com.syvitra.customViews;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.syvitra.R;
import com.syvitra.interfaces.NodataActionListener;

public class NoMerchantDialog extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public Dialog d;
    private Button confirmBT;
    private TextView headerTV, messageTV;
    /**
     * This listener is called after each confirm press without a null check, so callers must pass
     * a non-null listener.
     */
    private NodataActionListener mNodataActionListener;
    private String headerStr, messageStr;

    public NoMerchantDialog(Activity a, NodataActionListener mNodataActionListener) {
        super(a);
        this.c = a;
        this.mNodataActionListener = mNodataActionListener;
    }

    public NoMerchantDialog(Activity a, NodataActionListener mNodataActionListener,
                            String header, String message) {
        super(a);
        this.c = a;
        this.mNodataActionListener = mNodataActionListener;
        this.headerStr = header;
        this.messageStr = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_no_merchant);

        headerTV = findViewById(R.id.label);
        messageTV = findViewById(R.id.label2);
        // With the two-argument constructor both texts are null and the layout's own texts stay.
        // The message is applied only when a header was given.
        if (headerStr != null) {
            headerTV.setText(headerStr);
            messageTV.setText(messageStr);
        }
        confirmBT = findViewById(R.id.confirmBT);
        confirmBT.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirmBT) {
            // Dismissing before the callback lets the listener open another dialog or finish the
            // activity.
            dismiss();
            mNodataActionListener.onClick();
        }
    }


    /**
     * Animates the given layout's background over 500 ms, starting at newColor (transparentColor)
     * and ending at oldColor (transparentColor_Yellow). The animator sets the backgroundColor
     * property through setBackgroundColor, and ArgbEvaluator blends each color channel.
     */
    private void updateBackground(ConstraintLayout background) {
        final int oldColor = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
        final int newColor = ContextCompat.getColor(getContext(), R.color.transparentColor);

        ObjectAnimator buttonAnimator = ObjectAnimator.ofObject(background,
                "backgroundColor",
                new ArgbEvaluator(),
                newColor,
                oldColor);
        buttonAnimator.setDuration(500);
        buttonAnimator.start();
    }
}
