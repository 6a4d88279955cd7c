/*
 * Handles the buttons on task notifications. For the setStatus action it writes the chosen status
 * into the task's status record for the event's date. It then refreshes the week widget when the
 * event is recurring or near today, and finally dismisses the notification whose id came with the
 * intent.
 */
package com.zalririx.app.scheduler.Recievers;

import app.model.Event;
import app.model.TaskStatus;
import app.prefs.EventRepository;
import widgets.WidgetRefresher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.zalririx.app.scheduler.Widgets.WeekEventsWidget.WeekEventsWidgetProvider;

import java.util.TimeZone;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class NotificationActionsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        if (intentAction == null) return;

        JodaTimeAndroid.init(context);
        // Joda's default zone is set to the device zone so the LocalDate values below are today's
        // local date.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));

        // Read before the action check, so any other non-null action also ends by cancelling this
        // id; -1 is the default when the extra is absent.
        final int notificationId = intent.getIntExtra("NotificationActionsReceiver.setStatus.NotificationId", -1);

        if (intentAction.equals("NotificationActionsReceiver.setStatus")) {
            int newStatus = intent.getIntExtra("NotificationActionsReceiver.setStatus.Status", -1);
            int taskEventId = intent.getIntExtra("NotificationActionsReceiver.setStatus.EventId", -1);
            if (newStatus == -1 || taskEventId == -1) return;
            EventRepository eventRepository = new EventRepository(context);
            Event taskEvent = eventRepository.getEvent(taskEventId, true);
            TaskStatus taskStatus = eventRepository.getTaskStatus(taskEventId, taskEvent.date);
            taskStatus.status = newStatus;
            eventRepository.updateStatus(taskStatus);

            // Refresh widget UI
            LocalDate weekStart = new LocalDate().minusDays(7);
            LocalDate weekEnd = new LocalDate().plusDays(7);
            // Both bounds are exclusive: on the 10th, weekStart is the 3rd and weekEnd the 17th,
            // so only dates from the 4th through the 16th (or a recurring event) trigger a
            // refresh.
            if((taskEvent.date.toLocalDate().isBefore(weekEnd) && taskEvent.date.toLocalDate().isAfter(weekStart)) || taskEvent.recurring)
                WidgetRefresher.refresh(context, WeekEventsWidgetProvider.class);
        }
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
