/*
 * Receives the looked-up address as one AddressData object.
 */
package com.syvitra.interfaces;

import com.syvitra.DataModels.AddressData;

/**
 * Receives the address AddressFinder looked up, as an AddressData, on the main thread.
 */
public interface addressResultListenerAddressObj {
    void onAddressRead(AddressData addressData);
}
