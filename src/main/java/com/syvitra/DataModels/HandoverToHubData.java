/*
 * Holds a booking record for a handover to a hub and parses it from JSON into a new instance
 * through getJavaData.
 */
package com.syvitra.DataModels;

import org.json.JSONException;
import org.json.JSONObject;

public class HandoverToHubData
{
    public String bookingId, statusDescription, address;
    public int status;
    public double pickupLat, pickupLon;
    public long fromMillis, toMillis;
    public String borrowerId, borrowerName, borrowerContactNumber, borrowerDl, borrowerImage, handoverOtp;

    /**
     * Returns a fresh object, or null when any required key is absent or cannot be converted; the
     * exception is only printed.
     */
    public HandoverToHubData getJavaData(JSONObject json)
    {
        HandoverToHubData mAssistData = null;
        try
        {
            mAssistData = new HandoverToHubData();
            mAssistData.bookingId = json.getString("bookingId");
            mAssistData.address = json.getString("address");
            mAssistData.pickupLat = json.getDouble("pickupLat");
            mAssistData.pickupLon = json.getDouble("pickupLon");
            mAssistData.fromMillis = json.getLong("fromMillis");
            mAssistData.toMillis = json.getLong("toMillis");
            mAssistData.borrowerId = json.getString("borrowerId");
            mAssistData.borrowerName = json.getString("borrowerName");
            mAssistData.borrowerContactNumber = json.getString("borrowerContactNumber");
            mAssistData.borrowerDl = json.getString("borrowerDl");
            // handoverOtp, status and statusDescription are not read here, so they stay null, 0
            // and null after parsing.
            mAssistData.borrowerImage = json.getString("borrowerImage");
        }catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        return mAssistData;
    }
}
