/*
 * Describes how an event repeats, every days days or every months months from a start date, and
 * maps it to and from the event_recurrence columns. occursOn answers in Java the same per-day
 * question the SQL query builders ask.
 */
package app.model;

import android.content.ContentValues;
import android.database.Cursor;

import app.scheduler.DateFormats;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class Recurrence {
    public long id;
    public long eventId;
    public long days;
    public long months;
    public DateTime start;

    public String eventUid;

    /**
     * The start day always matches and earlier days never do. days takes precedence over months,
     * and with both at 0 only the start day matches. Example: days=3, 6 days after the start gives
     * 6%3=0, so it matches. months=2 with the same day of the month 4 months later gives 4%2=0, so
     * it matches.
     */
    public boolean occursOn(LocalDate day) {
        boolean occurs = false;
        if(day.isEqual(start.toLocalDate())) return true;
        if(day.isBefore(start.toLocalDate())) return false;
        if(days > 0) {
            occurs |= Days.daysBetween(day, start.toLocalDate()).getDays() % days == 0;
        } else if(months > 0) {
            // Months are counted as month+12*year, so the gap works across year boundaries.
            long months_between = (day.getMonthOfYear() + 12*day.getYear()) - (start.getMonthOfYear() + 12*start.getYear());
            occurs |= day.getDayOfMonth() == start.getDayOfMonth() && months_between % months == 0;
        }
        return occurs;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("recurrence_id", id);
        values.put("recurrence_event_id", eventId);
        values.put("recurrence_days", days);
        values.put("recurrence_months", months);
        values.put("recurrence_start", start.toString(DateFormats.isoDateTimeFormat));
        values.put("recurrence_event_UID", eventUid);
        return values;
    }

    public Recurrence(long id, int eventId, DateTime start, int days, int months) {
        this.id = id;
        this.eventId = eventId;
        this.days = days;
        this.months = months;
        // The time of day is cleared so that the day comparisons and the stored recurrence_start
        // line up on the date.
        this.start = start.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
    }

    public Recurrence(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("recurrence_id"));
        eventId = cursor.getInt(cursor.getColumnIndex("recurrence_event_id"));
        days = cursor.getInt(cursor.getColumnIndex("recurrence_days"));
        months = cursor.getInt(cursor.getColumnIndex("recurrence_months"));
        start = DateFormats.isoDateTimeFormat.parseDateTime(cursor.getString(cursor.getColumnIndex("recurrence_start")));
        eventUid = cursor.getString(cursor.getColumnIndex("recurrence_event_UID"));
    }
}
