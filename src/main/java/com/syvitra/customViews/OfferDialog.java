/*
 * Shows a title-less offer dialog from the fragment_offer_dialog layout, with the header and
 * description passed to the constructor, and closes it when the OK button or the close image is
 * tapped.
 */
package com.syvitra.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitra.R;

public class OfferDialog extends Dialog implements View.OnClickListener {

    public Activity c;
    public Dialog d;
    public TextView descriptionTV, headerTV;
    public Button okBt;
    public ImageView closeIV;
    public String headerStr, descriptionStr;

    public OfferDialog(Activity a, String header, String description) {
        super(a);
        this.c = a;
        this.headerStr = header;
        this.descriptionStr = description;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_offer_dialog);
        // The description goes to label1 and the header to label2, not the other way round.
        descriptionTV = (TextView) findViewById(R.id.label1);
        headerTV = (TextView) findViewById(R.id.label2);
        okBt = (Button) findViewById(R.id.okBt);
        closeIV = (ImageView) findViewById(R.id.close);

        closeIV.setOnClickListener(this);
        okBt.setOnClickListener(this);

        // The texts are copied from the fields only when the dialog is created, so later changes
        // to the fields do not reach the views.
        headerTV.setText(headerStr);
        descriptionTV.setText(descriptionStr);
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
        // This runs after the switch on every click, so any view using this listener dismisses the
        // dialog, even one that reaches the default case.
        dismiss();
    }
}
