/*
 * Holds one class of a schedule (name, teacher, colour, icon, note and its link to the schedule).
 * It can be built from fields, from a database cursor row, or from a backup map, and can be turned
 * back into a map with the same keys.
 */
package app.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.HashMap;

public class ClassRecord implements Serializable {
    public int id;
    public String name;
    public String teacher;
    public int colour;
    public int icon;
    public int scheduleId;
    public String note;
    public String uid;
    public String scheduleUid;

    /**
     * id stays 0 and both uid fields stay null; only the cursor and map constructors set them.
     */
    public ClassRecord(int scheduleId, String name, String teacher, int colour, int icon, String note)
    {
        this.name = name;
        this.teacher = teacher;
        this.colour = colour;
        this.icon = icon;
        this.scheduleId = scheduleId;
        this.note = note;
    }

    /**
     * The keys here are the ones the map constructor reads back, with the schedule link stored as
     * sch_id and sch_uid.
     */
    public HashMap<String, Object> toMap()
    {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("teacher", teacher);
        map.put("colour", colour);
        map.put("icon", icon);
        map.put("sch_id", scheduleId);
        map.put("note", note);
        map.put("uid", uid);
        map.put("sch_uid", scheduleUid);
        return map;
    }

    /**
     * Reads the Class_ columns by name from the cursor's current row, so the cursor must already
     * be positioned on a row.
     */
    public ClassRecord(Cursor cursor)
    {
        id = cursor.getInt( cursor.getColumnIndex( "Class_ID" ) );
        name = cursor.getString( cursor.getColumnIndex( "Class_Name" ) );
        teacher = cursor.getString( cursor.getColumnIndex( "Class_Teacher" ) );
        colour = cursor.getInt( cursor.getColumnIndex( "Class_Colour" ) );
        icon = cursor.getInt( cursor.getColumnIndex( "Class_Icon" ) );
        scheduleId = cursor.getInt( cursor.getColumnIndex( "Class_ScheduleId" ) );
        note = cursor.getString( cursor.getColumnIndex( "Class_Note" ) );
        uid = cursor.getString( cursor.getColumnIndex( "Class_UID" ) );
        scheduleUid = cursor.getString( cursor.getColumnIndex( "Class_Schedule_UID" ) );
        }

        public ClassRecord(HashMap<String, Object> map)
        {
        // Numbers must be Long objects in the map; an Integer fails the (long) cast with
        // ClassCastException.
        id = Long.valueOf((long) map.get("id")).intValue();
        name = (String) map.get("name");
        teacher = (String) map.get("teacher");
        colour = Long.valueOf((long) map.get("colour")).intValue();
        icon = Long.valueOf((long) map.get("icon")).intValue();
        scheduleId = Long.valueOf((long) map.get("sch_id")).intValue();
        note = (String) map.get("note");
        uid = (String) map.get("uid");
        scheduleUid = (String) map.get("sch_uid");
    }
}
