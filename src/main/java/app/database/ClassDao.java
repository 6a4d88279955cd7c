/*
 * Reads and writes rows of the Classes table through the shared SchedulerDatabaseHelper instance.
 * Inserts and updates store the numeric schedule id and also the Schedule2_UID value that
 * queryStringValue returns for it. Each getter returns a cursor already moved to its first row and
 * leaves closing it to the caller.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.scheduler2.SchedulerDatabaseHelper;

public class ClassDao {
    SchedulerDatabaseHelper helper;

    public ClassDao(Context context){
        helper = SchedulerDatabaseHelper.getInstance(context);
    }


    //creates class in database
    public int insertClass(int schedule_id, String name, String teacher, int icon, int colour, String note){

        SQLiteDatabase database = helper.reopenWritableDatabase();


        //create content value for class
        ContentValues classValue = new ContentValues();

        classValue.put("Class_ScheduleId", schedule_id);
        classValue.put("Class_Name", name);
        classValue.put("Class_Teacher", teacher);
        classValue.put("Class_Icon", icon);
        classValue.put("Class_Colour", colour);
        classValue.put("Class_Note", note);
        // A new UID is generated on each insert; updateClass never writes this column, so a class
        // keeps its UID for as long as the row exists.
        classValue.put("Class_UID",SchedulerDatabaseHelper.generateUid());
        String schUid=SchedulerDatabaseHelper.queryStringValue(database, "Schedule2", "Schedule2_Id", "Schedule2_UID", schedule_id);
        classValue.put("Class_Schedule_UID",schUid);

        //insert class into DB
        long id = database.insert("Classes", null, classValue);

        // SQLiteDatabase.insert returns -1 on failure, so the caller sees -1 after the cast to
        // int.
        return (int) id;

    }

    //deletes class from Database
    public void deleteClass(int id){

        SQLiteDatabase database = helper.reopenWritableDatabase();
        // The id is an int concatenated into the where clause, so it needs no quoting or bound
        // argument.
        database.delete("Classes","Class_ID="+id, null);
        // Unlike insertClass and updateClass, this method closes the database after writing.
        database.close();

    }


    //-----------------------------------------------------------------------------------------------
    /*
     *  Get methods
     */


    //Returns a cursor that contains ALL classes in database.
    public Cursor getAllClasses(){
        Cursor cursor = helper.openReadableDatabase().query("Classes",null,null,null,null,null,null);
        // On an empty table moveToFirst returns false and the cursor has no current row, so
        // callers should check getCount or the cursor position before reading.
        cursor.moveToFirst();
        return cursor;
    }


    public Cursor getClassById(int id){
        Cursor cursor = helper.openReadableDatabase().query("Classes",null,"Class_ID="+id,null,null,null,null);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getClassesByScheduleId(int id){
        // Selects by the numeric Class_ScheduleId, not by Class_Schedule_UID.
        Cursor cursor = helper.openReadableDatabase().query("Classes",null,"Class_ScheduleId="+id,null,null,null,null);
        cursor.moveToFirst();
        return cursor;
    }

    public void updateClass(int id, int schedule_id, String name, String teacher, int icon, int colour, String note){
        SQLiteDatabase db= helper.reopenWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("Class_ScheduleId",schedule_id);
        values.put("Class_Name",name);
        values.put("Class_Teacher",teacher);
        values.put("Class_Icon",icon);
        values.put("Class_Colour",colour);
        values.put("Class_Note",note);
        // The UID is fetched again because schedule_id may differ from the stored one, which keeps
        // Class_Schedule_UID in step with Class_ScheduleId.
        String schUid=SchedulerDatabaseHelper.queryStringValue(db, "Schedule2", "Schedule2_Id", "Schedule2_UID", schedule_id);
        values.put("Class_Schedule_UID",schUid);

        db.update("Classes", values, "Class_ID="+id, null);
    }



}
