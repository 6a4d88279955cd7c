package widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Looper;

import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.Widgets.WeekEventsWidget.WeekEventsWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetRefresherTest {

    @Test
    public void refreshReachesEachPlacedWidgetsOnUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).bindAppWidgetId(5, new ComponentName(app, WeekEventsWidgetProvider.class));
        shadowOf(manager).bindAppWidgetId(9, new ComponentName(app, WeekEventsWidgetProvider.class));
        assertNull(shadowOf(manager).getViewFor(5));

        WidgetRefresher.refresh(app, WeekEventsWidgetProvider.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf(manager).getViewFor(5).findViewById(R.id.widget_weekEvents_title_text));
        assertNotNull(shadowOf(manager).getViewFor(9).findViewById(R.id.widget_weekEvents_title_text));
        assertEquals(2, WidgetRefresher.getWidgetCount(app, WeekEventsWidgetProvider.class));
    }
}
