// Stand-in for the outside Places compat SDK (not served by any registry): the country filter
// that the stand-in's search screen applies to its Geocoder results.
package com.google.android.libraries.places.compat;

public class AutocompleteFilter extends com.google.android.gms.location.places.AutocompleteFilter {
    private AutocompleteFilter(String country) {
        super(country);
    }

    public static class Builder {
        private String country;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}
