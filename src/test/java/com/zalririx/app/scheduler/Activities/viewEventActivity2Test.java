/*
 * Tests the event screen for a task due on Friday that repeats weekly. It covers the header and
 * field rows, the done button marking only the opened occurrence, link fields, deletion cancelling
 * reminders and recurrences, and opening a task whose repeat steps are not whole weeks. saveTask
 * stores the event together with a Notes field, a recurrence and a reminder, so every test starts
 * from a complete task. open() passes the event id and the occurrence as an ISO date-time and
 * keeps the controller, so a test can later pause and resume the same activity.
 */
package com.zalririx.app.scheduler.Activities;

import static app.scheduler2.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.zalririx.app.scheduler.R;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.model.Event;
import app.model.EventQuery;
import app.model.Field;
import app.model.Notification2;
import app.model.Recurrence;
import app.prefs.EventRepository;
import app.prefs.NotificationScheduler;
import app.scheduler.DateFormats;
import app.scheduler2.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class viewEventActivity2Test {
    private final Context context = RuntimeEnvironment.getApplication();
    // A Wednesday; the task is due on Friday and repeats weekly.
    private final DateTime now = new DateTime(2026, 12, 16, 10, 0);
    /**
     * Two days after now, at 17:00.
     */
    private final DateTime due = new DateTime(2026, 12, 18, 17, 0);
    private EventRepository events;
    private NotificationScheduler reminders;

    @Rule
    public final Fixtures install = new Fixtures(now);

    @Before
    public void setUp() {
        events = new EventRepository(context);
        reminders = new NotificationScheduler(context);
    }

    /**
     * Each call adds one weekly recurrence starting one week after due and one reminder one hour
     * before due, which is why two tasks give two scheduled alarms.
     */
    private int saveTask(String title) {
        Event task = new Event(-1, title, 0, due, now);
        task.recurring = true;
        int id = events.saveEvent(task);
        events.saveField(new Field(-1, id, "Notes", "Two pages", 0, now, true));
        events.saveRecurrence(new Recurrence(-1, id, due.plusDays(7), 7, 0));
        reminders.saveNotification(new Notification2(-1, 2, due.minusHours(1), id, null, true));
        return id;
    }

    /**
     * Kept from the last open() so a test can drive lifecycle steps such as pause and resume on
     * the screen it already holds.
     */
    private ActivityController<viewEventActivity2> screen;

    private viewEventActivity2 open(int id, DateTime occurrence) {
        Intent intent = new Intent(context, viewEventActivity2.class)
                .putExtra("EVENT_ID", id)
                .putExtra("EVENT_OCCURRING_DATE", occurrence.toString(DateFormats.isoDateTimeFormat));
        screen = Robolectric.buildActivity(viewEventActivity2.class, intent).setup();
        idle(0);
        return screen.get();
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward by millis and runs what falls due, then
        // runs anything still queued; idle(0) just drains the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsFieldsAndRepeatAndDoneMarksThatOccurrenceDone() {
        int id = saveTask("Essay draft");
        events.saveField(new Field(-1, id, "Brief", "HTTPS://example.com/brief", 4, now, true));
        // 18 December plus 7 days is 25 December 2026, the date the header must show for this
        // occurrence.
        DateTime nextWeek = due.plusDays(7);
        viewEventActivity2 activity = open(id, nextWeek);

        String header = texts(activity.findViewById(R.id.viewEventActivity_headerFieldsContainer));
        // The repeat row names the weekday through week_days_names, and index 4 is the entry for
        // the due day.
        String weekday = context.getResources().getStringArray(R.array.week_days_names)[4];
        assertTrue(header, header.contains("Repeats on every " + weekday));
        assertTrue(header, header.contains(context.getString(R.string.event_task_label_pending)));
        String body = texts(activity.findViewById(R.id.viewEventActivity_fieldsContainer));
        assertTrue(body, body.contains("Notes") && body.contains("Two pages"));
        assertTrue(texts(activity.findViewById(R.id.viewEventActivity_headerDate)).contains("25 December 2026"));
        // An upper-case link scheme opens in the browser with the scheme lower-cased.
        ((ViewGroup) activity.findViewById(R.id.viewEventActivity_fieldsContainer)).getChildAt(1).findViewById(R.id.eventFieldIconRight).performClick();
        // The stored value starts with "HTTPS", yet the browser intent carries "https", with the
        // rest of the link unchanged.
        assertEquals("https://example.com/brief", shadowOf(activity).getNextStartedActivity().getDataString());

        // First tap opens the button out, the second confirms; the status is written when the
        // exit animation ends.
        activity.findViewById(R.id.viewEventActivity_doneBtn).performClick();
        activity.findViewById(R.id.viewEventActivity_doneBtn).performClick();
        // Two seconds is enough for the exit animation to finish, and the status is only written
        // once it has.
        idle(2000);

        // Only the opened occurrence, one week after due, changes status; the first occurrence
        // keeps its earlier value.
        assertEquals(1, events.getTaskStatus(id, nextWeek).status);
        assertEquals(0, events.getTaskStatus(id, due).status);
        header = texts(activity.findViewById(R.id.viewEventActivity_headerFieldsContainer));
        assertTrue(header, header.contains(context.getString(R.string.event_task_label_done)));

        // Once the task no longer repeats, returning to the screen drops its repeat row.
        Event task = events.getEvent(id, true);
        task.recurring = false;
        events.updateEvent(task);
        // The task is changed behind the screen's back, so only pausing and resuming makes it
        // reload and drop the repeat row.
        screen.pause().resume();
        header = texts(activity.findViewById(R.id.viewEventActivity_headerFieldsContainer));
        assertFalse(header, header.contains("Repeats"));
    }

    @Test
    public void deletingAnEventRemovesItAndCancelsItsReminders() {
        int kept = saveTask("Lab report");
        int id = saveTask("Essay draft");
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each saved task set one alarm, and the count is checked before the screen opens so the
        // drop to one below can only come from the delete.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        viewEventActivity2 activity = open(id, due);

        shadowOf(activity).clickMenuItem(R.id.event_delete_button);
        // Idling shows the confirmation dialog that the delete item opens; its positive button
        // confirms, and the next idle runs the deletion.
        idle(0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        assertTrue(activity.isFinishing());
        java.util.List<Event> left = events.getEvents(new EventQuery(EventQuery.DateRange.RANGE_INFINITY, 0, -1, EventQuery.SortOrder.LOAD_ORDER_ASC), true, false);
        assertEquals(1, left.size());
        assertEquals(kept, left.get(0).id);
        assertTrue(reminders.getAllFor(id).isEmpty());
        assertTrue(events.getRecurrences(id).isEmpty());
        assertEquals(1, reminders.getAllFor(kept).size());
        // The kept task's reminder and alarm survive; only the deleted task's alarm is cancelled.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void aTaskRepeatingOnTwoDayStepsThatAreNoWeeksOpens() {
        Event event = new Event(-1, "Revision", 0, due, now);
        event.recurring = true;
        int id = events.saveEvent(event);
        // Two recurrences with steps of 3 and 5 days, neither of them a whole week, must still
        // open and show a "Repeats every" row.
        events.saveRecurrence(new Recurrence(-1, id, due.plusDays(3), 3, 0));
        events.saveRecurrence(new Recurrence(-1, id, due.plusDays(5), 5, 0));
        viewEventActivity2 activity = open(id, due);
        String header = texts(activity.findViewById(R.id.viewEventActivity_headerFieldsContainer));
        assertTrue(header, header.contains("Repeats every"));
    }
}
