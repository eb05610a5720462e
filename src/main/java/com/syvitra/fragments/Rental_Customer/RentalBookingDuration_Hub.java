/*
 * Presents a bottom sheet where the customer picks pickup and drop dates and times and a drop hub
 * for a hub rental, then hands the completed booking to the invoice sheet. setData must run before
 * the sheet is shown, because onResume reads the availability slot and booking data it stores.
 * setupDialog binds the views, and onResume fills the pickup and drop boxes, either with defaults
 * or with the stored times. The picker callbacks, the hub popup and validateData all read and
 * write the same mBookingData object and selectedDropHub field. The save button goes through
 * validateData before anything leaves this sheet.
 */
package com.syvitra.fragments.Rental_Customer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.syvitra.DataModels.CustomerVehicleData;
import com.syvitra.DataModels.DateData;
import com.syvitra.DataModels.RentalBookingData;
import com.syvitra.DataModels.RentalHub;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentalBookingDuration_Hub extends BottomSheetDialogFragment implements View.OnClickListener, ApiResponseListener
{
    /**
     * Static single instance handed out by getInstance, so the same sheet object, with its booking
     * data and chosen drop hub, is reused across showings; no shown code resets these fields.
     */
    private static RentalBookingDuration_Hub mThis;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Closes the dialog once the sheet is dragged to the hidden state, so hiding the sheet and
     * dismissing the dialog happen together.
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
    private View bottomSheet;
    private DateTimePickerDialog dateTimePickerDialog;
    private CustomerVehicleData customerVehicleData;
    private RentalBookingData mBookingData;
    private ApiCallHandler estimateApiCall;
    private ProgressDialogCustom progressDialog;
    /**
     * First element of the vehicle's active-slot array; supplies the pickup address, the display
     * dates and times, and the millisecond bounds read in onResume.
     */
    private JSONObject availabilitySlotJO;
    private RentalHub mRentalData;
    private RentalHub selectedDropHub;
    private FragmentToggleListener mFragmentToggleListener;
    /**
     * Slot bounds in epoch milliseconds, parsed in onResume; the drop picker and validateData
     * compare booking times against them, and both stay 0 until onResume has run.
     */
    private long availabilitySlotStart;
    private long availabilitySlotEnd;

    public RentalBookingDuration_Hub()
    {
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static RentalBookingDuration_Hub getInstance()
    {
        if (mThis == null)
            mThis = new RentalBookingDuration_Hub();
        return mThis;
    }

    private TextView pickup_DayOfWeek;
    private TextView pickup_DateOfMonth;
    private TextView pickup_MonthnYear;
    private TextView pickup_time;

    private TextView drop_DayOfWeek;
    private TextView drop_DateOfMonth;
    private TextView drop_MonthnYear;
    private TextView drop_time;

    private LinearLayout pickupDateTime;
    private LinearLayout dropDateTime;
    private TextView dropHubTV;
    private ImageView closeIV;
    private Button saveSlotBT;
    private TextView pickTV;
    private TextView availableTV;

    /**
     * Parses the vehicle's aciveSlot JSON array string and keeps only the element at index 0; when
     * mData is null, the static booking data from Rental_Booking_Top is used instead.
     */
    public void setData(CustomerVehicleData customerVehicleData, RentalBookingData mData)
    {
        this.customerVehicleData = customerVehicleData;
        try
        {
            // An empty array or malformed JSON throws JSONException, which the catch below
            // swallows, so availabilitySlotJO keeps its previous value, or null on the very first
            // call.
            JSONArray activeSlotJA = new JSONArray (customerVehicleData.aciveSlot);
            this.availabilitySlotJO = activeSlotJA.getJSONObject (0);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        this.mBookingData = mData;
        if (mBookingData == null)
            this.mBookingData = Rental_Booking_Top.mRentalBookingData;
    }

    /**
     * Inflates the layout, attaches the hide callback, binds every label and click target, creates
     * the API handler and the progress dialog, and takes the host activity as the fragment toggle
     * listener.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);

        View contentView = View.inflate (getContext(), R.layout.fragment_rental_booking_hub_duration, null);
        dialog.setContentView (contentView);

        // The content view's parent is the sheet container inside the dialog's CoordinatorLayout,
        // and its layout params carry the bottom sheet behavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent ()).getLayoutParams ();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior ();
        ((View) contentView.getParent ()).setBackgroundColor (getResources ().getColor ( R.color.transparentColor1 ));
        // The hide callback is attached only when the container's behavior really is a
        // BottomSheetBehavior.
        if (behavior != null && behavior instanceof BottomSheetBehavior)
        {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback (mBottomSheetBehaviorCallback);
        }

        bottomSheet = (View) contentView.getParent ();
        closeIV = contentView.findViewById (R.id.close);

        saveSlotBT = contentView.findViewById (R.id.saveSlot);

        pickupDateTime = contentView.findViewById (R.id.button_layer_box_pickupDateTime);
        pickup_DayOfWeek = contentView.findViewById (R.id.textview_box_weekdayPickupDate);
        pickup_DateOfMonth = contentView.findViewById (R.id.textview_box_DateOfMonth);
        pickup_MonthnYear = contentView.findViewById (R.id.textview_box_monthNyearPickupDate);
        pickup_time = contentView.findViewById (R.id.textview_box_pickupTime);

        dropDateTime = contentView.findViewById (R.id.button_layer_box_dropDateTime);
        drop_DayOfWeek = contentView.findViewById (R.id.textview_box_weekdayDropDate);
        drop_DateOfMonth = contentView.findViewById (R.id.textview_box_dDateOfMonth);
        drop_MonthnYear = contentView.findViewById (R.id.textview_box_monthNyearDropDate);
        drop_time = contentView.findViewById (R.id.textview_box_dropTime);

        dropHubTV = (TextView) contentView.findViewById (R.id.dropLocationTV);
        pickTV = (TextView) contentView.findViewById (R.id.pickTV);
        availableTV = (TextView) contentView.findViewById (R.id.availableTV);

        closeIV.setOnClickListener (this);
        saveSlotBT.setOnClickListener (this);
        pickupDateTime.setOnClickListener (this);
        dropDateTime.setOnClickListener (this);
        dropHubTV.setOnClickListener (this);

        // The same container's behavior is fetched again so the peek height, given in pixels, can
        // be set on it.
        mBottomSheetBehavior = BottomSheetBehavior.from (bottomSheet);
        mBottomSheetBehavior.setPeekHeight (1900);
        estimateApiCall = new ApiCallHandler (getContext (), this);
        progressDialog = new ProgressDialogCustom (getActivity ());

        // When the activity does not implement FragmentToggleListener, the cast failure is
        // swallowed and mFragmentToggleListener stays null.
        try
        {
            mFragmentToggleListener = (FragmentToggleListener) getActivity ();
        }
        catch (ClassCastException e)
        {
        }
    }

    /**
     * Shows the slot's pickup address and start date and time, loads the slot bounds, and then
     * fills the pickup and drop boxes; a null endTimeStr marks a booking whose times have never
     * been set.
     */
    @Override
    public void onResume()
    {
        super.onResume ();
        try
        {
            Log.i ("data", "" + availabilitySlotJO);

            if (selectedDropHub != null)
                dropHubTV.setText (selectedDropHub.address);


            pickTV.setText (availabilitySlotJO.getString ("pickupAddress"));

            availableTV.setText (availabilitySlotJO.getString ("fromDate") + ", " + availabilitySlotJO.getString ("fromTime"));

            // fromMilis and toMilis arrive as strings in the slot JSON and must hold numeric text
            // for Long.valueOf.
            availabilitySlotStart = Long.valueOf (availabilitySlotJO.getString ("fromMilis"));
            availabilitySlotEnd = Long.valueOf (availabilitySlotJO.getString ("toMilis"));

            // For a fresh booking, pickup is set to now and drop to now plus 3,600,000 ms, which
            // is one hour, so a pickup shown as 10:15 gets a drop of 11:15. Because endTimeStr is
            // filled here, every later resume takes the else branch and keeps the user's choices.
            if (mBookingData.endTimeStr == null)
            {
                DateData pickDateData = GlobalMethods.getDateData (Calendar.getInstance ().getTimeInMillis ());
                pickup_DayOfWeek.setText (pickDateData.dayName);
                pickup_DateOfMonth.setText (pickDateData.dayOfMonth);
                pickup_MonthnYear.setText (pickDateData.monthYear);
                pickup_time.setText (pickDateData.timeStr);

                mBookingData.startTime = Calendar.getInstance ().getTimeInMillis ();
                mBookingData.startTimeStr = pickDateData.timeStr;
                mBookingData.startDateStr = pickDateData.dateStr;

                DateData dropDateData = GlobalMethods.getDateData (Calendar.getInstance ().getTimeInMillis () + ( 1000 * 60 * 60 ));
                drop_DayOfWeek.setText (dropDateData.dayName);
                drop_DateOfMonth.setText (dropDateData.dayOfMonth);
                drop_MonthnYear.setText (dropDateData.monthYear);
                drop_time.setText (dropDateData.timeStr);

                mBookingData.endTimeStr = dropDateData.timeStr;
                mBookingData.endDateStr = dropDateData.dateStr;
                mBookingData.endTime = Calendar.getInstance ().getTimeInMillis () + ( 1000 * 60 * 60 );
            }
            else
            {
                DateData pickDateData = GlobalMethods.getDateData (mBookingData.startTime);
                pickup_DayOfWeek.setText (pickDateData.dayName);
                pickup_DateOfMonth.setText (pickDateData.dayOfMonth);
                pickup_MonthnYear.setText (pickDateData.monthYear);
                pickup_time.setText (pickDateData.timeStr);

                DateData dropDateData = GlobalMethods.getDateData (mBookingData.endTime);
                drop_DayOfWeek.setText (dropDateData.dayName);
                drop_DateOfMonth.setText (dropDateData.dayOfMonth);
                drop_MonthnYear.setText (dropDateData.monthYear);
                drop_time.setText (dropDateData.timeStr);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace ();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace ();
        }
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches on the id of the clicked view: close, drop hub label, save button, pickup box
        // or drop box.
        switch (view.getId ())
        {
            case R.id.close:
                dismiss ();
                break;

            // Builds the drop hub choices from the hubs JSON array in shared preferences, creating
            // one RentalHub and one menu item, titled with the hub's address, per entry.
            case R.id.dropLocationTV:
                SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler (getContext ());
                String dropHubs = sharedPreferencesHandler.readRentalData ().dropHubs;

                try
                {
                    PopupMenu hubPopup = new PopupMenu (getActivity (), dropHubTV);
                    // A malformed stored hub list throws JSONException before the popup is shown,
                    // so no menu appears.
                    final JSONArray hubs = new JSONArray (dropHubs);

                    RentalHub mRentalHub = new RentalHub ();
                    final ArrayList<RentalHub> dropHubAL = new ArrayList<> ();

                    for (int i = 0; i < hubs.length (); i++)
                    {
                        mRentalHub = new RentalHub ();
                        mRentalHub.name = hubs.getJSONObject (i).getString ("name");
                        mRentalHub.address = hubs.getJSONObject (i).getString ("address");
                        mRentalHub.id = hubs.getJSONObject (i).getString ("hubId");
                        // The JSON holds lat and lon as strings, and they are parsed to doubles
                        // here.
                        mRentalHub.lat = Double.valueOf (hubs.getJSONObject (i).getString ("lat"));
                        mRentalHub.lon = Double.valueOf (hubs.getJSONObject (i).getString ("lon"));

                        dropHubAL.add (mRentalHub);
                        hubPopup.getMenu ().add (mRentalHub.address);
                    }

                    hubPopup.setOnMenuItemClickListener (new PopupMenu.OnMenuItemClickListener ()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem)
                        {

                            dropHubTV.setText (menuItem.getTitle ());

                            // The menu items carry no ids, so the hub is found again by comparing
                            // the item title with each address, ignoring case; with duplicate
                            // addresses, the first match in list order is taken.
                            int index = getIndex (dropHubAL, menuItem.getTitle ().toString ());

                            Log.i ("dropLocationTV", "" + index);
                            // validateData requires selectedDropHub, and onResume puts its address
                            // back into the label when the sheet reappears.
                            selectedDropHub = dropHubAL.get (index);
                            return true;
                        }
                    });

                    hubPopup.show ();
                }
                catch (JSONException e)
                {
                    e.printStackTrace ();
                }
                break;

            // Only when validateData passes does this pass the booking and vehicle to the invoice
            // sheet's shared instance, close this sheet, and call doFragmentToggle with the code
            // 5104.
            case R.id.saveSlot:
                if (validateData ())
                {
                    RentalBookingInvoice.getInstance ().setData (mBookingData, customerVehicleData);
                    dismiss ();
                    mFragmentToggleListener.doFragmentToggle (5104);
                }
                break;

            // Opens a fresh picker whose callback updates only the pickup side; this handler
            // checks nothing against the slot or the drop time, because validateData does that on
            // save.
            case R.id.button_layer_box_pickupDateTime:

                dateTimePickerDialog = new DateTimePickerDialog (getActivity ());
                dateTimePickerDialog.setCanceledOnTouchOutside (false);
                dateTimePickerDialog.setDialogResult (new DateTimePickerDialog.DateListener ()
                {
                    @Override
                    public void dialogSetDate(String date, String temp2, String temp3, String temp4, String temp5, String temp6,
                                              String temp7, String temp8, Date temp9, Date temp10, String dropDateTimeStart,
                                              String dropDateTimeEnd, String temp14, String temp15, Date pickdTime, Date dropTime,
                                              String temp18, String temp19, String temp20, String temp21, String temp22)
                    {
                        pickup_DayOfWeek.setText (date);
                        pickup_DateOfMonth.setText (temp2);
                        pickup_MonthnYear.setText (temp5);
                        // Pickup labels come from the first group of picker fields and the drop
                        // labels from the stored end values; only the start values of mBookingData
                        // change here.
                        pickup_time.setText (temp8.toUpperCase ());

                        // The drop boxes are redrawn from the stored endTime, so a drop that was
                        // chosen earlier stays on screen unchanged.
                        DateData dropData = GlobalMethods.getDateData (mBookingData.endTime);
                        drop_DayOfWeek.setText (dropData.dayName);
                        drop_DateOfMonth.setText (dropData.dayOfMonth);
                        drop_MonthnYear.setText (dropData.monthYear);
                        drop_time.setText (dropData.timeStr);

                        // temp3 is treated as a zero-based month, so a value of "4" is stored as
                        // month 5.
                        Integer month = Integer.valueOf (temp3) + 1;

                        mBookingData.startTimeStr = temp6 + ":" + temp7;
                        // Day, month and year are joined with slashes and no zero padding;
                        // getMiliSeconds still parses them, because numeric fields of
                        // SimpleDateFormat accept fewer digits than the pattern shows.
                        mBookingData.startDateStr = temp2 + "/" + month + "/" + temp4;
                        // Hour and minute are joined with a colon, so "9" and "5" give "9:5",
                        // which parses as 09:05; a failed parse stores -1.
                        mBookingData.startTime = getMiliSeconds (mBookingData.startDateStr + " " + mBookingData.startTimeStr);
                    }
                });

                dateTimePickerDialog.show ();
                break;

            // The chosen drop values are written into mBookingData before they are checked, and
            // the labels change only when the checks pass. A rejected drop still stays in the
            // booking fields, so validateData keeps refusing to save until a valid drop is picked.
            case R.id.button_layer_box_dropDateTime:
                dateTimePickerDialog = new DateTimePickerDialog (getActivity ());
                dateTimePickerDialog.setCanceledOnTouchOutside (false);
                dateTimePickerDialog.setDialogResult (new DateTimePickerDialog.DateListener ()
                {
                    @Override
                    public void dialogSetDate(String date, String temp2, String temp3, String temp4, String temp5, String temp6,
                                              String temp7, String temp8, Date temp9, Date temp10, String dropDateTimeStart,
                                              String dropDateTimeEnd, String temp14, String temp15, Date dropStartTime,
                                              Date dropEndTime, String temp19, String temp20, String temp21, String temp22, String temp23)
                    {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("dd/MM/yyyy HH:ss");

                        // Same zero-based month adjustment as in the pickup handler.
                        Integer month = Integer.valueOf (temp3) + 1;

                        mBookingData.endTimeStr = temp6 + ":" + temp7;
                        mBookingData.endDateStr = temp2 + "/" + month + "/" + temp4;
                        mBookingData.endTime = getMiliSeconds (mBookingData.endDateStr + " " + mBookingData.endTimeStr);

                        // This checks only that drop is not before pickup and not past the slot
                        // end; the check against the slot start happens in validateData.
                        if (mBookingData.endTime < mBookingData.startTime)
                        {
                            Toast.makeText (getContext (), "Drop DateTime must be greater than pickup time", Toast.LENGTH_SHORT).show ();
                        }
                        else if (mBookingData.endTime > availabilitySlotEnd)
                        {
                            try
                            {
                                Toast.makeText (getContext (), "Vehicle is availabe only upto "
                                        + availabilitySlotJO.getString ("toDate") + ", " + availabilitySlotJO.getString ("toTime"), Toast.LENGTH_SHORT).show ();
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace ();
                            }
                        }
                        else
                        {
                            drop_DayOfWeek.setText (date);
                            drop_DateOfMonth.setText (temp2);
                            drop_MonthnYear.setText (temp5);
                            drop_time.setText (temp8.toUpperCase ());
                        }
                    }
                });

                dateTimePickerDialog.show ();
                break;
        }
    }

    /**
     * Linear search for the first hub whose address equals the given text, ignoring case; returns
     * -1 when none matches.
     */
    private int getIndex(ArrayList<RentalHub> list, String hub)
    {
        for (int i = 0; i < list.size (); i++)
        {
            if (list.get (i).address.compareToIgnoreCase (hub) == 0)
                return i;
        }
        return -1;
    }

    /**
     * Checks run in this order: drop not before pickup, pickup not before the slot start, drop not
     * past the slot end, then a drop hub chosen. Each failure shows a toast and returns false. Only when all pass are the
     * remaining booking fields filled in and true returned.
     */
    private boolean validateData()
    {
        if (mBookingData.endTime < mBookingData.startTime)
        {
            Toast.makeText (getContext (), "Drop DateTime must be greater than pickup time", Toast.LENGTH_SHORT).show ();
        }
        else if (mBookingData.startTime < availabilitySlotStart)
        {
            try
            {
                Toast.makeText (getContext (), "Vehicle is available only from " + availabilitySlotJO.getString ("fromDate") + ", "
                        + availabilitySlotJO.getString ("fromTime"), Toast.LENGTH_SHORT).show ();
            }
            catch (JSONException e)
            {
                e.printStackTrace ();
            }
        }
        else if (mBookingData.endTime > availabilitySlotEnd)
        {
            try
            {
                Toast.makeText (getContext (), "Vehicle is availabe only upto " + availabilitySlotJO.getString ("toDate") + ", "
                        + availabilitySlotJO.getString ("toTime"), Toast.LENGTH_SHORT).show ();
            }
            catch (JSONException e)
            {
                e.printStackTrace ();
            }
        }
        else
        {
            if (selectedDropHub == null)
            {
                Toast.makeText (getContext (), "Please select a drop location for the vehicle", Toast.LENGTH_SHORT).show ();
            }
            else
            {
                // These fields are filled only when every check has passed, so a failed save
                // leaves vehicleId, borrowerId and the hub fields untouched.
                mBookingData.vehicleId = customerVehicleData.vehicleID;
                // The day count comes from GlobalMethods.getDays on the two epoch times, and a
                // result of zero is raised to one, so noOfDays is never 0 after a successful save.
                mBookingData.noOfDays = GlobalMethods.getDays (mBookingData.startTime, mBookingData.endTime);
                if (mBookingData.noOfDays == 0)
                    mBookingData.noOfDays = 1;

                // The borrower id comes from the customer profile in shared preferences, not from
                // the vehicle or slot data.
                mBookingData.borrowerId = new SharedPreferencesHandler (getContext ()).readCustomerProfile ().customerID;

                mBookingData.isHubBooking = true;
                // The hub flag and the drop hub id together mark this booking as a hub booking
                // with a chosen drop point.
                mBookingData.dropHubId = selectedDropHub.id;
                return true;
            }
        }
        return false;
    }

    /**
     * Only logs the tag and closes the progress dialog; the result text is not read.
     */
    @Override
    public void onResponse(String tag, String result)
    {
        Log.i ("onResponseEstimate", tag);
        progressDialog.dismiss ();
    }

    @Override
    public void onError(String tag, String error)
    {
        Log.i ("onError", tag);
        progressDialog.dismiss ();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach (context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated (view, savedInstanceState);
    }

    /**
     * Parses the strings built by the pickers with the pattern dd/MM/yyyy HH:mm, in the default
     * time zone, into epoch milliseconds. It returns -1 on ParseException, and that value is below
     * any later slot start or pickup time, so the checks against those values reject it.
     */
    private long getMiliSeconds(String date)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("dd/MM/yyyy HH:mm");
        try
        {
            return simpleDateFormat.parse (date).getTime ();
        }
        catch (ParseException e)
        {
            e.printStackTrace ();
            return -1;
        }
    }
}
