/*
 * Turns a fixed list of events into list rows for a home-screen widget. The constructor stores the
 * events, the tasks-only flag and a shared fill-in intent, and getCount and getViewAt then read
 * that list by index. Each getViewAt call inflates a fresh row template and sets its title, day
 * description, optional class name, recurring icon, type icon and task status. It then writes the
 * row's click extras into the shared intent. The lifecycle hooks do nothing, so the rows always
 * reflect the list passed in at construction.
 */
package com.zalririx.app.scheduler.Widgets.WeekEventsWidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.zalririx.app.scheduler.R;

import app.scheduler.DateFormats;

import app.model.ClassRecord;
import app.model.Event;

import java.util.List;

import org.joda.time.DateTime;

public class WeekEventsRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    Context context;
    List<Event> events;
    boolean tasksOnly;
    Intent fillInIntent;
    private final int appWidgetId;

    WeekEventsRemoteViewsFactory(Context context, List<Event> events, boolean tasksOnly, Intent fillInIntent){
        this.context = context;
        this.events = events;
        this.tasksOnly = tasksOnly;
        this.fillInIntent = fillInIntent;
        // The widget id comes from the same intent that later carries each row's click extras, and
        // it defaults to 0 when that extra is absent.
        this.appWidgetId = fillInIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // An empty list gives zero rows.
        return events.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {

        // Every visibility below is set in both branches, because the view this row is applied to
        // may be reused from another position and could keep an old state.
        RemoteViews rootView = new RemoteViews(context.getPackageName(), R.layout.template_widget_week_event);
        Event event = events.get(position);

        //Set title
        rootView.setTextViewText(R.id.event_title, event.title);

        //Set date
        rootView.setTextViewText(R.id.event_date, event.describeDaysWithCount(context));

        //Set subject
        ClassRecord classRecord = event.getClassRecord();
        if (classRecord != null){
            rootView.setViewVisibility(R.id.event_subject, View.VISIBLE);
            rootView.setTextViewText(R.id.event_subject," • "+classRecord.name);
        } else {
            rootView.setViewVisibility(R.id.event_subject, View.GONE);
        }

        //Set recurring icon
        int recurringVisibility = View.GONE;
        if (event.recurring){
            recurringVisibility = View.VISIBLE;
        }
        rootView.setViewVisibility(R.id.event_repeat,recurringVisibility);

        //Only show event type icon only when we're showing all types of events
        if (this.tasksOnly){
            rootView.setViewVisibility(R.id.event_icon,View.GONE);
        } else {
            rootView.setViewVisibility(R.id.event_icon,View.VISIBLE);
        }

        //Only show task status if the event is a task otherwise set it to gone
        int taskStatusVisibility = View.GONE;
        // A status code of zero or more marks the event as a task with a status, and a negative
        // code hides the status icon.
        if (event.getStatusCode() >= 0){
            taskStatusVisibility = View.VISIBLE;
        }
        rootView.setViewVisibility(R.id.event_task_status_icon, taskStatusVisibility);

        //Switch on event type to assign icon and task status
        switch (event.type) {
            case Event.TYPE_TASK:
                rootView.setImageViewResource(R.id.event_icon,R.drawable.ic_double_done_white);
                // Only codes 0, 1 and 3 get an icon and tint here. Any other code sets no image in
                // this call.
                switch (event.getStatusCode()){
                    case 0:
                        // Status 0 is split by date: a task dated yesterday shows the error icon
                        // in the overdue colour, while one dated tomorrow shows the timelapse icon
                        // in the pending colour.
                        if (event.date.isBefore(DateTime.now())){
                            rootView.setImageViewResource(R.id.event_task_status_icon, R.drawable.ic_baseline_error_24);
                            rootView.setInt(R.id.event_task_status_icon,"setColorFilter", ContextCompat.getColor(context, R.color.event_status_overdue));
                        } else {
                            rootView.setImageViewResource(R.id.event_task_status_icon, R.drawable.ic_outline_timelapse_24);
                            rootView.setInt(R.id.event_task_status_icon, "setColorFilter", ContextCompat.getColor(context, R.color.event_status_pending));
                        }
                        break;
                    case 1:
                        rootView.setImageViewResource(R.id.event_task_status_icon, R.drawable.ic_check_circle_black);
                        rootView.setInt(R.id.event_task_status_icon, "setColorFilter", ContextCompat.getColor(context, R.color.event_status_done));
                        break;
                    case 3:
                        rootView.setImageViewResource(R.id.event_task_status_icon, R.drawable.ic_round_cancel_24);
                        rootView.setInt(R.id.event_task_status_icon, "setColorFilter", ContextCompat.getColor(context, R.color.event_status_cancelled));
                        break;
                }
                break;
            case Event.TYPE_FUNCTION:
                rootView.setImageViewResource(R.id.event_icon,R.drawable.ic_calendar_event_white);
                break;
            case Event.TYPE_HOLIDAY:
                rootView.setImageViewResource(R.id.event_icon,R.drawable.ic_outline_beach_access_24);
                break;
            case Event.TYPE_EXAM:
                rootView.setImageViewResource(R.id.event_icon, R.drawable.ic_nav_classes);
                break;
            case 4:
                rootView.setImageViewResource(R.id.event_icon, R.drawable.ic_outline_notifications_active_24);
                break;
        }

        //Set intents bundle for filling in
        Bundle extras = new Bundle();
        // Both the event id and the occurrence date are stored, so a click can tell apart two
        // occurrences of the same recurring event.
        extras.putInt("WeekEventsWidgetService.ExtraItem", position);
        extras.putInt("EVENT_ID", event.id);
        extras.putString("EVENT_OCCURRING_DATE", event.date.toString(DateFormats.isoDateTimeFormat));
        // The same fillInIntent instance serves every row, and putExtras replaces these three keys
        // on each call.
        fillInIntent.putExtras(extras);
        rootView.setOnClickFillInIntent(R.id.slot_template, fillInIntent);

        return rootView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null leaves the host to show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id. This stays stable only because the event list never
        // changes order within this factory.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
