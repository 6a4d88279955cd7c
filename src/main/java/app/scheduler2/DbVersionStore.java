/*
 * A restore calls the methods in this order: openBackup copies and opens the file, and
 * upgradeBackup brings it to the current schema. importTimetableId and copyClasses then create the
 * schedule and return the class id map, which copyDays and importEvents use. deleteTempFile
 * finally removes the copy. importData does the same for shared data held in memory. The
 * deleteEvents variants remove matching events together with their notifications, fields,
 * recurrences and task statuses.
 */
package app.scheduler2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.SparseIntArray;

import app.database.ClassDao;
import app.database.EventDao;
import app.database.EventFieldDao;
import app.database.NotificationDao;
import app.database.RecurrenceDao;
import app.database.ScheduleDao;
import app.prefs.NotificationScheduler;
import app.prefs.SettingsManager;
import app.model.BackupData;
import app.model.ClassRecord;
import app.model.Event;
import app.model.Field;
import app.model.Notification2;
import app.model.Recurrence;
import app.model.Schedule;
import app.model.TaskStatus;
import app.model.Timetable2;
import app.model.TimetableSlot;
import app.scheduler.DateFormats;
import app.scheduler.UriStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Backup, restore and import store of the live database. A backup file is copied to a temporary
 * file, opened and upgraded there; its rows are then copied into the live database through the
 * DAOs, which give every copied row a new id and UID. Old ids are mapped to new ones as they go.
 */
public class DbVersionStore {
    private static DbVersionStore instance;

    private final Context context;
    private final SchedulerDatabaseHelper helper;
    private final ScheduleDao scheduleDao;
    private final ClassDao classDao;
    private final EventDao eventDao;
    private final EventFieldDao fieldDao;
    private final RecurrenceDao recurrenceDao;
    private final NotificationDao notificationDao;

    private DbVersionStore(Context context) {
        this.context = context;
        helper = SchedulerDatabaseHelper.getInstance(context);
        scheduleDao = new ScheduleDao(context);
        classDao = new ClassDao(context);
        eventDao = new EventDao(context);
        fieldDao = new EventFieldDao(context);
        recurrenceDao = new RecurrenceDao(context);
        notificationDao = new NotificationDao(context);
    }

    public static DbVersionStore getInstance(Context context) {
        // Keeps the application context, so the singleton holds no activity; contexts passed in
        // later calls are ignored.
        if (instance == null) instance = new DbVersionStore(context.getApplicationContext());
        return instance;
    }

    // Records the database version whose post-upgrade work is done.
    public void saveDbVersion(int version) {
        // Written asynchronously with apply, in a preferences file of its own, apart from the
        // database.
        context.getSharedPreferences("db_version", Context.MODE_PRIVATE).edit().putInt("post_upgrade_version", version).apply();
    }

