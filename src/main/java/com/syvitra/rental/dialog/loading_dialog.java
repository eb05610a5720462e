/*
 * Shows a title-less dialog with the dialog_loading layout and closes it on back. The back key is
 * routed through onBackPressed, which logs and dismisses, before the default key handling.
 */
package com.syvitra.rental.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import androidx.annotation.RequiresApi;

import com.syvitra.R;

public class loading_dialog extends Dialog {

    public Activity c;
    public Dialog d;


    public loading_dialog(Activity c) {
        super(c);
        this.c = c;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("CDA", "onBackPressed Called");
        dismiss();

    }

    /**
     * Catching KEYCODE_BACK here makes both the key event and the system back path end in dismiss.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }


}
