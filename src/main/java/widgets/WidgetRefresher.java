/*
 * Makes an app widget provider redraw by broadcasting ACTION_APPWIDGET_UPDATE to it with a list of
 * widget ids, which the framework hands to the provider's onUpdate. refresh and getWidgetCount
 * both look the ids up through AppWidgetManager by the provider's component. No widget state is
 * kept here.
 */
package widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws home-screen widgets by sending their provider ACTION_APPWIDGET_UPDATE, so the
 * provider's onUpdate runs for the given widget ids.
 */
public class WidgetRefresher {

    /** Every widget the provider has on the home screen. */
    public static void refresh(Context context, Class<? extends AppWidgetProvider> provider) {
        // With no widgets placed, the broadcast still goes out, with an empty id array.
        updateWidgets(context, getWidgetIds(context, provider), provider);
    }

    public static void updateWidgets(Context context, int[] appWidgetIds, Class<? extends AppWidgetProvider> provider) {
        // The explicit component makes only this provider receive the broadcast.
        Intent intent = new Intent(context, provider);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(intent);
    }

    public static int getWidgetCount(Context context, Class<? extends AppWidgetProvider> provider) {
        return getWidgetIds(context, provider).length;
    }

    private static int[] getWidgetIds(Context context, Class<? extends AppWidgetProvider> provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        return manager.getAppWidgetIds(new ComponentName(context, provider));
    }
}
