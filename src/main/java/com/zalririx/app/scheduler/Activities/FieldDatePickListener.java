/*
 * Writes a date picked for a date field back into the field, its list slot and its text box, and
 * marks the form as changed.
 */
package com.zalririx.app.scheduler.Activities;

import static app.scheduler.DateFormats.slashDateFormat;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import org.joda.time.LocalDate;

class FieldDatePickListener implements DatePickerDialog.OnDateSetListener {

    final EditText text;
    final FieldRowListener parent;

    FieldDatePickListener(FieldRowListener parent, EditText text) {
        this.parent = parent;
        this.text = text;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        parent.activity.hasChanges = true;
        // DatePickerDialog months start at 0, so March arrives as 2 and becomes 3 here.
        LocalDate newDate = new LocalDate(year, month + 1, dayOfMonth);
        parent.field.value = newDate.toString(slashDateFormat);
        parent.fields.set(parent.index, parent.field);
        text.setText(parent.field.value);
    }
}
