/*
 * Shows a one-button notice dialog that, when its button is pressed, closes itself and then calls
 * back the listener given to the constructor. The layout is set in onCreate, so the button works
 * only after the dialog is shown.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.syvitra.R;
import com.syvitra.interfaces.NodataActionListener;

public class CommingSoonOfferDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity c;
    public Dialog d;
    private Button confirmBT;
    private NodataActionListener mNodataActionListener;

    public CommingSoonOfferDialog(Activity a, NodataActionListener listener) {
        super(a);
        this.c = a;
        // The listener is called without a null check, so a non-null listener is required for the
        // button to work.
        this.mNodataActionListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comming_soon);
        confirmBT = (Button) findViewById(R.id.confirmBT);
        confirmBT.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmBT:
                dismiss();
                mNodataActionListener.onClick();
                break;
            default:
                break;
        }
    }


    /**
     * Fades the given layout's background from the transparent colour to the yellow one over 500
     * ms.
     */
    private void updateBackground(ConstraintLayout constraintLayout) {
        int leave = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
        int enter = ContextCompat.getColor(getContext(), R.color.transparentColor);
        ObjectAnimator.ofObject(constraintLayout, "backgroundColor", new ArgbEvaluator(), enter, leave).setDuration(500).start();
    }


}
