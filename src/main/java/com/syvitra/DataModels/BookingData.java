/*
 * Holds one booking's borrower details, pickup point, millisecond time window, address, handover
 * OTP and status, and builds instances from a JSON object.
 */
package com.syvitra.DataModels;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingData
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
     * Returns a new object without touching this one. Every key read is required, so a single
     * missing or non-convertible value sends control to the catch and the result is null.
     * handoverOtp, status and statusDescription are not read in this method and stay null, 0 and
     * null.
     */
    public BookingData getJavaData( JSONObject json)
    {
        try {
            BookingData data = new BookingData();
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
            return data;

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
