/*
 * Loads and stores events for the scheduler, together with their fields, recurrences, per-day task
 * statuses and linked class records, through four DAOs plus a NotificationScheduler. The list
 * readers walk a DAO cursor while it is not past its last row, building one model object per row,
 * and then close it. They never call moveToFirst, so they rely on each DAO returning a cursor
 * already placed on its first row. getEvent and getEvents can attach fields through getFields,
 * which in turn resolves class-type fields through ClassDao. The static getReopenedDayStatuses
 * works only on events that are already loaded.
 */
package app.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.database.ClassDao;
import app.database.EventDao;
import app.database.EventFieldDao;
import app.database.RecurrenceDao;
import app.model.ClassRecord;
import app.model.Event;
import app.model.EventQuery;
import app.model.Field;
import app.model.Recurrence;
import app.model.TaskStatus;
import app.scheduler.DateFormats;

import com.zalririx.app.scheduler.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class EventRepository {

    private EventDao eventDao;
    private EventFieldDao fieldDao;
    private RecurrenceDao recurrenceDao;
    private ClassDao classDao;
    /**
     * deleteEvent uses this to clear an event's reminders and their alarms before removing the
     * event's rows.
     */
    private NotificationScheduler notifier;

    public EventRepository(Context context) {
        this.eventDao = new EventDao(context);
        this.fieldDao = new EventFieldDao(context);
        this.recurrenceDao = new RecurrenceDao(context);
        this.classDao = new ClassDao(context);
        this.notifier = new NotificationScheduler(context);
    }

    /**
     * Builds a map from slash-formatted day to 1 for a day still ahead, or 0 otherwise. Each event
     * marks its own day, and each re-open date field also marks every day after the event up to
     * and including that date. Later puts overwrite earlier ones, so when events cover the same
     * day, the last event in the list decides its value.
     */
    public static HashMap<String, Integer> getReopenedDayStatuses(Context context, List<Event> events) {
        HashMap<String, Integer> statuses = new HashMap<>();
        // A field counts as a re-open date when its name equals either this resource string or the
        // literal "Re-Open".
        String reopenHint = context.getString(R.string.event_field_reopen);
        for (Event event : events) {
            statuses.put(event.date.toString(DateFormats.slashDateFormat), event.daysUntil() > 0 ? 1 : 0);
            for (Field field : event.fieldList) {
                // field type 2 holds a date
                if (field.type == 2 && (field.name.equals(reopenHint) || field.name.equals("Re-Open"))) {
                    // The value must parse with the slash format; otherwise DateTime.parse throws
                    // and the whole call fails.
                    DateTime reopenDate = DateTime.parse(field.value, DateFormats.slashDateFormat).withTime(0, 0, 0, 0);
                    DateTime eventDate = event.date.withTime(0, 0, 0, 0);
                    // Both ends are set to midnight, and the gap is divided by the length of a day
                    // and rounded, so a 23- or 25-hour day still counts as one. An event on 3rd
                    // with re-open on 6th gives 3, and the loop marks the 4th, 5th and 6th.
                    int reopendayCount = Math.round(1f * (reopenDate.getMillis() - eventDate.getMillis()) /
                            TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
                    for (int i = 1; i <reopendayCount+1; i++) {
                        DateTime reopenedDay = event.date.plusDays(i).withTime(0, 0, 0, 0);
                        statuses.put(reopenedDay.toString(DateFormats.slashDateFormat), reopenedDay.isAfter(new DateTime().withTime(0, 0, 0, 0)) ? 1 : 0);
                    }
                }
            }
        }
        return statuses;
    }

    /**
     * Stamps the modification time, then inserts the event as a new row and returns the row id the
     * DAO reports, cast to int.
     */
    public int saveEvent(Event event) {
        event.modified = new DateTime();
        ContentValues values = event.toContentValues();
        // Dropping the id key lets the database assign a fresh id instead of reusing event.id.
        values.remove("Event_ID");
        int eventId = (int) eventDao.insertEvent(values);
        return eventId;
    }

    /**
     * Like saveEvent, this removes the id key so the field is always inserted as a new row.
     */
    public int saveField(Field field) {
        ContentValues values = field.toContentValues();
        values.remove("Field_ID");
        return (int) fieldDao.insertEventField(values);
    }

    /**
     * Notifications, fields, recurrences and task statuses are removed before the event row
     * itself, all keyed by event.id, which must be set.
     */
    public void deleteEvent(Event event) {
        notifier.deleteForEvent(event.id);
        fieldDao.deleteFieldsForEvent(event.id);
        recurrenceDao.deleteRecurrenceByEventId(event.id);
        eventDao.deleteTaskStatusByEventId(event.id);
        eventDao.deleteEvent(event.id);
    }

    /**
     * The cursor is closed before getFields runs, because getFields opens its own cursors.
     */
    public Event getEvent(int eventId, boolean loadFields) {
        Cursor cursor = eventDao.getEventById(eventId);
        Event event = new Event(cursor);
        cursor.close();
        if (loadFields) {
            event.addFields(getFields(event));
        }
        return event;
    }

    public List<Field> getFields(Event event) {
        List<Field> records = new ArrayList<>();
        Cursor cursor = fieldDao.getEventFieldsByEventId(event.id);
        while (!cursor.isAfterLast()) {
            Field field = new Field(cursor);
            // field type 5 references a class record by id
            if (field.type == Field.TYPE_CLASS && !field.value.equals("-1")) {
                Cursor classCursor = null;
                try {
                    // A value that is not a number, or any failure while reading the class, is
                    // swallowed. The field is still added, but with classRecord left unset.
                    classCursor = classDao.getClassById(Integer.parseInt(field.value));
                    field.classRecord = new ClassRecord(classCursor);
                } catch (Exception ignored) {
                }
                // The class cursor is closed whether or not the lookup succeeded.
                if (classCursor != null) classCursor.close();
            }
            records.add(field);
            cursor.moveToNext();
        }
        cursor.close();
        return records;
    }

    public List<Recurrence> getRecurrences(int eventId) {
        List<Recurrence> records = new ArrayList<>();
        Cursor cursor = recurrenceDao.getRecurrenceByEventId(eventId);
        while (!cursor.isAfterLast()) {
            records.add(new Recurrence(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return records;
    }

    /**
     * The loop flag goes to the DAO unchanged. With loadFields set, each event costs one more
     * field query, plus one class query for each class field.
     */
    public List<Event> getEvents(EventQuery query, boolean loadFields, boolean loop) {
        List<Event> records = new ArrayList<>();
        Cursor cursor = eventDao.queryEvents(query, loop);
        while (!cursor.isAfterLast()) {
            Event event = new Event(cursor);
            if (loadFields) {
                event.addFields(getFields(event));
            }
            records.add(event);
            cursor.moveToNext();
        }
        cursor.close();
        return records;
    }

    public int countEvents(EventQuery query) {
        return eventDao.countEvents(query);
    }

    /**
     * Always returns a TaskStatus object. If reading fails, it logs the error and returns a
     * fallback built with -1, the event id, 0 and the given day. The finally block closes the
     * cursor on both paths.
     */
    public TaskStatus getTaskStatus(int eventId, DateTime day) {
        Cursor cursor = null;
        try {
            cursor = eventDao.getTaskStatusForDay(eventId, day);
            return new TaskStatus(cursor);
        } catch (Exception e) {
            Log.d("TAG", "getTaskStatus: " + e.toString());
            return new TaskStatus(-1, eventId, 0, day, day);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * True when any recurrence occurs on the day, and false for an empty list. Because it uses |=,
     * occursOn is called on every recurrence rather than stopping at the first match.
     */
    public boolean isActiveOn(List<Recurrence> recurrences, LocalDate day) {
        boolean status = false;
        for (Recurrence recurrence : recurrences) {
            status |= recurrence.occursOn(day);
        }
        return status;
    }

    /**
     * Unlike saveEvent, this keeps the id in the values and rewrites the row that has event.id.
     */
    public void updateEvent(Event event) {
        event.modified = new DateTime();
        eventDao.updateEvent(event.id, event.toContentValues());
    }

    public void updateField(Field field) {
        field.timestamp = DateTime.now();
        fieldDao.updateEventField(field.id, field.toContentValues());
    }

    public void updateStatus(TaskStatus status) {
        status.statusChanged = DateTime.now();
        eventDao.saveTask(status);
    }

    public void deleteStatus(TaskStatus status) {
        eventDao.deleteTaskStatus(status);
    }

    /**
     * Stores the id returned by the insert on the same object and returns that object.
     */
    public Recurrence saveRecurrence(Recurrence record) {
        record.id = recurrenceDao.insertRecurrence(record);
        return record;
    }

    public void setPinned(Event event, boolean pinned) {
        eventDao.setEventPinned(event.id, pinned);
    }

    public void deleteField(Field field) {
        fieldDao.deleteEventField(field.id);
    }
}
