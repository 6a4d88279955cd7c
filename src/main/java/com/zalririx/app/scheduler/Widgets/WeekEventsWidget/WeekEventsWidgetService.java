package com.zalririx.app.scheduler.Widgets.WeekEventsWidget;

import app.prefs.EventRepository;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import app.scheduler.PendingIntentCompat;

import app.model.Event;
import app.model.EventQuery;

import config.WidgetSettings;
import widgets.WidgetStore;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Builds the row list for one widget and schedules that widget's refresh at the next midnight.
 */
public class WeekEventsWidgetService extends RemoteViewsService {

    public static String randomNumberExtra = "WeekEventsWidgetService.RandomNumber";
    public static int alarmRequestCode = 26551;
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        // Undoes the random offset the provider added, which gives back the real widget id. If
        // both extras are missing the result is 0.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) - intent.getIntExtra(randomNumberExtra,0);
        EventRepository eventRepository = new EventRepository(this);

        WidgetSettings settings = WidgetStore.load(this, new WidgetSettings(widgetId));

        LocalDate startDate = (new LocalDate()).minusDays(7);
        LocalDate endDate = (new LocalDate()).plusDays(7);

        //Type of events to fetch
        int typeOfEvents = -1;
        // Only tasks when the widget is set to tasks only. In every other case -1 is passed.
        if (settings.tasksOnly){
            typeOfEvents = Event.TYPE_TASK;
        }

        // The final order is today onward, oldest first, then the past week, newest first. The
        // list therefore opens on today.
        List<Event> eventList = new ArrayList<>();
        //Get all past events till yesterday, newest first
        List<Event> pastEvents = eventRepository.getEvents(
                new EventQuery(startDate, LocalDate.now().minusDays(1), -1, typeOfEvents, EventQuery.SortOrder.LOAD_ORDER_DESC),
                true,
                false);
        //Get all the events from today onwards first, oldest first
        eventList.addAll(eventRepository.getEvents(
                new EventQuery(LocalDate.now(), endDate, -1, typeOfEvents, EventQuery.SortOrder.LOAD_ORDER_ASC),
                true,
                false));
        //Now add the past events after the already added today's events
        eventList.addAll(pastEvents);

        //Set an alarm to update the widget at the start of the new day i.e. 00:00:03 AM
        Intent syncIntent = new Intent(this, WeekEventsWidgetProvider.class);
        syncIntent.setAction(WeekEventsWidgetProvider.syncAction);
        syncIntent.putExtra(WeekEventsWidgetProvider.widgetIdExtra, widgetId);
        // The widget id is added to the request code, so each widget keeps its own alarm and a
        // call replaces only the alarm left by that widget's previous call.
        PendingIntent pendingIntent = PendingIntentCompat.getBroadcastCompat(
                this,
                alarmRequestCode + widgetId,//unique request code for the alarm
                syncIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Fires at 00:00:03 tomorrow in local time. RTC does not wake the device, so while asleep
        // the alarm is delivered at the next wake.
        alarmManager.setExact(AlarmManager.RTC, LocalDateTime.now().plusDays(1).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(3).toDateTime().getMillis(), pendingIntent);

        return new WeekEventsRemoteViewsFactory(getApplicationContext(), eventList, settings.tasksOnly, intent);
    }
}
