/*
 * Listener for one reminder row. It holds the reminder, the list it came from, the row view and
 * its container. Only the right icon acts: it asks for confirmation and passes this listener to
 * ReminderDeleteConfirmListener, which uses these fields to remove the reminder.
 */
package com.zalririx.app.scheduler.Activities;

import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.model.Notification2;

import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.ViewWidgets.EventFieldView;

import java.util.List;

class ReminderRowListener implements EventFieldView.Listener {

    final List reminders;
    final Notification2 reminder;
    final LinearLayout container;
    final EventFieldView rowView;

    final CreateEventActivity2 activity;

    ReminderRowListener(CreateEventActivity2 activity, List reminders, Notification2 reminder, LinearLayout container, EventFieldView rowView) {
        this.activity = activity;
        this.reminders = reminders;
        this.reminder = reminder;
        this.container = container;
        this.rowView = rowView;
    }

    /**
     * The link and checkbox callbacks are left empty; reminder rows act only on the right icon.
     */
    @Override
    public void onLinkClick(String link) {

    }

    @Override
    public void onCheckedChange(Boolean isChecked) {

    }

    @Override
    public void onRightIconClick(ImageView view) {
        AlertDialog.Builder deleteConfirmationDialog = new AlertDialog.Builder(activity);
        deleteConfirmationDialog.setTitle(R.string.confirmation_delete)
                .setNegativeButton(R.string.No, null)
                .setPositiveButton(R.string.Yes, new ReminderDeleteConfirmListener(this));
        deleteConfirmationDialog.show();
    }
}
