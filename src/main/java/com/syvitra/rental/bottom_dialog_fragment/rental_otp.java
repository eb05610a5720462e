/*
 * Shows a bottom sheet with booking details, an OTP, a call button and a navigation button, and
 * stores a rental booking id in shared preferences. setupDialog inflates the layout, finds the
 * views, attaches the click handlers and obtains the host activity as a FragmentToggleListener. It
 * ends with forceDummyData, which fills the views with a random booking id and OTP. onResponse
 * writes the same views and the same preference from a JSON reply, so the text shown comes from
 * whichever of the two ran last. The call button dials whatever text the ratePerKmLbl view holds
 * at that moment.
 */
package com.syvitra.rental.bottom_dialog_fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;
import com.syvitra.rental.SharedPrefrenceHandler.sharedPreferenceValues;
import com.syvitra.rental.dialog.loading_dialog;
import com.syvitra.rental.networkConnection.ApiCallHandler;
import com.syvitra.rental.networkConnection.ApiResponseListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ApiResponseListener lets the ApiCallHandler built with `this` send replies to
 * onResponse and onError. The fragment's own onClick is empty, so each button has its own
 * listener.
 */
public class rental_otp extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener{
    /**
     * ratePerKmLbl_t shows the lister number that the call button dials, and basePriceLbl_t shows
     * the lister name. basePrice_LblTV and basePriceLbl_t are looked up with the same id, so both
     * point to one view.
     */
    private TextView  basePriceTV, basePrice_LblTV , otpbooking_t,ratePerKmLbl_t,ratePerKmTv,basePriceLbl_t;
    private ImageView closeIV,CALLIV,NAVIGATEIV;

    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;
    private Button bluetoothPairBT;
    private FragmentToggleListener mFragmentToggleListener;
    private ApiCallHandler confirmBookingApiCall;
    loading_dialog load_dialog;
    /**
     * When the sheet reaches STATE_HIDDEN, for example after the user swipes it down, this calls
     * dismiss() so the fragment is removed and not just left hidden.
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
    /**
     * setupDialog is marked as a restricted API in the AndroidX DialogFragment, which is why this
     * lint check is suppressed.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The base class sets up the dialog first, and only then is the content replaced with this
        // layout.
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_rental_otp, null);
        dialog.setContentView(contentView);

        // After setContentView, the parent of the inflated view is the bottom sheet container
        // inside a CoordinatorLayout. The BottomSheetBehavior is read from that container's layout
        // params, which is why this cast is made.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // The instanceof test is false for null, so a missing behavior just skips attaching the
        // callback.
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        confirmBookingApiCall = new ApiCallHandler(getContext(), this);
        load_dialog = new loading_dialog(getActivity());
        bottomSheet = (View) contentView.getParent();
        basePriceTV = (TextView)contentView.findViewById(R.id.basePrice);
        basePrice_LblTV = (TextView)contentView.findViewById(R.id.basePriceLbl);
        ratePerKmTv = (TextView)contentView.findViewById(R.id.ratePerKm);
        otpbooking_t =(TextView)contentView.findViewById(R.id.otpbooking);
        ratePerKmLbl_t =(TextView)contentView.findViewById(R.id.ratePerKmLbl);
        basePriceLbl_t = (TextView)contentView.findViewById(R.id.basePriceLbl);
        CALLIV =(ImageView)contentView.findViewById(R.id.callBT_N);
        NAVIGATEIV =(ImageView)contentView.findViewById(R.id.navigationBT_N);
        bluetoothPairBT = (Button)contentView.findViewById(R.id.bluetoothPairBT);
        bluetoothPairBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the toggle request reaches the host, using code 50008.
                dismiss();
                mFragmentToggleListener.doFragmentToggle(50008);
            }
        });

        CALLIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from the label's current text, so it is the value written by
                // forceDummyData or by onResponse, whichever ran last.
                String data = ratePerKmLbl_t.getText().toString().trim();
                GlobalMethods.makeCall(data,getContext());
            }
        });

        NAVIGATEIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start point is the current location and the destination is the fixed pair of
                // coordinates in the daddr parameter. Both go into a maps URL with driving mode,
                // opened through ACTION_VIEW.
                Location myLoaction = new LocationHandler(getContext()).getNewLocation();
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" +
                        myLoaction.getLatitude() + "," + myLoaction.getLongitude() + "" +
                        "&daddr=28.535824,77.222440&" +
                        "directionsmode=driving")));
            }
        });

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        new SharedPreferencesHandler(getContext()).readRateCard();
        try {
            // If the host activity does not implement FragmentToggleListener, the exception is
            // swallowed and the field stays null.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        }
        catch (ClassCastException e){}
        // This runs last, after every view field is bound, because it writes text into those
        // views.
        forceDummyData();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResponse(String response, String tag) {
        Log.i("response_1",response);
        JSONObject jsonRegistration = null;
        try {
            jsonRegistration = new JSONObject(response);
            // Only a reply with response equal to 1 changes anything. Any other value leaves the
            // views, the preference and the loading dialog as they were.
            if(jsonRegistration.getInt("response") == 1){
                String booking_id = jsonRegistration.getString("booking_id");
                String otp = jsonRegistration.getString("otp");
                String listerName = jsonRegistration.getString("lister_name");
                String listerNumber = jsonRegistration.getString("lister_number");

                // The sharedPreferenceValues object carries only rental_booking_id, and
                // saveRentalBooking receives it with just that field set.
                sharedPreferenceValues sharedPrefrenceValues = new sharedPreferenceValues();
                sharedPrefrenceValues.rental_booking_id = booking_id;
                new SharedPreferenceHandler(getActivity().getApplicationContext()).saveRentalBooking(sharedPrefrenceValues);
                otpbooking_t.setText(otp.trim());
                ratePerKmLbl_t.setText(listerNumber.trim());
                basePriceLbl_t.setText(listerName.trim());
               load_dialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String tag) {
    }

    /**
     * This produces the same results as a successful onResponse: it saves a booking id and writes
     * the OTP, number and name views. The difference is that the values are made locally, not
     * parsed from a reply.
     */
    void forceDummyData() {
        {
            // Random booking id
            SecureRandom rand = new SecureRandom();
            // nextInt(10000) returns a value from 0 to 9999, and %04d left-pads it with zeros, so
            // 42 becomes "0042". The id and the OTP are therefore always four digits.
            String booking_id = String.format("%04d", rand.nextInt(10000));
            //Generate otp
            String otp = String.format("%04d", rand.nextInt(10000));

            sharedPreferenceValues sharedPrefrenceValues = new sharedPreferenceValues();
            sharedPrefrenceValues.rental_booking_id = booking_id;
            new SharedPreferenceHandler(getActivity().getApplicationContext()).saveRentalBooking(sharedPrefrenceValues);
            otpbooking_t.setText(otp.trim());
            // Fixed literal values are used here for the number and the name.
            ratePerKmLbl_t.setText("5550000000".trim());
            basePriceLbl_t.setText("Sam Rider".trim());
        }

    }

}
