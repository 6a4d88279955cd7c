/*
 * Describes one timetable belonging to a schedule, built either from a database Cursor row or from
 * a string-keyed map, and written back out as such a map. Neither constructor reads label or fills
 * slots, so slots starts empty and label null until other code sets them, and toMap leaves both
 * out.
 */
package app.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Timetable2 implements Serializable {
    public int id, schId, index;
    public String label, uid, schUid;
    public boolean enabled;
    public List<TimetableSlot> slots = new ArrayList<>();

    public Timetable2(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("Timetable_Id"));
        schId = cursor.getInt(cursor.getColumnIndex("Timetable_SchId"));
        index = cursor.getInt(cursor.getColumnIndex("Timetable_Index"));
        enabled = cursor.getInt(cursor.getColumnIndex("Timetable_Enabled")) == 1;
        schUid = cursor.getString(cursor.getColumnIndex("Timetable_SchUID"));
        uid = cursor.getString(cursor.getColumnIndex("Timetable_UID"));
    }

    public HashMap<String,Object> toMap() {
        HashMap<String, Object> res = new HashMap<>();

        res.put("id", id);
        res.put("sch_id", schId);
        res.put("index", index);
        res.put("enabled", enabled);
        res.put("uid", uid);
        res.put("sch_uid", schUid);

        return res;
    }

    public Timetable2(HashMap<String,Object> map) {
        // Every number in the map must be a Long and enabled a Boolean, or the casts fail.
        id = new Long((long) map.get("id")).intValue();
        schId = new Long((long) map.get("sch_id")).intValue();
        index = new Long((long) map.get("index")).intValue();
        enabled = (boolean) map.get("enabled");
        uid = (String) map.get("uid");
        schUid = (String) map.get("sch_uid");
    }

    public boolean hasId(int id) {
        return id == this.id;
    }
}
