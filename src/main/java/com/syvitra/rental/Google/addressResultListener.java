/*
 * Callback that receives the string produced by the address reverse-geocoding task.
 */
package com.syvitra.rental.Google;

public interface addressResultListener {
    void onAddressRead(String address);
}
