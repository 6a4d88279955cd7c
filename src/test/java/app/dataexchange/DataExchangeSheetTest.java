/*
 * Runs the share and import sheets end to end against a local share-code server started on the
 * port of the exchange_server_url resource. Exports go through DataExchangeSheet's share flow and
 * read the 7-character code from its tiles. Imports go through an import sheet with the code
 * already entered, after an optional fresh install. The tests then check the restored data, and
 * the error states for unknown codes, expired codes, too few free slots and an unreachable
 * service. settle drives both the main looper and real time so the client's background threads can
 * finish.
 */
package app.dataexchange;

import static app.scheduler2.Fixtures.idle;
import static app.scheduler2.Fixtures.load;
import static app.scheduler2.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalririx.app.scheduler.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.database.EventDao;
import app.database.EventFieldDao;
import app.database.NotificationDao;
import app.model.BackupData;
import app.model.ClassRecord;
import app.model.Event;
import app.model.Field;
import app.model.Notification2;
import app.model.Schedule;
import app.model.TimetableSlot;
import app.prefs.ScheduleRepository;
import app.prefs.TimetableRepository;
import app.scheduler.TickTimer;
import app.scheduler2.SchedulerDatabaseHelper;
import app.scheduler2.Fixtures;
import sharecode.ShareCodeServer;
import w8.ResultCallback;
import x8.ExchangeClient;

@RunWith(RobolectricTestRunner.class)
public class DataExchangeSheetTest {
    /**
     * Stopped after every test, so one test that stops it early cannot affect another.
     */
    ShareCodeServer server;
    final Context context = RuntimeEnvironment.getApplication();
    AppCompatActivity activity;
    /**
     * Set by the sheet's result listener. Tests clear it or compare it with the expected code to
     * tell when a flow has ended.
     */
    String completed;

    @Rule
    public final Fixtures install = new Fixtures();

    @Before
    public void setUp() throws Exception {
        // The stand-in listens where the app's exchange_server_url setting points.
        server = ShareCodeServer.start(Uri.parse(context.getString(R.string.exchange_server_url)).getPort());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Stops the timer that the sheets may start, so it does not carry over into the next test.
        TickTimer.stop();
    }

    /**
     * Up to 1000 rounds, each advancing the main looper by 50 ms and sleeping 5 ms of real time so
     * HTTP threads can answer. The condition is checked once more at the end, so a timeout fails
     * with "timed out".
     */
    static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static View find(DataExchangeSheet sheet, int id) {
        // Null until the sheet's view exists, so callers can poll before the dialog is drawn.
        return sheet.getView() == null ? null : sheet.getView().findViewById(id);
    }

    /**
     * isShown also needs every ancestor to be visible, so a view on a hidden page counts as not
     * shown.
     */
    static boolean shown(DataExchangeSheet sheet, int id) {
        View view = find(sheet, id);
        return view != null && view.isShown();
    }

    static String status(DataExchangeSheet sheet) {
        return ((TextView) find(sheet, R.id.importCode_status)).getText().toString();
    }

    // Export as the share menus do: confirm page, share, the code tiles, then Done.
    String share(BackupData data) throws InterruptedException {
        // Shown under the tag "sheet", the same tag the recreation test looks up.
        DataExchangeSheet sheet = DataExchangeSheet.newTimetableSheet(activity, "Share", data);
        sheet.show(activity.getSupportFragmentManager(), "sheet");
        return share(sheet, false);
    }

