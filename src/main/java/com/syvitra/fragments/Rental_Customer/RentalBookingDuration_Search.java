/*
 * Bottom sheet where a rental customer picks a pickup date-time and a drop date-time. The choices
 * are kept in a shared RentalBookingData; on save, that object goes to Rental_Booking_Top and a
 * local time-slot update is broadcast. Callers get the one instance from getInstance and should
 * call setData before the sheet resumes, because onResume reads mBookingData. setupDialog inflates
 * the layout and wires the clicks. Each date box opens a DateTimePickerDialog whose callback
 * updates the labels and converts the chosen day and time to epoch milliseconds through
 * getMiliSeconds. validateData checks the time order and fills in the day count and borrower id
 * before the data is handed on.
 */
package com.syvitra.fragments.Rental_Customer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvitra.DataModels.DateData;
import com.syvitra.DataModels.RentalBookingData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RentalBookingDuration_Search extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener {
    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;
    private ProgressDialogCustom progressDialog;
    private LinearLayout pickupDateTime, dropDateTime;
    /**
     * Booking being edited; setData, onResume, both picker callbacks and validateData all read and
     * write this one object, and the same reference is handed to Rental_Booking_Top on save.
     */
    private RentalBookingData mBookingData;
    private TextView pickup_DayOfWeek, drop_DayOfWeek, pickup_time, drop_time, pickup_DateOfMonth, drop_DateOfMonth, pickup_MonthnYear, drop_MonthnYear;
    private Button saveSlotBT;
    private com.syvitra.customViews.DateTimePickerDialog dateTimePickerDialog;
    private ApiCallHandler estimateApiCall;
    private ImageView closeIV;
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Lazily created shared instance returned by getInstance, so state such as mBookingData and
     * the views persists between showings.
     */
    private static RentalBookingDuration_Search mThis;

    /**
     * Get the singleton instance of this fragment.
     */

    public static RentalBookingDuration_Search getInstance() {
        // Created on first call only; later calls return the same fragment, even after it has been
        // dismissed.
        if (mThis == null)
            mThis = new RentalBookingDuration_Search();
        return mThis;
    }

    public void setData(RentalBookingData mBookingData) {
        this.mBookingData = mBookingData;
        // A null argument is replaced with an empty booking, so later field reads in onResume and
        // the callbacks have an object to work on.
        if (this.mBookingData == null)
            this.mBookingData = new RentalBookingData();
    }


    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        @SuppressLint("InflateParams") View contentView = View.inflate(getContext(), R.layout.fragment_rental_booking_duration_search, null);
        dialog.setContentView(contentView);
        // The inflated view's parent is the bottom-sheet container inside a CoordinatorLayout, so
        // its layout params carry the sheet behavior that the hide callback is attached to.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) (contentView.getParent())).setBackgroundColor(getResources().getColor(R.color.transparentColor1));
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        bottomSheet = (View) contentView.getParent();

        closeIV = contentView.findViewById(R.id.close);
        saveSlotBT = contentView.findViewById(R.id.saveSlot);


        pickupDateTime = contentView.findViewById(R.id.button_layer_box_pickupDateTime);
        pickup_DayOfWeek = contentView.findViewById(R.id.textview_box_weekdayPickupDate);
        pickup_DateOfMonth = contentView.findViewById(R.id.textview_box_DateOfMonth);
        pickup_MonthnYear = contentView.findViewById(R.id.textview_box_monthNyearPickupDate);
        pickup_time = contentView.findViewById(R.id.textview_box_pickupTime);

        dropDateTime = contentView.findViewById(R.id.button_layer_box_dropDateTime);
        drop_DayOfWeek = contentView.findViewById(R.id.textview_box_weekdayDropDate);
        drop_DateOfMonth = contentView.findViewById(R.id.textview_box_dDateOfMonth);
        drop_MonthnYear = contentView.findViewById(R.id.textview_box_monthNyearDropDate);
        drop_time = contentView.findViewById(R.id.textview_box_dropTime);

        closeIV.setOnClickListener(this);
        saveSlotBT.setOnClickListener(this);
        pickupDateTime.setOnClickListener(this);
        dropDateTime.setOnClickListener(this);


        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height is given in pixels, so the collapsed sheet opens at up to 1600 px tall
        // whatever the screen density.
        mBottomSheetBehavior.setPeekHeight(1600);


        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        // If the host activity does not implement FragmentToggleListener, the cast fails and is
        // swallowed, leaving mFragmentToggleListener null.
        try {
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A null endTimeStr marks a booking with no chosen slot yet. Defaults are pickup now
            // and drop one hour later (60*60*1000 = 3,600,000 ms), so a sheet opened at 10:00
            // shows 10:00 to 11:00 and stores both as times and strings.
            if (mBookingData.endTimeStr == null) {
                DateData pickupDate = GlobalMethods.getDateData(Calendar.getInstance().getTimeInMillis());
                DateData dropDate = GlobalMethods.getDateData(Calendar.getInstance().getTimeInMillis() + (60 * 60 * 1000));
                pickup_DayOfWeek.setText(pickupDate.dayName);
                pickup_DateOfMonth.setText(pickupDate.dayOfMonth);
                pickup_MonthnYear.setText(pickupDate.monthYear);
                pickup_time.setText(pickupDate.timeStr);
                mBookingData.startTime = Calendar.getInstance().getTimeInMillis();
                mBookingData.startTimeStr = pickupDate.timeStr;
                mBookingData.startDateStr = pickupDate.dateStr;
                drop_DayOfWeek.setText(dropDate.dayName);
                drop_DateOfMonth.setText(dropDate.dayOfMonth);
                drop_MonthnYear.setText(dropDate.monthYear);
                drop_time.setText(dropDate.timeStr);
                mBookingData.endTimeStr = dropDate.timeStr;
                mBookingData.endDateStr = dropDate.dateStr;
                mBookingData.endTime = Calendar.getInstance().getTimeInMillis() + (60 * 60 * 1000);
            } else {
                // Otherwise the labels are rebuilt from the stored epoch times, so reopening the
                // sheet shows the last chosen slot.
                DateData pickupDate = GlobalMethods.getDateData(mBookingData.startTime);
                pickup_DayOfWeek.setText(pickupDate.dayName);
                pickup_DateOfMonth.setText(pickupDate.dayOfMonth);
                pickup_MonthnYear.setText(pickupDate.monthYear);
                pickup_time.setText(pickupDate.timeStr);

                DateData dropDate = GlobalMethods.getDateData(mBookingData.endTime);

                drop_DayOfWeek.setText(dropDate.dayName);
                drop_DateOfMonth.setText(dropDate.dayOfMonth);
                drop_MonthnYear.setText(dropDate.monthYear);
                drop_time.setText(dropDate.timeStr);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.button_layer_box_pickupDateTime:
                dateTimePickerDialog = new com.syvitra.customViews.DateTimePickerDialog(getActivity());
                dateTimePickerDialog.setCanceledOnTouchOutside(false);
                dateTimePickerDialog.setDialogResult(new com.syvitra.customViews.DateTimePickerDialog.DateListener() {
                    @Override
                    public void dialogSetDate(String txtDayName, String txtDate, String txtDate2, String txtYear, String txtMonthYear, String txtHour, String txtMinute, String timeOfDay, Date mDate, Date mTime, String drop_txtDayName, String drop_txtDate, String drop_txtMonth, String drop_timeOfDay, Date drop_mDate, Date drop_mTime, String txtDate3, String txtDate4, String drop_txtDate2, String txtDate5, String drop_txtDate3) {
                        pickup_DayOfWeek.setText(txtDayName);
                        pickup_DateOfMonth.setText(txtDate);
                        pickup_MonthnYear.setText(txtMonthYear);
                        // Only the pickup labels take the picker's values; the drop labels below
                        // are redrawn from the stored endTime, so the drop side does not change
                        // when the pickup changes.
                        pickup_time.setText(timeOfDay.toUpperCase());


                        DateData dropData = GlobalMethods.getDateData(mBookingData.endTime);
                        drop_DayOfWeek.setText(dropData.dayName);
                        drop_DateOfMonth.setText(dropData.dayOfMonth);
                        drop_MonthnYear.setText(dropData.monthYear);
                        drop_time.setText(dropData.timeStr);

                        // Month index from the picker is zero-based
                        int M = Integer.valueOf(txtDate2) + 1;

                        // Hour and minute are joined as "H:M" and the date as "day/month/year",
                        // matching the "dd/MM/yyyy HH:mm" pattern in getMiliSeconds. For example,
                        // day 5 with month index 2 becomes "5/3/" plus the year.
                        mBookingData.startTimeStr = txtHour + ":" + txtMinute;
                        mBookingData.startDateStr = txtDate + "/" + M + "/" + txtYear;
                        // startTime is recomputed here from the strings, not from the picker's
                        // Date arguments, so it depends on getMiliSeconds parsing them.
                        mBookingData.startTime = getMiliSeconds(mBookingData.startDateStr + " " + mBookingData.startTimeStr);
                    }
                });
                dateTimePickerDialog.show();
                break;

            case R.id.button_layer_box_dropDateTime:
                dateTimePickerDialog = new com.syvitra.customViews.DateTimePickerDialog(getActivity());
                dateTimePickerDialog.setCanceledOnTouchOutside(false);
                dateTimePickerDialog.setDialogResult(new com.syvitra.customViews.DateTimePickerDialog.DateListener() {
                    @Override
                    public void dialogSetDate(String txtDayName, String txtDate, String txtDate2, String txtYear, String txtMonthYear, String txtHour, String txtMinute, String timeOfDay, Date mDate, Date mTime, String txtDate3, String txtDate4, String drop_txtDate2, String txtDate5, Date drop_mDate, Date drop_mTime, String drop_txtDate, String drop_txtDate4, String drop_txtDate5, String drop_txtDate6, String drop_txtDate7) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:ss");
                        // Same zero-based month shift as the pickup handler, e.g. index 11 becomes
                        // 12.
                        int M = Integer.valueOf(txtDate2) + 1;
                        mBookingData.endTimeStr = txtHour + ":" + txtMinute;
                        mBookingData.endDateStr = txtDate + "/" + M + "/" + txtYear;
                        // endTime and its strings are stored before the order check, so a rejected
                        // drop time stays in mBookingData and makes validateData refuse the save
                        // until a later drop time is picked.
                        mBookingData.endTime = getMiliSeconds(mBookingData.endDateStr + " " + mBookingData.endTimeStr);
                        // A drop before pickup only shows a toast and leaves the drop labels as
                        // they were; equal times pass.
                        if (mBookingData.endTime < mBookingData.startTime) {
                            Toast.makeText(getContext(), "Drop DateTime must be greater than pickup time", Toast.LENGTH_SHORT).show();
                        } else {
                            drop_DayOfWeek.setText(txtDayName);
                            drop_DateOfMonth.setText(txtDate);
                            drop_MonthnYear.setText(txtMonthYear);
                            drop_time.setText(timeOfDay.toUpperCase());
                        }
                    }
                });
                dateTimePickerDialog.show();
                break;

            case R.id.saveSlot: {
                // Save goes ahead only when validateData accepts the slot; on failure the sheet
                // stays open and the user sees its toast.
                if (validateData()) {
                    Toast.makeText(getContext(), "validateData", Toast.LENGTH_SHORT).show();
                    // getInstance is called before the static setData, so Rental_Booking_Top's
                    // instance exists when the booking is passed to it.
                    Rental_Booking_Top.getInstance();
                    Rental_Booking_Top.setData(mBookingData);

                    // Local broadcast with no extras; receivers learn only that the slot changed
                    // and must read the booking data handed over on the line above.
                    Intent intent = new Intent("com.syvitra.madhatters.ACTION_RENTAL_SEARCH_TIME_SLOT_UPDATE");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                    dismiss();
                }
            }
            break;
            default:
                break;
        }
    }

    private boolean validateData() {
        // Rejects a drop time earlier than pickup; this repeats the check in the drop callback
        // because that callback stores the time even when it rejects it.
        if (mBookingData.endTime < mBookingData.startTime) {
            Toast.makeText(getContext(), "Drop DateTime must be greater than pickup time", Toast.LENGTH_SHORT).show();
            return false;
        }
        mBookingData.noOfDays = GlobalMethods.getDays(mBookingData.startTime, mBookingData.endTime);

        // Whenever getDays returns zero, noOfDays becomes 1, so a saved booking never carries a
        // zero day count.
        if (mBookingData.noOfDays == 0)
            mBookingData.noOfDays = 1;

        // Borrower id comes from the customer profile saved in shared preferences, so it reflects
        // whoever is signed in at save time.
        mBookingData.borrowerId = new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID;

        return true;
    }

    /**
     * Dragging the sheet fully down reaches STATE_HIDDEN, which dismisses the fragment rather than
     * leaving an empty dialog on screen.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
                dismiss();
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onResponse(String result, String apiTag) {
        Log.i("onResponseEstimate", result);
        progressDialog.dismiss();
    }

    @Override
    public void onError(String error, String apiTag) {
        Log.i("onError", error);
        progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Parses "day/month/year hour:minute" in the default time zone. The parse is lenient about
     * single-digit fields, so "5/3/yyyy 9:7" parses as well. Returns -1 when parsing fails; that
     * value is below any real time, so a failed end time is rejected by validateData.
     */
    private long getMiliSeconds(String dateTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try {
            return simpleDateFormat.parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
