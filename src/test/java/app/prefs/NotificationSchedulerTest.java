package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.zalririx.app.scheduler.Recievers.NotificationReceiver;

import app.model.Notification2;
import app.scheduler2.TestDb;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    // A Wednesday.
    private final DateTime now = new DateTime(2026, 12, 16, 10, 0);

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
    }

    @After
    public void tearDown() throws Exception {
        DateTimeUtils.setCurrentMillisSystem();
        TestDb.reset();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private static boolean[] days(int... marked) {
        boolean[] days = new boolean[7];
        for (int day : marked) days[day] = true;
        return days;
    }

    @Test
    public void reminderIsScheduledAsAnAlarmAndMovedToItsNextRepeat() {
        NotificationScheduler scheduler = new NotificationScheduler(context);
        Notification2 reminder = new Notification2(-1, 1, now.plusHours(2), 7, days(0, 4), true);
        int id = scheduler.saveNotification(reminder);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(now.plusHours(2).getMillis(), alarm.triggerAtTime);
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getIntExtra("NotificationReceiver.NotificationId", -1));

        // The reminder went off: its next repeat is Friday at the same time.
        DateTimeUtils.setCurrentMillisFixed(now.plusHours(3).getMillis());
        scheduler.advanceToNextOccurrence(scheduler.getById(id));
        assertEquals(new DateTime(2026, 12, 18, 12, 0), scheduler.getById(id).timestamp.withSecondOfMinute(0).withMillisOfSecond(0));
        assertEquals(new DateTime(2026, 12, 18, 12, 0).getMillis(), alarms().peekNextScheduledAlarm().triggerAtTime, 60_000);
    }

    @Test
    public void repeatScanReachesSundayAndOneOffReminderIsDisabledOncePast() {
        NotificationScheduler scheduler = new NotificationScheduler(context);
        Notification2 sunday = new Notification2(-1, 1, now.minusHours(1), 8, days(6), true);
        scheduler.advanceToNextOccurrence(scheduler.getById(scheduler.saveNotification(sunday)));
        assertEquals(new DateTime(2026, 12, 20, 9, 0).toLocalDate(), scheduler.getById(sunday.id).timestamp.toLocalDate());

        Notification2 once = new Notification2(-1, 1, now.minusHours(1), 9, null, true);
        scheduler.advanceToNextOccurrence(scheduler.getById(scheduler.saveNotification(once)));
        assertFalse(scheduler.getById(once.id).enabled);
        assertTrue(scheduler.getById(sunday.id).enabled);
    }

    @Test
    public void deletingAnEventsRemindersCancelsTheirAlarms() {
        NotificationScheduler scheduler = new NotificationScheduler(context);
        scheduler.saveNotification(new Notification2(-1, 1, now.plusDays(1), 5, null, true));
        assertEquals(1, alarms().getScheduledAlarms().size());
        scheduler.deleteForEvent(5);
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(0, scheduler.getAllFor(5).size());
    }
}
