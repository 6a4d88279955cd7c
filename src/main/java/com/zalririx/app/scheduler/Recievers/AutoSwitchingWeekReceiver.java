/*
 * Advances the stored active week number when today is the active timetable's start day. It loads
 * the timetable for the active schedule id, saves the wrapped week number, pings
 * ScheduleNotificationServiceStartReceiver without an action and refreshes the today widget. It
 * then calls scheduleAutoSwitchAlarm again.
 */
package com.zalririx.app.scheduler.Recievers;

import app.model.Schedule;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import widgets.WidgetRefresher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalririx.app.scheduler.Widgets.TodayTimetableWidget.WidgetProvider;

import org.joda.time.DateTime;

public class AutoSwitchingWeekReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsManager settingsManager = new SettingsManager(context);
        TimetableRepository timetableRepository = new TimetableRepository(context);
        try {
            Schedule timetable = timetableRepository.getTimetable(settingsManager.getSettings().activeScheduleId);
            // Joda numbers days Monday=1 to Sunday=7, so subtracting 1 puts today on a Monday=0
            // scale; on a Wednesday, 3 - 1 = 2 matches a startDay of 2.
            if (timetable.startDay == DateTime.now().getDayOfWeek() - 1) {
                //advances current week number by 1, wrapping around the number of weeks
                settingsManager.saveSetting("active_week_number",
                        String.valueOf((settingsManager.getSettings().activeWeekNumber + 1) % timetable.weeks));
                context.sendBroadcast(new Intent(context, ScheduleNotificationServiceStartReceiver.class));
                WidgetRefresher.refresh(context, WidgetProvider.class);
            }
            SettingsManager.scheduleAutoSwitchAlarm(true, context);
        } catch (CursorIndexOutOfBoundsException e){
            // Only this exception is caught; the log records the requested id and how many
            // timetables exist, and the alarm call above is not reached.
            FirebaseCrashlytics.getInstance().log("RequestedIndex: " + settingsManager.getSettings().activeScheduleId);
            FirebaseCrashlytics.getInstance().log("TotalIndexes: " + timetableRepository.getTimetables().size());
        }
    }
}
