/*
 * Holds app preferences with built-in defaults and overlays stored name/value pairs on them. The
 * Cursor constructor sets default reminder times, then passes each Settings_Name/Settings_Value
 * row to applySetting. A stored value therefore overrides its default, and a later row with the
 * same name overrides an earlier one. Each reminder time is kept both as a LocalTime and as its
 * text.
 */
package app.model;

import android.database.Cursor;

import app.scheduler.DateFormats;

import org.joda.time.LocalTime;

public class Settings {
    public boolean firstLaunch = true;
    public boolean eventNotifications = true;

    public boolean use12HourTime = true;

    public boolean autoSwitchWeek = false;
    public boolean liveTimetableIndicator = false;

    public int activeScheduleId = 1;
    public int activeWeekNumber = 0;

    public int appTheme = 0;

    public int minorConversionEvent = 0;
    public int majorConversionEvent = 0;

    public boolean classesAlarm = true;
    public int classesAlarmOffset = 5;
    public boolean classesAlarmInterrupt = true;

    public boolean incompleteTasksReminder = true;
    public LocalTime eventNotificationsTime, incompleteTasksReminderTime;
    public static int[] reminderOffsets = new int[]{2,5,10,15};
    public String eventNotificationsTimeText;
    public String incompleteTasksReminderTimeText;

    /**
     * Boolean settings are true only for the exact text 1, and any other text makes them false.
     * Integer settings use Integer.parseInt, which throws NumberFormatException on non-numeric
     * text. Time settings are parsed with time24Format, and the raw text is kept alongside.
     * Unknown names are ignored; a null name throws NullPointerException in the string switch.
     */
    public void applySetting(String name, String value) {
        switch(name) {
            case "12HOUR_TIME": use12HourTime = value.equals("1"); break;
            case "isFirstLaunch": firstLaunch = value.equals("1"); break;
            case "enable_event_notifications": eventNotifications = value.equals("1"); break;
            case "auto_switch_week": autoSwitchWeek = value.equals("1"); break;
            case "live_timetable_indicator": liveTimetableIndicator = value.equals("1"); break;
            case "active_schedule_id": activeScheduleId = Integer.parseInt(value); break;
            case "active_week_number": activeWeekNumber = Integer.parseInt(value); break;
            case "AppTheme": appTheme = Integer.parseInt(value); break;
            case "minor_conversion_event": minorConversionEvent = Integer.parseInt(value); break;
            case "major_conversion_event": majorConversionEvent = Integer.parseInt(value); break;
            case "classes_alarm": classesAlarm = value.equals("1"); break;
            case "classes_alarm_offset": classesAlarmOffset = Integer.parseInt(value); break;
            case "classes_alarm_interrupt": classesAlarmInterrupt = value.equals("1"); break;
            case "event_notifications_time": eventNotificationsTimeText = value; eventNotificationsTime = DateFormats.time24Format.parseLocalTime(value); break;
            case "incomplete_tasks_reminder_time": incompleteTasksReminderTimeText = value; incompleteTasksReminderTime = DateFormats.time24Format.parseLocalTime(value); break;
            case "incomplete_tasks_reminder": incompleteTasksReminder = value.equals("1"); break;
        }
    }

    /**
     * The cursor must already be on its first row, since the loop only moves forward until
     * isAfterLast; it ends past the last row.
     */
    public Settings(Cursor c) {
        // Defaults are 07:00 for event notifications and 18:00 for incomplete-task reminders. They
        // are set before the loop so that stored rows can replace them.
        eventNotificationsTimeText = LocalTime.now().withHourOfDay(7).withMinuteOfHour(0).toString(DateFormats.time24Format);
        incompleteTasksReminderTimeText = LocalTime.now().withHourOfDay(18).withMinuteOfHour(0).toString(DateFormats.time24Format);
        eventNotificationsTime = new LocalTime().withHourOfDay(7).withMinuteOfHour(0);
        incompleteTasksReminderTime = new LocalTime().withHourOfDay(18).withMinuteOfHour(0);
        while(!c.isAfterLast()) {
            String key = c.getString(c.getColumnIndex("Settings_Name"));
            String value = c.getString(c.getColumnIndex("Settings_Value"));
            applySetting(key, value);
            c.moveToNext();
        }
    }

    /**
     * Applies the same default reminder times as the Cursor constructor, with no stored rows on
     * top.
     */
    public Settings() {
        eventNotificationsTimeText = LocalTime.now().withHourOfDay(7).withMinuteOfHour(0).toString(DateFormats.time24Format);
        incompleteTasksReminderTimeText = LocalTime.now().withHourOfDay(18).withMinuteOfHour(0).toString(DateFormats.time24Format);
        eventNotificationsTime = new LocalTime().withHourOfDay(7).withMinuteOfHour(0);
        incompleteTasksReminderTime = new LocalTime().withHourOfDay(18).withMinuteOfHour(0);
    }

}
