// Stand-in for the outside Google Places SDK (not served by any registry): the country filter
// that PlaceSearchActivity applies to its Geocoder results.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
    private final String country;

    protected AutocompleteFilter(String country) {
        this.country = country;
    }

    // ISO 3166 country code, or null for any country.
    public String getCountry() {
        return country;
    }

    /**
     * Takes only a country; the SDK's builder also sets a type filter.
     */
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
