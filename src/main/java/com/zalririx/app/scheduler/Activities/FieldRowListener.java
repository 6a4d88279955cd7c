/*
 * Handles one field row's callbacks, holding the field, the list it belongs to and its index in
 * that list. Edits change the field object, set it back into its slot and mark the form as
 * changed. Delete goes through a confirmation dialog to FieldDeleteListener. Date and time rows
 * open pickers whose listeners write the formatted value, and a row click opens the class chooser,
 * answered by OptionPickListener.
 */
package com.zalririx.app.scheduler.Activities;

import static app.scheduler.DateFormats.slashDateFormat;
import static app.scheduler.DateFormats.time24Format;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.ImageView;

import app.model.Field;
import app.settings.ClassChooserFragment;
import app.ui.eventfield.EventFieldEditView;

import com.zalririx.app.scheduler.R;

import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

class FieldRowListener implements EventFieldEditView.EventFieldListener {

    final Field field;
    /**
     * The list is one of the activity's field lists, and index is the row's position in it when
     * the rows were built.
     */
    final List fields;
    final int index;

    final CreateEventActivity2 activity;

    FieldRowListener(CreateEventActivity2 activity, Field field, List fields, int index) {
        this.activity = activity;
        this.field = field;
        this.fields = fields;
        this.index = index;
    }

    @Override
    public void onRightIconClick(ImageView view) {
        AlertDialog.Builder deleteConfirmationDialog = new AlertDialog.Builder(activity);
        deleteConfirmationDialog.setTitle(R.string.event_fields_remove_confirm)
                .setNegativeButton(R.string.No, null)
                .setPositiveButton(R.string.Yes, new FieldDeleteListener(this));
        deleteConfirmationDialog.show();
    }

    @Override
    public void onCheckChanged(Boolean isChecked) {
        activity.hasChanges = true;
        field.value = isChecked ? "1" : "0";
        fields.set(index, field);
    }

    @Override
    public void onTextFieldClick(EditText view) {
        // Type 2 rows pick a date; a value that does not parse with the slash format falls back to
        // today. The month is passed 0-based, as DatePickerDialog expects.
        if (field.type == 2) {
            LocalDate ld;
            try {
                ld = slashDateFormat.parseLocalDate(field.value);
            } catch (Exception e) {
                ld = LocalDate.now();
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    activity,
                    new FieldDatePickListener(this, view), ld.getYear(), ld.getMonthOfYear() - 1, ld.getDayOfMonth()
            );
            datePickerDialog.show();
        } else if (field.type == 3) {
            LocalTime lt;
            try {
                lt = time24Format.parseLocalTime(field.value);
            } catch (Exception e) {
                lt = LocalTime.now().plusHours(1).withMinuteOfHour(0);
            }
            TimePickerDialog timePickerDialog = new TimePickerDialog(
                    activity,
                    new FieldTimePickListener(this, view),
                    lt.getHourOfDay(),
                    lt.getMinuteOfHour(), !activity.settingsStore.getSettings().use12HourTime
            );
            timePickerDialog.show();
        }
    }

    @Override
    public void onTextChanged(String val) {
        activity.hasChanges = true;
        // checkbox fields edit their label, others their value
        if (field.type == 6) field.name = val;
        else field.value = val;
        fields.set(index, field);
    }

    @Override
    public void onRowClick() {
        ClassChooserFragment classChooserFragment = new ClassChooserFragment();
        classChooserFragment.setListener(new OptionPickListener(this));
        classChooserFragment.showNow(activity.getSupportFragmentManager(), "");
    }
}
