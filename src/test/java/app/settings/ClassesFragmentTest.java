/*
 * Drives the Classes tab of the main activity under Robolectric and checks that creating, editing
 * and deleting classes changes both the list rows and the stored records. setUp makes a fresh
 * timetable and marks it active. Each test saves its classes before calling show, so the
 * fragment's first load already sees them. Form round trips go through fillForm, which replays the
 * stop, result and resume order an activity gets on a device. idle then drains the main looper so
 * posted list updates land before rows reads the laid-out children.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalririx.app.scheduler.Activities.MainActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalririx.app.scheduler.Activities.createClassActivity;
import com.zalririx.app.scheduler.Activities.viewClassActivity;
import com.zalririx.app.scheduler.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.ClassRecord;
import app.model.TimetableSlot;
import app.prefs.ScheduleRepository;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler2.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class ClassesFragmentTest {

    private Context context;
    /**
     * Writes classes straight to storage without the UI, and reads them back for the assertions.
     */
    private ScheduleRepository classes;
    private int scheduleId;
    /**
     * Kept by show so that fillForm can step the host through its lifecycle while the form runs.
     */
    private ActivityController<MainActivity> hostController;
    private MainActivity host;

    @Rule
    public final Fixtures install = new Fixtures();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        classes = new ScheduleRepository(context);
        // The new timetable's id is saved as the active schedule, so classes saved under it are
        // the ones the tab lists.
        scheduleId = new TimetableRepository(context).createTimetable("Week A", 1, true);
        new SettingsManager(context).saveSetting("active_schedule_id", String.valueOf(scheduleId));
    }

    // Opened as the app opens it: the launcher's Classes tab.
    private ClassesFragment show() {
        // Saved before the activity is built, so the value is already stored when its setup runs.
        new SettingsManager(context).saveSetting("isFirstLaunch", "0");
        hostController = Robolectric.buildActivity(MainActivity.class).setup();
        host = hostController.get();
        ((BottomNavigationView) host.findViewById(R.id.main_bottomNav)).setSelectedItemId(R.id.nav_classes);
        // Selecting the tab's menu item swaps the fragment in; idle(0) runs the pending work so
        // that findFragmentById finds it in the container.
        idle(0);
        return (ClassesFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis, running tasks that fall due, then idle
        // runs whatever is due at the new time; idle(0) only flushes what is already posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(ClassesFragment fragment) {
        return fragment.getView().findViewById(R.id.classesFragment_recyclerView);
    }

    private List<String> rows(ClassesFragment fragment) {
        RecyclerView list = list(fragment);
        List<String> rows = new ArrayList<>();
        // An invisible list yields no rows, so an empty state reads as an empty list rather than
        // as stale children.
        if (list.getVisibility() != View.VISIBLE) return rows;
        // Only attached children are read, that is the rows laid out, in screen order; rows
        // scrolled off screen are missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.template_item_class_name)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.template_item_class_teacher)).getText());
        }
        return rows;
    }

    private View row(ClassesFragment fragment, int position) {
        // The position must be laid out, or the holder lookup gives null.
        return list(fragment).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Runs the form the fragment started, types into it and saves; the list's activity is stopped
     * meanwhile and gets the result on its way back, as on a device.
     */
    private createClassActivity fillForm(Intent sent, String name, String teacher) {
        // The host is paused and stopped before the form is built, as when one activity covers
        // another.
        hostController.pause().stop();
        createClassActivity form = Robolectric.buildActivity(createClassActivity.class, sent).setup().get();
        ((EditText) form.findViewById(R.id.editText_className)).setText(name);
        ((EditText) form.findViewById(R.id.editText_classTeacherName)).setText(teacher);
        form.findViewById(R.id.createClass_saveButton).performClick();
        idle(0);
        // Saving must finish the form, since only a finished form's result is handed back below.
        assertTrue(form.isFinishing());
        hostController.restart().start();
        // The result is delivered after restart and start but before resume, which is when a
        // device delivers it.
        shadowOf(host).receiveResult(sent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        hostController.resume();
        // Half a second lets delayed or animated list changes settle before the rows are read.
        idle(500);
        return form;
    }

    @Test
    public void classCreatedInTheFormAppearsInTheListAndTheSchedule() {
        // Art is stored first, so the created class must come after it in both the list and the
        // schedule.
        classes.save(new ClassRecord(scheduleId, "Art", "Mr A", 0, 1, ""));
        ClassesFragment fragment = show();
        // Without a store the user is unpaid, so the banner shows.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.classesFragment_banner_ad).getVisibility());

        // The menu item's intent is captured rather than launched, and it must carry the active
        // schedule's id.
        shadowOf(host).clickMenuItem(R.id.classes_menu_add);
        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(createClassActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(scheduleId, sent.getIntExtra(createClassActivity.EXTRA_SCHEDULE_ID, 0));
        createClassActivity form = fillForm(sent, "Maths", "Mrs Smith");

        assertEquals(583, shadowOf(form).getResultCode());
        assertEquals(Arrays.asList("Art/Mr A", "Maths/Mrs Smith"), rows(fragment));
        List<ClassRecord> inSchedule = classes.getAllFor(scheduleId);
        assertEquals(2, inSchedule.size());
        // The form's result carries the new class's id under the edit-mode id extra; index 1 is
        // Maths because it was saved second.
        assertEquals(inSchedule.get(1).id, shadowOf(form).getResultIntent().getIntExtra(createClassActivity.EXTRA_EDIT_MODE_ID, -1));
    }

    @Test
    public void editingAClassChangesItsNameAndTeacher() {
        int id = classes.save(new ClassRecord(scheduleId, "Maths", "Mr A", 2, 3, "Room 4"));
        ClassesFragment fragment = show();

        // idle(500) runs anything the edit click posted before the started intent is taken.
        row(fragment, 0).findViewById(R.id.template_classFragment_class_editButton).performClick();
        idle(500);
        Intent sent = shadowOf(host).getNextStartedActivity();
        assertTrue(sent.getBooleanExtra(createClassActivity.EXTRA_EDIT_MODE, false));
        assertEquals(id, sent.getIntExtra(createClassActivity.EXTRA_EDIT_MODE_ID, -1));
        // Only name and teacher are typed, so colour, icon and note must survive from the stored
        // record.
        createClassActivity form = fillForm(sent, "Physics", "Dr B");

        assertEquals(264, shadowOf(form).getResultCode());
        assertEquals(Arrays.asList("Physics/Dr B"), rows(fragment));
        // Read back by the same id, so the edit must update the existing record instead of adding
        // one; the constructor's last three arguments come back as colour 2, icon 3 and note Room
        // 4.
        ClassRecord stored = classes.getById(id);
        assertEquals("Physics", stored.name);
        assertEquals("Dr B", stored.teacher);
        assertEquals("Room 4", stored.note);
        assertEquals(2, stored.colour);
        assertEquals(3, stored.icon);
    }

    @Test
    public void deletingClassesOneAfterAnotherRemovesTheOnesAsked() {
        int art = classes.save(new ClassRecord(scheduleId, "Art", "Mr A", 0, 1, ""));
        classes.save(new ClassRecord(scheduleId, "Biology", "Ms B", 0, 1, ""));
        classes.save(new ClassRecord(scheduleId, "Chemistry", "Dr C", 0, 1, ""));
        TimetableRepository timetables = new TimetableRepository(context);
        // Art gets a slot on day 0 of the schedule, so deleting Art must also clear that day.
        timetables.saveTask(new TimetableSlot(-1, 0, timetables.loadDay(scheduleId, 0).id, art, 60, "9:00", ""));
        ClassesFragment fragment = show();

        // Each pass deletes whatever sits at position 0: first Art, then Biology once the list has
        // shifted up, which leaves Chemistry.
        for (int i = 0; i < 2; i++) {
            row(fragment, 0).findViewById(R.id.template_classFragment_class_deleteButton).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming the dialog deletes; idle(500) lets the list update so that the next pass
            // sees the new first row.
            idle(500);
        }

        assertEquals(Arrays.asList("Chemistry/Dr C"), rows(fragment));
        // getAll spans every schedule, so nothing else is left behind.
        assertEquals(1, classes.getAll().size());
        assertEquals("Chemistry", classes.getAll().get(0).name);
        // A class's slots go with it.
        assertTrue(timetables.loadDay(scheduleId, 0).slots.isEmpty());
    }

    @Test
    public void rowTapOpensTheClassAlsoWhenItsToolboxIsOpen() {
        int id = classes.save(new ClassRecord(scheduleId, "Maths", "Mr A", 0, 1, ""));
        ClassesFragment fragment = show();
        View row = row(fragment, 0);

        // The more button opens the row's toolbox.
        row.findViewById(R.id.template_classFragment_class_moreButton).performClick();
        idle(500);
        assertEquals(View.VISIBLE, row.findViewById(R.id.template_classFragment_class_toolbox).getVisibility());
        ((android.view.ViewGroup) row.findViewById(R.id.template_classFragment_class_body)).getChildAt(0).performClick();
        // Tapping the body's first child starts nothing at once; the class opens only after the
        // main looper runs, and it must do so even with the toolbox open.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        idle(500);

        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(viewClassActivity.class.getName(), sent.getComponent().getClassName());
        // The class id travels under the CLASS_ID extra.
        assertEquals(id, sent.getIntExtra("CLASS_ID", -1));
    }
}
