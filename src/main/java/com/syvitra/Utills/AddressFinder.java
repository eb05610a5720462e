/*
 * Reverse-geocodes one LatLng off the main thread with the platform Geocoder and hands the result
 * to a listener on the main thread. The constructor used decides the result type. The
 * three-argument constructor produces the full address text for an addressResultListener. The
 * four-argument constructor builds an AddressData for an addressResultListenerAddressObj, held in
 * mData between doInBackground and onPostExecute. The List<String> arguments passed to execute are
 * ignored, and all input comes from the fields.
 */
package com.syvitra.Utills;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.syvitra.DataModels.AddressData;
import com.syvitra.interfaces.addressResultListener;
import com.syvitra.interfaces.addressResultListenerAddressObj;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class AddressFinder extends AsyncTask<List<String>, Void, String> {

    private static final String TAG = "AddressFinder";
    private Context mContext;
    private LatLng mLatLon;
    private addressResultListener mAddressListener;
    private addressResultListenerAddressObj mAddressListenerObjAddress;
    /**
     * Picks the listener path in both doInBackground and onPostExecute; only the matching listener
     * is set, and the other stays null.
     */
    private boolean isAddressObj = false;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    AddressData mData;

    public AddressFinder(Context mContext, LatLng mLatLon, addressResultListener mAddressListener) {
        this.mContext = mContext;
        this.mLatLon = mLatLon;
        this.mAddressListener = mAddressListener;
    }

    /**
     * Always selects the AddressData path, because the boolean argument is not read.
     */
    public AddressFinder(Context mContext, LatLng mLatLon, addressResultListenerAddressObj mAddressListenerObjAddress, boolean isAddressObj) {
        this.mContext = mContext;
        this.mLatLon = mLatLon;
        this.mAddressListenerObjAddress = mAddressListenerObjAddress;
        this.isAddressObj = true;
    }

    @Override
    protected String doInBackground(List<String>... params) {

        if (!isAddressObj) {
            Log.i("doInBackground", "1");
            return getCompleteAddressString(mLatLon.latitude, mLatLon.longitude);
        } else {
            Log.i("doInBackground", "2");
            mData = getCompleteAddressObj(mLatLon.latitude, mLatLon.longitude);
            // The string returned here is not used; onPostExecute passes mData instead.
            return "";
        }


    }

    @Override
    protected void onPostExecute(String result) {
        if (!isAddressObj) {
            Log.i("doInBackground", "11");
            mAddressListener.onAddressRead(result);
        } else {
            Log.i("doInBackground", "22");
            mAddressListenerObjAddress.onAddressRead(mData);
        }
    }

    /**
     * Asks for at most one match and joins all of its address lines, each followed by a newline,
     * so two lines A and B give A, newline, B, newline. A null list, an empty list (where get(0)
     * throws) or a geocoder error all return "No Address returned!".
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "No Address returned!";
        String strAddShort = "No Address returned!";
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);

            if (addresses != null) {
                Address returnedAddress = addresses.get(0);

                String address1 = addresses.get(0).getAddressLine(0);

                String locality = addresses.get(0).getLocality();
                String adminArea = addresses.get(0).getAdminArea();//state
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();
                String FeatureName = addresses.get(0).getFeatureName();

                // The short form, the first line plus the locality, is only logged; the caller
                // gets strAdd.
                strAddShort = address1 + ", " + locality;

                StringBuilder strReturnedAddress = new StringBuilder("");

                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            strAddShort = "Canont get Address!";
        }
        Log.w("strAddDetailed", strAdd);
        Log.w("strAddShort", strAddShort);
        return strAdd;
    }


    /**
     * Builds an AddressData from the first match. For each address line it strips out the
     * locality, the state-and-postcode pair and the country name, then cuts at the last comma left
     * to form AddressLine2. The loop replaces mAddress on every line, so the result reflects the
     * last line.
     */
    private AddressData getCompleteAddressObj(double LATITUDE, double LONGITUDE) {
        String strAdd = "No Address returned!";
        String strAddShort = "No Address returned!";
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        AddressData mAddress;
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);

            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                mAddress = null;

                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    String address1 = returnedAddress.getAddressLine(i);
                    String FeatureName = returnedAddress.getFeatureName();
                    String country = returnedAddress.getCountryName();
                    String adminArea = returnedAddress.getAdminArea();
                    String locality = returnedAddress.getLocality();
                    String postalCode = returnedAddress.getPostalCode();
                    String premises = returnedAddress.getPremises();
                    String subAdminArea = returnedAddress.getSubAdminArea();
                    String subLocality = returnedAddress.getSubLocality();

                    // Example: the line "12 Main St, Springfield, IL 62701, USA", with locality
                    // Springfield, state IL, postcode 62701 and country USA, becomes "12 Main St,"
                    // followed by spaces after the three replacements. Cutting at its last comma
                    // leaves "12 Main St". If no comma is left, substring throws, and the catch
                    // returns an invalid AddressData.
                    String strLine1 = address1.replace(locality + ",", "");
                    strLine1 = strLine1.replace(adminArea + " " + postalCode + ",", " ");
                    strLine1 = strLine1.replace(country, "");
                    String mH = strLine1.substring(0, strLine1.lastIndexOf(","));

                    Log.i("mAddress", "i " + i);
                    Log.i("mAddress", "line2 " + mH);
                    Log.i("mAddress", "FeatureName " + FeatureName);
                    Log.i("mAddress", "CountryName " + country);
                    Log.i("mAddress", "AdminArea " + adminArea);
                    Log.i("mAddress", "Locality " + locality);
                    Log.i("mAddress", "PostalCode " + postalCode);
                    Log.i("mAddress", "Premises " + premises);
                    Log.i("mAddress", "SubAdminArea " + subAdminArea);
                    Log.i("mAddress", "SubLocality " + subLocality);

                    // City and Locality both take the locality, AddressLine1 stays empty, and the
                    // coordinates come from the geocoder's match rather than the requested point.
                    mAddress = new AddressData();
                    mAddress.AddressLine1 = "";
                    mAddress.AddressLine2 = mH;
                    mAddress.City = locality;
                    mAddress.State = adminArea;
                    mAddress.PinCode = postalCode;
                    mAddress.Locality = locality;
                    mAddress.isValidAddress = true;
                    mAddress.lat = returnedAddress.getLatitude();
                    mAddress.lon = returnedAddress.getLongitude();
                }


                StringBuilder strReturnedAddress = new StringBuilder("");

                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                    Log.i("mAddress", "strAddDetailed " + returnedAddress.getAddressLine(i));
                }
                strAdd = strReturnedAddress.toString();
                strAddShort = "";
            } else {
                // A null list from the geocoder gives an AddressData whose only set field is
                // isValidAddress, set to false.
                mAddress = new AddressData();
                mAddress.isValidAddress = false;
            }
        } catch (Exception e) {
            // Any exception, including a geocoder I/O error or an empty result list, also gives an
            // AddressData marked invalid.
            e.printStackTrace();
            strAddShort = "Canont get Address!";
            strAdd = "No Address returned!";
            mAddress = new AddressData();
            mAddress.isValidAddress = false;
        }
        Log.w("strAddDetailed", strAdd);
        Log.w("strAddShort", strAddShort);
        return mAddress;

    }

}
