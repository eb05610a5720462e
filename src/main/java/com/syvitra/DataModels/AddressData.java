/*
 * Holds a postal address with coordinates and converts it to and from JSON text using the same
 * eight keys. isValidAddress takes part in neither conversion.
 */
package com.syvitra.DataModels;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressData
{
    public String AddressLine1 ="";
    public String AddressLine2;
    public String City;
    public String State;
    public String PinCode;
    public String Locality;
    public double lat;
    public double lon;
    public boolean isValidAddress;

    /**
     * Android's JSONObject.put drops a key whose value is null, so an address with a null City
     * serializes without City, and reading that text back with getJavaData returns null. A NaN lat
     * or lon throws, which yields "".
     */
    public String getJsonData()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("AddressLine1", AddressLine1);
            json.put("AddressLine2", AddressLine2);
            json.put("City", City);
            json.put("State", State);
            json.put("PinCode", PinCode);
            json.put("Locality", Locality);
            json.put("lat", lat);
            json.put("lon", lon);
            return json.toString();

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns a new object and leaves this one unchanged. All eight keys are required, and
     * isValidAddress stays false.
     */
    public AddressData getJavaData(JSONObject json)
    {
        try {
            AddressData data = new AddressData();
            data.AddressLine1 = json.getString("AddressLine1");
            data.AddressLine2 = json.getString("AddressLine2");
            data.City = json.getString("City");
            data.State = json.getString("State");
            data.PinCode = json.getString("PinCode");
            data.Locality = json.getString("Locality");
            data.lat = json.getDouble("lat");
            data.lon = json.getDouble("lon");
            return data;

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
