/*
 * Gives a one-shot read of the most recent cached location fix, plus a static check that at least
 * one location provider is switched on.
 */
package com.syvitra.Utills;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Reads the device location from the last known fixes of the GPS and network providers. It asks
 * for no updates, so a fix exists only once some app (or the system) has got one.
 */
public class LocationHandler {

    private Context mContext;
    private LocationManager mLocationManager;

    public LocationHandler(Context context) {
        mContext = context;
        // Looked up once here and reused by every getNewLocation call.
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newer of the last GPS and network fixes, looking only at enabled providers. Null when
     * location permission is not granted or no enabled provider has a fix.
     */
    public Location getNewLocation() {
        // Either permission is enough. getLastKnownLocation throws a SecurityException without
        // one, so this check comes before any provider call.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location gpsLocation = null;
        Location networkLocation = null;
        // A disabled provider is skipped even if it still holds an older cached fix.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (gpsLocation == null) {
            return networkLocation;
        }
        if (networkLocation == null) {
            return gpsLocation;
        }
        // getTime is the fix's wall-clock time in milliseconds, and on a tie the GPS fix wins. For
        // example, GPS at 1000 and network at 1500 returns the network fix.
        return networkLocation.getTime() > gpsLocation.getTime() ? networkLocation : gpsLocation;
    }

    /**
     * True when the GPS or the network provider is turned on.
     */
    public static boolean isLocationServicesAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Does not check permissions, so true does not mean getNewLocation will return a fix.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
