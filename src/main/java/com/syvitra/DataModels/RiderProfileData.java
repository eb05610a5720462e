/*
 * Plain record of a rider profile: name, contact details and id, dates kept as strings, current
 * coordinates, bike details and image URL. rating is a long, so it holds whole numbers only.
 */
package com.syvitra.DataModels;

public class RiderProfileData {

    public String riderName;
    public String riderNumber;
    public String riderEmail;
    public String riderID;
    public String riderDoj;
    public String riderDob;
    public long rating;
    public double currentLat;
    public double currentLon;
    public String bikeBrand;
    public String bikeColor;
    public String bikeNumber;
    public String profileImageUrl;


}
