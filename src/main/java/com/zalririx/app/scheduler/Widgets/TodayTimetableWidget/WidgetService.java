/*
 * Supplies the slot list behind each widget. It recovers the widget id from the service intent,
 * loads the day for the stored schedule and week, and hands that day to a TodaySlotsFactory. Along
 * the way it finds the running and the next slot, then sets an exact alarm that sends
 * WidgetProvider's SYNC_ACTION at the next change. That lets the widget redraw itself through the
 * day without user action.
 */
package com.zalririx.app.scheduler.Widgets.TodayTimetableWidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import app.model.Timetable2;
import app.model.TimetableSlot;
import app.prefs.ScheduleRepository;
import app.prefs.TimetableRepository;
import app.scheduler.PendingIntentCompat;

import widgets.WidgetStore;

import widgetmodels.ClassInfo;
import widgetmodels.TodaySlotsFactory;

import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class WidgetService extends RemoteViewsService {

    /**
     * Key of the random offset that WidgetProvider adds to the widget id in the service intent.
     */
    public static String RANDOM_NUMBER_KEY = "WidgetService.RandomNumber";
    public static int ALARM_REQUEST_CODE = 25615;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        
        // Undoes WidgetProvider's offset: EXTRA_APPWIDGET_ID holds id plus random number, so 357
        // minus 345 gives back 12.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) - intent.getIntExtra(RANDOM_NUMBER_KEY, 0);

        TimetableRepository timetableRepository = new TimetableRepository(this);
        ScheduleRepository scheduleRepository = new ScheduleRepository(this);

        ClassInfo classInfo = WidgetStore.load(this, new ClassInfo(appWidgetId));

        int scheduleId = classInfo.scheduleId;

        // With no stored schedule, a factory with an empty list is returned.
        if(scheduleId <= 0)
            return new TodaySlotsFactory(getApplicationContext(), intent, null);

        Timetable2 timetable = timetableRepository.loadDay(scheduleId, classInfo.weekNo);

        timetableRepository.getCurrentTasks(timetable.slots);
        LocalDateTime nextRefreshDate = LocalDateTime.now();
        TimetableSlot now = null, upcoming = null;

        List<TimetableSlot> slots = timetable.slots;
        // Walking backwards, now ends as the first checked slot in list order. upcoming ends as
        // the first unchecked slot with a later start time that lies after every checked slot in
        // the list.
        for(int i = slots.size()-1; i > -1; i--)
        {
            TimetableSlot slot = slots.get(i);
            // Type 0 slots get their class details attached before the factory draws them.
            if(slot.type == 0)
                slot.classInfo = scheduleRepository.getById(slot.classId);

            if(slot.checked) {
                now = slot;
            }
            else {
                if(now == null && LocalTime.now().isBefore(slot.startTime))
                {
                    upcoming = slot;
                }
            }
        }

        // Schedule the next refresh at the end of the running slot, the start of the next one, or midnight
        if(now != null)
        {
            // A running slot ending at 10:45 gives 10:45:00 today.
            nextRefreshDate = LocalDateTime.now()
                    .withHourOfDay(now.endTime.hourOfDay().get())
                    .withMinuteOfHour(now.endTime.minuteOfHour().get())
                    .withSecondOfMinute(0);
        }
        else if(upcoming != null)
        {
            // If upcoming's start has already passed, the default set above, the current moment,
            // stays.
            if(LocalTime.now().isBefore(upcoming.startTime))
            {
                nextRefreshDate = LocalDateTime.now()
                        .withHourOfDay(upcoming.startTime.hourOfDay().get())
                        .withMinuteOfHour(upcoming.startTime.minuteOfHour().get())
                        .withSecondOfMinute(0);
            }
        }
        else {
            // With neither slot found, the refresh falls at 00:00:00 of the next day.
            nextRefreshDate = LocalDateTime.now()
                    .plusDays(1)
                    .withHourOfDay(0)
                    .withMinuteOfHour(0)
                    .withSecondOfMinute(0);
        }

        Intent syncIntent = new Intent(this, WidgetProvider.class);
        syncIntent.setAction(WidgetProvider.SYNC_ACTION);
        syncIntent.putExtra(WidgetProvider.WIDGET_ID, appWidgetId);

        // The widget id is added to the request code, so each widget keeps its own alarm. Setting
        // it again replaces only that widget's earlier alarm.
        PendingIntent alarmIntent = PendingIntentCompat.getBroadcastCompat(
                this, ALARM_REQUEST_CODE + appWidgetId, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // toDateTime turns the local time into milliseconds in the default time zone. An RTC alarm
        // does not wake the device, so a time passed during sleep fires once the device is next
        // awake.
        alarmManager.setExact(AlarmManager.RTC, nextRefreshDate.toDateTime().getMillis(), alarmIntent);

        // The alarm is set again each time the list is rebuilt, so every SYNC_ACTION schedules the
        // next one.
        return new TodaySlotsFactory(getApplicationContext(), intent, timetable);
    }

}
