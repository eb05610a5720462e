/*
 * Edits the general details of an existing vehicle (type, brand, model, manufacture year and
 * registration number) against a JSON object held in a static field. setJsonData stores that
 * object, onResume copies its fields into the views, and onPause writes the views back through
 * getOverviewData, so the object must be set before the fragment resumes for the views to be
 * filled. The type, brand and model fields open popup menus. Brand and model choices come from the
 * brands-and-vehicles JSON read through SharedPreferencesHandler, filtered by the type and brand
 * currently shown, and picking a higher level clears the levels below it. Empty fields are stored
 * as "-1" and shown again as empty.
 */
package com.syvitra.fragments.Rental_Owner.VehicleDetailsExisting;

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
    /**
     * Single instance returned by getInstance, kept in a static field so every caller gets the
     * same fragment object.
     */
    private static VehicleDetailsOverview mThis = null;
    /**
     * Vehicle record edited by this fragment, shared by all instances because it is static;
     * onResume reads it and getOverviewData updates it in place.
     */
    private static JSONObject JO;
    private ApiCallHandler apiCallHandler;
    TextView vehicle_type;
    TextView vehicle_brand;
    TextView vehicle_model;
    EditText vehicle_year;
    EditText vehicle_number;
    loading_dialog load_dialog;

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static VehicleDetailsOverview getInstance() {
        if (mThis == null)
            mThis = new VehicleDetailsOverview();
        return mThis;
    }

    /**
     * Only the reference is kept, so the put calls in getOverviewData change the object the caller
     * passed in.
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
        // Inflate the layout to be associated inside the fragment
        View rootView = inflater.inflate(R.layout.fragment_tab_general, container, false);

        // Initialize the views defined in the layout
        vehicle_type = rootView.findViewById(R.id.textview_vtype);
        vehicle_brand = rootView.findViewById(R.id.textview_vbrand);
        vehicle_model = rootView.findViewById(R.id.textview_vmodel);
        vehicle_year = rootView.findViewById(R.id.edit_text_vmyear);
        vehicle_number = rootView.findViewById(R.id.edit_text_vnumber);
        apiCallHandler = new ApiCallHandler(getActivity(), this);
        load_dialog = new loading_dialog(getActivity());

        // The type popup offers three fixed titles whose spelling must match the "car",
        // "motorcycle" and "scooter" checks in inflateBrands and inflateBrandVehicles, which
        // compare ignoring case.
        vehicle_type.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), vehicle_type);
                popupMenu.getMenu().add("Car");
                popupMenu.getMenu().add("Motorcycle");
                popupMenu.getMenu().add("Scooter");
                //adding click listener
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        vehicle_type.setText(item.getTitle());
                        // Brand and model lists depend on the type, so a new type empties both and
                        // restores their prompts; otherwise a brand from another type could stay
                        // shown.
                        vehicle_brand.setText("");
                        vehicle_model.setText("");
                        vehicle_brand.setHint("Select Vehicle Brand");
                        vehicle_model.setHint("Select Vehicle Model");
                        return true;
                    }
                });
                //displaying the popup
                popupMenu.show();
            }
        });
        // The brand popup is filled at click time from the type currently shown, so it opens empty
        // when no known type is selected.
        vehicle_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //creating a popup menu
                PopupMenu popupMenu = new PopupMenu(getActivity(), vehicle_brand);
                //filling menu with the brands of the selected vehicle type
                inflateBrands(popupMenu.getMenu());
                //adding click listener
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        vehicle_brand.setText(item.getTitle());
                        // A new brand makes the chosen model stale, since that model came from the
                        // previous brand's list.
                        vehicle_model.setText("");
                        vehicle_model.setHint("Select Vehicle Model");
                        return true;
                    }
                });
                //displaying the popup
                popupMenu.show();
            }
        });
        // The model popup lists the vehicles of the shown brand within the shown type; with either
        // unset it opens with no items.
        vehicle_model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //creating a popup menu
                PopupMenu popupMenu = new PopupMenu(getActivity(), vehicle_model);
                //filling menu with the vehicles of the selected brand
                inflateBrandVehicles(popupMenu.getMenu());
                //adding click listener
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        vehicle_model.setText(item.getTitle());
                        return true;
                    }
                });
                //displaying the popup
                popupMenu.show();
            }
        });

        // Return the view of the fragment so that it can be viewed by the user
        return rootView;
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

    /**
     * Leaving the tab saves the view contents into the shared record, so switching tabs and coming
     * back shows what was typed.
     */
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
            // If JO was never set, JO.toString() throws here before any view is touched, and the
            // NullPointerException branch logs it. A missing key throws JSONException at its
            // getString, leaving that view and the ones after it unchanged.
            Log.i("lifeCycle", "onResume" + JO.toString());
            vehicle_type.setText(JO.getString("vehicleType"));
            vehicle_brand.setText(JO.getString("vehicleBrand"));
            vehicle_model.setText(JO.getString("vehicleModel"));
            vehicle_year.setText(JO.getString("manufactureYear"));
            vehicle_number.setText(JO.getString("vehicleNumber"));
            // Turns the "-1" placeholder that getOverviewData writes for empty fields back into an
            // empty field, so the hints show again.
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
     * Clears the view only when its whole text is "-1"; any other text, including "-10", is left
     * as it is.
     */
    private void clearDeafultValues(TextView textView) {
        if (textView.getText().toString().compareToIgnoreCase("-1") == 0) {
            textView.setText("");
        }
    }

    /**
     * Reads all five views and writes them into JO under the same keys onResume reads, returning
     * JO itself rather than a copy, or null if a put throws JSONException. It reads the view
     * fields, so it must run after onCreateView.
     */
    public JSONObject getOverviewData() {
        String vType = vehicle_type.getText().toString();
        String vBrand = vehicle_brand.getText().toString();
        String vModel = vehicle_model.getText().toString();
        String vYear = vehicle_year.getText().toString();
        String vNumber = vehicle_number.getText().toString();
        //  update Json Data

        try {
            // Empty text is stored as "-1" so each of the five keys is written. For example, a
            // blank year gives manufactureYear "-1", which onResume later shows as empty.
            if (!vType.isEmpty()) {
                JO.put("vehicleType", vType);
            } else {
                JO.put("vehicleType", "-1");
            }
            if (!vBrand.isEmpty()) {
                JO.put("vehicleBrand", vBrand);
            } else {
                JO.put("vehicleBrand", "-1");
            }
            if (!vModel.isEmpty()) {
                JO.put("vehicleModel", vModel);
            } else {
                JO.put("vehicleModel", "-1");
            }
            if (!vYear.isEmpty()) {
                JO.put("manufactureYear", vYear);
            } else {
                JO.put("manufactureYear", "-1");
            }
            if (!vNumber.isEmpty()) {
                JO.put("vehicleNumber", vNumber);
            } else {
                JO.put("vehicleNumber", "-1");
            }
            return JO;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
    Reads brands JSON from Shared Preferences
    Reads Data and inflates the PopUpMenu obj with menu contents*/
    private void inflateBrands(Menu popupMenu) {
        String vType = vehicle_type.getText().toString().toLowerCase();
        //iterating json object and get the relevant json Array(for specified vehicle type)
        try {
            JSONObject BrandObj;
            JSONArray BrandJsonArr = new JSONArray();
            // Each supported type maps to one array in the stored JSON: car uses "vehicleBrands",
            // motorcycle "motorcycleBrands" and scooter "scooterBrands". An unknown or empty type
            // keeps the empty array, so no items are added.
            if (vType.compareToIgnoreCase("car") == 0) {
                BrandObj = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles();
                BrandJsonArr = BrandObj.getJSONArray("vehicleBrands");
            } else if (vType.compareToIgnoreCase("motorcycle") == 0) {
                BrandObj = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles();
                BrandJsonArr = BrandObj.getJSONArray("motorcycleBrands");
            } else if (vType.compareToIgnoreCase("scooter") == 0) {
                BrandObj = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles();
                BrandJsonArr = BrandObj.getJSONArray("scooterBrands");
            }
            // Adds one menu item per element's brandName, in array order. A missing brandName
            // throws and stops the loop, keeping the items already added; a NullPointerException
            // from the lookup is caught and logged the same way.
            for (int i = 0; i < BrandJsonArr.length(); i++) {
                JSONObject BrandJsonObj = BrandJsonArr.getJSONObject(i);
                popupMenu.add(BrandJsonObj.getString("brandName"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
    }

    /**
     * Selects the type's brand array the same way as inflateBrands, then walks it for brands whose
     * brandName equals the shown brand ignoring case, and adds each "vehicleName" from that
     * brand's brandVehicles array. For example, type "Car" with brand "X" reads vehicleBrands, and
     * only an entry named "x" or "X" contributes items. If two entries share that name, both of
     * their lists are added.
     */
    private void inflateBrandVehicles(Menu popupMenu) {
        String vType = vehicle_type.getText().toString().toLowerCase();
        String vBrand = vehicle_brand.getText().toString().toLowerCase();
        //iterating json object and get the relevant json Array(for specified vehicle type)
        try {
            JSONArray BrandJsonArr = new JSONArray();
            JSONObject BrandObj;
            JSONArray VehicleJsonArr;
            if (vType.compareToIgnoreCase("car") == 0) {
                BrandObj = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles();
                BrandJsonArr = BrandObj.getJSONArray("vehicleBrands");
            } else if (vType.compareToIgnoreCase("motorcycle") == 0) {
                BrandObj = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles();
                BrandJsonArr = BrandObj.getJSONArray("motorcycleBrands");
            } else if (vType.compareToIgnoreCase("scooter") == 0) {
                BrandObj = new SharedPreferencesHandler(getContext()).readBrandsAndVehicles();
                BrandJsonArr = BrandObj.getJSONArray("scooterBrands");
            }
            for (int i = 0; i < BrandJsonArr.length(); i++) {
                JSONObject BrandJsonObj = BrandJsonArr.getJSONObject(i);
                if (vBrand.compareToIgnoreCase(BrandJsonObj.getString("brandName")) == 0) {
                    VehicleJsonArr = BrandJsonObj.getJSONArray("brandVehicles");
                    for (int j = 0; j < VehicleJsonArr.length(); j++) {
                        JSONObject VehicleJsonObj = VehicleJsonArr.getJSONObject(j);
                        popupMenu.add(VehicleJsonObj.getString("vehicleName"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String jResponse, String responseType) {

    }

    @Override
    public void onError(String jError, String errorType) {

    }
}
