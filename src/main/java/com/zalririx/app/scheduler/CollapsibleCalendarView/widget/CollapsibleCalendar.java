/*
 * Builds a weekday header and a fixed grid of 42 day cells once, in the constructor. It then keeps
 * two pieces of state: the displayed year and month, and the selected date, which may lie in
 * another month. Every change (a month step, week step, day tap, tag change, expand or collapse)
 * updates that state and calls redraw, which refills all cells from it, and only then notifies the
 * listener. redraw derives the offset, day count and week count afresh from the displayed month
 * each time.
 */
package com.zalririx.app.scheduler.CollapsibleCalendarView.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Month calendar that collapses to the week of the selected day. The grid holds six rows of seven
 * days starting on the Monday of the month's first week, so a position divided by 7 is the week
 * index counted from the month's first week. Months are 0-based as in java.util.Calendar.
 */
public class CollapsibleCalendar extends LinearLayout {

    /**
     * Every callback fires after the redraw. Which ones fire depends on the action: for example, a
     * week step that crosses a month sends onMonthChange first and then onWeekChange.
     */
    public interface CalendarListener {
        void onWeekChange(int weekPosition);

        void onDaySelect();

        void onItemClick(View v);

        void onExpand();

        void onCollapse();

        void onCalendarChange();

        void onCalendarAction();

        void onDataUpdate();

        void onMonthChange();
    }

    /**
     * Six rows cover the worst case: a 31-day month starting on a Sunday has offset 6, and (6 + 31
     * + 6) / 7 = 6 weeks.
     */
    private static final int WEEKS = 6;

    private CalendarListener listener;
    /**
     * Each entry is {year, month, day, colour}. Entries are never deduplicated, and tagColour
     * returns the first match, so a later tag for the same day does not change its dot.
     */
    private final List<int[]> eventTags = new ArrayList<>();
    private final List<LinearLayout> weekRows = new ArrayList<>();
    private final List<TextView> dayCells = new ArrayList<>();
    /**
     * Starts expanded, so every week of the month shows until collapse is called.
     */
    private boolean expanded = true;
    private int year, month;
    /**
     * The selection is kept apart from the displayed month, so paging through months keeps it. It
     * is only drawn bold when it falls in the displayed month.
     */
    private int selectedYear, selectedMonth, selectedDay;

    public CollapsibleCalendar(Context context) {
        this(context, null);
    }

