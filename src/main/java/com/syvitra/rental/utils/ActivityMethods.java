/*
 * Offers one helper, which builds an explicit Intent for the target class from the calling
 * activity and starts it.
 */
package com.syvitra.rental.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Navigation shared by the rental screens.
 */
public class ActivityMethods {

    /**
     * Starts target from the given activity, with no extras; the current activity stays open.
     */
    public void goToActivity(Activity from, Class<?> target) {
        from.startActivity(new Intent(from, target));
    }
}
