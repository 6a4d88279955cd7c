package com.zalririx.app.scheduler.Recievers;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.scheduler2.TestDb;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.robolectric.shadows.ShadowAlarmManager;

/** Test helpers: a fresh database and caches per test, a fixed clock, alarms fired as Android fires them. */
public final class Fixtures {
    private Fixtures() {}

    /** Drops the database and the static caches that would point at an earlier test's application. */
    public static void reset() throws Exception {
        TestDb.reset();
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Fixes the clock the app reads (Joda) at a local time; 2024-01-08 is a Monday. */
    public static void at(int day, int hour, int minute) {
        DateTimeUtils.setCurrentMillisFixed(new LocalDateTime(2024, 1, day, hour, minute).toDateTime().getMillis());
    }

    public static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The pending alarm whose intent targets the given receiver, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(Context context, Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(context).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName()))
                return alarm;
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
