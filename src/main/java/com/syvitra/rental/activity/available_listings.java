/*
 * Shows a two-column grid of the rental listings saved in shared preferences and records the
 * user's pick. On each resume it clears a set of parallel lists, parses the stored JSON array into
 * them (one entry per listing, all at the same index), and binds a grid adapter to the front
 * image, brand, model and a fixed quantity. If the array is empty, a dialog is shown instead of
 * any cards. A tap on a card reads every list at the tapped position and writes those values back
 * to shared preferences in five groups. The network callbacks are registered but have empty
 * bodies.
 */
package com.syvitra.rental.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.R;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.dialog.NoListingDialog;
import com.syvitra.rental.dialog.loading_dialog;
import com.syvitra.rental.networkConnection.ApiCallHandler;
import com.syvitra.rental.networkConnection.ApiResponseListener;
import com.syvitra.rental.recyclerView.avaiable_list_grid;
import com.syvitra.rental.utils.ActivityMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the response listener for the API handler it creates and as the click listener for the
 * grid adapter. The field lists below are only filled in onResume and only read in onItemClick.
 */
public class available_listings extends AppCompatActivity implements ApiResponseListener, avaiable_list_grid.ItemClickListener {
    /**
     * Raw JSON text read from shared preferences on each resume. It is expected to be a JSON array
     * of listing objects.
     */
    String Available_Listing;
    private ApiCallHandler apiCallHandler;
    /**
     * Progress dialog that is dismissed once parsing finishes or when the listing array turns out
     * to be empty.
     */
    loading_dialog load_dialog;
    private SharedPreferenceHandler sharedPrefrenceHandler;
    private RecyclerView RV_explore;
    private avaiable_list_grid list_grid;

    //Arrays****************
    ArrayList<String> listing_id = new ArrayList<>();
    /**
     * Listing-level columns. Each list holds one entry per successfully parsed listing, so index i
     * in every list describes the same listing as grid position i.
     */
    ArrayList<String> listing_title_Array = new ArrayList<>();
    ArrayList<String> listing_about_Array = new ArrayList<>();
    ArrayList<String> listing_ploc_Array = new ArrayList<>();
    ArrayList<String> listing_dloc_Array = new ArrayList<>();
    ArrayList<String> Number_Array = new ArrayList<>();

    /**
     * Vehicle columns, kept at the same indices as the listing columns above. vehicle_id holds the
     * value of "listed_vehicle".
     */
    ArrayList<String> vehicle_id = new ArrayList<>();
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
     * Image columns for the four vehicle views. The front image is also passed separately to the
     * grid adapter.
     */
    ArrayList<String> FrontImage_Array = new ArrayList<>();
    ArrayList<String> BackImage_Array = new ArrayList<>();
    ArrayList<String> LeftImage_Array = new ArrayList<>();
    ArrayList<String> RightImage_Array = new ArrayList<>();
    ArrayList<String> RCStatus_Array = new ArrayList<>();

