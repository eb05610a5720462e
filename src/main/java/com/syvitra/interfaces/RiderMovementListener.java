/*
 * Each new location is passed as an Android Location.
 */
package com.syvitra.interfaces;

import android.location.Location;

/**
 * Receives a new location to show on the map (implemented by Home).
 */
public interface RiderMovementListener {
    void onNewLocation(Location location);
}
