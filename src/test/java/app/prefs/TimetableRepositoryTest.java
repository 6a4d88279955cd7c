/*
 * Creates a timetable and a class, loads the repository the way screens do, and checks which slots
 * count as running, upcoming, earliest and latest as the Joda clock moves. getCurrentTasks and
 * getUpcomingTasks also set flags on the slots they examine. checked marks a running slot, and
 * pinned marks the slots that start next.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.model.ClassRecord;
import app.model.Timetable2;
import app.model.TimetableSlot;
import app.scheduler2.Fixtures;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimetableRepositoryTest {
    Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final Fixtures install = new Fixtures();

    /**
     * Builds a slot with the given start text and length for a timetable day and class. The first
     * two constructor arguments are 0 and the room is fixed.
     */
    static TimetableSlot slot(int ttId, int classId, String start, int minutes) {
        return new TimetableSlot(0, 0, ttId, classId, minutes, start, "R1");
    }

    @Test
    public void currentAndUpcomingSlotsFollowTheClock() throws Exception {
        // The id createTimetable returns also serves as the class's schedule id.
        int id = new TimetableRepository(context).createTimetable("Term", 1, true);
        int classId = new ScheduleRepository(context).save(new ClassRecord(id, "Maths", "Ann", 2, 5, ""));
        TimetableRepository repo = Fixtures.load(context, id);
        // The first day of the loaded timetable supplies the id the slots belong to.
        int day = repo.timetable.items.get(0).id;
        TimetableSlot running = slot(day, classId, "09:30", 60);
        TimetableSlot nextA = slot(day, classId, "10:30", 30);
        TimetableSlot nextB = slot(day, classId, "10:30", 60);
        TimetableSlot later = slot(day, classId, "12:00", 30);
        List<TimetableSlot> slots = Arrays.asList(running, nextA, nextB, later);
        // At 10:00 the 09:30 slot of 60 minutes runs until 10:30, so it is the only current one.
        // Both 10:30 slots share the nearest start, so both are upcoming and pinned, while the
        // 12:00 slot is left unflagged.
        DateTimeUtils.setCurrentMillisFixed(LocalDate.now().toDateTime(new org.joda.time.LocalTime(10, 0)).getMillis());

        assertEquals(Arrays.asList(running), repo.getCurrentTasks(slots));
        assertTrue(running.checked && nextA.pinned && nextB.pinned);
        assertFalse(later.pinned || later.checked);
        List<TimetableSlot> upcoming = repo.getUpcomingTasks(slots);
        assertEquals(Arrays.asList(nextA, nextB), upcoming);
        // The upcoming slot comes back with its class record resolved from the class saved above.
        assertEquals("Maths", upcoming.get(1).classInfo.name);

        // At 10:30 the first slot has ended and both 10:30 slots run; only 12:00 is still to come.
        DateTimeUtils.setCurrentMillisFixed(LocalDate.now().toDateTime(new org.joda.time.LocalTime(10, 30)).getMillis());
        // A slot that starts exactly at the clock time counts as running; one that ends at it does
        // not.
        assertEquals(Arrays.asList(nextA, nextB), repo.getCurrentTasks(slots));
        assertTrue(later.pinned);
        assertEquals(Arrays.asList(later), repo.getUpcomingTasks(slots));

        Timetable2 d = repo.timetable.items.get(0);
        // The slots are added to the first day so that earliest and latest can find them: 09:30 is
        // earliest and 12:00 latest. Days 1 to 6 have no slots, so the earliest over them is null.
        d.slots.addAll(slots);
        assertEquals(running, repo.getEarliestTask(repo.timetable.items));
        assertEquals(later, repo.getLatestTask(repo.timetable.items));
        assertNull(repo.getEarliestTask(repo.timetable.items.subList(1, 7)));
    }
}
