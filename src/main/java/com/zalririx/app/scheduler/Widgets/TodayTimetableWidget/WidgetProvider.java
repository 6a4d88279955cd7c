/*
 * Draws the today-timetable home screen widget and handles its own broadcasts. onUpdate loads each
 * widget's stored ClassInfo and schedule, fills the header, date and week tabs, and binds the slot
 * list to WidgetService through a remote adapter. Tab clicks send WEEK_SWITCH_ACTION, which writes
 * the new week number into the same ClassInfo store and redraws. The refresh icon and the alarm
 * that WidgetService sets send SYNC_ACTION, which only redraws. onEnabled and onDisabled just set
 * analytics user properties.
 */
package com.zalririx.app.scheduler.Widgets.TodayTimetableWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.model.Schedule;
import app.prefs.TimetableRepository;
import app.scheduler.PendingIntentCompat;
import app.scheduler2.AnalyticsLogger;

import com.zalririx.app.scheduler.Activities.MainActivity;
import com.zalririx.app.scheduler.Activities.Timetable;
import com.zalririx.app.scheduler.R;

import widgets.WidgetStore;

import widgetmodels.ClassInfo;

import java.util.Objects;

import org.joda.time.DateTime;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Action of broadcasts that redraw one widget; both the refresh icon and WidgetService's alarm
     * send it.
     */
    public static String SYNC_ACTION = "com.zalririx.app.scheduler.TODAY_TIMETABLE_SYNC_ACTION";
    /**
     * Extra key holding the widget id in this provider's own broadcasts.
     */
    public static String WIDGET_ID = "WIDGET_ID";
    /**
     * Action of the week tabs' broadcasts, which carry WEEK_NUMBER as a zero-based week index.
     */
    public static String WEEK_SWITCH_ACTION = "com.zalririx.app.scheduler.TODAY_TIMETABLE_WEEK_SWITCH_ACTION";
    public static String WEEK_NUMBER = "WEEK_NUMBER";

    /**
     * Builds a broadcast back to this provider that carries the widget id. The request code adds a
     * random 0–999 offset to the id. PendingIntents that differ only in extras share one entry per
     * request code, and FLAG_UPDATE_CURRENT would then give every week tab the last tab's week
     * number, so the intent's own URI, extras included, also becomes its data: two offsets that
     * meet still give separate entries.
     */
    private PendingIntent buildPendingIntent(Context context, String action, int widgetID, Bundle extras) {

        // Null is allowed because the refresh icon passes no extras; the widget id then becomes
        // the only extra.
        if(extras == null)
            extras = new Bundle();

        Intent intent = new Intent(context,  this.getClass());
        intent.setAction(action);

        // The id is written into the caller's bundle before the bundle is copied into the intent.
        extras.putInt(WIDGET_ID, widgetID);

        intent.putExtras(extras);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        return PendingIntentCompat.getBroadcastCompat(context, widgetID + (int)(Math.random() * 1000),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Clears only the timetable widget property when the last widget of this provider goes;
        // the general widget property set in onEnabled is left as is.
        AnalyticsLogger.getInstance(context).setUserProperty(AnalyticsLogger.EventSource.timetable_widget_user, null);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AnalyticsLogger.getInstance(context).setUserProperty(AnalyticsLogger.EventSource.widget_user, true);
        AnalyticsLogger.getInstance(context).setUserProperty(AnalyticsLogger.EventSource.timetable_widget_user, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base call routes the standard widget broadcasts to onUpdate and the other callbacks;
        // the two custom actions are checked after it.
        super.onReceive(context, intent);
        if(Objects.equals(intent.getAction(), SYNC_ACTION))
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // A missing extra gives -1, which is passed on to onUpdate unchanged.
            int appWidgetId = intent.getIntExtra(WIDGET_ID, -1);
            onUpdate(context, appWidgetManager, new int[] {appWidgetId});
        }
        else if(Objects.equals(intent.getAction(), WEEK_SWITCH_ACTION))
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int appWidgetId = intent.getIntExtra(WIDGET_ID, -1);
            int weekNo = intent.getIntExtra(WEEK_NUMBER, 0);
            // Loads the stored record, changes only the week number and saves it back, so the
            // schedule chosen during configuration is kept.
            ClassInfo classInfo = WidgetStore.load(context, new ClassInfo(appWidgetId));
            classInfo.weekNo = weekNo;
            WidgetStore.save(context, classInfo);
            // Redrawing recolors the tabs and binds the list to a new service intent, so
            // WidgetService loads the chosen week's slots.
            onUpdate(context, appWidgetManager, new int[] {appWidgetId});
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        
        // Each widget is drawn on its own. A widget with schedule id -1, or whose schedule throws
        // on load, is skipped and keeps the view it had.
        for(int i=0; i< appWidgetIds.length; i++)
        {
            int appWidgetId = appWidgetIds[i];

            // Update Widget Header
            RemoteViews rootView = new RemoteViews(context.getPackageName(), R.layout.widget_timetable_today);

            TimetableRepository repository = new TimetableRepository(context);

            // Read by widget id from the store that ConfigurationActivity and the week switch
            // write.
            ClassInfo classInfo = WidgetStore.load(context, new ClassInfo(appWidgetId));

            int scheduleId = classInfo.scheduleId;

            if(scheduleId == -1)
                continue;

            Schedule schedule = null;
            try {
                schedule = repository.getTimetable(scheduleId);
            }
            catch (Exception e)
            {
                continue;
            }

            rootView.setTextViewText(R.id.widget_timetableToday_scheduleName, schedule.name);

            // The day of month is zero-padded to two digits and the month name is cut to its first
            // three letters, so day 5 prints as 05.
            DateTime now = DateTime.now();
            int day = now.getDayOfMonth();
            String month = now.monthOfYear().getAsText().substring(0, 3);
            int year = now.getYear();
            String weekDay = now.dayOfWeek().getAsText();
            rootView.setTextViewText(R.id.widget_timetableToday_date, String.format("%s, %02d %s %d" , weekDay, day, month, year));

            // No case ends with break, so a schedule with N weeks runs its own case and every
            // lower one: 4 weeks sets tabs 4, 3, 2 and 1, while 2 weeks sets tabs 2 and 1. The tab
            // for the stored week gets the text color and no click action. The others get the
            // dimmer color and a WEEK_SWITCH_ACTION with their zero-based index, so tab 3 sends 2.
            // Week counts outside 2 to 4 match no case.
            switch (schedule.weeks)
            {
                case 4:
                    rootView.setViewVisibility(R.id.widget_timetableToday_week_4, View.VISIBLE);
                    if(classInfo.weekNo == 3)
                    {
                        rootView.setTextColor(R.id.widget_timetableToday_week_4, ContextCompat.getColor(context, R.color.theme_onSurface_text));
                        rootView.setOnClickPendingIntent(R.id.widget_timetableToday_week_4, null);
                    }
                    else
                    {
                        rootView.setTextColor(R.id.widget_timetableToday_week_4, ContextCompat.getColor(context, R.color.surface_lv4));
                        Bundle extras = new Bundle();
                        extras.putInt(WEEK_NUMBER, 3);
                        rootView.setOnClickPendingIntent(R.id.widget_timetableToday_week_4, buildPendingIntent(context, WEEK_SWITCH_ACTION, appWidgetId, extras));
                    }

                case 3:
                    rootView.setViewVisibility(R.id.widget_timetableToday_week_3, View.VISIBLE);
                    if(classInfo.weekNo == 2)
                    {
                        rootView.setTextColor(R.id.widget_timetableToday_week_3, ContextCompat.getColor(context, R.color.theme_onSurface_text));
                        rootView.setOnClickPendingIntent(R.id.widget_timetableToday_week_3, null);
                    }
                    else
                    {
                        rootView.setTextColor(R.id.widget_timetableToday_week_3, ContextCompat.getColor(context, R.color.surface_lv4));
                        Bundle extras = new Bundle();
                        extras.putInt(WEEK_NUMBER, 2);
                        rootView.setOnClickPendingIntent(R.id.widget_timetableToday_week_3, buildPendingIntent(context, WEEK_SWITCH_ACTION, appWidgetId, extras));
                    }
                case 2:
                    rootView.setViewVisibility(R.id.widget_timetableToday_week_2, View.VISIBLE);
                    if(classInfo.weekNo == 1)
                    {
                        rootView.setTextColor(R.id.widget_timetableToday_week_2, ContextCompat.getColor(context, R.color.theme_onSurface_text));
                        rootView.setOnClickPendingIntent(R.id.widget_timetableToday_week_2, null);
                    }
                    else
                    {
                        rootView.setTextColor(R.id.widget_timetableToday_week_2, ContextCompat.getColor(context, R.color.surface_lv4));
                        Bundle extras = new Bundle();
                        extras.putInt(WEEK_NUMBER, 1);
                        rootView.setOnClickPendingIntent(R.id.widget_timetableToday_week_2, buildPendingIntent(context, WEEK_SWITCH_ACTION, appWidgetId, extras));
                    }
                    rootView.setViewVisibility(R.id.widget_timetableToday_week_1, View.VISIBLE);
                    if(classInfo.weekNo == 0)
                    {
                        rootView.setTextColor(R.id.widget_timetableToday_week_1, ContextCompat.getColor(context, R.color.theme_onSurface_text));
                        rootView.setOnClickPendingIntent(R.id.widget_timetableToday_week_1, null);
                    }
                    else
                    {
                        rootView.setTextColor(R.id.widget_timetableToday_week_1, ContextCompat.getColor(context, R.color.surface_lv4));
                        Bundle extras = new Bundle();
                        extras.putInt(WEEK_NUMBER, 0);
                        rootView.setOnClickPendingIntent(R.id.widget_timetableToday_week_1, buildPendingIntent(context, WEEK_SWITCH_ACTION, appWidgetId, extras));
                    }
            }

            // With one week or fewer no case above ran, so the whole tab row and its divider are
            // hidden.
            if(schedule.weeks <= 1) {
                rootView.setViewVisibility(R.id.widget_timetableToday_weeksContainer, View.GONE);
                rootView.setViewVisibility(R.id.widget_timetableToday_weeksDivider, View.GONE);
            }

            Intent serviceIntent = new Intent(context, WidgetService.class);
            // A random 0–999 is added to the widget id sent as EXTRA_APPWIDGET_ID, and is also
            // sent on its own so WidgetService can subtract it. For example, id 12 with 345 sends
            // 357. Together with the URI set as data, this makes each update's service intent
            // differ from the last.
            int randomNumber = (int) (Math.random() * 1000);
            serviceIntent.putExtra(WidgetService.RANDOM_NUMBER_KEY, randomNumber);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, randomNumber + appWidgetId);
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            rootView.setRemoteAdapter(R.id.widget_timetableToday_slotsContainer, serviceIntent);

            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            // The app icon opens the main screen. Request code 0 and no flags mean every widget
            // shares this one pending intent.
            PendingIntent mainPendingIntent = PendingIntentCompat.getActivityCompat(context, 0, mainActivityIntent, 0);
            rootView.setOnClickPendingIntent(R.id.widget_timetableToday_appIcon, mainPendingIntent);

            // The refresh icon sends SYNC_ACTION carrying this widget's id.
            rootView.setOnClickPendingIntent(R.id.widget_timetableToday_refreshIcon, buildPendingIntent(context, SYNC_ACTION, appWidgetId, null));

            // Template for list item clicks, and also the empty view's click: it opens the
            // Timetable screen at this widget's schedule and shown week. The request code is the
            // widget id and the URI data makes each widget's intent distinct, so
            // FLAG_UPDATE_CURRENT refreshes only this widget's own entry.
            Intent templateIntent = new Intent(context, Timetable.class);
            templateIntent.putExtra("activity.timetable.weekNo", classInfo.weekNo);
            templateIntent.putExtra("activity.timetable.scheduleId", classInfo.scheduleId);
            templateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            templateIntent.setData(Uri.parse(templateIntent.toUri(Intent.URI_INTENT_SCHEME)));
            rootView.setPendingIntentTemplate(R.id.widget_timetableToday_slotsContainer, PendingIntentCompat.getActivityCompat(context, appWidgetIds[i], templateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            rootView.setOnClickPendingIntent(R.id.widget_timetableToday_emptyLayout, PendingIntentCompat.getActivityCompat(context, appWidgetIds[i], templateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            // The empty layout replaces the list whenever the adapter from WidgetService has no
            // items.
            rootView.setEmptyView(R.id.widget_timetableToday_slotsContainer, R.id.widget_timetableToday_emptyLayout);

            // Nothing reaches the host before this call; skipped widgets never get here.
            appWidgetManager.updateAppWidget(appWidgetId,  rootView);
        }
    }
}
