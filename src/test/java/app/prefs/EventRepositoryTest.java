/*
 * Exercises EventRepository against a fresh database for each test, as given by the Fixtures rule.
 * Events, fields, recurrences and task statuses are saved, then read back through EventQuery.
 * Recurring events are expanded into one Event per occurrence inside the query range, each with
 * its own date and status, while countEvents counts stored events. A limit and offset page through
 * results in date order, and open-ended queries return the nearest occurrence on either side of a
 * day.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import app.database.EventDao;
import app.model.Event;
import app.model.EventQuery;
import app.model.Field;
import app.model.Recurrence;
import app.model.TaskStatus;
import app.scheduler2.Fixtures;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventRepositoryTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Fixtures drops the database singletons and static caches before and after each test, so
     * every test starts on an empty database.
     */
    @Rule
    public final Fixtures install = new Fixtures();

    @Test
    public void weeklyTaskIsFoundOnItsOccurrencesWithItsStatus() {
        EventRepository events = new EventRepository(context);
        DateTime start = new DateTime(2024, 3, 4, 9, 30); // a Monday
        Event task = new Event(0, "Homework", Event.TYPE_TASK, start, start);
        task.recurring = true;
        int id = events.saveEvent(task);
        // The field and the recurrence are tied to the event through the id that saveEvent
        // returned.
        events.saveField(new Field(0, id, "Notes", "Chapter 3", 0, start, true));
        events.saveRecurrence(new Recurrence(0, id, start, 7, 0));

        // Done on the second Monday; saving the same status again updates its row.
        TaskStatus status = new TaskStatus(-1, id, 3, start.plusWeeks(1), start);
        events.updateStatus(status);
        status.status = 1;
        events.updateStatus(status);
        // The row count is read straight from EventDao, below the repository, to show that only
        // one row exists for that day.
        Cursor rows = new EventDao(context).getTaskStatusForDay(id, start.plusWeeks(1));
        assertEquals(1, rows.getCount());
        rows.close();
        assertEquals(1, events.getTaskStatus(id, start.plusWeeks(1)).status);

        // The range runs from before the start Monday to three weeks after it, so the weekly task
        // yields four occurrences at its time of day. Only the second occurrence carries status 1,
        // and all share the field value.
        EventQuery query = new EventQuery(new LocalDate(2024, 3, 1), new LocalDate(2024, 3, 25), 0, -1, EventQuery.SortOrder.LOAD_ORDER_ASC);
        List<String> found = new ArrayList<>();
        for (Event e : events.getEvents(query, true, true)) {
            found.add(e.date.toString("dd/MM HH:mm") + " " + e.getStatusCode() + " " + e.fieldList.get(0).value);
        }
        assertEquals("[04/03 09:30 0 Chapter 3, 11/03 09:30 1 Chapter 3, 18/03 09:30 0 Chapter 3, 25/03 09:30 0 Chapter 3]", found.toString());
        // countEvents gives 1 for the same query: the one stored task, not its four occurrences.
        assertEquals(1, events.countEvents(query));

        events.deleteStatus(status);
        // Once its row is deleted, getTaskStatus still returns a status object, with statusId -1.
        assertEquals(-1, events.getTaskStatus(id, start.plusWeeks(1)).statusId);
    }

    @Test
    public void aLimitedQueryReturnsTheNearestEventsAndTheOffsetTheNextPage() {
        EventRepository events = new EventRepository(context);
        // Events are saved out of date order, so the result shows sorting by date rather than by
        // insertion.
        for (int day : new int[]{20, 5, 10}) {
            DateTime date = new DateTime(2024, 3, day, 9, 0);
            events.saveEvent(new Event(0, "Exam " + day, 1, date, date));
        }
        // With 2 as the third argument the first call returns the two earliest exams. An offset of
        // 1 skips a single event, not a page, so the second call starts at the 10th and that exam
        // appears twice.
        EventQuery query = new EventQuery(new LocalDate(2024, 3, 1), new LocalDate(2024, 3, 31), 2, -1, EventQuery.SortOrder.LOAD_ORDER_ASC);
        List<String> found = new ArrayList<>();
        for (Event e : events.getEvents(query, false, false)) found.add(e.title);
        query.offset = 1;
        for (Event e : events.getEvents(query, false, false)) found.add(e.title);
        assertEquals("[Exam 5, Exam 10, Exam 10, Exam 20]", found.toString());
    }

    @Test
    public void anEventRepeatingOnTwoWeekdaysIsListedAtItsNearestOccurrence() {
        EventRepository events = new EventRepository(context);
        DateTime monday = new DateTime(2024, 3, 4, 18, 0);
        Event gym = new Event(0, "Gym", 1, monday, monday);
        gym.recurring = true;
        int id = events.saveEvent(gym);
        events.saveRecurrence(new Recurrence(0, id, monday, 7, 0));
        // Two weekly rules, one from the Monday and one two days later, make the event repeat on
        // Mondays and Wednesdays.
        events.saveRecurrence(new Recurrence(0, id, monday.plusDays(2), 7, 0));
        // From Tuesday 12 March the next one is Wednesday 13; up to it the last one was Monday 11.
        Event next = events.getEvents(new EventQuery(new LocalDate(2024, 3, 12), null, 0, -1, EventQuery.SortOrder.LOAD_ORDER_ASC), false, false).get(0);
        Event last = events.getEvents(new EventQuery(null, new LocalDate(2024, 3, 12), 0, -1, EventQuery.SortOrder.LOAD_ORDER_DESC), false, false).get(0);
        assertEquals("13/03 11/03", next.date.toString("dd/MM") + " " + last.date.toString("dd/MM"));
    }
}