    // From the shown sheet; late: the reveal's timer runs late once the first tile is shown.
    String share(DataExchangeSheet sheet, boolean late) throws InterruptedException {
        sheet.setResultListener(code -> completed = code);
        settle(() -> shown(sheet, R.id.fragment_exchangedata_shareBtn));
        find(sheet, R.id.fragment_exchangedata_shareBtn).performClick();
        settle(() -> shown(sheet, R.id.generateCode_codeContainer));
        LinearLayout tiles = (LinearLayout) find(sheet, R.id.generateCode_codeContainer);
        int revealed = ContextCompat.getColor(context, R.color.colorPrimary);
        if (late) {
            // Waits until the first tile has turned to the primary colour, then moves the clock 3
            // seconds forward so the reveal timer fires after its due time.
            settle(() -> ((TextView) tiles.getChildAt(0)).getCurrentTextColor() == revealed);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        }
        settle(() -> shown(sheet, R.id.generateCode_doneBtn));
        StringBuilder code = new StringBuilder();
        // The code is read from the seven tiles only after Done appears, so all of them show their
        // final characters.
        for (int i = 0; i < 7; i++)
            code.append(((TextView) tiles.getChildAt(i)).getText());
        find(sheet, R.id.generateCode_doneBtn).performClick();
        settle(() -> completed != null);
        // The code given to the listener must be the same one the tiles showed.
        assertEquals(code.toString(), completed);
        return completed;
    }

    // Import as the data screen does: the sheet with a pre-entered code, then submit.
    DataExchangeSheet submitCode(String code) throws InterruptedException {
        DataExchangeSheet sheet = DataExchangeSheet.newImportSheet(activity, code);
        sheet.setResultListener(c -> completed = c);
        sheet.show(activity.getSupportFragmentManager(), "");
        // Waits for billing to be ready as well, since the import decision depends on the user's
        // free slots.
        settle(() -> shown(sheet, R.id.importCode_submitBtn) && sheet.billingManager.isReady());
        find(sheet, R.id.importCode_submitBtn).performClick();
        String validating = context.getString(R.string.dataExchange_import_validating);
        // Ends once the status has moved past the validating text, or once the status view has
        // gone because another page replaced it.
        settle(() -> find(sheet, R.id.importCode_status) == null || !validating.equals(status(sheet)));
        return sheet;
    }

    void importAndFinish(DataExchangeSheet sheet, String code) throws InterruptedException {
        assertEquals(context.getString(R.string.dataExchange_import_ready), status(sheet));
        // Cleared so the wait below can only pass after this import reports its code.
        completed = null;
        find(sheet, R.id.importCode_actionBtn).performClick();
        String done = context.getString(R.string.Done);
        // The first click starts the import; the same button then turns into Done, and a second
        // click closes the sheet.
        settle(() -> done.contentEquals(((TextView) find(sheet, R.id.importCode_actionBtn)).getText()));
        find(sheet, R.id.importCode_actionBtn).performClick();
        settle(() -> code.equals(completed));
    }

    void freshInstall() throws Exception {
        // Resets the app's stored state and deletes the database, so the import has to rebuild
        // everything.
        Fixtures.reset();
        context.deleteDatabase("Scheduler_data");
    }

    Schedule find(String name) {
        // Linear search by name; the first match wins, and null means there is no such timetable.
        for (Schedule schedule : new TimetableRepository(context).getTimetables())
            if (schedule.name.equals(name)) return schedule;
        return null;
    }

    @Test
    public void sharedScheduleComesBackWithSlotsAndClassesInAFreshInstall() throws Exception {
        int id = new TimetableRepository(context).createTimetable("Term", 1, true);
        int maths = new ScheduleRepository(context).save(new ClassRecord(id, "Maths", "Ann", 2, 5, ""));
        TimetableRepository editor = load(context, id);
        // The slot goes on the first item of the new timetable, pointing at the saved class, with
        // duration 45 and room "R1".
        editor.addTask(new TimetableSlot(0, 0, editor.timetable.items.get(0).id, maths, 45, "09:00", "R1"));
        // The editor's share loads the schedule, then puts it in a BackupData.
        BackupData data = new BackupData();
        data.addSchedule(load(context, id).timetable);

        String code = share(data);
        // A code is seven characters, each an upper-case letter or a digit.
        assertTrue(code, code.matches("[A-Z0-9]{7}"));

        freshInstall();
        importAndFinish(submitCode(code), code);
        Schedule term = find("Term");
        assertNotNull(term);
        List<ClassRecord> classes = new ScheduleRepository(context).getAllFor(term.id);
        assertEquals(1, classes.size());
        assertEquals("Ann", classes.get(0).teacher);
        TimetableSlot slot = load(context, term.id).timetable.items.get(0).slots.get(0);
        assertEquals("Maths", slot.classInfo.name);
        assertEquals(45, slot.duration);
        assertEquals("R1", slot.room);
    }

