/*
 * Edits the technical specifications of an existing vehicle, held in a static JSON object: engine
 * displacement, maximum power and nine two-choice options. setJsonData stores the object, onResume
 * copies it into the views, and onPause writes the views back through getSpecificationsData. Each
 * two-choice option is a RadioGroup. When filling, its first child stands for true and its second
 * for false; reading back relies on the selected button's label, "yes" or, for the speedometer,
 * "analogue". Only displacement uses the "-1" placeholder for an empty value.
 */
package com.syvitra.fragments.Rental_Owner.VehicleDetailsExisting;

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

public class VehicleDetailsSpecifications extends Fragment implements ApiResponseListener {


    //  global declarations
    private static VehicleDetailsSpecifications mThis = null;
    /**
     * Starts as an empty object, so before setJsonData is called onResume finds no keys and
     * getSpecificationsData still has an object to write into. It is static, so all instances
     * share it.
     */
    private static JSONObject JO = new JSONObject();
    private ApiCallHandler apiCallHandler;

    private EditText displacement;
    private EditText maxpower;

    private RadioGroup frontDisc;
    private RadioGroup rearDisc;
    private RadioGroup tubelessTyres;
    private RadioGroup alloyWheels;
    private RadioGroup speedometer;
    private RadioGroup fuelIndicator;
    private RadioGroup oilIndicator;
    private RadioGroup electricStart;
    private RadioGroup antilockBreaking;

    /**
     * Creates the fragment on the first call and returns that object on every later call.
     */
    public static VehicleDetailsSpecifications getInstance() {
        if (mThis == null)
            mThis = new VehicleDetailsSpecifications();
        return mThis;
    }

    /**
     * Only the reference is stored, so the put calls in getSpecificationsData update the caller's
     * object in place.
     */
    public static void setJsonData(JSONObject jsonData) {
        JO = jsonData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tab_specificatons, container, false);

        apiCallHandler = new ApiCallHandler(getActivity(), this);

        displacement = rootView.findViewById(R.id.textview_displacement);
        maxpower = rootView.findViewById(R.id.textview_maxpower);
        frontDisc = rootView.findViewById(R.id.radioGroup_frontDisc);
        rearDisc = rootView.findViewById(R.id.radioGroup_rearDisc);
        tubelessTyres = rootView.findViewById(R.id.radioGroup_tublesstyres);
        alloyWheels = rootView.findViewById(R.id.radioGroup_alloyWheels);
        speedometer = rootView.findViewById(R.id.radioGroup_speedometer);
        fuelIndicator = rootView.findViewById(R.id.radioGroup_fuelindicator);
        oilIndicator = rootView.findViewById(R.id.radioGroup_lowoil);
        electricStart = rootView.findViewById(R.id.radioGroup_electricStart);
        antilockBreaking = rootView.findViewById(R.id.radioGroup_antilockbreak);

        // Return the view of the fragment so that it can be viewed by the user
        return rootView;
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
            Log.i("Ex-lifeCycle", "onResume" + JO.toString());
            // getBoolean throws JSONException when "frontDisk" is absent or is neither a boolean
            // nor the string true or false. Because this log runs first, such a record leaves
            // every view unfilled.
            Log.i("Ex-lifeCycle", "" + JO.getBoolean("frontDisk"));
            displacement.setText(JO.getString("displacement"));
            maxpower.setText(JO.getString("power"));
            // Fields are applied in order, so the first missing or mistyped key stops the rest.
            // For example, a record without "alloyWheel" fills displacement, power, front disc,
            // rear disc and tubeless but nothing after them.
            setChecked(frontDisc, JO.getBoolean("frontDisk"));
            setChecked(rearDisc, JO.getBoolean("rearDisk"));
            setChecked(tubelessTyres, JO.getBoolean("tubeLess"));
            setChecked(alloyWheels, JO.getBoolean("alloyWheel"));
            // The speedometer is stored as text: "Analogue" in any case checks the first button,
            // and any other value checks the second.
            setChecked(speedometer, JO.getString("speedometerType").compareToIgnoreCase("Analogue") == 0);
            setChecked(fuelIndicator, JO.getBoolean("lowFuelIndicator"));
            setChecked(oilIndicator, JO.getBoolean("oilIndicator"));
            setChecked(electricStart, JO.getBoolean("electricStart"));
            setChecked(antilockBreaking, JO.getBoolean("abs"));

            // Only displacement can hold the "-1" placeholder, because getSpecificationsData
            // stores power as typed even when it is empty.
            clearDeafultValues(displacement);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Child 0 is the true/yes choice and child 1 the false/no choice, so the button order in the
     * layout must match. Checking one button makes the RadioGroup uncheck the other.
     */
    private void setChecked(RadioGroup radioGroup, boolean flag) {
        if (flag) {
            RadioButton radioButton = ((RadioButton) radioGroup.getChildAt(0));
            radioButton.setChecked(true);
        } else {
            RadioButton radioButton = ((RadioButton) radioGroup.getChildAt(1));
            radioButton.setChecked(true);
        }

    }

