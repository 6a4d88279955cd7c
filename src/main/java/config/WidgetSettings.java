/*
 * Plain holder: the id is set on construction, and tasksOnly defaults to false.
 */
package config;

/** The saved configuration of one week-events widget: whether it lists tasks only. */
public class WidgetSettings {
    public int widgetId;
    public boolean tasksOnly = false;

    public WidgetSettings(int widgetId) {
        this.widgetId = widgetId;
    }
}
