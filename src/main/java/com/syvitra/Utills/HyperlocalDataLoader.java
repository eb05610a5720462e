/*
 * Parses a JSON array of points of interest into POI_Data objects and keeps only those whose
 * poi_type is 0. The list lives in a static field that each call replaces and also returns, so all
 * instances share the latest result. The Context is static too and is taken only from the first
 * constructor call; later ones are ignored.
 */
package com.syvitra.Utills;

import android.content.Context;
import android.util.Log;

import com.syvitra.DataModels.POI_Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HyperlocalDataLoader {
    private static Context context;
    private static ArrayList<POI_Data> poiDataAL;
    private POI_Data mData;

    public HyperlocalDataLoader(Context mContext) {
        if (context == null) {
            context = mContext;
        }
    }

    /**
     * Returns null, not an empty list, when the response is not a JSON array or any entry lacks a
     * required key or has a wrong type, so one bad entry discards them all.
     */
    public ArrayList<POI_Data> showMerchants(String response) {
        ArrayList<POI_Data> models_al = null;
        try {
            Log.i("showMerchants", " Merchants:" + response);
            JSONArray data = new JSONArray(response);
            Log.i("showMerchants-#", " Merchants:" + data.length());
            poiDataAL = new ArrayList<>();
            for (int a = 0; a < data.length(); a++) {
                Log.i("showMerchants-!!!", " Merchants: " + a);
                mData = new POI_Data();
                JSONObject markerObject = data.getJSONObject(a);

                Log.i("showMerchants-#", " Merchants:" + markerObject);
                // lat and lon are parsed from strings. A non-numeric value throws
                // NumberFormatException, which discards the whole list.
                mData.Lat = Double.valueOf(markerObject.getString("lat"));
                mData.Lon = Double.valueOf(markerObject.getString("lon"));
                try {
                    // A missing distance defaults to 0.0, but a present non-numeric one throws
                    // NumberFormatException, which the outer handler catches.
                    mData.Distance = Double.valueOf(markerObject.getString("distance"));
                } catch (JSONException e) {
                    mData.Distance = 0.0;
                }
                // Entries with any other poi_type are parsed in full but not added below.
                mData.isMerchant = (markerObject.getInt("poi_type")) == 0 ? true : false;
                mData.poi_id = markerObject.getString("poi_id");
                mData.poi_name = markerObject.getString("poi_name");
                mData.poi_image_url = markerObject.getString("poi_image");
                mData.address = markerObject.getString("address");
                mData.phoneNumber = markerObject.getString("phone_number");
                mData.contactNumber = markerObject.getString("contact_person");
                mData.servicesJA = markerObject.getString("services");
                mData.hub_city = markerObject.getString("city");
                mData.hub_locality = markerObject.getString("locality");
                mData.CategoryID = markerObject.getInt("category");
                mData.isRegistered = markerObject.getBoolean("is_registered");
                mData.isFavourite = markerObject.getBoolean("is_favourite");
                mData.hasLogo = markerObject.getBoolean("has_logo");
                mData.pinURL = markerObject.getString("logourl");
                if (mData.isMerchant) poiDataAL.add(mData);
            }
            models_al = poiDataAL;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return models_al;

    }
}
