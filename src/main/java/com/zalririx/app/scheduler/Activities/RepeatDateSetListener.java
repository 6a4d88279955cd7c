/*
 * Second step of the date chain: after a day is picked, it opens a time picker seeded from the
 * shared Calendar and passes the chosen day on to RepeatTimeSetListener.
 */
package com.zalririx.app.scheduler.Activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class RepeatDateSetListener implements DatePickerDialog.OnDateSetListener {

    final Calendar cal;
    final RepeatDateClickListener parent;

    RepeatDateSetListener(RepeatDateClickListener parent, Calendar cal) {
        this.parent = parent;
        this.cal = cal;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The last argument, false, puts the time picker in 12-hour mode.
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                parent.activity,
                new RepeatTimeSetListener(this, year, month, dayOfMonth),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                false);
        timePickerDialog.show();
    }
}
