package com.syvitra.fragments.Rental_Lister_V2;

import android.location.Address;
import android.location.Geocoder;

import com.syvitra.PhoneGeocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/** The phone's geocoder with the state, postcode and country of each address too ("..., Delhi 110001, India"),
 *  which the app's AddressFinder needs to split an address into lines. */
@Implements(Geocoder.class)
public class FullAddressGeocoder extends PhoneGeocoder {

    @Override
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> list = super.getFromLocation(latitude, longitude, maxResults);
        for (Address a : list) {
            String[] parts = a.getAddressLine(0).split(", ");
            String statePin = parts[parts.length - 2];
            a.setAdminArea(statePin.substring(0, statePin.lastIndexOf(' ')));
            a.setPostalCode(statePin.substring(statePin.lastIndexOf(' ') + 1));
            a.setCountryName(parts[parts.length - 1]);
        }
        return list;
    }
}
