/*
 * Holds one map place with its location, flags and the Google Maps Marker drawn for it, so a
 * record and its marker can be matched.
 */
package com.syvitra.DataModels;

import com.google.android.gms.maps.model.Marker;

public class POI_Data
{
    public String poi_id;
    public String poi_name;
    public String address;
    public String poi_image_url;
    public String contactNumber;
    public String phoneNumber;
    /**
     * Lat, Lon and Distance are boxed Doubles that start null; unboxing them before assignment
     * throws NullPointerException.
     */
    public Double Lat;
    public Double Lon;
    public int Status;
    public boolean isClubbed;
    public boolean isFavourite = false;
    public boolean isRegistered = false, hasLogo = false;
    public String related_pois;
    public int CategoryID;
    public String pinURL;
    public boolean isHub;
    public String hub_city;
    public String hub_locality;
    public Marker mMarker;
    public String servicesJA;
    public Double Distance;
    public boolean isMerchant;
    public boolean isThella;
}
