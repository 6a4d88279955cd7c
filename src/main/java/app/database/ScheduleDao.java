package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.model.TimetableSlot;
import app.scheduler2.SchedulerDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Read and write access to schedules, their timetables and timetable slots.
 */
public class ScheduleDao {
	SchedulerDatabaseHelper helper;
	
	public ScheduleDao(Context context){
		helper = SchedulerDatabaseHelper.getInstance(context);
	}
	
	
	
	//insert an empty schedule into database
	public int insertSchedule(String name, int weeks){
		
		SQLiteDatabase database = helper.reopenWritableDatabase();


		String uid= SchedulerDatabaseHelper.generateUid();
		ContentValues scheduleValue = new ContentValues();
		scheduleValue.put("Schedule2_Name", name);
		scheduleValue.put("Schedule2_Weeks", weeks);
		// A new schedule starts with start day 0 and no timetables; insertTimetable adds them.
		scheduleValue.put("Schedule2_StartDay", 0);
		scheduleValue.put("Schedule2_UID",uid);

		//insert into table and get inserted row id
		int rowId = (int) database.insert("Schedule2", null, scheduleValue);

		return rowId;
		
	}
	
	
	
	
	//insert a timetable slot into a timetable
	public int insertTimetableSlot(int type,int ttId,int duration,String startTime,int classId,String room){
		SQLiteDatabase database = helper.reopenWritableDatabase();
		ContentValues slotValues = new ContentValues();
		slotValues.put("TTSlot_type",type);
		slotValues.put("TTSlot_TTID", ttId);
		slotValues.put("TTSlot_duration", duration);
		slotValues.put("TTSlot_startTime", startTime);
		slotValues.put("TTSlot_classId",classId);
		slotValues.put("TTSlot_room", room);
		slotValues.put("TTSlot_UID",SchedulerDatabaseHelper.generateUid());
		// The UIDs of the timetable and class rows are copied at insert time, next to their ids.
		String tt_uid=SchedulerDatabaseHelper.queryStringValue(database, "Timetable", "Timetable_Id", "Timetable_UID", ttId);
		slotValues.put("TTSlot_TTUID",tt_uid);
		String class_uid=SchedulerDatabaseHelper.queryStringValue(database, "Classes", "Class_ID", "Class_UID", classId);
		slotValues.put("TTSlot_classUID",class_uid);
		int ttslotId = (int) database.insert("TTSlot", null, slotValues);
		return ttslotId;
		
	}
	
	
	//inserts an empty timetable into database with index and schedule id
	public int insertTimetable(int schedule_id, int index){
		
		SQLiteDatabase database= helper.reopenWritableDatabase();
		ContentValues timetableValue= new ContentValues();
		timetableValue.put("Timetable_SchId", schedule_id);
		timetableValue.put("Timetable_Index", index);
		// New timetables start enabled.
		timetableValue.put("Timetable_Enabled", 1);	//timetable enabled
		timetableValue.put("Timetable_UID",SchedulerDatabaseHelper.generateUid());
		String uid=SchedulerDatabaseHelper.queryStringValue(database, "Schedule2","Schedule2_Id","Schedule2_UID", schedule_id);
		timetableValue.put("Timetable_SchUID",uid);
		int ttId = (int) database.insert("Timetable", null, timetableValue);
		return ttId;
		
	}
	
