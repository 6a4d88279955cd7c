package com.zalririx.app.scheduler.Recievers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleNotificationServiceStartReceiverTest {

    private Intent broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.zalririx.app.scheduler.AndroidService.ScheduleNotificationService", started.getComponent().getClassName());
        return started;
    }

    @Test
    public void broadcastStartsServiceWithItsActionAndExtras() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = broadcast(new Intent(app, ScheduleNotificationServiceStartReceiver.class)
                .setAction("ACTION_HIDE_UNTIL_TOMORROW").putExtra("HIDE_UNTIL_TOMORROW_SCH_ID", 7));
        assertEquals("ACTION_HIDE_UNTIL_TOMORROW", started.getAction());
        assertEquals(7, started.getIntExtra("HIDE_UNTIL_TOMORROW_SCH_ID", -1));
    }

    @Test
    public void broadcastWithoutActionAsksForRestart() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = broadcast(new Intent(app, ScheduleNotificationServiceStartReceiver.class));
        assertEquals("ACTION_RESTART_SERVICE", started.getAction());
    }
}
