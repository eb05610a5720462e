// Stand-in for the outside Google Places SDK (not served by any registry): IntentBuilder makes
// the Intent that starts PlaceSearchActivity, and getPlace/getStatus read its result Intent.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_COUNTRY = "places.country";
    static final String EXTRA_BOUNDS = "places.bounds";
    static final String EXTRA_NAME = "places.name";
    static final String EXTRA_ADDRESS = "places.address";
    static final String EXTRA_LATLNG = "places.latlng";
    static final String EXTRA_STATUS = "places.status";

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ADDRESS),
                (LatLng) intent.getParcelableExtra(EXTRA_LATLNG));
    }

    public static Status getStatus(Context context, Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent();

        // The stand-in has one screen for every mode.
        public IntentBuilder(int mode) {
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            intent.putExtra(EXTRA_COUNTRY, filter == null ? null : filter.getCountry());
            return this;
        }

        // Results inside the bounds are listed first; the others still follow.
        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            intent.putExtra(EXTRA_BOUNDS, bounds);
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // This never throws the declared exceptions, whereas the SDK's build throws them when
            // Google Play services is missing or needs an update or repair.
            return new Intent(intent).setClass(activity, PlaceSearchActivity.class);
        }
    }
}
