/*
 * An AutoCompleteTextView whose dropdown filters on an empty string and is allowed at any text
 * length.
 */
package com.syvitra.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class AutoCompleteView extends AutoCompleteTextView {

    public AutoCompleteView(Context context) {
        super(context);
    }

    public AutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Always filters with an empty string, so the adapter's filter never sees the typed text.
        super.performFiltering("", keyCode);
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true removes the threshold check, so filtering may run even with no text
        // entered.
        return true;
    }


}
