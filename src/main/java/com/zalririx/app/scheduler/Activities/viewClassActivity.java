/*
 * Shows one class record: the class id comes from the launching intent, and the class and its
 * schedule are loaded from repositories. From these the screen builds a row of day labels marking
 * when the class meets, fills the class card, and lists the class's events. onCreate builds the
 * static parts once. onResume reloads the events every time the screen comes back to the
 * foreground, so returning from the event screen it opens shows current data.
 */
package com.zalririx.app.scheduler.Activities;

import app.model.ClassRecord;
import app.model.Event;
import app.model.EventQuery;
import app.model.Field;
import app.model.Schedule;
import app.prefs.EventRepository;
import app.prefs.ScheduleRepository;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler.DateFormats;
import app.scheduler2.SchedulerDatabaseHelper;
import app.scheduler2.SubjectResources;
import app.timetable.EventsAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalririx.app.scheduler.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class viewClassActivity extends AppCompatActivity {

    SchedulerDatabaseHelper database;
    SubjectResources themeResources;
    ScheduleRepository classRepository;
    TimetableRepository timetableRepository;
    EventRepository eventRepository;

    /**
     * Set in onCreate and read by populateClassCard and loadEvents, so both must run after
     * onCreate has assigned it.
     */
    ClassRecord classItem;
    /**
     * Replaced on every loadEvents call rather than appended to, so repeated resumes do not
     * duplicate entries.
     */
    List<Event> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Night mode and theme are applied before super.onCreate so the views inflated afterwards
        // pick them up.
        SettingsManager.setNightMode(new SettingsManager(this).getSettings().appTheme);
        setTheme(R.style.AppTheme_DarkActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_class);
        database = SchedulerDatabaseHelper.getInstance(getApplicationContext());
        themeResources = SubjectResources.getInstance(getApplicationContext());
        classRepository = new ScheduleRepository(viewClassActivity.this);
        timetableRepository = new TimetableRepository(viewClassActivity.this);
        eventRepository = new EventRepository(viewClassActivity.this);

        getSupportActionBar().setTitle(R.string.view_class_title);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.theme_titlebar));

        int classId = getIntent().getIntExtra("CLASS_ID", -1);
        classItem = classRepository.getById(classId);

        LinearLayout page = findViewById(R.id.viewClass_daysContainer);
        // One flag per cell, seven per week, laid out week after week; the loops below index it as
        // week*7 + day.
        Boolean[] classCellStatesArray = timetableRepository.getClassSlotFlags(classItem.id, classItem.scheduleId);
        String[] daysNamesArray = getResources().getStringArray(R.array.week_days_names_short);
        boolean[] daysStatesArray = timetableRepository.getDayFlags(classItem.scheduleId);
        // A boxed copy of the primitive day flags, because Arrays.asList on a boolean[] would give
        // a one-element list and Collections.rotate could not reorder it.
        Boolean[] weekDaysFlagsArray = new Boolean[7];

        for( int i = 0 ; i < 7 ; i++ )
            weekDaysFlagsArray[i] = daysStatesArray[i];

        Schedule schedule = timetableRepository.getTimetable(classItem.scheduleId);

        // Rotate each week's cells so that the schedule's start day comes first
        for( int w = 0 ; w < schedule.weeks ; w++ ) {
            // The end index reduces to 7w+7, so each sublist is exactly one week, e.g. w=1 gives
            // cells 7 to 13. The list is backed by the array, so rotating it reorders the array in
            // place.
            List<Boolean> weekCells = Arrays.asList(classCellStatesArray).subList(w*7, ((w+1)*6+w)+1 );
            // Rotating by -startDay moves the cell at index startDay to the front; with startDay=2
            // the order becomes 2,3,4,5,6,0,1.
            Collections.rotate(weekCells, -schedule.startDay);
        }

        // Names and day flags get the same rotation so index i%7 matches across all three arrays.
        Collections.rotate(Arrays.asList(daysNamesArray), -schedule.startDay);
        Collections.rotate(Arrays.asList(weekDaysFlagsArray), -schedule.startDay);

        for( int i = 0 ; i < classCellStatesArray.length ; i++ ) {
            boolean cellState = classCellStatesArray[i];
            // i%7 maps a cell in any week to its weekday; e.g. i=9 is the third day of the second
            // week.
            boolean dayState = weekDaysFlagsArray[i%7];
            // A cell is highlighted only when the class uses that slot and the day itself is
            // enabled in the schedule.
            boolean active = cellState && dayState;
            TextView dayName = new TextView(new ContextThemeWrapper(this, R.style.view_class_days_indicator));
            String name = daysNamesArray[i%7];
            // Labels after the first week carry the week number; for i=9 this appends " 2" since
            // 9/7+1 is 2.
            if( i >= 7 )
                name += " " + String.valueOf(i/7 + 1);
            dayName.setText(name);
            if( active ) {
                dayName.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), android.R.color.white));
                dayName.setTextColor(ContextCompat.getColor(this, android.R.color.black));
                dayName.setElevation(6f);
            }
            LinearLayout.LayoutParams dayNameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Layout-parameter margins are in pixels, so the visual gap varies with screen
            // density.
            dayNameLayoutParams.rightMargin = 10;
            dayNameLayoutParams.leftMargin = 10;
            dayName.setLayoutParams(dayNameLayoutParams);
            page.addView(dayName);
        }

        // Each label slides up in turn, with each one's start offset by 0.3 of the animation's
        // duration.
        LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.list_element_slideup), 0.3f);
        page.setLayoutAnimation(controller);

        populateClassCard();
    }

    public void populateClassCard() {
        LinearLayout card = findViewById(R.id.view_class_body);
        ImageView classIcon = findViewById(R.id.template_item_class_icon);
        TextView className = findViewById(R.id.template_item_class_name);
        TextView classTeacher = findViewById(R.id.template_item_class_teacher);
        TextView classNote = findViewById(R.id.view_class_note);
        TextView classNoteEmpty = findViewById(R.id.view_class_note_emptyState);

        // classItem.colour is an index into SubjectResources.colourResIds, so it must lie within
        // that array's range.
        card.setBackgroundTintList(ContextCompat.getColorStateList(this, SubjectResources.colourResIds[classItem.colour]));
        card.setForeground(null);
        card.setElevation(6f);

        classIcon.setImageResource(themeResources.subjectIcons.getIconResource(classItem.icon));
        className.setText(classItem.name);
        classTeacher.setText(classItem.teacher);

        // Null and empty notes both show the empty-state text instead of the note.
        if (classItem.note == null || classItem.note.isEmpty()) {
            classNote.setVisibility(View.GONE);
            classNoteEmpty.setVisibility(View.VISIBLE);
        } else {
            classNote.setText(classItem.note);
        }
    }

    public void loadEvents() {
        RecyclerView holder = findViewById(R.id.view_class_eventsHolder);
        RelativeLayout emptyState = findViewById(R.id.view_class_eventsHolder_emptyState);

        // Limits both queries to events linked to this class, with the class id passed as a string
        // under the class field type.
        Field scope = new Field(-1, -1, "", String.valueOf(classItem.id), Field.TYPE_CLASS, DateTime.now(), false);

        // Both queries use the same scope. Future events come first in ascending order, then past
        // events in descending order, so the list runs from soonest upcoming to most recently
        // done.
        EventQuery futureEvents = new EventQuery(EventQuery.DateRange.RANGE_FUTURE_INFINITY, 0, -1, EventQuery.SortOrder.LOAD_ORDER_ASC, scope, -1);
        EventQuery doneEvents = new EventQuery(EventQuery.DateRange.RANGE_PAST_INFINITY, 0, -1, EventQuery.SortOrder.LOAD_ORDER_DESC, scope, -1);

        events = eventRepository.getEvents(futureEvents, true, false);
        events.addAll(eventRepository.getEvents(doneEvents, true, false));

        List<EventsAdapter.EventItem> eventItems = new ArrayList<>();

        for (Event event : events)
            eventItems.add(new EventsAdapter.EventItem(event));

        // With no events, the list is hidden and the empty-state layout is shown instead.
        if (events.size() > 0) {
            emptyState.setVisibility(View.GONE);
            holder.setVisibility(View.VISIBLE);
            EventsAdapter adapter = new EventsAdapter(eventItems, this);

            adapter.setListener(new EventsAdapter.SelectionListener() {
                @Override
                public void onItemTapped(View view, int position, Event event) {
                    Intent intent = new Intent(viewClassActivity.this, viewEventActivity2.class);
                    intent.putExtra("EVENT_ID", event.id);
                    // The occurrence date goes along with the id, in the ISO format from
                    // DateFormats, so the event screen can tell which occurrence of the event was
                    // tapped.
                    intent.putExtra("EVENT_OCCURRING_DATE", event.date.toString(DateFormats.isoDateTimeFormat));
                    startActivity(intent);
                }

                @Override
                public boolean isSelectionEnabled() {
                    return false;
                }

                @Override
                public boolean onToggleSelection(View view, int position, Event event) {
                    return false;
                }
            });

            holder.setLayoutManager(new LinearLayoutManager(this));
            holder.setAdapter(adapter);
        } else {
            holder.setVisibility(View.GONE);
            emptyState.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list after an event is changed in
        // the screen opened from it.
        loadEvents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onBackPressed();
        return true;
    }

}
