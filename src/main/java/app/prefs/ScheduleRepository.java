/*
 * Reads and writes class records through ClassDao, and removes a class together with its schedule
 * slots through ScheduleDao. The list readers walk the cursor until it is past its last row, never
 * calling moveToFirst, and then close it. getById hands its cursor to ClassRecord exactly as the
 * DAO returns it.
 */
package app.prefs;

import android.content.Context;
import android.database.Cursor;

import app.database.ClassDao;
import app.database.ScheduleDao;
import app.model.ClassRecord;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRepository {

    private ClassDao classDao;
    private ScheduleDao scheduleDao;
    private Context context;

    public ScheduleRepository(Context context) {
        this.context = context;
        this.classDao = new ClassDao(context);
        this.scheduleDao = new ScheduleDao(context);
    }

    /**
     * Slots are deleted before the class row, so no slot is left pointing at a removed class.
     */
    public void delete(int classId) {
        scheduleDao.deleteSlotsByClass(classId);
        classDao.deleteClass(classId);
    }

    public List<ClassRecord> getAll() {
        List<ClassRecord> records = new ArrayList<>();
        Cursor cursor = classDao.getAllClasses();
        while (!cursor.isAfterLast()) {
            records.add(new ClassRecord(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return records;
    }

    public List<ClassRecord> getAllFor(int scheduleId) {
        List<ClassRecord> records = new ArrayList<>();
        Cursor data = classDao.getClassesByScheduleId(scheduleId);
        while (!data.isAfterLast()) {
            records.add(new ClassRecord(data));
            data.moveToNext();
        }
        data.close();
        return records;
    }

    /**
     * Returns the new class id from insertClass; classRecord.id is ignored here and is not
     * updated.
     */
    public int save(ClassRecord classRecord) {
        return classDao.insertClass(classRecord.scheduleId
                , classRecord.name
                , classRecord.teacher
                , classRecord.icon
                , classRecord.colour
                , classRecord.note);
    }

    public ClassRecord getById(int id) {
        Cursor data = classDao.getClassById(id);
        ClassRecord classRecord = new ClassRecord(data);
        data.close();
        return classRecord;
    }

    /**
     * Passes the same fields as save, in the same order, but puts the id first so the existing row
     * is rewritten.
     */
    public void update(ClassRecord classRecord) {
        classDao.updateClass(classRecord.id
                , classRecord.scheduleId
                , classRecord.name
                , classRecord.teacher
                , classRecord.icon
                , classRecord.colour
                , classRecord.note);
    }



}
