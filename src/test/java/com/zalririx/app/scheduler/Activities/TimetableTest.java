/*
 * Tests the Timetable day screen. It checks one tab per enabled day, edit mode adding slots whose
 * time and length come from existing ones, moving and deleting a slot, the grid menu handing off
 * to a Flutter screen, SlotAdapter shading, and the unknown-schedule exit. There is no Fixtures
 * rule here, so "today" comes from the real clock, and the disabled day and expected tab indexes
 * are computed from it. seed() creates a one-week schedule with the day three after today
 * disabled, plus one class. The helpers read day ids and saved slots straight from storage, while
 * page() returns the laid-out list of the current tab.
 */
package com.zalririx.app.scheduler.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalririx.app.scheduler.R;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.database.ScheduleDao;
import app.model.ClassRecord;
import app.scheduler2.Fixtures;
import app.model.TimetableSlot;
import app.prefs.ScheduleRepository;
import app.prefs.TimetableRepository;
import app.settings.ClassEditDialog;
import app.scheduler.SchedulerEngine;
import app.settings.DayFragment;
import app.timetable.SlotAdapter;
import io.flutter.embedding.android.FlutterActivity;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private TimetableRepository repo;
    private int scheduleId, classId;
    /**
     * today is 0 for Monday through 6 for Sunday; disabled is the day three after it, wrapping
     * past Sunday.
     */
    private int today, disabled;

    @Before
    public void seed() {
        // Load schedules on the calling thread; the result still arrives through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        repo = new TimetableRepository(ctx);
        scheduleId = repo.createTimetable("Week A", 1, true);
        // Joda's getDayOfWeek runs from 1 (Monday) to 7 (Sunday), so subtracting 1 gives 0 to 6.
        today = DateTime.now().getDayOfWeek() - 1;
        // Adding 3 modulo 7 can never land back on today, so today always keeps its tab; for
        // example, Thursday gives today 3 and disabled (3 + 3) % 7 = 6.
        disabled = (today + 3) % 7;
        repo.setDayEnabled(false, disabled, scheduleId);
        classId = new ScheduleRepository(ctx).save(new ClassRecord(scheduleId, "Maths", "Mr Lee", 1, 1, ""));
    }

    private int dayId(int day) throws Exception {
        // Looked up through Fixtures.load on every call, so it reflects the rows stored at that
        // moment.
        return Fixtures.load(ctx, scheduleId).timetable.items.get(day).id;
    }

    private void addSlot(int day, String start, int duration) throws Exception {
        repo.saveTask(new TimetableSlot(-1, 0, dayId(day), classId, duration, start, "R1"));
    }

    /**
     * Reads slot rows from the DAO, not from the screen, so the assertions see what was persisted.
     */
    private List<TimetableSlot> savedSlots(int day) throws Exception {
        List<TimetableSlot> slots = new ArrayList<>();
        Cursor c = new ScheduleDao(ctx).getSlotsByTimetable(dayId(day));
        // The loop starts reading without moving the cursor first, and the cursor is closed once
        // it has been read.
        while (!c.isAfterLast()) { slots.add(new TimetableSlot(c)); c.moveToNext(); }
        c.close();
        return slots;
    }

    private Timetable open(int day) {
        // These extra keys and week 0 are the same values MainActivityTest expects the home
        // screen's day buttons to send.
        Intent intent = new Intent(ctx, Timetable.class)
                .putExtra("activity.timetable.scheduleId", scheduleId)
                .putExtra("activity.timetable.weekNo", 0)
                .putExtra("activity.timetable.DayNo", day);
        return Robolectric.buildActivity(Timetable.class, intent).setup().get();
    }

    private ClassEditDialog dialog(Timetable activity) {
        // Idling commits the fragment transaction that shows the editor; if no ClassEditDialog is
        // then present, the helper fails with an AssertionError.
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof ClassEditDialog) return (ClassEditDialog) f;
        throw new AssertionError("no slot editor shown");
    }

    private RecyclerView page(Timetable activity) {
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.timetable_viewPager);
        // Takes the DayFragment that the pager adapter holds for the current tab.
        DayFragment f = (DayFragment) ((app.timetable.TimetablePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        RecyclerView list = f.requireView().findViewById(R.id.dayFragment_slots);
        // An explicit measure and a layout at 1000 by 2000 px make the RecyclerView create and
        // bind its rows, since findViewHolderForAdapterPosition finds nothing in a list that was
        // never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void opensOnRequestedDayWithOneTabPerEnabledDayAndTodayMarked() {
        // Opens on tomorrow. Disabled days get no tab, so the expected index drops by one when the
        // disabled day comes earlier in the week: with today 5, disabled is 1 and requested is 6,
        // so the index is 5.
        int requested = (today + 1) % 7;
        Timetable activity = open(requested);

        TabLayout tabs = activity.findViewById(R.id.timetable_tabLayout);
        ViewPager pager = activity.findViewById(R.id.timetable_viewPager);
        assertEquals(6, tabs.getTabCount());
        assertEquals(requested - (disabled < requested ? 1 : 0), pager.getCurrentItem());
        // Today's tab label must end with a space and the marker character, using the same index
        // shift as above.
        assertTrue(tabs.getTabAt(today - (disabled < today ? 1 : 0)).getText().toString().endsWith(" \u25cf"));
    }

    @Test
    public void addingInEditModeSavesAfterLastSlotWithLastClassLength() throws Exception {
        addSlot(today, "09:00", 50);
        Timetable activity = open(today);
        // The edit menu item toggles edit mode; the add button then opens the slot editor, and
        // done is pressed without changing anything, so the saved values are the editor's
        // defaults.
        shadowOf(activity).clickMenuItem(R.id.menu_button_timetable_edit);
        activity.findViewById(R.id.timetable_add_fab).performClick();
        dialog(activity).requireView().findViewById(R.id.dialog_classEdit_doneBtn).performClick();

        List<TimetableSlot> saved = savedSlots(today);
        assertEquals(2, saved.size());
        // The new slot follows the last one: 09:00 plus 50 minutes gives 09:50, with the same
        // 50-minute length and the same class.
        assertEquals("09:50", saved.get(1).formatTime(saved.get(1).startTime, false));
        assertEquals(50, saved.get(1).duration);
        assertEquals(classId, saved.get(1).classId);
        assertEquals(2, page(activity).getAdapter().getItemCount());
        // Leaving edit mode redraws the today widget.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        shadowOf(activity).clickMenuItem(R.id.menu_button_timetable_edit);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void emptyDayBorrowsFromNearestEarlierDayPastADisabledOne() throws Exception {
        // Day 1 disabled, day 2 has a slot, day 3 is empty: the new slot copies day 2, not day 0.
        repo.setDayEnabled(true, disabled, scheduleId);
        repo.setDayEnabled(false, 1, scheduleId);
        addSlot(0, "08:15", 45);
        addSlot(2, "10:30", 40);
        Timetable activity = open(3);
        shadowOf(activity).clickMenuItem(R.id.menu_button_timetable_edit);
        activity.findViewById(R.id.timetable_add_fab).performClick();
        dialog(activity).requireView().findViewById(R.id.dialog_classEdit_doneBtn).performClick();

        // Unlike the same-day case, a borrowed slot keeps the earlier day's start, 10:30, instead
        // of being placed after it, and copies its 40-minute length.
        TimetableSlot added = savedSlots(3).get(0);
        assertEquals("10:30", added.formatTime(added.startTime, false));
        assertEquals(40, added.duration);
    }

    @Test
    public void editingTimeRearrangesAndDeleteRemovesSavedSlot() throws Exception {
        addSlot(today, "09:00", 60);
        addSlot(today, "10:00", 60);
        Timetable activity = open(today);
        shadowOf(activity).clickMenuItem(R.id.menu_button_timetable_edit);
        RecyclerView list = page(activity);
        // Position 1 is the 10:00 slot; its edit button opens the editor for that saved slot.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.slot_edit_button).performClick();
        ClassEditDialog editor = dialog(activity);
        editor.requireView().findViewById(R.id.dialog_classEdit_startTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The start-time field opens a TimePickerDialog; setting 8:00 and clicking its positive
        // button act as the user confirming.
        picker.updateTime(8, 0);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        editor.requireView().findViewById(R.id.dialog_classEdit_doneBtn).performClick();

        List<TimetableSlot> saved = savedSlots(today);
        // The moved slot now comes first in the stored order, ahead of the slot it used to follow.
        assertEquals("08:00", saved.get(0).formatTime(saved.get(0).startTime, false));
        assertEquals("09:00", saved.get(1).formatTime(saved.get(1).startTime, false));

        // After the rearrangement, position 0 is the 08:00 slot, so deleting it must leave only
        // 09:00 both in storage and in the list.
        page(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.slot_edit_button).performClick();
        dialog(activity).requireView().findViewById(R.id.dialog_classEdit_deleteBtn).performClick();
        saved = savedSlots(today);
        assertEquals(1, saved.size());
        assertEquals("09:00", saved.get(0).formatTime(saved.get(0).startTime, false));
        assertEquals(1, page(activity).getAdapter().getItemCount());
    }

    @Test
    public void gridMenuOpensFlutterGridAndClosesScreen() {
        Timetable activity = open(today);
        shadowOf(activity).clickMenuItem(R.id.menu_button_timetable_grid);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlutterActivity.class.getName(), started.getComponent().getClassName());
        // The shared Flutter engine's navigation channel must already be on the grid route when
        // FlutterActivity starts, and Timetable finishes instead of staying underneath it.
        assertEquals("/timetable_grid", SchedulerEngine.getEngine(ctx).getNavigationChannel().currentRoute());
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void slotPinnedOnceTheRunningOneEndsIsShaded() {
        List<TimetableSlot> slots = new ArrayList<>();
        slots.add(new TimetableSlot(-1, 1, 0, 0, 30, "09:00", ""));
        slots.add(new TimetableSlot(-1, 1, 0, 0, 30, "10:00", ""));
        // The adapter is built on its own, without an activity, and is given no listener; the raw
        // type lets it bind holders it created itself.
        RecyclerView.Adapter adapter = new SlotAdapter(slots, null, ctx);
        FrameLayout parent = new FrameLayout(ctx);
        RecyclerView.ViewHolder running = adapter.createViewHolder(parent, 1), next = adapter.createViewHolder(parent, 1);
        slots.get(0).checked = true;
        adapter.bindViewHolder(running, 0);
        adapter.bindViewHolder(next, 1);
        // The first slot ends: the flags move on and the next row is bound again.
        slots.get(0).checked = false;
        slots.get(1).pinned = true;
        // The same holder is bound again after the flags change, so the background has to follow
        // the new pinned flag rather than keep the color from the first bind.
        adapter.bindViewHolder(next, 1);
        assertEquals(ContextCompat.getColor(ctx, R.color.surface_lv2), ((ColorDrawable) next.itemView.getBackground()).getColor());
    }

    @Test
    public void unknownScheduleClosesWithNotice() {
        // open() reads this field, so the activity is handed a schedule id that a fresh install
        // does not hold.
        scheduleId = 999;
        Timetable activity = open(0);
        assertEquals("Schedule not found", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
