/*
 * Builds a vehicle search result from one JSON object returned by a search. The vehicle's
 * identity, its listing and pickup options, its rate and its rating are copied into public fields.
 */
package com.syvitra.DataModels;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleSearchData {


    public  String brand;

    public  String manufactureYear;

    public  String model;

    public  String rate;

    public  String vehicleNumber;

    public  String vehicleId;

    public  String image;

    public  int fuelType;

    public  int ratingCount;

    public  int listingType;

    public  int pickDropType;

    public  int rateType;

    public  float rating;

    public boolean dockLess;

    /**
     * Leaves this instance untouched and fills a new one. Every key is read with a throwing
     * getter, so one missing key or a value of the wrong type discards the whole object and
     * returns null. rate is read as a string, while the type codes must be numbers or numeric
     * strings.
     */
    public  VehicleSearchData getJavaData(JSONObject jsonObject){
        VehicleSearchData vehicleSearchData=new VehicleSearchData();
        try {

            vehicleSearchData.brand=jsonObject.getString("brand");
            vehicleSearchData.manufactureYear=jsonObject.getString("manufactureYear");
            vehicleSearchData.model=jsonObject.getString("model");
            vehicleSearchData.vehicleNumber=jsonObject.getString("vehicleNumber");
            vehicleSearchData.image=jsonObject.getString("image");
            vehicleSearchData.vehicleId=jsonObject.getString("vehicleId");


            vehicleSearchData.fuelType=jsonObject.getInt("fuelType");
            vehicleSearchData.dockLess=jsonObject.getBoolean("dockLess");
            vehicleSearchData.listingType=jsonObject.getInt("listingType");
            vehicleSearchData.pickDropType=jsonObject.getInt("pickDropType");
            vehicleSearchData.rateType=jsonObject.getInt("rateType");
            vehicleSearchData.rate=jsonObject.getString("rate");
            // Goes from double to String to Float: a rating of 4.5 becomes "4.5" and then 4.5f.
            // Any precision beyond a float is dropped.
            vehicleSearchData.rating=Float.valueOf(jsonObject.getDouble("rating")+"");
            vehicleSearchData.ratingCount=jsonObject.getInt("ratingCount");
            return vehicleSearchData;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
