/*
 * Posts one notification listing the titles of events from the past and future ranges, then
 * schedules the next reminder. Both lists come from EventRepository with the same arguments except
 * range and sort order. Their combined size drives the plural title, and each title becomes one
 * line with a checkbox mark. Tapping opens MainActivity, and the channels are created just before
 * posting.
 */
package com.zalririx.app.scheduler.Recievers;

import app.model.Event;
import app.model.EventQuery;
import app.prefs.EventRepository;
import app.prefs.NotificationScheduler;
import app.prefs.SettingsManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.scheduler.PendingIntentCompat;

import com.zalririx.app.scheduler.Activities.MainActivity;
import com.zalririx.app.scheduler.R;

import java.util.List;

public class IncompleteTasksReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventRepository eventRepository = new EventRepository(context);
        EventQuery futureEvents = new EventQuery(EventQuery.DateRange.RANGE_FUTURE_INFINITY, 0, 0,
                EventQuery.SortOrder.LOAD_ORDER_ASC, null, 0);
        // The past range, newest first; its titles are listed before the future ones.
        EventQuery pastEvents = new EventQuery(EventQuery.DateRange.RANGE_PAST_INFINITY, 0, 0,
                EventQuery.SortOrder.LOAD_ORDER_DESC, null, 0);
        List<Event> events = eventRepository.getEvents(pastEvents, false, false);
        List<Event> futureEventsList = eventRepository.getEvents(futureEvents, false, false);
        // The count covers both lists, so 2 past and 1 future event give a title built for
        // quantity 3; when both are empty the title is built for 0 and the text is empty.
        int totalEvents = events.size() + futureEventsList.size();
        String title = context.getResources().getQuantityString(R.plurals.notification_pending_task_title, totalEvents, totalEvents);


        StringBuilder content = new StringBuilder();
        for (int i = 0; i < events.size(); i++) {
            Event event = events.get(i);
            if(i != 0) content.append("\n");
            content.append("◻️ ").append(event.title);
        }

        for (int i = 0; i < futureEventsList.size(); i++) {
            Event event = futureEventsList.get(i);
            // A newline goes before each future title unless it is the very first line overall;
            // with past titles A, B and future C the text is A, newline, B, newline, C, each after
            // the mark.
            if((i != 0 ) || events.size() > 0) content.append("\n");
            content.append("◻️ ").append(event.title);
        }

        Intent notificationIntent = new Intent(context, MainActivity.class);

        // The request code is a random value from 0 to 99.
        PendingIntent contentIntent = PendingIntentCompat.getActivityCompat(context, (int) (Math.random() * 100), notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.app_icon_silhouette)
                .setContentText(content.toString())
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setStyle(new Notification.BigTextStyle().bigText(content.toString()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("scheduler.notificationChannel.incomplete_task_reminders");
        }

        NotificationScheduler.createNotificationChannels(context);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is random in 0 to 99999, so each run normally adds a new notification instead of
        // replacing the last one; the reminder is then scheduled again.
        notificationManager.notify((int) (Math.random() * 100000), notificationBuilder.build());
        SettingsManager.scheduleIncompleteTasksReminder(context, true);
    }
}
