/*
 * Exercises the live timetable indicator service end to end. schedule() builds a one-week
 * timetable, makes it the active one and turns the indicator setting on. broadcast() sends each
 * intent through the start receiver, then replays the service start it queued on a single
 * ServiceController. The controller persists across broadcasts and is destroyed only when the
 * service stops itself, so one service instance receives successive commands as it would on a
 * device. The static isRunning flag is cleared before and after every test because it outlives
 * test instances.
 */
package com.zalririx.app.scheduler.AndroidService;

import static app.scheduler2.Fixtures.texts;
import static app.scheduler2.Fixtures.alarmFor;
import static app.scheduler2.Fixtures.at;
import static app.scheduler2.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import app.model.ClassRecord;
import app.model.TimetableSlot;
import app.prefs.ScheduleRepository;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler2.Fixtures;

import com.zalririx.app.scheduler.Recievers.ScheduleNotificationServiceStartReceiver;

import java.time.Duration;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ScheduleNotificationServiceTest {
    Application context = RuntimeEnvironment.getApplication();

    @Rule
    public final Fixtures install = new Fixtures();

    @Before @After
    public void notRunning() {
        ScheduleNotificationService.isRunning = false;
    }

    /** Monday of a one-week schedule: Maths 9:00-10:00, Physics 11:00-12:00. */
    @Before
    public void schedule() {
        at(8, 8, 0);
        TimetableRepository timetables = new TimetableRepository(context);
        // The timetable is created with one week. loadDay(id, 0) returns the row for index 0, and
        // the slots below attach to that row's id.
        int id = timetables.createTimetable("Term", 1, true);
        ScheduleRepository classes = new ScheduleRepository(context);
        int maths = classes.save(new ClassRecord(id, "Maths", "Ann", 2, 5, ""));
        int physics = classes.save(new ClassRecord(id, "Physics", "Bob", 3, 6, ""));
        int monday = timetables.loadDay(id, 0).id;
        // Both slots are 60 minutes long, so Maths runs 9:00-10:00 and Physics 11:00-12:00, which
        // are the times the countdowns and the restart alarm are checked against.
        timetables.saveTask(new TimetableSlot(0, 0, monday, maths, 60, "09:00", "R1"));
        timetables.saveTask(new TimetableSlot(0, 0, monday, physics, 60, "11:00", "R2"));
        SettingsManager settings = new SettingsManager(context);
        // Settings are stored as strings, so the id is converted with String.valueOf.
        settings.saveSetting("active_schedule_id", String.valueOf(id));
        settings.saveSetting("live_timetable_indicator", "1");
    }

    ServiceController<ScheduleNotificationService> service;

    /** Broadcasts to the start receiver and runs the service start it asks for. */
    void broadcast(Intent intent) {
        context.sendBroadcast(intent.setClass(context, ScheduleNotificationServiceStartReceiver.class));
        idle();
        Intent start = shadowOf(context).getNextStartedService();
        // Only the first broadcast builds the controller from the start intent. Later broadcasts
        // reuse it, so onCreate runs once per live service.
        if (service == null) service = Robolectric.buildService(ScheduleNotificationService.class, start).create();
        // Passes flags 0 and start id 1 to onStartCommand.
        service.withIntent(start).startCommand(0, 1);
        // A service that called stopSelf is destroyed and forgotten, so the next broadcast creates
        // a fresh one. Without this, a stopped service would keep receiving commands.
        if (shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
    }

    Notification indicator() {
        // Returns the notification posted under the service's fixed id, or null when none is
        // showing.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2020169);
    }

    @Test
    public void indicatorShowsTheRunningClassAndTheNextOne() {
        at(8, 9, 30);
        broadcast(new Intent("ACTION_START_SERVICE"));
        Notification shown = indicator();
        // The expected value shows that texts joins the texts of the inflated RemoteViews with
        // '|', in layout order. At 9:30 Maths ends in 30:00 and Physics starts in 1:30:00.
        String text = texts(shown.contentView.apply(context, new FrameLayout(context)));
        // countdowns: Maths ends in 30 min, Physics starts in 1 h 30
        assertEquals("Term|Class alarm is on|ONGOING|Maths| (Ann)|30:00|UPCOMING|Physics| (Bob)|1:30:00|", text);
        // While a class is running, the first action is the one that turns the alarm off.
        assertEquals("Alarm off", shown.actions[0].title.toString());
    }

    @Test
    public void hideForNowHidesTheIndicatorUntilHalfAnHourBeforeTheNextClass() throws Exception {
        // At 10:15 no class is running and Physics is 45 minutes away, so the first action is Hide
        // for now.
        at(8, 10, 15);
        broadcast(new Intent("ACTION_START_SERVICE"));
        Notification shown = indicator();
        assertEquals("Hide for now", shown.actions[0].title.toString());
        // The action's saved intent is sent back through broadcast(), reaching the receiver the
        // same way a tap on the action would.
        broadcast(shadowOf(shown.actions[0].actionIntent).getSavedIntent());
        assertNull(indicator());
        ShadowAlarmManager.ScheduledAlarm restart = alarmFor(context, ScheduleNotificationServiceStartReceiver.class);
        // Physics starts at 11:00, so the restart alarm is expected half an hour earlier, at 10:30
        // on the same day.
        assertEquals(new DateTime(2024, 1, 8, 10, 30).getMillis(), restart.triggerAtTime);

        // A restart while hidden (say after a week switch) keeps it hidden.
        broadcast(new Intent());
        assertNull(indicator());
        // The service stopped itself on that restart, so broadcast() has already destroyed and
        // dropped the controller.
        assertFalse(ScheduleNotificationService.isRunning);
        // and leaves no minute tick behind to post it again
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // The alarm brings it back.
        at(8, 10, 30);
        // The clock is first moved to 10:30, then the restart alarm's own saved intent is sent
        // through the receiver, as the real alarm would deliver it.
        broadcast(shadowOf(restart.operation).getSavedIntent());
        assertNotNull(indicator());
    }
}
