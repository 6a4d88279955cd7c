/*
 * Checks CollapsibleCalendar's month and week navigation, its selection of today, collapsing, and
 * event-tag dots, on a widget created inside a bare Activity. The listener records each callback's
 * name into calls, so tests can count month changes and read the most recent event after an
 * action. Week counting skips child 0 and reads child 1 as the first week, so the tests rely on
 * week rows starting at child index 1.
 */
package com.zalririx.app.scheduler.CollapsibleCalendarView.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollapsibleCalendarTest {

    /**
     * Filled by the listener callbacks and cleared between phases, so each count covers only the
     * steps that follow.
     */
    private final List<String> calls = new ArrayList<>();

    private CollapsibleCalendar calendar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CollapsibleCalendar calendar = new CollapsibleCalendar(activity);
        calendar.setCalendarListener(new CollapsibleCalendar.CalendarListener() {
            public void onWeekChange(int weekPosition) { calls.add("week" + weekPosition); }
            public void onDaySelect() { calls.add("day"); }
            public void onItemClick(View v) { }
            public void onExpand() { calls.add("expand"); }
            public void onCollapse() { calls.add("collapse"); }
            public void onCalendarChange() { }
            public void onCalendarAction() { }
            public void onDataUpdate() { calls.add("data"); }
            public void onMonthChange() { calls.add("month"); }
        });
        return calendar;
    }

    @Test
    public void monthsStepAcrossTheYearAndTodayIsPlacedInItsMondayWeek() {
        CollapsibleCalendar calendar = calendar();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.MONTH), calendar.getMonth());

        // Twelve forward steps land on the same month of the next year. One step back then gives
        // the previous month: for example, January, month 0, becomes (0 + 11) % 12 = 11.
        for (int i = 0; i < 12; i++) calendar.nextMonth();
        assertEquals(today.get(Calendar.YEAR) + 1, calendar.getYear());
        assertEquals(today.get(Calendar.MONTH), calendar.getMonth());
        calendar.prevMonth();
        assertEquals((today.get(Calendar.MONTH) + 11) % 12, calendar.getMonth());
        // Thirteen steps in all, twelve forward and one back, each firing onMonthChange once.
        assertEquals(13, calls.stream().filter("month"::equals).count());

        calls.clear();
        calendar.selectToday();
        assertEquals(today.get(Calendar.MONTH), calendar.getMonth());
        assertEquals(today.get(Calendar.YEAR), calendar.getYear());
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (d + 5) % 7 counts the blank cells
        // before day 1 in a Monday-first grid. A month starting on Monday gives (2 + 5) % 7 = 0;
        // one starting on Sunday gives (1 + 5) % 7 = 6.
        int mondayOffset = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Positions count grid cells from the top-left. For example, day 15 of a month whose 1st
        // is a Wednesday (offset 2) sits at 2 + 15 - 1 = 16.
        assertEquals(mondayOffset + today.get(Calendar.DAY_OF_MONTH) - 1, calendar.getSelectedItemPosition());
        assertEquals("data", calls.get(calls.size() - 1));
    }

    @Test
    public void collapsedShowsOneWeekAndWeekStepsLeaveTheMonth() {
        CollapsibleCalendar calendar = calendar();
        calendar.collapse(0);
        assertFalse(calendar.getExpanded());
        int shownWeeks = 0;
        // Child 0 is skipped, so only rows from index 1 on are counted as weeks.
        for (int i = 1; i < calendar.getChildCount(); i++)
            if (calendar.getChildAt(i).getVisibility() == View.VISIBLE) shownWeeks++;
        assertEquals(1, shownWeeks);
        // Collapsing reports the row holding the selected cell, at seven cells per row, so
        // position 16 is reported as week2.
        assertEquals("week" + calendar.getSelectedItemPosition() / 7, calls.get(calls.size() - 1));

        // In a month without the selected day the steps start from its 1st: five weeks on is the
        // next month whatever the lengths.
        calendar.nextMonth();
        int month = calendar.getMonth();
        calls.clear();
        // Starting from the 1st, five weeks on is day 36. That is past the end of any month of 28
        // to 31 days but still within the next month, so exactly one month change fires.
        for (int i = 0; i < 5; i++) calendar.nextWeek();
        assertEquals((month + 1) % 12, calendar.getMonth());
        assertEquals(1, calls.stream().filter("month"::equals).count());
        // The dots are kept per day of the displayed month and cleared together.
        calendar.addEventTag(calendar.getYear(), calendar.getMonth(), 1, 0xff0000ff);
        LinearLayout firstWeek = (LinearLayout) calendar.getChildAt(1);
        int firstDay = indexOfDayOne(firstWeek);
        assertEquals(true, ((android.widget.TextView) firstWeek.getChildAt(firstDay)).getCompoundDrawables()[3] != null);
        calendar.clearEventTags();
        assertEquals(null, ((android.widget.TextView) firstWeek.getChildAt(firstDay)).getCompoundDrawables()[3]);
    }

    /**
     * Returns the column of the cell reading "1" in the given row, or -1 when no cell in that row
     * reads "1".
     */
    private int indexOfDayOne(LinearLayout week) {
        for (int i = 0; i < 7; i++)
            if ("1".contentEquals(((android.widget.TextView) week.getChildAt(i)).getText())) return i;
        return -1;
    }
}
