/*
 * Manages the Event_Fields rows that belong to an event. Insert and update both read
 * Field_Event_ID from the given values, look up that event's UID and store it in Field_Event_UID,
 * so callers must include the event id in every ContentValues they pass.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.scheduler2.SchedulerDatabaseHelper;

public class EventFieldDao {
    private SchedulerDatabaseHelper helper;

    public EventFieldDao(Context context) {
        helper = SchedulerDatabaseHelper.getInstance(context);
    }

    public long insertEventField(ContentValues values) {
        // The cast requires the value to be an Integer; if the key is missing, unboxing null
        // throws NullPointerException.
        int eventId = (Integer)values.get("Field_Event_ID");
        SQLiteDatabase db=helper.reopenWritableDatabase();
        String uid=SchedulerDatabaseHelper.queryStringValue(db,  "Events", "Event_ID", "Event_UID", eventId);
        values.put("Field_Event_UID",uid);
        // Returns the new row id, or -1 if the insert fails.
        return db.insert("Event_Fields", null, values);
    }

    public Cursor getEventFieldsByEventId(int eventId) {
        // This query overload also takes a limit, left null, so every field of the event is
        // returned.
        Cursor cursor = helper.openReadableDatabase().query("Event_Fields",null,"Field_Event_ID="+eventId,null,null,null,null,null);
        cursor.moveToFirst();
        return cursor;
    }

    public void updateEventField(int fieldId, ContentValues values) {
        SQLiteDatabase db=helper.reopenWritableDatabase();
        String uid=SchedulerDatabaseHelper.queryStringValue(db,  "Events", "Event_ID", "Event_UID", values.getAsInteger("Field_Event_ID"));
        values.put("Field_Event_UID",uid);
        db.update("Event_Fields", values, "Field_ID="+fieldId, null);

    }

    public void deleteEventField(int fieldId) {
        helper.reopenWritableDatabase().delete("Event_Fields","Field_ID="+fieldId,null);
    }

    public void deleteFieldsForEvent(int eventId) {
        helper.reopenWritableDatabase().delete("Event_Fields", "Field_Event_ID=" + eventId, null);
    }
}
