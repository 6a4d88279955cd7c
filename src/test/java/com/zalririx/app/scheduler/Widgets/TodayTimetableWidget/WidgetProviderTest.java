/*
 * Tests the today-timetable home-screen widget and the week-events widget through Robolectric's
 * shadow AppWidgetManager, with the clock fixed by the Fixtures rule. schedule() builds a two-week
 * timetable with Maths and Art in week 0 and Art alone in week 1. place() binds a widget id and
 * runs the configuration activity as a launcher would, and rows() reads a widget's list back
 * through its adapter. settle() idles the main looper repeatedly, with short sleeps, so work
 * finishing off the main thread has posted its results before assertions read the widget.
 */
package com.zalririx.app.scheduler.Widgets.TodayTimetableWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.zalririx.app.scheduler.Activities.Timetable;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.Widgets.WeekEventsWidget.WeekEventsWidgetProvider;

import app.model.ClassRecord;
import app.model.Event;
import app.model.TimetableSlot;
import app.prefs.EventRepository;
import app.prefs.ScheduleRepository;
import app.prefs.TimetableRepository;
import app.scheduler2.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    Application app = RuntimeEnvironment.getApplication();
    AppWidgetManager manager = AppWidgetManager.getInstance(app);
    TimetableRepository repo;
    int scheduleId, maths;

    // Wednesday 6 March 2024, 10:15
    @Rule
    public final Fixtures install = new Fixtures(new LocalDateTime(2024, 3, 6, 10, 15).toDateTime());

    @Before
    public void schedule() throws Exception {
        repo = new TimetableRepository(app);
        // With this setting, getViewFor returns a fresh inflation after each update instead of
        // reapplying changes to the old view.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        // Two weeks: week 0 gets Maths at 10:00 and Art at 12:00, and week 1 gets Art at 09:00.
        scheduleId = repo.createTimetable("Term", 2, true);
        maths = new ScheduleRepository(app).save(new ClassRecord(scheduleId, "Maths", "Ann", 2, 5, ""));
        int art = new ScheduleRepository(app).save(new ClassRecord(scheduleId, "Art", "Bo", 3, 6, ""));
        addSlot(0, maths, "10:00");
        addSlot(0, art, "12:00");
        addSlot(1, art, "09:00");
    }

    void addSlot(int week, int classId, String start) {
        // The slot attaches to the day row that loadDay returns for the given week, and lasts 60
        // minutes in room R1.
        repo.saveTask(new TimetableSlot(0, 0, repo.loadDay(scheduleId, week).id, classId, 60, start, "R1"));
    }

    static void settle() throws InterruptedException {
        // Fifteen rounds of idling with 20 ms sleeps, about 300 ms in all, let background work
        // post back to the main looper.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // The launcher places the widget, then starts its configuration screen.
    ConfigurationActivity place(int widgetId) throws Exception {
        // Binding first registers the id with WidgetProvider. The configuration activity then
        // reads the same id from EXTRA_APPWIDGET_ID.
        shadowOf(manager).bindAppWidgetId(widgetId, new ComponentName(app, WidgetProvider.class));
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, ConfigurationActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class, configure).setup().get();
        settle();
        return activity;
    }

    static List<String> rows(View widget, int listId, int textId) {
        ListView list = widget.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // getView with a null convertView inflates each row afresh, and textId picks the TextView
        // whose text is collected.
        for (int i = 0; i < adapter.getCount(); i++)
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        return texts;
    }

    @Test
    public void configuredWidgetShowsTodaysSlotsAndOpensTimetable() throws Exception {
        ConfigurationActivity activity = place(7);
        activity.findViewById(R.id.configAct_timetableToday_doneButton).performClick();
        settle();
        // A configuration activity finishing with RESULT_OK tells the widget host to keep the
        // widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        View widget = shadowOf(manager).getViewFor(7);
        assertEquals("Term", ((TextView) widget.findViewById(R.id.widget_timetableToday_scheduleName)).getText().toString());
        // At 10:15 week 0's slots are listed in start order.
        assertEquals(Arrays.asList("Maths", "Art"), rows(widget, R.id.widget_timetableToday_slotsContainer, R.id.widget_todaySlot_name));
        // the running slot is marked
        ListView list = widget.findViewById(R.id.widget_timetableToday_slotsContainer);
        View running = list.getAdapter().getView(0, null, list);
        // Maths runs 10:00-11:00 and the clock reads 10:15, so Maths's status marker is visible
        // while Art's, at 12:00, is gone.
        assertEquals(View.VISIBLE, running.findViewById(R.id.widget_todaySlot_status).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.widget_todaySlot_status).getVisibility());

        // rows fill in the same template the empty view carries
        widget.findViewById(R.id.widget_timetableToday_emptyLayout).performClick();
        // The click opens Timetable with the schedule id in the activity.timetable.scheduleId
        // extra.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Timetable.class.getName(), opened.getComponent().getClassName());
        assertEquals(scheduleId, opened.getIntExtra("activity.timetable.scheduleId", -1));
    }

    @Test
    public void listServiceOfAWidgetWithoutSettingsServesNoRows() throws Exception {
        Intent bind = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 12);
        // Binding for id 12, which was never configured, still returns a factory. asInterface
        // wraps the binder so getCount can be called the way the widget host would call it.
        IBinder factory = Robolectric.setupService(WidgetService.class).onBind(bind);
        assertEquals(0, IRemoteViewsFactory.Stub.asInterface(factory).getCount());
    }

    @Test
    public void weekTabShowsThatWeek() throws Exception {
        place(7).findViewById(R.id.configAct_timetableToday_doneButton).performClick();
        settle();
        // Clicking the week-2 tab updates the same widget id, and the re-read view lists only week
        // 1's Art slot.
        shadowOf(manager).getViewFor(7).findViewById(R.id.widget_timetableToday_week_2).performClick();
        settle();
        assertEquals(Arrays.asList("Art"), rows(shadowOf(manager).getViewFor(7), R.id.widget_timetableToday_slotsContainer, R.id.widget_todaySlot_name));
    }

    @Test
    public void secondWidgetIsProOnly() throws Exception {
        place(7).findViewById(R.id.configAct_timetableToday_doneButton).performClick();
        settle();
        // No purchase is made here, so the second widget is treated as locked: its settings
        // section is hidden and OK finishes with RESULT_CANCELED, which tells the host not to add
        // it.
        ConfigurationActivity second = place(8);
        assertEquals(View.GONE, second.findViewById(R.id.configAct_timetableToday_widgetSection).getVisibility());
        second.findViewById(R.id.configAct_timetableToday_okButton).performClick();
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
    }

    @Test
    public void updateBroadcastRefreshesBothWidgets() throws Exception {
        place(7).findViewById(R.id.configAct_timetableToday_doneButton).performClick();
        settle();
        // Id 9 is bound to the week-events provider without going through any configuration step.
        shadowOf(manager).bindAppWidgetId(9, new ComponentName(app, WeekEventsWidgetProvider.class));
        addSlot(0, maths, "14:00");
        DateTime friday = new DateTime(2024, 3, 8, 9, 0);
        // The task falls on the Friday of the current week, so the week-events widget should list
        // it.
        new EventRepository(app).saveEvent(new Event(0, "Essay", Event.TYPE_TASK, friday, friday));
        // Each provider gets its own ACTION_APPWIDGET_UPDATE naming only its own id, with settle()
        // between sends so each update finishes first.
        for (Class<?> provider : new Class<?>[]{WidgetProvider.class, WeekEventsWidgetProvider.class}) {
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{provider == WidgetProvider.class ? 7 : 9}));
            settle();
        }
        // The 14:00 Maths slot, added after configuration, brings week 0 to three rows once the
        // update has run.
        assertEquals(3, rows(shadowOf(manager).getViewFor(7), R.id.widget_timetableToday_slotsContainer, R.id.widget_todaySlot_name).size());
        assertEquals(Arrays.asList("Essay"), rows(shadowOf(manager).getViewFor(9), R.id.widget_weekEvents_eventsContainer, R.id.event_title));
    }
}
