/*
 * Drives the event editor and its helper widgets through Robolectric with a fixed clock value
 * passed to the fixtures rule. The shared openTab helper marks the first launch as done, makes a
 * fresh timetable active and switches the main screen to a bottom-navigation tab. The editor tests
 * cover refusing a short title, both when adding and when leaving an edit. The full test creates a
 * weekly task for a class through the date, time, repeat and class choosers. It then reads the
 * stored event, its recurrence, its reminders and the scheduled alarms, and finds the task in the
 * events tab. Further tests check that adapter rows and field rows show their own state when
 * reused or reattached.
 */
package com.zalririx.app.scheduler.Activities;

import static app.scheduler2.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.ViewWidgets.EventFieldView;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.ClassRecord;
import app.model.Event;
import app.model.Field;
import app.model.Notification2;
import app.model.Recurrence;
import app.prefs.EventRepository;
import app.prefs.NotificationScheduler;
import app.prefs.ScheduleRepository;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler2.Fixtures;
import app.settings.ClassChooserFragment;
import app.settings.EventsFragment;
import app.timetable.EventsPagerAdapter;
import app.timetable.IconListAdapter;
import app.timetable.SpinnerAdapter;
import app.ui.eventfield.EventFieldEditView;

@RunWith(RobolectricTestRunner.class)
public class CreateEventActivity2Test {
    // A Wednesday.
    private final DateTime now = new DateTime(2026, 12, 16, 10, 0);

    @Rule
    public final Fixtures install = new Fixtures(now);

