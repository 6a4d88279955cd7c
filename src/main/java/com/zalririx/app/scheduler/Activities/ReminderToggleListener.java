/*
 * Handles taps on the toggle icon of one reminder row built by viewEventActivity2. Each tap first
 * checks the task status. It then disables an enabled reminder, re-enables a disabled one whose
 * time is still ahead, or, for a disabled past reminder, offers deletion through
 * DeleteReminderListener. The row is restyled in place rather than rebuilt, so its look must match
 * what rebuildReminderViews draws for the same enabled state.
 */
package com.zalririx.app.scheduler.Activities;

import android.widget.ImageView;
import android.widget.LinearLayout;

import app.model.Notification2;

import com.google.android.material.snackbar.Snackbar;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.ViewWidgets.EventFieldView;

import org.joda.time.DateTime;

class ReminderToggleListener implements EventFieldView.Listener {
    /**
     * These four fields are package-visible because DeleteReminderListener reads all of them to
     * delete the reminder and its row.
     */
    final viewEventActivity2 activity;
    final EventFieldView rowView;
    final Notification2 notification;
    final LinearLayout layout;

    ReminderToggleListener(viewEventActivity2 activity, EventFieldView rowView, Notification2 notification, LinearLayout layout) {
        this.activity = activity;
        this.rowView = rowView;
        this.notification = notification;
        this.layout = layout;
    }

    @Override
    public void onCheckedChange(Boolean isChecked) {

    }

    @Override
    public void onLinkClick(String link) {

    }

    @Override
    public void onRightIconClick(ImageView view) {
        // Status 3 is cancelled
        if (activity.event.getStatusCode() == 3) {
            // A cancelled task blocks toggling so its reminders stay off; the snackbar appends the
            // localized cancelled label to the error text.
            String status = activity.getString(R.string.event_task_label_cancelled);
            Snackbar.make(rowView, activity.getString(R.string.event_notification_message_error_status) + " " + status, Snackbar.LENGTH_SHORT)
                    .show();
        } else {
            if (notification.enabled) {
                activity.notificationScheduler.setEnabled(false, notification);
                // Type 1 picks the alarm icon and any other type the notification icon, matching
                // the icons used in rebuildReminderViews.
                rowView.setStrikethrough(true)
                        .setRightIconRes(R.drawable.ic_outline_toggle_off_24)
                        .setIconRes(notification.type == 1 ? R.drawable.ic_outline_alarm_off_24 : R.drawable.ic_outline_notifications_off_24)
                        .setIconTint(R.color.surface_lv4).setTextColor(R.color.surface_lv4).setSubtextColor(R.color.surface_lv4).bindViews();
                Snackbar.make(rowView, R.string.event_notification_message_disabled, Snackbar.LENGTH_SHORT).show();
            } else if (notification.timestamp.isAfter(DateTime.now())) {
                activity.notificationScheduler.setEnabled(true, notification);
                rowView.setStrikethrough(false)
                        .setIconRes(notification.type == 1 ? R.drawable.ic_outline_alarm_24 : R.drawable.ic_outline_notifications_active_24)
                        .setRightIconRes(R.drawable.ic_baseline_toggle_on_24)
                        .setIconTint(R.color.theme_onSurface).setTextColor(R.color.theme_onSurface).setSubtextColor(R.color.theme_onSurface_text).bindViews();
                Snackbar.make(rowView, R.string.event_notification_message_enabled, Snackbar.LENGTH_SHORT).show();
            } else {
                // A disabled reminder whose time has passed is not re-enabled; the snackbar action
                // gets this listener so the delete can reach the row, the list and the container.
                Snackbar snackbar = Snackbar
                        .make(rowView, R.string.event_notification_message_error_past, Snackbar.LENGTH_SHORT);
                snackbar.setAction(R.string.Delete, new DeleteReminderListener(this));
                snackbar.show();
            }
        }
    }
}
