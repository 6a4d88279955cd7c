/*
 * Models a dated event of one of several types, with its attached fields and, for tasks, a status.
 * Events come from a database cursor row, a backup map or the plain constructors. They go out as a
 * backup map or as ContentValues for the Events table. daysUntil counts whole calendar days to the
 * event date, and the describe methods and getColorRes turn that count and the type into display
 * strings and colours.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalririx.app.scheduler.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import app.scheduler.DateFormats;

public class Event{
	/**
	 * Type codes. getColorRes gives the reminder colour to any other value.
	 */
	public static final int TYPE_TASK = 0;
	public static final int TYPE_EXAM = 1;
	public static final int TYPE_FUNCTION = 2;
	public static final int TYPE_HOLIDAY = 3;

	public int id;
	public String eventUid;
	public String title;
	public int type;
	public DateTime date;
	/**
	 * Set only by the cursor constructor, always from Event_Timestamp, even when date comes from
	 * the occurrence column.
	 */
	public DateTime timestamp;
	public boolean recurring;
	public DateTime modified;
	public boolean pinned = false;

	public List<Field> fieldList = new ArrayList<>();

	public TaskStatus status;

	public Event(int id, String title, int type, DateTime date, DateTime modified)
	{
		this.id = id;
		this.title = title;
		this.type = type;
		this.date = date;
		this.modified = modified;
	}

	/**
	 * Returns the record of the first class-type field in fieldList, or null when there is none.
	 */
	public ClassRecord getClassRecord(){
		for(Field field : fieldList){
			if(field.type == Field.TYPE_CLASS)
				return field.classRecord;
		}
		return null;
	}

	/**
	 * Leaves out timestamp, fieldList and status. date and modified use the compact format that
	 * the map constructor parses.
	 */
	public HashMap<String, Object> toMap()
	{
		HashMap<String, Object> map = new HashMap<>();
		map.put("id", id);
		map.put("title", title);
		map.put("type", type);
		map.put("date", date.toString(DateFormats.compactDateTimeFormat));
		map.put("modified", modified.toString(DateFormats.compactDateTimeFormat));
		map.put("recurring", recurring);
		map.put("pinned", pinned);
		map.put("event_uid", eventUid);
		return map;
	}

	public int daysUntil(){
		// Both times are cut to midnight before subtracting, and the difference is divided by
		// 86,400,000 ms and rounded, so a 23- or 25-hour day still counts as one. An event
		// tomorrow at 18:00 gives 1, and one yesterday gives -1.
		return (int)Math.round(1f * (date.withTime(0,0,0,0).getMillis()- DateTime.now().withTime(0,0,0,0).getMillis())
				/ (TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS)));
	}

	public String describeDays(Context context){
		int days = daysUntil();
		if(days > 0) {
			// Returns text only: 1 gives the tomorrow string and any larger value the to-go
			// string, with no count.
			return context.getString(days == 1 ? R.string.events_daysTomorrow : R.string.events_daysToGo);
		} else if(days < 0){
			return context.getString(days == -1 ? R.string.events_daysYesterday : R.string.events_daysAgo);
		}
		return context.getString(R.string.events_daysToday);
	}

	public String describeDaysWithCount(Context context){
		int days = daysUntil();
		if(days > 0) {
			return days == 1 ? context.getString(R.string.events_daysTomorrow) : days + " " + context.getString(R.string.events_daysToGo);
		} else if(days < 0){
			return days == -1 ? context.getString(R.string.events_daysYesterday) : Math.abs(days) + " " + context.getString(R.string.events_daysAgo);
		}
		return context.getString(R.string.events_daysToday);
	}

	/**
	 * Returns 0 for events that are not tasks and for tasks without a status.
	 */
	public int getStatusCode() {
		if(this.type == TYPE_TASK && status != null)
			return status.status;
		return 0;
	}

	public int getColorRes() {switch(type) {
		case TYPE_TASK: return R.color.event_color_task;
		case TYPE_EXAM: return R.color.event_color_test;
		case TYPE_FUNCTION: return R.color.event_color_function;
		case TYPE_HOLIDAY: return R.color.event_color_holiday;
		default: return R.color.event_color_reminder;
	}}

	public Event(HashMap<String, Object> map)
	{
		id = Long.valueOf((long) map.get("id")).intValue();
		title = (String) map.get("title");
		type = Long.valueOf((long) map.get("type")).intValue();
		date = DateFormats.compactDateTimeFormat.parseDateTime((String) map.get("date"));
		modified = DateFormats.compactDateTimeFormat.parseDateTime((String) map.get("modified"));
		// A missing recurring entry counts as false. pinned, status and fieldList keep their
		// initial values in this constructor.
		recurring = map.get("recurring") != null && (boolean) map.get("recurring");
		eventUid = (String) map.get("event_uid");
	}

	/**
	 * Column values for the Events table. Dates use the ISO format that the cursor constructor
	 * parses.
	 */
	public ContentValues toContentValues()
	{
		ContentValues map = new ContentValues();
		map.put("Event_ID", id);
		map.put("Event_Name", title);
		map.put("Event_Type", type);
		map.put("Event_Timestamp",date.toString(DateFormats.isoDateTimeFormat));
		map.put("Event_Modified",modified.toString(DateFormats.isoDateTimeFormat));
		map.put("Event_Recurring", recurring);
		map.put("Event_Pinned", pinned);
		map.put("Event_UID", eventUid);
		return map;
	}

	public Event(Cursor cursor)
	{
		id = cursor.getInt( cursor.getColumnIndex( "Event_ID" ) );
		eventUid = cursor.getString( cursor.getColumnIndex( "Event_UID" ) );
		title = cursor.getString( cursor.getColumnIndex( "Event_Name" ) );
		type = cursor.getInt( cursor.getColumnIndex( "Event_Type" ) );

		String dateStr = cursor.getString( cursor.getColumnIndex( "Event_Modified" ) );
		// The occurrence date is used when the cursor has that column (getColumnIndex returns -1
		// when it does not); otherwise the stored timestamp is used.
		String occurDate = cursor.getColumnIndex("Event_Occurring_Date") != -1
				? cursor.getString(cursor.getColumnIndex("Event_Occurring_Date"))
				: cursor.getString( cursor.getColumnIndex( "Event_Timestamp" ) );
		timestamp = DateFormats.isoDateTimeFormat.parseDateTime(cursor.getString( cursor.getColumnIndex( "Event_Timestamp" ) ));
		recurring = cursor.getInt( cursor.getColumnIndex( "Event_Recurring" ) ) == 1;
		date = DateFormats.isoDateTimeFormat.parseDateTime( occurDate );
		modified = DateFormats.isoDateTimeFormat.parseDateTime( dateStr );
		pinned = cursor.getInt( cursor.getColumnIndex( "Event_Pinned" ) ) == 1;
		try{
			// If TaskStatus cannot be built from this row, the exception gives way to a status
			// with id -1, code 0 and both times set to the event date, so status is never null
			// after this constructor.
			status = new TaskStatus(cursor);
		} catch (Exception e){
			status = new TaskStatus(-1, id, 0, date, date);
		}
	}

	/**
	 * Leaves every field at its default, with date and modified null. toMap and toContentValues
	 * format both, so those need them set first.
	 */
	public Event()
	{

	}

	public void addFields(List<Field> fields)
	{
		fieldList.addAll(fields);
	}
}
