/*
 * Turns app model objects into Firebase Analytics events: each log method builds a Bundle of
 * lowercased text and counts under fixed key names, then sends it under one event name through the
 * shared FirebaseAnalytics handle. The handle lives on a lazily created singleton, and every log
 * method reads it through that static instance rather than through this, so getInstance must have
 * run before any logging call. setUserProperty writes user properties keyed by EventSource
 * constant names.
 */
package app.scheduler2;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.model.BackupData;
import app.model.ClassRecord;
import app.model.Event;
import app.model.Field;
import app.model.Schedule;
import app.model.TaskStatus;

public class AnalyticsLogger {

    /**
     * Constant names are used verbatim as user-property keys, since setUserProperty passes
     * eventSource.toString() and these constants do not override it.
     */
    public enum EventSource {widget_user, events_widget_user, timetable_widget_user, live_tt_notif_user, live_tt_alarm_user, code_import_timetable, code_import_event, restored_backup}

    private static AnalyticsLogger instance;
    private FirebaseAnalytics analytics;

    /**
     * Each group starts with the Firebase event name, followed by the parameter keys that go into
     * that event's Bundle.
     */
    final String
        createEventName = "create_event",
            eventTitleParam = "event_title",
            eventTypeParam = "event_type",
            eventFieldCountParam = "event_field_count",
            fieldTextTitleParam = "field_text_title",
            fieldTextValueParam = "field_text_value",
            fieldLinkTitleParam = "field_link_title",
            fieldLinkValueParam = "field_link_value",
            fieldDateTitleParam = "field_date_title",
            fieldTimeTitleParam = "field_time_title",
            fieldCheckboxTitleParam = "field_checkbox_title";
    final String
        taskStatusChangeEvent = "task_status_change",
            taskStatusParam = "task_status";
    final String
        createClassEvent = "create_class",
            classNameParam = "class_name",
            classTeacherParam = "class_teacher",
            classNoteParam = "class_note";
    final String
        createScheduleEvent = "create_schedule",
            scheduleNameParam = "schedule_name",
            scheduleTypeParam = "schedule_type",
            scheduleStartDayParam = "schedule_startDay";
    final String
        importViaCodeEvent = "import_via_code",
            importedEventsCountParam = "imported_events_count",
            importedSchedulesCountParam = "imported_schedules_count";

    AnalyticsLogger(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The first context passed creates the instance; later calls return it and ignore their
     * argument.
     */
    public static AnalyticsLogger getInstance(Context context) {
        if (instance == null) instance = new AnalyticsLogger(context);
        return instance;
    }

    /**
     * Name, teacher and note are each lowercased, so all three must be non-null or toLowerCase
     * throws.
     */
    public void logCreateClass(ClassRecord classRecord) {
        Bundle bundle = new Bundle();
        bundle.putString(classNameParam, classRecord.name.toLowerCase());
        bundle.putString(classTeacherParam, classRecord.teacher.toLowerCase());
        bundle.putString(classNoteParam, classRecord.note.toLowerCase());
        instance.analytics.logEvent(createClassEvent, bundle);
    }

    public void logImport(BackupData backupData) {
        Bundle bundle = new Bundle();
        bundle.putInt(importedEventsCountParam, backupData.events.size());
        bundle.putInt(importedSchedulesCountParam, backupData.schedules.size());
        instance.analytics.logEvent(importViaCodeEvent, bundle);
    }

    /**
     * event.type indexes typeNames directly, so it must be 0 to 4 or the lookup throws.
     */
    public void logEvent(Event event) {
        String[] typeNames = {"Task", "Test", "Function", "Holiday", "Reminder"};
        Bundle bundle = new Bundle();
        bundle.putString(eventTitleParam, event.title.toLowerCase());
        bundle.putInt(eventFieldCountParam, event.fieldList.size());
        bundle.putString(eventTypeParam, typeNames[event.type]);
        // Fields of the same type write the same keys, so a later one overwrites an earlier one:
        // two text fields leave only the second's title and value. Types not listed in the switch,
        // such as 1 or 5, add no keys, though they still count in event_field_count.
        for (int i = 0; i < event.fieldList.size(); i++) {
            Field field = event.fieldList.get(i);
            // field types: 0 text, 2 date, 3 time, 4 link, 6 checkbox
            switch (field.type) {
                case 0:
                    bundle.putString(fieldTextTitleParam, field.name.toLowerCase());
                    bundle.putString(fieldTextValueParam, field.value.toLowerCase());
                    break;
                case 2:
                    bundle.putString(fieldDateTitleParam, field.name.toLowerCase());
                    break;
                case 3:
                    bundle.putString(fieldTimeTitleParam, field.name.toLowerCase());
                    break;
                case 4:
                    bundle.putString(fieldLinkTitleParam, field.name.toLowerCase());
                    bundle.putString(fieldLinkValueParam, field.value.toLowerCase());
                    break;
                case 6:
                    bundle.putString(fieldCheckboxTitleParam, field.name.toLowerCase());
                    break;
            }
        }
        instance.analytics.logEvent(createEventName, bundle);
    }

    public void logSchedule(Schedule schedule) {
        // schedule.weeks indexes this array directly; 1 to 4 give named intervals, 0 reports "0",
        // and anything above 4 throws.
        String[] scheduleTypeNames = {"0", "Weekly", "bi-weekly", "tri-weekly", "monthly"};
        // startDay indexes this array, so 0 is Monday, 6 is Sunday and any other value throws.
        String[] dayNames = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        Bundle bundle = new Bundle();
        bundle.putString(scheduleNameParam, schedule.name.toLowerCase());
        bundle.putString(scheduleTypeParam, scheduleTypeNames[schedule.weeks]);
        bundle.putString(scheduleStartDayParam, dayNames[schedule.startDay]);
        instance.analytics.logEvent(createScheduleEvent, bundle);
    }

    public void logTaskStatus(TaskStatus status) {
        String statusVal;
        // Only 1 and 3 have their own labels; every other code, including 0 and 2, is reported as
        // "Pending".
        switch (status.status) {
            case 1:
                statusVal = "Done";
                break;
            case 3:
                statusVal = "Cancelled";
                break;
            default:
                statusVal = "Pending";
        }
        Bundle bundle = new Bundle();
        bundle.putString(taskStatusParam, statusVal);
        instance.analytics.logEvent(taskStatusChangeEvent, bundle);
    }

    /**
     * A null value is forwarded as null, which Firebase takes as clearing that property; any other
     * value is sent as its toString().
     */
    public void setUserProperty(EventSource eventSource, Object value) {
        if (value != null) instance.analytics.setUserProperty(eventSource.toString(), value.toString());
        else instance.analytics.setUserProperty(eventSource.toString(), null);
    }

}
