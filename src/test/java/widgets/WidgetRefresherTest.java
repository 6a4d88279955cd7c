package widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetRefresherTest {

    public static class PlacedProvider extends AppWidgetProvider {
        final List<int[]> updates = new ArrayList<>();

        @Override
        public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
            updates.add(appWidgetIds);
        }
    }

    @Test
    public void refreshReachesEachPlacedWidgetsOnUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        PlacedProvider placed = new PlacedProvider();
        IntentFilter filter = new IntentFilter(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        app.registerReceiver(placed, filter, Context.RECEIVER_NOT_EXPORTED);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).bindAppWidgetId(5, new ComponentName(app, PlacedProvider.class));
        shadowOf(manager).bindAppWidgetId(9, new ComponentName(app, PlacedProvider.class));

        WidgetRefresher.refresh(app, PlacedProvider.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, placed.updates.size());
        int[] ids = placed.updates.get(0).clone();
        java.util.Arrays.sort(ids);
        assertArrayEquals(new int[]{5, 9}, ids);
        assertEquals(2, WidgetRefresher.getWidgetCount(app, PlacedProvider.class));
    }
}
