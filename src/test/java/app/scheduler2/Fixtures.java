/*
 * Provides a JUnit rule and static helpers for the app tests. before and after both call reset, so
 * static state set by one test never reaches the next; before then fixes the Joda clock if a time
 * was given. The other helpers read Robolectric shadows of the alarm manager and main looper,
 * gather text from view trees, and load a schedule by polling its listener.
 */
package app.scheduler2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.prefs.TimetableRepository;

import java.lang.reflect.Field;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Test helpers. As a rule, each test is a fresh install: the database and the app's static caches
 * are dropped before and after it, and the clock the app reads (Joda) is fixed at the given time
 * for the test, the system's otherwise.
 */
public final class Fixtures extends ExternalResource {
    /**
     * A null time leaves the clock on system time.
     */
    private final DateTime now;

    public Fixtures() {
        this(null);
    }

    public Fixtures(DateTime now) {
        this.now = now;
    }

    @Override
    protected void before() throws Exception {
        // reset runs first because it frees the clock; fixing the time after it keeps the clock
        // fixed for the test.
        reset();
        if (now != null) DateTimeUtils.setCurrentMillisFixed(now.getMillis());
    }

    @Override
    protected void after() {
        try {
            reset();
        } catch (Exception e) {
            // after cannot throw checked exceptions, so a failed reset is wrapped in
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** Drops the database singletons and caches, so the next use opens this application's database, and frees the clock. */
    public static void reset() throws Exception {
        // The open helper is closed before its reference is dropped, so the next getInstance opens
        // the current application's database rather than a connection to an earlier one.
        if (SchedulerDatabaseHelper.instance != null) SchedulerDatabaseHelper.instance.close();
        SchedulerDatabaseHelper.instance = null;
        SchedulerDatabaseHelper.upgradePending = false;
        clear(DbVersionStore.class, "instance", null);
        // needsLoading is set to true rather than null, so SettingsManager reads its settings
        // again on next use.
        clear(app.prefs.SettingsManager.class, "needsLoading", true);
        clear(app.prefs.NotificationScheduler.class, "alarmManager", null);
        clear(app.prefs.NotificationScheduler.class, "notificationManager", null);
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Sets a static field by reflection, private ones included. The instance argument is null
     * because the field is static.
     */
    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Fixes the clock the app reads (Joda) at a local time; 2024-01-08 is a Monday. */
    public static void at(int day, int hour, int minute) {
        // LocalDateTime.toDateTime uses the default zone, so the fixed instant is that wall-clock
        // time in the test's zone.
        DateTimeUtils.setCurrentMillisFixed(new LocalDateTime(2024, 1, day, hour, minute).toDateTime().getMillis());
    }

    public static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The pending alarm whose intent targets the given receiver, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(Context context, Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(context).getScheduledAlarms()) {
            // Each alarm's saved intent is compared by component class name; intents with no
            // component are skipped.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName()))
                return alarm;
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible text views under view, in order, each followed by "|". */
    public static String texts(View view) {
        // Views that are not VISIBLE add nothing, and neither do their children. Otherwise a text
        // view adds its text and a bar, and a group recurses into its children in index order.
        if (view.getVisibility() != View.VISIBLE) return "";
        String all = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all += texts(((ViewGroup) view).getChildAt(i));
        return all;
    }

    /** Loads a schedule the way the screens do: the loading constructor and its listener. */
    public static TimetableRepository load(Context context, int scheduleId) throws InterruptedException {
        // done[0] is set on load and done[1] on failure. An array is used so the anonymous
        // listener can write to it.
        boolean[] done = new boolean[2];
        TimetableRepository repo = new TimetableRepository(context, scheduleId, new TimetableRepository.Listener() {
            public void onLoaded() { done[0] = true; }
            public void onFailed() { done[1] = true; }
        });
        // Polls up to 500 times, sleeping 10 ms and draining the main looper each time, for about
        // five seconds at most. It stops as soon as either callback has fired, and a failure or
        // timeout fails the assertion.
        for (int i = 0; i < 500 && !done[0] && !done[1]; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("schedule did not load", done[0]);
        return repo;
    }
}
