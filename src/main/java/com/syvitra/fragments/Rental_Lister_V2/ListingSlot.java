/*
 * Runs a bottom-sheet editor for one listing slot: pickup and drop date-times, a handover type (1
 * or 2) and an address, which it then posts to the backend. Callers hand in a ListingSlotData
 * through setData before the sheet resumes, because onResume reads it straight away. setupDialog
 * inflates and wires the views. onResume fills the date labels from the stored millis and rebuilds
 * the handover area through setFragmentPosition, which shows the stored address or looks one up
 * from the current location. Saving checks date order and posts the model's JSON. onResponse then
 * either toggles code 200012 for type 1 or broadcasts the returned "data" array and closes the
 * sheet.
 */
package com.syvitra.fragments.Rental_Lister_V2;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.AddressData;
import com.syvitra.DataModels.DateData;
import com.syvitra.DataModels.Lister.ListingSlotData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.AddressFinder;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.LocationHandler;
import com.syvitra.customViews.DateTimePickerDialog;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.syvitra.interfaces.addressResultListenerAddressObj;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class handles all of the sheet's clicks and receives the results of its own API call, which
 * are told apart by their tag string.
 */
public class ListingSlot extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {

    /**
     * These two codes are written into mListingData.type. That value picks the handover layout and
     * highlight, and decides whether onResponse parses the save reply.
     */
    final int SYVITRA_HANDOVER = 1;
    final int MANUAL_HANDOVER = 2;
    /**
     * Shared by every handler here and replaced only by setData or setAddress. onResume, onClick
     * and setFragmentPosition all read it without a null check.
     */
    private ListingSlotData mListingData;
    private FragmentToggleListener mFragmentToggleListener;
    private DateTimePickerDialog dateTimePickerDialog;
    private ImageView closeIV;
    private CircleImageView featuresCIV;

    private Button saveSlotBT;
    private View bottomSheet;
    /**
     * Static, so getInstance returns one sheet object that is reused each time it is requested.
     */
    private static ListingSlot mThis;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Created in setupDialog with this fragment as listener, so the result of postRequest comes
     * back through onResponse or onError.
     */
    private ApiCallHandler estimateApiCall;
    private ProgressDialogCustom progressDialog;


    private LinearLayout pickupDateTime, dropDateTime;
    private TextView pickup_DayOfWeek, pickup_DateOfMonth, pickup_MonthnYear, pickup_time;
    private TextView drop_DayOfWeek, drop_DateOfMonth, drop_MonthnYear, drop_time;
    private ConstraintLayout handoverCont, syvitraHandoverCont, manualHandoverCont;
    private View handoverContContent;
    /**
     * At most one of these two view holders is non-null at a time. setFragmentPosition clears the
     * other one each time it rebuilds the handover area.
     */
    private syvitraHandoverUI mSyvitraHandOverUI;
    private manualHandoverUI mManualHandoverUI;
    private Animation animation;

    public ListingSlot() {
    }

    /**
     * Creates the instance lazily on first call. Later calls return the same object, with whatever
     * model and views it already holds.
     */
    public static ListingSlot getInstance() {
        if (mThis == null) {
            mThis = new ListingSlot();
        }
        return mThis;
    }

    /**
     * A null argument is ignored, so the previously set model stays in place.
     */
    public void setData(final ListingSlotData mListingData) {
        if (mListingData != null) {
            this.mListingData = mListingData;
        }
    }

