/*
 * Collects a vehicle's technical specifications for a rental listing from two text fields and nine
 * radio groups, one of which picks the speedometer type. Values live in a static JSONObject shared
 * across instances. onPause calls getSpecificationsData to read the widgets into it, and onResume
 * writes them back through setChecked. An empty displacement is stored as the marker "-1" and
 * blanked again on display. clearData drops the stored object, and the next save starts a fresh
 * one.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvitra.R;
import com.syvitra.rental.networkConnection.ApiCallHandler;
import com.syvitra.rental.networkConnection.ApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleSpecifications extends Fragment implements ApiResponseListener {

    private static VehicleSpecifications mThis;
    /**
     * Shared by every instance; clearData sets it to null and getSpecificationsData recreates it
     * when needed.
     */
    private static JSONObject JO = new JSONObject();
    private ApiCallHandler apiCallHandler;

    private EditText displacement, maxpower;
    private RadioGroup frontDisc, rearDisc, tubelessTyres, alloyWheels, speedometer, fuelIndicator, oilIndicator, electricStart, antilockBreaking;

    public VehicleSpecifications() {

        Log.i("validateCreate", " new copy ");
    }


    /**
     * Returns the cached fragment and creates it only on the first call; getNewInstance replaces
     * it unconditionally.
     */
    public static VehicleSpecifications getInstance() {
        if (mThis == null) {
            mThis = new VehicleSpecifications();
            Log.i("validateCreate", " null ");
        }
        Log.i("validateCreate", " old copy ");
        return mThis;
    }

    public static VehicleSpecifications getNewInstance() {
        mThis = new VehicleSpecifications();
        return mThis;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tab_specificatons, container, false);
        // Passes this fragment as the ApiResponseListener together with the hosting activity.
        apiCallHandler = new ApiCallHandler(getActivity(), this);
        displacement = (EditText) view.findViewById(R.id.textview_displacement);
        maxpower = (EditText) view.findViewById(R.id.textview_maxpower);

        frontDisc = (RadioGroup) view.findViewById(R.id.radioGroup_frontDisc);
        rearDisc = (RadioGroup) view.findViewById(R.id.radioGroup_rearDisc);
        tubelessTyres = (RadioGroup) view.findViewById(R.id.radioGroup_tublesstyres);
        alloyWheels = (RadioGroup) view.findViewById(R.id.radioGroup_alloyWheels);
        speedometer = (RadioGroup) view.findViewById(R.id.radioGroup_speedometer);
        fuelIndicator = (RadioGroup) view.findViewById(R.id.radioGroup_fuelindicator);
        oilIndicator = (RadioGroup) view.findViewById(R.id.radioGroup_lowoil);
        electricStart = (RadioGroup) view.findViewById(R.id.radioGroup_electricStart);
        antilockBreaking = (RadioGroup) view.findViewById(R.id.radioGroup_antilockbreak);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Restoring stops at the first missing key, because the JSONException skips the
            // remaining lines. Before the first save the object is empty, so nothing is restored.
            // A null object after clearData ends in the caught NullPointerException instead.
            Log.i("validate-resume", "" + JO.toString());
            displacement.setText(JO.getString("displacement"));
            maxpower.setText(JO.getString("power"));
            setChecked(frontDisc, JO.getBoolean("frontDisk"));
            setChecked(rearDisc, JO.getBoolean("rearDisk"));
            setChecked(tubelessTyres, JO.getBoolean("tubeLess"));
            setChecked(alloyWheels, JO.getBoolean("alloyWheel"));
            // The speedometer type is stored as text, so a case-insensitive match on "Analogue"
            // selects the first button and any other value selects the second.
            setChecked(speedometer, JO.getString("speedometerType").compareToIgnoreCase("Analogue") == 0);
            setChecked(fuelIndicator, JO.getBoolean("lowFuelIndicator"));
            setChecked(oilIndicator, JO.getBoolean("oilIndicator"));
            setChecked(electricStart, JO.getBoolean("electricStart"));
            setChecked(antilockBreaking, JO.getBoolean("abs"));

            // Must run after setText: a displacement saved as "-1" because it was left empty shows
            // as a blank field rather than the marker.
            clearDeafultValues(displacement);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        getSpecificationsData();
    }

    private void clearDeafultValues(TextView textView)
    {
        if(textView.getText().toString().compareToIgnoreCase("-1")==0)
        {
            textView.setText("");
        }
    }
    /**
     * Reads every widget into the shared object and returns it. Returns null if a widget is null,
     * for example when called before onCreateView.
     */
    public JSONObject getSpecificationsData() {

        try {
            String disp = displacement.getText().toString();
            String mp = maxpower.getText().toString();
            String speedometerType = "Analogue";
            // With no button checked the helper returns "", so the type falls back to Digital. For
            // example, a label "ANALOGUE" lowercases to "analogue" and stays Analogue.
            if (getSlectedRadioButtonText(speedometer).compareToIgnoreCase("Analogue") != 0) {
                speedometerType = "Digital";
            }

            // Each of these flags is true only when the checked button's label is "yes" in any
            // case; no selection or any other label gives false.
            boolean frontDiskEnabled = getSlectedRadioButtonText(frontDisc).compareToIgnoreCase("yes") == 0;
            boolean rearDiskEnabled = getSlectedRadioButtonText(rearDisc).compareToIgnoreCase("yes") == 0;
            boolean tubeLess = getSlectedRadioButtonText(tubelessTyres).compareToIgnoreCase("yes") == 0;
            boolean alloyWheelsEnabled = getSlectedRadioButtonText(alloyWheels).compareToIgnoreCase("yes") == 0;
            boolean fuelIndcR = getSlectedRadioButtonText(fuelIndicator).compareToIgnoreCase("yes") == 0;
            boolean oilIndcR = getSlectedRadioButtonText(oilIndicator).compareToIgnoreCase("yes") == 0;
            boolean electricStartR = getSlectedRadioButtonText(electricStart).compareToIgnoreCase("yes") == 0;
            boolean abs = getSlectedRadioButtonText(antilockBreaking).compareToIgnoreCase("yes") == 0;
            if (JO == null) {
                JO = new JSONObject();
            }
            // An empty displacement becomes "-1" so the key is always written; power is stored as
            // typed, even when empty.
            if(!disp.isEmpty()) {
                JO.put("displacement", disp);
            }
            else
            {
                JO.put("displacement", "-1");
            }
            JO.put("power", mp);
            JO.put("speedometerType", speedometerType);
            JO.put("frontDisk", frontDiskEnabled);
            JO.put("rearDisk", rearDiskEnabled);
            JO.put("tubeLess", tubeLess);
            JO.put("alloyWheel", alloyWheelsEnabled);
            JO.put("lowFuelIndicator", fuelIndcR);
            JO.put("oilIndicator", oilIndcR);
            JO.put("electricStart", electricStartR);
            JO.put("abs", abs);
            return JO;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
            Log.i("!isAllDataValidated", "Specs");
        }
        return null;
    }

    /**
     * With no button checked, the id lookup finds no view, and the caught exception leaves "". The
     * label is lowercased, though the callers compare ignoring case anyway.
     */
    private String getSlectedRadioButtonText(RadioGroup radioGroup) {
        String rtnText = "";
        try {
            int i = radioGroup.getCheckedRadioButtonId();

            RadioButton rb = (RadioButton) radioGroup.findViewById(i);
            rtnText = rb.getText().toString();
        } catch (java.lang.NullPointerException e) {
            // no button checked: fall back to empty text
        }
        return rtnText.toLowerCase();
    }

    /**
     * Treats the first child as the yes (or Analogue) button and the second as the other option;
     * checking one inside a RadioGroup unchecks its sibling.
     */
    private void setChecked(RadioGroup radioGroup, boolean isYes) {
        if (isYes) {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        } else {
            ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
        }
    }

    /**
     * After this, the next onResume restores nothing and the next getSpecificationsData builds a
     * new object.
     */
    public void clearData() {
        JO = null;
    }

    @Override
    public void onResponse(String message, String requestTag) {

    }

    @Override
    public void onError(String errorMessage, String requestTag) {

    }
}
