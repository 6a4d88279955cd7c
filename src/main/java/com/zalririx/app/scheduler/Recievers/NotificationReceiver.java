/*
 * Turns a stored notification record into a posted system notification when it fires, then moves
 * the record to its next occurrence. The record is loaded by the id in the intent. Types 1 and 2
 * are events: they get a channel picked by type, a tap target for that occurrence, and a random
 * message chosen by event type and, for tasks, by status. Type 4 is a study reminder for a class.
 * Pending tasks carry done and cancel buttons handled by NotificationActionsReceiver.
 */
package com.zalririx.app.scheduler.Recievers;

import app.model.ClassRecord;
import app.model.Event;
import app.model.Notification2;
import app.prefs.EventRepository;
import app.prefs.NotificationScheduler;
import app.prefs.ScheduleRepository;
import app.prefs.SettingsManager;
import app.scheduler.DateFormats;
import app.scheduler.PendingIntentCompat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.zalririx.app.scheduler.Activities.viewClassActivity;
import com.zalririx.app.scheduler.Activities.viewEventActivity2;
import com.zalririx.app.scheduler.R;

import java.util.Random;
import java.util.TimeZone;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * These fields are reassigned at the start of every onReceive, so nothing in them carries over
     * between broadcasts that the code relies on.
     */
    NotificationManagerCompat notificationManager;
    NotificationScheduler notificationRepository;
    EventRepository eventRepository;
    ScheduleRepository classRepository;
    SettingsManager settingsManager;
    Notification2 pendingNotification;

    @Override
    public void onReceive(Context context, Intent intent) {
        final int notificationId = intent.getIntExtra("NotificationReceiver.NotificationId", -1);

        if (notificationId == -1) return; //No notification id attached

        JodaTimeAndroid.init(context);
        // The default zone is set to the device zone before any event dates are read or formatted.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));

        notificationManager = NotificationManagerCompat.from(context);
        notificationRepository = new NotificationScheduler(context);
        eventRepository = new EventRepository(context);
        classRepository = new ScheduleRepository(context);
        settingsManager = new SettingsManager(context);

        try {
            // Any failure to load the record ends the broadcast silently, before
            // advanceToNextOccurrence, so the record is left as it was.
            pendingNotification = notificationRepository.getById(notificationId);
        } catch (Exception e) {
            return;
        }

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.app_icon_silhouette);
        // Auto-cancel dismisses the notification when its content intent is tapped.
        builder.setAutoCancel(true);

        // Event content is built only when eventNotifications is on; with it off the builder stays
        // bare and the check before posting skips notify.
        if(pendingNotification.type == 1 || pendingNotification.type == 2){
            // Only push notification if `eventNotifications` setting is enabled
            if(settingsManager.getSettings().eventNotifications) {
                Event event;
                try {
                    event = eventRepository.getEvent(pendingNotification.entityId, true);
                    // The status record is looked up by event id and this occurrence's date, and
                    // getStatusCode below depends on it being set.
                    event.status = eventRepository.getTaskStatus(event.id, event.date);
                } catch (Exception ex) {
                    // A missing event or status ends the broadcast without posting or advancing
                    // the record.
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Type 1 goes to the primary event channel and type 2 to the secondary one;
                    // below Android O channels don't exist and this block is skipped.
                    if (pendingNotification.type == 1) {
                        builder.setChannelId("scheduler.notificationChannel.event_primary");
                    } else {
                        builder.setChannelId("scheduler.notificationChannel.event_secondary");
                    }
                }

                builder.setContentTitle(event.title);
                Intent notificationIntent = new Intent(context, viewEventActivity2.class);
                notificationIntent.putExtra("EVENT_ID", event.id);
                // Both the id and this occurrence's date are passed, the date as text in
                // DateFormats.isoDateTimeFormat.
                notificationIntent.putExtra("EVENT_OCCURRING_DATE", event.date.toString(DateFormats.isoDateTimeFormat));

                // Each PendingIntent gets a random request code, making it unlikely that two
                // notifications share one; FLAG_ONE_SHOT lets each be used once.
                PendingIntent contentIntent = PendingIntentCompat.getActivityCompat(context, Math.abs(new Random().nextInt()), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                builder.setContentIntent(contentIntent);

                // Task event
                if(event.type == Event.TYPE_TASK){
                    // Codes 1 and 0 pick a random message from the done or pending string array;
                    // any code other than 0, 1 and 3 leaves a task's content text unset.
                    switch (event.getStatusCode()){
                        case 1:
                            String[] taskDoneMessagesList = context.getResources().getStringArray(R.array.notification_event_task_done_messages);
                            String taskDoneMessage = taskDoneMessagesList[new Random().nextInt(taskDoneMessagesList.length)];
                            builder.setContentText(taskDoneMessage);
                            builder.setStyle(new Notification.BigTextStyle().bigText(taskDoneMessage));
                            break;
                        case 3:
                            // Nothing is posted, but the record still moves to its next occurrence.
                            notificationRepository.advanceToNextOccurrence(pendingNotification);
                            return; //Don't do anything if task was cancelled
                        // A pending task gets two buttons that send setStatus broadcasts: status 1
                        // for done and 3 for cancelled, the same codes this switch reads.
                        case 0:
                            String[] taskPendingMessagesList = context.getResources().getStringArray(R.array.notification_event_task_pending_messages);
                            String taskPendingMessage = taskPendingMessagesList[new Random().nextInt(taskPendingMessagesList.length)];
                            builder.setContentText(taskPendingMessage);
                            builder.setStyle(new Notification.BigTextStyle().bigText(taskPendingMessage));

                            //Add Complete Button on notification
                            Intent makeCompleteIntent = new Intent(context, NotificationActionsReceiver.class);
                            makeCompleteIntent.setAction("NotificationActionsReceiver.setStatus");
                            makeCompleteIntent.putExtra("NotificationActionsReceiver.setStatus.EventId", event.id);
                            makeCompleteIntent.putExtra("NotificationActionsReceiver.setStatus.Status", 1);
                            makeCompleteIntent.putExtra("NotificationActionsReceiver.setStatus.NotificationId", pendingNotification.id); // For cancelling notification
                            PendingIntent makeCompletePendingIntent = PendingIntentCompat.getBroadcastCompat(context, Math.abs(new Random().nextInt()), makeCompleteIntent, PendingIntent.FLAG_ONE_SHOT);
                            builder.addAction(new Notification.Action(R.drawable.ic_check_circle_black, context.getString(R.string.notification_event_task_label_done), makeCompletePendingIntent));

                            //Add Cancel Button
                            Intent makeCancelIntent = new Intent(context, NotificationActionsReceiver.class);
                            makeCancelIntent.setAction("NotificationActionsReceiver.setStatus");
                            makeCancelIntent.putExtra("NotificationActionsReceiver.setStatus.EventId", event.id);
                            makeCancelIntent.putExtra("NotificationActionsReceiver.setStatus.Status", 3);
                            makeCancelIntent.putExtra("NotificationActionsReceiver.setStatus.NotificationId", pendingNotification.id); // For cancelling notification
                            PendingIntent makeCancelPendingIntent = PendingIntentCompat.getBroadcastCompat(context, Math.abs(new Random().nextInt()), makeCancelIntent, PendingIntent.FLAG_ONE_SHOT);
                            builder.addAction(new Notification.Action(R.drawable.ic_round_cancel_24, context.getString(R.string.notification_event_task_label_cancel), makeCancelPendingIntent));

                            break;
                    }
                }

                // Test event
                if(event.type == Event.TYPE_EXAM){
                    String[] testMessagesList = context.getResources().getStringArray(R.array.notification_event_test_messages);
                    // The index is drawn from 0 to length - 1, so an array of 5 messages yields
                    // index 0 through 4; each non-task type works the same way with its own array.
                    String testMessage = testMessagesList[new Random().nextInt(testMessagesList.length)];
                    builder.setContentText(testMessage);
                    builder.setStyle(new Notification.BigTextStyle().bigText(testMessage));
                }

                // Function event
                if(event.type == Event.TYPE_FUNCTION){
                    String[] functionMessagesList = context.getResources().getStringArray(R.array.notification_event_function_messages);
                    String functionMessage = functionMessagesList[new Random().nextInt(functionMessagesList.length)];
                    builder.setContentText(functionMessage);
                    builder.setStyle(new Notification.BigTextStyle().bigText(functionMessage));
                }

                // Holiday event
                if(event.type == Event.TYPE_HOLIDAY){
                    String[] holidayMessagesList = context.getResources().getStringArray(R.array.notification_event_holiday_messages);
                    String holidayMessage = holidayMessagesList[new Random().nextInt(holidayMessagesList.length)];
                    builder.setContentText(holidayMessage);
                    builder.setStyle(new Notification.BigTextStyle().bigText(holidayMessage));
                }

                // Reminder event
                if(event.type == 4){
                    String[] reminderMessagesList = context.getResources().getStringArray(R.array.notification_event_reminder_messages);
                    String reminderMessage = reminderMessagesList[new Random().nextInt(reminderMessagesList.length)];
                    builder.setContentText(reminderMessage);
                    builder.setStyle(new Notification.BigTextStyle().bigText(reminderMessage));
                }
            }
        }
        else if(pendingNotification.type == 4){
            // Type 4 records point at a class: its name is appended after the reminder message,
            // and a tap opens the class screen for that id. This branch does not check
            // eventNotifications.
            ClassRecord classRecord = classRepository.getById(pendingNotification.entityId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("scheduler.notificationChannel.study_reminders");
            }

            builder.setContentTitle(context.getString(R.string.notification_study_reminder_title));
            builder.setContentText(context.getString(R.string.notification_study_reminder_message) + " " + classRecord.name);

            Intent viewClassIntent = new Intent(context, viewClassActivity.class);
            viewClassIntent.putExtra("CLASS_ID", classRecord.id);

            PendingIntent contentIntent = PendingIntentCompat.getActivityCompat(context, Math.abs(new Random().nextInt()), viewClassIntent, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(contentIntent);
        }

        // Send notification if any of below is true:
        // (1) if it is not an event (2) or if it is an event and `eventNotifications` setting is enabled
        if((pendingNotification.type == 1 || pendingNotification.type == 2) && !settingsManager.getSettings().eventNotifications) {
            // Do nothing in this case
        } else {
            // Channels are created right before build so the channel id set above exists when
            // posting on Android O and later.
            NotificationScheduler.createNotificationChannels(context);
            Notification notification = builder.build();
            // Posting under the record's id means a later post for the same record replaces this
            // one, and the done and cancel buttons cancel it by that same id.
            notificationManager.notify(pendingNotification.id, notification);
        }
        // Reached whenever both lookups succeed and the task is not cancelled, including when
        // event notifications are off, so such a record still moves on to its next occurrence.
        notificationRepository.advanceToNextOccurrence(pendingNotification);
    }
}
