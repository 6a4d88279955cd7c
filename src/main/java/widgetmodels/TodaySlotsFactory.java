/*
 * Builds the rows of a home-screen collection widget from the Timetable2 passed to the
 * constructor, one row per slot in list order. getCount and getViewAt read that same timetable, so
 * the rows always match the data the factory was built with; the lifecycle callbacks reload
 * nothing. Each row gets its time range, name, icon, room and an ongoing badge. Click handling
 * comes from the collection's template, since each row adds only an empty fill-in intent.
 */
package widgetmodels;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.zalririx.app.scheduler.R;

import app.model.Timetable2;
import app.model.TimetableSlot;
import app.prefs.SettingsManager;
import app.scheduler2.SubjectResources;

/**
 * Rows of the today-timetable widget: one per slot of the day, the running one marked. Every row
 * fills in the provider's template, which opens the timetable.
 */
public class TodaySlotsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    /**
     * May be null; getCount then reports no rows, so getViewAt is never asked for one.
     */
    private final Timetable2 timetable;

    /**
     * The intent is not read; only the context and timetable are kept.
     */
    public TodaySlotsFactory(Context context, Intent intent, Timetable2 timetable) {
        this.context = context;
        this.timetable = timetable;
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
        return timetable == null ? 0 : timetable.slots.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // position runs from 0 to getCount() - 1, so the timetable is non-null here.
        TimetableSlot slot = timetable.slots.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.template_widget_today_slot);
        // Read again for every row, so a changed 12/24-hour setting shows on the next redraw
        // without rebuilding the factory.
        boolean twelveHour = new SettingsManager(context).getSettings().use12HourTime;

        row.setTextViewText(R.id.widget_todaySlot_time, slot.formatTime(slot.startTime, twelveHour) + " - " + slot.formatTime(slot.endTime, twelveHour));
        // Only type 0 with class info counts as a class; any other type, or a class slot with no
        // class info, is shown as a recess.
        if (slot.type == 0 && slot.classInfo != null) {
            row.setTextViewText(R.id.widget_todaySlot_name, slot.classInfo.name);
            row.setImageViewResource(R.id.widget_todaySlot_icon, SubjectResources.getInstance(context).subjectIcons.getIconResource(slot.classInfo.icon));
            row.setViewVisibility(R.id.widget_todaySlot_icon, View.VISIBLE);
        } else {
            row.setTextViewText(R.id.widget_todaySlot_name, context.getString(R.string.Recess));
            // INVISIBLE rather than GONE keeps the icon's space, so recess names line up with
            // class names.
            row.setViewVisibility(R.id.widget_todaySlot_icon, View.INVISIBLE);
        }
        row.setTextViewText(R.id.widget_todaySlot_room, slot.room);
        // The badge text is always set, but only checked slots make it visible.
        row.setViewVisibility(R.id.widget_todaySlot_status, slot.checked ? View.VISIBLE : View.GONE);
        row.setTextViewText(R.id.widget_todaySlot_status, context.getString(R.string.Ongoing));
        // 0 is a fully transparent colour, so an unchecked row shows the layout's own background.
        row.setInt(R.id.widget_todaySlot_root, "setBackgroundColor",
                slot.checked ? ContextCompat.getColor(context, R.color.colorPrimaryLighter) : 0);
        // An empty fill-in intent adds no extras, so every row fires the template's pending intent
        // unchanged.
        row.setOnClickFillInIntent(R.id.widget_todaySlot_root, new Intent());
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the framework use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it identifies a row only while the slot order stays the
        // same.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