    /**
     * Copies the picked file to a temporary file and opens the copy, so the picked file is never
     * changed. Returns null if the file cannot be read or is no database.
     */
    public SQLiteDatabase openBackup(Uri uri) {
        try {
            // The copy gets a unique name in the cache directory; callers remove it with
            // deleteTempFile after closing the database.
            File temp = File.createTempFile("backup", ".db", context.getCacheDir());
            try (InputStream in = UriStreams.openUriInputStream(uri, context); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks and stops when read reports end of stream with -1.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return SQLiteDatabase.openDatabase(temp.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            // A failure at any step, from opening the Uri to opening a file that is not SQLite,
            // gives null instead of an exception.
            return null;
        }
    }

    // Brings a backup opened by openBackup to the current schema.
    public SQLiteDatabase upgradeBackup(SQLiteDatabase db, int oldVersion) {
        // Only older backups are upgraded; one already at the current version comes back
        // unchanged. The helper may return a different database object, so callers must use the
        // returned one.
        if (oldVersion < SchedulerDatabaseHelper.DATABASE_VERSION) {
            db = helper.upgradeDatabase(db, oldVersion, SchedulerDatabaseHelper.DATABASE_VERSION);
            db.setVersion(SchedulerDatabaseHelper.DATABASE_VERSION);
        }
        return db;
    }

    // A valid backup is a database of this app's schema, version 1 to the current one.
    public boolean isValidBackup(Uri uri) {
        SQLiteDatabase db = openBackup(uri);
        if (db == null) return false;
        boolean valid;
        try {
            int version = db.getVersion();
            // The query yields one row per table found, so two rows means both Classes and Events
            // exist.
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('Classes','Events')", null);
            // Example: a database at version 0, or one above DATABASE_VERSION, fails even when
            // both tables exist.
            valid = cursor.getCount() == 2 && version >= 1 && version <= SchedulerDatabaseHelper.DATABASE_VERSION;
            cursor.close();
        } catch (Exception e) {
            valid = false;
        }
        db.close();
        // The backup is opened here only to check it, so its temporary copy is deleted before
        // returning.
        deleteTempFile(Uri.parse(db.getPath()));
        return valid;
    }

    public void deleteTempFile(Uri uri) {
        // deleteDatabase also removes the journal and other side files SQLite keeps next to the
        // database file.
        SQLiteDatabase.deleteDatabase(new File(uri.getPath()));
    }

    // Copies the schedule row with oldScheduleId from the backup and returns the new schedule's id.
    public int importTimetableId(SQLiteDatabase backup, int oldScheduleId) {
        Cursor cursor = backup.query("Schedule2", null, "Schedule2_Id=?", new String[]{String.valueOf(oldScheduleId)}, null, null, null);
        cursor.moveToFirst();
        Schedule schedule = new Schedule(cursor);
        cursor.close();
        // Only name and weeks go into the new row; the start day is then set on the new id in a
        // second call.
        int newId = scheduleDao.insertSchedule(schedule.name, schedule.weeks);
        scheduleDao.setScheduleStartDay(schedule.startDay, newId);
        return newId;
    }

    // Copies the classes of a backed-up schedule into the new one; returns old class id -> new id.
    public SparseIntArray copyClasses(SQLiteDatabase backup, int oldScheduleId, int newScheduleId) {
        SparseIntArray classIds = new SparseIntArray();
        Cursor cursor = backup.query("Classes", null, "Class_ScheduleId=?", new String[]{String.valueOf(oldScheduleId)}, null, null, null);
        while (cursor.moveToNext()) {
            ClassRecord record = new ClassRecord(cursor);
            // The map is keyed by the class id in the backup and holds the id insertClass returns;
            // for example, backup class 7 copied as 42 gives 7 -> 42.
            classIds.put(record.id, classDao.insertClass(newScheduleId, record.name, record.teacher, record.icon, record.colour, record.note));
        }
        cursor.close();
        return classIds;
    }

    // Copies the days of a backed-up schedule and their slots, pointing class slots at the new classes.
    public void copyDays(SQLiteDatabase backup, int oldScheduleId, int newScheduleId, SparseIntArray classIds) {
        // Days are read in index order, so they are inserted in the same order.
        Cursor days = backup.query("Timetable", null, "Timetable_SchId=?", new String[]{String.valueOf(oldScheduleId)}, null, null, "Timetable_Index ASC");
        while (days.moveToNext()) {
            Timetable2 day = new Timetable2(days);
            int newDayId = insertDay(newScheduleId, day.index, day.enabled);
            // Slots are looked up by the day's id in the backup but inserted under the new day's
            // id.
            Cursor slots = backup.query("TTSlot", null, "TTSlot_TTID=?", new String[]{String.valueOf(day.id)}, null, null, null);
            while (slots.moveToNext()) {
                TimetableSlot slot = new TimetableSlot(slots);
                insertSlot(slot, newDayId, classIds);
            }
            slots.close();
        }
        days.close();
    }

    /**
     * Copies every event of the backup with its fields, recurrences, task statuses and reminders.
     * Class fields are pointed at the copied classes, or at no class when theirs was not copied.
     */
    public void importEvents(SQLiteDatabase backup, SparseIntArray classIds) {
        Cursor events = backup.query("Events", null, null, null, null, null, null);
        while (events.moveToNext()) {
            Event event = new Event(events);
            // The event's backup id is still needed below to find its child rows, while newId is
            // the event those rows get attached to.
            int newId = insertEvent(event);

            Cursor cursor = backup.query("Event_Fields", null, "Field_Event_ID=?", new String[]{String.valueOf(event.id)}, null, null, null);
            while (cursor.moveToNext()) insertField(new Field(cursor), newId, classIds);
            cursor.close();

            cursor = backup.query("event_recurrence", null, "recurrence_event_id=?", new String[]{String.valueOf(event.id)}, null, null, null);
            while (cursor.moveToNext()) {
                Recurrence recurrence = new Recurrence(cursor);
                // The recurrence row is repointed at the copied event before insertion.
                recurrence.eventId = newId;
                recurrenceDao.insertRecurrence(recurrence);
            }
            cursor.close();

            cursor = backup.query("task_status", null, "task_event_id=?", new String[]{String.valueOf(event.id)}, null, null, null);
            while (cursor.moveToNext()) {
                TaskStatus status = new TaskStatus(cursor);
                status.taskId = newId;
                eventDao.insertTaskStatus(status);
            }
            cursor.close();

            // Copies only reminders of types 1 and 2 whose entity is this event; other
            // notification types are not attached here.
            cursor = backup.query("Notifications", null, "(NotifType=1 OR NotifType=2) AND NotifEntityId=?", new String[]{String.valueOf(event.id)}, null, null, null);
            while (cursor.moveToNext()) insertNotification(new Notification2(cursor), newId);
            cursor.close();
        }
        events.close();
    }

    // Copies the backup's settings over the live ones, except the active schedule and week, whose ids belong to the backup.
    public void importSettings(SQLiteDatabase backup) {
        // The automatic week switch is a pro feature, so a backup does not turn it on.
        Cursor cursor = backup.query("Settings", null, "Settings_Name NOT IN (?,?,?)",
                new String[]{"active_schedule_id", "active_week_number", "auto_switch_week"}, null, null, null);
        // Saved through SettingsManager, so its cached settings change too.
        SettingsManager settings = new SettingsManager(context);
        while (cursor.moveToNext()) {
            // Each setting's name and value are read by column name and saved one row at a time.
            settings.saveSetting(cursor.getString(cursor.getColumnIndex("Settings_Name")), cursor.getString(cursor.getColumnIndex("Settings_Value")));
        }
        cursor.close();
    }

    /**
     * Writes shared data into the live database: each schedule with its classes, days and slots,
     * then each event with its fields, task status and reminders.
     */
    public void importData(BackupData data) {
        // One map serves all schedules and is filled as each schedule's classes are copied; the
        // slots and class fields inserted later read from it.
        SparseIntArray classIds = new SparseIntArray();
        for (Schedule schedule : data.schedules) {
            int newScheduleId = scheduleDao.insertSchedule(schedule.name, schedule.weeks);
            scheduleDao.setScheduleStartDay(schedule.startDay, newScheduleId);
            for (ClassRecord record : data.classes) {
                if (record.scheduleId == schedule.id)
                    classIds.put(record.id, classDao.insertClass(newScheduleId, record.name, record.teacher, record.icon, record.colour, record.note));
            }
            for (Timetable2 day : data.timetables) {
                // Days are matched to their schedule, and slots to their day, by the ids they had
                // in the shared data.
                if (day.schId != schedule.id) continue;
                int newDayId = insertDay(newScheduleId, day.index, day.enabled);
                for (TimetableSlot slot : data.slots) {
                    if (slot.ttId == day.id) insertSlot(slot, newDayId, classIds);
                }
            }
        }
        for (Event event : data.events) {
            int newId = insertEvent(event);
            // Status rows are inserted before the fields, so hasStatus is already known when a
            // status field comes up.
            boolean hasStatus = false;
            for (TaskStatus status : data.taskStatuses) {
                if (status.taskId != event.id) continue;
                status.taskId = newId;
                eventDao.insertTaskStatus(status);
                hasStatus = true;
            }
            for (Field field : data.fields) {
                if (field.eventId != event.id) continue;
                // The status field carries the task's status when the share holds no status row.
                if (field.type == Field.TYPE_STATUS) {
                    // Example: a status field "1" for an event with no status row inserts a status
                    // row for the new event, built from that value, the event's date and the
                    // field's timestamp. When a status row exists, the field is dropped. Status
                    // fields are never inserted as fields.
                    if (!hasStatus)
                        eventDao.insertTaskStatus(new TaskStatus(-1, newId, Integer.parseInt(field.value), event.date, field.timestamp));
                } else insertField(field, newId, classIds);
            }
            for (Notification2 notification : data.notifications) {
                if ((notification.type == 1 || notification.type == 2) && notification.entityId == event.id)
                    insertNotification(notification, newId);
            }
        }
    }

    // Past one-off events; repeating events keep occurring and stay.
    public void deletePastEvents() {
        // The cut-off is the start of today, formatted the way Event_Timestamp is compared, so
        // one-off events from earlier today are kept.
        deleteEvents("Event_Recurring=0 AND Event_Timestamp<?", new String[]{LocalDate.now().toDateTimeAtStartOfDay().toString(DateFormats.isoDateTimeFormat)});
    }

    public void deleteAllEvents() {
        deleteEvents(null, null);
    }

    // One-off tasks marked done.
    public void deleteCompletedTasks() {
        // Removes only one-off task events that have a task_status row of 1; repeating tasks stay.
        deleteEvents("Event_Type=? AND Event_Recurring=0 AND Event_ID IN (SELECT task_event_id FROM task_status WHERE task_status=1)", new String[]{String.valueOf(Event.TYPE_TASK)});
    }

    private void deleteEvents(String where, String[] args) {
        List<Integer> ids = new ArrayList<>();
        // Ids are collected and the cursor closed before anything is deleted, so no row is removed
        // while the cursor is still reading Events.
        Cursor cursor = helper.openReadableDatabase().query("Events", new String[]{"Event_ID"}, where, args, null, null, null);
        while (cursor.moveToNext()) ids.add(cursor.getInt(0));
        cursor.close();
        for (int id : ids) {
            // Each event's dependent rows are deleted before the event row itself.
            notificationDao.deleteNotificationsForEntity(id);
            fieldDao.deleteFieldsForEvent(id);
            recurrenceDao.deleteRecurrenceByEventId(id);
            eventDao.deleteTaskStatusByEventId(id);
            eventDao.deleteEvent(id);
        }
    }

    private int insertDay(int scheduleId, int index, boolean enabled) {
        int dayId = scheduleDao.insertTimetable(scheduleId, index);
        // insertTimetable takes no enabled flag, so a disabled day is switched off by a separate
        // update on the new row.
        if (!enabled)
            helper.getWritableDatabase().execSQL("UPDATE Timetable SET Timetable_Enabled=0 WHERE Timetable_Id=?", new Object[]{dayId});
        return dayId;
    }

    private void insertSlot(TimetableSlot slot, int dayId, SparseIntArray classIds) {
        // A class slot (type 0) takes the new id of its class, or -1 when that class is missing
        // from the map; every other slot type gets class id 0.
        int classId = slot.type == 0 ? classIds.get(slot.classId, -1) : 0;
        scheduleDao.insertTimetableSlot(slot.type, dayId, slot.duration, slot.formatTime(slot.startTime, false), classId, slot.room);
    }

    private int insertEvent(Event event) {
        ContentValues values = event.toContentValues();
        // Event_ID is removed so the database assigns the copy a new id.
        values.remove("Event_ID");
        return (int) eventDao.insertEvent(values);
    }

    private void insertField(Field field, int eventId, SparseIntArray classIds) {
        field.eventId = eventId;
        // Only a purely numeric class value is remapped. For example, "7" with 7 -> 42 becomes
        // "42", while "9" with no mapping becomes "-1"; other values are kept as they are.
        if (field.type == Field.TYPE_CLASS && field.value.matches("\\d+"))
            field.value = String.valueOf(classIds.get(Integer.parseInt(field.value), -1));
        ContentValues values = field.toContentValues();
        // Field_ID is removed so the copy gets a new id.
        values.remove("Field_ID");
        fieldDao.insertEventField(values);
    }

    private void insertNotification(Notification2 notification, int entityId) {
        // The notification object is changed in place to point at the new entity.
        notification.entityId = entityId;
        // Saved through the scheduler, so the reminder's alarm is set as well.
        new NotificationScheduler(context).saveNotification(notification);
    }
}
