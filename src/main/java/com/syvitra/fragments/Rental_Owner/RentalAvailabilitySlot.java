/*
 * Shows a bottom sheet in which the user picks a start time, an end time, a pickup place and a
 * drop place for an availability slot, then saves the slot to a backend. Each picker writes
 * straight into the AvailabilitySlotData held in mData, which setData supplies before the sheet is
 * shown; setupDialog fills the fields from it. Saving checks the fields, posts mData as JSON
 * through ApiCallHandler, and onResponse then closes the sheet and sends a local broadcast
 * carrying the server's data. Address results come back through onActivityResult, which also asks
 * the host activity, one second later, to toggle a fragment.
 */
package com.syvitra.fragments.Rental_Owner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.AvailabilitySlotData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.customViews.DateTimePickerDialog;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all six views and as the network callback for both save requests,
 * so one onClick switch and one onResponse handle everything.
 */
public class RentalAvailabilitySlot extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    private static RentalAvailabilitySlot mThis;
    private ImageView closeIV;

    private EditText pickupAddressET;
    private EditText dropAddressET;
    private EditText slotStartTimeET;
    private EditText slotEndTimeET;
    private Button saveSlotBT;

    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;
    private ApiCallHandler estimateApiCall;
    private ProgressDialogCustom progressDialog;
    private FragmentToggleListener mFragmentToggleListener;

    /**
     * Slot being created or edited. The pickers change it in place, and validateData and
     * getSlotJson read it. onDestroy does not clear it, so it outlives each show.
     */
    private AvailabilitySlotData mData;
    private boolean IsResumedFromAddressPicker = false;

    /**
     * Returns one shared instance for the whole process, so mData carries over between shows
     * until setData replaces the data; the views and the listener are rebuilt for each show.
     */
    public static RentalAvailabilitySlot getInstance () {
        if (mThis == null) {
            mThis = new RentalAvailabilitySlot();
        }
        return mThis;
    }

    public void setData(AvailabilitySlotData data) {
        this.mData = data;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent. The sheet container becomes its parent only once setContentView
        // runs, so the parent lookups below must come after that call.
        View view = View.inflate(getContext(), R.layout.fragment_rental_availability_slot, null);

        dialog.setContentView(view);

        // The cast assumes the content's parent sits in a CoordinatorLayout, as the bottom sheet
        // dialog layout provides; any other parent would throw ClassCastException here.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        ((View) view.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // Hooking the callback means a swipe that hides the sheet also dismisses the fragment.
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) view.getParent();
        pickupAddressET = view.findViewById(R.id.pickupAddress);
        dropAddressET = view.findViewById(R.id.droppingAddress);
        closeIV = view.findViewById(R.id.close);
        saveSlotBT = view.findViewById(R.id.saveSlot);
        slotStartTimeET = view.findViewById(R.id.slotStartTime);
        slotEndTimeET = view.findViewById(R.id.slotEndTime);

        dropAddressET.setOnClickListener(this);
        pickupAddressET.setOnClickListener(this);
        closeIV.setOnClickListener(this);
        saveSlotBT.setOnClickListener(this);
        slotStartTimeET.setOnClickListener(this);
        slotEndTimeET.setOnClickListener(this);

        // Removing the key listener stops typing but keeps the click handlers, so these fields
        // change only through the date and place pickers.
        dropAddressET.setKeyListener(null);
        pickupAddressET.setKeyListener(null);
        slotStartTimeET.setKeyListener(null);
        slotEndTimeET.setKeyListener(null);

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height is given in pixels, so how much shows on open depends on screen density.
        mBottomSheetBehavior.setPeekHeight(1600);

        // Both save requests go through this handler, and this fragment receives onResponse or
        // onError.
        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        // If mData is null, the first setText throws and the catch prints it, so
        // mFragmentToggleListener stays null and reTryWaitingFragment later does nothing. A host
        // activity that does not implement FragmentToggleListener also leaves it null, with
        // nothing printed.
        try {
            slotStartTimeET.setText(mData.fromDate+" "+ mData.fromTime);
            slotEndTimeET.setText(mData.toDate+" "+mData.toTime);
            pickupAddressET.setText(mData.pickupAddress);
            dropAddressET.setText(mData.dropAddress);
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close :
                dismiss();
                break;

            case R.id.pickupAddress :
                try {
                    // The progress dialog stays up while the picker screen is open and is
                    // dismissed in onActivityResult for code 1002.
                    progressDialog.show();
                    // Suggestions are limited to the country code given to the filter.
                    AutocompleteFilter filter = new AutocompleteFilter.Builder().setCountry("IN").build();
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(filter).build(getActivity());
                    // Request code 1002 marks the pickup address and 1003 the drop address.
                    // onActivityResult branches on these codes, so they must stay paired with it.
                    startActivityForResult(intent, 1002);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;

            // Same flow as the pickup address, routed back under code 1003.
            case R.id.droppingAddress :
                try {
                    progressDialog.show();
                    AutocompleteFilter filter = new AutocompleteFilter.Builder().setCountry("IN").build();
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(filter).build(getActivity());
                    startActivityForResult(intent, 1003);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.slotStartTime :
                // A new picker dialog is built on every tap, and touches outside it do not close
                // it.
                DateTimePickerDialog dialog = new DateTimePickerDialog(getActivity());
                dialog.setCanceledOnTouchOutside(false);

                dialog.setDialogResult(new DateTimePickerDialog.DateListener() {
                    @Override
                    public void dialogSetDate(String strDay, String strDate, String strMonth, String strYear, String strYear_SHORT,
                                              String strHour, String strMin, String strTimeOfDay, Date date, Date date1, String strDay_, String hash,
                                              String s, String dd, Date date_, Date date1_, String template, String template_, String hash_, String SeperatorMin, String SeperatorHr) {

                        // picker month is zero-based; shown one-based
                        int strMONTH = Integer.valueOf(strMonth)+1;
                        // The text is not zero-padded here. Month string 0 and day 5 give
                        // year-1-5, and hour 9 with minute 5 gives 9:5:0, unless the picker
                        // already pads its strings.
                        mData.fromDate = strYear+"-"+strMONTH+"-"+strDate;
                        mData.fromTime = strHour+":"+strMin+":0";

                        slotStartTimeET.setText(mData.fromDate+" "+mData.fromTime);

                        Calendar calendar = Calendar.getInstance();

                        // Calendar takes the zero-based month as it is, so strMonth goes in
                        // without the +1. Seconds are set to 0, and the resulting milliseconds are
                        // what validateData compares.
                        calendar.set(Integer.valueOf(strYear), Integer.valueOf(strMonth), Integer.valueOf(strDate), Integer.valueOf(strHour), Integer.valueOf(strMin), Integer.valueOf(0));
                        mData.fromMillis = calendar.getTimeInMillis();
                    }
                });

                dialog.show();

                break;

            case R.id.slotEndTime :
                DateTimePickerDialog dialog1 = new DateTimePickerDialog(getActivity());
                dialog1.setCanceledOnTouchOutside(false);

                dialog1.setDialogResult(new DateTimePickerDialog.DateListener() {
                    @Override
                    public void dialogSetDate(String strDay, String strDate, String strMonth, String strYear, String strYear_SHORT,
                                              String strHour, String strMin, String strTimeOfDay, Date date, Date date1, String strDay_, String hash,
                                              String s, String dd, Date date_, Date date1_, String template, String template_, String hash_, String SeperatorMin, String SeperatorHr) {

                        // picker month is zero-based; shown one-based
                        int strMONTH = Integer.valueOf(strMonth)+1;
                        // Same formatting as the start time, written to the to fields.
                        mData.toDate = strYear+"-"+strMONTH+"-"+strDate;
                        mData.toTime = strHour+":"+strMin+":0";

                        slotEndTimeET.setText(mData.toDate+" "+mData.toTime);

                        Calendar calendar = Calendar.getInstance();

                        calendar.set(Integer.valueOf(strYear), Integer.valueOf(strMonth), Integer.valueOf(strDate), Integer.valueOf(strHour), Integer.valueOf(strMin), Integer.valueOf(0));
                        // On save, this value is compared against fromMillis.
                        mData.toMillis = calendar.getTimeInMillis();
                    }
                });

                dialog1.show();

                break;

            case R.id.saveSlot :
                // Nothing is sent and no progress dialog appears unless every check passes.
                if(validateData()) {
                    // isNewSlot picks the endpoint, and an existing slot also sends its slotId.
                    // The third argument is the request name that onResponse matches to pick its
                    // branch.
                    if(mData.isNewSlot) {
                        progressDialog.show();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("data", getSlotJson().toString());
                        params.put("vehicleId", mData.vehicleId);
                        estimateApiCall.postRequest("https://app-backend.example/saveslot.php", params, "saveslot.php");
                    } else {
                        progressDialog.show();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("data", getSlotJson().toString());
                        params.put("vehicleId", mData.vehicleId);
                        params.put("slotId", mData.slotId);
                        estimateApiCall.postRequest("https://app-backend.example/rentalOwnerListing.php", params, "rentalOwnerListing.php");
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only the hidden state matters here; sliding does nothing.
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
     * Checks run in order and stop at the first failure, which shows one toast and returns false.
     * Time order uses the millisecond fields, not the text. Equal times pass, while an end one
     * hour before the start makes toMillis smaller by 3,600,000 and is rejected. These fields come
     * from the pickers or from the data passed to setData.
     */
    private boolean validateData() {

        if(slotStartTimeET.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Please enter your preferred start time for the availability slot", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(slotEndTimeET.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Please enter your preferred end time for the availability slot", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(mData.toMillis < mData.fromMillis) {
            Toast.makeText(getContext(), "Please specify a correct start time, the start time must be " +
                    "after the end time.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(pickupAddressET.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Please enter your preferred pickup location for the vehicle booking.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(dropAddressET.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Please enter your preferred drop location for the vehicle booking..", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onResponse(String response, String requestName) {
        Log.i("onResponse", ""+response);
        progressDialog.dismiss();

        if(requestName.compareToIgnoreCase("saveslot.php") == 0) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.getInt("response") == 1) {
                    String data = jsonObject.getString("data");
                    Toast.makeText(getContext(), "Availability slot added. ", Toast.LENGTH_SHORT).show();
                    dismiss();

                    // The local broadcast stays within this app's process, and receivers
                    // registered for this action get the data string from the server.
                    Intent intent = new Intent("com.syvitra.madhatters.ACTION_SLOT_UPDATE");
                    intent.putExtra("data", data);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Same handling for an update, matched by the name passed with the update request.
        if(requestName.compareToIgnoreCase("rentalOwnerListing.php") == 0) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.getInt("response") == 1) {
                    String data = jsonObject.getString("data");
                    Toast.makeText(getContext(), "Availability slot updated.", Toast.LENGTH_SHORT).show();
                    dismiss();

                    Intent intent = new Intent("com.syvitra.madhatters.ACTION_SLOT_UPDATE");
                    intent.putExtra("data", data);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String response, String requestName) {
        Log.i("onError", response);
        progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("lifeCycle", "onAttach: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("lifeCycle", "onResume: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeIV = null;
        pickupAddressET = null;
        dropAddressET = null;
        slotStartTimeET = null;
        slotEndTimeET = null;
        saveSlotBT = null;
        bottomSheet = null;
        mBottomSheetBehavior = null;
        estimateApiCall = null;
        progressDialog = null;
        mFragmentToggleListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("lifeCycle", "onActivityResult: "+requestCode);

        if (requestCode == 1002) {
            progressDialog.dismiss();

            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i("bConfirmOnActRes", "" + place.getName());

                // A place that GlobalMethods.isValidPoint rejects leaves mData and the field
                // unchanged and shows a snackbar instead.
                if(GlobalMethods.isValidPoint(place.getLatLng().latitude, place.getLatLng().longitude)) {

                    // The stored address joins the place name and its address with a comma. The
                    // coordinates are kept alongside it for the JSON.
                    mData.pickupAddress = place.getName()+", "+ place.getAddress();
                    mData.pickupLat = place.getLatLng().latitude;
                    mData.pickupLon = place.getLatLng().longitude;

                    pickupAddressET.setText(mData.pickupAddress);
                } else {
                    GlobalMethods.showSnackBar(pickupAddressET, "We are only serving Delhi-NCR region as of now, please make " +
                            "sure your ride is within this area.", getContext());
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // On a Places error the status message is shown. Any other result code, such as a
                // cancelled picker, changes nothing.
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("bConfirmOnActRes", "" + status.getStatusMessage());
                GlobalMethods.showSnackBar(pickupAddressET, status.getStatusMessage(), getContext());
            }

        } else if(requestCode == 1003) {
            progressDialog.dismiss();

            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i("bConfirmOnActRes", "" + place.getName());

                // Same check as the pickup place. A rejected drop point keeps the previous drop
                // address and coordinates.
                if(GlobalMethods.isValidPoint(place.getLatLng().latitude, place.getLatLng().longitude)) {

                    mData.dropAddress = place.getName()+", "+ place.getAddress();
                    mData.dropLat = place.getLatLng().latitude;
                    mData.dropLon = place.getLatLng().longitude;

                    dropAddressET.setText(mData.dropAddress);
                } else {
                    GlobalMethods.showSnackBar(dropAddressET, "We are only serving Delhi-NCR region as of now, please make " +
                            "sure your ride is within this area.", getContext());
                }

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("bConfirmOnActRes", "" + status.getStatusMessage());
                GlobalMethods.showSnackBar(dropAddressET, status.getStatusMessage(), getContext());
            }
        }

        reTryWaitingFragment();
    }

    /**
     * Builds the request body from mData alone, not from the text fields. The keys fromMilis and
     * toMilis are spelled with one l, unlike the fields. The title is sent even though this sheet
     * never edits it. A JSONException is printed and null is returned.
     */
    private JSONObject getSlotJson() {
        JSONObject mJsonObject = new JSONObject();

        try {
            mJsonObject.put("title", mData.title);

            mJsonObject.put("fromDate", mData.fromDate);
            mJsonObject.put("fromTime", mData.fromTime);
            mJsonObject.put("fromMilis", mData.fromMillis);

            mJsonObject.put("toDate", mData.toDate);
            mJsonObject.put("toTime", mData.toTime);
            mJsonObject.put("toMilis", mData.toMillis);

            mJsonObject.put("pickupAddress", mData.pickupAddress);
            mJsonObject.put("pickupLat", mData.pickupLat);
            mJsonObject.put("pickupLon", mData.pickupLon);

            mJsonObject.put("dropAddress", mData.dropAddress);
            mJsonObject.put("dropLat", mData.dropLat);
            mJsonObject.put("dropLon", mData.dropLon);

            Log.i("JSONObject", ""+mJsonObject.toString());
            return mJsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts to a Handler on the calling thread's Looper, so the toggle runs one second later on
     * that thread. The listener is read only then, so if onDestroy has nulled it in the meantime,
     * the toggle is skipped.
     */
    private void reTryWaitingFragment() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFragmentToggleListener != null) {
                    mFragmentToggleListener.doFragmentToggle(5204);
                }
            }
        }, 1000);
    }
}
