package app.scheduler2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.SparseIntArray;

import app.database.EventDao;
import app.database.NotificationDao;
import app.database.EventFieldDao;
import app.model.BackupInfo;
import app.model.ClassRecord;
import app.model.Event;
import app.model.Notification2;
import app.model.Field;
import app.model.Schedule;
import app.model.TaskStatus;
import app.model.TimetableSlot;
import app.prefs.ScheduleRepository;
import app.prefs.TimetableRepository;
import app.prefs.TimetableRepositoryTest;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbVersionStoreTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before @After
    public void reset() throws Exception { TestDb.reset(); }

    @Test
    public void backupFileRestoresTimetableAndEventsIntoAnotherDatabase() throws Exception {
        // The live database: a schedule with a class slot, and a task linked to the class.
        TimetableRepository timetables = new TimetableRepository(context);
        int schId = timetables.createTimetable("Term", 1, true);
        int classId = new ScheduleRepository(context).save(new ClassRecord(schId, "Maths", "Ann", 2, 5, ""));
        Cursor c = SchedulerDatabaseHelper.getInstance(context).openReadableDatabase().rawQuery("SELECT MIN(Timetable_Id) FROM Timetable", null);
        c.moveToFirst();
        int monday = c.getInt(0);
        c.close();
        timetables.saveTask(new TimetableSlot(0, 0, monday, classId, 50, "08:10", "Lab"));
        DateTime due = new DateTime(2024, 5, 6, 9, 0);
        EventDao events = new EventDao(context);
        ContentValues ev = new Event(0, "Lab report", Event.TYPE_TASK, due, due).toContentValues();
        ev.remove("Event_ID");
        int eventId = (int) events.insertEvent(ev);
        ContentValues field = new Field(0, eventId, "Class", String.valueOf(classId), Field.TYPE_CLASS, due, true).toContentValues();
        field.remove("Field_ID");
        new EventFieldDao(context).insertEventField(field);
        events.saveTask(new TaskStatus(-1, eventId, 1, due, due));
        ContentValues reminder = new Notification2(0, 1, DateTime.now().plusDays(3), eventId, null, true).toContentValues();
        reminder.remove("NotifId");
        new NotificationDao(context).insertNotification(reminder);

        // The backup, made as the data screen makes it.
        File file = new File(context.getCacheDir(), "Backup.MCB");
        SchedulerDatabaseHelper helper = SchedulerDatabaseHelper.getInstance(context);
        new BackupInfo("Backup.MCB", 25).save(helper.reopenWritableDatabase());
        helper.exportDatabase(context.getContentResolver(), Uri.fromFile(file));
        new BackupInfo("", 25).dropTable(helper.reopenWritableDatabase());

        // Another database: the live one is removed and created anew.
        TestDb.reset();
        context.deleteDatabase("Scheduler_data");
        int existing = new TimetableRepository(context).createTimetable("Mine", 1, true);
        new ScheduleRepository(context).save(new ClassRecord(existing, "Art", "Bo", 1, 1, ""));

        DbVersionStore store = DbVersionStore.getInstance(context);
        Uri uri = Uri.fromFile(file);
        assertTrue(store.isValidBackup(uri));
        SQLiteDatabase backup = store.openBackup(uri);
        assertEquals("Backup.MCB", new BackupInfo(backup).name);
        backup = store.upgradeBackup(backup, backup.getVersion());
        List<Schedule> schedules = new BackupInfo(backup).loadSchedules(backup);
        assertEquals("Term", schedules.get(0).name);

        int newId = store.importTimetableId(backup, schedules.get(0).id);
        SparseIntArray classIds = store.copySlots(backup, schedules.get(0).id, newId);
        store.copyCells(backup, schedules.get(0).id, newId, classIds);
        store.importEvents(backup, classIds);
        backup.close();
        store.deleteTempFile(Uri.parse(backup.getPath()));
        assertFalse(new File(backup.getPath()).exists());

        assertTrue(newId != existing);
        Schedule restored = TimetableRepositoryTest.load(context, newId).timetable;
        assertEquals(7, restored.items.size());
        TimetableSlot slot = restored.items.get(0).slots.get(0);
        assertEquals("Maths", slot.classInfo.name);
        assertEquals("Lab", slot.room);
        assertEquals(newId, slot.classInfo.scheduleId);

        Cursor row = events.getTaskStatusForDay(1, due);
        assertEquals(1, new TaskStatus(row).status);
        row.close();
        Cursor fields = new EventFieldDao(context).getEventFieldsByEventId(1);
        assertEquals(2, slot.classId);
        assertEquals("2", new Field(fields).value);
        fields.close();
        // The restored reminder has its alarm.
        assertEquals(1, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void aFileThatIsNoBackupIsRefused() throws Exception {
        File file = new File(context.getCacheDir(), "notes.txt");
        java.nio.file.Files.write(file.toPath(), "not a database".getBytes());
        assertFalse(DbVersionStore.getInstance(context).isValidBackup(Uri.fromFile(file)));
    }
}
