package app.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.Event;
import app.model.EventQuery;
import app.model.Field;
import app.model.Recurrence;
import app.model.TaskStatus;
import app.scheduler2.TestDb;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventDaoTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before @After
    public void reset() throws Exception { TestDb.reset(); }

    @Test
    public void weeklyTaskIsFoundOnItsOccurrencesWithItsStatus() {
        EventDao events = new EventDao(context);
        DateTime start = new DateTime(2024, 3, 4, 9, 30); // a Monday
        Event task = new Event(0, "Homework", Event.TYPE_TASK, start, start);
        task.recurring = true;
        ContentValues values = task.toContentValues();
        values.remove("Event_ID");
        int id = (int) events.insertEvent(values);

        ContentValues field = new Field(0, id, "Notes", "Chapter 3", 0, start, true).toContentValues();
        field.remove("Field_ID");
        new EventFieldDao(context).insertEventField(field);
        new RecurrenceDao(context).insertRecurrence(new Recurrence(0, id, start, 7, 0));

        // Done on the second Monday; saving the same status again updates its row.
        TaskStatus status = new TaskStatus(-1, id, 3, start.plusWeeks(1), start);
        events.saveTask(status);
        status.status = 1;
        events.saveTask(status);
        Cursor rows = events.getTaskStatusForDay(id, start.plusWeeks(1));
        assertEquals(1, rows.getCount());
        assertEquals(1, new TaskStatus(rows).status);
        rows.close();

        EventQuery query = new EventQuery(new LocalDate(2024, 3, 1), new LocalDate(2024, 3, 25), 0, -1, EventQuery.SortOrder.LOAD_ORDER_ASC);
        Cursor cursor = events.queryEvents(query, true);
        List<String> found = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            Event e = new Event(cursor);
            found.add(e.date.toString("dd/MM HH:mm") + " " + e.getStatusCode());
            cursor.moveToNext();
        }
        cursor.close();
        assertEquals("[04/03 09:30 0, 11/03 09:30 1, 18/03 09:30 0, 25/03 09:30 0]", found.toString());
        assertEquals(1, events.countEvents(query));

        Cursor fields = new EventFieldDao(context).getEventFieldsByEventId(id);
        assertEquals("Chapter 3", new Field(fields).value);
        fields.close();
    }
}
