/*
 * A reusable bottom sheet that gathers an address for a listing. The address comes from the
 * device's current location or from a place chosen in the Places autocomplete screen. Coordinates
 * go to AddressFinder, whose result is kept in mAddress and copied into the form fields.
 * setupDialog binds the views and listeners, and onResume sets the title and subtitle from mType.
 * onResume then refills the fields from mAddress or, if there is none, looks up the current
 * location. On save, the edited text is written back into mAddress, which is passed to the
 * ListingSlot instance before the host activity is told to toggle fragments.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.DataModels.AddressData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.addressResultListenerAddressObj;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class ListingAddress extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Created in setupDialog with this fragment as listener; its callbacks only log and close the
     * progress dialog.
     */
    private ApiCallHandler estimateApiCall;
    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;
    private ImageView closeIV;
    private TextView titleTV, subTitleTV;
    private TextView currentLocTV, searchLocTV;
    private EditText addressLine1, addressLine2, localityTV, cityTV, stateTV, pincodeTV;
    private Button saveAddressBT;
    private ProgressDialogCustom progressDialog;
    /**
     * Stays -1 until setData gets 1 or 2; onResume gives the pickup wording only for 1, and any
     * other value, -1 included, gets the vehicle-address wording.
     */
    private int mType = -1;

    /**
     * Shared instance handed out by getInstance, so fields such as mAddress and mType keep their
     * values between showings of the sheet.
     */
    private static ListingAddress mThis;
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Assigned only from an AddressFinder result whose isValidAddress is true; while null,
     * validateData refuses to save.
     */
    private AddressData mAddress;
    private Location addressLocation;

    /**
     * Creates the instance on first call and returns that same object on every later call.
     */
    public static ListingAddress getInstance() {
        if (mThis == null)
            mThis = new ListingAddress();
        return mThis;
    }

    /**
     * Only 1 and 2 change mType; any other argument keeps the earlier value, e.g. setData(5) after
     * setData(2) leaves mType at 2.
     */
    public void setData(int mType) {
        if (mType == 1) {
            this.mType = mType;
        } else if (mType == 2) {
            this.mType = mType;
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View contentView = View.inflate(getContext(), R.layout.rental_slot_address, null);
        dialog.setContentView(contentView);
        // The inflated content's parent is the sheet container inside a CoordinatorLayout, so its
        // layout params carry the sheet behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        // Registers the callback that dismisses the dialog once the sheet is dragged to the hidden
        // state.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) contentView.getParent();
        closeIV = (ImageView) contentView.findViewById(R.id.close);
        titleTV = (TextView) contentView.findViewById(R.id.label);
        subTitleTV = (TextView) contentView.findViewById(R.id.label2);
        currentLocTV = (TextView) contentView.findViewById(R.id.currentLocationTV);
        searchLocTV = (TextView) contentView.findViewById(R.id.searchLocationTV);
        addressLine1 = (EditText) contentView.findViewById(R.id.edit_text_address1);
        addressLine2 = (EditText) contentView.findViewById(R.id.edit_text_address2);
        localityTV = (EditText) contentView.findViewById(R.id.edit_text_locality);
        cityTV = (EditText) contentView.findViewById(R.id.edit_text_city);
        stateTV = (EditText) contentView.findViewById(R.id.edit_text_state);
        pincodeTV = (EditText) contentView.findViewById(R.id.edit_text_pincode);
        saveAddressBT = (Button) contentView.findViewById(R.id.button_box_saveaddress);

        closeIV.setOnClickListener(this);
        currentLocTV.setOnClickListener(this);
        searchLocTV.setOnClickListener(this);
        saveAddressBT.setOnClickListener(this);

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The peek height is in pixels, so the collapsed sheet can show up to 3600 px of content.
        mBottomSheetBehavior.setPeekHeight(3600);

        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());
        try {
            // If the host activity does not implement FragmentToggleListener, the cast fails
            // silently and the field keeps its earlier value, which is null on the first setup.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mType == 1) {
            titleTV.setText("Pickup Address");
            subTitleTV.setText("Please add a address for vehicle pickup. " +
                    "Our valet will be in touch with you to schedule a the vehicle pickup from this address... ");
        } else {
            titleTV.setText("Vehicle Address");
            subTitleTV.setText("Please add a address for vehicle pickup. " +
                    "Borrowers will come to this address to pickup the vehicle... ");
        }

        // A held address is shown again; otherwise the current location is resolved, and the
        // fields fill in later when the AddressFinder callback calls setAddress.
        if (mAddress != null) {
            setAddress();
        } else {
            LocationHandler locationHandler = new LocationHandler(getContext());
            addressLocation = locationHandler.getNewLocation();
            getAddress(new LatLng(addressLocation.getLatitude(), addressLocation.getLongitude()));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_box_saveaddress:
                // Saving is gated on validateData, which also copies the field text into mAddress
                // before it is handed over.
                if (validateData()) {
                    ListingSlot.getInstance().setAddress(mAddress);
                    mFragmentToggleListener.doFragmentToggle(200014);
                    dismiss();
                }
                break;
            case R.id.close:
                // Closing passes mAddress on without running validateData, so text typed since the
                // last lookup is not copied and the value may still be null.
                ListingSlot.getInstance().setAddress(mAddress);
                mFragmentToggleListener.doFragmentToggle(200014);
                dismiss();
                break;
            case R.id.currentLocationTV:
                LocationHandler locationHandler = new LocationHandler(getContext());
                addressLocation = locationHandler.getNewLocation();
                getAddress(new LatLng(addressLocation.getLatitude(), addressLocation.getLongitude()));
                break;

            case R.id.searchLocationTV:
                try {
                    // Shown before the picker opens and dismissed in onActivityResult when request
                    // 1002 returns.
                    progressDialog.show();
                    // Suggestions are limited to country code IN, and the bounds bias favors
                    // results inside the rectangle formed by the two corners.
                    AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                            .setCountry("IN")
                            .build();
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(typeFilter)
                            .setBoundsBias(new LatLngBounds(
                                    new LatLng(28.047931, 77.345137), new LatLng(28.859294, 76.672224))).build(getActivity());
                    // Request code 1002 is the one onActivityResult checks to handle the picked
                    // place.
                    startActivityForResult(intent, 1002);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private boolean validateData() {
        if (mAddress == null) {
            GlobalMethods.showSnackBar(addressLine1, "Choose current location or search a address from above...", getContext());
            return false;
        } else if (addressLine1.getText().toString().isEmpty()) {
            GlobalMethods.showSnackBar(addressLine1, "Provide your house number in Address Line 1.", getContext());
            return false;
        } else {
            mAddress.AddressLine1 = addressLine1.getText().toString();
            mAddress.AddressLine2 = addressLine2.getText().toString();
            mAddress.Locality = localityTV.getText().toString();
            mAddress.City = cityTV.getText().toString();
            mAddress.State = stateTV.getText().toString();
            mAddress.PinCode = pincodeTV.getText().toString();
            return true;
        }
    }

    @Override
    public void onResponse(String response, String callType) {
        // The response is only logged; the sheet's form is not changed here.
        Log.i("onResponseEstimate", response);
        progressDialog.dismiss();
    }

    @Override
    public void onError(String errorMessage, String callType) {
        Log.i("onError", errorMessage);
        progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void getAddress(LatLng latLng) {
        // Builds a Location with an empty provider name that only carries the given latitude and
        // longitude.
        addressLocation = new Location("");
        addressLocation.setLongitude(latLng.longitude);
        addressLocation.setLatitude(latLng.latitude);
        if (addressLocation != null) {
            Log.i("getCurrentLocation", "currentLocation");
            LatLng currentLatLng = new LatLng(addressLocation.getLatitude(), addressLocation.getLongitude());
            progressDialog.show();
            // The lookup runs asynchronously; its callback closes the progress dialog, and a
            // result with isValidAddress false is logged and leaves mAddress and the fields
            // unchanged.
            new AddressFinder(getContext(), currentLatLng, new addressResultListenerAddressObj() {
                @Override
                public void onAddressRead(AddressData addressData) {
                    progressDialog.dismiss();
                    if (addressData.isValidAddress) {
                        mAddress = addressData;
                        setAddress();
                    } else {
                        Log.i("getCurrentLocation", "Address Invalid");
                    }
                }
            }, true).execute(new List[0]);

        } else {
            Log.i("getCurrentLocation", "NULL");
        }
    }

    /**
     * Does nothing when mAddress is null; otherwise each field is set from the matching
     * AddressData member.
     */
    private void setAddress() {
        if (mAddress != null) {
            addressLine1.setText(mAddress.AddressLine1);
            addressLine2.setText(mAddress.AddressLine2);
            localityTV.setText(mAddress.Locality);
            cityTV.setText(mAddress.City);
            stateTV.setText(mAddress.State);
            pincodeTV.setText(mAddress.PinCode);
        }
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Only the hidden state triggers dismissal; dragging between expanded and collapsed
            // keeps the dialog open.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes skip this block and go straight to the superclass handler.
        if (requestCode == 1002) {
            progressDialog.dismiss();
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i("PICKUP_LOCATION_REQUEST", "" + place.getName());
                // A lookup starts only for coordinates that pass GlobalMethods.isValidPoint;
                // otherwise the fields keep their previous contents.
                if (GlobalMethods.isValidPoint(place.getLatLng().latitude, place.getLatLng().longitude)) {
                    getAddress(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude));
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("PICKUP_LOCATION_REQUEST", "" + status.getStatusMessage());
            }
            // Runs for every result of request 1002, including a cancelled picker, so the delayed
            // toggle is always scheduled after the picker closes.
            reTryWaitingFragment();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void reTryWaitingFragment() {
        // new Handler() binds to the calling thread's looper, here the main thread that delivers
        // onActivityResult, so the toggle runs on the UI thread 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mFragmentToggleListener.doFragmentToggle(200015);
            }
        }, 1000);
    }
}