    @Test
    public void sharedEventComesBackWithItsFieldsAndReminder() throws Exception {
        DateTime exam = new DateTime(2030, 5, 14, 9, 30);
        Event event = new Event(41, "Physics final", Event.TYPE_EXAM, exam, exam);
        BackupData data = new BackupData();
        data.addEvent(event);
        data.addFields(new ArrayList<>(Arrays.asList(new Field(3, 41, "Room", "Hall B", 1, exam, true))));
        data.addNotifications(Collections.singletonList(new Notification2(8, 1, exam.minusDays(1), 41, null, true)));

        String code = share(data);
        freshInstall();
        importAndFinish(submitCode(code), code);

        // The import can give the event a new id, so the event is found by name rather than by id
        // 41.
        Cursor events = SchedulerDatabaseHelper.getInstance(context).openReadableDatabase()
                .rawQuery("SELECT Event_ID FROM Events WHERE Event_Name=?", new String[]{"Physics final"});
        assertTrue(events.moveToFirst());
        int newId = events.getInt(0);
        events.close();
        Event stored = new Event(new EventDao(context).getEventById(newId));
        assertEquals(Event.TYPE_EXAM, stored.type);
        assertEquals(exam.getMillis(), stored.date.getMillis());
        Field field = new Field(new EventFieldDao(context).getEventFieldsByEventId(newId));
        assertEquals("Room", field.name);
        assertEquals("Hall B", field.value);
        // The reminder must be linked to the new event id, so exactly one reminder is found for
        // it.
        assertEquals(1, new NotificationDao(context).getNotificationsForEntity(newId).getCount());
    }

    @Test
    public void aSheetRecreatedOnItsConfirmPageSharesItsDataAndALateRevealShowsTheWholeCode() throws Exception {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        BackupData data = new BackupData();
        data.addSchedule(new Schedule(7, "Shared", 1, 1));
        // Only shown and idled, so the activity is recreated while the sheet is still on its
        // confirm page.
        DataExchangeSheet.newTimetableSheet(host.get(), "Share", data).show(host.get().getSupportFragmentManager(), "sheet");
        idle();
        activity = host.recreate().get();
        DataExchangeSheet sheet = (DataExchangeSheet) activity.getSupportFragmentManager().findFragmentByTag("sheet");
        // The restored sheet keeps its title, which shows that its arguments survived recreation.
        assertEquals("Share", ((TextView) find(sheet, R.id.exchangedata_title)).getText().toString());

        String code = share(sheet, true);
        // No fresh install here, so the import adds "Shared" next to the timetables already
        // present.
        importAndFinish(submitCode(code), code);
        assertNotNull(find("Shared"));
    }

    @Test
    public void answersForASheetRecreatedMeanwhileAreDropped() throws Exception {
        // Uploaded directly so the import below has a valid code without going through a sheet.
        String code = upload(new BackupData());
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        DataExchangeSheet shared = DataExchangeSheet.newTimetableSheet(host.get(), "Share", new BackupData());
        shared.show(host.get().getSupportFragmentManager(), "");
        settle(() -> shown(shared, R.id.fragment_exchangedata_shareBtn));
        find(shared, R.id.fragment_exchangedata_shareBtn).performClick();
        // Recreated while the share request is still in flight, so its answer arrives for a sheet
        // that no longer exists.
        host.recreate();
        DataExchangeSheet imported = DataExchangeSheet.newImportSheet(host.get(), code);
        imported.show(host.get().getSupportFragmentManager(), "import");
        settle(() -> shown(imported, R.id.importCode_submitBtn) && imported.billingManager.isReady());
        find(imported, R.id.importCode_submitBtn).performClick();
        // Recreated again while the validation request is running.
        activity = host.recreate().get();

        // Waits two seconds of main-looper time so any late answers have arrived.
        long later = SystemClock.uptimeMillis() + 2000;
        settle(() -> SystemClock.uptimeMillis() > later);
        DataExchangeSheet again = (DataExchangeSheet) activity.getSupportFragmentManager().findFragmentByTag("import");
        // The restored import sheet still shows the entered code, so the late answer was not
        // applied to it.
        assertEquals(code, ((TextView) find(again, R.id.importCode_input)).getText().toString());
    }

