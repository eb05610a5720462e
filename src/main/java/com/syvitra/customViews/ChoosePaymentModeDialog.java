/*
 * Shows a dialog where the user taps one of three payment-option layouts and then confirms the
 * choice. Each tap records a mode code and highlights the tapped layout. The confirm button sends
 * that code in a local broadcast and closes the dialog, or shows a toast if nothing was tapped
 * yet. The Activity passed in becomes the dialog's context. Views are looked up in onCreate, so
 * the click handling only works once the dialog has been shown.
 */
package com.syvitra.customViews;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.R;

public class ChoosePaymentModeDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity c;
    public Dialog d;
    public ConstraintLayout cashCL, walletCL, onlineCL;
    public ImageView closeIV;
    private Button confirmBT;

    /**
     * These mode codes are sent as the paymentMode extra; receivers must map 1, 2 and 3 back to
     * cash, online and wallet.
     */
    final int MODE_CASH=1;
    final int MODE_ONLINE=2;
    final int MODE_WALLET=3;

    /**
     * -1 means no option has been tapped yet; confirm checks for it before broadcasting.
     */
    private int selectedMode=-1;

    public ChoosePaymentModeDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_choose_payment_mode);

        walletCL = (ConstraintLayout) findViewById(R.id.walletCL);
        onlineCL = (ConstraintLayout) findViewById(R.id.onlineCL);
        cashCL = (ConstraintLayout) findViewById(R.id.cashCL);

        closeIV = (ImageView) findViewById(R.id.close);
        confirmBT = (Button) findViewById(R.id.confirmBT);
        closeIV.setOnClickListener(this);
        cashCL.setOnClickListener(this);
        onlineCL.setOnClickListener(this);
        walletCL.setOnClickListener(this);
        confirmBT.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.walletCL:
                selectedMode=MODE_WALLET;
                updateBackground(walletCL);
                break;
           case R.id.onlineCL:
               selectedMode=MODE_ONLINE;
                updateBackground(onlineCL);
                break;
           case R.id.cashCL:
               selectedMode=MODE_CASH;
                updateBackground(cashCL);
                break;
            case R.id.close:
                dismiss();
                break;
            case R.id.confirmBT:
                if(selectedMode!=-1){
                    // Only receivers registered with LocalBroadcastManager for this exact action
                    // string get the selection.
                    Intent intent = new Intent("com.syvitra.madhatters.ACTION_PAYEMT_MODE_Selection");
                    intent.putExtra("paymentMode", selectedMode);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    dismiss();
                }else{
                    Toast.makeText(getContext(),"Please choose a payment option to proceed.",Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Resets all three layouts from the yellow tint to plain over 1 ms, then fades the given
     * layout from plain to yellow over 500 ms, so only the latest tap stays highlighted. The given
     * layout is also one of the three, so it gets both animators, with the reset started first.
     */
    private void updateBackground(ConstraintLayout constraintLayout) {
        int leave = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
        int enter = ContextCompat.getColor(getContext(), R.color.transparentColor);
        ObjectAnimator.ofObject(cashCL, "backgroundColor", new ArgbEvaluator(), leave, enter).setDuration(1).start();
        ObjectAnimator.ofObject(onlineCL, "backgroundColor", new ArgbEvaluator(), leave, enter).setDuration(1).start();
        ObjectAnimator.ofObject(walletCL, "backgroundColor", new ArgbEvaluator(), leave, enter).setDuration(1).start();
        ObjectAnimator.ofObject(constraintLayout, "backgroundColor", new ArgbEvaluator(), enter, leave).setDuration(500).start();
    }




}