    public CollapsibleCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < 7; i++)
            header.addView(cell(names[i == 6 ? Calendar.SUNDAY : Calendar.MONDAY + i]));
        addView(header);

        for (int w = 0; w < WEEKS; w++) {
            LinearLayout row = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                TextView day = cell("");
                // Captured per cell, so each click reports its own grid index, from 0 to 41.
                final int position = w * 7 + d;
                day.setOnClickListener(v -> onDayClicked(position, v));
                dayCells.add(day);
                row.addView(day);
            }
            weekRows.add(row);
            addView(row);
        }

        // Both the displayed month and the selected date start at today.
        Calendar today = new DateTime().toGregorianCalendar();
        year = selectedYear = today.get(Calendar.YEAR);
        month = selectedMonth = today.get(Calendar.MONTH);
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
        redraw();
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 12, 0, 12);
        // Width 0 with weight 1 gives the seven cells of a row equal widths.
        view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public boolean getExpanded() {
        return expanded;
    }

    /** Grid position of the selected day, or the first day of the displayed month. */
    public int getSelectedItemPosition() {
        // Example: for a month whose 1st is a Wednesday the offset is 2, so a selected 10th sits
        // at position 11, in week 11 / 7 = 1.
        if (selectedYear == year && selectedMonth == month)
            return firstOffset() + selectedDay - 1;
        return firstOffset();
    }

    private Calendar firstOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear drops the time and all other fields first, so the Calendar holds exactly the 1st
        // of the displayed month.
        calendar.set(year, month, 1);
        return calendar;
    }

    /** Days between the grid's first Monday and the 1st of the displayed month. */
    private int firstOffset() {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Adding 5 and taking mod 7 gives Monday
        // 0, Wednesday 2 and Sunday 6.
        return (firstOfMonth().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private int daysInMonth() {
        return firstOfMonth().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int weekCount() {
        // This is the ceiling of the used cells divided by 7. A 28-day month starting on a Monday
        // gives (0 + 28 + 6) / 7 = 4 weeks, and a 30-day month starting on a Sunday gives (6 + 30
        // + 6) / 7 = 6.
        return (firstOffset() + daysInMonth() + 6) / 7;
    }

    public void expand(int duration) {
        expanded = true;
        redraw();
        if (listener != null) listener.onExpand();
    }

    public void collapse(int duration) {
        expanded = false;
        redraw();
        if (listener != null) {
            listener.onCollapse();
            // Receives the selected row. When the selection is in another month, this is the row
            // of the displayed month's 1st, since getSelectedItemPosition then falls back to the
            // offset.
            listener.onWeekChange(getSelectedItemPosition() / 7);
        }
    }

    public void nextMonth() {
        setMonth(month + 1);
    }

    public void prevMonth() {
        setMonth(month - 1);
    }

    /**
     * A lenient Calendar rolls an out-of-range month over: 12 becomes January of the next year and
     * -1 becomes December of the previous one. That is why year is read back from the Calendar.
     */
    private void setMonth(int newMonth) {
        Calendar calendar = firstOfMonth();
        calendar.set(Calendar.MONTH, newMonth);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        redraw();
        if (listener != null) {
            listener.onMonthChange();
            listener.onCalendarChange();
        }
    }

    public void nextWeek() {
        moveSelection(7);
    }

    public void prevWeek() {
        moveSelection(-7);
    }

    /** Moves the selected day by the given days; leaving the month shows the new month. */
    private void moveSelection(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        if (selectedYear == year && selectedMonth == month)
            calendar.set(selectedYear, selectedMonth, selectedDay);
        else
            calendar.set(year, month, 1);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        select(calendar);
        if (listener != null) listener.onWeekChange(getSelectedItemPosition() / 7);
    }

    private void select(Calendar calendar) {
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Moving into another month also moves the view, so the selection is always visible after
        // select. onMonthChange fires only in that case.
        if (selectedYear != year || selectedMonth != month) {
            year = selectedYear;
            month = selectedMonth;
            redraw();
            if (listener != null) listener.onMonthChange();
        } else
            redraw();
    }

    public void selectToday() {
        select(new DateTime().toGregorianCalendar());
        // Reports onDataUpdate rather than onDaySelect, after any onMonthChange sent by select.
        if (listener != null) listener.onDataUpdate();
    }

    private void onDayClicked(int position, View v) {
        // Maps a grid index back to a day number. Cells before the 1st or past the month's end are
        // blank and ignored; for example, with offset 2, position 0 gives day -1.
        int day = position - firstOffset() + 1;
        if (day < 1 || day > daysInMonth()) return;
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        redraw();
        if (listener != null) {
            // onItemClick receives the tapped cell view, and onDaySelect follows it.
            listener.onItemClick(v);
            listener.onDaySelect();
        }
    }

    /** Marks a day (0-based month) with a dot of the given colour. */
    public void addEventTag(int year, int month, int day, int color) {
        // Tags for any month can be stored, but only those matching the displayed year and month
        // are drawn.
        eventTags.add(new int[]{year, month, day, color});
        redraw();
    }

    public void clearEventTags() {
        eventTags.clear();
        redraw();
    }

    /**
     * Scans every tag in order; null means the day gets no dot.
     */
    private Integer tagColour(int day) {
        for (int[] tag : eventTags)
            if (tag[0] == year && tag[1] == month && tag[2] == day) return tag[3];
        return null;
    }

    private void redraw() {
        int offset = firstOffset();
        int days = daysInMonth();
        // The row kept when collapsed. For a selection outside the displayed month, this is the
        // row of the 1st.
        int selectedWeek = getSelectedItemPosition() / 7;
        for (int i = 0; i < dayCells.size(); i++) {
            TextView cell = dayCells.get(i);
            int day = i - offset + 1;
            boolean inMonth = day >= 1 && day <= days;
            cell.setText(inMonth ? String.valueOf(day) : "");
            boolean selected = inMonth && selectedYear == year && selectedMonth == month && selectedDay == day;
            cell.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            Integer colour = inMonth ? tagColour(day) : null;
            if (colour != null) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(colour);
                dot.setSize(10, 10);
                // A coloured oval is drawn below the number. Cells without a tag have their
                // drawables cleared, so a dot does not linger after paging.
                cell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, dot);
            } else
                cell.setCompoundDrawables(null, null, null, null);
        }
        for (int w = 0; w < weekRows.size(); w++) {
            // Rows beyond the month's weeks are always hidden, and when collapsed only the
            // selected week's row stays visible.
            boolean shown = w < weekCount() && (expanded || w == selectedWeek);
            weekRows.get(w).setVisibility(shown ? VISIBLE : GONE);
        }
    }
}