    ActivityMethods activityMethods = new ActivityMethods();
    /**
     * Only wires up the UI and helpers here. Loading the data is left to onResume so that it
     * repeats every time the screen comes back into view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_listings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The activity is passed twice, as context and as the ApiResponseListener that receives
        // onResponse and onError.
        apiCallHandler = new ApiCallHandler(this, this);

        sharedPrefrenceHandler = new SharedPreferenceHandler(getApplicationContext());
        load_dialog = new loading_dialog(this);
        RV_explore = (RecyclerView) findViewById(R.id.explore);
    }
    /**
     * Rebuilds the whole grid from shared preferences each time the activity resumes, so changes
     * saved elsewhere show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps the lists from piling up duplicates across resumes. Without it, a
        // second resume would append the same listings again and grid positions would no longer
        // line up with the data.
        listing_id.clear(); listing_title_Array.clear(); listing_about_Array.clear(); listing_ploc_Array.clear(); listing_dloc_Array.clear(); Number_Array.clear();
        vehicle_id.clear(); Type_Array.clear(); Brand_Array.clear(); Model_Array.clear(); Year_Array.clear(); Displacement_Array.clear(); Power_Array.clear();
        Fdisc_Array.clear(); Rdisc_Array.clear(); TubelessTyre_Array.clear(); AlloyWheel_Array.clear(); Speedometer_Array.clear(); FuelIndicator_Array.clear();
        OilIndicator_Array.clear(); ElectricStart_Array.clear(); AntiLockBreaking_Array.clear();
        FrontImage_Array.clear(); BackImage_Array.clear(); LeftImage_Array.clear(); RightImage_Array.clear(); RCStatus_Array.clear();

        Available_Listing = sharedPrefrenceHandler.readavailableList().available_list;
        // These three lists exist only for the adapter. They are local, so each resume passes the
        // adapter fresh lists.
        ArrayList<String> Image_Array = new ArrayList<>();
        ArrayList<String> Title_Array = new ArrayList<>();
        ArrayList<String> Quantity_Array = new ArrayList<>();
        try {
            // Throws JSONException if the stored text is not a JSON array. That case is handled by
            // the outer catch, which shows a "No Data" toast.
            JSONArray jsonArray = new JSONArray(Available_Listing);
            // With an empty array nothing is parsed. The loading dialog is closed and a no-listing
            // dialog is shown, while the grid below is still set up with empty lists.
            if(jsonArray.length() == 0) {
                load_dialog.dismiss();
                NoListingDialog cdd=new NoListingDialog(available_listings.this);
                // Keeps the no-listing dialog open when the user touches outside it, so it has to
                // be dismissed through its own controls.
                cdd.setCanceledOnTouchOutside(false);
                cdd.show();
            }else {
                // Uses one inner try per element, so a bad element skips only itself and the loop
                // moves on to the next one.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, String> Map = new HashMap<>();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = jsonArray.getJSONObject(i);

                        // Every field is read before anything is added to a list. If any key is
                        // missing, getString throws here and none of this listing's values reach
                        // any list, which keeps all the lists the same length. Example: with two
                        // objects where the second lacks "v_brand", every list ends up with size 1
                        // and the grid shows one card.
                        String listing_ID = jsonObject.getString("listing_id");
                        String listing_title = jsonObject.getString("listing_title");
                        String listing_about = jsonObject.getString("listing_about");
                        String listing_ploc = jsonObject.getString("listing_pickup_location");
                        String listing_dloc = jsonObject.getString("listing_drop_location");
                        String listed_vehicle = jsonObject.getString("listed_vehicle");

                        String Number = jsonObject.getString("v_number");
                        String Front_Image = jsonObject.getString("v_front_img");
                        String Back_Image = jsonObject.getString("v_back_img");
                        String Left_Image = jsonObject.getString("v_left_img");
                        String Right_Image = jsonObject.getString("v_right_img");

                        String Brand = jsonObject.getString("v_brand");
                        String Model = jsonObject.getString("v_model");
                        String Type = jsonObject.getString("v_type");
                        String Year = jsonObject.getString("v_model_year");
                        String Displacement = jsonObject.getString("v_displacement");
                        String Power = jsonObject.getString("v_max_power");
                        String Fdisc = jsonObject.getString("v_front_disc");
                        String Rdisc = jsonObject.getString("v_rear_disc");
                        String TubelessTyre = jsonObject.getString("v_tubeless_tyres");
                        String AlloyWheel = jsonObject.getString("v_alloy_wheels");
                        String Speedometer = jsonObject.getString("v_speedometer");
                        String FuelIndicator = jsonObject.getString("v_low_fuel_indicator");
                        String OilIndicator = jsonObject.getString("v_low_oil_indicator");
                        String ElectricStart = jsonObject.getString("v_electric_start");
                        String AntiLockBreaking = jsonObject.getString("v_antilock_breaking");

                        listing_id.add(listing_ID);
                        listing_title_Array.add(listing_title);
                        listing_about_Array.add(listing_about);
                        listing_ploc_Array.add(listing_ploc);
                        listing_dloc_Array.add(listing_dloc);
                        Number_Array.add(Number);
                        // The front image goes into both Image_Array (for the adapter) and
                        // FrontImage_Array (for onItemClick).
                        Image_Array.add(Front_Image);

                        vehicle_id.add(listed_vehicle);
                        // Every card gets the constant quantity "5" rather than a value from the
                        // JSON.
                        Quantity_Array.add("5");


                        Type_Array.add(Type);
                        Brand_Array.add(Brand);
                        Model_Array.add(Model);
                        Year_Array.add(Year);
                        Displacement_Array.add(Displacement);
                        Power_Array.add(Power);
                        Fdisc_Array.add(Fdisc);
                        Rdisc_Array.add(Rdisc);
                        TubelessTyre_Array.add(TubelessTyre);
                        AlloyWheel_Array.add(AlloyWheel);
                        Speedometer_Array.add(Speedometer);
                        FuelIndicator_Array.add(FuelIndicator);
                        OilIndicator_Array.add(OilIndicator);
                        ElectricStart_Array.add(ElectricStart);
                        AntiLockBreaking_Array.add(AntiLockBreaking);

                        FrontImage_Array.add(Front_Image);
                        BackImage_Array.add(Back_Image);
                        LeftImage_Array.add(Left_Image);
                        RightImage_Array.add(Right_Image);



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after the loop ends, even if some elements were skipped.
                load_dialog.dismiss();
            }
        } catch (JSONException e) {
            Toast.makeText(this, "No Data", Toast.LENGTH_SHORT).show();
        }
        // Two columns, so the cards fill row by row. Example: 5 listings give 3 rows, with the
        // last row holding one card.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        RV_explore.setLayoutManager(gridLayoutManager);

        // Brand_Array and Model_Array are the same objects the activity indexes in onItemClick, so
        // adapter position and list index match.
        list_grid = new avaiable_list_grid(this, Image_Array, Brand_Array, Model_Array, Quantity_Array);
        list_grid.setClickListener(this);
        RV_explore.setAdapter(list_grid);
    }

    /**
     * Copies every stored column at the tapped position into shared preferences. The Key argument
     * is not used.
     */
    @Override
    public void onItemClick(View view, int position, int Key) {
        // The position must be a valid index into the lists. This holds because the adapter was
        // built from lists that are all the same length.
        String listing_ID = listing_id.get(position);
        String listing_title = listing_title_Array.get(position);
        String listing_about = listing_about_Array.get(position);
        String listing_ploc = listing_ploc_Array.get(position);
        String listing_dloc = listing_dloc_Array.get(position);
        String vehicle_ID = vehicle_id.get(position);
        String vehicle_number = Number_Array.get(position);
        String vehicle_type = Type_Array.get(position);
        String vehicle_brand = Brand_Array.get(position);
        String vehicle_model = Model_Array.get(position);
        String vehicle_year = Year_Array.get(position);
        String vehicle_displacement = Displacement_Array.get(position);
        String vehicle_power = Power_Array.get(position);
        String vehicle_front_disc = Fdisc_Array.get(position);
        String vehicle_rear_disc = Rdisc_Array.get(position);
        String vehicle_tubeless_tyres = TubelessTyre_Array.get(position);
        String vehicle_alloy_wheels = AlloyWheel_Array.get(position);
        String vehicle_speedometer = Speedometer_Array.get(position);
        String vehicle_lowfuel_indicator  = FuelIndicator_Array.get(position);
        String vehicle_lowoil_indicator  = OilIndicator_Array.get(position);
        String vehicle_electric_start = ElectricStart_Array.get(position);
        String vehicle_antilock_breaking = AntiLockBreaking_Array.get(position);
        String Front_Image  = FrontImage_Array.get(position);
        String Back_Image = BackImage_Array.get(position);
        String Left_Image = LeftImage_Array.get(position);
        String Right_Image = RightImage_Array.get(position);

        // The selection is written as five separate sharedPreferenceValues objects, each passed to
        // its own save method: listing details, vehicle id, general vehicle details,
        // specifications and images.
        sharedPreferenceValues obj_listingdetails = new sharedPreferenceValues();
        obj_listingdetails.listing_ID = listing_ID;
        obj_listingdetails.listing_title = listing_title;
        obj_listingdetails.listing_about = listing_about;
        obj_listingdetails.listing_ploc = listing_ploc;
        obj_listingdetails.listing_dloc = listing_dloc;
        sharedPrefrenceHandler.saveListingDetails(obj_listingdetails);
        sharedPreferenceValues obj_vehicleid = new sharedPreferenceValues();
        obj_vehicleid.vehicle_ID = vehicle_ID;
        sharedPrefrenceHandler.saveVID(obj_vehicleid);
        sharedPreferenceValues obj_vGeneralDetails = new sharedPreferenceValues();
        obj_vGeneralDetails.vehicle_number = vehicle_number;
        obj_vGeneralDetails.vehicle_type = vehicle_type;
        obj_vGeneralDetails.vehicle_brand = vehicle_brand;
        obj_vGeneralDetails.vehicle_model = vehicle_model;
        obj_vGeneralDetails.vehicle_year = vehicle_year;
        sharedPrefrenceHandler.saveVGeneraldetails(obj_vGeneralDetails);
        sharedPreferenceValues obj_vSpecificationDetails = new sharedPreferenceValues();
        obj_vSpecificationDetails.vehicle_displacement = vehicle_displacement;
        obj_vSpecificationDetails.vehicle_power = vehicle_power;
        obj_vSpecificationDetails.vehicle_front_disc = vehicle_front_disc;
        obj_vSpecificationDetails.vehicle_rear_disc = vehicle_rear_disc;
        obj_vSpecificationDetails.vehicle_tubeless_tyres = vehicle_tubeless_tyres;
        obj_vSpecificationDetails.vehicle_alloy_wheels = vehicle_alloy_wheels;
        obj_vSpecificationDetails.vehicle_speedometer = vehicle_speedometer;
        obj_vSpecificationDetails.vehicle_lowfuel_indicator = vehicle_lowfuel_indicator;
        obj_vSpecificationDetails.vehicle_lowoil_indicator = vehicle_lowoil_indicator;
        obj_vSpecificationDetails.vehicle_electric_start = vehicle_electric_start;
        obj_vSpecificationDetails.vehicle_antilock_breaking = vehicle_antilock_breaking;
        sharedPrefrenceHandler.saveVSpecificationdetails(obj_vSpecificationDetails);
        sharedPreferenceValues obj_vImageDetails = new sharedPreferenceValues();
        obj_vImageDetails.vehicle_f_img = Front_Image;
        obj_vImageDetails.vehicle_b_img = Back_Image;
        obj_vImageDetails.vehicle_l_img = Left_Image;
        obj_vImageDetails.vehicle_r_img = Right_Image;
        sharedPrefrenceHandler.saveVImagedetails(obj_vImageDetails);
        // Sets the slide-in-from-right animation for the next activity transition. This method
        // does not start an activity itself.
        overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
    }


    /**
     * On the back key it runs onBackPressed, then still passes the event on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed();
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Logs the press, finishes the activity and uses the reverse slide (from left) for the exit
     * animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.v("Log Back Pressed", "Back button pressed Registration Page");
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
    /**
     * The handler created in onCreate reports to this listener, but results and errors are ignored
     * here.
     */
    @Override
    public void onResponse(String key_requesttype, String response) {
    }

    @Override
    public void onError(String key_requesttype, String response) {

    }

}
