/*
 * Flat holder for one booking's borrower, vehicle, pickup and drop coordinates and status. It
 * keeps the from, to and handover times both as date and time strings and as millisecond longs.
 * Nothing here keeps the two forms in step.
 */
package com.syvitra.DataModels;

public class ActiveBookingsDataOld
{
    public String borrowerId;
    public String borrowerName;
    public String borrowerDl;
    public String borrowerContactNumber;
    public String borrowerImage;

    public String bookingId;
    public String bookingTitle;
    public String pickupAddress;
    public String dropAddress;

    public String fromDate;
    public String fromTime;
    public long fromMillis;
    public String toTime;
    public String toDate;
    public long toMillis;

    public String handoverDate;
    public String handoverTime;
    public long handoverMillis;
    public String ownerReceiveOtp;
    public String handoverTitle;


    public double pickupLat;
    public double pickupLon;
    public double dropLat;
    public double dropLon;

    public String vehicleId;
    public String vehicleBrand;
    public String vehicleModel;
    public String vehicleImage;
    public String vehicleNumber;
    public String manufactureYear;

    public int status;
    public String statusDescription;
}
