/*
 * Collects a vehicle's type, brand, model, manufacture year and registration number, and keeps
 * them across the fragment's pause and resume. Type, brand and model are chosen from popup menus.
 * Each choice clears the ones that depend on it, and the brand and model menus are built from the
 * brands-and-vehicles JSON returned by SharedPreferencesHandler for the current type and brand. On
 * pause, getOverviewData copies all five fields into the static JSONObject JO, storing "-1" for
 * any that is empty. onResume writes them back into the views, and clearDeafultValues turns each
 * "-1" back into an empty field so its hint shows.
 */
package com.syvitra.fragments.Rental_Lister_V2;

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

/**
 * A simple {@link Fragment} subclass.
 */
public class VehicleOverview extends Fragment implements ApiResponseListener {

    /**
     * Type, brand and model are filled only from the popups in onCreateView; year and number are
     * typed by the user.
     */
    TextView vehicle_type;
    TextView vehicle_brand;
    TextView vehicle_model;
    EditText vehicle_year;
    EditText vehicle_number;

    private ApiCallHandler apiCallHandler;

    loading_dialog load_dialog;
    private static VehicleOverview mThis = null;

    /**
     * Static, so its five keys ("vehicleType", "vehicleBrand", "vehicleModel", "manufactureYear",
     * "vehicleNumber") survive new instances; each holds the field text or "-1" when that field
     * was empty.
     */
    private static JSONObject JO = new JSONObject();

    public VehicleOverview() {
        Log.i("validateCreate"," new copy ");
    }
    /**
     * Returns the cached fragment, creating it on the first call; the entered data lives in the
     * static JO either way.
     */
    public static VehicleOverview getInstance()
    {
            if(mThis == null)
            {
                mThis = new VehicleOverview();
                Log.i("validateCreate"," null ");
            }
            else {
                Log.i("validateCreate"," old copy ");

            }
        return mThis;
    }

    /**
     * Always replaces the cached fragment but keeps JO, so the new instance shows the previous
     * entries once resumed.
     */
    public static VehicleOverview getNewInstance()
    {

        mThis = new VehicleOverview();

        return mThis;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get Bundle Object
        Bundle bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_general, container, false);
        vehicle_type =  view.findViewById(R.id.textview_vtype);
        vehicle_brand =  view.findViewById(R.id.textview_vbrand);
        vehicle_model =  view.findViewById(R.id.textview_vmodel);
        vehicle_year =  view.findViewById(R.id.edit_text_vmyear);
        vehicle_number =  view.findViewById(R.id.edit_text_vnumber);
        apiCallHandler = new ApiCallHandler(getActivity(),this);
        load_dialog = new loading_dialog(getActivity());

