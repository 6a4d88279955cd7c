/*
 * Tests NotificationScheduler with the Joda clock fixed by Fixtures at a Wednesday morning.
 * advanceToNextOccurrence must move a past reminder that repeats on weekdays forward, and must
 * disable a past one-off reminder. Deleting an event's reminders must cancel the alarm that saving
 * them scheduled.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.model.Notification2;
import app.scheduler2.Fixtures;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    // A Wednesday.
    private final DateTime now = new DateTime(2026, 12, 16, 10, 0);

    @Rule
    public final Fixtures install = new Fixtures(now);

    /**
     * Builds a seven-entry weekday mask with the given indexes set. The test expects index 6 to
     * land on the Sunday four days after the fixed Wednesday.
     */
    private static boolean[] days(int... marked) {
        boolean[] days = new boolean[7];
        for (int day : marked) days[day] = true;
        return days;
    }

    @Test
    public void repeatScanReachesSundayAndOneOffReminderIsDisabledOncePast() {
        NotificationScheduler scheduler = new NotificationScheduler(context);
        // The reminder lies an hour in the past, so it must move forward. Only the resulting date
        // is compared, not the time of day.
        Notification2 sunday = new Notification2(-1, 1, now.minusHours(1), 8, days(6), true);
        scheduler.advanceToNextOccurrence(scheduler.getById(scheduler.saveNotification(sunday)));
        assertEquals(new DateTime(2026, 12, 20, 9, 0).toLocalDate(), scheduler.getById(sunday.id).timestamp.toLocalDate());

        // A null repeat mask makes a one-off reminder; because it is already past, advancing it
        // disables it, while the repeating one stays enabled.
        Notification2 once = new Notification2(-1, 1, now.minusHours(1), 9, null, true);
        scheduler.advanceToNextOccurrence(scheduler.getById(scheduler.saveNotification(once)));
        assertFalse(scheduler.getById(once.id).enabled);
        assertTrue(scheduler.getById(sunday.id).enabled);
    }

    @Test
    public void deletingAnEventsRemindersCancelsTheirAlarms() {
        NotificationScheduler scheduler = new NotificationScheduler(context);
        // Saving a future reminder for event 8 schedules exactly one alarm, and deleteForEvent(8)
        // must leave none.
        scheduler.saveNotification(new Notification2(-1, 1, now.plusHours(1), 8, null, true));
        assertEquals(1, Fixtures.alarms(context).getScheduledAlarms().size());
        scheduler.deleteForEvent(8);
        assertTrue(Fixtures.alarms(context).getScheduledAlarms().isEmpty());
    }
}
