/*
 * Shows an offer dialog with header and description text and a ViewFlipper whose first two
 * children the user can swipe between. headerStr and descriptionStr are copied into the text views
 * in onCreate, so they must be set before the dialog is first shown. startFlipping and
 * stopFlipping use the flipper found there, so they also need the dialog to have been created
 * first.
 */
package com.syvitra.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.syvitra.R;
import com.google.android.material.snackbar.Snackbar;

public class InaugralOfferDialog extends Dialog implements
        android.view.View.OnClickListener , View.OnTouchListener {

    public Activity c;
    public Dialog d;
    public TextView descriptionTV,headerTV;
    public Button okBt;
    public ImageView closeIV;
    public ViewFlipper mViewFlipper;
    private float initialX;
    public String headerStr,descriptionStr;

    /**
     * Empty defaults give the text views a non-null string if no text was set.
     */
    public InaugralOfferDialog(Activity a ) {
        super(a);
        this.c = a;
        this.headerStr="";
        this.descriptionStr="";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_inaugral_offer_dialog);
        descriptionTV= (TextView) findViewById(R.id.label1);
        headerTV= (TextView) findViewById(R.id.label2);
        okBt= (Button) findViewById(R.id.okBt);
        closeIV= (ImageView) findViewById(R.id.close);
        mViewFlipper = findViewById(R.id.viewFlipper);
        mViewFlipper.setOnTouchListener(this);
        closeIV.setOnClickListener(this);
        okBt.setOnClickListener(this);
        headerTV.setText(headerStr);
        descriptionTV.setText(descriptionStr);
    }
    public void  startFlipping(){
        mViewFlipper.setAutoStart(true);
        // Auto-flip advances one child every 1000 ms, and each call shows a Snackbar anchored to
        // the flipper.
        mViewFlipper.setFlipInterval(1000);
        mViewFlipper.startFlipping();
        Snackbar.make(mViewFlipper, "Automatic view flipping has started", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }
    public void  stopFlipping(){
        mViewFlipper.stopFlipping();
        Snackbar.make(mViewFlipper, "Automatic view flipping has stopped", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okBt:
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;
            default:
                break;
        }
        // This runs after the switch, so a click on any view using this listener closes the
        // dialog.
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent touchevent) {
        switch (touchevent.getAction())
        {
            // when user first touches the screen we get the x coordinate
            case MotionEvent.ACTION_DOWN:
            {
                initialX = touchevent.getX();
                break;
            }
            case MotionEvent.ACTION_UP:

                float finalX = touchevent.getX();
                if (initialX  > finalX)
                {
                    if (mViewFlipper.getDisplayedChild() != 1)
                    {
                        mViewFlipper.showNext();
                    }
                }
                else
                {
                    if (mViewFlipper.getDisplayedChild() != 0)
                        mViewFlipper.showPrevious();

                }

                break;
        }
        return false;
    }
}
