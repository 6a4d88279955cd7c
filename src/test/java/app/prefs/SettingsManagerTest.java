/*
 * Checks that settings saved through SettingsManager reach the database and survive a reset of its
 * static cache.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import app.scheduler2.Fixtures;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final Fixtures install = new Fixtures();

    @Test
    public void savedSettingsAreReadBackFromTheDatabase() throws Exception {
        // The first save in the process happens before anything loaded the settings.
        new SettingsManager(context).saveSetting("12HOUR_TIME", "0");
        new SettingsManager(context).saveSetting("event_notifications_time", "08:30");
        // A "12HOUR_TIME" value of "0" reads back as use12HourTime false.
        assertFalse(new SettingsManager(context).getSettings().use12HourTime);

        // reset sets SettingsManager.needsLoading back to true and drops the database singleton,
        // so the next manager reads from storage rather than from a cached copy.
        Fixtures.reset();
        SettingsManager reloaded = new SettingsManager(context);
        assertFalse(reloaded.getSettings().use12HourTime);
        assertEquals("08:30", reloaded.getSettings().eventNotificationsTimeText);
        // The "08:30" text is parsed into a time whose hour is 8.
        assertEquals(8, reloaded.getSettings().eventNotificationsTime.getHourOfDay());
    }
}
