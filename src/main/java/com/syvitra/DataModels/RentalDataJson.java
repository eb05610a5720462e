/*
 * Three string fields, each starting empty rather than null.
 */
package com.syvitra.DataModels;

public class RentalDataJson
{
    public String listedVehicleData = "";
    public String hubsData = "";
    public String dropHubs = "";
}
