/*
 * Shows a bottom sheet with a ride's estimated distance, travel time and cost between two saved
 * points. setupDialog inflates the layout and wires the views and the API handler. onResume then
 * shows a progress dialog and sends a Google Distance Matrix request built from the coordinates in
 * the saved ride status. The reply comes back through onResponse, which prices the trip from the
 * concierge rate card in shared preferences, or through onError. Both close the progress dialog,
 * and failures dismiss the sheet and notify the host activity through the toggle listener.
 */
package com.syvitra.fragments.Concierge;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConciergeEstimate extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {
    private ImageView closeIV;
    private EditText estematedCostET;
    private EditText estematedTimeET;
    private EditText estimatedDistance;
    private EditText pickupAddressET;
    private EditText droppingAddressET;
    private ApiCallHandler estimateApiCall;
    private ProgressDialogCustom progressDialog;
    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Display strings filled in onResponse: the two addresses come from the saved ride status,
     * distance and time text come from the reply, and the cost is computed.
     */
    private String pickupAddressStr, droppingAddressStr, estimatedDistanceStr, estimatedTimeStr,estimatedCostStr;

    /**
     * Dismisses the fragment once the sheet is dragged fully hidden, so swiping the sheet away
     * closes the dialog as well.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };


    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.concierge_fragment_estimate, null);
        dialog.setContentView(contentView);

        // The inflated view's parent is the sheet container inside the dialog's CoordinatorLayout;
        // its layout params carry the BottomSheetBehavior, which receives the hide callback.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) contentView.getParent();


        estematedCostET = (EditText) contentView.findViewById(R.id.estematedCost);
        estematedTimeET = (EditText) contentView.findViewById(R.id.estimatedTime);
        estimatedDistance = (EditText) contentView.findViewById(R.id.estimatedDistance);
        pickupAddressET = (EditText) contentView.findViewById(R.id.pickupAddress);
        droppingAddressET = (EditText) contentView.findViewById(R.id.droppingAddress);
        closeIV = (ImageView) contentView.findViewById(R.id.close);
        closeIV.setOnClickListener(this);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height is given in raw pixels, so the height visible on first show varies with
        // screen density.
        mBottomSheetBehavior.setPeekHeight(1600);
        estimateApiCall = new ApiCallHandler(getContext(), this);

        // The host activity serves as the toggle listener when it implements
        // FragmentToggleListener; a failed cast is swallowed and leaves the field null.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        }catch (ClassCastException e){}
    }


    @Override
    public void onClick(View view) {
        // Closing dismisses the sheet and then tells the host to switch fragments with code 351,
        // the same code used when the reply cannot be parsed.
        if (view.getId()==R.id.close){
            dismiss();
            mFragmentToggleListener.doFragmentToggle(351);
        }
    }

    @Override
    public void onResponse(String response, String tag) {
        Log.i("onResponse", response);
        // The progress dialog was created in onResume before the request went out.
        progressDialog.dismiss();
        try {
            // Reads rows[0].elements[0] of the Distance Matrix reply; a missing key or empty array
            // throws JSONException and goes to the catch block.
            JSONArray jsonRootObject = new JSONObject(response).getJSONArray("rows");
            JSONObject data = jsonRootObject.getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONObject("distance");
            JSONObject data_time = jsonRootObject.getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONObject("duration");


            estimatedDistanceStr = data.getString("text");
            estimatedTimeStr = data_time.getString("text");

            double timeValue, distanceValue, timeFare, estimatedTime,distanceFare;
            // The distance value is in metres and the duration in seconds, so these give
            // kilometres and minutes: 7500 m becomes 7.5 km and 900 s becomes 15.0 min.
            distanceValue = Double.valueOf(data.getInt("value")) / 1000.0;
            timeValue = Double.valueOf(data_time.getInt("value")) / 60.0;

            Log.i("CostCalculation", "distanceValue: " + distanceValue);

            // Rate-card fields are stored as strings and parsed to int, and each call rereads the
            // card from shared preferences.
            int basePrice = Integer.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mConciergeCard.baseDeliveryCharge);
            int basePrice_Distance = Integer.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mConciergeCard.baseDeliveryChargeKm);
            int ratePerKm = Integer.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mConciergeCard.ratePerKm);
            int ratePerMinute = Integer.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mConciergeCard.ratePerMin);

            Log.i("CostCalculation", "basePrice: " + basePrice + " basePrice_Distance: " + basePrice_Distance + " ratePerKm" + ratePerKm);


            // Trips within the base distance pay only the flat base price, with no time charge.
            // Beyond it, the distance is rounded up to whole kilometres before the base kilometres
            // are subtracted, and the per-minute charge is added. With base 50 for 5 km, 10 per km
            // and 2 per minute, a trip of 7.5 km and 15 min gives ceil(7.5)=8, (8-5)*10=30 and
            // 2*15=30, for a total of 110 before rounding.
            if (distanceValue <= basePrice_Distance) {
                estimatedCostStr=(basePrice) + "/-";
                Log.i("CostCalculation", "basePrice: " + basePrice + " basePrice_Distance: " + basePrice_Distance);
            } else {
                int ceilDistanceValue = (int) Math.ceil(distanceValue) - basePrice_Distance;
                distanceFare=ceilDistanceValue * ratePerKm;
                double timeFareDecimal=(double)ratePerMinute;
                timeFare=timeFareDecimal*timeValue;
                estimatedCostStr=GlobalMethods.roundTwoDecimals(""+((distanceFare+basePrice)+timeFare))+"/-";
                Log.i("CostCalculation", "ceilDistanceValue: " + ceilDistanceValue+ " ratePerKm: " + ratePerKm);
                Log.i("CostCalculation", "timeValue: " + timeValue+ " timeFare: " + timeFare);
            }


            RideStatusData estimateData = new SharedPreferencesHandler(getContext()).readRideStatus();
            pickupAddressStr = estimateData.Start_address;
            droppingAddressStr = estimateData.End_address;
            // The shown time is the travel time plus a fixed 30 minutes, formatted to two
            // decimals, so 15.0 gives 45.00 min.
            estimatedTime=timeValue+30.00;
            String priceStr = String.format("%.2f", estimatedTime);
            estematedTimeET.setText(priceStr+" min.");
            estematedCostET.setText(getString(R.string.Rs)+" "+estimatedCostStr);

            estimatedDistance.setText(estimatedDistanceStr);
            pickupAddressET.setText(pickupAddressStr);
            droppingAddressET.setText(droppingAddressStr);

        } catch (JSONException e) {
            e.printStackTrace();
            GlobalMethods.showSnackBar(estematedCostET, "Could not fetch your ride estimate at this moment, please try again later...",getContext());
            dismiss();
            mFragmentToggleListener.doFragmentToggle(351);

        }
        // Runs after both the success and failure paths, leaving all five fields read-only.
        GlobalMethods.setEditTextDisabled(estematedCostET);
        GlobalMethods.setEditTextDisabled(estematedTimeET);
        GlobalMethods.setEditTextDisabled(estimatedDistance);
        GlobalMethods.setEditTextDisabled(pickupAddressET);
        GlobalMethods.setEditTextDisabled(droppingAddressET);


    }

    @Override
    public void onError(String error, String tag) {
        Log.i("onError", error);
        progressDialog.dismiss();
        GlobalMethods.showSnackBar(estematedCostET, "Could not fetch your ride estimate at this moment, please try again later...",getContext());
        dismiss();
        // Network errors close the sheet with code 103 rather than the 351 used for a parse
        // failure.
        mFragmentToggleListener.doFragmentToggle(103);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new progress dialog and request are created on every resume, so returning to the
        // fragment fetches the estimate again.
        progressDialog = new ProgressDialogCustom(getContext());
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();

        RideStatusData data = new SharedPreferencesHandler(getContext()).readRideStatus();

        // Origin and destination come from the saved ride status coordinates; the API key comes
        // from string resources, and driving mode is requested.
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" + data.Start_lat +
                "," + data.Start_lon + "&destinations=" + data.End_lat + "," + data.End_lon + "&" +
                "key=" + getContext().getResources().getString(R.string.google_maps_key) + "&mode=driving&language=en-EN&sensor=false";
        // The tag is passed back to onResponse and onError, which ignore it here.
        estimateApiCall.postRequest(url, "distancematrix/json");

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
