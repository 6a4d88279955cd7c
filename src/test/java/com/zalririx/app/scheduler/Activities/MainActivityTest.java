/*
 * Drives MainActivity under Robolectric through the first-launch welcome flow and through a later
 * launch with a hand-built schedule. Each test checks which activity is started, which fragment
 * ends up on top and what the home screen shows. The Fixtures rule pins the clock to 10:00, so
 * today's slots and relative times such as "Starting in 40 mins" are stable. launchWithSchedule
 * writes a timetable, two classes, two slots and the settings that skip the welcome flow through
 * the repositories before MainActivity is built, so the activity finds them on its first load.
 */
package com.zalririx.app.scheduler.Activities;

import static app.scheduler2.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalririx.app.scheduler.R;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;

import app.scheduler2.Fixtures;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.model.ClassRecord;
import app.model.EventQuery;
import app.model.TimetableSlot;
import app.prefs.EventRepository;
import app.prefs.ScheduleRepository;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler.TickTimer;
import app.settings.HomeFragment;
import app.settings.ScheduleSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by launchWithSchedule so dayButtonOpensThatDaysTimetable can compare the intent extra
     * against it; it stays 0 in tests that never call that helper.
     */
    private int scheduleId;

    // Each test is a fresh install on a Wednesday morning.
    @Rule
    public final Fixtures install = new Fixtures(new LocalDateTime(2025, 1, 8, 10, 0).toDateTime());

    @Before
    public void localZone() {
        // Resets Joda-Time's default zone to the JVM's current default, so the fixture's local
        // 10:00 and the times the app formats fall in the same zone.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failing ones, so TickTimer is stopped before
        // the next test builds its activity.
        TickTimer.stop();
    }

    @Test
    public void firstLaunchShowsWelcomeAndItsDoneSeedsSampleDataThenOpensHome() {
        // On a fresh install MainActivity only redirects: it starts WelcomeActivity and finishes
        // itself instead of showing home.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent welcomeIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        ViewPager pager = find(welcome.getWindow().getDecorView(), ViewPager.class).get(0);
        assertEquals(4, pager.getAdapter().getCount());
        // The adapter has four slides, so index 3 is the last one, which holds the done button;
        // idling lets the page change settle before the click.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Makes AsyncTask background work run inline on the calling thread, so whatever the done
        // button starts completes during the click; the idle that follows delivers its main-thread
        // callbacks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        welcome.findViewById(R.id.welcome_setting_slide_doneButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent homeIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), homeIntent.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertFalse(new SettingsManager(welcome).getSettings().firstLaunch);
        // The seeded schedule must be both the active one and the first timetable, with five
        // classes and four events stored across an unbounded event query.
        int seeded = new SettingsManager(welcome).getSettings().activeScheduleId;
        assertEquals(seeded, new TimetableRepository(welcome).getTimetables().get(0).id);
        assertEquals(5, new ScheduleRepository(welcome).getAllFor(seeded).size());
        assertEquals(4, new EventRepository(welcome).getEvents(new EventQuery(EventQuery.DateRange.RANGE_INFINITY, 0, -1, EventQuery.SortOrder.LOAD_ORDER_ASC), false, false).size());

        // Rebuilding MainActivity from the intent the welcome screen sent now stays open on
        // HomeFragment, because the first-launch flag was cleared above.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, homeIntent).setup().get();
        assertFalse(home.isFinishing());
        assertTrue(shownScreen(home) instanceof HomeFragment);
    }

    @Test
    public void laterLaunchShowsTheActiveSchedulesSlotsForToday() {
        MainActivity home = launchWithSchedule();
        // The clock at 10:00 falls inside Physics (9:30 for 50 minutes, until 10:20), and
        // Chemistry at 10:40 is 40 minutes away, which gives the "Starting in 40 mins" text; each
        // expected string ends with "|", so it has to reach the end of a text as texts() joins
        // them.
        String texts = texts(home.findViewById(R.id.homeFragment_activeSlotsContainer));
        assertTrue(texts, texts.contains("Physics|"));
        assertTrue(texts, texts.contains("Dr. Bohr  •  Lab 2|"));
        assertTrue(texts, texts.contains("20:00|"));
        assertTrue(texts, texts.contains("Chemistry|"));
        assertTrue(texts, texts.contains("Starting in 40 mins|"));
        // With slots to show, the empty-state layout must be hidden, not merely covered.
        assertEquals(View.GONE, home.findViewById(R.id.homeFragment_noSlots_layout).getVisibility());
    }

    @Test
    public void dayButtonOpensThatDaysTimetable() {
        MainActivity home = launchWithSchedule();
        ((GridLayout) home.findViewById(R.id.homeFragment_dayButtons)).getChildAt(3).performClick();
        // Tapping day button 3 hands Timetable the day number, the active schedule id and week 0
        // under the same extra keys that TimetableTest uses to open that screen.
        Intent timetable = shadowOf(home).getNextStartedActivity();
        assertEquals(Timetable.class.getName(), timetable.getComponent().getClassName());
        assertEquals(3, timetable.getIntExtra("activity.timetable.DayNo", -1));
        assertEquals(scheduleId, timetable.getIntExtra("activity.timetable.scheduleId", -1));
        assertEquals(0, timetable.getIntExtra("activity.timetable.weekNo", -1));
    }

    @Test
    public void settingsButtonOpensTheTimetablesSettings() {
        MainActivity home = launchWithSchedule();
        // The gear next to the schedule selector skips the settings list: the SettingsActivity
        // built from its intent shows ScheduleSettingsFragment on top.
        home.findViewById(R.id.homeFragment_scheduleSelector_settings).performClick();
        Intent settingsIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        assertTrue(shownScreen(settings) instanceof ScheduleSettingsFragment);
    }

    /** A one-week schedule with Physics running 9:30-10:20 and Chemistry at 10:40 today. */
    private MainActivity launchWithSchedule() {
        // A bare Activity that is never set up serves only as the Context for the repositories.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        TimetableRepository timetables = new TimetableRepository(context);
        ScheduleRepository classes = new ScheduleRepository(context);
        scheduleId = timetables.createTimetable("Week A", 1, true);
        int physics = classes.save(new ClassRecord(scheduleId, "Physics", "Dr. Bohr", 3, 201, ""));
        int chemistry = classes.save(new ClassRecord(scheduleId, "Chemistry", "Dr. Curie", 5, 309, ""));
        int today = timetables.loadDay(scheduleId, 0).id;
        // Physics gets 50 minutes from "9:30" and the room "Lab 2"; on the home screen the room is
        // joined to the teacher as "Dr. Bohr  •  Lab 2".
        timetables.saveTask(new TimetableSlot(-1, 0, today, physics, 50, "9:30", "Lab 2"));
        timetables.saveTask(new TimetableSlot(-1, 0, today, chemistry, 45, "10:40", ""));
        SettingsManager settings = new SettingsManager(context);
        // Both settings must be written before MainActivity is built at the end of this helper;
        // "0" clears the first-launch flag so there is no redirect to the welcome screen.
        settings.saveSetting("isFirstLaunch", "0");
        settings.saveSetting("active_schedule_id", Integer.toString(scheduleId));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the activity posted, so the slot views exist when the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Treats the last fragment in the manager's list as the one on screen; with no fragments at
     * all, get(-1) throws IndexOutOfBoundsException.
     */
    private static Fragment shownScreen(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /**
     * Walks the tree depth-first, adding a parent before its children and counting the root
     * itself, so index 0 is the first match in that order.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        return found;
    }
}
