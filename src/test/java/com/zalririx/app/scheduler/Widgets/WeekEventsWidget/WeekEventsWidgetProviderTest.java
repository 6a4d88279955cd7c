package com.zalririx.app.scheduler.Widgets.WeekEventsWidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalririx.app.scheduler.R;

import app.model.Event;
import app.prefs.EventRepository;
import app.scheduler2.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeekEventsWidgetProviderTest {
    Application app = RuntimeEnvironment.getApplication();
    AppWidgetManager manager = AppWidgetManager.getInstance(app);

    @Rule
    public final Fixtures install = new Fixtures();

    static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    List<String> titles() {
        View widget = shadowOf(manager).getViewFor(3);
        ListView list = widget.findViewById(R.id.widget_weekEvents_eventsContainer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.event_title)).getText().toString());
        return titles;
    }

    @Test
    public void listsThisWeeksEventsAndSwitchesToTasksOnly() throws Exception {
        DateTime now = new DateTime(2024, 3, 6, 10, 15); // a Wednesday
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        EventRepository events = new EventRepository(app);
        events.saveEvent(new Event(0, "Essay", Event.TYPE_TASK, now.plusDays(2), now));
        events.saveEvent(new Event(0, "Exam", Event.TYPE_EXAM, now.plusDays(1), now));
        events.saveEvent(new Event(0, "Trip", Event.TYPE_FUNCTION, now.minusDays(3), now));
        events.saveEvent(new Event(0, "Fair", Event.TYPE_FUNCTION, now.plusDays(9), now));
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);

        // The launcher places the widget and sends it the first update.
        shadowOf(manager).bindAppWidgetId(3, new ComponentName(app, WeekEventsWidgetProvider.class));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WeekEventsWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{3}));
        settle();
        // today onward first, then the past days
        assertEquals(Arrays.asList("Exam", "Essay", "Trip"), titles());

        shadowOf(manager).getViewFor(3).findViewById(R.id.widget_weekEvents_switchIcon).performClick();
        settle();
        assertEquals(Arrays.asList("Essay"), titles());
        assertEquals(app.getString(R.string.widget_week_events_title_tasks),
                ((TextView) shadowOf(manager).getViewFor(3).findViewById(R.id.widget_weekEvents_title_text)).getText().toString());
    }
}
