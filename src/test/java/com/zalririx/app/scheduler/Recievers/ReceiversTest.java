/*
 * Exercises the app's broadcast receivers against Robolectric's shadow alarm and notification
 * managers, with the clock fixed through Fixtures. Reminders are saved through
 * NotificationScheduler, which arms an alarm for NotificationReceiver. The tests fire that alarm,
 * then read what was posted and check where both the alarm and the stored timestamp moved. The
 * other tests send the boot, week-switch and incomplete-tasks broadcasts directly and inspect
 * settings, alarms and notifications afterwards. idle() follows every send or fire so receiver
 * work queued on the main looper has finished before anything is asserted.
 */
package com.zalririx.app.scheduler.Recievers;

import static app.scheduler2.Fixtures.alarmFor;
import static app.scheduler2.Fixtures.alarms;
import static app.scheduler2.Fixtures.at;
import static app.scheduler2.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import app.database.NotificationDao;
import app.database.ScheduleDao;
import app.model.Event;
import app.model.Notification2;
import app.model.TaskStatus;
import app.prefs.EventRepository;
import app.prefs.NotificationScheduler;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler2.Fixtures;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    Application context = RuntimeEnvironment.getApplication();

    @Rule
    public final Fixtures install = new Fixtures();

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Saves a task that starts and ends at date. Only a non-zero status writes a TaskStatus row,
     * so status 0 leaves the task with no status row at all.
     */
    int task(String title, DateTime date, int status) {
        EventRepository events = new EventRepository(context);
        int id = events.saveEvent(new Event(0, title, Event.TYPE_TASK, date, date));
        if (status != 0) events.updateStatus(new TaskStatus(-1, id, status, date, date));
        return id;
    }

    /** Saves a task with the status and a reminder repeating on Mondays and Wednesdays, and fires its alarm at 10:00. */
    Notification2 fireReminder(int status) {
        at(8, 9, 0);
        int eventId = task("Essay", new DateTime(2024, 1, 8, 18, 0), status);
        // Flags are set at indices 0 and 2. After the firing on day 8, the next alarm asserted
        // below falls two days later, on day 10.
        boolean[] days = {true, false, true, false, false, false, false};
        Notification2 reminder = new Notification2(0, 1, new DateTime(2024, 1, 8, 10, 0), eventId, days, true);
        new NotificationScheduler(context).saveNotification(reminder);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(context, NotificationReceiver.class);
        // saveNotification must arm the alarm at exactly the reminder's own timestamp.
        assertEquals(reminder.timestamp.getMillis(), alarm.triggerAtTime);
        // Moves the clock one second past the trigger before firing, so the receiver runs after
        // the reminder's time, as a real delivery would.
        DateTimeUtils.setCurrentMillisFixed(alarm.triggerAtTime + 1000);
        alarms(context).fireAlarm(alarm);
        idle();
        return reminder;
    }

    @Test
    public void reminderAlarmPostsTheTaskWithDoneAndCancelAndMovesToItsNextDay() {
        Notification2 reminder = fireReminder(0);
        Notification posted = notifications().getNotification(reminder.id);
        assertEquals("Essay", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("scheduler.notificationChannel.event_primary", posted.getChannelId());
        assertNotNull(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(posted.getChannelId()));
        assertEquals("Done", posted.actions[0].title.toString());
        assertEquals("Cancel", posted.actions[1].title.toString());
        // next Wednesday at the same time of day
        ShadowAlarmManager.ScheduledAlarm next = alarmFor(context, NotificationReceiver.class);
        // The re-armed alarm is one second after 10:00 on day 10, while the stored timestamp stays
        // on the exact minute, which is why the two values are asserted separately.
        assertEquals(new DateTime(2024, 1, 10, 10, 0, 1).getMillis(), next.triggerAtTime);
        assertEquals(new DateTime(2024, 1, 10, 10, 0), new NotificationScheduler(context).getById(reminder.id).timestamp);
    }

    @Test
    public void reminderOfACancelledTaskPostsNothingAndStillMovesToItsNextDay() {
        Notification2 reminder = fireReminder(3);
        // With status 3 nothing is posted, yet the stored timestamp still moves to the next
        // flagged day.
        assertNull(notifications().getNotification(reminder.id));
        assertEquals(new DateTime(2024, 1, 10, 10, 0), new NotificationScheduler(context).getById(reminder.id).timestamp);
    }

    @Test
    public void doneFromTheNotificationMarksTheTaskDoneAndClearsIt() throws Exception {
        Notification2 reminder = fireReminder(0);
        Notification posted = notifications().getNotification(reminder.id);
        // actions[0] is Done. Sending its PendingIntent reaches the app the same way a tap on the
        // button would.
        posted.actions[0].actionIntent.send();
        idle();
        EventRepository events = new EventRepository(context);
        // Status 1 is recorded against the task's occurrence at its own date, 18:00 on day 8.
        assertEquals(1, events.getTaskStatus(reminder.entityId, new DateTime(2024, 1, 8, 18, 0)).status);
        assertNull(notifications().getNotification(reminder.id));

        // The next reminder of the done task says so, without the buttons.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 1, 10, 10, 0, 2).getMillis());
        // Two seconds past 10:00 on day 10, the alarm armed by the first firing is fired.
        alarms(context).fireAlarm(alarmFor(context, NotificationReceiver.class));
        idle();
        // The reminder is still posted, but its actions array is null once the task is done.
        assertNull(notifications().getNotification(reminder.id).actions);
    }

    @Test
    public void bootReschedulesSavedRemindersAndTheDailyAlarms() {
        at(8, 9, 0);
        int eventId = task("Essay", new DateTime(2024, 1, 9, 18, 0), 0);
        // Null repeat days make a one-off reminder. The row goes straight through the DAO,
        // bypassing NotificationScheduler, so no alarm exists until boot.
        ContentValues row = new Notification2(0, 1, new DateTime(2024, 1, 9, 8, 0), eventId, null, true).toContentValues();
        // NotifId is removed so the insert assigns a fresh id; the alarm armed at boot must then
        // carry that id.
        row.remove("NotifId");
        int id = new NotificationDao(context).insertNotification(row);
        new SettingsManager(context).saveSetting("auto_switch_week", "1");
        // Confirms that the DAO insert armed nothing, so any alarm seen after boot came from the
        // boot receiver.
        assertNull(alarmFor(context, NotificationReceiver.class));

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(context, NotificationReceiver.class);
        assertEquals(new DateTime(2024, 1, 9, 8, 0).getMillis(), alarm.triggerAtTime);
        // The alarm's intent carries the row id under NotificationReceiver.NotificationId. The
        // default of -1 exposes a missing extra.
        assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getIntExtra("NotificationReceiver.NotificationId", -1));
        assertNotNull(alarmFor(context, AutoSwitchingWeekReceiver.class));
        assertNotNull(alarmFor(context, IncompleteTasksReminderReceiver.class));
        // the live indicator is off, so it stays off
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void weekSwitchMovesATwoWeekScheduleToWeek2OnItsStartDay() {
        at(9, 0, 0); // Tuesday
        SettingsManager settings = new SettingsManager(context);
        int id = new TimetableRepository(context).createTimetable("Term", 2, true);
        // The schedule's start day is set to index 1, which matches the Tuesday the clock is on,
        // so the receiver switches the week on this broadcast.
        new ScheduleDao(context).setScheduleStartDay(1, id);
        settings.saveSetting("active_schedule_id", String.valueOf(id));
        // Week numbers are stored zero-based: 0 here, and 1 after the switch, which is week 2.
        settings.saveSetting("active_week_number", "0");

        context.sendBroadcast(new Intent(context, AutoSwitchingWeekReceiver.class));
        idle();
        assertEquals(1, settings.getSettings().activeWeekNumber);
        // The receiver re-arms its own alarm for the next check.
        assertNotNull(alarmFor(context, AutoSwitchingWeekReceiver.class));

        // Not the start day: the week stays.
        at(10, 0, 0);
        context.sendBroadcast(new Intent(context, AutoSwitchingWeekReceiver.class));
        idle();
        // On day 10 the start day does not match, so week 1 is kept rather than toggled back to 0.
        assertEquals(1, settings.getSettings().activeWeekNumber);
    }

    @Test
    public void incompleteTasksReminderListsPendingTasksAndReArms() {
        // The clock is at 18:00 on day 8. The tasks on days 5 and 9 have no status and count as
        // pending; the day-6 task has status 1 and is left out.
        at(8, 18, 0);
        task("Read chapter 1", new DateTime(2024, 1, 5, 9, 0), 0);
        task("Handed in", new DateTime(2024, 1, 6, 9, 0), 1);
        task("Essay", new DateTime(2024, 1, 9, 9, 0), 0);

        context.sendBroadcast(new Intent(context, IncompleteTasksReminderReceiver.class));
        idle();
        // All pending tasks are gathered into one notification rather than posted one per task.
        assertEquals(1, notifications().size());
        Notification posted = notifications().getAllNotifications().get(0);
        assertEquals("2 pending tasks", posted.extras.getString(Notification.EXTRA_TITLE));
        // Each pending task is one line with a box prefix, joined by newlines with the earlier
        // task first.
        assertEquals("◻️ Read chapter 1\n◻️ Essay", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("scheduler.notificationChannel.incomplete_task_reminders", posted.getChannelId());
        assertNotNull(alarmFor(context, IncompleteTasksReminderReceiver.class));
    }
}
