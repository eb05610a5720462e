/*
 * A hub with id, name, address, coordinates and its map Marker; the text fields start empty, while
 * vehicles and dropHubs start null.
 */
package com.syvitra.DataModels;

import com.google.android.gms.maps.model.Marker;

public class RentalHub
{
    public String id = "";
    public String name  = "";
    public String address  = "";
    public double lat;
    public double lon;
    public String vehicles;
    public String dropHubs;

    public Marker mMarker;
}
