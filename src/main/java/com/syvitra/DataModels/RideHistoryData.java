/*
 * One ride history row; every field, Fare and Distance included, is a String, so arithmetic needs
 * parsing first.
 */
package com.syvitra.DataModels;

public class RideHistoryData
{
    public String BookingDate;
    public String RiderName;
    public String RideId;
    public String RiderID;
    public String Start_Address;
    public String End_Address;
    public String Fare;
    public String Status;
    public String booking_type;
    public String Distance;
}
