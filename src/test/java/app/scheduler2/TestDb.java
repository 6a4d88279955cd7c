package app.scheduler2;

import java.lang.reflect.Field;

/** Drops the database singletons, so each test opens the database of its own application. */
public final class TestDb {
    private TestDb() {}

    public static void reset() throws Exception {
        if (SchedulerDatabaseHelper.instance != null) SchedulerDatabaseHelper.instance.close();
        SchedulerDatabaseHelper.instance = null;
        SchedulerDatabaseHelper.upgradePending = false;
        Field store = DbVersionStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        Field settingsLoaded = app.prefs.SettingsManager.class.getDeclaredField("settingsLoaded");
        settingsLoaded.setAccessible(true);
        settingsLoaded.set(null, true);
        Field alarms = app.prefs.NotificationScheduler.class.getDeclaredField("alarmManager");
        alarms.setAccessible(true);
        alarms.set(null, null);
        Field notifications = app.prefs.NotificationScheduler.class.getDeclaredField("notificationManager");
        notifications.setAccessible(true);
        notifications.set(null, null);
    }
}
