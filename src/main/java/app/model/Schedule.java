/*
 * Holds a schedule row (name, week count, start day, uid) together with its Timetable2 items, and
 * converts it from a Cursor row and to or from a HashMap. items starts empty and is filled by
 * callers; findById and labelDays both work on it in list order.
 */
package app.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Schedule {
    public int id;
    public String name;
    public int weeks;
    public int startDay;
    public String uid;

    public List<Timetable2> items = new ArrayList<Timetable2>();

    public Schedule(int id, String name, int weeks, int start) {
        this.id = id;
        this.name = name;
        this.weeks = weeks;
        this.startDay = start;
    }

    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("name", name);
        map.put("weeks", weeks);
        map.put("start_day", startDay);
        map.put("uid", uid);
        return map;
    }

    /**
     * Linear search that returns the first item with a matching id, or null if there is none.
     */
    public Timetable2 findById(int id) {
        for(Timetable2 item : items) {
            if(item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Labels items by position as weekdays from Monday. The first seven are unnumbered; after that
     * the week number (i+7)/7 is appended. Example: index 8 becomes Tuesday 2, and index 14
     * becomes Monday 3.
     */
    public void labelDays() {
        String[] labels = new String[]{"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};
        for(int i = 0; i < items.size(); i++) {
            if(i > 6) {
                items.get(i).label = labels[i % 7] + " " + ((i+7)/7);
            } else {
                items.get(i).label = labels[i];
            }
        }
    }

    public Schedule(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("Schedule2_Id"));
        name = cursor.getString(cursor.getColumnIndex("Schedule2_Name"));
        weeks = cursor.getInt(cursor.getColumnIndex("Schedule2_Weeks"));
        startDay = cursor.getInt(cursor.getColumnIndex("Schedule2_StartDay"));
        uid = cursor.getString(cursor.getColumnIndex("Schedule2_UID"));
    }

    /**
     * Numeric entries must be boxed as Long; a missing uid leaves the field null.
     */
    public Schedule(HashMap<String, Object> map) {
        id = Long.valueOf((Long) map.get("id")).intValue();
        name = (String) map.get("name");
        weeks = Long.valueOf((Long) map.get("weeks")).intValue();
        startDay = Long.valueOf((Long) map.get("start_day")).intValue();
        uid = (String) map.get("uid");
    }
}
