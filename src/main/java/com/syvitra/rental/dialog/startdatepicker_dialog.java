/*
 * Picks a rental start date and then a time, derives an end one hour later, and returns both as
 * text parts and Date values through DateListener. onCreate inflates dialog_date_picker, limits
 * the date to today onwards and moves the time picker 15 minutes ahead. onClick switches between
 * the date and time panels. On the set-time button it computes every value, calls the listener and
 * dismisses. Before building the two timestamps it sets the process-wide default time zone, which
 * affects all later date code in the app. setDialogResult must be called before a time is
 * confirmed.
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
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class startdatepicker_dialog extends Dialog implements View.OnClickListener {

    private SharedPreferenceHandler sharedPreferenceHandler;
    /**
     * Set through setDialogResult. This type is also the listener type that dropdatepicker_dialog
     * stores.
     */
    DateListener dateListener;

    public Activity c;
    public Dialog d;
    public Button resetdate, settime, setdate;
    public DatePicker datePicker;

    public TimePicker timePicker;
    public LinearLayout DateLayer,TimeLayer;

    public startdatepicker_dialog(Activity c) {
        super(c);
        this.c = c;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);
        sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
        DateLayer=(LinearLayout)findViewById(R.id.linearLayerDate);
        TimeLayer=(LinearLayout)findViewById(R.id.linearLayerTime);
        datePicker = (DatePicker) findViewById(R.id.date_picker_box_startdate);
        // Dates before the current moment are disabled.
        datePicker.setMinDate(System.currentTimeMillis());
        timePicker = (TimePicker) findViewById(R.id.time_picker_box_starttime);
        // The API split picks the minute getter and setter that exist on the running version. In
        // both branches the shown minute advances by 15, so 40 becomes 55.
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
            // Only swaps panels. The date is read from datePicker when the time is confirmed.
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
                // Takes years since 1900 and the zero-based month from DatePicker, at local
                // midnight. It feeds only the weekday, year and "MMM | yy" text.
                Date d1 = new Date(year - 1900, month, day);

                String startDayofWeek = new SimpleDateFormat("EEEE").format(d1); // Thursday
                String yearTime;
                String startMonthYear;
                int hour;
                int min;
                // The two branches format the year and month text identically and differ only in
                // which TimePicker getters they call.
                if (Build.VERSION.SDK_INT < 23) {
                    yearTime = new SimpleDateFormat("yyyy").format(d1); // 2013
                    startMonthYear = new SimpleDateFormat("MMM | yy").format(d1); // Jun | 13
                    hour = timePicker.getCurrentHour();
                    min = timePicker.getCurrentMinute();
                } else {
                    yearTime = new SimpleDateFormat("yyyy").format(d1);
                    startMonthYear = new SimpleDateFormat("MMM | yy").format(d1);
                    hour = timePicker.getHour();
                    min = timePicker.getMinute();
                }

                // java.sql.Time used only to format the 12-hour start text. For example, hour 9
                // and minute 30 give 09:30 with the AM marker.
                Time d3 = new Time(hour, min, 1);
                String starttime = new SimpleDateFormat("hh:mm a").format(d3); // 10:29 am //Time with apm

                // the end is one hour after the start
                int hour1=hour+1;
                // Date rolls an hour of 24 into the next day. A start at 23:15 yields an end of
                // 00:15 on the following date, and endDay, endMonth, endYear and endDayofWeek all
                // reflect that.
                Date d2 = new Date(year - 1900, month, day, hour1, min,1);

                String endDayofWeek = new SimpleDateFormat("EEEE").format(d2); // Thursday
                String endDay = new SimpleDateFormat("dd").format(d2); // 20
                String endMonth = new SimpleDateFormat("MM").format(d2); // 06
                String endYear, endMonthYear;
                if (Build.VERSION.SDK_INT < 23) {
                    endYear = new SimpleDateFormat("yyyy").format(d2);
                    endMonthYear = new SimpleDateFormat("MMM | yy").format(d2); // Jun | 13
                }else{
                    endYear = new SimpleDateFormat("yyyy").format(d2);
                    endMonthYear = new SimpleDateFormat("MMM | yy").format(d2);
                }
                // End time in 12-hour form. An end hour of 13 with minute 5 prints as 01:05 with
                // the PM marker.
                String endtime = new SimpleDateFormat("hh:mm a").format(d2); // 10:29 am
                String et_hour = new SimpleDateFormat("HH").format(d2); // 10
                String et_min = new SimpleDateFormat("mm").format(d2); // 29

                // Replaces the default zone for the whole process. d1 and d2 above were built
                // under the previous default, while sta1 and eday1 below use this zone. eday1
                // therefore shares d2's fields but can stand for a different instant.
                TimeZone.setDefault(TimeZone.getTimeZone("Asia/Calcutta"));

                // Start and end moments with seconds fixed at 1. The end is hour1, one hour after
                // the start, with the same rollover as d2.
                Date sta1 = new Date(year-1900, month, day, hour, min,1);
                Date eday1 = new Date(year-1900, month, day, hour1, min,1);

                Long millis = (sta1.getTime());

                // The start month goes out as the zero-based picker value, while endMonth is the
                // "MM" text. A June pick sends "5" and "06". yearTime is passed last, as the start
                // year.
                dateListener.dialogSetDate(startDayofWeek,String.valueOf(day),String.valueOf(month),String.valueOf(year),startMonthYear,String.valueOf(hour),String.valueOf(min),String.valueOf(starttime),
                        d1, d2,endDayofWeek,endDay,endMonthYear,endtime,sta1,eday1,endMonth,endYear,et_hour,et_min,yearTime);
                dismiss();

            default:
                break;
        }
    }

    public void setDialogResult(DateListener dateListener) {
        this.dateListener = dateListener;
    }

    /**
     * Callback with start parts, d1 and d2, end parts, the start and end timestamps, then end
     * month, year, hour and minute, and last the start year as text.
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
     * The back key reaches onBackPressed, which logs and dismisses, before the default key
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
}
