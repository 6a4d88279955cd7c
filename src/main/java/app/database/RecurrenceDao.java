/*
 * Stores an event's recurrence in event_recurrence, keyed by the numeric event id and also
 * carrying the UID that queryStringValue returns for that event from Events.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Recurrence;
import app.scheduler2.SchedulerDatabaseHelper;

public class RecurrenceDao {

    private SchedulerDatabaseHelper helper;

    public RecurrenceDao(Context context) {
        helper = SchedulerDatabaseHelper.getInstance(context);
    }

    public long insertRecurrence(Recurrence recurrence) {
        ContentValues values = recurrence.toContentValues();
        // recurrence_id is removed so SQLite assigns the key; the new id is returned to the
        // caller.
        values.remove("recurrence_id");
        // Narrows the long eventId with a plain cast, which, unlike Math.toIntExact, does not
        // throw when the value is out of range.
        int eventId=(int)recurrence.eventId;
        SQLiteDatabase db=helper.reopenWritableDatabase();
        String uid= SchedulerDatabaseHelper.queryStringValue(db,  "Events", "Event_ID", "Event_UID", eventId);
        values.put("recurrence_event_UID",uid);
        // Returns -1 if the insert fails.
        return db.insert("event_recurrence", null, values);

    }

    public Cursor getRecurrenceByEventId(int eventId) {
        // Every recurrence row of the event is returned, with the cursor already on the first row.
        Cursor cursor = helper.openReadableDatabase().query("event_recurrence",null,"recurrence_event_id="+eventId,null,null,null,null,null);
        cursor.moveToFirst();
        return cursor;
    }

    public void deleteRecurrenceByEventId(int eventId) {
        helper.reopenWritableDatabase().delete("event_recurrence","recurrence_event_id="+eventId,null);
    }
}
