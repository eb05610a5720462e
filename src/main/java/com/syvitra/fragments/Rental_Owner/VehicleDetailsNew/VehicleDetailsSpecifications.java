/*
 * Records a vehicle's engine figures and yes/no features in a static JSONObject that all instances
 * share, so they persist across pause, resume and recreation. onPause turns the two text fields
 * and nine radio groups into JO through getSpecificationsData, and onResume sets the views back
 * from JO. A group is read by the text of its checked button: "yes" means true, and the
 * speedometer is "Analogue" or else "Digital". It is written back by checking the first child for
 * true and the second for false. getNewInstance starts a fresh JO, and clearData drops it to null.
 */
package com.syvitra.fragments.Rental_Owner.VehicleDetailsNew;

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

    private EditText displacement,maxpower;
    private RadioGroup frontDisc,rearDisc,tubelessTyres,alloyWheels,speedometer,fuelIndicator,oilIndicator,electricStart,antilockBreaking;
    private ApiCallHandler apiCallHandler;
    private static VehicleDetailsSpecifications mThis;
    /**
     * getNewInstance replaces this and clearData sets it to null; onResume then catches a
     * NullPointerException and leaves the views as they are.
     */
    private static JSONObject JO = new JSONObject();

    public VehicleDetailsSpecifications(){

    }

    //SINGLETON PATTERN
    public static VehicleDetailsSpecifications getInstance(){

        if(mThis == null){
            mThis = new VehicleDetailsSpecifications();
        }

        return mThis;
    }

    //Create A NEW INSTANCE FROM SCRATCH
    public static VehicleDetailsSpecifications getNewInstance(){
        // JO is reset before the fragment is created, so its first onResume finds no keys.
        JO = new JSONObject();
        mThis = new VehicleDetailsSpecifications();
        return mThis;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_specificatons, container, false);
        apiCallHandler =new ApiCallHandler(getActivity(),this);

        displacement=v.findViewById(R.id.textview_displacement);
        maxpower=v.findViewById(R.id.textview_maxpower);
        frontDisc = v.findViewById(R.id.radioGroup_frontDisc);
        rearDisc = v.findViewById(R.id.radioGroup_rearDisc);
        tubelessTyres = v.findViewById(R.id.radioGroup_tublesstyres);
        alloyWheels = v.findViewById(R.id.radioGroup_alloyWheels);
        speedometer = v.findViewById(R.id.radioGroup_speedometer);
        fuelIndicator = v.findViewById(R.id.radioGroup_fuelindicator);
        oilIndicator = v.findViewById(R.id.radioGroup_lowoil);
        electricStart = v.findViewById(R.id.radioGroup_electricStart);
        antilockBreaking = v.findViewById(R.id.radioGroup_antilockbreak);
        return v;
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

            // Keys are read in order, and the first missing one throws JSONException and skips the
            // rest; on a fresh JO nothing is restored.
            displacement.setText(JO.getString("displacement"));
            maxpower.setText(JO.getString("power"));
            setChecked(frontDisc,JO.getBoolean("frontDisk"));
            setChecked(rearDisc,JO.getBoolean("rearDisk"));
            setChecked(tubelessTyres,JO.getBoolean("tubeLess"));
            setChecked(alloyWheels,JO.getBoolean("alloyWheel"));
            // speedometerType is saved as text, so it is turned into a boolean here: "Analogue"
            // checks the first button, anything else the second.
            setChecked(speedometer,(JO.getString("speedometerType").compareToIgnoreCase("Analogue") == 0));
            setChecked(fuelIndicator,JO.getBoolean("lowFuelIndicator"));
            setChecked(oilIndicator,JO.getBoolean("oilIndicator"));
            setChecked(electricStart,JO.getBoolean("electricStart"));
            setChecked(antilockBreaking,JO.getBoolean("abs"));


            // Only displacement is saved with the "-1" marker; power is stored as typed, even when
            // empty, so it needs no blanking.
            clearDeafultValues(displacement);



        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        getSpecificationsData();
    }

    private void clearDeafultValues(TextView tv){
        if((tv.getText().toString().compareToIgnoreCase("-1") == 0))
            tv.setText("");
    }

    @Override
    public void onResponse(String response, String type) {

    }

    @Override
    public void onError(String error, String type) {

    }

    public JSONObject getSpecificationsData(){

        try{

            String displacementStr,powerStr,speedometerStr;
            boolean frontdiskBool,rearDiskBool,tubelessTyresBool,alloyWheelsBool,fuelIndicateBool, oilIndicatorBool, electricStartBool, antilockBreakingBool;



            displacementStr=displacement.getText().toString();
            powerStr=maxpower.getText().toString();

            // No selection reads as "", so the speedometer falls back to "Digital".
            speedometerStr= (getSlectedRadioButtonText(speedometer).compareToIgnoreCase("Analogue")==0)?"Analogue":"Digital";

            // Any text but "yes" (ignoring case), including no selection, counts as false.
            // Example: a checked button labelled "No" gives false, which onResume restores by
            // checking the group's second child.
            frontdiskBool = getSlectedRadioButtonText(frontDisc).compareToIgnoreCase("yes")==0;
            rearDiskBool =  getSlectedRadioButtonText(rearDisc).compareToIgnoreCase("yes")==0;
            tubelessTyresBool = getSlectedRadioButtonText(tubelessTyres).compareToIgnoreCase("yes")==0;
            alloyWheelsBool = getSlectedRadioButtonText(alloyWheels).compareToIgnoreCase("yes")==0;
            fuelIndicateBool = getSlectedRadioButtonText(fuelIndicator).compareToIgnoreCase("yes")==0;
            oilIndicatorBool = getSlectedRadioButtonText(oilIndicator).compareToIgnoreCase("yes")==0;
            electricStartBool = getSlectedRadioButtonText(electricStart).compareToIgnoreCase("yes")==0;
            antilockBreakingBool = getSlectedRadioButtonText(antilockBreaking).compareToIgnoreCase("yes")==0;


            // After clearData has set JO to null, a new object is started here so the puts below
            // succeed.
            if(JO == null)
                JO = new JSONObject();


            if(!displacementStr.isEmpty())
                JO.put("displacement",displacementStr);
            else
                JO.put("displacement","-1");


            JO.put("power",powerStr);
            JO.put("speedometerType",speedometerStr);
            JO.put("frontDisk",frontdiskBool);
            JO.put("rearDisk",rearDiskBool);
            JO.put("tubeLess",tubelessTyresBool);
            JO.put("alloyWheel",alloyWheelsBool);
            JO.put("lowFuelIndicator",fuelIndicateBool);
            JO.put("oilIndicator",oilIndicatorBool);
            JO.put("electricStart",electricStartBool);
            JO.put("abs",antilockBreakingBool);


            return JO;

        }catch (JSONException e){
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            Log.i("!isAllDataValidated", "Specs");
        }
        return null;
    }
    /**
     * When nothing is checked, getCheckedRadioButtonId returns -1 and findViewById returns null;
     * the resulting NullPointerException becomes "". Text is lower-cased before it is returned.
     */
    private  String getSlectedRadioButtonText(RadioGroup radioGroup) {
        try {
            RadioButton rb = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            return rb.getText().toString().toLowerCase();
        } catch (NullPointerException npe) {
            return "";
        }
    }

    /**
     * Expects the first two children to be RadioButtons, the first standing for true and the
     * second for false; checking one unchecks the other within the group.
     */
    private void setChecked(RadioGroup radioGroup,boolean what){
        if(what){
            RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
            rb.setChecked(true);
        }
        else{
            RadioButton rb = (RadioButton) radioGroup.getChildAt(1);
            rb.setChecked(true);
        }
    }
    /**
     * Drops the shared data for every instance, so onResume restores nothing until
     * getSpecificationsData rebuilds JO.
     */
    public void clearData(){
        JO=null;
    }

}
