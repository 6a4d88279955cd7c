/*
 * Keeps one cached Settings object, shared by all instances, which is read from the Settings table
 * on first use and patched in place whenever saveSetting writes a key. Static helpers apply the
 * night-mode choice to AppCompat and set or cancel the daily alarms for the week-switching and
 * incomplete-tasks receivers.
 */
package app.prefs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AppCompatDelegate;

import app.model.Settings;
import app.scheduler.PendingIntentCompat;
import app.scheduler2.AnalyticsLogger;
import app.scheduler2.SchedulerDatabaseHelper;

import com.zalririx.app.scheduler.Recievers.AutoSwitchingWeekReceiver;
import com.zalririx.app.scheduler.Recievers.IncompleteTasksReminderReceiver;

import java.util.Calendar;

public class SettingsManager {

    private Context context;
    private SchedulerDatabaseHelper database;

    /**
     * Static, so every SettingsManager returns the same object. needsLoading is set false after
     * the first load, and later calls skip the query.
     */
    private static Settings settings;
    private static boolean needsLoading = true;


    public SettingsManager(Context context){
        this.context = context;
        database = SchedulerDatabaseHelper.getInstance(context);
    }

    public Settings getSettings(){
        if(needsLoading)loadSettings();
        return settings;
    }

    /**
     * Maps 0 to follow-system, 1 to light and 2 to dark. Any other value leaves the mode as it is,
     * and AppCompat is only called when the mode would actually change.
     */
    public static void setNightMode(int nightMode){

        int currentNightMode = AppCompatDelegate.getDefaultNightMode();

        if(nightMode == 0 && currentNightMode != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }

        else if(nightMode == 1 && currentNightMode != AppCompatDelegate.MODE_NIGHT_NO){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        else if(nightMode == 2 && currentNightMode != AppCompatDelegate.MODE_NIGHT_YES){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

    }

    private void loadSettings(){

        SQLiteDatabase db = database.openReadableDatabase();
        // Reads all columns and rows. The cursor is moved to its first row before the Settings
        // constructor reads it.
        Cursor cursor = db.query("Settings", null,null,null,null,null,null);
        cursor.moveToFirst();
        settings = new Settings(cursor);
        needsLoading = false;
        cursor.close();
    }


    public void saveSetting(String key, String value){
        SQLiteDatabase db = database.reopenWritableDatabase();
        // REPLACE INTO inserts the key/value pair and replaces any existing row that conflicts
        // with it, so saving a key twice leaves one row.
        db.execSQL("REPLACE INTO Settings VALUES(?,?)", new Object[]{key, value});
        db.close();

        // Updates the cached copy so getSettings reflects the change without reloading. The
        // cache is loaded first if nothing has loaded it yet.
        getSettings().applySetting(key, value);

        // Only these two keys are reported to analytics. The property is true only when the value
        // is exactly "1".
        switch (key) {
            case "classes_alarm":
                AnalyticsLogger.getInstance(context).setUserProperty(AnalyticsLogger.EventSource.live_tt_alarm_user, value.equals("1"));
                break;
            case "live_timetable_indicator":
                AnalyticsLogger.getInstance(context).setUserProperty(AnalyticsLogger.EventSource.live_tt_notif_user, value.equals("1"));
        }
    }

    public void recordMajorConversion(){
        // The counter comes from the cache and is stored back as text, so a count of 4 is saved as
        // "5" and the cache is updated too.
        saveSetting("major_conversion_event", String.valueOf(getSettings().majorConversionEvent + 1));
    }

    public void recordMinorConversion(){
        saveSetting("minor_conversion_event", String.valueOf(getSettings().minorConversionEvent + 1));
    }

    public static void scheduleAutoSwitchAlarm(boolean schedule, Context context){
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager == null)return;

        // Gives midnight at the start of the next day: at 15:30 it becomes 00:00:00 of tomorrow.
        Calendar nextDay = Calendar.getInstance();
        nextDay.set(Calendar.HOUR_OF_DAY, 0);
        nextDay.set(Calendar.MINUTE, 0);
        nextDay.set(Calendar.SECOND, 0);
        nextDay.add(Calendar.DAY_OF_MONTH, 1);

        // Setting and cancelling both use request code 15655 with the same receiver intent, so the
        // cancel matches the alarm that was set.
        PendingIntent pendingIntent = PendingIntentCompat.getBroadcastCompat(context,
                15655, new Intent(context, AutoSwitchingWeekReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT);

        if(schedule)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextDay.getTimeInMillis(), pendingIntent);
        else
            alarmManager.cancel(pendingIntent);
    }

    public static void scheduleIncompleteTasksReminder(Context context, boolean enable){
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager == null)return;

        PendingIntent pendingIntent = PendingIntentCompat.getBroadcastCompat(context,
                17645,
                new Intent(context, IncompleteTasksReminderReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT);

        if(enable){
            // Loads the shared settings cache if it has not been loaded yet.
            Settings settings = new SettingsManager(context).getSettings();

            Calendar calendar = Calendar.getInstance();
            boolean canScheduleToday = true;
            // The reminder moves to tomorrow if its time is earlier than now or equal to the
            // current minute. With a reminder at 18:30, now 18:30 gives tomorrow 18:30 and now
            // 18:29 gives today 18:30.
            if(settings.incompleteTasksReminderTime.getHourOfDay() < calendar.get(Calendar.HOUR_OF_DAY) ||
            (settings.incompleteTasksReminderTime.getHourOfDay() == calendar.get(Calendar.HOUR_OF_DAY) && settings.incompleteTasksReminderTime.getMinuteOfHour() <= calendar.get(Calendar.MINUTE))){
                canScheduleToday = false;
            }

            if(!canScheduleToday)
                calendar.add(Calendar.DAY_OF_MONTH, 1);

            calendar.set(Calendar.HOUR_OF_DAY, settings.incompleteTasksReminderTime.getHourOfDay());
            calendar.set(Calendar.MINUTE, settings.incompleteTasksReminderTime.getMinuteOfHour());
            calendar.set(Calendar.SECOND, 0);
            // RTC does not wake the device, so the broadcast waits until the device is next awake.
            alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        }
        else
            alarmManager.cancel(pendingIntent);
    }

}
