/*
 * A bottom sheet where a customer picks pickup and drop date-times for a rental vehicle, checks
 * them against the vehicle's first availability slot, and passes the booking to
 * RentalBookingInvoice. Callers get the shared instance from getInstance and must call setData
 * before the sheet is shown. setupDialog builds and wires the views, and onResume fills in the
 * addresses and either default or stored times. The picker callbacks write the chosen times into
 * mBookingData, and the save button runs validateData before handing the booking on and asking the
 * host activity to switch fragments. The ApiResponseListener callbacks only log and close the
 * progress dialog.
 */
package com.syvitra.fragments.Rental_Customer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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

import com.syvitra.DataModels.CustomerVehicleData;
import com.syvitra.DataModels.DateData;
import com.syvitra.DataModels.RentalBookingData;
import com.syvitra.NetworkConnect.ApiCallHandler;
import com.syvitra.R;
import com.syvitra.Utills.GlobalMethods;
import com.syvitra.Utills.SharedPreferencesHandler;
import com.syvitra.customViews.DateTimePickerDialog;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.ApiResponseListener;
import com.syvitra.interfaces.FragmentToggleListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentalBookingDuration extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener
{
    /**
     * One shared instance for the whole process, so its booking, vehicle and slot fields keep
     * whatever the last setData call and picker callbacks stored, across every showing of the
     * sheet.
     */
    private static RentalBookingDuration mThis;
    private View bottomSheet;
    private ImageView closeIV;
    private Button saveSlotBT;
    private BottomSheetBehavior mBottomSheetBehavior;
    private LinearLayout pickupDateTime, dropDateTime;
    private DateTimePickerDialog dateTimePickerDialog;
    private RentalBookingData mBookingData;
    private CustomerVehicleData mRentalData;
    private FragmentToggleListener mFragmentToggleListener;
    private ApiCallHandler estimateApiCall;
    private ProgressDialogCustom progressDialog;
    private TextView pickTV, dropTV, availableTV, pickup_DayOfWeek, pickup_DateOfMonth, pickup_MonthnYear, pickup_time,
            drop_DayOfWeek, drop_DateOfMonth, drop_MonthnYear, drop_time;
    /**
     * Slot object read for the address labels, the from/to texts in messages and the millisecond
     * bounds; on a fresh instance it stays null until setData parses a slot.
     */
    private JSONObject availabilitySlotJO;
    /**
     * Epoch-millisecond bounds of the slot, set in onResume from "fromMilis" and "toMilis"; they
     * are 0 until then, and validateData and the drop callback compare against them.
     */
    private long availabilitySlotStart, availabilitySlotEnd;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RentalBookingDuration getInstance()
    {
        if (mThis == null)
            mThis = new RentalBookingDuration();
        return mThis;
    }

    /**
     * onResume and validateData read both fields, so this must run before the sheet is shown.
     * aciveSlot is parsed as a JSON array and only index 0 is kept; a malformed string or an empty
     * array throws JSONException, which is printed and leaves availabilitySlotJO unchanged. A null
     * booking is replaced by a new RentalBookingData.
     */
    public void setData(CustomerVehicleData data, RentalBookingData bookingData)
    {
        this.mRentalData = data;
        try
        {
            JSONArray slotArray = new JSONArray(mRentalData.aciveSlot);
            availabilitySlotJO = slotArray.getJSONObject(0);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        this.mBookingData = bookingData;
        if (mBookingData == null)
        {
            mBookingData = new RentalBookingData();
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style)
    {

        // Inflates the layout and makes it the dialog's content; only after setContentView does
        // contentView have the bottom-sheet container as its parent.
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_rental_booking_duration, null);
        dialog.setContentView(contentView);

        // The cast requires the container's layout params to be CoordinatorLayout params, and the
        // behavior they carry is what the sheet's callback is attached to.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparentColor1));

        // With the callback attached, dragging the sheet to hidden dismisses the fragment through
        // mBottomSheetBehaviorCallback.
        if (behavior != null && behavior instanceof BottomSheetBehavior)
        {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        bottomSheet = ((View) contentView.getParent());
        closeIV = (ImageView) contentView.findViewById(R.id.close);
        saveSlotBT = (Button) contentView.findViewById(R.id.saveSlot);
        pickupDateTime = (LinearLayout) contentView.findViewById(R.id.button_layer_box_pickupDateTime);
        pickup_DayOfWeek = (TextView) contentView.findViewById(R.id.textview_box_weekdayPickupDate);
        pickup_DateOfMonth = (TextView) contentView.findViewById(R.id.textview_box_DateOfMonth);
        pickup_MonthnYear = (TextView) contentView.findViewById(R.id.textview_box_monthNyearPickupDate);
        pickup_time = (TextView) contentView.findViewById(R.id.textview_box_pickupTime);
        dropDateTime = (LinearLayout) contentView.findViewById(R.id.button_layer_box_dropDateTime);
        drop_DayOfWeek = (TextView) contentView.findViewById(R.id.textview_box_weekdayDropDate);
        drop_DateOfMonth = (TextView) contentView.findViewById(R.id.textview_box_dDateOfMonth);
        drop_MonthnYear = (TextView) contentView.findViewById(R.id.textview_box_monthNyearDropDate);
        drop_time = (TextView) contentView.findViewById(R.id.textview_box_dropTime);
        dropTV = (TextView) contentView.findViewById(R.id.dropTV);
        pickTV = (TextView) contentView.findViewById(R.id.pickTV);
        availableTV = (TextView) contentView.findViewById(R.id.availableTV);

        closeIV.setOnClickListener(this);
        saveSlotBT.setOnClickListener(this);
        pickupDateTime.setOnClickListener(this);
        dropDateTime.setOnClickListener(this);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height is given in pixels, 1600.
        mBottomSheetBehavior.setPeekHeight(1600);
        // The handler reports to this fragment, so any request made through it ends in onResponse
        // or onError; nothing is sent from here.
        estimateApiCall = new ApiCallHandler(getContext(), this);
        progressDialog = new ProgressDialogCustom(getActivity());

        try
        {
            // The host activity must implement FragmentToggleListener. A ClassCastException is
            // ignored and the field then stays null, while the save handler calls it without a
            // check.
            mFragmentToggleListener = (FragmentToggleListener) getActivity();
        }
        catch (ClassCastException e)
        {

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            Log.i("data", availabilitySlotJO + "");
            dropTV.setText(availabilitySlotJO.getString("dropAddress"));
            pickTV.setText(availabilitySlotJO.getString("pickupAddress"));
            availableTV.setText(availabilitySlotJO.getString("fromDate") + ", " + availabilitySlotJO.getString("fromTime"));
            // The slot bounds arrive as strings and are parsed with Long.valueOf; a non-numeric
            // value throws NumberFormatException, which neither catch below handles.
            availabilitySlotStart = Long.valueOf(availabilitySlotJO.getString("fromMilis"));
            availabilitySlotEnd = Long.valueOf(availabilitySlotJO.getString("toMilis"));

            // A null endTimeStr means no times have been chosen yet. Pickup then defaults to now
            // and drop to one hour later (1000*60*60 = 3,600,000 ms), so a pickup shown as 10:15
            // gives a drop of 11:15, and both are written into mBookingData. Otherwise the stored
            // startTime and endTime are displayed, as happens when the shared sheet is opened
            // again.
            if (mBookingData.endTimeStr == null)
            {
                DateData pickupData = GlobalMethods.getDateData(Calendar.getInstance().getTimeInMillis());
                pickup_DayOfWeek.setText(pickupData.dayName);
                pickup_DateOfMonth.setText(pickupData.dayOfMonth);
                pickup_MonthnYear.setText(pickupData.monthYear);
                pickup_time.setText(pickupData.timeStr);
                // Calendar.getInstance is read again here, so startTime can be a few milliseconds
                // later than the instant shown in the pickup box.
                mBookingData.startTime = Calendar.getInstance().getTimeInMillis();
                mBookingData.startTimeStr = pickupData.timeStr;
                mBookingData.startDateStr = pickupData.dateStr;
                DateData dropData = GlobalMethods.getDateData(Calendar.getInstance().getTimeInMillis() + (1000 * 60 * 60));
                drop_DayOfWeek.setText(dropData.dayName);
                drop_DateOfMonth.setText(dropData.dayOfMonth);
                drop_MonthnYear.setText(dropData.monthYear);
                drop_time.setText(dropData.timeStr);
                mBookingData.endTimeStr = dropData.timeStr;
                mBookingData.endDateStr = dropData.dateStr;
                mBookingData.endTime = Calendar.getInstance().getTimeInMillis() + (1000 * 60 * 60);
            }
            else
            {
                DateData pickupData = GlobalMethods.getDateData(mBookingData.startTime);
                pickup_DayOfWeek.setText(pickupData.dayName);
                pickup_DateOfMonth.setText(pickupData.dayOfMonth);
                pickup_MonthnYear.setText(pickupData.monthYear);
                pickup_time.setText(pickupData.timeStr);

                DateData dropData = GlobalMethods.getDateData(mBookingData.endTime);
                drop_DayOfWeek.setText(dropData.dayName);
                drop_DateOfMonth.setText(dropData.dayOfMonth);
                drop_MonthnYear.setText(dropData.monthYear);
                drop_time.setText(dropData.timeStr);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        if(mBookingData != null)
        {

        }
    }

    @Override
    public void onClick(View v)
    {
        // Branches on the id of the clicked view, and each id matches one of the four listeners
        // set in setupDialog.
        switch (v.getId())
        {
            // Each click builds a new picker dialog whose callback checks and stores a new drop
            // time.
            case R.id.button_layer_box_dropDateTime:
                dateTimePickerDialog = new DateTimePickerDialog(getActivity());
                dateTimePickerDialog.setCanceledOnTouchOutside(false);
                dateTimePickerDialog.setDialogResult(new DateTimePickerDialog.DateListener()
                {
                    @Override
                    public void dialogSetDate(String mDay, String mDayOfMonth, String mMonth, String mYear, String mMonthNyear, String hour, String minute, String formatdate, Date currentDate, Date todate, String mDayName, String mDaysOfMonth, String mMonthNyearTodate, String FormatToTime, Date mCurrentDateTime, Date mTodateTime, String toyear, String toDay, String TodaysofMonth, String toMonth, String ToMonthnYear)
                    {
                        SimpleDateFormat target = new SimpleDateFormat("dd/MM/yyyy HH:ss");
                        // The picker's month is treated as zero-based, so one is added: day 7 with
                        // mMonth "2" becomes "7/3/" followed by the year.
                        Integer month = Integer.valueOf(mMonth) + 1;

                        // The chosen values are stored before the checks below, so a rejected drop
                        // time stays in mBookingData with only the display left unchanged;
                        // validateData rejects it again on save.
                        mBookingData.endTimeStr = hour + ":" + minute;
                        mBookingData.endDateStr = mDayOfMonth + "/" + month + "/" + mYear;
                        // If the string does not parse, getMiliSeconds returns -1, which the first
                        // check treats as earlier than any normal pickup time.
                        mBookingData.endTime = getMiliSeconds(mBookingData.endDateStr + " " + mBookingData.endTimeStr);

                        // Only the end of the slot is checked here because only the drop moved;
                        // the start bound is checked in validateData.
                        if (mBookingData.endTime < mBookingData.startTime)
                        {
                            Toast.makeText(getContext(), "Drop DateTime must be greater than pickup time", Toast.LENGTH_SHORT).show();
                        }
                        else if(mBookingData.endTime > availabilitySlotEnd)
                        {
                            try
                            {
                                Toast.makeText(getContext(), "Vehicle is availabe only upto " + availabilitySlotJO.getString("toDate") + ", " + availabilitySlotJO.getString("toTime"), Toast.LENGTH_SHORT).show();
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            drop_DayOfWeek.setText(mDay);
                            drop_DateOfMonth.setText(mDayOfMonth);
                            drop_MonthnYear.setText(mMonthNyear);
                            drop_time.setText(formatdate.toUpperCase());
                        }
                    }
                });
                dateTimePickerDialog.show();
                break;

            // A pickup pick is not checked against anything at this point; the drop order and the
            // slot start are enforced only on save.
            case R.id.button_layer_box_pickupDateTime:
                dateTimePickerDialog = new DateTimePickerDialog(getActivity());
                dateTimePickerDialog.setCanceledOnTouchOutside(false);
                dateTimePickerDialog.setDialogResult(new DateTimePickerDialog.DateListener()
                {
                    @Override
                    public void dialogSetDate(String mDay, String mDayOfMonth, String mMonth, String mYear, String mMonthNyear, String hour, String minute, String formatdate, Date currentDate, Date todate, String mDayName, String mDaysOfMonth, String mMonthNyearTodate, String FormatToTime, Date mCurrentDateTime, Date mTodateTime, String toyear, String toDay, String TodaysofMonth, String toMonth, String ToMonthnYear)
                    {
                        pickup_DayOfWeek.setText(mDay);
                        pickup_DateOfMonth.setText(mDayOfMonth);
                        pickup_MonthnYear.setText(mMonthNyear);
                        pickup_time.setText(formatdate.toUpperCase());
                        // The drop box shows the stored end values, which a pickup pick leaves
                        // as they were.
                        DateData dropData = GlobalMethods.getDateData(mBookingData.endTime);
                        drop_DayOfWeek.setText(dropData.dayName);
                        drop_DateOfMonth.setText(dropData.dayOfMonth);
                        drop_MonthnYear.setText(dropData.monthYear);
                        drop_time.setText(dropData.timeStr);

                        // Same zero-based month shift as the drop callback.
                        Integer month = Integer.valueOf(mMonth) + 1;

                        mBookingData.startTimeStr = hour + ":" + minute;
                        mBookingData.startDateStr = mDayOfMonth + "/" + month + "/" + mYear;
                        // startTime is computed after the boxes are updated, so an unparseable
                        // pickup still shows the picked values while startTime becomes -1.
                        mBookingData.startTime = getMiliSeconds(mBookingData.startDateStr + " " + mBookingData.startTimeStr);
                    }
                });
                dateTimePickerDialog.show();
                break;

            case R.id.close:
                // Closing discards nothing; the booking values remain on the shared instance for
                // the next showing.
                dismiss();
                break;

            case R.id.saveSlot:
                // validateData shows its own message on failure, so a false result only needs to
                // skip the hand-off.
                if (validateData())
                {
                    // The invoice sheet gets this same booking object, with the fields
                    // validateData just filled, before the host is told to switch.
                    RentalBookingInvoice.getInstance().setData(mBookingData, mRentalData);
                    // Passes the fixed code 5104 to the host's doFragmentToggle.
                    mFragmentToggleListener.doFragmentToggle(5104);
                }
                break;
        }
    }

    /**
     * Returns true only when drop is not before pickup, pickup is not before the slot start and
     * drop is not after the slot end. On success it
     * also fills vehicleId, noOfDays and borrowerId, so it must run before the booking is handed
     * on.
     */
    private boolean validateData()
    {
        // Equal pickup and drop times pass this check, since only a strictly earlier drop is
        // rejected.
        if (mBookingData.endTime < mBookingData.startTime)
        {
            Toast.makeText(getContext(), "Drop DateTime must be greater than pickup time", Toast.LENGTH_SHORT).show();
        }
        else if (mBookingData.startTime < availabilitySlotStart)
        {
            try
            {
                // If the slot lacks a key, the JSONException skips the message and the method
                // still returns false.
                Toast.makeText(getContext(), "Vehicle is available only from " + availabilitySlotJO.getString("fromDate") + ", " + availabilitySlotJO.getString("fromTime"), Toast.LENGTH_SHORT).show();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if (mBookingData.endTime > availabilitySlotEnd)
        {
            try
            {
                Toast.makeText(getContext(), "Vehicle is availabe only upto " + availabilitySlotJO.getString("toDate") + ", " + availabilitySlotJO.getString("toTime"), Toast.LENGTH_SHORT).show();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            mBookingData.vehicleId = mRentalData.vehicleID;
            // GlobalMethods.getDays receives the two millisecond times, and a result of 0 is
            // raised to 1 so the booking never counts as zero days.
            mBookingData.noOfDays = GlobalMethods.getDays(mBookingData.startTime, mBookingData.endTime);

            if (mBookingData.noOfDays == 0)
            {
                mBookingData.noOfDays = 1;
            }

            // The customer profile is read from shared preferences on every successful save.
            mBookingData.borrowerId = new SharedPreferencesHandler(getContext()).readCustomerProfile().customerID;
            return true;
        }
        // Each failing branch ends here after its message, so any rejection returns false.
        return false;
    }

    @Override
    public void onResponse(String response, String requestString)
    {
        Log.i("onResponseEstimate", response);
        // Closes the progress dialog whether or not it was shown.
        progressDialog.dismiss();
    }

    @Override
    public void onError(String response, String requestString)
    {
        Log.i("onError", response);
        progressDialog.dismiss();
    }

    /**
     * Reacts to one state only: a sheet dragged or collapsed to hidden dismisses the fragment,
     * while slide offsets are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback()
    {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState)
        {
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
            {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset)
        {

        }
    };

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    // Returns -1 when the date string cannot be parsed
    private long getMiliSeconds(String dateTime)
    {
        // Both pickers build strings as day/month/year hour:minute, and this pattern parses them
        // even with single-digit fields, in the device's default time zone and locale.
        SimpleDateFormat target = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try
        {
            Date mDate = target.parse(dateTime);
            return mDate.getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return -1L;
        }
    }
}
