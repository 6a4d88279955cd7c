/*
 * Handles the Yes answer of the reminder delete dialog: it drops the reminder from its list and
 * its row from the container, without a full rebuild.
 */
package com.zalririx.app.scheduler.Activities;

import android.content.DialogInterface;

class ReminderDeleteConfirmListener implements DialogInterface.OnClickListener {

    final ReminderRowListener parent;

    ReminderDeleteConfirmListener(ReminderRowListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.reminders.remove(parent.reminder);
        parent.container.removeView(parent.rowView);
        // The store is changed only when editing; for a new event, reminders are stored later by
        // saveEvent.
        if (parent.activity.editing)
            parent.activity.reminderStore.deleteNotification(parent.reminder);
    }
}
