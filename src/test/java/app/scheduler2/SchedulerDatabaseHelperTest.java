/*
 * Checks the create and upgrade paths of SchedulerDatabaseHelper against databases built by hand.
 * A fresh install must produce a version 25 schema with default settings. Databases written at
 * version 20 and version 7, placed where the helper opens its file, must reach version 25 with
 * their data reshaped. A version 7 backup must pass through DbVersionStore.upgradeBackup. Results
 * are read with raw SQL, plus the app's own EventDao and Settings parsing where model objects are
 * compared.
 */
package app.scheduler2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.joda.time.DateTime;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.zalririx.app.scheduler.Activities.MainActivity;

import app.database.EventDao;
import app.model.Event;
import app.model.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchedulerDatabaseHelperTest {
    Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final Fixtures install = new Fixtures();

    /**
     * Returns the first column of the first row as text; the queries passed here always give one
     * row, such as a COUNT or a group_concat.
     */
    static String one(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    // A database as version 7 left it: the day-by-day Schedule table, rooms on Classes, dated events.
    static SQLiteDatabase version7(File file) {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE Classes (Class_ID integer primary key AUTOINCREMENT, Class_Name text, Class_Teacher text, Class_Colour text, Class_Icon int, Class_Room_No TEXT DEFAULT '', Class_ScheduleId INTEGER)");
        old.execSQL("CREATE TABLE Schedule (Schedule_ID integer primary key, Schedule_Day int, Schedule_Index int, Schedule_Type int, Schedule_Class_ID int, Schedule_Duration int)");
        old.execSQL("CREATE TABLE Events (Event_ID integer primary key AUTOINCREMENT, Event_Name text, Event_Type text, Event_Date text, Event_Done int, Event_DateNum text)");
        old.execSQL("CREATE TABLE Event_Fields (Field_ID integer primary key AUTOINCREMENT, Field_Event_ID int, Field_Name text, Field_Value text, Field_Hint text, Field_Type int, Field_Removable int)");
        old.execSQL("CREATE TABLE Event_Notifications (Notification_ID integer primary key AUTOINCREMENT, Notification_Event_ID int, Notification_Date text, Notification_Time text)");
        old.execSQL("CREATE TABLE Settings (Settings_Name text primary key, Settings_Value text)");
        old.execSQL("CREATE TABLE Schedule2 (Schedule2_Id integer primary key AUTOINCREMENT, Schedule2_Name text, Schedule2_Weeks integer)");
        old.execSQL("CREATE TABLE Timetable (Timetable_Id integer primary key AUTOINCREMENT, Timetable_SchId integer, Timetable_Index integer)");
        old.execSQL("CREATE TABLE TTSlot (TTSlot_id integer primary key AUTOINCREMENT, TTSlot_type integer, TTSlot_TTID integer, TTSlot_classId integer, TTSlot_duration integer, TTSlot_startTime text)");
        old.execSQL("INSERT INTO Classes VALUES (1, 'Maths', 'Ann', '3', 5, 'R1', NULL), (2, 'Art', 'Bob', '2', 1, '', NULL)");
        // Schedule columns are id, day, index, type, class and duration. Day 0 holds Maths for 60,
        // a type 1 row of 15 with no class, and Art for 45; day 5 holds Maths for 30.
        old.execSQL("INSERT INTO Schedule VALUES (1, 0, 0, 0, 1, 60), (2, 0, 1, 1, 0, 15), (3, 0, 2, 0, 2, 45), (4, 5, 0, 0, 1, 30)");
        old.execSQL("INSERT INTO Settings VALUES ('WeekDayStart_Time', '09:00'), ('SaturdayStart_Time', '10:00'), ('active_schedule_id', '7')");
        old.execSQL("INSERT INTO Events VALUES (1, 'Essay', '0', '15/03/2024', 1, '20240315')");
        // The reminder lies far in the future, so the alarm is still due when the launcher
        // schedules it after the upgrade.
        old.execSQL("INSERT INTO Event_Notifications VALUES (1, 1, '14/03/2099', '08:30')");
        // setVersion writes SQLite's user_version, which the open helper compares with its own
        // version to choose between create and upgrade.
        old.setVersion(7);
        return old;
    }

    @Test
    public void newDatabaseHasTablesAndDefaultSettings() {
        // No database file exists yet, so the helper runs its create path.
        SQLiteDatabase db = SchedulerDatabaseHelper.getInstance(context).openReadableDatabase();
        assertEquals(25, db.getVersion());
        // Counts how many of the ten listed table names exist in sqlite_master; the Settings table
        // must then hold fourteen default rows.
        assertEquals("10", one(db, "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name IN "
                + "('Classes','Events','Event_Fields','event_recurrence','task_status','Notifications','Settings','Schedule2','Timetable','TTSlot')"));
        Cursor c = db.query("Settings", null, null, null, null, null, null);
        assertEquals(14, c.getCount());
        c.moveToFirst();
        // The Settings constructor is given the cursor after it moves to the first row.
        Settings s = new Settings(c);
        c.close();
        assertTrue(s.firstLaunch && s.classesAlarm);
        assertEquals(1, s.activeScheduleId);
        assertEquals(5, s.classesAlarmOffset);
        assertEquals("07:00", s.eventNotificationsTimeText);
    }

    @Test
    public void oldDatabaseIsUpgradedToVersion25() {
        // A database as version 20 left it: compact event dates and the task status as a type-7 field.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Scheduler_data"), null);
        old.execSQL("CREATE TABLE Classes (Class_ID integer primary key AUTOINCREMENT, Class_Name text, Class_Teacher text, Class_Colour text, Class_Icon int, Class_Room_No TEXT DEFAULT '', Class_ScheduleId INTEGER, Class_Note TEXT)");
        old.execSQL("CREATE TABLE Events (Event_ID integer primary key AUTOINCREMENT, Event_Name text, Event_Type text, Event_Modified text, Event_Timestamp text)");
        old.execSQL("CREATE TABLE Event_Fields (Field_ID integer primary key AUTOINCREMENT, Field_Event_ID integer, Field_Name text, Field_Value text, Field_Type integer, Field_Removable integer, Field_Timestamp text)");
        old.execSQL("CREATE TABLE Notifications(NotifId integer primary key AUTOINCREMENT, NotifType integer, NotifTimestamp text, NotifEntityId integer, NotifEnabled integer, NotifRepeats text)");
        old.execSQL("CREATE TABLE Settings (Settings_Name text primary key, Settings_Value text)");
        old.execSQL("CREATE TABLE Schedule2 (Schedule2_Id integer primary key AUTOINCREMENT, Schedule2_Name text, Schedule2_Weeks integer, Schedule2_StartDay INTEGER DEFAULT 0)");
        old.execSQL("CREATE TABLE Timetable (Timetable_Id integer primary key AUTOINCREMENT, Timetable_SchId integer, Timetable_Index integer, Timetable_Enabled INTEGER DEFAULT 1)");
        old.execSQL("CREATE TABLE TTSlot (TTSlot_id integer primary key AUTOINCREMENT, TTSlot_type integer, TTSlot_TTID integer, TTSlot_classId integer, TTSlot_duration integer, TTSlot_startTime text, TTSlot_room TEXT)");
        old.execSQL("INSERT INTO Schedule2 VALUES (1, 'Timetable 1', 1, 0)");
        old.execSQL("INSERT INTO Timetable VALUES (1, 1, 0, 1)");
        old.execSQL("INSERT INTO Classes VALUES (1, 'Maths', 'Ann', '3', 5, '', 1, '')");
        old.execSQL("INSERT INTO TTSlot VALUES (1, 0, 1, 1, 60, '09:00', 'R1')");
        old.execSQL("INSERT INTO Events VALUES (1, 'Essay', '0', '202403140800', '202403150800')");
        // The status field of type 7 becomes a task_status row. The field value gives the status,
        // the event timestamp gives the due time, and the field's own timestamp gives the change
        // time.
        old.execSQL("INSERT INTO Event_Fields VALUES (1, 1, 'Status', '1', 7, 0, '202403150930')");
        old.execSQL("INSERT INTO Settings VALUES ('active_schedule_id', '1')");
        old.setVersion(20);
        // The handle is closed so the helper can open the file itself.
        old.close();

        SQLiteDatabase db = SchedulerDatabaseHelper.getInstance(context).openReadableDatabase();
        assertEquals(25, db.getVersion());
        // The twelve-digit timestamp text is rewritten as a dashed date with a time that includes
        // seconds.
        assertEquals("2024-03-15 08:00:00", one(db, "SELECT Event_Timestamp FROM Events"));
        assertEquals("1|2024-03-15 08:00:00|2024-03-15 09:30:00", one(db, "SELECT task_status||'|'||task_due||'|'||status_changed FROM task_status WHERE task_event_id=1"));
        // The join uses only the UID columns, so a count of 1 shows that the one slot links to its
        // timetable, class and schedule through the new UIDs, with a 32-character Class_UID.
        assertEquals("1", one(db, "SELECT COUNT(*) FROM TTSlot, Classes, Timetable, Schedule2 WHERE TTSlot_classUID=Class_UID AND TTSlot_TTUID=Timetable_UID AND Timetable_SchUID=Schedule2_UID AND Class_Schedule_UID=Schedule2_UID AND length(Class_UID)=32"));
        assertEquals("1", one(db, "SELECT COUNT(*) FROM sqlite_master WHERE name='event_recurrence'"));
        // The upgraded rows read back through the app's own query.
        Cursor c = new EventDao(context).getEventById(1);
        Event event = new Event(c);
        c.close();
        assertEquals("Essay", event.title);
        assertEquals(false, event.pinned);
        assertEquals(15, event.date.getDayOfMonth());
    }

    @Test
    public void version7DatabaseMovesItsTimetableEventsAndRemindersThroughTheUpgradeStepsAndTheLauncherSetsTheReminderAlarm() {
        SQLiteDatabase old = version7(context.getDatabasePath("Scheduler_data"));
        old.close();

        // Launching MainActivity runs the upgrade and clears upgradePending. It then schedules the
        // reminder alarm at the reminder's local date and time.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(SchedulerDatabaseHelper.upgradePending);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(new DateTime(2099, 3, 14, 8, 30).getMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        SQLiteDatabase db = SchedulerDatabaseHelper.getInstance(context).getReadableDatabase();
        assertEquals(25, db.getVersion());
        // One schedule with a timetable per day; slots laid end to end from the day's start time, with their class rooms.
        assertEquals("1|1|7", one(db, "SELECT (SELECT COUNT(*) FROM Schedule2)||'|'||(SELECT Settings_Value FROM Settings WHERE Settings_Name='active_schedule_id')||'|'||(SELECT COUNT(*) FROM Timetable WHERE Timetable_SchId=1 AND Timetable_Enabled=1)"));
        // Both classes are moved into schedule 1.
        assertEquals("2", one(db, "SELECT COUNT(*) FROM Classes WHERE Class_ScheduleId=1"));
        // Day 0 starts at WeekDayStart_Time and each slot begins where the previous one ends:
        // 09:00 plus 60 gives 10:00, and 10:00 plus 15 gives 10:15. Day 5 starts at
        // SaturdayStart_Time 10:00. The class room moves onto the slots, and the join on type 0
        // shows '-' for the slot with no class.
        assertEquals("0 09:00 Maths R1 60,0 10:00 - - 15,0 10:15 Art - 45,5 10:00 Maths R1 30", one(db, "SELECT group_concat(s, ',') FROM (SELECT Timetable_Index||' '||TTSlot_startTime||' '||ifnull(Class_Name,'-')||' '||ifnull(TTSlot_room,'-')||' '||TTSlot_duration s"
                + " FROM TTSlot JOIN Timetable ON TTSlot_TTID=Timetable_Id LEFT JOIN Classes ON TTSlot_classId=Class_ID AND TTSlot_type=0 ORDER BY Timetable_Index, TTSlot_startTime)"));
        // The done task keeps its status, and its reminder its time.
        assertEquals("1|2024-03-15 00:00:00|2024-03-15 08:00:00", one(db, "SELECT task_status||'|'||task_due||'|'||status_changed FROM task_status WHERE task_event_id=1"));
        // The reminder becomes a Notifications row whose timestamp joins its date and time as
        // twelve digits, with event id 1.
        assertEquals("209903140830|1", one(db, "SELECT NotifTimestamp||'|'||NotifEntityId FROM Notifications"));
    }

    @Test
    public void version7BackupMissingTheSaturdayStartTimeKeepsItsOldTimetableTableThroughTheUpgrade() {
        // The backup lives in the cache directory, away from the database path, so the helper
        // never opens it.
        SQLiteDatabase backup = version7(new File(context.getCacheDir(), "backup.db"));
        backup.execSQL("DELETE FROM Settings WHERE Settings_Name='SaturdayStart_Time'");
        // upgradeBackup returns the database to keep using, so the reference is replaced before
        // querying. Without the Saturday start time, the old Schedule table must still hold all
        // four rows.
        backup = DbVersionStore.getInstance(context).upgradeBackup(backup, 7);
        assertEquals("4", one(backup, "SELECT COUNT(*) FROM Schedule"));
        backup.close();
    }
}
