/*
 * Builds a full-screen, non-cancelable loading dialog that inflates the login_dialog layout. The
 * display size is measured once in the constructor, applied to the window there, and applied again
 * after each show.
 */
package com.syvitra.customViews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitra.R;

public class ProfileLoadingDialogCustom extends Dialog {
    private TextView tv;
    private int TV_MARGIN = 10;
    private int TV_TEXT_SIZE = 18;
    private int IV_SIZE = 200;
    private int ANIM_RATE = 1500;
    private String TV_COLOR = "#ffffff";
    private String TV_TEXT = "Loading...";
    private ImageView iv;
    int width, height;

    public ProfileLoadingDialogCustom(Context context) {
        super(context, R.style.full_screen_dialog);
        WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Above API level 8 the size comes from getWidth and getHeight. Otherwise getSize fills a
        // Point, so a 1080 by 2280 display gives width 1080 and height 2280.
        if (Build.VERSION.SDK_INT > 8) {
            this.width = windowmanager.getDefaultDisplay().getWidth();
            this.height = windowmanager.getDefaultDisplay().getHeight();
        } else {
            Point size = new Point();
            windowmanager.getDefaultDisplay().getSize(size);
            this.width = size.x;
            this.height = size.y;
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.width = this.width;
        lp.height = this.height;
        getWindow().setAttributes(lp);
        setTitle(null);
        // The back key and outside touches cannot close it, so the caller must call dismiss when
        // loading ends.
        setCancelable(false);
        setOnCancelListener(null);
        LinearLayout.LayoutParams layoutParams_final = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The MATCH_PARENT params make the inflated layout fill the whole window.
        View vi = View.inflate(context, R.layout.login_dialog, null);
        this.addContentView(vi, layoutParams_final);
    }

    @Override
    public void show() {
        super.show();
        // copyFrom keeps the other window attributes, and only the size is replaced with the
        // stored display values.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        this.getWindow().setAttributes(lp);
    }
}
