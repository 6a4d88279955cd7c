/*
 * Starts the event date and time chain when the date row is tapped. It seeds a Calendar and opens
 * a date picker whose answer goes to RepeatDateSetListener and then to RepeatTimeSetListener. The
 * chain carries this listener so the last step can reach the activity, the date row and the repeat
 * spinner.
 */
package com.zalririx.app.scheduler.Activities;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Spinner;

import com.zalririx.app.scheduler.ViewWidgets.EventFieldView;

import java.util.Calendar;

class RepeatDateClickListener implements View.OnClickListener {

    final Spinner repeatSpinner;
    final EventFieldView dateField;
    final CreateEventActivity2 activity;

    RepeatDateClickListener(
            CreateEventActivity2 activity,
            EventFieldView dateField,
            Spinner repeatSpinner) {
        this.activity = activity;
        this.dateField = dateField;
        this.repeatSpinner = repeatSpinner;
    }

    @Override
    public void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        // Without an event date, the picker opens on today, and the later time picker opens on the
        // configured notification time.
        cal.set(Calendar.HOUR_OF_DAY, activity.settingsStore.getSettings().eventNotificationsTime.getHourOfDay());
        cal.set(Calendar.MINUTE, activity.settingsStore.getSettings().eventNotificationsTime.getMinuteOfHour());

        // With a date, both pickers start from it; Calendar months start at 0, hence the -1.
        if (activity.event.date != null)
            cal.set(
                    activity.event.date.getYear(),
                    activity.event.date.getMonthOfYear() - 1,
                    activity.event.date.getDayOfMonth(),
                    activity.event.date.getHourOfDay(),
                    activity.event.date.getMinuteOfHour());

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                activity,
                new RepeatDateSetListener(this, cal),
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

}
