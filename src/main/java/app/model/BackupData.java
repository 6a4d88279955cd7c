/*
 * Collects one snapshot of the app's data for a backup: schedules with their timetables, slots and
 * classes, events with their fields, task statuses and notifications, each kept as a flat list and
 * stamped with a creation time. Callers fill it through the add methods, which break nested
 * objects out into the lists. toMap turns each list into a list of maps under a fixed key, and the
 * map constructor rebuilds the lists from those same keys. Status fields are handled apart from
 * other fields: addEvent makes one for each task, and addFields drops any that arrive with the
 * other fields.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import app.scheduler.DateFormats;

public class BackupData {
    /**
     * Creation time of the snapshot. The no-arg constructor sets it to now and the map constructor
     * sets it to the stored value; isOutdated compares against it.
     */
    DateTime timestamp;
    /**
     * Written to the map as app_version. On reading, it decides whether a task_status list is read
     * at all.
     */
    public int appVersion = 96;
    public List<Schedule> schedules = new ArrayList<>();
    public List<Timetable2> timetables = new ArrayList<>();
    public List<TimetableSlot> slots = new ArrayList<>();
    public List<ClassRecord> classes = new ArrayList<>();
    public List<Event> events = new ArrayList<>();
    public List<Field> fields = new ArrayList<>();
    public List<Notification2> notifications = new ArrayList<>();
    public List<TaskStatus> taskStatuses = new ArrayList<>();

    public BackupData() {
        timestamp = DateTime.now();
    }

    public void addEvent(Event event)
    {
        // The same Event reference is stored in the list, so this also changes the caller's
        // object.
        event.recurring = false;
        events.add(event);
        if(event.type == Event.TYPE_TASK) {
            // Only a status that came from a cursor goes into taskStatuses, but the status field
            // below is still made for every task.
            if (event.status.fromCursor)
                taskStatuses.add(event.status);
            // Add a status field carrying the task's status and its change time
            Field field = new Field(-1, event.id, "Status", String.valueOf(event.status.status), Field.TYPE_STATUS, event.status.statusChanged, false);
            fields.add(field);
        }
    }

    public void addFields(List<Field> fields)
    {
        // Remove status fields from the given list; addEvent creates them
        Iterator<Field> iterator = fields.iterator();
        // The removal happens on the caller's list, so the caller also loses its status fields.
        // Iterator.remove is used because removing inside a for-each loop would throw
        // ConcurrentModificationException.
        while(iterator.hasNext()){
            if(iterator.next().type == Field.TYPE_STATUS)
                iterator.remove();
        }
        this.fields.addAll(fields);
    }

    public void addSchedule(Schedule schedule)
    {
        // Keyed by class id, so a class shared by several slots of this schedule is added once,
        // and the last record seen for an id wins. Classes repeated across separate addSchedule
        // calls are not merged.
        Map<Integer, ClassRecord> classes = new HashMap<>();
        for(Timetable2 timetable : schedule.items) {
            for (TimetableSlot slot : timetable.slots) {
                // Only the put is guarded: a slot without classInfo is still added to slots.
                if(slot.classInfo != null)
                classes.put(slot.classInfo.id, slot.classInfo);
                slots.add(slot);
            }
            timetables.add(timetable);
        }
        this.classes.addAll(classes.values());
        schedules.add(schedule);
    }

    /**
     * Each list becomes a list of maps built by the element's own toMap, under the keys the map
     * constructor reads back. The timestamp is stored as text in the compact date-time format.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("app_version", appVersion);
        map.put("timestamp", timestamp.toString(DateFormats.compactDateTimeFormat));
        List<HashMap<String, Object>> scheduleMaps = new ArrayList<>();
        for(Schedule schedule : schedules)
            scheduleMaps.add(schedule.toMap());
        map.put("schedules", scheduleMaps);
        List<HashMap<String, Object>> timetableMaps = new ArrayList<>();
        for(Timetable2 timetable : timetables)
            timetableMaps.add(timetable.toMap());
        map.put("timetables", timetableMaps);
        List<HashMap<String, Object>> slotMaps = new ArrayList<>();
        for(TimetableSlot slot : slots)
            slotMaps.add(slot.toMap());
        map.put("slots", slotMaps);
        List<HashMap<String, Object>> classMaps = new ArrayList<>();
        for(ClassRecord classRecord : classes)
            classMaps.add(classRecord.toMap());
        map.put("classes", classMaps);
        List<HashMap<String, Object>> eventMaps = new ArrayList<>();
        for(Event event : events)
            eventMaps.add(event.toMap());
        map.put("events", eventMaps);
        List<HashMap<String, Object>> fieldMaps = new ArrayList<>();
        for(Field field : fields)
            fieldMaps.add(field.toMap());
        map.put("fields", fieldMaps);
        List<HashMap<String, Object>> notificationMaps = new ArrayList<>();
        for(Notification2 notification : notifications)
            notificationMaps.add(notification.toMap());
        map.put("notifications", notificationMaps);
        List<HashMap<String, Object>> taskStatusMaps = new ArrayList<>();
        for(TaskStatus taskStatus : taskStatuses)
            taskStatusMaps.add(taskStatus.toMap());
        // This key is singular (task_status), unlike the other list keys; the map constructor
        // reads the same name.
        map.put("task_status", taskStatusMaps);
        return map;
    }

    @SuppressWarnings("unchecked")
    public BackupData(HashMap<String, Object> map) {
        // Numbers must be stored as Long: the (long) cast unboxes only a Long, so an Integer here
        // throws ClassCastException.
        appVersion = Long.valueOf((long) map.get("app_version")).intValue();
        timestamp = DateFormats.compactDateTimeFormat.parseDateTime((String) map.get("timestamp"));

        // A missing key returns null, and size() then throws NullPointerException, so every list
        // key must be present, even when its list is empty.
        List<HashMap<String, Object>> scheduleMaps = (List<HashMap<String, Object>>) map.get("schedules");
        for(int i = 0; i < scheduleMaps.size(); ++i)
            schedules.add(new Schedule(scheduleMaps.get(i)));
        List<HashMap<String, Object>> timetableMaps = (List<HashMap<String, Object>>) map.get("timetables");
        for(int i = 0; i < timetableMaps.size(); ++i)
            timetables.add(new Timetable2(timetableMaps.get(i)));
        List<HashMap<String, Object>> slotMaps = (List<HashMap<String, Object>>) map.get("slots");
        for(int i = 0; i < slotMaps.size(); ++i)
            slots.add(new TimetableSlot(slotMaps.get(i)));
        List<HashMap<String, Object>> classMaps = (List<HashMap<String, Object>>) map.get("classes");
        for(int i = 0; i < classMaps.size(); ++i)
            classes.add(new ClassRecord(classMaps.get(i)));
        List<HashMap<String, Object>> eventMaps = (List<HashMap<String, Object>>) map.get("events");
        for(int i = 0; i < eventMaps.size(); ++i)
            events.add(new Event(eventMaps.get(i)));
        List<HashMap<String, Object>> fieldMaps = (List<HashMap<String, Object>>) map.get("fields");
        for(int i = 0; i < fieldMaps.size(); ++i)
            fields.add(new Field(fieldMaps.get(i)));
        List<HashMap<String, Object>> notificationMaps = (List<HashMap<String, Object>>) map.get("notifications");
        for(int i = 0; i < notificationMaps.size(); ++i)
            notifications.add(new Notification2(notificationMaps.get(i)));
        // Below app_version 69 the task_status key is not read and taskStatuses stays empty. From
        // 69 on, the key must be present.
        if(appVersion >= 69) {
            List<HashMap<String, Object>> taskStatusMaps = (List<HashMap<String, Object>>) map.get("task_status");
            for (int i = 0; i < taskStatusMaps.size(); ++i)
                taskStatuses.add(new TaskStatus(taskStatusMaps.get(i)));
        }
    }

    public void addNotifications(List<Notification2> notifications) {
        this.notifications.addAll(notifications);
    }

    /**
     * True when the snapshot is more than seven days old. For example, a backup made at noon on
     * the 1st becomes outdated just after noon on the 8th.
     */
    public boolean isOutdated()
    {
        return timestamp.isBefore(DateTime.now().minusDays(7));
    }
}
