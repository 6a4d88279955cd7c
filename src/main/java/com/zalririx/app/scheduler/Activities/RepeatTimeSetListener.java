/*
 * Last step of the date chain. It combines the picked day and time into event.date, shows it on
 * the date row and regenerates the automatic reminders. For new events it also rebuilds the repeat
 * rules from the new date.
 */
package com.zalririx.app.scheduler.Activities;

import static app.scheduler.DateFormats.fullDateFormat;
import static app.scheduler.DateFormats.time12Format;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.zalririx.app.scheduler.R;

import org.joda.time.DateTime;

class RepeatTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final int year, month, dayOfMonth;
    final RepeatDateSetListener parent;

    RepeatTimeSetListener(RepeatDateSetListener parent, int year, int month, int dayOfMonth) {
        this.parent = parent;
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        parent.parent.activity.hasChanges = true;
        // The picker month is 0-based, hence month + 1. Only the date, hour and minute are
        // replaced, so seconds and milliseconds come from the current instant.
        DateTime newDate = new DateTime()
                .withDate(year, month + 1, dayOfMonth)
                .withHourOfDay(hourOfDay)
                .withMinuteOfHour(minute);

        parent.parent.activity.event.date = newDate;
        parent.parent.activity.event.modified = new DateTime();

        parent.parent.dateField
                .setTitle(newDate.toString(fullDateFormat))
                .setText(newDate.toString(time12Format))
                .setItalic(false)
                .setTextColor(R.color.colorPrimary)
                .setSubtextColor(R.color.colorPrimary)
                .setIconTint(R.color.colorPrimary)
                .bindViews();
        parent.parent.activity.rebuildAutoReminders();

        // Rules depend on the date, so the choice is reset, the labels are rebuilt with the new
        // date and the previous choice is applied again. Custom (4) is not reapplied because that
        // would reopen its dialog, so it falls back to no repeat.
        if (!parent.parent.activity.editing) {
            int currentSelection = parent.parent.repeatSpinner.getSelectedItemPosition();
            parent.parent.repeatSpinner.setSelection(0);
            parent.parent.activity.applyRepeatChoice(0);
            parent.parent.activity.refreshRepeatOptions();
            if (currentSelection != 4) {
                parent.parent.repeatSpinner.setSelection(currentSelection);
                parent.parent.activity.applyRepeatChoice(currentSelection);
            }
            // Now that a date is set, the spinner is shown at full opacity and its touch guard is
            // removed.
            parent.parent.repeatSpinner.setAlpha(1);
            parent.parent.repeatSpinner.setOnTouchListener(null);
        }
    }
}
