/*
 * Lists the vehicles a member has put up, fetched over HTTP with Volley, and opens a details
 * screen for the one tapped. onCreate shows a loading dialog, wires the add-vehicle button and
 * calls loaddatagrid, which sends a GET request whose listener turns a JSON array into parallel
 * per-field lists and then attaches a one-column listing_grid adapter. The lists share one index
 * per vehicle, so onItemClick can read every field of a tapped row by the same position and store
 * them through SharedPreferenceHandler before starting vehicle_details. Each outcome of the
 * request closes the loading dialog: an empty list, a parsed list, an unparsable body or a request
 * error.
 */
package com.syvitra.rental.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvitra.R;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.dialog.NoListingDialog;
import com.syvitra.rental.dialog.loading_dialog;
import com.syvitra.rental.recyclerView.listing_grid;
import com.syvitra.rental.utils.ActivityMethods;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own listing_grid adapter, so row taps come back to
 * onItemClick with the row's position.
 */
public class listings extends AppCompatActivity implements listing_grid.ItemClickListener {

    private RecyclerView RV_explore;
    ActivityMethods activityMethods = new ActivityMethods();
    private SharedPreferenceHandler sharedPrefrenceHandler;
    private listing_grid list_grid;
    String member_id;
    loading_dialog load_dialog;
    Button AddVehicle;
    /**
     * Parallel lists with one entry per parsed vehicle, in response order; index k of every list
     * describes the same vehicle, and onItemClick relies on that. They are fields so they outlive
     * the response callback and can be read on a later tap.
     */
    ArrayList<String> vehicle_id = new ArrayList<>();
    ArrayList<String> Number_Array = new ArrayList<>();
    ArrayList<String> Type_Array = new ArrayList<>();
    ArrayList<String> Brand_Array = new ArrayList<>();
    ArrayList<String> Model_Array = new ArrayList<>();
    ArrayList<String> Year_Array = new ArrayList<>();
    ArrayList<String> Displacement_Array = new ArrayList<>();
    ArrayList<String> Power_Array = new ArrayList<>();
    ArrayList<String> Fdisc_Array = new ArrayList<>();
    ArrayList<String> Rdisc_Array = new ArrayList<>();
    ArrayList<String> TubelessTyre_Array = new ArrayList<>();
    ArrayList<String> AlloyWheel_Array = new ArrayList<>();
    ArrayList<String> Speedometer_Array = new ArrayList<>();
    ArrayList<String> FuelIndicator_Array = new ArrayList<>();
    ArrayList<String> OilIndicator_Array = new ArrayList<>();
    ArrayList<String> ElectricStart_Array = new ArrayList<>();
    ArrayList<String> AntiLockBreaking_Array = new ArrayList<>();
    /**
     * Holds the same front-image value that onResponse also puts in its local Image_Array for the
     * adapter's thumbnails.
     */
    ArrayList<String> FrontImage_Array = new ArrayList<>();
    ArrayList<String> BackImage_Array = new ArrayList<>();
    ArrayList<String> LeftImage_Array = new ArrayList<>();
    ArrayList<String> RightImage_Array = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listings);

        RV_explore = findViewById(R.id.explore);

        // Shown before the request is sent and not closable by tapping outside, so the screen
        // waits on the load; every response and error path below dismisses it.
        load_dialog = new loading_dialog(this);
        load_dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets only the dialog's own layout show instead of the
        // default dialog frame.
        load_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        load_dialog.show();

        sharedPrefrenceHandler = new SharedPreferenceHandler(getApplicationContext());
        AddVehicle = findViewById(R.id.button_addVehicle);
        AddVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityMethods.goToActivity(listings.this, com.syvitra.rental.activity.add_vehicle.class);
                // Called right after the start call so the slide animation applies to that
                // activity switch.
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        // The list is loaded once, at creation; returning to this screen does not refetch it.
        loaddatagrid();

    }

    void loaddatagrid() {

        // The vehicle list is requested for the member: the logged-in customer.
        member_id = Member.id(this);

        // The member id is appended as a plain query parameter, so the server filters the list by
        // member.
        String stringurl = "https://rental-api.example/br/apis/update_vehicleList.php?member_id=" + member_id;

        // Volley delivers both the response and the error listener on the main thread, which is
        // why they can dismiss dialogs and touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, stringurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Created fresh per response and handed only to the adapter, so unlike the
                        // field lists they are not reachable from onItemClick.
                        ArrayList<String> Image_Array = new ArrayList<>();
                        ArrayList<String> Lcount_Array = new ArrayList<>();
                        ArrayList<String> RCstatus_Array = new ArrayList<>();

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // An empty array shows NoListingDialog; execution still falls through
                            // to the adapter setup below, which then attaches an adapter with no
                            // rows.
                            if (jsonArray.length() == 0) {
                                load_dialog.dismiss();
                                NoListingDialog noListingDialog = new NoListingDialog(listings.this);
                                noListingDialog.setCanceledOnTouchOutside(false);
                                noListingDialog.show();
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Every getString call comes before any add, so a record
                                    // missing a key throws before anything is appended and is
                                    // skipped whole, keeping all lists the same length. For
                                    // example, with three records where the second lacks v_brand,
                                    // records one and three land at positions 0 and 1 of every
                                    // list.
                                    try {
                                        HashMap<String, String> values = new HashMap<>();
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        // getString throws JSONException when the key is absent;
                                        // numbers and booleans in the JSON are returned as their
                                        // string form.
                                        String vehicle_ID = object.getString("vehicle_id");
                                        String vehicle_F_img = object.getString("v_front_img");
                                        String vehicle_B_img = object.getString("v_back_img");
                                        String vehicle_L_img = object.getString("v_left_img");
                                        String vehicle_R_img = object.getString("v_right_img");
                                        String vehicle_number = object.getString("v_number");
                                        String vehicle_lcount = object.getString("v_lcount");
                                        String vehicle_RCstatus = object.getString("v_rc_status");
                                        String vehicle_brand = object.getString("v_brand");
                                        String vehicle_model = object.getString("v_model");
                                        String vehicle_type = object.getString("v_type");
                                        String vehicle_year = object.getString("v_model_year");
                                        String vehicle_displacement = object.getString("v_displacement");
                                        String vehicle_power = object.getString("v_max_power");
                                        String vehicle_Fdisc = object.getString("v_front_disc");
                                        String vehicle_Rdisc = object.getString("v_rear_disc");
                                        String vehicle_TubeTyre = object.getString("v_tubeless_tyres");
                                        String vehicle_AllowWheel = object.getString("v_alloy_wheels");
                                        String vehicle_Speedo = object.getString("v_speedometer");
                                        String vehicle_FuelIndicator = object.getString("v_low_fuel_indicator");
                                        String vehicle_OilIndicator = object.getString("v_low_oil_indicator");
                                        String vehicle_ElectricStart = object.getString("v_electric_start");
                                        String vehicle_AntiLocking = object.getString("v_antilock_breaking");

                                        // The front image is the one passed to the adapter as each
                                        // row's picture.
                                        Image_Array.add(vehicle_F_img);
                                        Number_Array.add(vehicle_number);
                                        Lcount_Array.add(vehicle_lcount);
                                        vehicle_id.add(vehicle_ID);
                                        RCstatus_Array.add(vehicle_RCstatus);
                                        Type_Array.add(vehicle_type);
                                        Brand_Array.add(vehicle_brand);
                                        Model_Array.add(vehicle_model);
                                        Year_Array.add(vehicle_year);
                                        Displacement_Array.add(vehicle_displacement);
                                        Power_Array.add(vehicle_power);
                                        Fdisc_Array.add(vehicle_Fdisc);
                                        Rdisc_Array.add(vehicle_Rdisc);
                                        TubelessTyre_Array.add(vehicle_TubeTyre);
                                        AlloyWheel_Array.add(vehicle_AllowWheel);
                                        Speedometer_Array.add(vehicle_Speedo);
                                        FuelIndicator_Array.add(vehicle_FuelIndicator);
                                        OilIndicator_Array.add(vehicle_OilIndicator);
                                        ElectricStart_Array.add(vehicle_ElectricStart);
                                        AntiLockBreaking_Array.add(vehicle_AntiLocking);
                                        FrontImage_Array.add(vehicle_F_img);
                                        BackImage_Array.add(vehicle_B_img);
                                        LeftImage_Array.add(vehicle_L_img);
                                        RightImage_Array.add(vehicle_R_img);
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }
                                }
                                // Dismissed only after the whole loop, so the dialog stays up
                                // while records are parsed.
                                load_dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // If the whole response is not a JSON array, the loader is closed and
                            // this toast is shown. The adapter below is still attached, with no rows.
                            load_dialog.dismiss();
                            Toast.makeText(listings.this, "No Data", Toast.LENGTH_SHORT).show();
                        }

                        // A span count of 1 makes the grid a single column, one vehicle per row.
                        GridLayoutManager layoutManager = new GridLayoutManager(listings.this, 1);
                        RV_explore.setLayoutManager(layoutManager);
                        // Row position k of the adapter corresponds to index k of both the local
                        // lists and the field lists, which is what lets onItemClick look up the
                        // rest of the vehicle's data.
                        list_grid = new listing_grid(listings.this, Image_Array, Number_Array, Lcount_Array, RCstatus_Array);
                        // Must be set before taps can arrive; without it row taps would not reach
                        // onItemClick.
                        list_grid.setClickListener(listings.this);
                        RV_explore.setAdapter(list_grid);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as no connection, timeout or an HTTP error status, ends
                // the load here; the toast shows the error's class name and message as produced by
                // toString.
                load_dialog.dismiss();
                Toast.makeText(listings.this, error.toString(), Toast.LENGTH_SHORT).show();

                NetworkResponse errorRes = error.networkResponse;
                String stringData = "";
                // networkResponse is only present when the server actually answered, hence the
                // null check. The body is decoded using the charset from the response headers,
                // falling back to UTF-8, and decoding or JSON failures are only printed.
                if (error instanceof ServerError && errorRes != null) {
                    try {
                        stringData = new String(errorRes.data, HttpHeaderParser.parseCharset(errorRes.headers, "utf-8"));
                        JSONObject jsonArray = new JSONObject(stringData);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        RequestQueue queue = Volley.newRequestQueue(listings.this);
        queue.add(stringRequest);

    }

    @Override
    public void onItemClick(View view, int position, int i) {
        // position comes from the adapter, whose rows were built from lists of the same length as
        // these, so every lookup here is in range for a displayed row.
        String vehicle_ID = vehicle_id.get(position);
        String vehicle_number = Number_Array.get(position);
        String vehicle_type = Type_Array.get(position);
        String vehicle_brand = Brand_Array.get(position);
        String vehicle_model = Model_Array.get(position);
        String vehicle_year = Year_Array.get(position);
        String vehicle_displacement = Displacement_Array.get(position);
        String vehicle_power = Power_Array.get(position);
        String vehicle_Fdisc = Fdisc_Array.get(position);
        String vehicle_Rdisc = Rdisc_Array.get(position);
        String vehicle_TubeTyre = TubelessTyre_Array.get(position);
        String vehicle_AllowWheel = AlloyWheel_Array.get(position);
        String vehicle_Speedo = Speedometer_Array.get(position);
        String vehicle_FuelIndicator = FuelIndicator_Array.get(position);
        String vehicle_OilIndicator = OilIndicator_Array.get(position);
        String vehicle_ElectricStart = ElectricStart_Array.get(position);
        String vehicle_AntiLocking = AntiLockBreaking_Array.get(position);
        String vehicle_F_img = FrontImage_Array.get(position);
        String vehicle_B_img = BackImage_Array.get(position);
        String vehicle_L_img = LeftImage_Array.get(position);
        String vehicle_R_img = RightImage_Array.get(position);

        // The tapped vehicle is saved in four groups, ID, general details, specifications and
        // images, each through a fresh sharedPreferenceValues with only that group's fields filled
        // in.
        sharedPreferenceValues vehicle_ID_values = new sharedPreferenceValues();
        vehicle_ID_values.vehicle_ID = vehicle_ID;
        sharedPrefrenceHandler.saveVID(vehicle_ID_values);

        sharedPreferenceValues vehicle_details = new sharedPreferenceValues();
        vehicle_details.vehicle_number = vehicle_number;
        vehicle_details.vehicle_type = vehicle_type;
        vehicle_details.vehicle_brand = vehicle_brand;
        vehicle_details.vehicle_model = vehicle_model;
        vehicle_details.vehicle_year = vehicle_year;
        sharedPrefrenceHandler.saveVGeneraldetails(vehicle_details);

        sharedPreferenceValues vehicle_specification_details = new sharedPreferenceValues();
        vehicle_specification_details.vehicle_displacement = vehicle_displacement;
        vehicle_specification_details.vehicle_power = vehicle_power;
        vehicle_specification_details.vehicle_front_disc = vehicle_Fdisc;
        vehicle_specification_details.vehicle_rear_disc = vehicle_Rdisc;
        vehicle_specification_details.vehicle_tubeless_tyres = vehicle_TubeTyre;
        vehicle_specification_details.vehicle_alloy_wheels = vehicle_AllowWheel;
        vehicle_specification_details.vehicle_speedometer = vehicle_Speedo;
        vehicle_specification_details.vehicle_lowfuel_indicator = vehicle_FuelIndicator;
        vehicle_specification_details.vehicle_lowoil_indicator = vehicle_OilIndicator;
        vehicle_specification_details.vehicle_electric_start = vehicle_ElectricStart;
        vehicle_specification_details.vehicle_antilock_breaking = vehicle_AntiLocking;
        sharedPrefrenceHandler.saveVSpecificationdetails(vehicle_specification_details);

        sharedPreferenceValues image_details = new sharedPreferenceValues();
        image_details.vehicle_f_img = vehicle_F_img;
        image_details.vehicle_b_img = vehicle_B_img;
        image_details.vehicle_l_img = vehicle_L_img;
        image_details.vehicle_r_img = vehicle_R_img;
        sharedPrefrenceHandler.saveVImagedetails(image_details);

        // Started only after all four saves, so the stored values are already written by the time
        // the details screen is launched.
        activityMethods.goToActivity(this, com.syvitra.rental.activity.vehicle_details.class);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routing the back key through onBackPressed gives it the same finish and reverse slide as
        // the system back action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // After finishing, the left-sliding animation reverses the right-to-left slide used when
        // screens are opened from here.
        super.onBackPressed();
        Log.v("Log Back Pressed", "Back button pressed Registration Page");
        this.finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
