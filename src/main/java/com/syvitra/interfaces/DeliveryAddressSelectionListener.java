/*
 * Passes the tapped address together with an int that tells which part was tapped.
 */
package com.syvitra.interfaces;

import com.syvitra.DataModels.DeliveryAddressData;

/**
 * Called when a saved delivery address is tapped; action is 1 for its button, 0 for its text.
 */
public interface DeliveryAddressSelectionListener {
    void onItemSelected(DeliveryAddressData data, int action);
}