    @Test
    public void aFailedUploadShowsTheErrorPageAndStopsTheShuffle() throws Exception {
        // With the server stopped the upload fails with status 0, which leads to the error page.
        server.stop();
        DataExchangeSheet sheet = DataExchangeSheet.newTimetableSheet(activity, "Share", new BackupData());
        sheet.show(activity.getSupportFragmentManager(), "");
        settle(() -> shown(sheet, R.id.fragment_exchangedata_shareBtn));
        find(sheet, R.id.fragment_exchangedata_shareBtn).performClick();
        settle(() -> shown(sheet, R.id.generateCode_codeContainer));
        View tiles = find(sheet, R.id.generateCode_codeContainer);
        settle(() -> shown(sheet, R.id.exchangeerror_retryBtn));
        // Two snapshots of the tile texts 500 ms apart must be equal, so the shuffle animation has
        // stopped.
        String shuffled = texts(tiles);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(shuffled, texts(tiles));
    }

    @Test
    public void unknownCodeShowsTheInvalidCodeMessage() throws Exception {
        // The server does not know this code, so fetchData reports an error status.
        DataExchangeSheet sheet = submitCode("QQQQ000");
        assertEquals(context.getString(R.string.dataExchange_import_invalid), status(sheet));
        assertTrue(shown(sheet, R.id.importCode_input));
        // The input stays visible and submit is hidden after the message.
        assertTrue(!shown(sheet, R.id.importCode_submitBtn));
    }

    @Test
    public void freeUserWithoutAFreeSlotIsRefused() throws Exception {
        // Two timetables fill the two free slots of an unpaid user.
        new TimetableRepository(context).createTimetable("First", 1, true);
        new TimetableRepository(context).createTimetable("Second", 1, true);
        BackupData data = new BackupData();
        data.addSchedule(new Schedule(7, "Shared", 1, 1));
        // A schedule for import, made while no free slot is left for it.
        String code = upload(data);

        DataExchangeSheet sheet = submitCode(code);
        assertEquals(context.getString(R.string.dataExchange_import_slotError), status(sheet));
        TextView action = (TextView) find(sheet, R.id.importCode_actionBtn);
        assertEquals(context.getString(R.string.Cancel), action.getText().toString());
        action.performClick();
        // Cancel closes the dialog, and no timetable is imported.
        settle(() -> sheet.getDialog() == null);
        assertEquals(2, new TimetableRepository(context).getTimetables().size());
    }

    @Test
    public void outdatedCodeAndUnreachableServiceAreReported() throws Exception {
        // The BackupData is built while Joda's clock is fixed eight days back, and the system
        // clock is restored before uploading; the test expects the expired message.
        DateTimeUtils.setCurrentMillisFixed(DateTime.now().minusDays(8).getMillis());
        BackupData old = new BackupData();
        DateTimeUtils.setCurrentMillisSystem();
        DataExchangeSheet sheet = submitCode(upload(old));
        assertEquals(context.getString(R.string.dataExchange_import_expired), status(sheet));

        server.stop();
        // With the server down, fetching returns status 0, which shows the retry page instead of a
        // status message.
        DataExchangeSheet offline = submitCode("ABCDEFG");
        assertTrue(shown(offline, R.id.exchangeerror_retryBtn));
        find(offline, R.id.exchangeerror_retryBtn).performClick();
        // Retry returns to the code entry page.
        settle(() -> shown(offline, R.id.importCode_submitBtn));
    }

    String upload(BackupData data) throws InterruptedException {
        // A one-element array, so the anonymous callback can store its result in it.
        String[] code = new String[1];
        new ExchangeClient(context).uploadData(data, new ResultCallback<String>() {
            public void onSuccess(String result) { code[0] = result; }
            // A failure also fills the slot, so settle ends and the returned text includes the
            // status, for example "error 404".
            public void onError(int status) { code[0] = "error " + status; }
        });
        settle(() -> code[0] != null);
        return code[0];
    }
}
