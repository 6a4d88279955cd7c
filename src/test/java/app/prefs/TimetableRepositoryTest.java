package app.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.model.ClassRecord;
import app.model.Schedule;
import app.model.Timetable2;
import app.model.TimetableSlot;
import app.scheduler2.TestDb;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimetableRepositoryTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before @After
    public void reset() throws Exception {
        TestDb.reset();
        DateTimeUtils.setCurrentMillisSystem();
    }

    // Loads a schedule the way the screens do: the loading constructor and its listener.
    public static TimetableRepository load(Context context, int scheduleId) throws InterruptedException {
        boolean[] done = new boolean[2];
        TimetableRepository repo = new TimetableRepository(context, scheduleId, new TimetableRepository.Listener() {
            public void onLoaded() { done[0] = true; }
            public void onFailed() { done[1] = true; }
        });
        for (int i = 0; i < 500 && !done[0] && !done[1]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("schedule did not load", done[0]);
        return repo;
    }

    static TimetableSlot slot(int ttId, int classId, String start, int minutes) {
        return new TimetableSlot(0, 0, ttId, classId, minutes, start, "R1");
    }

    @Test
    public void scheduleWithDaysAndSlotsIsCreatedChangedAndReadBack() throws Exception {
        TimetableRepository repo = new TimetableRepository(context);
        int id = repo.createTimetable("Term", 2, true);
        int maths = new ScheduleRepository(context).save(new ClassRecord(id, "Maths", "Ann", 2, 5, ""));

        TimetableRepository loaded = load(context, id);
        List<Timetable2> days = loaded.timetable.items;
        assertEquals(14, days.size());
        assertEquals("Monday 2", days.get(7).label);
        int monday = days.get(0).id;
        TimetableSlot late = slot(monday, maths, "11:00", 60);
        assertEquals(0, loaded.addTask(late));
        TimetableSlot early = slot(monday, maths, "09:00", 45);
        assertEquals(0, loaded.addTask(early));
        assertEquals("Maths", early.classInfo.name);
        // Moving the early slot past the late one re-sorts the day.
        early.setStartHourMinute(12, 0);
        loaded.updateTask(early);
        assertEquals(Arrays.asList(late, early), days.get(0).slots);

        repo.setFlag(false, 5, id);
        repo.clearCell(6, id);
        repo.setName(id, "Autumn");

        TimetableRepository again = load(context, id);
        Schedule schedule = again.timetable;
        assertEquals("Autumn", schedule.name);
        assertEquals(6, schedule.startDay);
        List<TimetableSlot> monSlots = schedule.items.get(0).slots;
        assertEquals(2, monSlots.size());
        assertEquals("11:00", monSlots.get(0).formatTime(monSlots.get(0).startTime, false));
        assertEquals("12:45", monSlots.get(1).formatTime(monSlots.get(1).endTime, false));
        assertEquals("Maths", monSlots.get(1).classInfo.name);
        assertFalse(schedule.items.get(12).enabled);
        assertArrayEquals(new boolean[]{true, true, true, true, true, false, true}, repo.getDayFlags(id));

        again.removeTask(monSlots.get(0));
        assertEquals(1, load(context, id).timetable.items.get(0).slots.size());
    }

    @Test
    public void classIsSavedEditedAndDeleted() throws Exception {
        int id = new TimetableRepository(context).createTimetable("Term", 1, true);
        ScheduleRepository classes = new ScheduleRepository(context);
        int classId = classes.save(new ClassRecord(id, "Maths", "Ann", 2, 5, "room 4"));
        TimetableRepository loaded = load(context, id);
        loaded.addTask(slot(loaded.timetable.items.get(0).id, classId, "09:00", 60));

        ClassRecord record = classes.getById(classId);
        assertEquals("room 4", record.note);
        record.name = "Physics";
        record.colour = 7;
        classes.update(record);
        assertEquals("Physics", classes.getById(classId).name);
        assertEquals(7, classes.getAllFor(id).get(0).colour);
        assertEquals(Boolean.TRUE, loaded.getCellStates(classId, id)[0]);

        classes.delete(classId);
        assertEquals(0, classes.getAll().size());
        // The class's slots go with it.
        assertEquals(0, load(context, id).timetable.items.get(0).slots.size());
    }

    @Test
    public void currentAndUpcomingSlotsFollowTheClock() throws Exception {
        int id = new TimetableRepository(context).createTimetable("Term", 1, true);
        int classId = new ScheduleRepository(context).save(new ClassRecord(id, "Maths", "Ann", 2, 5, ""));
        TimetableRepository repo = load(context, id);
        int day = repo.timetable.items.get(0).id;
        TimetableSlot running = slot(day, classId, "09:30", 60);
        TimetableSlot nextA = slot(day, classId, "10:30", 30);
        TimetableSlot nextB = slot(day, classId, "10:30", 60);
        TimetableSlot later = slot(day, classId, "12:00", 30);
        List<TimetableSlot> slots = Arrays.asList(running, nextA, nextB, later);
        DateTimeUtils.setCurrentMillisFixed(LocalDate.now().toDateTime(new org.joda.time.LocalTime(10, 0)).getMillis());

        assertEquals(Arrays.asList(running), repo.getCurrentTasks(slots));
        assertTrue(running.checked && nextA.pinned && nextB.pinned);
        assertFalse(later.pinned || later.checked);
        List<TimetableSlot> upcoming = repo.getUpcomingTasks(slots);
        assertEquals(Arrays.asList(nextA, nextB), upcoming);
        assertEquals("Maths", upcoming.get(1).classInfo.name);

        // At 10:30 the first slot has ended and both 10:30 slots run; only 12:00 is still to come.
        DateTimeUtils.setCurrentMillisFixed(LocalDate.now().toDateTime(new org.joda.time.LocalTime(10, 30)).getMillis());
        assertEquals(Arrays.asList(nextA, nextB), repo.getCurrentTasks(slots));
        assertTrue(later.pinned);
        assertEquals(Arrays.asList(later), repo.getUpcomingTasks(slots));

        Timetable2 d = repo.timetable.items.get(0);
        d.slots.addAll(slots);
        assertEquals(running, repo.getEarliestTask(repo.timetable.items));
        assertEquals(later, repo.getLatestTask(repo.timetable.items));
        assertNull(repo.getEarliestTask(repo.timetable.items.subList(1, 7)));
    }
}
