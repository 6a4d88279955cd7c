/*
 * Writes a time picked for a time field into the field, its list slot and its text box, and marks
 * the form as changed.
 */
package com.zalririx.app.scheduler.Activities;

import static app.scheduler.DateFormats.time24Format;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

import org.joda.time.LocalTime;

class FieldTimePickListener implements TimePickerDialog.OnTimeSetListener{

    final EditText text;
    final FieldRowListener parent;

    FieldTimePickListener(FieldRowListener parent, EditText text) {
        this.parent = parent;
        this.text = text;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        parent.activity.hasChanges = true;
        // Seconds are zero. The text follows time24Format, the format FieldRowListener parses when
        // the picker is opened again.
        LocalTime newTime = new LocalTime(hourOfDay, minute);
        parent.field.value = newTime.toString(time24Format);
        parent.fields.set(parent.index, parent.field);
        text.setText(parent.field.value);
    }
}
