/*
 * Holds one status entry for a task, with a due time and a time of last change, and converts it to
 * and from two forms. One form is a string-keyed map with compact date strings, handled by toMap
 * and the map constructor. The other is a database row with ISO date strings and different key
 * names, handled by toContentValues and the Cursor constructor. Status 0 counts as pending and 1
 * as completed.
 */
package app.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;

import org.joda.time.DateTime;

import app.scheduler.DateFormats;

public class TaskStatus {
    public long statusId;
    public int status;
    public long taskId;
    public DateTime taskDue;
    public DateTime statusChanged;
    /**
     * Set true only by the Cursor constructor, so it marks objects loaded from a database row.
     */
    public boolean fromCursor = false;
    public String eventUid;

    /**
     * Leaves eventUid null, so both output forms write a null event UID until it is assigned; the
     * int ids are widened to long.
     */
    public TaskStatus(int statusId, int taskId, int status, DateTime taskDue, DateTime statusChanged) {
        this.statusId = statusId;
        this.taskId = taskId;
        this.status = status;
        this.taskDue = taskDue;
        this.statusChanged = statusChanged;
    }

    public HashMap<String,Object> toMap() {
        HashMap<String,Object> res = new HashMap<>();

        res.put("status_id", statusId);
        res.put("task_id", taskId);
        res.put("status", status);
        res.put("task_due", taskDue.toString(DateFormats.compactDateTimeFormat));
        res.put("status_changed", statusChanged.toString(DateFormats.compactDateTimeFormat));
        res.put("event_uid", eventUid);

        return res;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("status_id", statusId);
        values.put("task_event_id", taskId);
        values.put("task_status", status);
        values.put("task_due", taskDue.toString(DateFormats.isoDateTimeFormat));
        values.put("status_changed", statusChanged.toString(DateFormats.isoDateTimeFormat));
        values.put("task_event_UID", eventUid);
        return values;
    }

    public TaskStatus(Cursor cursor) {
        statusId = cursor.getLong(cursor.getColumnIndex("status_id"));
        taskId = cursor.getLong(cursor.getColumnIndex("task_event_id"));
        status = cursor.getInt(cursor.getColumnIndex("task_status"));
        taskDue = DateFormats.isoDateTimeFormat.parseDateTime(cursor.getString(cursor.getColumnIndex("task_due")));
        statusChanged = DateFormats.isoDateTimeFormat.parseDateTime(cursor.getString(cursor.getColumnIndex("status_changed")));
        fromCursor = true;
        eventUid = cursor.getString(cursor.getColumnIndex("task_event_UID"));
    }

    /**
     * Numeric entries must be boxed as Long, since each is cast to long; status is then narrowed
     * to int.
     */
    public TaskStatus(HashMap<String,Object> map) {
        statusId = (long) map.get("status_id");
        taskId = (long) map.get("task_id");
        status = new Long((long) map.get("status")).intValue();
        taskDue = DateFormats.compactDateTimeFormat.parseDateTime((String) map.get("task_due"));
        statusChanged = DateFormats.compactDateTimeFormat.parseDateTime((String) map.get("status_changed"));
        eventUid = (String) map.get("event_uid");
    }

    /**
     * Any status other than 0 or 1 makes both isCompleted and isPending return false.
     */
    public boolean isCompleted() {
        return status == 1;
    }

    public boolean isPending() {
        return status == 0;
    }
}
