/*
 * Shows a bottom sheet with the estimated fare, travel time, distance and both addresses for the
 * ride kept in shared preferences. Each time the sheet resumes, it shows a progress dialog and
 * asks the Google Distance Matrix service for a driving route between the stored start and end
 * coordinates, with this fragment registered as the listener for that call. onResponse reads the
 * distance and duration, works out the fare from the stored rate card and fills the read-only
 * fields. onError, or a reply that cannot be parsed, closes the sheet and passes 103 to the host's
 * toggle listener. setupDialog must run before onResume, because it creates the request handler
 * and the views that the reply fills.
 */
package com.syvitra.fragments.Ride;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.DataModels.RideStatusData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RideEstimate extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Behavior of the sheet's container view, set in setupDialog and used here only to fix the
     * peek height.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * The host activity cast in setupDialog; it stays null if the activity does not implement the
     * interface.
     */
    private FragmentToggleListener mFragmentToggleListener;

    /**
     * Created and shown in onResume, then dismissed by whichever callback answers the request.
     */
    private ProgressDialogCustom progressDialog;

    /**
     * Dismisses the dialog once the user drags the sheet fully hidden, so no empty dialog stays
     * over the screen.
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
    private View bottomSheet;
    private EditText estematedCostET;
    private EditText estematedTimeET;
    private EditText estimatedDistance;
    private EditText pickupAddressET;
    private EditText droppingAddressET;
    private ImageView maximizeIV;
    private ApiCallHandler estimateApiCall;
    private ImageView closeIV;

    /**
     * Text of the values last shown; only onResponse writes these.
     */
    private String estimatedDistanceStr;
    private String estimatedTimeStr;
    private String estimatedCostStr;
    private String pickupAddressStr;
    private String droppingAddressStr;

    /**
     * setupDialog is a restricted member of DialogFragment, hence the lint suppression.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_ride_estimate, null);
        dialog.setContentView(contentView);

        // The inflated layout sits inside the library's sheet container, whose CoordinatorLayout
        // params carry the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();

        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // The hide callback is registered only when the container really has a
        // BottomSheetBehavior.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) contentView.getParent();
        estematedCostET = contentView.findViewById(R.id.estematedCost);
        estematedTimeET = contentView.findViewById(R.id.estimatedTime);
        estimatedDistance = contentView.findViewById(R.id.estimatedDistance);
        pickupAddressET = contentView.findViewById(R.id.pickupAddress);
        droppingAddressET = contentView.findViewById(R.id.droppingAddress);
        maximizeIV = contentView.findViewById(R.id.maximize);
        closeIV = contentView.findViewById(R.id.close);

        closeIV.setOnClickListener(this);

        // Peek height is in pixels, so the sheet opens showing up to 1600 pixels of its content.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setPeekHeight(1600);

        // This fragment is the listener, so the reply to the request made in onResume comes back
        // to onResponse or onError.
        estimateApiCall = new ApiCallHandler(getContext(),this);

        // A ClassCastException is swallowed here, which leaves mFragmentToggleListener null.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
            /** The hosting Activity does not implement FragmentToggleListener */
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing dismisses the sheet first and then passes 103 to the host.
            case R.id.close:
                dismiss();
                mFragmentToggleListener.doFragmentToggle(103);
                break;
            case R.id.maximize:
                dismiss();
                break;
        }
    }

    @Override
    public void onResponse(String response, String requestTag) {
        Log.i("onResponseEstimate",response);

        // onResume creates progressDialog before it sends the request, so the dialog exists by the
        // time a reply arrives.
        progressDialog.dismiss();

        try {
            JSONObject jsonObject=new JSONObject(response);
            // Distance Matrix replies hold one row per origin and one element per destination;
            // with a single origin and destination the values sit at rows[0].elements[0]. A
            // missing key or an empty array throws JSONException and goes to the catch below.
            JSONArray jsonArray=jsonObject.getJSONArray("rows");
            JSONObject jDistance = jsonArray.getJSONObject(0).getJSONArray("elements")
                    .getJSONObject(0).getJSONObject("distance");

            JSONObject jDuration = jsonArray.getJSONObject(0).getJSONArray("elements")
                    .getJSONObject(0).getJSONObject("duration");

            // "text" is the service's formatted value, shown as is; the "value" fields read below
            // are meters for distance and seconds for duration.
            estimatedDistanceStr = jDistance.getString("text");
            estimatedTimeStr = jDuration.getString("text");

            // Divides as a double, so meters become fractional kilometers, e.g. 5300 gives 5.3.
            double distanceValue = Double.valueOf(jDistance.getInt("value"))/1000;

            Double durationValue = Double.valueOf(jDuration.getInt("value"));

            Log.i("CostCalculation","distanceValue: "+distanceValue);

            // The rate card fields are stored as strings and parsed to whole numbers.
            int basePrice = Integer.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mRideRateCard.baseFare);
            int basePrice_Distance = Integer.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mRideRateCard.baseFareKm);
            int ratePerKm=Integer.valueOf(new SharedPreferencesHandler(getContext()).readRateCard().mRideRateCard.ratePerKm);

            Log.i("CostCalculation","basePrice: "+basePrice+" basePrice_Distance: "+basePrice_Distance+ " ratePerKm"+ratePerKm);
            // A trip within the base distance costs only the base fare: with baseFare 50 and
            // baseFareKm 3, a 2.5 km trip gives "50/-".
            if (distanceValue <= basePrice_Distance) {
                estimatedCostStr = basePrice+"/-";
                Log.i("CostCalculation","basePrice: "+basePrice+" basePrice_Distance: "+basePrice_Distance);
            }else {
                // A longer trip is rounded up to whole kilometers before the extra distance is
                // charged: 5.3 km becomes 6, which is 3 km over the base, and 50 + 10 * 3 = 80.
                // Adding the Double timeCost then makes the text "80.0/-".
                distanceValue=Math.ceil(distanceValue);
                int distanceOver = (int)distanceValue - basePrice_Distance;
                // Duration adds nothing to the fare, because it is multiplied by zero.
                Double timeCost = durationValue * 0 ;
                estimatedCostStr = (basePrice + (ratePerKm * distanceOver))+timeCost+"/-";
                Log.i("CostCalculation","estimatedCostStr: "+estimatedCostStr+" distanceValue: "+distanceOver);
            }

            // The addresses come from the same stored ride status whose coordinates built the
            // request URL.
            RideStatusData data = new SharedPreferencesHandler(getContext()).readRideStatus();

            pickupAddressStr = data.Start_address;
            droppingAddressStr = data.End_address;

            estematedTimeET.setText(estimatedTimeStr);
            estematedCostET.setText(getString(R.string.Rs) + " " + estimatedCostStr);
            estimatedDistance.setText(estimatedDistanceStr);
            pickupAddressET.setText(pickupAddressStr);
            droppingAddressET.setText(droppingAddressStr);
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that cannot be parsed ends the same way as onError: a message, dismissal and
            // 103 to the host.
            GlobalMethods.showSnackBar(estematedCostET,"Could not fetch your ride estimate at this moment, please try again later...",getContext());
            dismiss();
            mFragmentToggleListener.doFragmentToggle(103);
        }

        // This runs after both the success path and the catch, so the fields end up non-editable
        // either way.
        GlobalMethods.setEditTextDisabled(estematedCostET);
        GlobalMethods.setEditTextDisabled(estematedTimeET);
        GlobalMethods.setEditTextDisabled(estimatedDistance);
        GlobalMethods.setEditTextDisabled(pickupAddressET);
        GlobalMethods.setEditTextDisabled(droppingAddressET);

    }

    @Override
    public void onError(String error, String requestTag) {
        // A network failure shows the same message, closes the sheet and passes 103 to the host.
        Log.i("onError",error);
        progressDialog.dismiss();
        GlobalMethods.showSnackBar(estematedCostET,"Could not fetch your ride estimate at this moment, please try again later...",getContext());
        dismiss();
        mFragmentToggleListener.doFragmentToggle(103);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * This runs on every resume, so coming back to the sheet fetches and recomputes the estimate
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();

        progressDialog = new ProgressDialogCustom(getContext());
        progressDialog.show();

        HashMap<String,String> params=new HashMap<>();
        RideStatusData data = new SharedPreferencesHandler(getContext()).readRideStatus();

        // The coordinates come from the stored ride status, and the request asks for driving mode
        // with English text.
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins="+data.Start_lat+","+data.Start_lon+"&destinations="+data.End_lat+","+data.End_lon+"&key="+getContext().getResources().getString(R.string.google_maps_key)+"&mode=driving&language=en-EN&sensor=false";

        Log.i("npe!!",url);

        // The tag is handed back as requestTag, which onResponse does not check.
        estimateApiCall.postRequest(url,"distancematrix/json");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
