/*
 * Holds one rental booking with its pickup and drop markers; status is a String here, unlike the
 * int status of the hub booking classes, and startTime and endTime are longs.
 */
package com.syvitra.DataModels;

import com.google.android.gms.maps.model.Marker;

public class RentalBookingData
{
    public Marker pickupMarker, dropMarker;
    public String status, vehicleNumber, vehicleBrand, vehicleModel, vehicleImage, vehicleRc, vehiclePollution, startTimeStr, endTimeStr, statusDescription, startDateStr, endDateStr, otp, borrowerId,
    vehicleId, transactionId, pickAddress, dropAddress, dropHubId, bookingId, ownerName, ownerImage, syvitraContact, ownerContact, ownerId;
    public double pickLat, pickLon, dropLat, dropLon;
    public long startTime, endTime;
    public int noOfDays, paymentStatus;
    public boolean isHubBooking = false;
}