	//delete from database include associated class sessions, timetables, and schedule
	public void deleteSchedule(int id){

		SQLiteDatabase database = helper.reopenWritableDatabase();

		//Cursor of schedule table from database
		Cursor scheduleCursor = database.query("Schedule2", new String[] {"Schedule2_Id"}, null, null, null, null, null);

		//look through schedule table and see if there's more than one row, if so, proceed, if not, don't run
		if(scheduleCursor.getCount()<2){
			scheduleCursor.close();
			Log.w("schedule_service", "deleteSchedule: CANNOT DELETE - ONLY SCHEDULE IN DB");
			return;
		}
		scheduleCursor.close();

		//cursor of timetables with schedule id
		Cursor timetableCursor = database.query("Timetable",new String[] {"Timetable_Id"} , "Timetable_SchId="+id, null, null, null, null);

		//look through timetable cursor, for each item
		timetableCursor.moveToFirst();
		// Slots are found through the schedule's timetable ids, so they must be deleted before the
		// Timetable rows that link them to the schedule.
		while(!timetableCursor.isAfterLast()){

			//delete slots with the timetable id of current iteration
			database.delete("TTSlot", "TTSlot_TTID=" + timetableCursor.getInt(timetableCursor.getColumnIndex("Timetable_Id")), null);

			timetableCursor.moveToNext();
		}
		timetableCursor.close();

		//delete timetables and classes with schedule id
		database.delete("Timetable", "Timetable_SchId="+id, null);
		// Classes of this schedule are removed along with its timetables.
		database.delete("Classes", "Class_ScheduleId="+id, null);

		//delete schedule record
		database.delete("Schedule2", "Schedule2_Id="+id, null);
	}
	
	
	//delete all ClassSessions of class_id
	public void deleteSlotsByClass(int id){
		SQLiteDatabase database = helper.reopenWritableDatabase();
		// Only type 0 slots are removed; slots of other types with the same class id stay.
		database.delete("TTSlot", "TTSlot_classId="+id+" AND TTSlot_type=0", null);
		database.close();
	}
	
	
	
	//deletes timetable slot of slot_id
	public void deleteSlot(int slot_id){
		SQLiteDatabase database = helper.reopenWritableDatabase();
		database.delete("TTSlot", "TTSlot_id="+slot_id, null);
		database.close();
	}
	
	
	//get flag of filled class for each day
	public Boolean[] getClassSlotFlags(int classId, int scheduleId){

		List<Boolean> ret=new ArrayList<>();
		//get all timetables related to schedule_id
		SQLiteDatabase database = helper.openReadableDatabase();
		Cursor timetableCursor = database.query("Timetable",new String[] {"Timetable_Id"}, "Timetable_SchId="+scheduleId,null, null, null, "Timetable_Index ASC");

        timetableCursor.moveToFirst();
        while (!timetableCursor.isAfterLast()) {

            //select ALL slots from timetable_id WHERE classId
            String query = "SELECT TTSlot_id FROM TTSlot WHERE TTSlot_TTID=" + timetableCursor.getInt(timetableCursor.getColumnIndex("Timetable_Id")) + " AND TTSlot_type=0 AND TTSlot_classId=" + classId;
            Cursor flagCursor = database.rawQuery(query, null);
            // A fresh cursor sits before the first row, so moveToNext lands on the first row. With
            // no rows, getInt throws and the catch records false.
            flagCursor.moveToNext();
            try {
                //if a slot row exists
                ret.add(flagCursor.getInt(flagCursor.getColumnIndex("TTSlot_id")) >= 0);
            }
            //no slot row found, meaning classid is not associated
            catch (Exception e) {
                ret.add(false);
            }

            flagCursor.close();
            timetableCursor.moveToNext();
        }
        timetableCursor.close();
        return ret.toArray(new Boolean[0]);

	}
	
	
	public boolean[] getWeekEnabledFlags(int scheduleId){
		boolean[] ret=new boolean[7];
		SQLiteDatabase database = helper.openReadableDatabase();
		// One row per weekday through Timetable_Index%7; for each group SQLite reports
		// Timetable_Enabled from one of its rows. Indices must be non-negative, because a negative
		// remainder would add an eighth group and overrun the array.
		String sql="SELECT Timetable_Enabled, Timetable_Index FROM Timetable WHERE Timetable_SchId="+scheduleId+" GROUP BY (Timetable_Index%7)";
		Cursor cursor = database.rawQuery(sql, null);
		int i=0;
		while(cursor.moveToNext()){
			boolean enabled=cursor.getInt(cursor.getColumnIndex("Timetable_Enabled"))>0;
			// Flags fill ret in cursor row order, and weekdays without a timetable leave the
			// trailing entries false.
			ret[i]=enabled;
			i++;
		}
		cursor.close();
		return ret;
	}
	
	
	//------------------------------------------------------------------------------------------------
	/*
     * Get methods
     */
	
	
	//Returns a cursor that contains ALL record in the schedule table in database.
	public Cursor getAllSchedules(){
		Cursor cursor = helper.openReadableDatabase().query("Schedule2",null,null,null,null,null,null);
		cursor.moveToFirst();
		return cursor;
	}


