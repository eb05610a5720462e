/*
 * Passes the picked cancellation reason as plain text.
 */
package com.syvitra.interfaces;

/**
 * Called with the text of the cancellation reason picked.
 */
public interface CancelRideReasonPickListener {
    void onReasonSelected(String selectedReason);
}
