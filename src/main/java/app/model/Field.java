/*
 * Represents one named value attached to an event, such as a class link or a task status. It
 * converts to a backup map and to ContentValues for a row, and is read back from a cursor row or a
 * map. The timestamp is kept as text in the compact date-time format in every form.
 */
package app.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;

import org.joda.time.DateTime;

import app.scheduler.DateFormats;

public class Field{
	/**
	 * Type codes: 5 for a class link, 7 for a task status. BackupData uses TYPE_STATUS to drop
	 * status fields and rebuild them from task statuses.
	 */
	public static final int TYPE_CLASS = 5;
	public static final int TYPE_STATUS = 7;

	public int id, type, eventId;
	public boolean removable;
	/**
	 * Not written by toMap or toContentValues, and not read back by either constructor; the same
	 * holds for saved and classRecord.
	 */
	public boolean deleted = false;
	// Set by the event editor when the field's name or value is blank; the field view shows it as an error.
	public boolean saved = false;
	public String eventUid;
	public DateTime timestamp;
	public String name, value;
	public ClassRecord classRecord;

	public Field(int id, int eventId, String name, String value, int type, DateTime timestamp, boolean removable)
	{
		this.id = id;
		this.eventId = eventId;
		this.name = name;
		this.value = value;
		this.type = type;
		this.removable = removable;
		this.timestamp = timestamp;
	}

	/**
	 * The keys here are the ones the map constructor reads back.
	 */
	public HashMap<String, Object> toMap()
	{
		HashMap<String, Object> map = new HashMap<>();
		map.put("id", id);
		map.put("event_id", eventId);
		map.put("name", name);
		map.put("value", value);
		map.put("type", type);
		map.put("removable", removable);
		map.put("event_uid", eventUid);
		map.put("timestamp", timestamp.toString(DateFormats.compactDateTimeFormat));
		return map;
	}

	public ContentValues toContentValues()
	{
		ContentValues map = new ContentValues();
		map.put("Field_ID", id);
		map.put("Field_Event_ID", eventId);
		map.put("Field_Name", name);
		map.put("Field_Value", value);
		map.put("Field_Type", type);
		map.put("Field_Event_UID", eventUid);
		// Uses the compact format, matching what the cursor constructor parses from
		// Field_Timestamp.
		map.put("Field_Timestamp",timestamp.toString(DateFormats.compactDateTimeFormat));
		map.put("Field_Removable", removable);
		return map;
	}

	public Field(Cursor cursor)
	{
		id = cursor.getInt( cursor.getColumnIndex( "Field_ID" ) );
		eventId = cursor.getInt( cursor.getColumnIndex( "Field_Event_ID" ) );
		name = cursor.getString( cursor.getColumnIndex( "Field_Name" ) );
		value = cursor.getString( cursor.getColumnIndex( "Field_Value" ) );
		type = cursor.getInt( cursor.getColumnIndex( "Field_Type" ) );
		// Only a stored 1 reads as removable; any other value gives false.
		removable = cursor.getInt( cursor.getColumnIndex( "Field_Removable" ) ) == 1;
		String timeStr = cursor.getString( cursor.getColumnIndex( "Field_Timestamp" ) );
		timestamp = DateFormats.compactDateTimeFormat.parseDateTime(timeStr);
		eventUid = cursor.getString( cursor.getColumnIndex( "Field_Event_UID" ) );
	}

	public Field(HashMap<String, Object> map)
	{
		// Numbers must be Long objects. removable must also be present as a Boolean, since
		// unboxing a missing value throws NullPointerException.
		id = Long.valueOf((long) map.get("id")).intValue();
		eventId = Long.valueOf((long) map.get("event_id")).intValue();
		name = (String) map.get("name");
		value = (String) map.get("value");
		type = Long.valueOf((long) map.get("type")).intValue();
		removable = (boolean) map.get("removable");
		timestamp = DateFormats.compactDateTimeFormat.parseDateTime((String) map.get("timestamp"));
		eventUid = (String) map.get("event_uid");
	}
}
