/*
 * Lets the user pick a date and then a time for a one-hour slot, formats the start and end in
 * several text forms, and hands them to a listener typed as startdatepicker_dialog.DateListener.
 * onCreate inflates the same dialog_date_picker layout that startdatepicker_dialog uses. It limits
 * the date to today onwards and moves the time picker's minute 15 ahead. The set-date button swaps
 * the date panel for the time panel and reset swaps back. The set-time button builds every value,
 * calls the listener and dismisses. setDialogResult must run first, because dateListener is used
 * without a check.
 */
package com.syvitra.rental.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.RequiresApi;

import com.syvitra.R;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;

public class dropdatepicker_dialog extends Dialog implements View.OnClickListener {

    /**
     * Typed as startdatepicker_dialog's interface, so one listener implementation can serve both
     * dialogs. Its parameter list matches this class's own DateListener.
     */
    startdatepicker_dialog.DateListener dateListener;

    public Activity c;
    public Dialog d;
    public Button resetdate, settime, setdate;
    public DatePicker datePicker;

    public TimePicker timePicker;
    public LinearLayout DateLayer,TimeLayer;

    public dropdatepicker_dialog(Activity c) {
        super(c);
        this.c = c;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);
        DateLayer=(LinearLayout)findViewById(R.id.linearLayerDate);
        TimeLayer=(LinearLayout)findViewById(R.id.linearLayerTime);
        datePicker = (DatePicker) findViewById(R.id.date_picker_box_startdate);
        datePicker.setMinDate(System.currentTimeMillis());
        timePicker = (TimePicker) findViewById(R.id.time_picker_box_starttime);
        // Before API 23 only getCurrentMinute and setCurrentMinute exist; from 23 on, getMinute
        // and setMinute are used. Either way the shown minute moves 15 past its current value, so
        // 10 becomes 25.
        if(Build.VERSION.SDK_INT < 23) {
            Integer minuteRound = timePicker.getCurrentMinute();
            timePicker.setCurrentMinute(minuteRound+15);
        }else{
            Integer minuteRound = timePicker.getMinute();
            timePicker.setMinute(minuteRound+15);
        }
        setdate = (Button) findViewById(R.id.button_box_setStartDate);
        settime = (Button) findViewById(R.id.button_box_setStartTime);
        resetdate = (Button) findViewById(R.id.button_box_resetDate);

        setdate.setOnClickListener(this);
        settime.setOnClickListener(this);
        resetdate.setOnClickListener(this);
    }
    @RequiresApi(api =23)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only switches panels. The date is read from datePicker later, when the time is
            // confirmed.
            case R.id.button_box_setStartDate:
                DateLayer.setVisibility(View.GONE);
                TimeLayer.setVisibility(View.VISIBLE);
                break;

            case R.id.button_box_resetDate:
                DateLayer.setVisibility(View.VISIBLE);
                TimeLayer.setVisibility(View.GONE);
                break;

            case R.id.button_box_setStartTime:
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year =  datePicker.getYear();
                // Takes years since 1900 and the zero-based month, as the deprecated constructor
                // expects. The time is local midnight, and this value is used only for the
                // weekday, year and month text.
                Date d1 = new Date(year - 1900, month, day);

                String startDayofWeek = new SimpleDateFormat("EEEE").format(d1); // Thursday
                String startYear;
                String startMonthYear;
                // Both branches produce the same four-digit year and the same "MMM | yy" text.
                if (Build.VERSION.SDK_INT < 23) {
                    startYear = new SimpleDateFormat("yyyy").format(d1); // 2013
                    startMonthYear = new SimpleDateFormat("MMM | yy").format(d1); // Jun | 13
                }else{
                    startYear = new SimpleDateFormat("yyyy").format(d1);
                    startMonthYear = new SimpleDateFormat("MMM | yy").format(d1);

                }

                int hour;
                int min;
                if (Build.VERSION.SDK_INT < 23) {
                    hour = timePicker.getCurrentHour();
                    min = timePicker.getCurrentMinute();
                } else {
                    hour = timePicker.getHour();
                    min = timePicker.getMinute();
                }

                // A java.sql.Time built from the picked hour and minute, used only to format the
                // 12-hour start text. For example, hour 22 and minute 5 give 10:05 with the PM
                // marker.
                Time d3 = new Time(hour, min, 1);
                String starttime = new SimpleDateFormat("hh:mm a").format(d3); // 10:29 am //Time with apm

                // the end is one hour after the start
                int hour1=hour+1;
                // Date normalises an hour of 24. A start at 23:30 gives hour1 = 24, so d2 lands at
                // 00:30 on the next day, and the end day, month, year and weekday strings below
                // follow that rollover.
                Date d2 = new Date(year - 1900, month, day, hour1, min,1);

                String endDayofWeek = new SimpleDateFormat("EEEE").format(d2); // Thursday //End Day in Wk
                String endDay = new SimpleDateFormat("dd").format(d2); // 20 //End Date in Dt
                String endMonth = new SimpleDateFormat("MM").format(d2); // 06 //End Month in mm
                String endYear, endMonthYear;
                if (Build.VERSION.SDK_INT < 23) {
                    endYear = new SimpleDateFormat("yyyy").format(d2);//end yr
                    endMonthYear = new SimpleDateFormat("MMM | yy").format(d2); // Jun | 13
                }else{
                    endYear = new SimpleDateFormat("yyyy").format(d2);
                    endMonthYear = new SimpleDateFormat("MMM | yy").format(d2);
                }
                String endtime = new SimpleDateFormat("hh:mm a").format(d2); // 10:29 am //time with apm
                // End hour in 24-hour form and end minute, both as two-digit strings, such as 09
                // and 05.
                String et_hour = new SimpleDateFormat("HH").format(d2); // 10
                String et_min = new SimpleDateFormat("mm").format(d2); // 29
                // The full start and end moments, with seconds fixed at 1. endtimeStamp carries
                // the same fields as d2.
                Date starttimeStamp = new Date(year - 1900, month, day, hour, min,1);
                Date endtimeStamp = new Date(year - 1900, month, day, hour1, min,1);
                // The start month is the zero-based picker value, while endMonth is the formatted
                // "MM" text. A June slot therefore sends "5" for the start and "06" for the end.
                // Start day, hour and minute are unpadded.
                dateListener.dialogSetDate(startDayofWeek,String.valueOf(day),String.valueOf(month),String.valueOf(year),startMonthYear,String.valueOf(hour),String.valueOf(min),String.valueOf(starttime),
                        d1, d2,endDayofWeek,endDay,endMonthYear,endtime,starttimeStamp,endtimeStamp,endMonth,endYear,et_hour,et_min,startYear);
                dismiss();

            default:
                break;
        }
    }

    public void setDialogResult(startdatepicker_dialog.DateListener dateListener) {
        this.dateListener = dateListener;
    }

    /**
     * Parameter order: start parts, the two Date values, end parts, the two timestamps, then end
     * month, year, hour and minute, and last the start year. This is the same order as
     * startdatepicker_dialog.DateListener.
     */
    public interface DateListener {
        void dialogSetDate(String startDayofWeek,String startDay,String startMonth,String startYear, String startMonthYear, String starthour, String startmin, String starttime,
                           Date d1,Date d2, String endDayofWeek, String endDay, String endMonthYear, String endtime,
                           Date starttimetamp, Date endtimestamp, String endmonth, String endyear, String end_hour,
                           String end_min, String start_Year);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("CDA", "onBackPressed Called");
        dismiss();

    }

    /**
     * The back key goes through onBackPressed, which logs and dismisses, before the default key
     * handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }


}
