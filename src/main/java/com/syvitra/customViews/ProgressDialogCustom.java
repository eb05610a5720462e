/*
 * Builds a full-screen, non-cancelable progress dialog that inflates the custom_loader layout. The
 * display width and height are measured once in the constructor and set on the window there and
 * again after every show.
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

public class ProgressDialogCustom extends Dialog {
    private TextView tv;
    private int TV_MARGIN = 10;
    private int TV_TEXT_SIZE = 18;
    private int IV_SIZE = 200;
    private int ANIM_RATE = 1500;
    private String TV_COLOR = "#ffffff";
    private String TV_TEXT = "Loading...";
    private ImageView iv;
    int width, height;

    public ProgressDialogCustom(Context context) {
        super(context, R.style.full_screen_dialog);
        WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Above API level 8 the size is read with getWidth and getHeight. Otherwise getSize fills
        // a Point, so a 720 by 1280 screen yields width 720 and height 1280.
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
        // Neither the back key nor a touch outside can close it, so whoever shows it must also
        // call dismiss.
        setCancelable(false);
        setOnCancelListener(null);
        LinearLayout.LayoutParams layoutParams_final = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The MATCH_PARENT params make the custom_loader view cover the full window.
        View vi = View.inflate(context, R.layout.custom_loader, null);
        this.addContentView(vi, layoutParams_final);
    }


    @Override
    public void show() {
        super.show();
        // The copy keeps gravity and the other attributes, and only width and height are
        // overwritten with the stored display size.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        this.getWindow().setAttributes(lp);
    }
}
