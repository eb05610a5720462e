/*
 * Holds the same booking fields as BookingData for the end of a booking, and builds instances from
 * a JSON object.
 */
package com.syvitra.DataModels;

import org.json.JSONException;
import org.json.JSONObject;

public class EndBookingData
{
    public String bookingId;

    public String borrowerId;
    public String borrowerName;
    public String borrowerDl;
    public String borrowerContactNumber;
    public String borrowerImage;

    public double pickupLat;
    public double pickupLon;

    public long fromMillis;
    public long toMillis;

    public String address;

    public String handoverOtp;

    public int status;
    public String statusDescription;



    /**
     * Reads the same required keys as BookingData.getJavaData plus handoverOtp, so JSON that
     * parses there but lacks handoverOtp yields null here. status and statusDescription are not
     * read and stay 0 and null. The receiver is left unchanged.
     */
    public EndBookingData getJavaData( JSONObject json)
    {
        try {
            EndBookingData data = new EndBookingData();
            data.bookingId = json.getString("bookingId");

            data.address = json.getString("address");

            data.pickupLat = json.getDouble("pickupLat");
            data.pickupLon = json.getDouble("pickupLon");

            data.fromMillis = json.getLong("fromMillis");

            data.toMillis = json.getLong("toMillis");

            data.borrowerId = json.getString("borrowerId");
            data.borrowerName = json.getString("borrowerName");
            data.borrowerContactNumber = json.getString("borrowerContactNumber");
            data.borrowerDl = json.getString("borrowerDl");
            data.borrowerImage = json.getString("borrowerImage");
            data.handoverOtp = json.getString("handoverOtp");
            return data;

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