	public Cursor getScheduleById(int id){
		Cursor cursor = helper.openReadableDatabase().query("Schedule2",null,"Schedule2_Id="+id,null,null,null,null);
		cursor.moveToFirst();
		return cursor;
	}

	
	//returns the String of the most used room of the class selected
	public String getRoomForClass(int classId){	
		String room="";
		// Picks the most frequent room across the class's slots, and a tie goes to whichever room
		// SQLite returns first. An empty string comes back when the class has no slots.
		String query = "SELECT TTSlot_room FROM TTSlot WHERE TTSlot_classId="+classId+" GROUP BY TTSlot_room ORDER BY COUNT(TTSlot_id) DESC LIMIT 1";
		SQLiteDatabase database = helper.openReadableDatabase();
		Cursor cursor = database.rawQuery(query,null);
		if(cursor.getCount()>0){
		cursor.moveToFirst();
		room = cursor.getString(cursor.getColumnIndex("TTSlot_room"));}
		cursor.close();
		return room;
		}
	
	
	
	//get all slots by timetable id
	public Cursor getSlotsByTimetable(int ttId){

		Cursor cursor = helper.openReadableDatabase().query("TTSlot", null, "TTSlot_TTID="+ttId, null, null, null, "TTSlot_startTime ASC");
		cursor.moveToFirst();
		return cursor;
	}
	
	
	
	//gets all timetables associated with schedule id
	public Cursor getTimetablesForSchedule(int scheduleId){

		Cursor cursor = helper.openReadableDatabase().query("Timetable", null, "Timetable_SchId="+scheduleId, null, null, null, "Timetable_Index ASC");
		cursor.moveToFirst();
		return cursor;
	}
	
	
	
	
	public void renameSchedule(int scheduleId, String newName){

		SQLiteDatabase database = helper.reopenWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Schedule2_Name", newName);
		database.update("Schedule2", values, "Schedule2_Id="+scheduleId, null);
		
	}
	
	public void updateSlot(TimetableSlot slot){
		SQLiteDatabase database = helper.reopenWritableDatabase();
		ContentValues slotValues = new ContentValues();
		slotValues.put("TTSlot_type",slot.type);
		slotValues.put("TTSlot_TTID", slot.ttId);
		slotValues.put("TTSlot_duration", slot.duration);
		// TTUID and classUID are read again, so a slot moved to another timetable or class carries
		// the matching UIDs.
		slotValues.put("TTSlot_startTime", slot.formatTime(slot.startTime, false));
		slotValues.put("TTSlot_classId",slot.classId);
		slotValues.put("TTSlot_room", slot.room);
		slotValues.put("TTSlot_TTUID",SchedulerDatabaseHelper.queryStringValue(database, "Timetable", "Timetable_Id", "Timetable_UID", slot.ttId));
		slotValues.put("TTSlot_classUID",SchedulerDatabaseHelper.queryStringValue(database, "Classes", "Class_ID", "Class_UID", slot.classId));
		database.update("TTSlot", slotValues, "TTSlot_id="+slot.id, null);
		database.close();
	}

	//sets enabled status for a day (timetable_index) for a schedule with id
	public void setDayEnabled(boolean enabled,int dayIndex,int scheduleId){
		// dayIndex is matched against Timetable_Index%7, so for indices 0..13 a dayIndex of 1
		// updates rows 1 and 8.
		String sql="UPDATE Timetable SET Timetable_Enabled="+(enabled?1:0)+" WHERE Timetable_Index%7="+dayIndex+" AND Timetable_SchId="+scheduleId;
		helper.getWritableDatabase().execSQL(sql);
	}

	public void setScheduleStartDay(int startDay, int scheduleId) {
		String sql="UPDATE Schedule2 SET Schedule2_StartDay="+startDay+" WHERE Schedule2_Id="+scheduleId;
		helper.getWritableDatabase().execSQL(sql);
	}
}
