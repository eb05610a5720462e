/*
 * Holds one handover booking record and builds it from a JSON object: getJavaData reads twelve
 * fixed keys into a fresh instance and leaves the receiver untouched.
 */
package com.syvitra.DataModels;

import org.json.JSONException;
import org.json.JSONObject;

public class HandoverHubOwnerReceiveData
{
    public int status;
    public String bookingId, statusDescription, address, borrowerId, borrowerName, borrowerContactNumber, borrowerDl, handoverOtp, borrowerImage;
    public double pickupLat, pickupLon;
    public long fromMillis, toMillis;

    /**
     * Builds and returns a new object rather than filling this one. A missing key or a value that
     * cannot be converted throws JSONException, which is printed and turned into a null return, so
     * callers must check for null.
     */
    public HandoverHubOwnerReceiveData getJavaData(JSONObject json)
    {
        HandoverHubOwnerReceiveData mAssistData = null;
        try
        {
            mAssistData = new HandoverHubOwnerReceiveData();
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
            mAssistData.borrowerImage = json.getString("borrowerImage");
            // status and statusDescription have no key read here, so after parsing they stay 0 and
            // null unless set later.
            mAssistData.handoverOtp = json.getString("handoverOtp");
        }catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        return mAssistData;
    }
}
