/*
 * Plain holder for a widget's saved state. The one-argument constructor keeps the defaults (no
 * schedule, week 0), while the three-argument one sets every field.
 */
package widgetmodels;

/**
 * The saved configuration of one today-timetable widget: its schedule (-1 when none is chosen)
 * and the week it shows.
 */
public class ClassInfo {
    public int appWidgetId;
    public int scheduleId = -1;
    public int weekNo = 0;

    public ClassInfo(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public ClassInfo(int appWidgetId, int scheduleId, int weekNo) {
        this.appWidgetId = appWidgetId;
        this.scheduleId = scheduleId;
        this.weekNo = weekNo;
    }
}
