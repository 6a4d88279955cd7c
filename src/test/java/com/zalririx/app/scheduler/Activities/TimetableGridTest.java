/*
 * Checks the grid view of a schedule. Slots are placed vertically by start time inside their day's
 * column, hour labels are built for a short hour height, and an unknown schedule id closes the
 * screen with a toast. open() builds TimetableGrid from only a schedule id extra, with AsyncTask
 * work forced inline and the main looper drained, so the table is filled when it returns. Test
 * data is written straight through the repositories and DAO on the application context.
 */
package com.zalririx.app.scheduler.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zalririx.app.scheduler.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.database.ScheduleDao;
import app.model.ClassRecord;
import app.model.TimetableSlot;
import app.prefs.ScheduleRepository;
import app.prefs.TimetableRepository;

@RunWith(RobolectricTestRunner.class)
public class TimetableGridTest {

    /**
     * Repositories and the DAO only need a Context, so the application serves for both the setup
     * and the activity intent.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private TimetableGrid open(int scheduleId) {
        // AsyncTask bodies run inline, and idleMainLooper below delivers their results, so the
        // grid is built before open() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(ctx, TimetableGrid.class).putExtra("activity.timetable_grid.scheduleId", scheduleId);
        TimetableGrid grid = Robolectric.buildActivity(TimetableGrid.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return grid;
    }

    @Test
    public void gridLaysOutEveryEnabledDaysSlotsByTime() {
        TimetableRepository repo = new TimetableRepository(ctx);
        int scheduleId = repo.createTimetable("Week A", 1, true);
        int classId = new ScheduleRepository(ctx).save(new ClassRecord(scheduleId, "Maths", "Mr Lee", 1, 1, ""));
        // Disabling day 6 leaves six of the seven days, so the row should hold one hour column
        // plus six day columns.
        repo.setDayEnabled(false, 6, scheduleId);
        // The first column of the cursor's current row is taken as the id of the schedule's first
        // day, called Monday here.
        int mondayId = new ScheduleDao(ctx).getTimetablesForSchedule(scheduleId).getInt(0);
        // The 11:00 slot is saved before 09:00, so a matching order can only come from sorting by
        // time, not from insertion order.
        repo.saveTask(new TimetableSlot(-1, 0, mondayId, classId, 60, "11:00", ""));
        repo.saveTask(new TimetableSlot(-1, 0, mondayId, classId, 60, "09:00", ""));
        TimetableGrid grid = open(scheduleId);

        TableRow row = (TableRow) ((TableLayout) grid.findViewById(R.id.timetableGrid_table)).getChildAt(0);
        assertEquals(1 + 6, row.getChildCount()); // hour column + six enabled days, no fillers
        LinearLayout monday = (LinearLayout) row.getChildAt(1);
        // Child 1 of a day column is the container that holds the slot views.
        ViewGroup slots = (ViewGroup) monday.getChildAt(1);
        List<Integer> tops = new ArrayList<>();
        for (int i = 0; i < slots.getChildCount(); i++) {
            View v = slots.getChildAt(i);
            TextView title = v.findViewById(R.id.timetableGrid_slot_title);
            // Children without a title view are not slots and are skipped, so only the two saved
            // slots are counted.
            if (title != null) {
                assertEquals("Maths", title.getText().toString());
                tops.add(((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin);
            }
        }
        assertEquals(2, tops.size());
        // 09:00 sits at the top of the grid, 11:00 two hours (2 x 100dp) below it
        int hourPx = (int) (100 * ctx.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(2 * hourPx, tops.get(1) - tops.get(0));
    }

    @Test
    public void gridWithNoSlotsAndAShortHourSpansTheDayFromMidnight() {
        // 25 hours of 10dp are shorter than the screen.
        LinearLayout hours = new app.timetable.TimetableGrid(ctx, 10, null, null).buildHourLabels(false);
        assertEquals(1 + 24, hours.getChildCount()); // header + 00:00 to 23:00
        // Child 0 is the header, so child 1 is the first hour label and must read 00:00 even
        // though no slot starts that early.
        assertEquals("00:00", ((TextView) hours.getChildAt(1).findViewById(R.id.timetableGrid_slot_strip_hour)).getText().toString());
    }

    @Test
    public void unknownScheduleClosesWithNotice() {
        // A fresh install holds no schedule with id 999, so the activity shows the toast and
        // finishes itself.
        TimetableGrid grid = open(999);
        assertEquals("Schedule not found", ShadowToast.getTextOfLatestToast());
        assertEquals(true, grid.isFinishing());
    }
}
