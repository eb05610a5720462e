// Stand-in for the outside Places compat SDK (not served by any registry): the same search screen
// as the stand-in for com.google.android.gms.location.places.ui.PlaceAutocomplete, to which it
// hands the work.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN =
            com.google.android.gms.location.places.ui.PlaceAutocomplete.MODE_FULLSCREEN;
    public static final int RESULT_ERROR =
            com.google.android.gms.location.places.ui.PlaceAutocomplete.RESULT_ERROR;

    public static Place getPlace(Context context, Intent intent) {
        com.google.android.gms.location.places.Place place =
                com.google.android.gms.location.places.ui.PlaceAutocomplete.getPlace(context, intent);
        // Only the name, address and LatLng carry over, so other details the SDK's Place offers,
        // such as its ID, are lost here.
        return new Place(place.getName(), place.getAddress(), place.getLatLng());
    }

    public static Status getStatus(Context context, Intent intent) {
        return com.google.android.gms.location.places.ui.PlaceAutocomplete.getStatus(context, intent);
    }

    public static class IntentBuilder {
        private final com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder builder;

        public IntentBuilder(int mode) {
            builder = new com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder(mode);
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            builder.setFilter(filter);
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return builder.build(activity);
        }
    }
}