        //Type Selection
        vehicle_type.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {

                // The three titles must match, ignoring case, the "car", "motorcycle" and
                // "scooter" checks in inflateBrands and inflateBrandVehicles; any other title
                // would give empty brand and model menus.
                PopupMenu popup =new PopupMenu(getActivity(),vehicle_type);
                popup.getMenu().add("Car");
                popup.getMenu().add("Motorcycle");
                popup.getMenu().add("Scooter");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Brand and model lists depend on the type, so a new type clears both and
                        // shows their hints again.
                        vehicle_type.setText(menuItem.getTitle());
                        vehicle_brand.setText("");
                        vehicle_model.setText("");
                        vehicle_brand.setHint("Select Vehicle Brand");
                        vehicle_model.setHint("Select Vehicle Model");

                        return true;
                    }
                });
                popup.show();
            }
        });

        //Brand Selection
        vehicle_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup =new PopupMenu(getActivity(),vehicle_brand);
                // Built from the type text at the moment of the tap; with no type chosen, the menu
                // opens with no items.
                inflateBrands(popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        vehicle_brand.setText(menuItem.getTitle());
                        // The model list depends on the brand, so the model is cleared whenever
                        // the brand changes.
                        vehicle_model.setText("");
                        vehicle_model.setHint("Select Vehicle Model");

                        return true;
                    }
                });
                popup.show();

            }
        });

        //Model Selection
        vehicle_model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup =new PopupMenu(getActivity(),vehicle_model);
                // Filled from the models of the currently selected type and brand.
                inflateBrandVehicles(popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        vehicle_model.setText(menuItem.getTitle());

                        return true;
                    }
                });
                popup.show();

            }
        });

        return view;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("lifeCycle","onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("lifeCycle","onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("lifeCycle","onPause");

        // Snapshots the five fields into JO so onResume can put them back when the view is
        // rebuilt.
        getOverviewData();
    }

    @Override
    public void onResume() {
        super.onResume();

        try
        {
            Log.i("validate-resume",""+JO.toString());
            // Before the first pause JO has no "vehicleType", so getString throws a JSONException
            // here and no field is set. getOverviewData always writes all five keys, so after it
            // has run every lookup succeeds.
            vehicle_type.setText(JO.getString("vehicleType"));
            vehicle_brand.setText(JO.getString("vehicleBrand"));
            vehicle_model.setText(JO.getString("vehicleModel"));
            vehicle_year.setText(JO.getString("manufactureYear"));
            vehicle_number.setText(JO.getString("vehicleNumber"));
            // Empty fields were stored as "-1"; this turns them back into empty text. For example,
            // a blank year saved as "-1" shows its hint again instead of the literal "-1".
            clearDeafultValues(vehicle_type);
            clearDeafultValues(vehicle_brand);
            clearDeafultValues(vehicle_model);
            clearDeafultValues(vehicle_year);
            clearDeafultValues(vehicle_number);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.i("lifeCycle","onResume JO NULL");
        }

    }

    /**
     * Blanks the view only when its whole text equals "-1", ignoring case; any other text, such as
     * "-10", is kept.
     */
    private void clearDeafultValues(TextView editText)
    {

        if(editText.getText().toString().compareToIgnoreCase("-1") == 0 )
        {
            editText.setText("");
        }

    }

    /**
     * Reads all five views and writes each into JO, returning the static JO itself, not a copy. If
     * the views are not bound yet, reading them throws a NullPointerException, which is caught,
     * and the method returns null.
     */
    public JSONObject getOverviewData()
    {

        if(JO == null)
        {
            JO = new JSONObject();
        }
        try {
            String vehicleType = vehicle_type.getText().toString();
            String vehicleBrand = vehicle_brand.getText().toString();
            String vehicleModel = vehicle_model.getText().toString();
            String manufactureYear = vehicle_year.getText().toString();
            String vehicleNumber = vehicle_number.getText().toString();

            // An empty field is stored as "-1" so that every key is always present for onResume;
            // for example, a blank type is saved as "vehicleType": "-1".
            if(!vehicleType.isEmpty())
            {
                JO.put("vehicleType",vehicleType);
            }
            else {
                JO.put("vehicleType", "-1");
            }
            if(!vehicleBrand.isEmpty())
            {
                JO.put("vehicleBrand",vehicleBrand);
            }
            else {
                JO.put("vehicleBrand", "-1");
            }

            if(!vehicleModel.isEmpty())
            {
                JO.put("vehicleModel",vehicleModel);
            }
            else {
                JO.put("vehicleModel", "-1");
            }

            if(!manufactureYear.isEmpty())
            {
                JO.put("manufactureYear",manufactureYear);
            }
            else {
                JO.put("manufactureYear", "-1");
            }

            if(!vehicleNumber.isEmpty())
            {
                JO.put("vehicleNumber",vehicleNumber);
            }
            else {
                JO.put("vehicleNumber", "-1");
            }

            return JO;
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.i("validateAddVehicle","Overview");
        }
        return null;
    }

    @Override
    public void onResponse(String apiType, String status) {

    }

    @Override
    public void onError(String apiType, String errorMessage) {

    }

    private void inflateBrands(Menu menu) {
        String vType = vehicle_type.getText().toString().toLowerCase();

        JSONArray brandsList = new JSONArray();

        try {

            // Maps the type to its array key: Car to "vehicleBrands", Motorcycle to
            // "motorcycleBrands" and Scooter to "scooterBrands". Any other text leaves brandsList
            // as the empty array, so the menu gets no items.
            if (vType.compareToIgnoreCase("car") == 0) {
                brandsList = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles().getJSONArray("vehicleBrands");
            } else if (vType.compareToIgnoreCase("motorcycle") == 0) {
                brandsList = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles().getJSONArray("motorcycleBrands");
            } else if (vType.compareToIgnoreCase("scooter") == 0) {
                brandsList = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles().getJSONArray("scooterBrands");

            }
            for (int i = 0; i < brandsList.length(); i++) {

                JSONObject bn = brandsList.getJSONObject(i);

                // Each brand entry needs a "brandName"; if one lacks it, the JSONException ends
                // the loop and the menu keeps only the brands added so far.
                menu.add(bn.getString("brandName"));


            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();

        }

    }

    /**
     * Uses the same type-to-array mapping as inflateBrands, then adds the models of the brand
     * whose name matches the selected brand.
     */
    private void inflateBrandVehicles(Menu menu) {
        String vType = vehicle_type.getText().toString().toLowerCase();
        String vBrand = vehicle_brand.getText().toString().toLowerCase();

        JSONArray brandsList = new JSONArray();

        try {

            if (vType.compareToIgnoreCase("car") == 0) {
                brandsList = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles().getJSONArray("vehicleBrands");
            } else if (vType.compareToIgnoreCase("motorcycle") == 0) {
                brandsList = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles().getJSONArray("motorcycleBrands");
            } else if (vType.compareToIgnoreCase("scooter") == 0) {
                brandsList = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles().getJSONArray("scooterBrands");

            }
            for (int i = 0; i < brandsList.length(); i++) {

                JSONObject bn = brandsList.getJSONObject(i);

                // The brand match ignores case. If several entries share a name, the vehicles of
                // each are added, one list after another.
                if(vBrand.compareToIgnoreCase(bn.getString("brandName")) == 0)
                {
                    // Each brand's "brandVehicles" is an array of objects whose "vehicleName"
                    // becomes one menu item.
                    JSONArray vehicleList = bn.getJSONArray("brandVehicles");
                    for(int j =0 ; j< vehicleList.length(); j++)
                    {

                        JSONObject mn = vehicleList.getJSONObject(j);
                        menu.add(mn.getString("vehicleName"));
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();

        }

    }
}
