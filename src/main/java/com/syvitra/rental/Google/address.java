/*
 * Turns one latitude/longitude into an address on a background thread and hands the result to an
 * addressResultListener on the main thread. doInBackground ignores its list arguments and uses the
 * point given to the constructor. getCompleteAddressString asks Geocoder for a single match and
 * packs that match's fields into a JSON string, which onPostExecute passes to onAddressRead.
 */
package com.syvitra.rental.Google;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class address extends AsyncTask<List<String>, Void, String> {
    private Context mContext;

    private LatLng mLatLon;
    private addressResultListener mAddressListener;
    private static final String TAG = "address";

    public address(Context context, LatLng latlng, addressResultListener addressListener) {
        this.mContext = context;
        this.mLatLon = latlng;
        this.mAddressListener = addressListener;
    }

    @Override
    protected String doInBackground(List<String>... List) {
        // The point comes from the constructor, so the task can be executed with no arguments at
        // all.
        return getCompleteAddressString(mLatLon.latitude, mLatLon.longitude);
    }

    @Override
    protected void onPostExecute(String addressDetails) {
        // AsyncTask calls this on the main thread with the string from doInBackground; a null
        // listener given to the constructor would throw here.
        mAddressListener.onAddressRead(addressDetails);
    }

    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String addressJson = "";
        // This value is returned unchanged when the geocoder gives null or throws. An empty list
        // ends up here too, because get(0) throws and the catch block leaves this value alone.
        String strAddData = "No Address returned!";
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        String strAdd;
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);

                String address = addresses.get(0).getAddressLine(0);
                String city =  addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();
                String knownName = addresses.get(0).getFeatureName();
                String subLocality = addresses.get(0).getSubLocality();

                // strAdd, built from the first address line and the locality, only goes to the log
                // and is not returned.
                strAdd = address + ", " + city;

                StringBuilder strReturnedAddress = new StringBuilder("");
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(", ");
                }


                // Null fields from the Address are left out of the JSON, because JSONObject.put
                // with a null value removes the key instead of storing it.
                JSONObject addData = new JSONObject();
                try {
                    addData.put("address",address);
                    addData.put("city", city);
                    addData.put("state", state);
                    addData.put("country", country);
                    addData.put("postalcode", postalCode);
                    addData.put("knownName",knownName);
                    addData.put("sublocality",subLocality);
                    addressJson = addData.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // an empty result is returned when the JSON could not be built
                strAddData = addressJson;

            } else {
                strAdd = "No Address returned!";
            }
        } catch (Exception e) {
            e.printStackTrace();
            strAdd = "Cannot get Address!";
        }
        Log.w("strAddDetailed",strAddData);
        Log.w("strAddShort",strAdd);
        return strAddData;
    }
}
