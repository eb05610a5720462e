/*
 * Passes NoDataDialog an action listener whose onClick does nothing, so any closing comes from
 * NoDataDialog itself.
 */
package com.syvitra.rental.dialog;

import android.app.Activity;

import com.syvitra.customViews.NoDataDialog;
import com.syvitra.interfaces.NodataActionListener;

/**
 * Shown when a listing query comes back empty: the app's no-data dialog, whose OK button only
 * closes it.
 */
public class NoListingDialog extends NoDataDialog {

    public NoListingDialog(Activity a) {
        super(a, new NodataActionListener() {
            @Override
            public void onClick() {
            }
        });
    }
}
