/*
 * Lets the user pick a date and then a time in one dialog, and hands the result, formatted several
 * ways, to a DateListener. Two layers take turns: the set-date button hides the date layer and
 * shows the time layer, and reset goes back. Set-time builds a start moment and a moment one hour
 * later, passes both with their formatted parts to the listener, and closes the dialog.
 * setDialogResult must be called before set-time is pressed, since the listener is used without a
 * null check.
 */
package com.syvitra.customViews;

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

public class DateTimePickerDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity c;
    public Dialog d;
    public DatePicker datePicker;
    public TimePicker timePicker;
    public Button setdate,settime,resetdate;
    public LinearLayout DateLayer,TimeLayer;
    DateListener dateListener;

    private SharedPreferenceHandler sharedPreferenceHandler;

    public DateTimePickerDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);
        sharedPreferenceHandler=new SharedPreferenceHandler(getContext());

        DateLayer= (LinearLayout) findViewById(R.id.linearLayerDate);
        TimeLayer= (LinearLayout) findViewById(R.id.linearLayerTime);
        datePicker= (DatePicker) findViewById(R.id.date_picker_box_startdate);
        // Dates before now cannot be picked; the time picker has no such limit.
        datePicker.setMinDate(System.currentTimeMillis());
        timePicker= (TimePicker) findViewById(R.id.time_picker_box_starttime);


        // Moves the default minute 15 ahead of what the picker shows. The accessor differs because
        // getMinute and setMinute exist only from API 23.
        if (Build.VERSION.SDK_INT < 23) {
            Integer i2=timePicker.getCurrentMinute();
            timePicker.setCurrentMinute(i2+15);
        }else{
            Integer i2 = timePicker.getMinute();
            timePicker.setMinute(i2+15);
        }


        setdate= (Button) findViewById(R.id.button_box_setStartDate);
        settime = (Button) findViewById(R.id.button_box_setStartTime);
        resetdate= (Button) findViewById(R.id.button_box_resetDate);
        setdate.setOnClickListener(this);
        settime.setOnClickListener(this);
        resetdate.setOnClickListener(this);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_box_setStartDate:
                DateLayer.setVisibility(View.GONE);
                TimeLayer.setVisibility(View.VISIBLE);
                break;
            case R.id.button_box_resetDate:
                DateLayer.setVisibility(View.VISIBLE);
                TimeLayer.setVisibility(View.GONE);
                break;
            case R.id.button_box_setStartTime:
                int currentDay=datePicker.getDayOfMonth();
                int currentMonth=datePicker.getMonth();
                int currentYear=datePicker.getYear();
                // The deprecated Date constructor counts the year from 1900 and takes a zero-based
                // month, which matches DatePicker.getMonth(). The time defaults to midnight.
                Date date=new Date(currentYear-1900,currentMonth,currentDay);
                String dayOfWeek=new SimpleDateFormat("EEEE").format(date) ;

                String dayOfMonth ,monthAndYear,startTime;
                int currentTimehour, currentTimeMinutes;
                if(Build.VERSION.SDK_INT<23) {
                     // Both branches format the same strings; only the time picker accessors
                     // differ. The value named dayOfMonth holds the four-digit year and is passed
                     // as the listener's last argument.
                     dayOfMonth =new SimpleDateFormat("yyyy").format(date) ;
                     monthAndYear=new SimpleDateFormat("MMM | yy").format(date);
                    currentTimehour=timePicker.getCurrentHour();
                    currentTimeMinutes=timePicker.getCurrentMinute();
                }else{
                     dayOfMonth =new SimpleDateFormat("yyyy").format(date) ;
                    monthAndYear=new SimpleDateFormat("MMM | yy").format(date);
                    currentTimehour=timePicker.getHour();
                    currentTimeMinutes=timePicker.getMinute();

                }


                // Seconds are fixed at 1; only the hour and minute reach the 12-hour startTime
                // string.
                Time time=new Time(currentTimehour,currentTimeMinutes,1);
                startTime=new SimpleDateFormat("hh:mm a").format(time);

                // Date normalises hour + 1, so the next-hour parts are read from nextHourDate
                // rather than reused. Example: hour 23, minute 30 gives 00:30 on the following
                // day, endTime 12:30 AM, nextTimehour 00, and the day, month and year strings of
                // that next day.
                Date nextHourDate=new Date(currentYear-1900,currentMonth,currentDay,currentTimehour+1,currentTimeMinutes,1);
                String dayOfWeekForNextHour=new SimpleDateFormat("EEEE").format(nextHourDate) ;

                String dayOfMonthForNextHour=new SimpleDateFormat("dd").format(nextHourDate) ;
                String monthForNextHour=new SimpleDateFormat("MM").format(nextHourDate) ;
                String yearForNextHour;
                String monthAndYearForNextHour;
                if(Build.VERSION.SDK_INT<23) {
                    yearForNextHour =new SimpleDateFormat("yyyy").format(nextHourDate) ;
                    monthAndYearForNextHour=new SimpleDateFormat("MMM | yy").format(nextHourDate);
                }else{
                    yearForNextHour =new SimpleDateFormat("yyyy").format(nextHourDate) ;
                    monthAndYearForNextHour=new SimpleDateFormat("MMM | yy").format(nextHourDate);

                }
                String endTime=new SimpleDateFormat("hh:mm a").format(nextHourDate);
                String nextTimehour=new SimpleDateFormat("HH").format(nextHourDate);
                String nextTimeMinutes=new SimpleDateFormat("mm").format(nextHourDate);

                // Changes the default time zone for the whole process. The strings above were
                // formatted in the previous default, while checkIn and checkOut are built after
                // the change.
                TimeZone
                        .setDefault(TimeZone.getTimeZone("Asia/Calcutta"));

                Date checkIn=null,checkOut=null;
                checkIn = new Date(currentYear-1900,currentMonth,currentDay, currentTimehour,
                          currentTimeMinutes,1);
                checkOut = new Date(currentYear-1900,currentMonth,currentDay, currentTimehour + 1,
                          currentTimeMinutes,1);

                Long strResponseTime = checkIn.getTime();






                // The month is passed zero-based, and day, hour and minutes are passed unpadded,
                // unlike the next-hour strings: minute 5 is sent as 5 in CurrentTimeMinutes but as
                // 05 in nextTimeMinutes.
                dateListener.dialogSetDate(dayOfWeek, String.valueOf(currentDay)
                        ,String.valueOf(currentMonth),String.valueOf(currentYear),String.valueOf(monthAndYear),
                        String.valueOf(currentTimehour),String.valueOf(currentTimeMinutes),String.valueOf(startTime)
                        ,date,nextHourDate,dayOfWeekForNextHour,dayOfMonthForNextHour,monthAndYearForNextHour
                        ,endTime,checkIn,checkOut,monthForNextHour,yearForNextHour,nextTimehour,nextTimeMinutes,dayOfMonth);
                dismiss();
                break;
            default:
                break;
        }
    }
    /**
     * Receives the picked start and the end one hour later. Arguments are positional, so their
     * order in dialogSetDate must match the call in onClick.
     */
    public interface DateListener {
        void dialogSetDate(String dayOfWeek, String dayOfMonth, String Month, String year,
                           String MonthAndYear, String CurrentTimeHour, String CurrentTimeMinutes, String startTime
                , Date date, Date nextHourDate, String dayOfWeekForNextHour, String dayOfMonthForNextHour, String monthAndYearForNextHour
                , String endTime,Date checkIn,Date checkOut,String monthForNextHour,String yearForNextHour,String nextTimehour
                ,String nextTimeMinutes,String yearForProfanity);

    }

    public void setDialogResult(DateListener dialogResult){
        dateListener = dialogResult;
    }

    /**
     * Runs the Dialog's own back handling, logs, then dismisses.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("CDA", "onBackPressed Called");
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed here, and the event is still passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }



}
