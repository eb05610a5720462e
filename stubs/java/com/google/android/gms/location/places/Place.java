// Stand-in for the outside Google Places SDK (not served by any registry): a place picked in
// PlaceSearchActivity, with the name, address and position Geocoder gave for it.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * A concrete class here; in the SDK, Place is an interface.
 */
public class Place {
    private final CharSequence name;
    private final CharSequence address;
    private final LatLng latLng;

    public Place(CharSequence name, CharSequence address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
