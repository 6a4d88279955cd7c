/*
 * Holds one notification and converts it to and from a database row (ContentValues/Cursor) and a
 * HashMap. The seven weekly repeat flags are kept twice: as the boolean array repeatDays and as
 * repeatsMask, a string of '0'/'1' in the same order. The mask is the form written to storage and
 * parsed back. It is built only in the constructors, so it reflects repeatDays as they were at
 * construction.
 */
package app.model;

import android.content.ContentValues;
import android.database.Cursor;

import app.scheduler.DateFormats;

import java.util.HashMap;

import org.joda.time.DateTime;

public class Notification2 {
    /**
     * Counts the set flags and returns true if there is at least one; an empty array gives false.
     */
    public boolean hasRepeats() {
        int val = 0;
        for(boolean b : repeatDays) {
            val += b ? 1 : 0;
        }
        return val > 0;
    }

    public int id;
    public int type;

    public DateTime timestamp;

    public int entityId;


    /**
     * The no-argument constructor leaves the mask empty and repeatDays null.
     */
    String repeatsMask = "";
    public boolean[] repeatDays;
    public boolean enabled;

    public Notification2(int id, int type, DateTime timestamp, int entityId, boolean[] repeatDays, boolean enabled) {
        // A null array becomes seven false flags, giving the mask 0000000.
        if(repeatDays == null) {
            repeatDays = new boolean[]{false, false, false, false, false, false, false};
        }

        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.entityId = entityId;
        this.repeatDays = repeatDays;
        this.enabled = enabled;
        for(boolean repeat : repeatDays) {
            repeatsMask += repeat ? "1" : "0";
        }
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("NotifId", id);
        values.put("NotifType", type);
        values.put("NotifEntityId", entityId);
        values.put("NotifTimestamp", timestamp.toString(DateFormats.compactDateTimeFormat));
        values.put("NotifRepeats", repeatsMask);
        // enabled is stored as a boolean; the Cursor constructor reads it back as true only when
        // the column holds 1.
        values.put("NotifEnabled", enabled);
        return values;
    }

    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("type", type);
        map.put("entity_id", entityId);
        map.put("timestamp", timestamp.toString(DateFormats.compactDateTimeFormat));
        map.put("repeats", repeatsMask);
        map.put("enabled", enabled);
        return map;
    }

    /**
     * Reads the cursor's current row. The mask must have at least seven characters, or charAt
     * throws.
     */
    public Notification2(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("NotifId"));
        type = cursor.getInt(cursor.getColumnIndex("NotifType"));
        entityId = cursor.getInt(cursor.getColumnIndex("NotifEntityId"));
        String timestampStr = cursor.getString(cursor.getColumnIndex("NotifTimestamp"));
        repeatsMask = cursor.getString(cursor.getColumnIndex("NotifRepeats"));
        enabled = cursor.getInt(cursor.getColumnIndex("NotifEnabled")) == 1;
        timestamp = DateFormats.compactDateTimeFormat.parseDateTime(timestampStr);
        repeatDays = new boolean[]{repeatsMask.charAt(0) == '1', repeatsMask.charAt(1) == '1', repeatsMask.charAt(2) == '1', repeatsMask.charAt(3) == '1', repeatsMask.charAt(4) == '1', repeatsMask.charAt(5) == '1', repeatsMask.charAt(6) == '1'};
    }

    /**
     * Expects numbers boxed as Long, the timestamp and mask as String, and enabled as Boolean; any
     * other type makes the cast throw ClassCastException.
     */
    public Notification2(HashMap<String,Object> map) {
        id = Long.valueOf((Long) map.get("id")).intValue();
        type = Long.valueOf((Long) map.get("type")).intValue();
        entityId = Long.valueOf((Long) map.get("entity_id")).intValue();
        timestamp = DateFormats.compactDateTimeFormat.parseDateTime((String) map.get("timestamp"));
        repeatsMask = (String) map.get("repeats");
        enabled = (Boolean) map.get("enabled");
        repeatDays = new boolean[]{repeatsMask.charAt(0) == '1', repeatsMask.charAt(1) == '1', repeatsMask.charAt(2) == '1', repeatsMask.charAt(3) == '1', repeatsMask.charAt(4) == '1', repeatsMask.charAt(5) == '1', repeatsMask.charAt(6) == '1'};
    }

    /**
     * All fields keep their Java defaults, including null timestamp and repeatDays.
     */
    public Notification2() {

    }
}
