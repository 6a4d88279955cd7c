/*
 * Stores per-widget settings in a private SharedPreferences file, with the widget id in each key.
 * ClassInfo entries use keys beginning "today_" and WidgetSettings entries use "week_", so one id
 * used by both kinds never clashes. Each load overwrites fields on the object it is given and
 * returns that same object. Each save writes back only the fields that load reads.
 */
package widgets;

import android.content.Context;
import android.content.SharedPreferences;

import config.WidgetSettings;
import widgetmodels.ClassInfo;

/**
 * Saves and loads each widget's configuration by its widget id. load returns the stored values in
 * the given object, or leaves its defaults when nothing is stored.
 */
public class WidgetStore {
    private static final String PREFERENCES = "widget_store";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The current field values serve as defaults, so a widget that was never saved keeps what the
     * caller set. For widget 12 the keys are "today_12_scheduleId" and "today_12_weekNo".
     */
    public static ClassInfo load(Context context, ClassInfo config) {
        SharedPreferences prefs = preferences(context);
        config.scheduleId = prefs.getInt("today_" + config.appWidgetId + "_scheduleId", config.scheduleId);
        config.weekNo = prefs.getInt("today_" + config.appWidgetId + "_weekNo", config.weekNo);
        return config;
    }

    /**
     * apply() writes in the background, but a load straight after it already sees the new values
     * in memory.
     */
    public static void save(Context context, ClassInfo config) {
        preferences(context).edit()
                .putInt("today_" + config.appWidgetId + "_scheduleId", config.scheduleId)
                .putInt("today_" + config.appWidgetId + "_weekNo", config.weekNo)
                .apply();
    }

    public static WidgetSettings load(Context context, WidgetSettings config) {
        // For widget 5 the key is "week_5_tasksOnly"; with no stored entry, tasksOnly is left
        // unchanged.
        config.tasksOnly = preferences(context).getBoolean("week_" + config.widgetId + "_tasksOnly", config.tasksOnly);
        return config;
    }

    public static void save(Context context, WidgetSettings config) {
        preferences(context).edit().putBoolean("week_" + config.widgetId + "_tasksOnly", config.tasksOnly).apply();
    }
}
