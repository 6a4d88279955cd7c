/*
 * Deletes one reminder when the Delete action of a ReminderToggleListener snackbar is tapped,
 * using that listener's activity, row, reminder and container.
 */
package com.zalririx.app.scheduler.Activities;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.zalririx.app.scheduler.R;

class DeleteReminderListener implements View.OnClickListener {
    final ReminderToggleListener toggleListener;

    DeleteReminderListener(ReminderToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public void onClick(View v) {
        Snackbar.make(toggleListener.layout, R.string.event_notification_message_deleted, Snackbar.LENGTH_SHORT).show();
        toggleListener.activity.notificationScheduler.deleteNotification(toggleListener.notification);
        toggleListener.activity.notifications.remove(toggleListener.notification);
        // With reminders left, only this row is removed; with none left, a full rebuild is needed
        // so the empty-list placeholder is shown again.
        if (toggleListener.activity.notifications.size() > 0)
            toggleListener.layout.removeView(toggleListener.rowView);
        else
            toggleListener.activity.rebuildReminderViews();
    }
}
