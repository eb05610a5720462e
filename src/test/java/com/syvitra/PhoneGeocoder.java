/*
 * Both lookups read the fixed PLACES table, where each row is an address line, a latitude and a
 * longitude. They build Address objects from it in address(). isPresent always reports true.
 */
package com.syvitra;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Test support, registered for every test in robolectric.properties: the phone's geocoding
 * service, for every Geocoder the app makes. It knows a few places of Delhi: a point gets the
 * nearest one's address, a name the places whose address holds it.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    private static final Object[][] PLACES = {
            {"Connaught Place, New Delhi, Delhi 110001, India", 28.6315, 77.2167},
            {"India Gate, Rajpath, New Delhi, Delhi 110001, India", 28.6129, 77.2295},
            {"Karol Bagh, New Delhi, Delhi 110005, India", 28.6519, 77.1909},
            {"Lajpat Nagar, New Delhi, Delhi 110024, India", 28.5677, 77.2433},
            {"Cyber City, Gurugram, Haryana 122002, India", 28.4950, 77.0895},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Finds the nearest place by plain distance in degrees, and ties keep the earlier row. For
        // example, 28.65, 77.19 is about 0.002 from Karol Bagh and returns it. Always exactly one
        // address, whatever maxResults is.
        Object[] nearest = PLACES[0];
        for (Object[] place : PLACES) {
            if (distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) nearest = place;
        }
        List<Address> list = new ArrayList<>();
        list.add(address(nearest));
        return list;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> list = new ArrayList<>();
        for (Object[] place : PLACES) {
            // Matches the trimmed name as a case-insensitive substring, in table order, up to
            // maxResults. For example, "delhi" with 3 gives Connaught Place, India Gate and Karol
            // Bagh.
            if (list.size() < maxResults && ((String) place[0]).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT).trim())) {
                list.add(address(place));
            }
        }
        return list;
    }

    private static double distance(Object[] place, double latitude, double longitude) {
        return Math.hypot((double) place[1] - latitude, (double) place[2] - longitude);
    }

    private static Address address(Object[] place) {
        Address a = new Address(Locale.getDefault());
        String line = (String) place[0];
        a.setAddressLine(0, line);
        // The feature name is the text before the first comma, such as Connaught Place, so every
        // line needs a comma.
        a.setFeatureName(line.substring(0, line.indexOf(',')));
        // Locality and admin area come from the line's text, defaulting to New Delhi and Delhi.
        a.setLocality(line.contains("Gurugram") ? "Gurugram" : "New Delhi");
        a.setCountryCode("IN");
        a.setCountryName("India");
        a.setAdminArea(line.contains("Haryana") ? "Haryana" : "Delhi");
        // The postal code is the six digits before the last comma, such as 110001; a line without
        // them would be kept whole.
        a.setPostalCode(line.replaceAll(".* (\\d{6}),.*", "$1"));
        a.setLatitude((double) place[1]);
        a.setLongitude((double) place[2]);
        return a;
    }
}
