/*
 * Checks the events dashboard's counts and its donut chart against tasks saved around a fixed now
 * of 16 December 2026, 10:00. task saves an event due at 17:00 a given number of days away and
 * adds a status record only for a non-negative status. The dashboard then sorts the tasks by
 * status and due time. After the counts, the test draws the chart on a bitmap canvas and sets its
 * segments again, to check the replacement and the sizing once it is laid out.
 */
package app.settings;

import static com.zalririx.app.scheduler.Activities.CreateEventActivity2Test.openTab;
import static app.scheduler2.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zalririx.app.scheduler.Activities.MainActivity;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.ViewWidgets.DonutChart;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.model.Event;
import app.model.TaskStatus;
import app.prefs.EventRepository;
import app.scheduler2.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class EventsDashboardFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DateTime now = new DateTime(2026, 12, 16, 10, 0);

    @Rule
    public final Fixtures install = new Fixtures(now);

    private void task(int type, int daysFromNow, int status) {
        EventRepository events = new EventRepository(context);
        // Due at 17:00 on that day, so a task due today would still lie after now.
        DateTime due = now.plusDays(daysFromNow).withTime(17, 0, 0, 0);
        int id = events.saveEvent(new Event(-1, "Task " + daysFromNow, type, due, now));
        // A negative status writes no status record. The assertions expect such a task to count as
        // pending when it is due ahead and as overdue when it is due behind.
        if (status >= 0) events.updateStatus(new TaskStatus(-1, id, status, due, now));
    }

    @Test
    public void countsDonePendingOverdueAndCancelledTasksAndTheHolidaysAhead() {
        task(0, 2, 1);   // done, due later
        task(0, -2, 1);  // done, was due
        task(0, 5, -1);  // pending
        task(0, 9, 0);   // pending
        task(0, -1, -1); // overdue
        task(0, -6, 3);  // cancelled
        task(1, 3, -1);  // a test, not a task
        // Six holidays, one before now and five after, give the 6 and 5 that the holiday string is
        // formatted with.
        for (int day : new int[]{-3, 1, 2, 3, 4, 5})
            task(3, day, -1); // holidays, five ahead
        MainActivity host = openTab(R.id.nav_events);
        EventsFragment events = (EventsFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_container);

        // The dashboard opens as a child of the events fragment and is found under the empty tag.
        shadowOf(host).clickMenuItem(R.id.menu_events_dashboard);
        ShadowLooper.idleMainLooper();
        EventsDashboardFragment dashboard = (EventsDashboardFragment) events.getChildFragmentManager().findFragmentByTag("");
        String shown = texts(dashboard.getView());
        assertTrue(shown, shown.contains(context.getString(R.string.Completed) + ": 2|"));
        assertTrue(shown, shown.contains(context.getString(R.string.Pending) + ": 2|"));
        assertTrue(shown, shown.contains(context.getString(R.string.Overdue) + ": 1|"));
        assertTrue(shown, shown.contains(context.getString(R.string.Cancelled) + ": 1|"));
        // Six type-0 tasks are counted and the test is left out; two done gives 2 / 6, shown as
        // 33%.
        assertTrue(shown, shown.contains("33%|"));
        assertTrue(shown, shown.contains(context.getString(R.string.event_dashboard_value_holidays, 6, 5)));

        // The ring, 1 + 1 + 2 + 2 tasks, drawn largest first: that one starts after the other three.
        DonutChart chart = dashboard.getView().findViewById(R.id.events_dashboard_tasks_chart);
        // A second of idling lets the chart's delayed work finish before it is drawn.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // Six tasks share 360 degrees, 60 each. Starting from 270, the two single segments and the
        // other two-task segment take 60 + 60 + 120 before the first drawn arc begins, at 510.
        assertEquals(270 + 60 + 60 + 120, shadowOf(canvas).getDrawnArc(0).startAngle, 0.01);
        // Set again once laid out: the new segments replace the old ones and get the ring's size.
        chart.setSegments(Arrays.asList(new DonutChart.Segment(1, R.color.event_status_done), new DonutChart.Segment(3, R.color.event_status_pending)), DonutChart.DrawStrategy.DRAW_STRATEGY_DISCRETE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Two children after the second call show that the earlier segments were removed, not kept
        // alongside.
        assertEquals(2, chart.getChildCount());
        // Each segment view is sized to the ring's shorter side.
        assertEquals(Math.min(chart.getWidth(), chart.getHeight()), chart.getChildAt(0).getWidth());
    }
}
