/*
 * Shows the details of one hub rental vehicle. setData hands in the vehicle record before the
 * fragment is shown. onResume parses the record's JSON strings, fills a column of label/value
 * rows, loads the front image and the title, and starts a timer that cycles four page dots. The
 * instance from getInstance is shared and reused, so whatever setData stored last is what appears.
 * The buttons pass the vehicle or its rate card to other shared screens and ask the host activity,
 * through FragmentToggleListener, to switch fragments. onPause stops the timer and onResume starts
 * a new one.
 */
package com.syvitra.fragments.Rental_Customer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvitra.DataModels.CustomerVehicleData;
import com.syvitra.DataModels.NameValuePairData;
import com.syvitra.DataModels.RentalHub;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableVehicleDetails_Hub extends Fragment implements View.OnClickListener, ApiResponseListener {
    /**
     * The one shared instance handed out by getInstance; because it is reused across showings, its
     * fields keep values from earlier uses until setData or onResume replaces them.
     */
    private static AvailableVehicleDetails_Hub mThis;
    private FragmentToggleListener mLoginToggleListener;
    private ApiCallHandler apiCallHandler;
    private View bottomSheet;
    private TextView titleTV, subTitleTV, labelTV, valueTV, rateCardTV;
    private Button bookNowBT;
    private ImageView close_iv, b_main_img, b_thumb_1, b_thumb_2, b_thumb_3, b_thumb_4;
    /**
     * Current dot position for the slideshow, cycling 0 to 3; onResume does not reset it, so after
     * a pause the cycle carries on from where it stopped.
     */
    private Integer j = 0;
    private ProgressDialogCustom progressDialog;
    private RentalHub mRentalHubData;
    private LinearLayout specificationContLL;
    private CustomerVehicleData mCustomerVehicleData;
    private Timer myTimer;
    /**
     * Parsed in onResume from the strings in mCustomerVehicleData; read afterwards by
     * createDataList, by the timer task and by the rate card click.
     */
    private JSONObject overViewJO, specificationJO, aciveSlotJO, documentsJO, imagesJO, rateCardJO;
    private MyTimerTask myTask;
    private int index = 0;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AvailableVehicleDetails_Hub getInstance() {
        if (mThis == null) {
            mThis = new AvailableVehicleDetails_Hub();
        }
        return mThis;
    }

    /**
     * Must be called before the fragment resumes, because onResume builds nothing while the
     * vehicle data is null; the hub record is only stored here.
     */
    public void setData(RentalHub mRentalHubData, CustomerVehicleData mCustomerVehicleData) {
        this.mCustomerVehicleData = mCustomerVehicleData;
        this.mRentalHubData = mRentalHubData;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.activity_available_vehicle_details, null);
        bottomSheet = (View) view.getParent();
        close_iv = (ImageView) view.findViewById(R.id.close);
        b_main_img = (ImageView) view.findViewById(R.id.main_img);
        b_thumb_1 = (ImageView) view.findViewById(R.id.thumb_1);
        b_thumb_2 = (ImageView) view.findViewById(R.id.thumb_2);
        b_thumb_3 = (ImageView) view.findViewById(R.id.thumb_3);
        b_thumb_4 = (ImageView) view.findViewById(R.id.thumb_4);
        titleTV = (TextView) view.findViewById(R.id.l_title);
        subTitleTV = (TextView) view.findViewById(R.id.l_about);
        bookNowBT = (Button) view.findViewById(R.id.button_book_vehicle);
        specificationContLL = (LinearLayout) view.findViewById(R.id.specificationCont);
        rateCardTV = (TextView) view.findViewById(R.id.rateCardTV);
        // The handler reports back to this fragment through onResponse and onError.
        apiCallHandler = new ApiCallHandler(getContext(), this);
        close_iv.setOnClickListener(this);
        bookNowBT.setOnClickListener(this);
        rateCardTV.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so data from a newer setData call is shown and the timer cancelled
        // in onPause is started again.
        try {
            if (null != mCustomerVehicleData) {
                // Each of these fields holds a JSON array string and only its first object is
                // kept; an empty array or a malformed string throws JSONException, which skips
                // every step below, so no rows, image, title or timer are set. The rate card, by
                // contrast, is parsed as a single object.
                overViewJO = new JSONArray((mCustomerVehicleData.overView)).getJSONObject(0);
                specificationJO = new JSONArray(mCustomerVehicleData.specifications).getJSONObject(0);
                documentsJO = new JSONArray(mCustomerVehicleData.documents).getJSONObject(0);
                imagesJO = new JSONArray(mCustomerVehicleData.images).getJSONObject(0);
                aciveSlotJO = new JSONArray(mCustomerVehicleData.aciveSlot).getJSONObject(0);
                rateCardJO = new JSONObject(mCustomerVehicleData.rateCard);
                Log.i("availableVehicleDetails","" + overViewJO.toString());
                Log.i("availableVehicleDetails","" + specificationJO.toString());
                Log.i("availableVehicleDetails","" + documentsJO.toString());
                Log.i("availableVehicleDetails","" + imagesJO.toString());
                Log.i("availableVehicleDetails","" + aciveSlotJO.toString());
                Log.i("availableVehicleDetails","" + rateCardJO.toString());
                // Has to follow the parsing above because createDataList reads overViewJO and
                // specificationJO; it returns null if any key is missing, and the loop guard then
                // adds no rows at all.
                ArrayList<NameValuePairData> dataList = createDataList();
                // Clearing first keeps the rows from being added a second time when onResume runs
                // again on the same view.
                specificationContLL.removeAllViews();
                for(int i = 0; dataList != null && i < dataList.size(); i++) {
                    View view = View.inflate(getContext(), R.layout.row_vehicle_listing, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Each row gets a 20-pixel top margin and no left, right or bottom margin.
                    int x = 0, y = 20;
                    params.setMargins(x, y, 0, 0);
                    view.setLayoutParams(params);
                    labelTV = (TextView) view.findViewById(R.id.labelTV);
                    valueTV = (TextView) view.findViewById(R.id.valueTV);
                    labelTV.setText(dataList.get(i).name);
                    valueTV.setText(dataList.get(i).value);
                    specificationContLL.addView(view);
                }
                Picasso.get().load((imagesJO.getString("front"))).into(b_main_img);
                titleTV.setText(overViewJO.getString("vehicleBrand") + " " + overViewJO.getString("vehicleModel"));
                myTask = new MyTimerTask();
                myTimer = new Timer();
                // The first tick comes after 3 seconds and then one every 5 seconds, on the
                // Timer's own background thread.
                myTimer.schedule(myTask, 3000, 5000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds 16 rows in display order: five overview values, three specification values as given,
     * then eight yes/no flags. A missing key anywhere throws, and the whole method returns null,
     * so a partial list is never shown.
     */
    private ArrayList<NameValuePairData> createDataList() {
        try {
            ArrayList<NameValuePairData> dataArrayList = new ArrayList<>();
            NameValuePairData data = new NameValuePairData();
            data.name = "Vehicle Type";
            data.value = overViewJO.getString("vehicleType");
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "Vehicle Brand";
            data.value = overViewJO.getString("vehicleBrand");
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "Vehicle Model";
            data.value = overViewJO.getString("vehicleModel");
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "Manufacturer Year";
            data.value = overViewJO.getString("manufactureYear");
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "Vehicle Number";
            data.value = overViewJO.getString("vehicleNumber");
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "Displacement";
            data.value = specificationJO.getString("displacement");
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "Power";
            data.value = specificationJO.getString("power");
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "Speedometer Type";
            data.value = specificationJO.getString("speedometerType");
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "Front Disk";
            data.value = specificationJO.getString("frontDisk");
            // Case-insensitive match: "true" or "TRUE" becomes "Yes", and any other string, such
            // as "false" or "1", becomes "NO"; each flag below is mapped the same way.
            data.value = data.value.compareToIgnoreCase("true") == 0 ? "Yes" : "NO";
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "Rear Disk";
            data.value = specificationJO.getString("rearDisk");
            data.value = data.value.compareToIgnoreCase("true") == 0 ? "Yes" : "NO";
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "TubeLess Tyres";
            data.value = specificationJO.getString("tubeLess");
            data.value = data.value.compareToIgnoreCase("true") == 0 ? "Yes" : "NO";
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "Alloy Wheels";
            data.value = specificationJO.getString("alloyWheel");
            data.value = data.value.compareToIgnoreCase("true") == 0 ? "Yes" : "NO";
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "Low Fuel Indicator";
            data.value = specificationJO.getString("lowFuelIndicator");
            data.value = data.value.compareToIgnoreCase("true") == 0 ? "Yes" : "NO";
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "Oil Indicator";
            data.value = specificationJO.getString("oilIndicator");
            data.value = data.value.compareToIgnoreCase("true") == 0 ? "Yes" : "NO";
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "Electric Start";
            data.value = specificationJO.getString("electricStart");
            data.value = data.value.compareToIgnoreCase("true") == 0 ? "Yes" : "NO";
            dataArrayList.add(data);
            data = new NameValuePairData();
            data.name = "ABS";
            data.value = specificationJO.getString("abs");
            data.value = data.value.compareToIgnoreCase("true") == 0 ? "Yes" : "NO";
            dataArrayList.add(data);
            return dataArrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called from the timer thread; posting to the main looper is needed because views may only be
     * changed on the UI thread. Loads the image into the main view and marks the dot at position 0
     * to 3 as selected; any other position only reloads the image.
     */
    void loadimg(final String img, final int position) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Picasso.get().load(img).into(b_main_img);
                if (position == 0) {
                    b_thumb_1.setImageResource(R.drawable.dot_selected);
                    b_thumb_2.setImageResource(R.drawable.dot);
                    b_thumb_3.setImageResource(R.drawable.dot);
                    b_thumb_4.setImageResource(R.drawable.dot);
                } else if (position == 1) {
                    b_thumb_1.setImageResource(R.drawable.dot);
                    b_thumb_2.setImageResource(R.drawable.dot_selected);
                    b_thumb_3.setImageResource(R.drawable.dot);
                    b_thumb_4.setImageResource(R.drawable.dot);
                } else if (position == 2) {
                    b_thumb_1.setImageResource(R.drawable.dot);
                    b_thumb_2.setImageResource(R.drawable.dot);
                    b_thumb_3.setImageResource(R.drawable.dot_selected);
                    b_thumb_4.setImageResource(R.drawable.dot);
                } else if (position == 3) {
                    b_thumb_1.setImageResource(R.drawable.dot);
                    b_thumb_2.setImageResource(R.drawable.dot);
                    b_thumb_3.setImageResource(R.drawable.dot);
                    b_thumb_4.setImageResource(R.drawable.dot_selected);
                }
            }
        });
    }


    /**
     * Advances the dot by one per tick. The checks run from 3 down to 0 so that the value one
     * branch increments is not caught by a later branch: with j = 1, only the j == 1 branch runs
     * and leaves j = 2. After position 3, j is 4, and the next tick resets it to 0 before the j ==
     * 0 branch runs, giving the order 0, 1, 2, 3, 0 and so on. Every position loads the "front"
     * image, so only the selected dot changes.
     */
    class MyTimerTask extends TimerTask {
        public void run() {
            try {
                if (j == 4) {
                    j = 0;
                }
                if (j == 3) {
                    loadimg(imagesJO.getString("front"), 3);
                    j++;
                }
                if (j == 2) {
                    loadimg(imagesJO.getString("front"), 2);
                    j++;
                }
                if (j == 1) {
                    loadimg(imagesJO.getString("front"), 1);
                    j++;
                }
                if (j == 0) {
                    loadimg(imagesJO.getString("front"), 0);
                    j++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement FragmentToggleListener; if it does not, the failed
            // cast is ignored and the listener stays null.
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Each case hands a numeric screen code to the host listener, which decides what to show
        // next.
        switch (view.getId()) {
            case R.id.close: {
                mLoginToggleListener.doFragmentToggle(510110);
                break;
            }
            case R.id.button_book_vehicle: {
                Log.i("availabilitySlotJO-1", "onClick button_book_vehicle " + index);
                // The booking screen's shared instance gets the vehicle before the switch, so it
                // already has the data when it opens.
                RentalBookingDuration_Hub.getInstance().setData(mCustomerVehicleData, null);
                mLoginToggleListener.doFragmentToggle(510300);
                break;
            }
            case R.id.rateCardTV: {
                // Passes the rate card parsed in onResume; it is still null if that parsing never
                // succeeded.
                RentalRateCard.getInstance().setData(rateCardJO);
                mLoginToggleListener.doFragmentToggle(5102);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again, so the reference is cleared and onResume
        // creates a fresh one.
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
    }

    @Override
    public void onResponse(String response, String jsonRequestString) {

    }

    @Override
    public void onError(String message, String jsonRequestString) {
        progressDialog.dismiss();
    }
}
