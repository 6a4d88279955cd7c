/*
 * Drives the class screens through Robolectric against a real database. Each test first creates a
 * timetable and stores its id as the active_schedule_id setting, so the screens and repositories
 * work on that schedule. The first test links classes to timetable day cells and to events. It
 * then opens the class screen and checks the highlighted days, the event list, the tap through to
 * an event and the empty state after a reload. The second test submits the create-class form with
 * a too-short name and checks that nothing is saved.
 */
package com.zalririx.app.scheduler.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalririx.app.scheduler.R;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.model.ClassRecord;
import app.model.Event;
import app.model.Field;
import app.model.TimetableSlot;
import app.prefs.EventRepository;
import app.prefs.ScheduleRepository;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler2.SchedulerDatabaseHelper;
import app.scheduler2.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class ClassScreensTest {

    private Context context;
    private int scheduleId;

    @Rule
    public final Fixtures install = new Fixtures();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The returned id is kept for queries, and it is stored as text because saveSetting takes
        // strings.
        scheduleId = new TimetableRepository(context).createTimetable("Week A", 1, true);
        new SettingsManager(context).saveSetting("active_schedule_id", String.valueOf(scheduleId));
    }

    /**
     * Looks up the row id of the schedule's day cell at a given index. The test relies on such a
     * row existing for every index it uses, because the cursor is read without checking
     * moveToFirst.
     */
    private int dayCell(int index) {
        Cursor c = SchedulerDatabaseHelper.getInstance(context).openReadableDatabase().rawQuery(
                "SELECT Timetable_Id FROM Timetable WHERE Timetable_SchId=? AND Timetable_Index=?",
                new String[]{String.valueOf(scheduleId), String.valueOf(index)});
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();
        return id;
    }

    @Test
    public void classScreenShowsItsDaysAndItsLinkedEvents() {
        int classId = new ScheduleRepository(context).save(new ClassRecord(scheduleId, "Maths", "Mr A", 1, 2, ""));
        int otherId = new ScheduleRepository(context).save(new ClassRecord(scheduleId, "Art", "Ms B", 1, 2, ""));
        TimetableRepository timetable = new TimetableRepository(context);
        // Maths is placed on cells 1 and 3 and Art on cell 4, so the screen must show exactly two
        // days for Maths and none of Art's.
        timetable.saveTask(new TimetableSlot(-1, 0, dayCell(1), classId, 45, "09:00", "R1"));
        timetable.saveTask(new TimetableSlot(-1, 0, dayCell(3), classId, 45, "10:00", "R1"));
        timetable.saveTask(new TimetableSlot(-1, 0, dayCell(4), otherId, 45, "10:00", "R2"));
        EventRepository events = new EventRepository(context);
        DateTime when = DateTime.now().plusDays(3).withMillisOfSecond(0);
        int linked = events.saveEvent(new Event(-1, "Maths test", 1, when, DateTime.now()));
        // An event is tied to a class by a "Class" field whose value is the class id as text. The
        // Art event is linked the same way, so that the screen has to filter by id.
        events.saveField(new Field(-1, linked, "Class", String.valueOf(classId), 5, when, false));
        int unlinked = events.saveEvent(new Event(-1, "Art show", 2, when, DateTime.now()));
        events.saveField(new Field(-1, unlinked, "Class", String.valueOf(otherId), 5, when, false));

        ActivityController<viewClassActivity> controller = Robolectric.buildActivity(viewClassActivity.class,
                new Intent(context, viewClassActivity.class).putExtra("CLASS_ID", classId)).setup();
        viewClassActivity screen = controller.get();
        // Idling the main looper runs the work the screen posted while loading, so its views are
        // filled before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Maths", ((TextView) screen.findViewById(R.id.template_item_class_name)).getText().toString());
        LinearLayout days = screen.findViewById(R.id.viewClass_daysContainer);
        assertEquals(7, days.getChildCount());
        StringBuilder taught = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            TextView chip = (TextView) days.getChildAt(i);
            // The test treats a chip raised to elevation 6 as a taught day. Cells 1 and 3 must
            // come out as "Tue Thu ", which also checks the order and trailing space of the
            // appended labels.
            if (chip.getElevation() == 6f) taught.append(chip.getText()).append(' ');
        }
        assertEquals("Tue Thu ", taught.toString());

        RecyclerView list = screen.findViewById(R.id.view_class_eventsHolder);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.view_class_eventsHolder_emptyState).getVisibility());
        // Only the Maths event is listed, even though both events have the same date.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.event_template_body).performClick();
        // Robolectric records the intent instead of starting the activity, so the target class and
        // the EVENT_ID extra can be read back.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(viewEventActivity2.class.getName(), opened.getComponent().getClassName());
        assertEquals(linked, opened.getIntExtra("EVENT_ID", -1));

        // Back from the event after deleting it: the reload shows the empty state again.
        events.deleteEvent(events.getEvent(linked, false));
        // Running the full stop and restart cycle makes the screen reload. The same list view
        // object is then checked to confirm that its visibility changed.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_class_eventsHolder_emptyState).getVisibility());
    }

    @Test
    public void nameShorterThanThreeCharactersIsRefusedWithTheFormsWarning() {
        createClassActivity form = Robolectric.buildActivity(createClassActivity.class,
                new Intent(context, createClassActivity.class).putExtra(createClassActivity.EXTRA_SCHEDULE_ID, scheduleId))
                .setup().get();
        ((EditText) form.findViewById(R.id.editText_className)).setText("Ab");
        ((EditText) form.findViewById(R.id.editText_classTeacherName)).setText("Mrs Smith");
        form.findViewById(R.id.createClass_saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The form stays open and no class row is written.
        assertFalse(form.isFinishing());
        assertTrue(new ScheduleRepository(context).getAll().isEmpty());
        // The snackbar's text view is found through the decor view by the Material library's id
        // and compared with the app's own warning string.
        TextView warning = form.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(form.getString(R.string.hint_classNameLength), warning.getText().toString());
    }
}
