// Stand-in for the outside Places compat SDK (not served by any registry): a place picked in the
// stand-in's search screen (com.google.android.gms.location.places.ui.PlaceSearchActivity).
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

/**
 * A concrete class here, unlike the SDK's Place interface.
 */
public class Place extends com.google.android.gms.location.places.Place {
    public Place(CharSequence name, CharSequence address, LatLng latLng) {
        super(name, address, latLng);
    }
}
