package com.zalririx.app.scheduler.Widgets.WeekEventsWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalririx.app.scheduler.Activities.CreateEventActivity2;
import com.zalririx.app.scheduler.Activities.MainActivity;
import com.zalririx.app.scheduler.Activities.viewEventActivity2;
import com.zalririx.app.scheduler.R;

import app.scheduler.DateFormats;
import app.scheduler.PendingIntentCompat;

import app.scheduler2.AnalyticsLogger;

import config.WidgetSettings;
import widgets.WidgetStore;

import java.util.Locale;
import java.util.Objects;

import org.joda.time.LocalDate;

/**
 * Widget showing events from 7 days before today to 7 days after. It redraws on system updates and
 * on two broadcasts of its own: a refresh for one widget, and a switch between tasks only and all
 * events.
 */
public class WeekEventsWidgetProvider extends AppWidgetProvider {

    public static String widgetIdExtra = "WIDGET_ID";
    public static String switchViewAction = "com.zalririx.app.scheduler.WEEK_EVENTS_SWITCH_VIEW";
    public static String syncAction = "com.zalririx.app.scheduler.WEEK_EVENTS_SYNC_ACTION";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        //Iterate over widgets
        for(int widgetId : appWidgetIds) {
            //This remote views is the root view i.e. the widget itself
            RemoteViews rootView = new RemoteViews(context.getPackageName(), R.layout.widget_week_events);

            WidgetSettings settings = WidgetStore.load(context, new WidgetSettings(widgetId));

            //Date range for the event list
            LocalDate startDate = (new LocalDate()).minusDays(7);
            LocalDate endDate = (new LocalDate()).plusDays(7);

            //Set week range in the title bar
            String weekRangeString;
            // Both ends lie 7 days from today, so the range can cross a year or a month boundary.
            // The year is written once unless the ends differ in year, and the month once unless
            // they differ in month.
            if (startDate.getYear() != endDate.getYear()){
                weekRangeString = startDate.toString(DateFormats.dayMonthYearPaddedFormat)+" - "+endDate.toString(DateFormats.dayMonthYearPaddedFormat);
            }
            else if (startDate.getMonthOfYear() != endDate.getMonthOfYear()){
                weekRangeString = String.format(Locale.US,"%02d %s - %02d %s, %d",
                        startDate.getDayOfMonth(), startDate.monthOfYear().getAsShortText(), endDate.getDayOfMonth(), endDate.monthOfYear().getAsShortText(), startDate.getYear());
            }
            else {
                weekRangeString = String.format(Locale.US,"%02d - %02d %s, %d",
                        startDate.getDayOfMonth(), endDate.getDayOfMonth(), startDate.monthOfYear().getAsShortText(), startDate.getYear());
            }
            rootView.setTextViewText(R.id.widget_weekEvents_weekRange, weekRangeString);

            //Set the correct title based on type of events are shown
            rootView.setTextViewText(R.id.widget_weekEvents_title_text, context.getString(
                    settings.tasksOnly?R.string.widget_week_events_title_tasks:R.string.widget_week_events_title_events));

            //Set adapter to the events container i.e. the list view
            Intent serviceIntent = new Intent(context, WeekEventsWidgetService.class);
            // The widget id is sent shifted by a random offset in [0, 999], together with the
            // offset itself. The service subtracts one from the other, e.g. widget 12 with offset
            // 345 sends 357, and the service gets 357 - 345 = 12.
            int randomNumber = (int) (Math.random()*1000);
            serviceIntent.putExtra(WeekEventsWidgetService.randomNumberExtra, randomNumber);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, randomNumber+widgetId);
            // The intent's own URI, extras included, becomes its data. Intents for different
            // widgets or offsets then are not equal to each other, so each update binds a new
            // factory instead of reusing a cached one.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            rootView.setRemoteAdapter(R.id.widget_weekEvents_eventsContainer, serviceIntent);

