/*
 * Holds one vehicle availability slot: ids, millisecond bounds and coordinates, plus display
 * strings for dates, times and addresses that start empty, and an isNewSlot flag starting false.
 */
package com.syvitra.DataModels;

public class AvailabilitySlotData
{
    public String title;
    public String vehicleId;
    public String slotId;
    public long fromMillis;
    public long toMillis;
    public double pickupLat;
    public double pickupLon;
    public double dropLat;
    public double dropLon;

    public boolean isNewSlot = false;
    public String fromDate = "";
    public String fromTime = "";
    public String toDate = "";
    public String toTime = "" ;
    public String pickupAddress = "";
    public String dropAddress = "";
}