    public void setAddress(final AddressData mListingAddress) {
        try {
            if (this.mListingData == null) {
                this.mListingData = new ListingSlotData();
                this.mListingData.type = 1;
            } else {
                this.mListingData.mListingAddress = mListingAddress;
            }
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // All view lookup and wiring happens here rather than in onViewCreated, which only calls
        // super.
        super.setupDialog(dialog, style);
        final View view = View.inflate(getContext(), R.layout.rental_listing_slot, null);
        dialog.setContentView(view);
        // The inflated view's parent is the sheet container inside a CoordinatorLayout. Its layout
        // params carry the Behavior that receives the hide callback.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior mBehavior = params.getBehavior();
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        if (mBehavior != null && mBehavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) mBehavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        // The same parent view is kept so BottomSheetBehavior.from can be called on it below.
        bottomSheet = (View) view.getParent();

        closeIV = (ImageView) view.findViewById(R.id.close);
        saveSlotBT = (Button) view.findViewById(R.id.saveSlot);
        pickupDateTime = (LinearLayout) view.findViewById(R.id.button_layer_box_pickupDateTime);
        pickup_DayOfWeek = (TextView) view.findViewById(R.id.textview_box_weekdayPickupDate);
        pickup_DateOfMonth = (TextView) view.findViewById(R.id.textview_box_DateOfMonth);
        pickup_MonthnYear = (TextView) view.findViewById(R.id.textview_box_monthNyearPickupDate);
        pickup_time = (TextView) view.findViewById(R.id.textview_box_pickupTime);

        dropDateTime = (LinearLayout) view.findViewById(R.id.button_layer_box_dropDateTime);
        drop_DayOfWeek = (TextView) view.findViewById(R.id.textview_box_weekdayDropDate);
        drop_DateOfMonth = (TextView) view.findViewById(R.id.textview_box_dDateOfMonth);
        drop_MonthnYear = (TextView) view.findViewById(R.id.textview_box_monthNyearDropDate);
        drop_time = (TextView) view.findViewById(R.id.textview_box_dropTime);
        featuresCIV = (CircleImageView) view.findViewById(R.id.features);
        handoverCont = (ConstraintLayout) view.findViewById(R.id.handoverCont);
        syvitraHandoverCont = (ConstraintLayout) view.findViewById(R.id.syvitraHandoverCont);
        manualHandoverCont = (ConstraintLayout) view.findViewById(R.id.handoverManualCont);

        closeIV.setOnClickListener(this);
        saveSlotBT.setOnClickListener(this);
        pickupDateTime.setOnClickListener(this);
        dropDateTime.setOnClickListener(this);
        featuresCIV.setOnClickListener(this);
        syvitraHandoverCont.setOnClickListener(this);
        manualHandoverCont.setOnClickListener(this);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height is in pixels and sets how tall the sheet is in its collapsed state.
        mBottomSheetBehavior.setPeekHeight(3600);
        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());
        try {
            // If the activity does not implement FragmentToggleListener, the cast fails silently
            // and the field stays null. The features button, the change-address buttons and the
            // type-1 save reply all call through it.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (final ClassCastException e) {

        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the labels always reflect the model's current millis. The
        // handover area is also rebuilt from scratch with the stored type each time.
        super.onResume();
        //set date and time
        DateData pickupDateData = GlobalMethods.getDateData(mListingData.fromMillis);
        pickup_DayOfWeek.setText(pickupDateData.dayName);
        pickup_DateOfMonth.setText(pickupDateData.dayOfMonth);
        pickup_MonthnYear.setText(pickupDateData.monthYear);
        pickup_time.setText(pickupDateData.timeStr);

        DateData dropDateData = GlobalMethods.getDateData(mListingData.toMillis);
        drop_DayOfWeek.setText(dropDateData.dayName);
        drop_DateOfMonth.setText(dropDateData.dayOfMonth);
        drop_MonthnYear.setText(dropDateData.monthYear);
        drop_time.setText(dropDateData.timeStr);

        //add fragment
        setFragmentPosition(this.mListingData.type);
    }

    @Override
    public void onClick(final View v) {
        // Ids not matched below, such as the description text views, fall through the switch with
        // no action.
        final int buttonID = v.getId();
        switch (buttonID) {
            case R.id.close:
                dismiss();
                break;
            case R.id.button_layer_box_pickupDateTime:
                // A new picker is built on every tap, and the listener below closes over the
                // current mListingData.
                dateTimePickerDialog = new DateTimePickerDialog(getActivity());
                dateTimePickerDialog.setCanceledOnTouchOutside(false);
                dateTimePickerDialog.setDialogResult(new DateTimePickerDialog.DateListener() {
                    @Override
                    public void dialogSetDate(String dayName, String dayOfMonth, String month, String year, String monthYear, String hour, String minute, String timeStr, Date mDate, Date Mydate, String dayName2, String dayOfMonth2, String monthYear2, String timeStr2, Date mDate2, Date Mydate2, String extra, String extra2, String extra3, String extra4, String extra5) {
                        pickup_DayOfWeek.setText(dayName);
                        pickup_DateOfMonth.setText(dayOfMonth);
                        pickup_MonthnYear.setText(monthYear);
                        // Only the pickup fields of the model change here. The drop labels show
                        // the stored drop values.
                        pickup_time.setText(timeStr.toUpperCase());

                        // The drop labels are redrawn from the stored toMillis, so a previous drop
                        // choice rejected by the order check shows its old values again.
                        DateData dropData = GlobalMethods.getDateData(mListingData.toMillis);
                        drop_DayOfWeek.setText(dropData.dayName);
                        drop_DateOfMonth.setText(dropData.dayOfMonth);
                        drop_MonthnYear.setText(dropData.monthYear);
                        drop_time.setText(dropData.timeStr);
                        // picker months are zero-based
                        Integer mMonth = Integer.valueOf(month) + 1;
                        mListingData.fromTime = hour + ":" + minute;
                        mListingData.fromDate = dayOfMonth + "/" + mMonth + "/" + year;
                        // The picker's zero-based month becomes the month field after one is
                        // added. Hour "9" and minute "5" give fromTime "9:5", which the
                        // "dd/MM/yyyy HH:mm" parser in getMiliSeconds still reads as 09:05. Drop
                        // order is not checked here; that happens only on save.
                        mListingData.fromMillis = getMiliSeconds(mListingData.fromDate + " " + mListingData.fromTime);
                    }
                });
                dateTimePickerDialog.show();
                break;
            case R.id.button_layer_box_dropDateTime:
                dateTimePickerDialog = new DateTimePickerDialog(getActivity());
                dateTimePickerDialog.setCanceledOnTouchOutside(false);
                dateTimePickerDialog.setDialogResult(new DateTimePickerDialog.DateListener() {
                    @Override
                    public void dialogSetDate(String dayName, String dayOfMonth, String month, String year, String monthYear, String hour, String minute, String timeStr, Date mDate, Date Mydate, String dayName2, String dayOfMonth2, String monthYear2, String timeStr2, Date mDate2, Date Mydate2, String extra, String extra2, String extra3, String extra4, String extra5) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:ss");
                        // picker months are zero-based
                        Integer mMonth = Integer.valueOf(month) + 1;
                        mListingData.toTime = hour + ":" + minute;
                        mListingData.toDate = dayOfMonth + "/" + mMonth + "/" + year;
                        // The model's to fields are updated before the order check, so a rejected
                        // choice is still stored, and validateData will refuse the save.
                        mListingData.toMillis = getMiliSeconds(mListingData.toDate + " " + mListingData.toTime);
                        // Only strictly earlier drop times are rejected. Equal pickup and drop
                        // millis pass this check and validateData.
                        if (mListingData.toMillis < mListingData.fromMillis) {
                            Toast.makeText(getContext(), "Drop DateTime must be greater than pickup time", Toast.LENGTH_SHORT).show();
                        } else {
                            drop_DayOfWeek.setText(dayName);
                            drop_DateOfMonth.setText(dayOfMonth);
                            drop_MonthnYear.setText(monthYear);
                            drop_time.setText(timeStr.toUpperCase());
                        }
                    }
                });
                dateTimePickerDialog.show();
                break;
            case R.id.features:
                // The code 200016 is passed unchanged to the host activity's toggle listener.
                mFragmentToggleListener.doFragmentToggle(200016);
                break;
            case R.id.syvitraHandoverCont:
                setFragmentPosition(SYVITRA_HANDOVER);
                break;
            case R.id.handoverManualCont:
                setFragmentPosition(MANUAL_HANDOVER);
                break;
            case R.id.changePickupBt: {
                // open the listing address screen for the pickup address
                ListingAddress.getInstance().setData(1);
                // Both change-address buttons raise the same toggle code. The argument given to
                // ListingAddress.setData is what tells the two cases apart.
                mFragmentToggleListener.doFragmentToggle(200015);
            }
            break;
            case R.id.changeVehicleAdressBt: {
                // open the listing address screen for the vehicle address
                ListingAddress.getInstance().setData(2);
                mFragmentToggleListener.doFragmentToggle(200015);
            }
            break;
            case R.id.saveSlot:
                if (!validateData())
                    return;
                // The progress dialog is dismissed in both onResponse and onError, so either
                // outcome clears it.
                progressDialog.show();
                final HashMap<String, String> data = new HashMap<>();
                // The whole model is sent as one form field, "data", holding its JSON string. The
                // last argument is the tag that onResponse compares against.
                data.put("data", mListingData.getJsonData());
                estimateApiCall.postRequest("https://app-backend.example/saveslot.php", data, "saveslot.php");
                break;
        }
    }


