/*
 * Opens and versions the app's SQLite database through SQLiteOpenHelper, held as one lazily
 * created instance. A fresh install gets the full current schema and default settings from
 * onCreate. An older file goes through upgradeDatabase, whose switch enters at the step after the
 * stored version and falls through every later step, calling migrateOldTimetable and
 * copyClassRoomsToSlots along the way. onUpgrade sets the shared upgradePending flag, which stays
 * set until completePostUpgrade records the version. Further helpers insert settings, read one
 * column value by id, make 32-character hex UIDs and copy the database file out to a content Uri.
 */
package app.scheduler2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.model.Field;
import app.model.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * Database handler that manages database create/upgrade and provides methods to interact with it
 */

public class SchedulerDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for files at a lower version. The highest
     * case in upgradeDatabase is 25, so the two have to move together.
     */
    static final int DATABASE_VERSION = 25;
    private static final String DATABASE_NAME = "Scheduler_data";

    /**
     * Set by onUpgrade and cleared by completePostUpgrade. It is static, so it reflects the last
     * upgrade seen by any instance in this process.
     */
    public static boolean upgradePending = false;

    /**
     * Name given to the schedule that migrateOldTimetable builds from the old Schedule table.
     */
    public static String defaultScheduleName = "Timetable 1";

    /**
     * Directory of the database file with a trailing slash, filled in by the constructor.
     * exportDatabase appends DATABASE_NAME to it to find the file.
     */
    public static String databasePath = "";

    /**
     * Context kept by the constructor and used by completePostUpgrade to reach DbVersionStore.
     */
    static Context appContext;
    static SchedulerDatabaseHelper instance;

    /**
     * Column names of the legacy Schedule table, in the order onCreate declares them.
     */
    public static final String[] scheduleColumns = {"Schedule_ID","Schedule_Day","Schedule_Index","Schedule_Type","Schedule_Class_ID","Schedule_Duration"};
    /**
     * Column names of the Events table as laid out by the version 1 to 4 step, before the
     * version-17 step replaced Event_Date, Event_Done and Event_DateNum with timestamp columns.
     */
    public static final String[] eventColumns = {"Event_ID","Event_Name","Event_Type","Event_Date","Event_Done","Event_DateNum"};
    /**
     * Private, so getInstance is the only way in. The parent directory of the named database
     * becomes databasePath with a slash added, and the context is stored in the static appContext.
     */
    private SchedulerDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        databasePath = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
        appContext = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs on each open of this helper's database, after any onCreate or onUpgrade. It turns
        // foreign key enforcement off, so the REFERENCES clauses in the table definitions are not
        // checked on insert, update or delete.
        db.setForeignKeyConstraintsEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the version-25 layout in one go, so no upgrade step runs for a new install. A
        // schema change has to be made both here and as a new case in upgradeDatabase. The UID
        // text columns link rows across tables alongside the integer ids.
        String CREATE_Classes_TABLE = "CREATE TABLE Classes (Class_ID integer primary key AUTOINCREMENT, Class_Name text, Class_Teacher text, Class_Colour int, Class_Icon int, Class_Note text, Class_UID text, Class_Schedule_UID text, Class_ScheduleId int)";
        db.execSQL(CREATE_Classes_TABLE);
        String CREATE_Schedule_TABLE = "CREATE TABLE Schedule (Schedule_ID integer primary key, Schedule_Day int, Schedule_Index int, Schedule_Type int," +
                "Schedule_Class_ID int, Schedule_Duration int,  FOREIGN KEY(Schedule_Class_ID) REFERENCES Classes(Class_ID))";
        db.execSQL(CREATE_Schedule_TABLE);
        String CREATE_Events_TABLE = "CREATE TABLE Events (Event_ID integer primary key AUTOINCREMENT, Event_Name text, Event_Type text, Event_Modified text, Event_Timestamp text," +
                "Event_Pinned INTEGER DEFAULT 0,Event_UID text, Event_Recurring INTEGER DEFAULT 0)";
        db.execSQL(CREATE_Events_TABLE);
        String CREATE_Event_Fields_TABLE = "CREATE TABLE Event_Fields (Field_ID integer primary key AUTOINCREMENT, Field_Event_ID int, Field_Name text, Field_Value text, Field_Type int, Field_Removable int, Field_Timestamp text, Field_Event_UID text," +
                "  FOREIGN KEY(Field_Event_ID) REFERENCES Events(Event_ID))";
        db.execSQL(CREATE_Event_Fields_TABLE);
        String CREATE_Recurrence_TABLE = "CREATE TABLE event_recurrence (recurrence_id INTEGER PRIMARY KEY AUTOINCREMENT, recurrence_event_id INTEGER, recurrence_start DATETIME, recurrence_event_UID text, recurrence_days INTEGER DEFAULT 0, recurrence_months INTEGER DEFAULT 0, " +
                "FOREIGN KEY(recurrence_event_id) REFERENCES Events(Event_ID))";
        db.execSQL(CREATE_Recurrence_TABLE);
        String CREATE_Status_TABLE = "CREATE TABLE task_status (status_id integer primary key AUTOINCREMENT, task_event_id integer, task_status integer, task_due DATETIME, task_event_UID text, status_changed DATETIME)";
        db.execSQL(CREATE_Status_TABLE);

        String CREATE_Notifications_Table = "CREATE TABLE Notifications(NotifId integer primary key AUTOINCREMENT, NotifType integer, NotifTimestamp text, NotifEntityId integer, NotifEnabled integer, NotifRepeats text)";
        db.execSQL(CREATE_Notifications_Table);

        // Settings_Name is the primary key, so insertSetting cannot add a second row for the same
        // key, and migrateOldTimetable uses replace to overwrite one.
        String CREATE_Settings_TABLE = "CREATE TABLE Settings (Settings_Name text primary key, Settings_Value text)";
        db.execSQL(CREATE_Settings_TABLE);

        String CREATE_Schedule2_TABLE = "CREATE TABLE Schedule2 (Schedule2_Id integer primary key AUTOINCREMENT, Schedule2_Name text, Schedule2_Weeks integer, Schedule2_UID text, Schedule2_StartDay integer DEFAULT 0)";
        db.execSQL(CREATE_Schedule2_TABLE);

        // SchUID: The UID of the schedule this timetable belongs to.
        String CREATE_Timetable_TABLE = "CREATE TABLE Timetable (Timetable_Id integer primary key AUTOINCREMENT, Timetable_SchId integer, Timetable_Index integer DEFAULT 1, " +
                "Timetable_UID text, Timetable_SchUID text, Timetable_Enabled integer)";
        db.execSQL(CREATE_Timetable_TABLE);

        // TTUID: The UID of the timetable this slot belongs to.
        String CREATE_TTSlot_TABLE = "CREATE TABLE TTSlot (TTSlot_id integer primary key AUTOINCREMENT, TTSlot_type integer, TTSlot_TTID integer, TTSlot_classId integer, TTSlot_room text, TTSlot_duration integer, " +
                "TTSlot_UID text, TTSlot_TTUID text, TTSlot_classUID text, TTSlot_startTime text)";
        db.execSQL(CREATE_TTSlot_TABLE);

        // Defaults go through the db handed to onCreate, because calling getWritableDatabase while
        // the helper is still opening is refused.
        insertDefaultSettings(db);
    }

    /**
     * Upgrade the database. Sets up the environment for new data/tables/columns etc. and stores necessary data from previous DB in memory to then insert into the new DB
     *
     * @param db         The DB to upgrade
     * @param oldVersion The old version the db was at
     * @param newVersion New version to upgrade to
     * @return The upgraded database
     */
    public SQLiteDatabase upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Equal versions mean there is nothing to do. Otherwise the switch enters at oldVersion +
        // 1 and, with no break before case 25, runs every later step in order. For example,
        // oldVersion 21 runs cases 22, 23, 24 and 25. A value above 25 reaches default and changes
        // nothing. newVersion is used only in the equality test.
        if (oldVersion == newVersion) return db;
        // Case N holds the work that brings a version N-1 file to version N. Steps that open their
        // own transaction are nested inside the one SQLiteOpenHelper wraps around onUpgrade. On
        // Android, ending a nested transaction without setTransactionSuccessful marks the outer
        // one as failed, so the whole upgrade, version change included, is rolled back when the
        // helper ends it.
        switch (oldVersion + 1) {
            case 1:
            case 2:
            case 3:
            case 4:
                // SQLite's ALTER TABLE cannot change a column's type, so each table is rebuilt:
                // rename the old one, create the new layout, copy rows across by column name
                // keeping their ids, then drop the renamed copy. Here Class_Colour becomes text.
                db.execSQL("ALTER TABLE Classes RENAME TO temp_Classes");
                String CREATE_Classes_TABLE = "CREATE TABLE Classes (Class_ID integer primary key AUTOINCREMENT, Class_Name text, Class_Teacher text, Class_Colour text, Class_Icon int)";
                db.execSQL(CREATE_Classes_TABLE);
                db.execSQL("INSERT INTO Classes (Class_ID, Class_Name, Class_Teacher, Class_Colour, Class_Icon) SELECT Class_ID, Class_Name, Class_Teacher, Class_Colour, Class_Icon FROM temp_Classes");
                db.execSQL("DROP TABLE temp_Classes");

                db.execSQL("ALTER TABLE Events RENAME TO temp_Events");
                String CREATE_Events_TABLE = "CREATE TABLE Events (Event_ID integer primary key AUTOINCREMENT, Event_Name text, Event_Type text, Event_Date text, Event_Done int, Event_DateNum text)";
                db.execSQL(CREATE_Events_TABLE);
                db.execSQL("INSERT INTO Events (Event_ID, Event_Name, Event_Type, Event_Date, Event_Done, Event_DateNum) SELECT Event_ID, Event_Name, Event_Type, Event_Date, Event_Done, Event_DateNum FROM temp_Events");
                db.execSQL("DROP TABLE temp_Events");

                db.execSQL("ALTER TABLE Event_Fields RENAME TO temp_Event_Fields");
                String CREATE_Event_Fields_TABLE = "CREATE TABLE Event_Fields (Field_ID integer primary key AUTOINCREMENT, Field_Event_ID int, Field_Name text, " +
                        "Field_Value text, Field_Hint text, Field_Type int, Field_Removable int,  FOREIGN KEY(Field_Event_ID) REFERENCES Events(Event_ID))";
                db.execSQL(CREATE_Event_Fields_TABLE);
                db.execSQL("INSERT INTO Event_Fields (Field_ID, Field_Event_ID, Field_Name, Field_Value, Field_Hint, Field_Type, Field_Removable) SELECT Field_ID, Field_Event_ID, Field_Name, Field_Value, Field_Hint, Field_Type, Field_Removable FROM temp_Event_Fields");
                db.execSQL("DROP TABLE temp_Event_Fields");

                // Create Event_Notifications_Table
                String CREATE_Event_Notifications_Table = "CREATE TABLE Event_Notifications (Notification_ID integer primary key AUTOINCREMENT, Notification_Event_ID int, Notification_Date text, Notification_Time text,  FOREIGN KEY(Notification_Event_ID) REFERENCES Events(Event_ID))";
                db.execSQL(CREATE_Event_Notifications_Table);

                // insertSetting returns -1 instead of overwriting when a key already exists, so a
                // value already stored is kept.
                insertSetting("enable_event_notifications", "0", db);
                insertSetting("event_notifications_time", new Settings().eventNotificationsTimeText, db);
                insertSetting("event_notifications_advance_days", "0", db);

            case 5:
                // Add column Class_Room_No to Classes table
                try{
                    // Wrapped in a try so that an existing column is only logged, and the
                    // fall-through goes on to the next step.
                    db.execSQL("ALTER TABLE Classes ADD COLUMN Class_Room_No TEXT DEFAULT ''");}catch (Exception e){Log.d("DBManager", "updateDatabase: Probably the Class_Room_No column already existed, and we tried to add it.");}
            case 6:
                // Create Schedule2 table.
                db.beginTransaction();
                try{
                    String CREATE_Schedule2_TABLE = "CREATE TABLE Schedule2 (Schedule2_Id integer primary key AUTOINCREMENT, Schedule2_Name text, Schedule2_Weeks integer)";
                    db.execSQL(CREATE_Schedule2_TABLE);

                    // Index: This is the day of the week to which this timetable corresponds
                    String CREATE_Timetable_TABLE = "CREATE TABLE Timetable (Timetable_Id integer primary key AUTOINCREMENT, Timetable_SchId integer, Timetable_Index integer)";
                    db.execSQL(CREATE_Timetable_TABLE);

                    // Type: (0 = class, 1 = other)
                    // classID: The ID of the class to occupy this slot, valid only if type == 0
                    String CREATE_TTSlot_TABLE = "CREATE TABLE TTSlot (TTSlot_id integer primary key AUTOINCREMENT, TTSlot_type integer, TTSlot_TTID integer, TTSlot_classId integer, " +
                            "TTSlot_duration integer, TTSlot_startTime text)";
                    db.execSQL(CREATE_TTSlot_TABLE);

                    db.setTransactionSuccessful();
                }catch(SQLException e){}
                db.endTransaction();
            case 7:
                // Add column Class_ScheduleId to Classes table.
                try{
                    db.execSQL("ALTER TABLE Classes ADD COLUMN Class_ScheduleId INTEGER");}catch (Exception e){
                    Log.d("DBManager", "updateDatabase: Probably the Class_ScheduleId column already existed, and we tried to add it.");}
            case 8:
                // Move to the new table; the old table is deleted in the same transaction
                migrateOldTimetable(db);
            case 9:
                // Add column to TTSlot to store room no
                db.execSQL("ALTER TABLE TTSlot ADD COLUMN TTSlot_room TEXT");
                // Copy room no data for classes to their corresponding tts slot.
                copyClassRoomsToSlots(db);
            case 10:
                // Add column notes to Class table.
                db.execSQL("ALTER TABLE Classes ADD COLUMN Class_Note TEXT");
            case 11:
                // Reset the AppTheme setting to 0.
                db.execSQL("UPDATE Settings SET Settings_Value=0 WHERE Settings_Name='AppTheme'");
            case 12:
                // Add "enabled" field to Timetable item
                db.execSQL("ALTER TABLE Timetable ADD COLUMN Timetable_Enabled INTEGER DEFAULT 1");
                // Set all Timetables to be enabled
                db.execSQL("UPDATE Timetable SET Timetable_Enabled=1");
            case 13:
                // Add first day of week to schedule
                db.execSQL("ALTER TABLE Schedule2 ADD COLUMN Schedule2_StartDay INTEGER DEFAULT 0");
                db.execSQL("UPDATE Schedule2 SET Schedule2_StartDay=0");
            case 14:
                // Add auto change week setting with value set to disabled.
                insertSetting("auto_switch_week", "0", db);
            case 15:
                // Add live timetable indicator setting with value set to enabled.
                insertSetting("live_timetable_indicator", "1", db);
            case 16:
                // Add live timetable indicator minute offset setting with default value set to 30.
                insertSetting("live_timetable_indicator_minutes_offset", "30", db);
            case 17:
                // Add notifications table and migrate data from event_notifications
                db.beginTransaction();
                try{
                    // Build a status field for each event of type 0, dated from its Event_DateNum.
                    List<Field> dateFieldsForTypeDoneEvents = new ArrayList<>();
                    // Reads every event of type 0 before the Events table is rebuilt below,
                    // because the rebuild drops Event_Done and Event_DateNum. The values are kept
                    // in memory as Field objects and written back once the new Event_Fields table
                    // exists.
                    Cursor typeDoneEventsCursor = db.query("Events",null,"Event_Type=0",null,null,null,null);
                    typeDoneEventsCursor.moveToFirst();
                    while (!typeDoneEventsCursor.isAfterLast()){
                        int eventId = typeDoneEventsCursor.getInt(typeDoneEventsCursor.getColumnIndex("Event_ID"));
                        int status;
                        int eventDone = typeDoneEventsCursor.getInt(typeDoneEventsCursor.getColumnIndex("Event_Done"));
                        // Any non-zero Event_Done maps to status 1, and zero maps to 0.
                        status = eventDone==0? 0 : 1;
                        // Format of event_DateNum: yyyyMMdd
                        String eventDateNum = typeDoneEventsCursor.getString(typeDoneEventsCursor.getColumnIndex("Event_DateNum"));
                        // Event_DateNum is cut by character position: substring(0,4) is the year,
                        // (4,6) the month and (6,8) the day, with the time set to 08:00. A value
                        // shorter than eight characters or not numeric throws an exception that is
                        // not an SQLException, so this block's catch does not take it.
                        DateTime fakeDueDate = new DateTime()
                                .withYear(Integer.parseInt(eventDateNum.substring(0,4)))
                                .withMonthOfYear(Integer.parseInt(eventDateNum.substring(4,6)))
                                .withDayOfMonth(Integer.parseInt(eventDateNum.substring(6,8)))
                                .withHourOfDay(8)
                                .withMinuteOfHour(0);
                        dateFieldsForTypeDoneEvents.add(new Field(-1, eventId, "Status", String.valueOf(status), Field.TYPE_STATUS, fakeDueDate,false));
                        typeDoneEventsCursor.moveToNext();
                    }
                    typeDoneEventsCursor.close();

                    // Drop default date from events table
                    db.execSQL("ALTER TABLE Events RENAME TO temp_Events");
                    // The new Events layout has no done flag or date. The copy below fills both
                    // Event_Timestamp and Event_Modified with Event_DateNum plus '0000', so
                    // yyyyMMdd becomes yyyyMMdd0000, a midnight timestamp in yyyyMMddHHmm form.
                    CREATE_Events_TABLE = "CREATE TABLE Events (Event_ID integer primary key AUTOINCREMENT, Event_Name text, Event_Type text, Event_Modified text, Event_Timestamp text)";
                    db.execSQL(CREATE_Events_TABLE);
                    // Copy saved date to get last modified
                    db.execSQL("INSERT INTO Events (Event_ID, Event_Name, Event_Type, Event_Timestamp, Event_Modified) " +
                            "SELECT Event_ID, Event_Name, Event_Type, Event_DateNum|| '0000', Event_DateNum|| '0000' FROM temp_Events");
                    db.execSQL("DROP TABLE temp_Events");

                    // Drop default date from event fields. Now we have event created date in events
                    db.execSQL("ALTER TABLE Event_Fields RENAME TO temp_Event_Fields");
                    // Field_Hint is left out of the new layout. The copy stamps every field with
                    // the current time as yyyyMMddHHmm through strftime.
                    CREATE_Event_Fields_TABLE =
                            "CREATE TABLE Event_Fields (Field_ID integer primary key AUTOINCREMENT, Field_Event_ID integer, Field_Name text, " +
                                    "Field_Value text, Field_Type integer, Field_Removable integer, Field_Timestamp text," +
                                    "  FOREIGN KEY(Field_Event_ID) REFERENCES Events(Event_ID))";
                    db.execSQL(CREATE_Event_Fields_TABLE);
                    // Copy saved date to get last modified
                    db.execSQL("INSERT INTO Event_Fields (Field_ID, Field_Event_ID, Field_Name, Field_Value, Field_Type, Field_Removable, Field_Timestamp) " +
                            "SELECT Field_ID, Field_Event_ID, Field_Name, Field_Value, Field_Type, Field_Removable, strftime('%Y%m%d%H%M', 'now') FROM temp_Event_Fields");
                    db.execSQL("DROP TABLE temp_Event_Fields");

                    // Insert the new date field into the event
                    for (Field field: dateFieldsForTypeDoneEvents){
                        // Field_ID is removed so AUTOINCREMENT assigns a new id. Field_Event_UID
                        // is removed because the table built above has no such column until the
                        // version-25 step adds it.
                        ContentValues dateFieldCv = field.toContentValues();
                        dateFieldCv.remove("Field_ID");
                        dateFieldCv.remove("Field_Event_UID");
                        db.insert("Event_Fields", null, dateFieldCv);
                    }

                    // Copy data from Event_Notifications. Notification_Date (dd/MM/yyyy) and Notification_Time (HH:mm) are joined into a yyyyMMddHHmm timestamp
                    String CREATE_Notifications_Table = "CREATE TABLE Notifications(NotifId integer primary key AUTOINCREMENT, NotifType integer, NotifTimestamp text, NotifEntityId integer, NotifEnabled integer, NotifRepeats text)";
                    db.execSQL(CREATE_Notifications_Table);
                    // The timestamp is pieced together with substr. From dd/MM/yyyy, start 7
                    // length 4 gives yyyy and start 4 length 2 gives MM. Start 0 length 3 yields
                    // only the first two characters, because SQLite counts the position before the
                    // first character toward the length, so it gives dd. From HH:mm the same calls
                    // give HH and mm. Every migrated row keeps its old id and gets type 1, enabled
                    // 1 and repeats '0000000'.
                    String insertSql = "INSERT INTO Notifications(NotifId, NotifType, NotifTimestamp, NotifEntityId, NotifEnabled, NotifRepeats) " +
                            "SELECT Notification_ID, '1', " + String.format("substr(%1$s, 7,4) || substr(%1$s, 4,2) || substr(%1$s,0,3) || substr(%2$s,0,3) || substr(%2$s,4,2)", "Notification_Date", "Notification_Time")+
                            ", Notification_Event_ID, '1', '0000000'  FROM Event_Notifications";
                    db.execSQL(insertSql);
                    // Dropped inside the same transaction, so a failed copy leaves
                    // Event_Notifications in place.
                    db.execSQL("DROP TABLE Event_Notifications");
                    db.setTransactionSuccessful();
                }catch(SQLException e){}
                db.endTransaction();
            case 18:
                // Change fields of type 4 to type 0.
                db.execSQL("UPDATE Event_Fields SET Field_Type=0 WHERE Field_Type=4");
            case 19:
                // Add classes alarm settings to the db
                insertSetting("classes_alarm", "1", db);
                insertSetting("classes_alarm_interrupt", "1", db);
                insertSetting("classes_alarm_offset", "5", db);
            case 20:
                // Reset status fields (type 7) holding value 2 to 0.
                db.execSQL("UPDATE Event_Fields SET Field_Value=0 WHERE Field_Type=7 AND Field_Value=2");
            case 21:
                // New table for recurring events.
                db.beginTransaction();
                try{
                    // recurrence_event_UID is not in this layout; the version-25 step adds it.
                    db.execSQL("CREATE TABLE event_recurrence (recurrence_id INTEGER PRIMARY KEY AUTOINCREMENT, recurrence_event_id INTEGER, recurrence_start DATETIME, " +
                            "recurrence_days INTEGER DEFAULT 0, recurrence_months INTEGER DEFAULT 0, FOREIGN KEY(recurrence_event_id) REFERENCES Events(Event_ID))");

                    // Add Event_Recurring flag to Events table.
                    db.execSQL("ALTER TABLE Events ADD COLUMN Event_Recurring INTEGER DEFAULT 0");

                    // Convert dates to yyyy-MM-dd HH:mm:ss strings
                    db.execSQL("UPDATE Events set Event_Modified = (substr(Event_Modified,1,4)||'-'||substr(Event_Modified,5,2)||'-'||substr(Event_Modified,7,2)||' '||substr(Event_Modified,9,2)||':'||substr(Event_Modified,11,2)||':00');");
                    db.execSQL("UPDATE Events set Event_Timestamp = (substr(Event_Timestamp,1,4)||'-'||substr(Event_Timestamp,5,2)||'-'||substr(Event_Timestamp,7,2)||' '||substr(Event_Timestamp,9,2)||':'||substr(Event_Timestamp,11,2)||':00');");
                    db.setTransactionSuccessful();
                }catch (SQLException e){}
                db.endTransaction();
            case 22:
                // New table for storing task status.
                // Copy the status field of existing tasks into this table.
                db.beginTransaction();
                try{
                    String CREATE_Status_TABLE = "CREATE TABLE task_status (status_id integer primary key AUTOINCREMENT, task_event_id integer, task_status integer, task_due DATETIME, status_changed DATETIME)";
                    db.execSQL(CREATE_Status_TABLE);
                    // Each status field (type 7) becomes one row. task_status takes the field
                    // value, task_due takes the owning event's Event_Timestamp, already converted
                    // by the version-21 step, and status_changed takes Field_Timestamp converted
                    // the same way. The Event_Fields rows are left where they are.
                    db.execSQL("INSERT INTO task_status(task_event_id, task_status, task_due, status_changed) SELECT Field_Event_ID, Field_Value, (SELECT Event_Timestamp From Events where Event_ID=Field_Event_ID), (substr(Field_Timestamp,1,4)||'-'||substr(Field_Timestamp,5,2)||'-'||substr(Field_Timestamp,7,2)||' '||substr(Field_Timestamp,9,2)||':'||substr(Field_Timestamp,11,2)||':00') from Event_Fields WHERE Field_Type=7");
                    db.setTransactionSuccessful();
                }catch (SQLException e){}
                db.endTransaction();
            case 23:
                // column for flagging an event pinned.
                db.execSQL("ALTER TABLE Events ADD COLUMN Event_Pinned INTEGER DEFAULT 0");
            case 24:
                // Recreate the Settings table with a non-null primary key.
                db.beginTransaction();
                try{
                    // SQLite allows NULL in a primary key that is not INTEGER PRIMARY KEY unless
                    // NOT NULL is declared, so the table is rebuilt with that constraint. A row
                    // with a NULL name makes the copy fail; the error is logged and the rebuild is
                    // rolled back, keeping the old Settings table.
                    String sql2 = "CREATE TABLE Settings_TEMP (Settings_Name text primary key not null, Settings_Value text)";
                    db.execSQL(sql2);

                    String statement = "INSERT INTO Settings_TEMP SELECT Settings_Name, Settings_Value FROM Settings";
                    db.execSQL(statement);

                    String drop = "DROP TABLE Settings";
                    db.execSQL(drop);

                    String alter = "ALTER TABLE Settings_TEMP RENAME TO Settings";
                    db.execSQL(alter);
                    db.setTransactionSuccessful();
                }catch (SQLException e){Log.d("MyClassesApp", "SQLiteException" + e.getLocalizedMessage());}
                db.endTransaction();
            case 25:
                // Give each entity a random UID and link related rows by UID.
                db.beginTransaction();
                try{
                    // Each row of a parent table gets lower(hex(randomblob(16))), 32 lowercase hex
                    // characters, the same shape generateUid produces. Parent UIDs are filled
                    // before the link columns below copy them by matching the old integer ids. A
                    // row whose id has no match gets NULL.
                    String sql = "ALTER TABLE Schedule2 ADD COLUMN Schedule2_UID text ";
                    db.execSQL(sql);
                    sql = "UPDATE Schedule2 SET Schedule2_UID = (lower(hex(randomblob(16))))";
                    db.execSQL(sql);

                    sql = "ALTER TABLE Timetable ADD COLUMN Timetable_UID text ";
                    db.execSQL(sql);
                    sql = "UPDATE Timetable SET Timetable_UID = (lower(hex(randomblob(16))))";
                    db.execSQL(sql);

                    sql = "ALTER TABLE TTSlot ADD COLUMN TTSlot_UID text ";
                    db.execSQL(sql);
                    sql = "UPDATE TTSlot SET TTSlot_UID = (lower(hex(randomblob(16))))";
                    db.execSQL(sql);

                    sql = "ALTER TABLE Classes ADD COLUMN Class_UID text ";
                    db.execSQL(sql);
                    sql = "UPDATE Classes SET Class_UID = (lower(hex(randomblob(16))))";
                    db.execSQL(sql);

                    sql = "ALTER TABLE Events ADD COLUMN Event_UID text ";
                    db.execSQL(sql);
                    sql = "UPDATE Events SET Event_UID = (lower(hex(randomblob(16))))";
                    db.execSQL(sql);

                    sql = "ALTER TABLE Classes ADD COLUMN Class_Schedule_UID text ";
                    db.execSQL(sql);
                    sql = "UPDATE Classes SET Class_Schedule_UID = ( SELECT Schedule2_UID FROM Schedule2 WHERE Schedule2.Schedule2_Id = Classes.Class_ScheduleId)";
                    db.execSQL(sql);

                    sql = "ALTER TABLE Timetable ADD COLUMN Timetable_SchUID text ";
                    db.execSQL(sql);
                    sql = "UPDATE Timetable SET Timetable_SchUID = ( SELECT Schedule2_UID FROM Schedule2 WHERE Schedule2.Schedule2_Id = Timetable.Timetable_SchId)";
                    db.execSQL(sql);

                    sql = "ALTER TABLE TTSlot ADD COLUMN TTSlot_TTUID text ";
                    db.execSQL(sql);
                    sql = "UPDATE TTSlot SET TTSlot_TTUID = ( SELECT Timetable_UID FROM Timetable WHERE Timetable.Timetable_Id = TTSlot.TTSlot_TTID)";
                    db.execSQL(sql);
                    sql = "ALTER TABLE TTSlot ADD COLUMN TTSlot_classUID text ";
                    db.execSQL(sql);
                    sql = "UPDATE TTSlot SET TTSlot_classUID = ( SELECT Class_UID FROM Classes WHERE Classes.Class_ID = TTSlot.TTSlot_classId)";
                    db.execSQL(sql);

                    sql = "ALTER TABLE Event_Fields ADD COLUMN Field_Event_UID text ";
                    db.execSQL(sql);
                    sql = "UPDATE Event_Fields SET Field_Event_UID = ( SELECT Event_UID FROM Events WHERE Events.Event_ID = Event_Fields.Field_Event_ID)";
                    db.execSQL(sql);

                    sql = "ALTER TABLE task_status ADD COLUMN task_event_UID text ";
                    db.execSQL(sql);
                    sql = "UPDATE task_status SET task_event_UID = ( SELECT Event_UID FROM Events WHERE Events.Event_ID = task_status.task_event_id)";
                    db.execSQL(sql);

                    sql = "ALTER TABLE event_recurrence ADD COLUMN recurrence_event_UID text ";
                    db.execSQL(sql);
                    sql = "UPDATE event_recurrence SET recurrence_event_UID = ( SELECT Event_UID FROM Events WHERE Events.Event_ID = event_recurrence.recurrence_event_id)";
                    db.execSQL(sql);

                    db.setTransactionSuccessful();
                }catch(SQLException e){
                    Log.d("MyClassesApp", "SQLiteException" + e.getLocalizedMessage());
                }
                db.endTransaction();
                break;
            default:
                break;
        }
        return db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("MyClassesApp", "Old version " + oldVersion + " New Version " + newVersion);
        // Runs inside the transaction SQLiteOpenHelper opens for the upgrade. upgradePending is
        // set afterwards, so other code can tell that post-upgrade work is due until
        // completePostUpgrade clears it.
        db = upgradeDatabase(db, oldVersion, newVersion);
        upgradePending = true;
    }

    public int insertSetting(String key, String value, SQLiteDatabase db_param){
        // A null db_param falls back to the helper's writable database. Callers inside onCreate or
        // onUpgrade pass their own db, because reopening from there is refused.
        // SQLiteDatabase.insert returns -1 instead of throwing when the key already exists, so an
        // existing setting is left as it is; otherwise the row id is returned, cast to int.
        SQLiteDatabase db = db_param==null?getWritableDatabase():db_param;
        ContentValues cv = new ContentValues();
        cv.put("Settings_Name", key);
        cv.put("Settings_Value", value);
        return (int)db.insert("Settings",null,cv);
    }

    // Creates a schedule from the old Schedule table, with one timetable per day, makes it the active schedule and
    // deletes the old table. A failure rolls all of it back, so the old table stays.
    private SQLiteDatabase migrateOldTimetable(SQLiteDatabase db){
        db.beginTransaction();
        try {
            // Create a new schedule.
            ContentValues cv = new ContentValues();
            cv.put("Schedule2_Name", defaultScheduleName);
            cv.put("Schedule2_Weeks", 1);
            // insert returns the new Schedule2_Id, and every class is then tied to this one
            // schedule.
            int scheduleId = (int)db.insert("Schedule2", null, cv);

            // Update all items in Classes table so that Class_ScheduleId = scheduleId
            ContentValues scheduleIdCv = new ContentValues();
            scheduleIdCv.put("Class_ScheduleId", scheduleId);
            db.update("Classes", scheduleIdCv,"",null);

            // Default start time
            Cursor settingsCursor = db.query("Settings", new String[]{"Settings_Value"}, "Settings_Name='WeekDayStart_Time'", null, null, null, null);
            settingsCursor.moveToFirst();
            String weekDayStartTime = settingsCursor.getString(settingsCursor.getColumnIndex("Settings_Value"));
            settingsCursor.close();
            settingsCursor = db.query("Settings", new String[]{"Settings_Value"}, "Settings_Name='SaturdayStart_Time'", null, null, null, null);
            settingsCursor.moveToFirst();
            String saturdayStartTime = settingsCursor.getString(settingsCursor.getColumnIndex("Settings_Value"));
            settingsCursor.close();

            // Create timetables and populate
            for (int i=0; i<7; i++){
                // Create timetable
                cv = new ContentValues();
                // One timetable per day index 0 to 6, matching the Schedule_Day values queried
                // below.
                cv.put("Timetable_SchId", scheduleId);
                cv.put("Timetable_Index", i);
                int tempTTId = (int)db.insert("Timetable", null, cv);

                // Copy slots
                Cursor scheduleCursor = db.query("Schedule", null, "Schedule_Day="+i, null, null, null, "Schedule_Index ASC");
                // Days 0 to 4 start at the weekday time, and days 5 and 6 at the Saturday time.
                // The time is read as HH:mm, and each slot starts where the previous one ended.
                // With a start of 08:30 and durations 45 and 60, the slots get 08:30 and 09:15.
                String startTime = i<5? weekDayStartTime : saturdayStartTime;
                String split[] = startTime.split(":");
                LocalTime ttStartTime = LocalTime.now().withHourOfDay(Integer.parseInt(split[0])).withMinuteOfHour(Integer.parseInt(split[1]));
                for (scheduleCursor.moveToFirst(); !scheduleCursor.isAfterLast(); scheduleCursor.moveToNext()){
                    int type = scheduleCursor.getInt(scheduleCursor.getColumnIndex("Schedule_Type"));
                    int duration = scheduleCursor.getInt(scheduleCursor.getColumnIndex("Schedule_Duration"));
                    // Only class slots (type 0) keep their class id. Any other type is stored as
                    // type 1 with class id 0.
                    int classId = type==0? scheduleCursor.getInt(scheduleCursor.getColumnIndex("Schedule_Class_ID")) : 0;
                    cv = new ContentValues();
                    cv.put("TTSlot_TTID", tempTTId);
                    cv.put("TTSlot_duration", duration);
                    cv.put("TTSlot_classId", classId);
                    // Formatted as two-digit hours and minutes, so the seconds carried over from
                    // LocalTime.now() are dropped.
                    cv.put("TTSlot_startTime", String.format("%02d:%02d", ttStartTime.getHourOfDay(), ttStartTime.getMinuteOfHour()));
                    cv.put("TTSlot_type", type==0? 0 : 1);
                    db.insert("TTSlot", null, cv);
                    ttStartTime = ttStartTime.plusMinutes(duration);
                }
                scheduleCursor.close();
            }

            // Mark this as the active schedule and set week number to 0.
            cv = new ContentValues();
            cv.put("Settings_Name", "active_schedule_id");
            cv.put("Settings_Value", scheduleId);
            // replace overwrites the row for this key if one exists, which insertSetting would not
            // do.
            db.replace("Settings", null, cv);
            cv = new ContentValues();
            cv.put("Settings_Name", "active_week_number");
            cv.put("Settings_Value", 0);
            db.replace("Settings", null, cv);
            // Delete the old table
            db.execSQL("DROP TABLE IF EXISTS Schedule");
            db.setTransactionSuccessful();
            Log.d("TAG", "migrateOldTimetable: Success");
        } catch (Exception e){}

        db.endTransaction();
        return db;
    }

    private void copyClassRoomsToSlots(SQLiteDatabase db){
        // A NULL room also fails the != '' test, because any comparison with NULL is not true, so
        // only classes with a non-empty room are copied. Each room goes to every slot holding that
        // class and is passed as a bound argument.
        Cursor cursor = db.query("Classes", new String[]{"Class_ID", "Class_Room_No"}, "Class_Room_No!=''", null,null, null, null);
        while (cursor.moveToNext()){
            String classRoomNo = cursor.getString(cursor.getColumnIndex("Class_Room_No"));
            int classId = cursor.getInt(cursor.getColumnIndex("Class_ID"));
            db.execSQL("UPDATE TTSlot SET TTSlot_room=? WHERE TTSlot_classId=" + classId, new Object[]{classRoomNo});
        }
        cursor.close();
    }

    public static String queryStringValue(SQLiteDatabase db, String table, String primaryKeyColumn, String targetColumn, int id){
        // Negative ids and missing rows both give an empty string, and a NULL column value gives
        // null. Table and column names go into the SQL as written. For example, (db, "Classes",
        // "Class_ID", "Class_Name", 3) runs SELECT Class_Name FROM Classes WHERE Class_ID = 3 and
        // returns the first row's value.
        if (id < 0) return "";
        Cursor fieldsCursor = db.rawQuery("SELECT " + targetColumn + " FROM "+table+" WHERE "+primaryKeyColumn+" = " + id, null);
        if (fieldsCursor.getCount() == 0){fieldsCursor.close(); return "";}
        fieldsCursor.moveToFirst();
        String val = fieldsCursor.getString(fieldsCursor.getColumnIndex(targetColumn));
        fieldsCursor.close();
        return val;
    }

    // Copies the database file to the given uri. Used for backup/export
    public void exportDatabase(ContentResolver contentResolver, Uri outputFileUri){
        try{
            // Opened in write mode. If the provider returns no descriptor, nothing is written.
            ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(outputFileUri , "w");
            if (pfd != null){
                File dbFile = new File(databasePath + DATABASE_NAME);
                // The whole file is read into one array sized by its length, then written to the
                // descriptor in one call. I/O errors are only printed, and the caller gets no
                // result.
                byte[] data = new byte[(int) dbFile.length()];
                FileInputStream ins = new FileInputStream(dbFile);
                ins.read(data);
                ins.close();
                FileOutputStream ostream = new FileOutputStream(pfd.getFileDescriptor());
                ostream.write(data);
                ostream.close();
                pfd.close();
            }
        }catch(IOException e){e.printStackTrace();}
    }

    public static String generateUid(){
        // Removes the four hyphens from the 36-character UUID string, leaving 32 lowercase hex
        // characters, the same form as the UIDs the version-25 step makes with randomblob.
        String uid = UUID.randomUUID().toString();
        uid = uid.replace("-","");
        return uid;
    }

    public static SchedulerDatabaseHelper getInstance(Context context){
        // The first call's context is kept; later calls return the same instance and ignore their
        // argument.
        if (instance == null){
            instance = new SchedulerDatabaseHelper(context);
        }
        return instance;
    }

    public void completePostUpgrade(){
        // Stores DATABASE_VERSION rather than a value read from the database, then clears the
        // upgradePending flag that onUpgrade set.
        int currentVersion = DATABASE_VERSION;
        // Record the database version for which post-upgrade work is done
        DbVersionStore.getInstance(appContext).saveDbVersion(currentVersion);
        upgradePending = false;
        Log.d("MyClassesApp", "Post Upgrade DB Version " + currentVersion);
    }

    public void insertDefaultSettings(SQLiteDatabase database) {
        // keys and values are parallel arrays paired by index, 14 entries each. Booleans from a
        // fresh Settings are stored as "1" or "0", and numbers as their decimal strings. A key
        // already present is skipped by insertSetting.
        Settings s = new Settings();
        String keys[] = {"isFirstLaunch", "12HOUR_TIME", "AppTheme", "enable_event_notifications",
                "event_notifications_time", "active_schedule_id", "active_week_number", "auto_switch_week",
                "live_timetable_indicator", "minor_conversion_event", "major_conversion_event",
                "classes_alarm", "classes_alarm_interrupt", "classes_alarm_offset"};
        String values[] = {
                s.firstLaunch?"1":"0",
                s.use12HourTime?"1":"0",
                String.valueOf(s.appTheme),
                s.eventNotifications?"1":"0",
                s.eventNotificationsTimeText,
                String.valueOf(s.activeScheduleId),
                String.valueOf(s.activeWeekNumber),
                s.autoSwitchWeek?"1":"0",
                s.liveTimetableIndicator?"1":"0",
                String.valueOf(s.minorConversionEvent),
                String.valueOf(s.majorConversionEvent),
                s.classesAlarm?"1" : "0",
                s.classesAlarmInterrupt?"1" : "0",
                String.valueOf(s.classesAlarmOffset)
        };
        for (int i=0; i<keys.length; i++){
            insertSetting(keys[i], values[i], database);
        }
    }

    public SQLiteDatabase openReadableDatabase(){return getReadableDatabase();}

    public SQLiteDatabase reopenWritableDatabase(){
        // close() closes the database this helper has open, so references handed out earlier
        // become closed. Callers have to use the one returned here.
        close();
        return getWritableDatabase();
    }

}