    /**
     * Saves the current selections into JO whenever the tab is left.
     */
    @Override
    public void onPause() {
        super.onPause();
        getSpecificationsData();
    }

    private void clearDeafultValues(TextView textView) {
        if (textView.getText().toString().compareToIgnoreCase("-1") == 0) {
            textView.setText("");
        }
    }


    /**
     * Turns each group's selected label into a value: "yes" gives true, and any other label or no
     * selection gives false. Returns JO itself, or null if a put fails or the views have not been
     * created yet.
     */
    public JSONObject getSpecificationsData() {
        try {
            String displacementText = displacement.getText().toString();
            String maxpowerText = maxpower.getText().toString();
//                speedometerType Text
            String speedometerType = "Analogue";
            // Any label other than "analogue", including no selection, is stored as "Digital".
            String speedometerTypeTest = getSlectedRadioButtonText(speedometer);
            if (speedometerTypeTest.compareToIgnoreCase("Analogue") != 0) {
                speedometerType = "Digital";
            }
//                frontDisc
            boolean frontDiscChecked = false;
            String frontDiscTest = getSlectedRadioButtonText(frontDisc);
            if (frontDiscTest.compareToIgnoreCase("yes") == 0)
                frontDiscChecked = true;
//                rearDisc
            boolean rearDiscChecked = false;
            String rearDiscTest = getSlectedRadioButtonText(rearDisc);
            if (rearDiscTest.compareToIgnoreCase("yes") == 0)
                rearDiscChecked = true;
//                tubeLessTyres
            boolean tubeLessTyresChecked = false;
            String tubeLessTyresText = getSlectedRadioButtonText(tubelessTyres);
            if (tubeLessTyresText.compareToIgnoreCase("yes") == 0)
                tubeLessTyresChecked = true;
//                alloyWheels
            boolean alloyWheelsChecked = false;
            String alloyWheelsText = getSlectedRadioButtonText(alloyWheels);
            if (alloyWheelsText.compareToIgnoreCase("yes") == 0)
                alloyWheelsChecked = true;
//                fuelIndicator
            boolean fuelIndicatorChecked = false;
            String fuelIndicatorText = getSlectedRadioButtonText(fuelIndicator);
            if (fuelIndicatorText.compareToIgnoreCase("yes") == 0)
                fuelIndicatorChecked = true;
//                oilIndicator
            boolean oilIndicatorChecked = false;
            String oilIndicatorText = getSlectedRadioButtonText(oilIndicator);
            if (oilIndicatorText.compareToIgnoreCase("yes") == 0)
                oilIndicatorChecked = true;
//                electricStart
            boolean electricStartChecked = false;
            String electricStartText = getSlectedRadioButtonText(electricStart);
            if (electricStartText.compareToIgnoreCase("yes") == 0)
                electricStartChecked = true;
//                antilockBreaking
            boolean antilockBreakingChecked = false;
            String antilockBreakingText = getSlectedRadioButtonText(antilockBreaking);
            if (antilockBreakingText.compareToIgnoreCase("yes") == 0)
                antilockBreakingChecked = true;

            // check if value are empty
            if (!displacementText.isEmpty()) {
                // An empty displacement becomes "-1"; for example, a cleared field stores "-1",
                // which onResume turns back into an empty field.
                JO.put("displacement", displacementText);
            } else {
                JO.put("displacement", "-1");
            }
            // Power is stored as typed, so an empty field stores an empty string.
            JO.put("power", maxpowerText);
            JO.put("speedometerType", speedometerType);
            JO.put("frontDisk", frontDiscChecked);
            JO.put("rearDisk", rearDiscChecked);
            JO.put("tubeLess", tubeLessTyresChecked);
            JO.put("alloyWheel", alloyWheelsChecked);
            JO.put("lowFuelIndicator", fuelIndicatorChecked);
            JO.put("oilIndicator", oilIndicatorChecked);
            JO.put("electricStart", electricStartChecked);
            JO.put("abs", antilockBreakingChecked);

            return JO;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the checked button's label in lower case for comparison. With nothing checked,
     * getCheckedRadioButtonId gives -1 and findViewById returns null. The caught
     * NullPointerException then yields "", which callers treat as false or as "Digital".
     */
    private String getSlectedRadioButtonText(RadioGroup radioGroup) {
        try {
            RadioButton selectedRadioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            return selectedRadioButton.getText().toString().toLowerCase();
        } catch (NullPointerException e) {
            return "";
        }
    }

    @Override
    public void onResponse(String jResponse, String responseType) {

    }

    @Override
    public void onError(String jError, String errorType) {

    }
}
