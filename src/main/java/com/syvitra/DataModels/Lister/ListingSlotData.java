/*
 * Represents one listing slot of a vehicle and converts it to and from JSON text. getJsonData
 * writes the time range, the identity fields, the type and a nested address object into a string.
 * getJavaData reads those same keys back into a new instance, but it rebuilds the title from the
 * two millisecond timestamps instead of reading it. The pickup coordinates are neither written nor
 * read.
 */
package com.syvitra.DataModels.Lister;

import android.util.Log;

import com.syvitra.DataModels.AddressData;
import com.syvitra.Utills.GlobalMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class ListingSlotData {

    public String vehicleId;

    public boolean isNewSlot=false;

    public long fromMillis;
    public long toMillis;
    public String fromDate="";
    public String fromTime="";
    public String toDate="";
    public String toTime="";
    public String title;
    public String slotId;

    public int type;
    public double pickupLon;
    public double pickupLat;
    /**
     * Returns the JSON text, or an empty string if a put or the address parse throws
     * JSONException. org.json drops a key whose value is null, so a null vehicleId, slotId or
     * title is simply left out of the output. getJavaData would then return null for that JSON.
     */
    public String getJsonData(){

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("vehicleId", vehicleId);
            jsonObject.put("isNewSlot", isNewSlot);
            jsonObject.put("title", title);
            jsonObject.put("fromDate", fromDate);
            jsonObject.put("fromTime", fromTime);
            jsonObject.put("toDate", toDate);
            jsonObject.put("toTime", toTime);
            jsonObject.put("slotId", slotId);
            jsonObject.put("fromMillis", fromMillis);
            jsonObject.put("toMillis", toMillis);
            jsonObject.put("type", type);
            // mListingAddress must be set before this call. Its own JSON string is parsed back
            // into an object so the address nests as an object rather than as an escaped string.
            jsonObject.put("address", new JSONObject(mListingAddress.getJsonData()));
Log.i("getJsonData",jsonObject.toString()+"");
            return jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
            return  "";

        }
    }
    /**
     * Written and read under the "address" key. getJsonData needs it to be non-null.
     */
    public AddressData mListingAddress;

    /**
     * Leaves this object untouched and returns a fresh one. If any key is missing or has the wrong
     * type, it returns null, so callers need a null check.
     */
    public  ListingSlotData getJavaData(JSONObject jsonObject){
        Log.i("getSlotList",jsonObject.toString());
        try {
            ListingSlotData data = new ListingSlotData();
            data.vehicleId = jsonObject.getString("vehicleId");
            data.isNewSlot = jsonObject.getBoolean("isNewSlot");
            data.fromDate = jsonObject.getString("fromDate");
            data.fromTime = jsonObject.getString("fromTime");
            data.toDate = jsonObject.getString("toDate");
            data.toTime = jsonObject.getString("toTime");
            data.slotId = jsonObject.getString("slotId");
            data.fromMillis = jsonObject.getLong("fromMillis");
            data.toMillis = jsonObject.getLong("toMillis");
            data.type = jsonObject.getInt("type");

            data.mListingAddress = new  AddressData().getJavaData(jsonObject.getJSONObject("address"));
            // The title is derived, not read: if GlobalMethods.getDays gives, say, 3, it becomes
            // "Listed for 3 Days".
            data.title = "Listed for " + GlobalMethods.getDays(data.fromMillis, data.toMillis) + " Days";
            return data;
        }catch (JSONException e){
            e.printStackTrace();
            return  null;
        }

    }

}
