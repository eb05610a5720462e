/*
 * Collects a start date and an end date in two steps inside one dialog, then reports both to a
 * DateListener. onCreate inflates the layout, keeps the start picker from going before today and
 * wires three buttons to onClick. The start-date button hides the date layer and shows the time
 * layer. It also stores the start day, month and year, and raises the end picker's minimum to that
 * day. The end button reads the end picker and passes all six values to the listener.
 * setDialogResult must be called before the end button is pressed, because dateListener is used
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
import com.syvitra.rental.SharedPrefrenceHandler.SharedPreferenceHandler;

import java.util.Date;

public class datepicker_dialog extends Dialog implements View.OnClickListener {

    private SharedPreferenceHandler sharedPreferenceHandler;
    /**
     * Receives the chosen range. It is set through setDialogResult.
     */
    DateListener dateListener;
    /**
     * Start date parts as datePicker1 returns them, with a zero-based month. They stay 0 until the
     * start button has been pressed once.
     */
    int p_dayOfMonth, p_monthOfYear,p_year ;
    /**
     * End date parts, read from datePicker2 only when the end button is pressed.
     */
    int d_dayOfMonth, d_monthOfYear,d_year ;

    Date p1,d1;
    public Activity c;
    public Dialog d;
    public Button resetdate, settime, setdate;
    public DatePicker datePicker1, datePicker2;

    public TimePicker timePicker;
    public LinearLayout DateLayer,TimeLayer;

    public datepicker_dialog(Activity c) {
        super(c);
        this.c = c;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start_end_date_picker);
        sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
        DateLayer=(LinearLayout)findViewById(R.id.linearLayerDate);
        TimeLayer=(LinearLayout)findViewById(R.id.linearLayerTime);
        datePicker1 = (DatePicker) findViewById(R.id.date_picker_box_startdate);
        // Days before the current moment cannot be picked as a start.
        datePicker1.setMinDate(System.currentTimeMillis());
        datePicker2 = (DatePicker) findViewById(R.id.date_picker_box_enddate);
        setdate = (Button) findViewById(R.id.button_box_setStartDate);
        settime = (Button) findViewById(R.id.button_box_setEndDate);
        resetdate = (Button) findViewById(R.id.button_box_resetDate);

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
                p_dayOfMonth = datePicker1.getDayOfMonth();
                p_monthOfYear = datePicker1.getMonth();
                p_year =  datePicker1.getYear();
                // The deprecated Date constructor takes years since 1900, so a picker year Y is
                // passed as Y-1900. The fixed time of 12:01:01 puts the end picker's minimum
                // inside the chosen start day.
                p1 = new Date(p_year-1900,p_monthOfYear,p_dayOfMonth,12,1,1);
                // the end date can't be earlier than the chosen start date
                datePicker2.setMinDate(p1.getTime());
                break;

            case R.id.button_box_resetDate:
                DateLayer.setVisibility(View.VISIBLE);
                TimeLayer.setVisibility(View.GONE);
                break;

            case R.id.button_box_setEndDate:
                d_dayOfMonth = datePicker2.getDayOfMonth();
                d_monthOfYear = datePicker2.getMonth();
                d_year =  datePicker2.getYear();
                // The start values come from the most recent start-button press. Months are
                // zero-based, so a June pick arrives as 5 for both start and end.
                dateListener.dialogSetDate(p_year,p_monthOfYear,p_dayOfMonth,d_year,d_monthOfYear,d_dayOfMonth);
                dismiss();

            default:
                break;
        }
    }

    public void setDialogResult(DateListener dateListener) {
        this.dateListener = dateListener;
    }

    /**
     * Callback for the chosen range: six ints, start then end, each as year, zero-based month and
     * day.
     */
    public interface DateListener {
        void dialogSetDate(int p_year,int p_monthOfYear,int p_dayOfMonth, int d_year,int d_monthOfYear,int d_dayOfMonth );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("CDA", "onBackPressed Called");
        dismiss();
    }

    /**
     * The back key is routed to onBackPressed, which logs and dismisses, before the default key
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
