/*
 * Shows one month of events from EventRepository as an agenda list under a CollapsibleCalendar,
 * with a header row for each week that has events and a colour tag on the calendar for each
 * non-recurring event. reloadEvents rebuilds rows and weekPositions, which map a calendar grid row
 * to the list index of that week's header, so the calendar listener callbacks can smooth-scroll
 * the list to the chosen week. onCreate must run before the view exists, because it builds the
 * repository, settings, layout manager and scroller that the callbacks and reloadEvents use.
 * onResume reloads on every return, and onEventClick sets openedEvent so that the next onResume
 * can ask for a review.
 */
package app.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalririx.app.scheduler.Activities.viewEventActivity2;
import com.zalririx.app.scheduler.CollapsibleCalendarView.widget.CollapsibleCalendar;
import com.zalririx.app.scheduler.R;

import app.model.Event;
import app.model.EventQuery;
import app.prefs.EventRepository;
import app.prefs.SettingsManager;
import app.scheduler.DateFormats;
import app.scheduler.ReviewPrompter;
import app.timetable.AgendaAdapter;
import app.scheduler.EventActions;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class EventsCalendarFragment extends Fragment implements EventActions {
    /**
     * Static, so a later instance of the fragment still finds the last saved scroll state and
     * reloadEvents restores it.
     */
    private static Parcelable savedLayoutState;
    AgendaAdapter adapter;
    RecyclerView.SmoothScroller scroller;
    SettingsManager settingsManager;
    //include the String for your recycle view:
    private String layoutStateKey = "LayoutManagerStateKey";
    private EventRepository eventRepository;
    private CollapsibleCalendar calendar;
    private RecyclerView eventsList;
    private LinearLayout emptyView;
    private Toolbar toolbar;
    /**
     * Filled only by reloadEvents and only for weeks that have events, so the scroll callbacks do
     * nothing for an empty week.
     */
    Map<Integer, Integer> weekPositions = new HashMap<>();
    /**
     * Replaced in reloadEvents by the list's attached manager; the scroll callbacks read this
     * field, so they drive whichever manager reloadEvents set last.
     */
    LinearLayoutManager layoutManager;
    List<AgendaAdapter.AgendaItem> rows = new ArrayList<>();
    /**
     * Reset to 0 by reloadEvents; onWeekChange swallows the first week change after each reload.
     */
    int ignoredSelections = 0;
    boolean openedEvent = false;

    public static EventsCalendarFragment newInstance() {
        EventsCalendarFragment fragment = new EventsCalendarFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        eventRepository = new EventRepository(getContext());
        settingsManager = new SettingsManager(getContext());
        layoutManager = new LinearLayoutManager(getContext());
        // SNAP_TO_START makes the target row, a week header, land at the top of the list instead
        // of just scrolling into view.
        scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.events_calendar_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_events_calendar_view, container, false);

        calendar = view.findViewById(R.id.eventsView_calendar);
        eventsList = view.findViewById(R.id.eventView_eventsList);
        emptyView = view.findViewById(R.id.eventsView_emptyState);
        toolbar = view.findViewById(R.id.event_calendar_toolbar);
        // A tap anywhere on the toolbar toggles the calendar between expanded and collapsed,
        // passing 400 as the animation length.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendar.getExpanded()) {
                    calendar.collapse(400);
                } else {
                    calendar.expand(400);
                }
            }
        });

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // The navigation icon does the same toggle; onExpand and onCollapse below swap its arrow
        // to match the state.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendar.getExpanded()) {
                    calendar.collapse(400);
                } else {
                    calendar.expand(400);
                }
            }
        });


        // calendar.getMonth() is zero-based, like getShortMonths, where index 0 holds January's
        // short name; index 2 with year y gives a title like "Mar y" in the default locale.
        String CurrentString = DateFormatSymbols.getInstance().getShortMonths()[calendar.getMonth()];
        String CurrentStringYear = CurrentString + " " + calendar.getYear();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(CurrentStringYear);

        calendar.setCalendarListener(new CollapsibleCalendar.CalendarListener() {

            @Override
            public void onWeekChange(int weekPosition) {
                // Post-increment compares the old value: just after a reload the counter is 0, so
                // the first call only bumps it to 1 and returns, and later calls scroll.
                if (ignoredSelections++ == 0)
                    return;
                if (weekPositions.containsKey(weekPosition)) {
                    scroller.setTargetPosition(weekPositions.get(weekPosition));
                    layoutManager.startSmoothScroll(scroller);
                }
            }

            @Override
            public void onDaySelect() {
                // Dividing the selected cell index by 7 gives its grid row; cell 15 lies in row 2,
                // the key space weekPositions uses.
                int currentWeek = calendar.getSelectedItemPosition() / 7;
                if (weekPositions.containsKey(currentWeek)) {
                    scroller.setTargetPosition(weekPositions.get(currentWeek));
                    layoutManager.startSmoothScroll(scroller);
                }
            }

            @Override
            public void onItemClick(View v) {


            }

            @Override
            public void onExpand() {
                // Up arrow while expanded, down arrow while collapsed, both tinted with the
                // theme's onBackground colour.
                Drawable drawable = getContext().getDrawable(R.drawable.ic_baseline_keyboard_arrow_up_24);
                drawable.setTintList(ContextCompat.getColorStateList(getContext(), R.color.theme_onBackground));
                toolbar.setNavigationIcon(drawable);
            }

            @Override
            public void onCollapse() {
                Drawable drawable = getContext().getDrawable(R.drawable.ic_keyboard_arrow_down_black);
                drawable.setTintList(ContextCompat.getColorStateList(getContext(), R.color.theme_onBackground));
                toolbar.setNavigationIcon(drawable);
            }

            @Override
            public void onCalendarChange() {

            }

            @Override
            public void onCalendarAction() {
            }

            @Override
            public void onDataUpdate() {
                // Reloading first makes weekPositions match the calendar's new data before the
                // selected week is looked up.
                reloadEvents();

                int currentWeek = calendar.getSelectedItemPosition() / 7;
                if (weekPositions.containsKey(currentWeek)) {
                    scroller.setTargetPosition(weekPositions.get(currentWeek));
                    layoutManager.startSmoothScroll(scroller);
                }
                String CurrentString = DateFormatSymbols.getInstance().getShortMonths()[calendar.getMonth()];
                String CurrentStringYear = CurrentString + " " + calendar.getYear();

                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(CurrentStringYear);
            }


            @Override
            public void onMonthChange() {
                //change actionbar title with month change
                String CurrentString = DateFormatSymbols.getInstance().getShortMonths()[calendar.getMonth()];
                String CurrentStringYear = CurrentString + " " + calendar.getYear();

                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(CurrentStringYear);
                reloadEvents();
            }
        });


        // The pull gesture only expands the calendar: the spinner end offset is 0 and onRefresh
        // stops refreshing at once, and no events are reloaded.
        SwipeRefreshLayout swipeLayout = view.findViewById(R.id.eventView_swipeLayout);
        swipeLayout.setProgressViewEndTarget(false, 0);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(false);
                if (!calendar.getExpanded()) {
                    calendar.expand(400);
                }
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Next and previous step by a month when expanded and by a week when collapsed; every
        // item, matched or not, is reported handled by returning true.
        if (item.getItemId() == R.id.events_menu_next) {
            if (calendar.getExpanded()) {
                calendar.nextMonth();
            } else {
                calendar.nextWeek();
            }

        } else if (item.getItemId() == R.id.events_menu_prev) {
            if (calendar.getExpanded()) {
                calendar.prevMonth();
            } else {
                calendar.prevWeek();
            }
        } else if (item.getItemId() == R.id.events_menu_today) {
            calendar.selectToday();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadEvents();
        // Only a return from an opened event triggers the periodic review prompt; the flag is
        // cleared either way, so a plain resume does not.
        if (openedEvent) {
            ReviewPrompter.promptReviewPeriodically(getActivity(), settingsManager.getSettings().majorConversionEvent);
        }
        openedEvent = false;
    }


    @Override
    public void onSaveInstanceState(Bundle state) {
        // reloadEvents restores from this static copy, not from the bundle.
        savedLayoutState = layoutManager.onSaveInstanceState();
        state.putParcelable(layoutStateKey, savedLayoutState);
        super.onSaveInstanceState(state);
    }


    /**
     * Rebuilds all month-bound state from scratch (calendar tags, weekPositions, rows and a new
     * adapter), so repeated calls from onResume and the callbacks add no duplicates.
     */
    public void reloadEvents() {

        calendar.clearEventTags();
        weekPositions.clear();
        ignoredSelections = 0;

        // Adds 1 because calendar months are zero-based while Joda's are one-based.
        LocalDate firstMonthDay = LocalDate.now().withYear(calendar.getYear()).withMonthOfYear(calendar.getMonth() + 1).withDayOfMonth(1);
        // One month on, minus a day, is the month's last day, so a 30-day month ends on the 30th.
        LocalDate lastMonthDay = firstMonthDay.plusMonths(1).minusDays(1);

        String currentMonthStr = DateFormatSymbols.getInstance().getShortMonths()[firstMonthDay.getMonthOfYear() - 1].toUpperCase();

        // Fetching Events from Date Range
        EventQuery query = new EventQuery(firstMonthDay, lastMonthDay, 0, -1, EventQuery.SortOrder.LOAD_ORDER_ASC);
        List<Event> events = eventRepository.getEvents(query, true, true);
        // rows is the list each new adapter is built on, so it is emptied before refilling.
        rows.clear();

        // With no events the list is hidden and the empty view shown; adapter and layout manager
        // stay as they were.
        if (events.size() > 0) {
            emptyView.setVisibility(View.GONE);
            eventsList.setVisibility(View.VISIBLE);

            List<Integer> weeksInMonth = new ArrayList<>();

            // Process Data
            for (Event ev : events) {

                // ISO week number from Joda; within one month it tells weeks apart, so
                // weeksInMonth allows one header per week.
                int week = ev.date.getWeekOfWeekyear();

                // Only the first event met in a week adds a header, and it is added before that
                // event's row so it sits above it.
                if (!weeksInMonth.contains(week)) {

                    String dateOfWeek;
                    // Joda numbers Monday 1, so minusDays(dayOfWeek - 1) is the week's Monday:
                    // Thursday the 10th gives Monday the 7th and header "07" plus the month; for
                    // Wednesday the 2nd the Monday lies in the previous month, so the header reads
                    // "01".
                    if (ev.date.minusDays(ev.date.getDayOfWeek() - 1).getMonthOfYear() == ev.date.getMonthOfYear())
                        dateOfWeek = String.format("%02d %s", ev.date.minusDays(ev.date.getDayOfWeek() - 1).getDayOfMonth(), currentMonthStr);
                    else
                        dateOfWeek = String.format("01 %s", currentMonthStr);

                    rows.add(new AgendaAdapter.AgendaItem(dateOfWeek));
                    // Worked key for the put below: a month starting on a Wednesday has offset 2,
                    // so an event on the 10th gives (2 + 10 - 1) / 7 = row 1.
                    weeksInMonth.add(week);
                    // The key is the event's row in the month grid (weeks from the Monday of the
                    // month's first week); the value is the index of the header just added.
                    weekPositions.put((firstMonthDay.getDayOfWeek() - 1 + ev.date.getDayOfMonth() - 1) / 7, rows.size() - 1);
                }

                // Recurring events still get a list row but no calendar tag; the tag's month is
                // passed zero-based, as the calendar counts.
                if (!ev.recurring) {
                    calendar.addEventTag(ev.date.getYear(), ev.date.getMonthOfYear() - 1, ev.date.getDayOfMonth(), ContextCompat.getColor(getContext(), ev.getColorRes()));
                }
                rows.add(new AgendaAdapter.AgendaItem(ev));
            }


            // Reusing the list's attached manager keeps its scroll position; the static saved
            // state, when present, is then applied on each reload.
            if (eventsList.getLayoutManager() == null) {
                layoutManager = new LinearLayoutManager(getContext());
            } else {
                layoutManager = (LinearLayoutManager) eventsList.getLayoutManager();
            }

            //Restore stored Layout
            if (savedLayoutState != null) {
                layoutManager.onRestoreInstanceState(savedLayoutState);
            }

            eventsList.setLayoutManager(layoutManager);
            // A new adapter over rows on each reload, with this fragment as listener so row taps
            // reach onEventClick.
            adapter = new AgendaAdapter(getContext(), rows);
            eventsList.setAdapter(adapter);
            adapter.setListener(this);
        } else {
            eventsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onEventClick(View view, int position, Event event) {

        openedEvent = true;
        Intent viewEvent = new Intent(getContext(), viewEventActivity2.class);
        viewEvent.putExtra("EVENT_ID", event.id);
        // The event's date goes along with its id, as an ISO date-time string under
        // EVENT_OCCURRING_DATE.
        viewEvent.putExtra("EVENT_OCCURRING_DATE", event.date.toString(DateFormats.isoDateTimeFormat));
        startActivity(viewEvent);

    }
}
