/*
 * Describes a vehicle together with its approval flags, its booking state and its listing slots.
 * activeBookingData is created with each instance so it is never null at first, while slotList
 * starts null until assigned.
 */
package com.syvitra.DataModels;

import com.syvitra.DataModels.Lister.ListingSlotData;

import java.util.ArrayList;

public class VehicleData {

    public String vehicleId;
    public String model;
    public String brand;
    public String image;
    public String errorMessage;
    public String vehicleNumber;
    public String manufactureYear;

    public ActiveBookingData activeBookingData=new ActiveBookingData();

    public boolean isImageApproved;
    public boolean isDocumentationApproved;
    public ArrayList<ListingSlotData>slotList;
}