            //Set intent for when an item in the list is pressed
            Intent eventViewIntent = new Intent(context, viewEventActivity2.class);
            eventViewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Putting the widget id into the data keeps one widget's list template distinct from
            // another's. Row clicks add their own extras on top of this template.
            eventViewIntent.setData(Uri.parse(eventViewIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // The widget id is the request code, and FLAG_UPDATE_CURRENT replaces the extras of an
            // existing match. The template stays mutable, as an immutable one ignores the rows' fill-ins.
            PendingIntent eventViewPendingIntent = PendingIntent.getActivity(context,widgetId,eventViewIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            rootView.setPendingIntentTemplate(R.id.widget_weekEvents_eventsContainer,eventViewPendingIntent);

            //Set intent for opening the app when widget title is pressed
            Intent appOpenIntent = new Intent(context, MainActivity.class);
            // This and the add-event intent share request code 0. They stay distinct
            // PendingIntents only because they target different activities.
            PendingIntent appOpenPendingIntent = PendingIntentCompat.getActivityCompat(context, 0,
                    appOpenIntent, 0);
            rootView.setOnClickPendingIntent(R.id.widget_weekEvents_title, appOpenPendingIntent);

            //Set intent for opening create activity when add icon is pressed
            Intent addEventIntent = new Intent(context, CreateEventActivity2.class);
            PendingIntent addEventPendingIntent = PendingIntentCompat.getActivityCompat(context, 0,
                    addEventIntent, 0);
            rootView.setOnClickPendingIntent(R.id.widget_weekEvents_addIcon, addEventPendingIntent);


            //Set the correct icon for switch icon based on types of events shown
            rootView.setImageViewResource(R.id.widget_weekEvents_switchIcon,
                    settings.tasksOnly?R.drawable.ic_outline_today_24:R.drawable.ic_double_done_white);
            //Set intent that is launched when switch icon is pressed
            rootView.setOnClickPendingIntent(R.id.widget_weekEvents_switchIcon, createPendingIntent(context, switchViewAction, widgetId, null));

            //Show the empty layout when the list has no items
            rootView.setEmptyView(R.id.widget_weekEvents_eventsContainer, R.id.widget_weekEvents_emptyLayout);

            //Tell widget manager to update the widget
            appWidgetManager.updateAppWidget(widgetId, rootView);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns the standard widget broadcasts into onUpdate/onEnabled/onDisabled
        // calls. Only the two custom actions are handled below.
        super.onReceive(context, intent);

        //Refresh request for a single widget
        if (Objects.equals(intent.getAction(), syncAction)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // If the widget id extra is missing, -1 is passed on as the id.
            onUpdate(context, appWidgetManager, new int[] {intent.getIntExtra(widgetIdExtra, -1)});
        } else if (Objects.equals(intent.getAction(), switchViewAction)) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int widgetId = intent.getIntExtra(widgetIdExtra,-1);

            // The flipped setting is saved before onUpdate runs, because onUpdate and the service
            // both load the setting from WidgetStore.
            WidgetSettings settings = WidgetStore.load(context, new WidgetSettings(widgetId));
            settings.tasksOnly = !settings.tasksOnly; //We're switching the view...
            WidgetStore.save(context, settings);

            //Show toast message for the change in view
            Toast.makeText(context,
                    context.getString(settings.tasksOnly?R.string.widget_week_events_msg_only_task:R.string.widget_week_events_msg_all_events),
                    Toast.LENGTH_SHORT).show();

            //Update the widget to reflect the change
            onUpdate(context, appWidgetManager, new int[] {widgetId});
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        //Record that we have widget users
        AnalyticsLogger.getInstance(context).setUserProperty(AnalyticsLogger.EventSource.widget_user, true);
        // Set when the first instance of this widget is added. onDisabled clears only
        // events_widget_user and leaves widget_user as it is.
        AnalyticsLogger.getInstance(context).setUserProperty(AnalyticsLogger.EventSource.events_widget_user, true);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        //Record that this widget is removed
        AnalyticsLogger.getInstance(context).setUserProperty(AnalyticsLogger.EventSource.events_widget_user, null);
    }

    /**
     * Builds an explicit broadcast back to this provider for the given action. Null extras become
     * an empty bundle.
     */
    private PendingIntent createPendingIntent(Context context, String action, int widgetId, Bundle extras){
        if (extras == null){
            extras = new Bundle();
        }

        Intent intent = new Intent(context, this.getClass());
        intent.setAction(action);
        // The widget id is added after the caller's extras, so it overrides any value stored under
        // the same key.
        extras.putInt(widgetIdExtra,widgetId);
        intent.putExtras(extras);
        // The intent's own URI, extras included, becomes its data, so two widgets whose request
        // codes meet still get separate PendingIntents.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        //Random offset so that request codes differ between pending intents
        int randomNumber = (int) (Math.random()*1000);
        // The request code falls in [widgetId, widgetId + 999].
        return PendingIntentCompat.getBroadcastCompat(context,  widgetId+randomNumber,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }
}
