/*
 * Schedules reminder alarms through AlarmManager for stored notification rows, and sets up the
 * app's notification channels. Each alarm is a one-shot broadcast to NotificationReceiver carrying
 * the notification id. The same id serves as the PendingIntent request code, so cancelAlarm can
 * rebuild a matching intent. The two system managers are cached in static fields on first use and
 * are shared by every instance. Instance methods persist rows through NotificationDao and keep
 * alarms in step with them: saving schedules an alarm and deleting cancels one. scheduleAll passes
 * types 1 to 4 through advanceToNextOccurrence, which moves passed repeating reminders to their
 * next marked weekday and disables passed one-off ones.
 */
package app.prefs;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import app.database.NotificationDao;
import app.model.Notification2;
import app.scheduler.PendingIntentCompat;

import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.Recievers.NotificationReceiver;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class NotificationScheduler {

    NotificationDao store;
    Context context;
    /**
     * Filled lazily by cancelAlarm or scheduleAlarm from whichever context arrives first, then
     * reused.
     */
    static AlarmManager alarmManager;
    /**
     * Set only by createNotificationChannels.
     */
    static NotificationManagerCompat notificationManager;

    public NotificationScheduler(Context context) {
        this.context = context;
        this.store = new NotificationDao(context);
    }

    /**
     * Cancelling works only when the rebuilt PendingIntent matches the scheduled one: the same
     * receiver class and the same request code, which is the notification id. Android ignores
     * intent extras when matching, so the extra here does not affect the match.
     */
    public static void cancelAlarm(Notification2 notification, Context context) {
        if (alarmManager == null)
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent newIntent = new Intent(context, NotificationReceiver.class);
        newIntent.putExtra("NotificationReceiver.NotificationId", notification.id);
        PendingIntent pendingIntent = PendingIntentCompat.getBroadcastCompat(context, notification.id,
                newIntent, PendingIntent.FLAG_ONE_SHOT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Channels exist only from Android O onward, so earlier versions return at once. For a channel
     * id that already exists, createNotificationChannel changes little more than its name and
     * description, so the sound, vibration and light settings below take effect only when a
     * channel is first created.
     */
    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        if (notificationManager == null)
            notificationManager = NotificationManagerCompat.from(context);

        // Removes the channel with this id, if present, before the six channels below are created.
        notificationManager.deleteNotificationChannel("MY_CLASSES_CHANNEL");

        //<editor-fold desc="Event Primary Notification Channel">
        NotificationChannel eventPrimaryNC = new NotificationChannel("scheduler.notificationChannel.event_primary",
                context.getString(R.string.notification_channel_name_event_primary), NotificationManager.IMPORTANCE_HIGH);
        eventPrimaryNC.enableLights(true);
        eventPrimaryNC.setLightColor(Color.RED);
        eventPrimaryNC.enableVibration(true);
        eventPrimaryNC.setShowBadge(true);
        eventPrimaryNC.setDescription(context.getString(R.string.notification_channel_desc_event_primary));
        eventPrimaryNC.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // In Android vibration patterns, values alternate between wait and vibrate, starting with
        // a wait. These ten values give five 500 ms buzzes, each preceded by a 500 ms pause.
        eventPrimaryNC.setVibrationPattern(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500, 500});
        AudioAttributes.Builder eventPrimaryCAB = new AudioAttributes.Builder();
        // The alarm usage and the alarm ringtone give this channel alarm-style sound. The
        // secondary and incomplete-task channels use the notification usage and ringtone instead.
        eventPrimaryCAB.setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        eventPrimaryNC.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), eventPrimaryCAB.build());
        notificationManager.createNotificationChannel(eventPrimaryNC);
        //</editor-fold>

        //<editor-fold desc="Event Secondary Notification Channel">
        NotificationChannel eventSecondaryNC = new NotificationChannel("scheduler.notificationChannel.event_secondary",
                context.getString(R.string.notification_channel_name_event_secondary), NotificationManager.IMPORTANCE_HIGH);
        eventSecondaryNC.enableLights(true);
        eventSecondaryNC.setLightColor(Color.RED);
        eventSecondaryNC.enableVibration(true);
        eventSecondaryNC.setShowBadge(true);
        eventSecondaryNC.setDescription(context.getString(R.string.notification_channel_desc_event_secondary));
        eventSecondaryNC.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        AudioAttributes.Builder eventSecondaryCAB = new AudioAttributes.Builder();
        eventSecondaryCAB.setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        eventSecondaryNC.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), eventSecondaryCAB.build());
        notificationManager.createNotificationChannel(eventSecondaryNC);
        //</editor-fold>

        //<editor-fold desc="Incomplete Task Notification Channel">
        NotificationChannel incompleteTaskNC = new NotificationChannel("scheduler.notificationChannel.incomplete_task_reminders",
                context.getString(R.string.notification_channel_name_incomplete_task), NotificationManager.IMPORTANCE_HIGH);
        incompleteTaskNC.enableLights(true);
        incompleteTaskNC.setLightColor(Color.RED);
        incompleteTaskNC.enableVibration(true);
        incompleteTaskNC.setShowBadge(true);
        incompleteTaskNC.setDescription(context.getString(R.string.notification_channel_desc_incomplete_task));
        incompleteTaskNC.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        AudioAttributes.Builder incompleteTaskCAB = new AudioAttributes.Builder();
        incompleteTaskCAB.setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        incompleteTaskNC.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), incompleteTaskCAB.build());
        notificationManager.createNotificationChannel(incompleteTaskNC);
        //</editor-fold>

        //<editor-fold desc="Study Reminder Notification Channel">
        NotificationChannel studyReminderNC = new NotificationChannel("scheduler.notificationChannel.study_reminders",
                context.getString(R.string.notification_channel_name_study_reminder), NotificationManager.IMPORTANCE_HIGH);
        studyReminderNC.enableLights(true);
        studyReminderNC.setLightColor(Color.RED);
        studyReminderNC.enableVibration(true);
        studyReminderNC.setShowBadge(true);
        studyReminderNC.setDescription(context.getString(R.string.notification_channel_desc_study_reminder));
        studyReminderNC.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        studyReminderNC.setVibrationPattern(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500, 500});
        AudioAttributes.Builder studyReminderCAB = new AudioAttributes.Builder();
        studyReminderCAB.setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        studyReminderNC.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), studyReminderCAB.build());
        notificationManager.createNotificationChannel(studyReminderNC);
        //</editor-fold>

        //<editor-fold desc="Live Time Indicator Notification Channel">
        NotificationChannel liveScheduleIndicatorNC = new NotificationChannel("liveScheduleIndicator.notificationChannel.myClasses",
                context.getString(R.string.notification_channel_name_live_timetable_indicator), NotificationManager.IMPORTANCE_DEFAULT);
        liveScheduleIndicatorNC.enableLights(false);
        liveScheduleIndicatorNC.setDescription(context.getString(R.string.notification_channel_desc_live_timetable_indicator));
        liveScheduleIndicatorNC.enableVibration(false);
        liveScheduleIndicatorNC.setShowBadge(false);
        // The live indicator channel is silent, does not vibrate, shows no badge and has only
        // default importance.
        liveScheduleIndicatorNC.setSound(null, null);
        liveScheduleIndicatorNC.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(liveScheduleIndicatorNC);
        //</editor-fold>

        //<editor-fold desc="Class Start Notification Channel">
        NotificationChannel classStartNotificationChannel = new NotificationChannel("scheduler.notificationChannel.class_start",
                context.getString(R.string.notification_channel_name_class_start), NotificationManager.IMPORTANCE_HIGH);
        classStartNotificationChannel.enableLights(true);
        classStartNotificationChannel.setLightColor(Color.RED);
        classStartNotificationChannel.enableVibration(true);
        classStartNotificationChannel.setShowBadge(true);
        classStartNotificationChannel.setDescription(context.getString(R.string.notification_channel_desc_class_start));
        classStartNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        classStartNotificationChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500, 500});
        AudioAttributes.Builder classStartCAB = new AudioAttributes.Builder();
        classStartCAB.setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        // Points at a sound bundled in the app's raw resources, addressed by package name and
        // resource id.
        Uri alarmSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.class_notif_sound);
        classStartNotificationChannel.setSound(alarmSoundUri, classStartCAB.build());
        notificationManager.createNotificationChannel(classStartNotificationChannel);
        //</editor-fold>
    }

    /**
     * Cancels first, so a changed timestamp replaces the old alarm. If the new time has already
     * passed, only the cancel takes effect.
     */
    public static void rescheduleAlarm(Notification2 notification, Context context) {
        cancelAlarm(notification, context);
        scheduleAlarm(notification, context);
    }

    public static void scheduleAlarm(Notification2 notification, Context context) {
        if (alarmManager == null)
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A time already in the past is skipped without any error, so no alarm exists for it
        // afterward.
        if (notification.timestamp.isBefore(DateTime.now()))
            return;
        Intent newIntent = new Intent(context, NotificationReceiver.class);
        newIntent.putExtra("NotificationReceiver.NotificationId", notification.id);
        PendingIntent pendingIntent = PendingIntentCompat.getBroadcastCompat(context, notification.id,
                newIntent, PendingIntent.FLAG_ONE_SHOT);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; setExact fires at that
        // exact time rather than within a window.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, notification.timestamp.getMillis(), pendingIntent);
    }

    /**
     * The id must be assigned from the insert before scheduleAlarm runs, because it becomes both
     * the request code and the extra the receiver reads.
     */
    public int saveNotification(Notification2 notification) {
        ContentValues values = notification.toContentValues();
        values.remove("NotifId");
        notification.id = store.insertNotification(values);
        scheduleAlarm(notification, context);
        return notification.id;
    }

    /**
     * The rows are read before they are deleted, because their ids are needed afterward to cancel
     * each alarm.
     */
    public void deleteForEvent(int eventId) {
        List<Notification2> notifications = getAllFor(eventId);
        store.deleteNotificationsForEntity(eventId);
        for (Notification2 notification : notifications) {
            cancelAlarm(notification, context);
        }
    }

    public void deleteNotification(Notification2 notification) {
        store.deleteNotificationById(notification.id);
        cancelAlarm(notification, context);
    }

    public List<Notification2> getAllFor(int eventId) {
        List<Notification2> records = new ArrayList<>();
        Cursor cursor = store.getNotificationsForEntity(eventId);
        while (!cursor.isAfterLast()) {
            records.add(new Notification2(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return records;
    }

    /**
     * Unlike the list readers, this moves to the first row itself before building the object.
     */
    public Notification2 getById(int id) {
        Cursor cursor = store.getNotificationById(id);
        cursor.moveToFirst();
        Notification2 notification = new Notification2(cursor);
        cursor.close();
        return notification;
    }

    public List<Notification2> getPending(int type) {
        List<Notification2> records = new ArrayList<>();
        Cursor cursor = store.getNotificationsByType(type);
        while (!cursor.isAfterLast()) {
            records.add(new Notification2(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return records;
    }

    /**
     * Only types 1 to 4 are processed, in that order; rows of any other type are left untouched.
     */
    public void scheduleAll() {
        rescheduleAllFor(1);
        rescheduleAllFor(2);
        rescheduleAllFor(3);
        rescheduleAllFor(4);
    }

    /**
     * There are four paths. A disabled row does nothing. A future time is rescheduled as it is. A
     * past time with repeat days is moved to the next marked weekday, stored, and scheduled
     * through a recursive pass. A past time without repeats is disabled, and its alarm is
     * cancelled.
     */
    public void advanceToNextOccurrence(Notification2 notification) {
        // skip if disabled
        if (!notification.enabled) return;

        // if notification hasn't happened yet or is repeated schedule alarm and return
        if (!notification.timestamp.isBefore(DateTime.now()) || notification.hasRepeats()) {
            if (notification.timestamp.isBefore(DateTime.now()) && notification.hasRepeats()) {
                // Joda numbers Monday as 1 and Sunday as 7, so subtracting one gives the 0-to-6
                // index used for repeatDays.
                int today = DateTime.now().getDayOfWeek() - 1;
                int newDay = -1;
                // The first scan looks at today, while its reminder minute is still ahead, and at
                // marked days after today, up to index 6. The second wraps from index 0 up to but
                // not including today. If only today is marked and its time has passed, newDay
                // stays -1 and the time moves a week ahead.
                for (int i = today; i < 7; i++)
                    if (notification.repeatDays[i] && (i != today || notification.timestamp.getMinuteOfDay() > DateTime.now().getMinuteOfDay())) {
                        newDay = i;
                        break;
                    }
                if (newDay == -1)
                    for (int i = 0; i < today; i++)
                        if (notification.repeatDays[i]) {
                            newDay = i;
                            break;
                        }
                // Only the hour and minute are replaced, so the seconds and milliseconds of the
                // current moment carry over into the new time.
                DateTime newDate = DateTime.now().withHourOfDay(notification.timestamp.getHourOfDay()).withMinuteOfHour(notification.timestamp.getMinuteOfHour());

                int daysUntilNewDay;
                // With today Wednesday (2), Friday (4) is 2 days ahead and today itself 0. Monday
                // (0), found in the wrap scan, is (0+7)-2 = 5 days ahead.
                if (newDay >= today)
                    daysUntilNewDay = newDay - today;
                else
                    daysUntilNewDay = (newDay + 7) - today;
                if (newDay != -1)
                    newDate = newDate.plusDays(daysUntilNewDay);
                else newDate = newDate.plusDays(7);
                notification.timestamp = newDate;
                // The new time is ahead of now. The nested advanceToNextOccurrence therefore takes
                // the reschedule branch, and the recursion stops there.
                saveAndReschedule(notification);
            } else
                rescheduleAlarm(notification, context);
            return;
        }

        // notification has happened and is not repeated, so disable it
        setEnabled(false, notification);
    }

    /**
     * Passes every row of the given type through advanceToNextOccurrence one at a time.
     */
    public void rescheduleAllFor(int type) {
        List<Notification2> pendingNotifications = getPending(type);
        for (Notification2 notify : pendingNotifications) {
            advanceToNextOccurrence(notify);
        }
    }

    public void setEnabled(boolean enabled, Notification2 notification) {
        // Enabling only takes effect for a time still ahead. A past timestamp is stored as
        // disabled even when enabling is requested.
        notification.enabled = enabled && notification.timestamp.isAfter(DateTime.now());
        store.updateNotification(notification.id, notification.toContentValues());
        if (notification.enabled) rescheduleAlarm(notification, context);
        else cancelAlarm(notification, context);
    }

    /**
     * Stores the row, then runs advanceToNextOccurrence again. A repeating reminder is moved
     * forward or rescheduled, and a passed one-off reminder is disabled.
     */
    public void saveAndReschedule(Notification2 notification) {
        store.updateNotification(notification.id, notification.toContentValues());
        advanceToNextOccurrence(notification);
    }

}
