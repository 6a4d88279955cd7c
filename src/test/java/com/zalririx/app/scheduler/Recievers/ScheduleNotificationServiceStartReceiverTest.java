/*
 * Checks that the start receiver turns broadcasts into starts of ScheduleNotificationService, and
 * that it obeys the live_timetable_indicator setting. broadcast() sends an intent, idles the main
 * looper so the receiver runs, and asserts that the next queued start targets that service before
 * returning it. indicatorOn runs before each test, so starts go through unless a test turns the
 * setting off first.
 */
package com.zalririx.app.scheduler.Recievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.SettingsManager;
import app.scheduler2.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class ScheduleNotificationServiceStartReceiverTest {

    @Rule
    public final Fixtures install = new Fixtures();

    @Before
    public void indicatorOn() {
        new SettingsManager(RuntimeEnvironment.getApplication()).saveSetting("live_timetable_indicator", "1");
    }

    private Intent broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService returns null when nothing was started, so the assert below would
        // throw a NullPointerException instead of failing on the class name.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.zalririx.app.scheduler.AndroidService.ScheduleNotificationService", started.getComponent().getClassName());
        return started;
    }

    @Test
    public void broadcastStartsServiceWithItsActionAndExtras() {
        Application app = RuntimeEnvironment.getApplication();
        // Both the action and the int extra are expected on the service intent unchanged.
        Intent started = broadcast(new Intent(app, ScheduleNotificationServiceStartReceiver.class)
                .setAction("ACTION_HIDE_UNTIL_TOMORROW").putExtra("HIDE_UNTIL_TOMORROW_SCH_ID", 7));
        assertEquals("ACTION_HIDE_UNTIL_TOMORROW", started.getAction());
        assertEquals(7, started.getIntExtra("HIDE_UNTIL_TOMORROW_SCH_ID", -1));
    }

    @Test
    public void broadcastWithoutActionAsksForRestart() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = broadcast(new Intent(app, ScheduleNotificationServiceStartReceiver.class));
        // A broadcast with no action becomes ACTION_RESTART_SERVICE.
        assertEquals("ACTION_RESTART_SERVICE", started.getAction());
    }

    @Test
    public void withTheIndicatorOffOnlyAStopGoesThrough() {
        Application app = RuntimeEnvironment.getApplication();
        new SettingsManager(app).saveSetting("live_timetable_indicator", "0");
        // With the setting at "0", even a forced restart starts nothing.
        app.sendBroadcast(new Intent(app, ScheduleNotificationServiceStartReceiver.class).setAction("ACTION_FORCE_RESTART_SERVICE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        // A stop still reaches the service while the setting is off.
        assertEquals("ACTION_STOP_SERVICE", broadcast(new Intent(app, ScheduleNotificationServiceStartReceiver.class)
                .setAction("ACTION_STOP_SERVICE")).getAction());
    }
}
