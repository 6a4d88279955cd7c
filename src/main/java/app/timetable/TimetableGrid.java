/*
 * Builds a timetable as plain Android views: one LinearLayout column per list of slots and one
 * hour-label bar, all sharing the vertical scale set in the constructor. The constructor turns the
 * earliest and latest slots into an hour range, stretches it to fill at least the screen height,
 * and derives the pixel offsets columns use to place slots. buildHourLabels also recomputes
 * columnWidth from the screen width, so columns built after it fit the screen while earlier ones
 * keep the 75 dp default.
 */
package app.timetable;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalririx.app.scheduler.R;

import java.util.List;

import app.model.TimetableSlot;
import app.scheduler2.SubjectResources;

public class TimetableGrid {

    Context context;
    SubjectResources subjectResources;

    /**
     * Sizes and offsets are in pixels; startMinute and endMinute are minutes since midnight, and
     * firstHour to lastHour is the hour range drawn.
     */
    int hourHeight, columnWidth, topOffset, minuteOffset,
            lastHour, firstHour, hourCount, startMinute, endMinute,
            totalHeight;

    public TimetableGrid(
            Context context, int hourHeightDP,
            TimetableSlot earliestSlot, TimetableSlot latestSlot) {

        this.context = context;
        hourHeight = dpToPx(hourHeightDP);
        columnWidth = dpToPx(75);

        if (earliestSlot == null) startMinute = 0;
        else startMinute = earliestSlot.startTime.getHourOfDay() * 60
                + earliestSlot.startTime.getMinuteOfHour();

        // With no latest slot the day ends at minute 1439, which rounds up to lastHour 24.
        if (latestSlot == null) endMinute = 1439;
        else endMinute = latestSlot.endTime.getHourOfDay() * 60
                + latestSlot.endTime.getMinuteOfHour();

        // Example with hourHeight 100 and a first slot at 8:30: startMinute is 510, topOffset is
        // floor(8.5 times 100) = 850 and firstHour is 8; a last slot ending at 17:15 gives
        // endMinute 1035 and lastHour ceil(17.25) = 18.
        topOffset = (int) Math.floor((((float) startMinute) / 60) * hourHeight);
        firstHour = (int) Math.floor(((float) startMinute) / 60);
        lastHour = (int) Math.ceil(((float) endMinute) / 60);

        float maxTimetableHeight = context.getResources().getDisplayMetrics().heightPixels;

        // Add hours until the grid is at least as tall as the screen or covers the whole day
        while ((hourHeight * (lastHour - firstHour + 1)) < maxTimetableHeight) {
            // Hours are added after the last slot until 24, and only then before the first slot,
            // down to 0.
            if(lastHour < 24)
                lastHour++;
            else if(firstHour > 0)
                firstHour--;
            // Once the range is the whole day nothing more can be added, so this stops the loop on
            // screens taller than the full day.
            if(firstHour == 0 && lastHour == 24)
                break;
        }

        hourCount = lastHour - firstHour;

        // minuteOffset is the pixel gap from the top of firstHour down to startMinute; in the
        // example with firstHour left at 8 it is ceil(0.5 times 100) = 50, and had the loop
        // lowered firstHour to 6 it would be ceil(2.5 times 100) = 250.
        minuteOffset = (int) Math.ceil(
                ((float) Math.abs(startMinute - (firstHour * 60))) / 60 * hourHeight);

        totalHeight = hourCount * hourHeight;

        subjectResources = SubjectResources.getInstance(context);
    }

    private void updateColumnWidth(int hourBarWidth) {
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int orientation = context.getResources().getConfiguration().orientation;
        int columnCount = (orientation == ORIENTATION_PORTRAIT) ? 5 : 7;
        // Example in portrait on a 1080 px wide screen at density 2.75: five columns, a 124 px
        // hour bar and 1 dp = 3 px give (1080 - 124 - 3*5*2) / 5 = 185 px; the doubled term covers
        // each column's left and right 1 dp margins.
        columnWidth = (int) ((screenWidth - hourBarWidth - (dpToPx(1) * columnCount * 2)) / columnCount);
    }