    /** Starts the app past its first launch (a timetable active) and opens a bottom navigation tab. */
    public static MainActivity openTab(int navItemId) {
        Context context = RuntimeEnvironment.getApplication();
        SettingsManager settings = new SettingsManager(context);
        settings.saveSetting("isFirstLaunch", "0");
        settings.saveSetting("active_schedule_id", String.valueOf(new TimetableRepository(context).createTimetable("Week A", 1, true)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.main_bottomNav)).setSelectedItemId(navItemId);
        // Idling lets the tab's fragment attach before the caller looks up its views.
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void theEventsTabsAddButtonOpensTheEditorWhichRefusesAShortTitleAndListsTheSavedEventUnderUpcoming() {
        MainActivity main = openTab(R.id.nav_events);
        main.findViewById(R.id.main_addEventFab).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateEventActivity2.class.getName(), editor.getComponent().getClassName());
        CreateEventActivity2 activity = Robolectric.buildActivity(CreateEventActivity2.class, editor).setup().get();
        ShadowLooper.idleMainLooper();
        // Setting the date on the activity's event directly avoids the pickers. Three days ahead
        // keeps the event in the future.
        activity.event.date = DateTime.now().plusDays(3).withTime(10, 0, 0, 0);

        ((EditText) activity.findViewById(R.id.createEvent_title)).setText("ab");
        activity.findViewById(R.id.createEvent_doneFab).performClick();
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.createEvent_title)).setText("Buy paper");
        activity.findViewById(R.id.createEvent_doneFab).performClick();
        assertTrue(activity.isFinishing());

        // A fresh MainActivity makes the events list load again from storage, so the saved event
        // is found there and not in some leftover view.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.main_bottomNav)).setSelectedItemId(R.id.nav_events);
        ShadowLooper.idleMainLooper();
        ViewPager pager = main.findViewById(R.id.events_viewPager);
        // Pager item 0 is the upcoming tab, and the assertion message prints its text if the title
        // is missing.
        String upcomingTab = texts(((EventsPagerAdapter) pager.getAdapter()).getItem(0).getView());
        assertTrue(upcomingTab, upcomingTab.contains("Buy paper"));
    }

    @Test
    public void backAndYesOnAnEditWithAShortTitleKeepsTheEditorOpen() {
        int id = new EventRepository(RuntimeEnvironment.getApplication()).saveEvent(new Event(-1, "Buy paper", Event.TYPE_TASK, now.plusDays(2), now));
        // Passing an existing id under this extra opens the editor on that event.
        CreateEventActivity2 activity = Robolectric.buildActivity(CreateEventActivity2.class,
                new Intent().putExtra("CreateEventActivity.EventId", id)).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.createEvent_title)).setText("ab");
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFieldRowDeclaredWithoutTextShowsItsTitleAlone() {
        CreateEventActivity2 activity = Robolectric.buildActivity(CreateEventActivity2.class).setup().get();
        EventFieldView row = new EventFieldView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.title, "Place").build());
        ((ViewGroup) activity.findViewById(R.id.createEvent_fieldsContainer)).addView(row);
        // A row declared with only a title renders the title and an empty text, giving "Place|".
        assertEquals("Place|", texts(row));
    }

    @Test
    public void rowsShowTheirOwnStateWhenRecycledOrReattached() {
        Context context = RuntimeEnvironment.getApplication();
        // Item 0 has a color and no icon. Item 1 has an icon, an arrow flag and no color, so
        // reusing row 0 for item 1 tests that each property is reset.
        IconListAdapter.IconListItem[] items = {
                new IconListAdapter.IconListItem("Plain", -1, R.color.colorPrimary, false),
                new IconListAdapter.IconListItem("Maths", R.drawable.ic_book_outline_black, -1, true)};
        IconListAdapter list = new IconListAdapter(context, new IconListAdapter.ItemCallback() {
            public IconListAdapter.IconListItem getItemAt(int i) { return items[i]; }
            public void onItemClick(View view, IconListAdapter.IconListItem item, int i) { }
        }, 2);
        FrameLayout parent = new FrameLayout(context);
        // The view built for position 0 is passed back as the recycled view for position 1. Row 1
        // must then show its icon and arrow and drop the background left by row 0.
        View row = list.getView(1, list.getView(0, null, parent), parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.single_line_icon_item_icon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.single_line_icon_item_arrow).getVisibility());
        assertNull(row.getBackground());
        SpinnerAdapter spinner = new SpinnerAdapter(context, Arrays.asList(
                new SpinnerAdapter.SpinnerItem("Plain", "", -1, R.color.colorPrimary),
                new SpinnerAdapter.SpinnerItem("Daily", "", R.drawable.ic_repeat_daily, -1)));
        // The spinner adapter gets the same reuse check, with a color item followed by an icon
        // item.
        row = spinner.getView(1, spinner.getView(0, null, parent), parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.listTile_spinnerItem_icon).getVisibility());
        assertNull(row.getBackground());

        // An event row taken off the screen and put back reports a typed text once.
        List<String> reported = new ArrayList<>();
        EventFieldEditView field = new EventFieldEditView(context, new Field(-1, 1, "Note", "", 0, DateTime.now(), false), new EventFieldEditView.EventFieldListener() {
            public void onRowClick() { }
            public void onTextFieldClick(EditText source) { }
            public void onTextChanged(String text) { reported.add(text); }
            public void onRightIconClick(ImageView icon) { }
            public void onCheckChanged(Boolean value) { }
        });
        ViewGroup screen = Robolectric.buildActivity(CreateEventActivity2.class).setup().get().findViewById(android.R.id.content);
        screen.addView(field);
        screen.removeView(field);
        // Adding, removing and adding the field again must not leave two text listeners behind.
        // One edit must be reported exactly once.
        screen.addView(field);
        ((EditText) field.findViewById(R.id.eventFieldEditText)).setText("Hall B");
        assertEquals(Arrays.asList("Hall B"), reported);
    }

    @Test
    public void aWeeklyTaskWithAClassIsSavedWithRecurrenceAndRemindersAndListedUnderTasks() {
        Context context = RuntimeEnvironment.getApplication();
        int scheduleId = new TimetableRepository(context).createTimetable("Week A", 1, true);
        int classId = new ScheduleRepository(context).save(new ClassRecord(scheduleId, "Maths", "Mr A", 1, 2, ""));
        CreateEventActivity2 activity = Robolectric.buildActivity(CreateEventActivity2.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((Spinner) activity.findViewById(R.id.createEvent_typeSpinner)).setSelection(1);
        ShadowLooper.idleMainLooper();

        ((EditText) activity.findViewById(R.id.createEvent_title)).setText("Essay draft");
        activity.findViewById(R.id.createEvent_datePicker).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so 11 here matches month 12 of due. Day 18 is the
        // Friday two days after the fixed Wednesday.
        datePicker.updateDate(2026, 11, 18);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The time picker opens only after the date is confirmed, so it is fetched as the newest
        // dialog.
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(17, 0);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((Spinner) activity.findViewById(R.id.createEvent_repeatTypeSpinner)).setSelection(2);
        ShadowLooper.idleMainLooper();

        // The task's class row opens the chooser: the schedule, then its class.
        ((ViewGroup) activity.findViewById(R.id.createEvent_fieldsContainer)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The chooser is found by an empty tag. It shows the schedule list first and swaps the
        // class list into its container after a schedule is picked.
        ClassChooserFragment chooser = (ClassChooserFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        ListView schedules = ((ListFragment) chooser.getChildFragmentManager().findFragmentByTag("ScheduleListFragment")).getListView();
        schedules.getAdapter().getView(0, null, schedules).performClick();
        ShadowLooper.idleMainLooper();
        ListView classes = ((ListFragment) chooser.getChildFragmentManager().findFragmentById(R.id.class_chooser_fragment_container)).getListView();
        // Position 0 is the only class, Maths, so the saved field value must be its id.
        classes.getAdapter().getView(0, null, classes).performClick();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.createEvent_doneFab).performClick();
        assertTrue(activity.isFinishing());

        // The event is loaded with its fields by the id the activity assigned when it saved.
        Event saved = new EventRepository(context).getEvent(activity.event.id, true);
        DateTime due = new DateTime(2026, 12, 18, 17, 0);
        assertEquals(0, saved.type);
        assertTrue(saved.recurring);
        // Times are compared in whole minutes, which ignores seconds and milliseconds left over
        // from the pickers or from storage.
        assertEquals(due.getMillis() / 60000, saved.date.getMillis() / 60000);
        assertEquals(1, saved.fieldList.size());
        assertEquals(String.valueOf(classId), saved.fieldList.get(0).value);
        List<Recurrence> repeats = new EventRepository(context).getRecurrences(saved.id);
        assertEquals(1, repeats.size());
        assertEquals(7, repeats.get(0).days);
        // The first recurrence starts one week after the due time, on the next Friday.
        assertEquals(due.plusDays(7).toLocalDate(), repeats.get(0).start.toLocalDate());
        List<Notification2> reminders = new NotificationScheduler(context).getAllFor(saved.id);
        assertEquals(2, reminders.size());
        // The first reminder is one hour before the 17:00 due time. The second is 07:00 on the day
        // before, which the test builds as an explicit date.
        assertEquals(due.minusHours(1).getMillis() / 60000, reminders.get(0).timestamp.getMillis() / 60000);
        assertEquals(new DateTime(2026, 12, 17, 7, 0).getMillis() / 60000, reminders.get(1).timestamp.getMillis() / 60000);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each of the two reminders must also have put one alarm in AlarmManager.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        MainActivity main = openTab(R.id.nav_events);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof EventsFragment);
        ViewPager pager = main.findViewById(R.id.events_viewPager);
        // Pager item 1 is the tasks tab, where the weekly task must be listed.
        String tasksTab = texts(((EventsPagerAdapter) pager.getAdapter()).getItem(1).getView());
        assertTrue(tasksTab, tasksTab.contains("Essay draft"));
    }
}
