package app.scheduler2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.database.EventDao;
import app.model.Event;
import app.model.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchedulerDatabaseHelperTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before @After
    public void reset() throws Exception { TestDb.reset(); }

    static String one(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    @Test
    public void newDatabaseHasTablesAndDefaultSettings() {
        SQLiteDatabase db = SchedulerDatabaseHelper.getInstance(context).openReadableDatabase();
        assertEquals(25, db.getVersion());
        assertEquals("10", one(db, "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name IN "
                + "('Classes','Events','Event_Fields','event_recurrence','task_status','Notifications','Settings','Schedule2','Timetable','TTSlot')"));
        Cursor c = db.query("Settings", null, null, null, null, null, null);
        assertEquals(14, c.getCount());
        c.moveToFirst();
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
        old.execSQL("INSERT INTO Event_Fields VALUES (1, 1, 'Status', '1', 7, 0, '202403150930')");
        old.execSQL("INSERT INTO Settings VALUES ('active_schedule_id', '1')");
        old.setVersion(20);
        old.close();

        SQLiteDatabase db = SchedulerDatabaseHelper.getInstance(context).openReadableDatabase();
        assertEquals(25, db.getVersion());
        assertEquals("2024-03-15 08:00:00", one(db, "SELECT Event_Timestamp FROM Events"));
        assertEquals("1|2024-03-15 08:00:00|2024-03-15 09:30:00", one(db, "SELECT task_status||'|'||task_due||'|'||status_changed FROM task_status WHERE task_event_id=1"));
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
}
