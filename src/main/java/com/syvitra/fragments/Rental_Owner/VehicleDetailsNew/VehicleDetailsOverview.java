/*
 * Collects a vehicle's type, brand, model, manufacture year and number, and keeps them in a static
 * JSONObject that all instances share, so values survive pausing, recreation and tab switches.
 * Type comes from a fixed three-item popup. The brand and model popups are filled from brand data
 * read through SharedPreferencesHandler for the chosen type, so choices cascade: a new type clears
 * brand and model, and a new brand clears model. onPause writes the five fields into JO via
 * getOverviewData, using "-1" for empty ones. onResume writes them back to the views and blanks
 * any "-1".
 */
package com.syvitra.fragments.Rental_Owner.VehicleDetailsNew;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.syvitra.R;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.rental.dialog.loading_dialog;
import com.syvitra.rental.networkConnection.ApiCallHandler;
import com.syvitra.rental.networkConnection.ApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDetailsOverview extends Fragment implements ApiResponseListener {

    TextView vehicle_type,vehicle_brand,vehicle_model;
    EditText vehicle_year,vehicle_number;
    loading_dialog load_dialog;
    private ApiCallHandler apiCallHandler;
    private static VehicleDetailsOverview mThis;
    /**
     * Static, so the five saved fields outlive any single fragment object; getNewInstance is the
     * only place it is replaced.
     */
    private static JSONObject JO = new JSONObject();

    public VehicleDetailsOverview(){

    }

    //SINGLETON PATTERN
    public static VehicleDetailsOverview getInstance(){

        // Reuses the current fragment and whatever JO holds; only the first call creates one.
        if(mThis == null){
            mThis = new VehicleDetailsOverview();
        }

        return mThis;
    }


    //Create A NEW INSTANCE FROM SCRATCH...
    public static VehicleDetailsOverview getNewInstance(){
        // A fresh JO is created along with the fragment, so its first onResume finds no keys and
        // leaves the form blank.
        mThis = new VehicleDetailsOverview();
        JO = new JSONObject();
       return mThis;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_general, container, false);
        vehicle_type = v.findViewById(R.id.textview_vtype);
        vehicle_brand = v.findViewById(R.id.textview_vbrand);
        vehicle_model = v.findViewById(R.id.textview_vmodel);
        vehicle_year = v.findViewById(R.id.edit_text_vmyear);
        vehicle_number = v.findViewById(R.id.edit_text_vnumber);
        apiCallHandler = new ApiCallHandler(getActivity(), this);
        load_dialog = new loading_dialog(getActivity());


        vehicle_type.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // These titles must match the type names that inflateBrands compares against
                // ("car", "motorcycle", "scooter", ignoring case), or the brand popup stays empty.
                PopupMenu menu = new PopupMenu(getActivity(), vehicle_type);
                menu.getMenu().add("Car");
                menu.getMenu().add("Motorcycle");
                menu.getMenu().add("Scooter");
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // A brand and model chosen for the old type no longer apply, so both are
                        // emptied and their hints restored.
                        vehicle_type.setText(menuItem.getTitle());
                        vehicle_brand.setText("");
                        vehicle_model.setText("");
                        vehicle_brand.setHint("Select Vehicle Brand");
                        vehicle_model.setHint("Select Vehicle Model");
                        return true;
                    }
                });
                menu.show();


            }
        });
        vehicle_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu menu = new PopupMenu(getActivity(), vehicle_brand);

                // The menu is filled each time the popup opens, so it follows the type currently
                // shown.
                inflateBrands(menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        vehicle_brand.setText(menuItem.getTitle());
                        // A model belongs to one brand, so choosing a new brand clears it.
                        vehicle_model.setText("");
                        vehicle_model.setHint("Select Vehicle Model");

                        return true;
                    }
                });
                menu.show();


            }
        });
        vehicle_model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu menu = new PopupMenu(getActivity(), vehicle_model);

                // Lists the models of the brand currently shown; with no brand, or one that
                // matches nothing, the menu is empty.
                inflateBrandVehicles(menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        vehicle_model.setText(menuItem.getTitle());
                        return true;
                    }
                });
                menu.show();


            }
        });


        return v;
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
        getOverviewData();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.i("lifeCycle", "onResume" + JO.toString());
            // On a fresh JO the first getString throws JSONException, so no field is set; more
            // generally, any missing key skips the lines after it.
            vehicle_type.setText(JO.getString("vehicleType"));
            vehicle_brand.setText(JO.getString("vehicleBrand"));
            vehicle_model.setText(JO.getString("vehicleModel"));
            vehicle_year.setText(JO.getString("manufactureYear"));
            vehicle_number.setText(JO.getString("vehicleNumber"));

            // Empty fields are saved as "-1"; blanking them lets each view show its hint instead.
            // Example: an untouched year, saved as "-1", comes back empty.
            clearDeafultValues(vehicle_type);
            clearDeafultValues(vehicle_brand);
            clearDeafultValues(vehicle_model);
            clearDeafultValues(vehicle_year);
            clearDeafultValues(vehicle_number);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.i("lifeCycle", "onResume JO NULL");
        }

    }
    /**
     * Only text equal to "-1" (ignoring case) is cleared; anything else, such as "-10", stays as
     * it is.
     */
    private void clearDeafultValues(TextView tv) {
        if (tv.getText().toString().compareToIgnoreCase("-1") == 0)
            tv.setText("");
    }
    @Override
    public void onResponse(String response, String type) {

    }

    @Override
    public void onError(String error, String type) {

    }

    public JSONObject getOverviewData(){
        // Recreated if null, so the puts below have a target.
        if(JO == null){
            JO = new JSONObject();
        }

        try {

            String type, brand, model, year, vno;

            // Reading views that are not yet created throws NullPointerException, which is caught
            // below and makes the method return null.
            type = vehicle_type.getText().toString();
            brand = vehicle_brand.getText().toString();
            model = vehicle_model.getText().toString();
            year = vehicle_year.getText().toString();
            vno = vehicle_number.getText().toString();

            // Each empty field is stored as "-1" rather than left out, so after a successful call
            // JO has all five keys and onResume can read them without a JSONException.
            if(!type.isEmpty())
                JO.put("vehicleType",type);
            else
                JO.put("vehicleType","-1");

            if(!brand.isEmpty())
                JO.put("vehicleBrand",brand);
            else
                JO.put("vehicleBrand","-1");

            if(!model.isEmpty())
                JO.put("vehicleModel",model);
            else
                JO.put("vehicleModel","-1");


            if(!year.isEmpty())
                JO.put("manufactureYear",year);
            else
                JO.put("manufactureYear","-1");


            if(!vno.isEmpty())
                JO.put("vehicleNumber",vno);
            else
                JO.put("vehicleNumber","-1");

            // The caller gets the shared static JO itself, so later saves from the form change the
            // object it holds.
            return JO;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.i("!isAllDataValidated", "Overview");
        }
        return null;
    }



    private void inflateBrands(Menu menu) {
        String type = vehicle_type.getText().toString().toLowerCase();
        try {
            JSONArray array = new JSONArray();
            // Maps the type to a key in the stored brand data: car reads "vehicleBrands",
            // motorcycle "motorcycleBrands", scooter "scooterBrands". For any other type, an empty
            // one included, array stays the empty array created above and no items are added.
            if (type.compareToIgnoreCase("car") == 0)
                array = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles().getJSONArray("vehicleBrands");
            else if (type.compareToIgnoreCase("motorcycle") == 0)
                array = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles().getJSONArray("motorcycleBrands");
            else if (type.compareToIgnoreCase("scooter") == 0)
                array = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles().getJSONArray("scooterBrands");

            // Each entry's "brandName" becomes one menu item; a missing entry or key throws
            // JSONException and stops the loop, keeping items already added.
            for (int i = 0; i < array.length(); i++)
                menu.add(array.getJSONObject(i).getString("brandName"));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Caught so the popup still opens, possibly with few or no items.
            e.printStackTrace();
        }

    }

    private void inflateBrandVehicles(Menu menu) {
        String type = vehicle_type.getText().toString().toLowerCase();
        String brand = vehicle_brand.getText().toString().toLowerCase();

        try {
            // Uses the same type-to-key mapping as inflateBrands.
            JSONArray array = new JSONArray();
            JSONArray jsonArray;
            if (type.compareToIgnoreCase("car") == 0)
                array = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles().getJSONArray("vehicleBrands");
            else if (type.compareToIgnoreCase("motorcycle") == 0)
                array = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles().getJSONArray("motorcycleBrands");
            else if (type.compareToIgnoreCase("scooter") == 0)
                array = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles().getJSONArray("scooterBrands");


            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                // The brand is matched by name, ignoring case, and every matching entry adds its
                // models. Example: brand text "abc" matches brandName "ABC" and adds each
                // "vehicleName" in that entry's "brandVehicles".
                if (brand.compareToIgnoreCase(jo.getString("brandName")) == 0) {

                    jsonArray = jo.getJSONArray("brandVehicles");
                    for (int j = 0; j < jsonArray.length(); j++)
                        menu.add(jsonArray.getJSONObject(j).getString("vehicleName"));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }



}
