/*
 * Drives the application, timetable, data and notification pages of SettingsActivity and checks
 * that their controls change stored settings, schedules and started services. stored clears the
 * settings cache by reflection before reading, and reset does so before each test so values left
 * by earlier tests are not read. Work that finishes on other threads, such as billing and restore,
 * is awaited with await, which polls while idling the main looper. find walks nested fragment
 * managers to reach dialogs hosted by child fragments. The backup test also restores into a
 * freshly deleted database.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalririx.app.scheduler.Activities.SettingsActivity;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.Recievers.AutoSwitchingWeekReceiver;
import com.zalririx.app.scheduler.Recievers.BootReciever;
import com.zalririx.app.scheduler.Recievers.NotificationReceiver;
import com.zalririx.app.scheduler.Widgets.TodayTimetableWidget.WidgetService;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.database.EventDao;
import app.database.NotificationDao;
import app.dataexchange.DataExchangeSheet;
import app.model.ClassRecord;
import app.model.Event;
import app.model.Field;
import app.model.Notification2;
import app.model.Schedule;
import app.model.Settings;
import app.model.TaskStatus;
import app.model.TimetableSlot;
import app.prefs.EventRepository;
import app.prefs.ScheduleRepository;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler2.SchedulerDatabaseHelper;
import app.scheduler2.Fixtures;
import widgetmodels.ClassInfo;
import widgets.WidgetStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final Fixtures install = new Fixtures();

    @Before
    public void reset() throws Exception {
        // Forces the next settings read to come from this test's database.
        stored();
        // The data screen's storage check (Environment.isExternalStorageManager) needs the
        // external storage volume a device has.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    // Settings as stored, read afresh from the database (SettingsManager caches them statically).
    Settings stored() throws Exception {
        // Setting the static needsLoading flag makes getSettings reload instead of returning the
        // cached copy; this breaks if the field is renamed.
        java.lang.reflect.Field loaded = SettingsManager.class.getDeclaredField("needsLoading");
        loaded.setAccessible(true);
        loaded.set(null, true);
        return new SettingsManager(app).getSettings();
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, about five seconds, sleeping 10 ms and idling the main looper
        // each time so that callbacks posted from other threads run; the final assert fails with
        // the message what.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SettingsActivity settings() {
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Depth-first over fragments and their children. A later match replaces an earlier one and
        // a child's match replaces its parent's, so the last, most deeply nested instance is
        // returned, or null.
        T found = null;
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) found = (T) f;
            // Child managers are read only for added fragments.
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) found = child;
        }
        return found;
    }

    static String rowTitle(ViewGroup rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.template_settings_row_title)).getText().toString();
    }

    // The time text of the first row of the home-screen (today) widget showing scheduleId.
    String widgetTime(int scheduleId) {
        // Registers widget 7 as showing scheduleId; the same id goes in the extra, so the factory
        // reads that entry.
        WidgetStore.save(app, new ClassInfo(7, scheduleId, 0));
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        // The first row's remote views are applied into a real view to read the rendered time.
        View row = rows.getViewAt(0).apply(app, new FrameLayout(app));
        return ((TextView) row.findViewById(R.id.widget_todaySlot_time)).getText().toString();
    }

    @Test
    public void twelveHourSwitchChangesTheSavedSettingAndTheHomeScreenTimes() throws Exception {
        int id = new TimetableRepository(app).createTimetable("Term", 1, true);
        int maths = new ScheduleRepository(app).save(new ClassRecord(id, "Maths", "Ann", 2, 5, ""));
        TimetableRepository repo = Fixtures.load(app, id);
        // Joda numbers Monday as 1, so subtracting 1 picks today's entry in the timetable's items.
        int today = repo.timetable.items.get(LocalDate.now().getDayOfWeek() - 1).id;
        repo.addTask(new TimetableSlot(0, 0, today, maths, 60, "14:00", "R1"));
        // The 12-hour format is on by default, so a 60-minute slot at 14:00 reads 02:00 PM - 03:00
        // PM.
        assertEquals("02:00 PM - 03:00 PM", widgetTime(id));

        SettingsActivity activity = settings();
        activity.openApplicationSettings();
        idle();
        Switch twelveHour = activity.findViewById(R.id.setting_value_12HTime);
        assertTrue(twelveHour.isChecked());
        // One click turns the switch off and saves the setting at once; after that the widget
        // shows 24-hour times.
        twelveHour.performClick();
        assertFalse(stored().use12HourTime);
        assertEquals("14:00 - 15:00", widgetTime(id));
    }

    @Test
    public void autoWeekIsProOnlyAndAThemeChoiceAppliesNightModeAndCloses() throws Exception {
        // Activities left by earlier test classes would be recreated by the night-mode change.
        java.lang.reflect.Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
        SettingsActivity activity = settings();
        activity.openApplicationSettings();
        idle();
        View autoWeek = activity.findViewById(R.id.setting_value_AutoSwitchWeek);
        // The auto-week row ends up disabled for a free user; the string is only what a failed
        // await prints.
        await("a free user can switch weeks automatically", () -> !autoWeek.isEnabled());
        assertFalse(activity.isFinishing());

        ((Spinner) activity.findViewById(R.id.setting_value_theme)).setSelection(2);
        // Choosing theme position 2 saves appTheme 2, switches the default night mode to yes and
        // finishes the activity.
        idle();
        assertEquals(2, stored().appTheme);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(activity.isFinishing());
        // The global night mode is put back so that it does not carry into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void freeUserSeesTwoScheduleSlotsAndTheBuyRow() throws Exception {
        TimetableRepository repo = new TimetableRepository(app);
        // Three timetables are stored, but a free user gets two slots.
        repo.createTimetable("First", 1, true);
        repo.createTimetable("Second", 1, true);
        repo.createTimetable("Third", 1, true);
        SettingsActivity activity = settings();
        activity.openTimetableSettings();
        idle();
        ScheduleSettingsFragment screen = find(activity.getSupportFragmentManager(), ScheduleSettingsFragment.class);
        // The assertions wait until billing has answered.
        await("billing never answered", () -> screen.purchaseManager.isReady());

        // Billing answers while the ledger stays not ready, so the screen is checked as seen by an
        // unpaid user.
        assertFalse(screen.purchaseManager.getLedger().isReady());
        LinearLayout rows = activity.findViewById(R.id.settings_schedule_container);
        // Two schedule rows, then the import row; the third timetable is not listed.
        assertEquals(3, rows.getChildCount());
        assertEquals("Second", rowTitle(rows, 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_row_purchase_slot).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_slots_emptyState).getVisibility());
        // With both free slots taken, the add button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.settings_schedule_addBtn).getVisibility());
    }

    @Test
    public void newScheduleFromTheEditorIsListedAndCanBeActivated() throws Exception {
        new TimetableRepository(app).createTimetable("First", 1, true);
        // With the live indicator on, activating a schedule is expected to start a service, which
        // is checked below.
        new SettingsManager(app).saveSetting("live_timetable_indicator", "1");
        SettingsActivity activity = settings();
        activity.openTimetableSettings();
        idle();
        ScheduleSettingsFragment screen = find(activity.getSupportFragmentManager(), ScheduleSettingsFragment.class);
        await("billing never answered", () -> screen.purchaseManager.isReady());

        activity.findViewById(R.id.settings_schedule_addBtn).performClick();
        // The editor is a dialog fragment hosted by the screen's child manager.
        ScheduleEditorDialog editor = find(screen.getChildFragmentManager(), ScheduleEditorDialog.class);
        Dialog sheet = editor.getDialog();
        ((EditText) sheet.findViewById(R.id.dialog_scheduleEditor_ScheduleName)).setText("Abc");
        sheet.findViewById(R.id.dialog_scheduleEditor_doneBtn).performClick();
        // A name as short as Abc leaves the dialog showing.
        assertTrue("a short name is refused", sheet.isShowing());
        ((EditText) sheet.findViewById(R.id.dialog_scheduleEditor_ScheduleName)).setText("Spring term");
        sheet.findViewById(R.id.dialog_scheduleEditor_doneBtn).performClick();
        idle();
        // Accepting a valid name closes the editor and removes its fragment.
        assertFalse(editor.isAdded());

        LinearLayout rows = activity.findViewById(R.id.settings_schedule_container);
        assertEquals("Spring term", rowTitle(rows, 1));
        List<Schedule> schedules = new TimetableRepository(app).getTimetables();
        // Index 1 is the new schedule, after First; the rows list in the same order.
        int newId = schedules.get(1).id;

        rows.getChildAt(1).performClick();
        editor = find(screen.getChildFragmentManager(), ScheduleEditorDialog.class);
        // Activating from the editor stores the id as active and labels the row Active.
        editor.getDialog().findViewById(R.id.dialog_scheduleEditor_activateBtn).performClick();
        idle();
        assertEquals(newId, stored().activeScheduleId);
        assertEquals("Active", ((TextView) rows.getChildAt(1).findViewById(R.id.template_settings_row_value)).getText().toString());
        // Any started service passes here; the test only checks that one was started.
        Intent restart = shadowOf(app).getNextStartedService();
        assertNotNull("the service was not told of the new schedule", restart);

        // Sharing closes the editor and opens the share sheet for the schedule.
        rows.getChildAt(1).performClick();
        ScheduleEditorDialog shared = find(screen.getChildFragmentManager(), ScheduleEditorDialog.class);
        shared.getDialog().findViewById(R.id.dialog_scheduleEditor_shareBtn).performClick();
        // The share sheet appears asynchronously, so it is awaited.
        await("no share sheet", () -> find(screen.getChildFragmentManager(), DataExchangeSheet.class) != null);
        assertFalse(shared.isAdded());
    }

    @Test
    public void theEditorComesBackAfterARecreationAndOneClosedAsItsScreenGoesLeavesNoCrash() throws Exception {
        new TimetableRepository(app).createTimetable("First", 1, true);
        ActivityController<SettingsActivity> host = Robolectric.buildActivity(SettingsActivity.class).setup();
        host.get().openTimetableSettings();
        idle();
        ScheduleSettingsFragment first = find(host.get().getSupportFragmentManager(), ScheduleSettingsFragment.class);
        await("billing never answered", () -> first.purchaseManager.isReady());
        ((LinearLayout) host.get().findViewById(R.id.settings_schedule_container)).getChildAt(0).performClick();
        // The editor opened on row 0 must survive recreate and come back in edit mode.
        host.recreate();
        ScheduleSettingsFragment screen = find(host.get().getSupportFragmentManager(), ScheduleSettingsFragment.class);
        Dialog restored = find(screen.getChildFragmentManager(), ScheduleEditorDialog.class).getDialog();
        assertEquals(app.getString(R.string.settings_scheduleEditor_title_edit), ((TextView) restored.findViewById(R.id.dialog_scheduleEditor_title)).getText().toString());
        restored.dismiss();
        idle();

        // The recreated screen has a new purchase manager, which must answer again before the add
        // button is used.
        await("billing never answered", () -> screen.purchaseManager.isReady());
        host.get().findViewById(R.id.settings_schedule_addBtn).performClick();
        Dialog sheet = find(screen.getChildFragmentManager(), ScheduleEditorDialog.class).getDialog();
        ((EditText) sheet.findViewById(R.id.dialog_scheduleEditor_ScheduleName)).setText("Spring term");
        sheet.findViewById(R.id.dialog_scheduleEditor_doneBtn).performClick();
        // The activity is destroyed straight after done is clicked, before idling, and the new
        // schedule must still be saved.
        host.pause().stop().destroy();
        idle();
        assertEquals("Spring term", new TimetableRepository(app).getTimetables().get(1).name);
    }

    @Test
    public void backupFileRestoresItsTimetableAndEventsIntoAFreshInstallWithoutTheProWeekSwitch() throws Exception {
        int examsId = new TimetableRepository(app).createTimetable("Exams", 1, true);
        int maths = new ScheduleRepository(app).save(new ClassRecord(examsId, "Maths", "Ann", 2, 5, ""));
        // One 50-minute Maths slot in Lab on the schedule's first day.
        new TimetableRepository(app).saveTask(new TimetableSlot(0, 0, Fixtures.load(app, examsId).timetable.items.get(0).id, maths, 50, "08:10", "Lab"));
        // A done task of the class, with a reminder to come.
        int task = addTask("Lab report", 1);
        // The task's Class field holds the class id as text, which the restore must remap.
        new EventRepository(app).saveField(new Field(0, task, "Class", String.valueOf(maths), Field.TYPE_CLASS, DateTime.now(), true));
        ContentValues reminder = new Notification2(0, 1, DateTime.now().plusDays(3), task, null, true).toContentValues();
        // The id key is dropped so that the database assigns the id.
        reminder.remove("NotifId");
        new NotificationDao(app).insertNotification(reminder);
        // Auto week switching is on in the backed-up settings, yet after a restore into a free
        // install it must end up off.
        new SettingsManager(app).saveSetting("auto_switch_week", "1");
        // The file the created document is written to; the picker is answered with its URI.
        File file = new File(app.getFilesDir(), "Mybackup.MCB");

        SettingsActivity activity = settings();
        activity.openDataSettings();
        idle();
        activity.findViewById(R.id.datamanager_backup_btn).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.dialog_edittext)).setText("My backup");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The typed name comes back as the document title, without its space and with .MCB added.
        assertEquals("Mybackup.MCB", create.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        // A non-empty file shows that the backup was written to the returned URI.
        assertTrue(file.length() > 0);

        // With both free slots taken, a free user can tick no timetable of the backup.
        new TimetableRepository(app).createTimetable("Other", 1, true);
        // Exams and Other fill the two free slots.
        Dialog sheet = openRestore(activity, file);
        assertFalse(timetableBox(sheet, "Exams").isEnabled());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.dialog_restore_slotsLackNotice).getVisibility());
        sheet.dismiss();
        idle();

        // A fresh install: the database is deleted and made anew.
        Fixtures.reset();
        // Deleting Scheduler_data and then rereading settings through stored leaves no timetables.
        assertTrue(app.deleteDatabase("Scheduler_data"));
        stored();
        assertEquals(0, new TimetableRepository(app).getTimetables().size());
        // Mine and its class Art take the first ids, so the restored Maths gets class id 2.
        int mine = new TimetableRepository(app).createTimetable("Mine", 1, true);
        new ScheduleRepository(app).save(new ClassRecord(mine, "Art", "Bo", 1, 1, ""));

        sheet = openRestore(settings(), file);
        CheckBox exams = timetableBox(sheet, "Exams");
        assertTrue(exams.isEnabled());
        exams.setChecked(true);
        ((CheckBox) sheet.findViewById(R.id.dialog_restore_checkbox_events)).setChecked(true);
        ((CheckBox) sheet.findViewById(R.id.dialog_restore_checkbox_settings)).setChecked(true);
        // The restore runs off the main thread and reports with a toast, which await watches for.
        sheet.findViewById(R.id.dialog_restore_restoreBtn).performClick();

        String done = app.getString(R.string.data_manager_restore_successful);
        await("restore did not finish", () -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sheet.isShowing());
        List<Schedule> restored = new TimetableRepository(app).getTimetables();
        assertEquals("Exams", restored.get(1).name);
        TimetableSlot slot = Fixtures.load(app, restored.get(1).id).timetable.items.get(0).slots.get(0);
        assertEquals("Maths/Lab", slot.classInfo.name + "/" + slot.room);
        // The task keeps its status, and its class under the class's new id; its reminder has an alarm.
        Event restoredTask = new EventRepository(app).getEvent(1, true);
        // Maths becomes class 2 after Art, and the restored slot points at that new id.
        assertEquals(2, slot.classId);
        // The task's class field was rewritten to 2 as well.
        assertEquals("2", restoredTask.fieldList.get(0).value);
        // The restored task is event 1 in the emptied table and keeps status 1.
        assertEquals(1, new EventRepository(app).getTaskStatus(1, restoredTask.date).status);
        // Its reminder, three days ahead, gets an alarm for NotificationReceiver.
        assertNotNull(Fixtures.alarmFor(app, NotificationReceiver.class));
        assertFalse(stored().autoSwitchWeek);
        // The boot receiver, run as after a restart, must set no alarm for
        // AutoSwitchingWeekReceiver now that the setting is off.
        new BootReciever().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(Fixtures.alarmFor(app, AutoSwitchingWeekReceiver.class));
    }

    static Dialog openRestore(SettingsActivity activity, File file) {
        activity.openDataSettings();
        idle();
        activity.findViewById(R.id.datamanager_restore_btn).performClick();
        // The open-document request is answered with the file's URI, and the restore sheet is then
        // the latest dialog.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static CheckBox timetableBox(Dialog sheet, String name) {
        ViewGroup items = sheet.findViewById(R.id.dialog_restore_items_layout);
        // Boxes are matched by the start of their text, so extra text after a timetable's name is
        // allowed.
        for (int i = 0; i < items.getChildCount(); i++)
            if (((CheckBox) items.getChildAt(i)).getText().toString().startsWith(name)) return (CheckBox) items.getChildAt(i);
        throw new AssertionError("no box for " + name);
    }

    int addTask(String title, int status) {
        // Due tomorrow and inserted through EventDao directly, with Event_ID removed so that the
        // database assigns it.
        Event task = new Event(0, title, Event.TYPE_TASK, DateTime.now().plusDays(1), DateTime.now());
        android.content.ContentValues values = task.toContentValues();
        values.remove("Event_ID");
        int id = (int) new EventDao(app).insertEvent(values);
        // A negative status writes no status row.
        if (status >= 0) new EventDao(app).insertTaskStatus(new TaskStatus(0, id, status, task.date, DateTime.now()));
        return id;
    }

    @Test
    public void deletingCompletedTasksRemovesOnlyThose() throws Exception {
        addTask("done", 1);
        addTask("open", 0);
        addTask("untouched", -1);
        SettingsActivity activity = settings();
        activity.openDataSettings();
        idle();
        activity.findViewById(R.id.datamanager_deleteCompletedTasks_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Cursor c = SchedulerDatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT Event_Name FROM Events ORDER BY Event_Name", null);
        StringBuilder left = new StringBuilder();
        while (c.moveToNext()) left.append(c.getString(0)).append(' ');
        c.close();
        // Only the done task goes; the open one and the one without a status stay, listed by name.
        assertEquals("open untouched ", left.toString());
    }

    @Test
    public void liveIndicatorAsksPermissionThenStartsTheServiceThroughTheStartReceiver() throws Exception {
        SettingsActivity activity = settings();
        activity.openNotificationSettings();
        idle();
        Switch indicator = activity.findViewById(R.id.setting_value_liveTimetableIndicator);
        assertFalse(indicator.isChecked());

        // Without the permission the click asks for it (the launcher registers at click time).
        indicator.performClick();
        idle();
        // The click records a permission request; its result is delivered by hand below.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        while (shadowOf(app).getNextStartedService() != null) ;
        // Services queued so far were drained, so the next one read is the one the grant starts;
        // the permission is granted on the app before the result is delivered.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(stored().liveTimetableIndicator);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_FORCE_RESTART_SERVICE", started.getAction());
        assertEquals("com.zalririx.app.scheduler.AndroidService.ScheduleNotificationService", started.getComponent().getClassName());

        // With the permission held, turning it off stops the service.
        indicator.setChecked(true);
        // The switch is put back on, and queued services are drained again before the click that
        // turns it off.
        idle();
        while (shadowOf(app).getNextStartedService() != null) ;
        indicator.performClick();
        idle();
        assertFalse(stored().liveTimetableIndicator);
        assertEquals("ACTION_STOP_SERVICE", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void proPackBuyButtonEndsUnpaid() throws Exception {
        SettingsActivity activity = settings();
        activity.openTimetableSettings();
        idle();
        ScheduleSettingsFragment screen = find(activity.getSupportFragmentManager(), ScheduleSettingsFragment.class);
        await("billing never answered", () -> screen.purchaseManager.isReady());
        activity.findViewById(R.id.setting_row_purchase_pro).performClick();
        idle();
        ProPackDialog proPack = find(screen.getChildFragmentManager(), ProPackDialog.class);
        await("billing never answered", () -> proPack.billingManager.isReady());
        View buy = proPack.getDialog().findViewById(R.id.dialog_propack_cta);
        assertEquals(View.VISIBLE, buy.getVisibility());

        buy.performClick();
        // The sleep gives billing work on other threads time to answer before the looper is idled.
        Thread.sleep(300);
        idle();
        assertFalse(proPack.billingManager.getLedger().isReady());
        assertEquals(View.VISIBLE, buy.getVisibility());
        // After the purchase ends without payment, the buy button stays visible and the header is
        // hidden.
        assertEquals(View.GONE, proPack.getDialog().findViewById(R.id.dialog_propack_header).getVisibility());
    }
}