    /**
     * Returns a header over a RelativeLayout exactly totalHeight tall that holds the hour lines
     * and one view per slot of type 0.
     */
    public LinearLayout buildColumn(String header, List<TimetableSlot> slots) {

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        RelativeLayout slotsLayout = new RelativeLayout(context);
        slotsLayout.setGravity(6);
        slotsLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, totalHeight));

        LayoutInflater inflater = LayoutInflater.from(context);

        View headerView = inflater.inflate(R.layout.template_timetable_grid_slot_header, null);
        TextView headerTitle = headerView.findViewById(R.id.timetableGrid_slot_head_title);
        headerTitle.setText(header);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        column.addView(headerView);

        // Lines go at each inner hour boundary, hourHeight times i for i from 1 to hourCount minus
        // 1, so none is drawn at the top or bottom edge.
        for (int i = 1; i < hourCount; ++i) {
            View line = new View(context);
            LinearLayout.LayoutParams lineLayout = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 2);
            lineLayout.setMargins(0, hourHeight * i, 0, 0);
            line.setLayoutParams(lineLayout);
            line.setBackgroundResource(R.color.surface_lv2);
            slotsLayout.addView(line);
        }

        for (int i = 0, sz = slots.size(); i < sz; ++i) {
            TimetableSlot slot = slots.get(i);
            if (slot.type != 0) continue;

            int startMinute = slot.startTime.getHourOfDay() * 60
                    + slot.startTime.getMinuteOfHour();

            // duration is read as minutes: 90 at hourHeight 100 gives a slot 150 px tall.
            int height = (int) Math.floor(((float)slot.duration/60) * hourHeight);
            // Subtracting topOffset measures from startMinute, and adding minuteOffset then
            // measures from the top of firstHour; in the example a slot at 9:00 gets 900 - 850 +
            // 50 = 100, one hour below the 8:00 top.
            int offset = (int) Math.floor(((float)startMinute/ 60) *hourHeight) - topOffset;

            View slotView = inflater.inflate(R.layout.template_timetable_grid_slot,null);
            LinearLayout.LayoutParams slotLayout = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, height);
            slotLayout.setMargins(0, offset + minuteOffset, 0, 0);
            slotView.setLayoutParams(slotLayout);

            LinearLayout body = slotView.findViewById(R.id.timetableGrid_slot_body);
            ImageView icon = slotView.findViewById(R.id.timetableGrid_slot_icon);
            TextView title = slotView.findViewById(R.id.timetableGrid_slot_title);

            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
                    columnWidth, height);
            bodyParams.setMargins(dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1));
            body.setLayoutParams(bodyParams);
            body.setBackgroundTintList(ContextCompat.getColorStateList(context, SubjectResources.colourResIds[slot.classInfo.colour]));

            title.setText(slot.classInfo.name);
            icon.setImageResource(subjectResources.subjectIcons.getIconResource(slot.classInfo.icon));

            slotsLayout.addView(slotView);
        }

        // Invisible placeholder slot keeps the column width when there are no slots
        if(slots.size() == 0){
            View slotView = inflater.inflate(R.layout.template_timetable_grid_slot,null);
            LinearLayout.LayoutParams slotLayout = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, 2);
            slotLayout.setMargins(0, topOffset+minuteOffset, 0, 0);
            slotView.setLayoutParams(slotLayout);

            LinearLayout body = slotView.findViewById(R.id.timetableGrid_slot_body);
            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
                    columnWidth, 2);
            bodyParams.setMargins(dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1));
            body.setLayoutParams(bodyParams);
            slotView.setVisibility(View.INVISIBLE);

            slotsLayout.addView(slotView);
        }

        column.addView(slotsLayout);

        return column;
    }

    /**
     * Draws one strip per hour from firstHour to lastHour minus 1, each hourHeight tall, under an
     * empty header, so the strips line up with the hour bands in each column.
     */
    public LinearLayout buildHourLabels(boolean twelveHourClock) {

        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout hourBar = new LinearLayout(context);
        hourBar.setOrientation(LinearLayout.VERTICAL);

        View headerView = inflater.inflate(R.layout.template_timetable_grid_slot_header, null);
        TextView headerTitle = headerView.findViewById(R.id.timetableGrid_slot_head_title);
        headerTitle.setText("");
        headerView.setMinimumWidth(0);
        hourBar.addView(headerView);

        for (int i = firstHour; i < lastHour; ++i) {
            View stripView = inflater.inflate(R.layout.template_timetable_grid_strip_hour, null);
            TextView hourTitle = stripView.findViewById(R.id.timetableGrid_slot_strip_hour);

            // In 12-hour mode hour 0 shows as 12:00 AM and hour 12 as 12:00 PM; for example i = 13
            // gives 01:00 PM, while 24-hour mode gives 13:00.
            int h = i;
            if (twelveHourClock) h %= 12;
            if (twelveHourClock) if (h == 0) h = 12;
            String ampm = "";
            if (twelveHourClock) ampm = i >= 12 ? " PM" : " AM";
            String formattedTime = String.format("%02d", h) + ":00" + ampm;
            hourTitle.setText(formattedTime);

            stripView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, hourHeight));
            hourBar.addView(stripView);
        }

        // The hour bar is counted as 45 dp wide here, and the new columnWidth applies only to
        // columns built after this call.
        updateColumnWidth(dpToPx(45));

        return hourBar;
    }

    private int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 75 dp at density 2.75 is 206.25,
        // which becomes 206.
        return (int) (dp * density + 0.5F);
    }
}
