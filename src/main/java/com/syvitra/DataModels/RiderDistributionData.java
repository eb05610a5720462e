/*
 * Ties a rider's map marker to that rider's id, status, gender flag, timestamp, distance and
 * position. The boxed Double fields stay null until set.
 */
package com.syvitra.DataModels;

import com.google.android.gms.maps.model.Marker;

public class RiderDistributionData {

    public Marker mMarker;
    public String Rider_ID, Status;
    public boolean isMale;
    public long TimeStamp;
    public Double Distance;
    public Double Lat, Lon;
}
