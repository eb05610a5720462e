/*
 * Keeps a rental listing's hourly, daily and weekly package prices in a static JSONObject that
 * every instance shares, so the values outlive any single fragment. Leaving the screen (onPause)
 * copies the three text fields into that object. Returning to it (onResume) writes the stored
 * values back into the fields. getPackagesData can also be called directly to read the current
 * values.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.syvitra.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VehiclePackages extends Fragment {

    /**
     * Static, so getNewInstance replaces the fragment but keeps the saved prices.
     */
    private static JSONObject JO = new JSONObject();
    private static VehiclePackages mThis = null;
    EditText hourly, daily, weekly;

    /**
     * Creates the shared fragment only on the first call; getNewInstance overwrites the same
     * static slot.
     */
    public static VehiclePackages getInstance() {
        if (mThis == null) {
            mThis = new VehiclePackages();
        }
        return mThis;
    }

    public static VehiclePackages getNewInstance() {
        mThis = new VehiclePackages();
        return mThis;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {

        View view = inflater.inflate(R.layout.rental_vehicle_packages, container, false);

        weekly = (EditText) view.findViewById(R.id.weekly);
        daily = (EditText) view.findViewById(R.id.daily);
        hourly = (EditText) view.findViewById(R.id.hourly);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("lifeCycle", "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("lifeCycle", "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("lifeCycle", "onPause");
        getPackagesData();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.i("lifeCycle", "onResume" + JO.toString());
            // On first display the object has no "hourly" key, so getString throws JSONException
            // and all three fields keep their inflated contents.
            hourly.setText(JO.getString("hourly"));
            daily.setText(JO.getString("daily"));
            weekly.setText(JO.getString("weekly"));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
            Log.i("lifeCycle", "onResume JO NULL");
        }
    }

    /**
     * Recreates the object if it is null, then stores the raw text of each field, empty strings
     * included. Returns the shared object itself, or null if a field is null because the view was
     * never created.
     */
    public JSONObject getPackagesData() {
        if (JO == null) {
            JO = new JSONObject();
        }
        try {
            String hr = hourly.getText().toString();
            String yr = daily.getText().toString();
            String wk = weekly.getText().toString();
            JO.put("hourly", hr);
            JO.put("daily", yr);
            JO.put("weekly", wk);
            return JO;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
            Log.i("!isAllDataValidated", "Overview");
        }
        return null;
    }
}
