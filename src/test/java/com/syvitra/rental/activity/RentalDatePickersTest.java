/*
 * Drives the three picker dialogs of rental/dialog on a plain Activity and checks what each hands
 * to its listener. The start and drop dialogs share one DateListener and go through the same
 * steps. First a date is picked and set-date is pressed, which reveals the time layer. Then a time
 * is picked and set-time is pressed, which runs the listener and closes the dialog. The range
 * dialog reports both ends through its own callback and keeps the end picker from going before the
 * start. The got array collects the callback results so the assertions can read them after the
 * clicks.
 */
package com.syvitra.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.syvitra.R;
import com.syvitra.rental.dialog.datepicker_dialog;
import com.syvitra.rental.dialog.dropdatepicker_dialog;
import com.syvitra.rental.dialog.startdatepicker_dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The date pickers of rental/dialog (nothing in the app opens them): a start and drop time, and a start to end range. */
@RunWith(RobolectricTestRunner.class)
public class RentalDatePickersTest {

    /**
     * Next year, so that 20 June of YEAR is in the future whatever day the test runs.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    @Test
    public void pickedDatesAndTimesReachTheirListener() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String[] got = new String[4];
        // The listener takes 21 values. Only the start day, the two times and the months of the
        // two timestamps are kept, and each dialog's pass overwrites them.
        startdatepicker_dialog.DateListener listener = (dow, day, month, year, monthYear, hour, min, time, d1, d2, endDow, endDay,
                endMonthYear, endTime, start, end, endMonth, endYear, endHour, endMin, startYear) -> {
            got[0] = dow + " " + day + "/" + month + "/" + year;
            got[1] = time + " to " + endTime;
            got[3] = start.getMonth() + " to " + end.getMonth();
        };
        startdatepicker_dialog start = new startdatepicker_dialog(screen);
        start.setDialogResult(listener);
        dropdatepicker_dialog drop = new dropdatepicker_dialog(screen);
        drop.setDialogResult(listener);
        // Each dialog is checked straight after its own clicks, so the second pass cannot pass on
        // the first one's results.
        for (Dialog d : new Dialog[]{start, drop}) {
            d.show();
            ((DatePicker) d.findViewById(R.id.date_picker_box_startdate)).updateDate(YEAR, 5, 20);
            d.findViewById(R.id.button_box_setStartDate).performClick();
            // The time picker is only set once setting the date has made the time layer visible.
            assertEquals(View.VISIBLE, d.findViewById(R.id.linearLayerTime).getVisibility());
            ((TimePicker) d.findViewById(R.id.time_picker_box_starttime)).setHour(22);
            ((TimePicker) d.findViewById(R.id.time_picker_box_starttime)).setMinute(29);
            d.findViewById(R.id.button_box_setStartTime).performClick();
            // the month as the picker counts it (June is 5); the drop is an hour after the start
            assertEquals(new java.text.SimpleDateFormat("EEEE").format(new java.util.Date(YEAR - 1900, 5, 20)) + " 20/5/" + YEAR, got[0]);
            // 22:29 reads as 10:29 PM. Upper-casing makes the check independent of how the locale
            // writes AM and PM.
            assertEquals("10:29 PM TO 11:29 PM", got[1].toUpperCase());
            assertEquals("5 to 5", got[3]); // the start and end timestamps fall in the month picked
            // Setting the time closes the dialog as well as calling the listener.
            assertFalse(d.isShowing());
        }

        datepicker_dialog range = new datepicker_dialog(screen);
        // The range callback gets year, month and day for both ends. Only day and month are
        // recorded, with months counted from zero.
        range.setDialogResult((pYear, pMonth, pDay, dYear, dMonth, dDay) -> got[2] = pDay + "/" + pMonth + " to " + dDay + "/" + dMonth);
        range.show();
        ((DatePicker) range.findViewById(R.id.date_picker_box_startdate)).updateDate(YEAR, 5, 20);
        // Setting the start date fixes the end picker's minimum at 12:01:01 on that day. The
        // expected value is built with the deprecated Date constructor, whose year counts from
        // 1900 and whose month counts from zero.
        range.findViewById(R.id.button_box_setStartDate).performClick();
        // the end can't be before the start; reset goes back to the start date
        assertEquals(new java.util.Date(YEAR - 1900, 5, 20, 12, 1, 1).getTime(), ((DatePicker) range.findViewById(R.id.date_picker_box_enddate)).getMinDate());
        // Reset brings the date layer back, so the start date must be set a second time before an
        // end date can be picked.
        range.findViewById(R.id.button_box_resetDate).performClick();
        assertEquals(View.VISIBLE, range.findViewById(R.id.linearLayerDate).getVisibility());
        range.findViewById(R.id.button_box_setStartDate).performClick();
        ((DatePicker) range.findViewById(R.id.date_picker_box_enddate)).updateDate(YEAR, 5, 23);
        range.findViewById(R.id.button_box_setEndDate).performClick();
        // 20 June to 23 June, written with the zero-based month 5.
        assertEquals("20/5 to 23/5", got[2]);
        assertFalse(range.isShowing());
    }
}