    private boolean validateData() {
        // If a date failed to parse, its millis is -1. A -1 drop time is therefore always
        // rejected, unless the pickup time is also -1.
        if (mListingData.toMillis < mListingData.fromMillis) {
            Toast.makeText(getContext(), "Drop DateTime must be greater than pickup time", Toast.LENGTH_SHORT).show();
            return false;
        } else return true;
    }

    @Override
    public void onResponse(String response, String tag) {
        Log.i("onResponse", response + "");
        progressDialog.dismiss();
        // The tag is compared without regard to case, and any other tag is ignored after the
        // progress dialog closes.
        if (tag.compareToIgnoreCase("saveslot.php") == 0) {
            if (mListingData.type == 1) {
                // For type 1 the reply body is not parsed. Control passes to the host activity
                // with code 200012, and the sheet stays open.
                mFragmentToggleListener.doFragmentToggle(200012);
            } else {
                try {
                    // If the reply has no "data" array or is not JSON, the exception is only
                    // printed. No toast is shown, the sheet stays open and nothing is broadcast.
                    JSONArray availibilityData = new JSONObject(response).getJSONArray("data");
                    Toast.makeText(getContext(), "Availability slot added. ", Toast.LENGTH_SHORT).show();
                    dismiss();
                    // Listeners registered with LocalBroadcastManager for this action receive the
                    // returned array as a JSON string in the "data" extra.
                    Intent mIntent = new Intent("com.syvitra.madhatters.ACTION_SLOT_UPDATE");
                    mIntent.putExtra("data", availibilityData.toString());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    }

    @Override
    public void onError(String error, String tag) {
        Log.i("onError", error);
        // Errors are only logged, and the sheet stays open with the user's edits intact.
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

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(@NonNull View view, float v) {
        }

        @Override
        public void onStateChanged(@NonNull View view, int i) {
            // 5 is STATE_HIDDEN
            if (i == 5)
                dismiss();
        }
    };

    /**
     * Returns epoch milliseconds in the device's default time zone, or -1 when the text does not
     * match "dd/MM/yyyy HH:mm".
     */
    private long getMiliSeconds(String mWithdrawDate) {
        long lon = -1;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try {
            Date date = simpleDateFormat.parse(mWithdrawDate);
            lon = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return lon;
    }

    /**
     * Rebuilds the handover area for the given type and stores it in the model. Any value other
     * than SYVITRA_HANDOVER gets the manual layout, but only 1 and 2 get the highlight colours.
     */
    private void setFragmentPosition(final int handoverType) {
        // The new type is stored before any views are built, so setAddress and the colour step
        // below both see it.
        this.mListingData.type = handoverType;
        if (mListingData.type == SYVITRA_HANDOVER) {
            handoverCont.removeAllViews();
            mManualHandoverUI = null;
            mSyvitraHandOverUI = new syvitraHandoverUI();
            // A fresh layout is inflated each time and replaces any earlier content, so view
            // references from a previous call are no longer attached.
            handoverContContent = getLayoutInflater().inflate(R.layout.rental_syvitra_handover, null);
            handoverCont.addView(handoverContContent);
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_left);
            handoverContContent.startAnimation(animation);
            mSyvitraHandOverUI.syvitraHandOverDescriptionTV = (TextView) handoverContContent.findViewById(R.id.syvitraHandoverDescription);
            mSyvitraHandOverUI.pickupAddressTV = (TextView) handoverContContent.findViewById(R.id.pickupAddress);
            mSyvitraHandOverUI.changePickupBT = (Button) handoverContContent.findViewById(R.id.changePickupBt);
            featuresCIV.setVisibility(View.GONE);
            mSyvitraHandOverUI.changePickupBT.setOnClickListener(this);
            // With no stored address, the label stays empty until the asynchronous lookup in
            // getCurrentAddress fills it.
            if (mListingData.mListingAddress == null) {
                getCurrentAddress();
            } else {
                setAddress();
            }
        } else {
            handoverCont.removeAllViews();
            mSyvitraHandOverUI = null;
            mManualHandoverUI = new manualHandoverUI();
            handoverContContent = getLayoutInflater().inflate(R.layout.rental_manual_handover, null);
            handoverCont.addView(handoverContContent);
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_left);
            handoverContContent.startAnimation(animation);
            // These lookups search the whole container, which at this point holds only the newly
            // added manual layout.
            mManualHandoverUI.manualHandOverDescriptionTV = (TextView) handoverCont.findViewById(R.id.manualHandoverDescription);
            mManualHandoverUI.vehicleAddressTV = (TextView) handoverCont.findViewById(R.id.vehicleAddress);
            mManualHandoverUI.changeVehicleAddressBT = (Button) handoverCont.findViewById(R.id.changeVehicleAdressBt);
            featuresCIV.setVisibility(View.GONE);
            mManualHandoverUI.changeVehicleAddressBT.setOnClickListener(this);
            if (mListingData.mListingAddress == null) {
                getCurrentAddress();
            } else {
                setAddress();
            }
        }
        // The chosen tile fades from the unselected to the selected colour over 500 ms. The other
        // tile is reset at once through a zero-length animation.
        final int mSelectedColor = ContextCompat.getColor(getContext(), R.color.transparentColor_Yellow);
        final int mUnSelectedColor = ContextCompat.getColor(getContext(), R.color.transparentColor);
        if (mListingData.type == SYVITRA_HANDOVER) {
            ObjectAnimator colorFade = ObjectAnimator.ofObject(syvitraHandoverCont, "backgroundColor", new ArgbEvaluator(), mUnSelectedColor, mSelectedColor);
            colorFade.setDuration(500);
            colorFade.start();
            colorFade = ObjectAnimator.ofObject(manualHandoverCont, "backgroundColor", new ArgbEvaluator(), mSelectedColor, mUnSelectedColor);
            colorFade.setDuration(0);
            colorFade.start();
        } else if (mListingData.type == MANUAL_HANDOVER) {
            ObjectAnimator colorFade = ObjectAnimator.ofObject(manualHandoverCont, "backgroundColor", new ArgbEvaluator(), mUnSelectedColor, mSelectedColor);
            colorFade.setDuration(500);
            colorFade.start();
            colorFade = ObjectAnimator.ofObject(syvitraHandoverCont, "backgroundColor", new ArgbEvaluator(), mSelectedColor, mUnSelectedColor);
            colorFade.setDuration(0);
            colorFade.start();
        }
    }

    private void getCurrentAddress() {
        // If no location is returned, only a log line is written, and the address label stays
        // empty with no message to the user.
        final LocationHandler mLocationHandler = new LocationHandler(getContext());
        Location currentLocation = mLocationHandler.getNewLocation();
        if (currentLocation != null) {
            Log.i("getCurrentLocation", "currentLocation");
            final LatLng mLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            progressDialog.show();
            // The dialog closes when the lookup answers. Only an address flagged valid is stored
            // in the model and shown.
            new AddressFinder(getContext(), mLocation, new addressResultListenerAddressObj() {
                @Override
                public void onAddressRead(AddressData mListingAddress) {
                    progressDialog.dismiss();
                    if (mListingAddress.isValidAddress) {
                        mListingData.mListingAddress = mListingAddress;
                        setAddress();
                    } else {
                        Log.i("getCurrentLocation", "Address Invalid");
                    }

                }
            }, true).execute();
        } else {
            Log.i("getCurrentLocation", "NULL");
        }
    }

    private void setAddress() {
        // The holder used is the one matching the model's current type, which setFragmentPosition
        // creates before it can call here. The two address lines are joined with one space.
        if (mListingData.type == SYVITRA_HANDOVER) {
            mSyvitraHandOverUI.pickupAddressTV.setText(mListingData.mListingAddress.AddressLine1 + " " + mListingData.mListingAddress.AddressLine2);
        } else {
            mManualHandoverUI.vehicleAddressTV.setText(mListingData.mListingAddress.AddressLine1 + " " + mListingData.mListingAddress.AddressLine2);
        }
    }

    /**
     * Views of the handover layout used for types other than SYVITRA_HANDOVER while it is shown.
     */
    class manualHandoverUI {
        public TextView manualHandOverDescriptionTV, vehicleAddressTV;
        public Button changeVehicleAddressBT;
    }

    /**
     * Views of the handover layout used for type SYVITRA_HANDOVER while it is shown.
     */
    class syvitraHandoverUI {
        public TextView syvitraHandOverDescriptionTV, pickupAddressTV;
        public Button changePickupBT;
    }
}
