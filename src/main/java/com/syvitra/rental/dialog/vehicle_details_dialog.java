/*
 * Shows the stored specifications of the member's current vehicle and offers to edit them.
 * onCreate reads the member ID and a sharedPreferenceValues snapshot from SharedPreferenceHandler,
 * copies the vehicle fields into this object and writes the eleven feature values into text views.
 * The update button opens add_vehicle with a slide transition and the close button goes back;
 * either click ends in dismiss. Values are read once when the dialog is created, so each instance
 * shows what was stored at that moment.
 */
package com.syvitra.rental.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syvitra.R;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.activity.add_vehicle;
import com.syvitra.rental.utils.ActivityMethods;

public class vehicle_details_dialog extends Dialog implements View.OnClickListener {

    /**
     * Created in onCreate with the application context, so it does not hold the activity.
     */
    private SharedPreferenceHandler sharedPrefrenceHandler;
    public Activity c;
    public Dialog d;
    public Button yes, no;
    String member_id;
    /**
     * Filled from readVehicleDetails in onCreate. Only the feature values from vdisplacement to
     * vantilockbreaking are put into views. The ID, type, brand, model, year, number and image
     * fields are kept on the object.
     */
    String vid, vtype, vbrand, vmodel, vyear, vnumber, vdisplacement, vpower, vfront,
            vrear, vtubeless, valloy, vspeedometer, vfuelindicator, voilindicator, velectricstart, vantilockbreaking,vfrontimg,vbackimg,vleftimg,vrightimg;

    /**
     * One view per feature value, filled in the same order as the fields declared above.
     */
    TextView displacement,power,fdisc,rdisc,tubeless_tyre,alloy_wheel,speedometer,lowFuel,lowOil,electricStart,antilock;


    ActivityMethods activityMethods = new ActivityMethods();
    public vehicle_details_dialog(Activity c) {
        super(c);
        this.c = c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vehicle_details);
        sharedPrefrenceHandler = new SharedPreferenceHandler(c.getApplicationContext());

        displacement = findViewById(R.id.textview_displacement);
        power=findViewById(R.id.textview_power);
        fdisc=findViewById(R.id.textview_fdisc);
        rdisc=findViewById(R.id.textview_rdisc);
        tubeless_tyre=findViewById(R.id.textview_tubelesstyre);
        alloy_wheel=findViewById(R.id.textview_alloywheel);
        speedometer=findViewById(R.id.textview_speedometer);
        lowFuel=findViewById(R.id.textview_fuelindicator);
        lowOil=findViewById(R.id.textview_oilindicator);
        electricStart=findViewById(R.id.textview_electricStart);
        antilock=findViewById(R.id.textview_antilock);
        yes = (Button) findViewById(R.id.button_updateDetails);
        no = (Button) findViewById(R.id.button_close);
        member_id = sharedPrefrenceHandler.readProfileDetails().Member_ID;
        // A single read gives every vehicle field. They are copied one by one into this dialog's
        // fields below.
        sharedPreferenceValues sharedvehicleValues = sharedPrefrenceHandler.readVehicleDetails();
        vid = sharedvehicleValues.vehicle_ID;
        vtype = sharedvehicleValues.vehicle_type;
        vbrand = sharedvehicleValues.vehicle_brand;
        vmodel = sharedvehicleValues.vehicle_model;
        vyear = sharedvehicleValues.vehicle_year;
        vnumber = sharedvehicleValues.vehicle_number;
        vdisplacement = sharedvehicleValues.vehicle_displacement;
        vpower = sharedvehicleValues.vehicle_power;
        vfront = sharedvehicleValues.vehicle_front_disc;
        vrear = sharedvehicleValues.vehicle_rear_disc;
        vtubeless = sharedvehicleValues.vehicle_tubeless_tyres;
        valloy = sharedvehicleValues.vehicle_alloy_wheels;
        vspeedometer = sharedvehicleValues.vehicle_speedometer;
        vfuelindicator = sharedvehicleValues.vehicle_lowfuel_indicator;
        voilindicator = sharedvehicleValues.vehicle_lowoil_indicator;
        velectricstart = sharedvehicleValues.vehicle_electric_start;
        vantilockbreaking = sharedvehicleValues.vehicle_antilock_breaking;
        vfrontimg=sharedvehicleValues.vehicle_f_img;
        vbackimg=sharedvehicleValues.vehicle_b_img;
        vleftimg=sharedvehicleValues.vehicle_l_img;
        vrightimg=sharedvehicleValues.vehicle_r_img;
        // Each view gets the stored string exactly as saved, with no formatting or defaults added.
        displacement.setText(vdisplacement);
        power.setText(vpower);
        fdisc.setText(vfront);
        rdisc.setText(vrear);
        tubeless_tyre.setText(vtubeless);
        alloy_wheel.setText(valloy);
        speedometer.setText(vspeedometer);
        lowFuel.setText(vfuelindicator);
        lowOil.setText(voilindicator);
        electricStart.setText(velectricstart);
        antilock.setText(vantilockbreaking);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int i =v.getId();
        switch (i){
            case R.id.button_updateDetails:
                // Passes the host activity and the add_vehicle class to ActivityMethods. The
                // overridePendingTransition call right after applies the slide-from-right
                // animation to that screen change.
                activityMethods.goToActivity(c, add_vehicle.class);
                c.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            case R.id.button_close:
                // onBackPressed already dismisses, and the dismiss after the switch runs as well.
                onBackPressed();
                break;
        }
        // Runs for every click, so the dialog also closes after add_vehicle has been started.
        dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();

        }
        return super.onKeyDown(keyCode, event);
    }

}
