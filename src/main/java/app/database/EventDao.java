/*
 * Data access for events and their per-day task statuses, plus pinning, updating and deleting rows
 * in Events. New Events rows get a fresh UID, and each task_status row also stores the UID of the
 * event named by its task_event_id. saveTask chooses between insert and update from the
 * TaskStatus's fromCursor flag, and insertTaskStatus sets that flag, so a status saved twice is
 * inserted once and updated after that. Query methods return cursors moved to their first row;
 * countEvents closes its own.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.EventQuery;
import app.model.TaskStatus;
import app.scheduler2.SchedulerDatabaseHelper;
import app.scheduler.DateFormats;

import org.joda.time.DateTime;

public class EventDao {
    private SchedulerDatabaseHelper helper;

    public EventDao(Context context) {
        helper = SchedulerDatabaseHelper.getInstance(context);
    }

    public long insertEvent(ContentValues eventValue) {
        // The caller's ContentValues is modified here: it gains Event_UID.
        eventValue.put("Event_UID", SchedulerDatabaseHelper.generateUid());
        return helper.reopenWritableDatabase().insert("Events", null, eventValue);
    }

    public void insertTaskStatus(TaskStatus taskStatus ) {
        ContentValues values = taskStatus.toContentValues();
        // status_id is removed so SQLite assigns the key on insert; the new id is read back below.
        values.remove("status_id");
        // The cast needs task_event_id to hold a Long; toIntExact throws ArithmeticException if
        // the value does not fit in an int.
        int eventId=Math.toIntExact((long)values.get("task_event_id"));
        SQLiteDatabase db=helper.reopenWritableDatabase();
        String uid = SchedulerDatabaseHelper.queryStringValue(db, "Events", "Event_ID", "Event_UID", eventId);
        values.put("task_event_UID",uid);
        // statusId becomes -1 if the insert fails.
        taskStatus.statusId = db.insert("task_status", null, values);
        // Marks the status as stored under its new id, so the next saveTask updates the row instead of inserting
        // again.
        taskStatus.fromCursor=true;
        taskStatus.eventUid=uid;
    }

    public Cursor getEventById(int eventId) {
        Cursor cursor = helper.openReadableDatabase().query("Events",null,"Event_ID="+eventId,null,null,null,null);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor queryEvents(EventQuery eventQuery,boolean loop){

        // The false argument turns the count flag off; loop is passed through unchanged.
        String sql=eventQuery.buildQuery(false,loop);

        Cursor cursor = helper.openReadableDatabase().rawQuery(sql, null);
        cursor.moveToFirst();

        return cursor;

    }

    public int countEvents(EventQuery eventQuery){

        String sql=eventQuery.buildQuery(true,false);

        Cursor cursor = helper.openReadableDatabase().rawQuery(sql, null);
        cursor.moveToFirst();

        // Returns the number of rows the query yields, built with the count flag and with
        // loop set to false.
        int count = cursor.getCount();
        cursor.close();
        return count;

    }

    public Cursor getTaskStatusForDay(int eventId, DateTime day) {
        // Wrapping both sides in SQLite's Date() compares calendar days only, so a task_due at any
        // time on the given day matches.
        String sql = "task_event_id=" + eventId + " AND Date(task_due)=Date('" + day.toString(DateFormats.isoDateFormat) + "')";
        Cursor cursor = helper.openReadableDatabase().query("task_status", null, sql, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    public void setEventPinned(int eventId,boolean pinned){
        ContentValues values=new ContentValues();
        // The boolean is stored as the integer 1 or 0.
        values.put("Event_Pinned",pinned?1:0);
        helper.reopenWritableDatabase().update("Events",values,"Event_ID="+eventId,null);
    }


    public void saveTask(TaskStatus taskStatus) {
        // fromCursor false means no row exists yet, so the status is inserted; otherwise the
        // row named by statusId is updated.
        if (!taskStatus.fromCursor)
            insertTaskStatus(taskStatus);
        else {
            ContentValues values;
            SQLiteDatabase db=helper.reopenWritableDatabase();
            values = taskStatus.toContentValues();
            // The event UID is looked up on every update as well, so task_event_UID follows any
            // change to task_event_id.
            String uid = SchedulerDatabaseHelper.queryStringValue(db, "Events", "Event_ID", "Event_UID", Math.toIntExact((long) values.get("task_event_id")));
            values.put("task_event_UID", uid);
            taskStatus.eventUid = uid;
            db.update("task_status", values, "status_id=" + taskStatus.statusId, null);
        }
    }

    public void deleteEvent(int eventId) {
        // Only the Events row is deleted; its task statuses, fields and recurrence are removed by
        // the other Dao methods.
        helper.getWritableDatabase().delete("Events","Event_ID="+eventId,null);
    }

    public void deleteTaskStatus(TaskStatus taskStatus) {
        // The status id is passed as a bound argument here, not concatenated into the clause.
        helper.reopenWritableDatabase().delete("task_status","status_id=?",new String[]{String.valueOf(taskStatus.statusId)});
    }

    public void deleteTaskStatusByEventId(int eventId) {
       helper.reopenWritableDatabase().delete("task_status","task_event_id="+eventId,null);
    }

    public void updateEvent(int eventId, ContentValues values) {
        helper.reopenWritableDatabase().update("Events",values,"Event_ID="+eventId,null);
    }
}
