/*
 * Represents one slot in a timetable: a start time, a duration in minutes and an end time derived
 * from them, plus a room and links to its timetable and, for type 0, a class. It can be built from
 * explicit values, a Cursor row or a string-keyed map, and written out as a map with the start
 * time in 24-hour form. Each constructor sets the start time through setStartTime, which
 * recomputes endTime and timeParts, so duration has to be assigned before that call.
 */
package app.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.HashMap;

import org.joda.time.LocalTime;

import app.scheduler.DateFormats;

public class TimetableSlot implements Serializable, Cloneable {
    public int id, type, ttId, classId, duration;
    public String room = "", uid, classUid, ttUid;
    public ClassRecord classInfo;
    public LocalTime startTime, endTime;
    public String[] timeParts;
    public boolean checked = false, pinned = false;

    public TimetableSlot(int id, int type, int ttId, int classId, int duration, String startTime, String room) {
        this.id = id;
        this.type = type;
        this.ttId = ttId;
        // Only type 0 slots keep a class id; other types leave classId at 0.
        if (type == 0) this.classId = classId;
        this.duration = duration;
        this.room = room;
        timeParts = startTime.split(":");
        setStartHourMinute(Integer.parseInt(timeParts[0]), Integer.parseInt(timeParts[1]));
    }

    /**
     * Twelve-hour output maps hour 0 to 12, so 00:30 gives "12:30 AM" and 13:05 gives "01:05 PM";
     * otherwise 13:05 gives "13:05".
     */
    public String formatTime(LocalTime time, boolean twelveHourStyle) {
        String timeRepr;

        if (twelveHourStyle) {
            int hour = time.getHourOfDay() % 12;
            if (hour == 0) hour = 12;
            String half = time.getHourOfDay() < 12 ? "AM" : "PM";

            timeRepr = String.format("%02d:%02d %s", hour, time.getMinuteOfHour(), half);
        } else {
            timeRepr = String.format("%02d:%02d", time.getHourOfDay(), time.getMinuteOfHour());
        }

        return timeRepr;
    }

    public HashMap<String,Object> toMap() {
        HashMap<String, Object> res = new HashMap<>();

        res.put("id", id);
        res.put("type", type);
        res.put("tt_id", ttId);
        // Slots of other types write -1 instead of the stored class id.
        res.put("class_id", type == 0 ? classId : -1);
        res.put("duration", duration);
        res.put("room", room);
        res.put("start_time", startTime.toString(DateFormats.time24Format));
        res.put("uid", uid);
        res.put("class_uid", classUid);
        res.put("tt_uid", ttUid);

        return res;
    }

    /**
     * The check time takes its seconds and millis from the current clock while startTime has them
     * at zero, so a start equal in hour and minute, e.g. 09:00 against "09:00", returns false.
     */
    public boolean isStartAfter(String time) {
        String[] pt = time.split(":");
        LocalTime check = new LocalTime().withHourOfDay(Integer.parseInt(pt[0])).withMinuteOfHour(Integer.parseInt(pt[1]));
        return startTime.isAfter(check);
    }

    public void setDuration(int dur) {
        duration = dur;
        // LocalTime wraps at midnight, so a 23:30 start with 60 minutes ends at 00:30.
        endTime = startTime.plusMinutes(dur);
    }

    public void setStartHourMinute(int hour, int minute) {
        // Seconds and millis are zeroed so comparisons and end times work in whole minutes.
        setStartTime(new LocalTime()
                .withHourOfDay(hour)
                .withMinuteOfHour(minute)
                .withSecondOfMinute(0)
                .withMillisOfSecond(0)
        );
    }

    public void setStartTime(LocalTime time) {
        startTime = time;
        endTime = startTime.plusMinutes(duration);
        timeParts = new String[]{
                String.format("%02d", time.getHourOfDay()),
                String.format("%02d", time.getMinuteOfHour())
        };
    }

    public TimetableSlot(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("TTSlot_id"));
        type = cursor.getInt(cursor.getColumnIndex("TTSlot_type"));
        ttId = cursor.getInt(cursor.getColumnIndex("TTSlot_TTID"));
        uid = cursor.getString(cursor.getColumnIndex("TTSlot_UID"));
        classUid = cursor.getString(cursor.getColumnIndex("TTSlot_classUID"));
        ttUid = cursor.getString(cursor.getColumnIndex("TTSlot_TTUID"));
        if (type == 0) classId = cursor.getInt(cursor.getColumnIndex("TTSlot_classId"));
        duration = cursor.getInt(cursor.getColumnIndex("TTSlot_duration"));
        room = cursor.getString(cursor.getColumnIndex("TTSlot_room"));
        String timeStr = cursor.getString(cursor.getColumnIndex("TTSlot_startTime"));
        timeParts = timeStr.split(":");
        setStartHourMinute(Integer.parseInt(timeParts[0]), Integer.parseInt(timeParts[1]));
    }

    public TimetableSlot(HashMap<String,Object> map) {
        id = new Long((long) map.get("id")).intValue();
        type = new Long((long) map.get("type")).intValue();
        ttId = new Long((long) map.get("tt_id")).intValue();
        classId = new Long((long) map.get("class_id")).intValue();
        duration = new Long((long) map.get("duration")).intValue();
        room = (String) map.get("room");
        uid = (String) map.get("uid");
        classUid = (String) map.get("class_uid");
        ttUid = (String) map.get("tt_uid");

        setStartTime(DateFormats.time24Format.parseLocalTime((String) map.get("start_time")));
    }

    @Override
    public TimetableSlot clone() throws CloneNotSupportedException {
        return (TimetableSlot) super.clone();
    }
}
