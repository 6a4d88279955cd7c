/*
 * Shows stored events in a tabbed pager and handles the delete, share and pin actions that the
 * list pages report back through EventActionListener. reloadEvents runs four EventRepository
 * queries and sorts the results into three lists: filtered upcoming, ordered tasks and filtered
 * old. It hands them to EventsPagerAdapter with this fragment as the listener. Each action that
 * changes data ends in refreshTabIcons, which reloads those lists and resets the tab icons, so the
 * pages show the repository's state after the change. onCreate must run before onCreateView,
 * because the view setup reads prefs and the repository, and refreshTabIcons needs rootView from
 * onCreateView.
 */
package app.settings;

import app.prefs.EventRepository;
import app.prefs.NotificationScheduler;
import app.model.BackupData;
import app.model.Event;
import app.model.EventQuery;
import app.dataexchange.DataExchangeSheet;
import app.timetable.EventsPagerAdapter;
import widgets.WidgetRefresher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.Widgets.WeekEventsWidget.WeekEventsWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class EventsFragment extends Fragment implements EventsListFragment.EventActionListener
{
    /**
     * Preference key under which the last selected pager position is saved; onCreateView reads it
     * back to reopen the same tab.
     */
    private final String tabIndexKey = "KEY_EVENT_TAB_INDEX";

    private SharedPreferences prefs;
    private EventsPagerAdapter pagerAdapter;
    private EventRepository eventDatabase;

    /**
     * Kept after onCreateView so refreshTabIcons can find the tab layout later; it is null until
     * the view has been created.
     */
    View rootView;

    public EventsFragment() {
    }

    /**
     * Deletes each event in the list and refreshes the week widget if any deleted event could
     * appear in it: one dated strictly between start and end, or any recurring one. Example: with
     * today the 10th, start is the 3rd and end the 17th, so an event on the 12th sets the flag but
     * one on the 3rd itself does not. The flag sits in a one-element array so the dialog lambda
     * and this method share the same value.
     */
    private void deleteConfirmed(List<Event> removeList, final boolean[] invalidateScheduleRender, LocalDate start, LocalDate end, DialogInterface dialogInterface, int i) {
        for (Event removeEvent : removeList) {
            invalidateScheduleRender[0] |= removeEvent.date.toLocalDate().isAfter(start) && removeEvent.date.toLocalDate().isBefore(end);
            invalidateScheduleRender[0] |= removeEvent.recurring;
            eventDatabase.deleteEvent(removeEvent);
        }

        // Only one widget refresh is sent, however many events matched.
        if(invalidateScheduleRender[0])
            WidgetRefresher.refresh(getContext(), WeekEventsWidgetProvider.class);

        // Reloads the pager lists so the deleted events disappear from every tab.
        refreshTabIcons();
    }

    @Override
    public void confirmDelete(final List<Event> removeList) {
        // The dialog deletes from this copy, so changes the caller makes to its own list between
        // showing the dialog and pressing Yes do not change what gets deleted.
        final List<Event> removeListCopy = new ArrayList<>(removeList);
        // The window is seven days either side of when the dialog was built, not of when Yes is
        // pressed.
        final LocalDate start = new LocalDate().minusDays(7);
        final LocalDate end = new LocalDate().plusDays(7);
        final boolean[] invalidateScheduleRender = {false};

        boolean multiDeleteWarning = false;
        // Any recurring event in the selection adds a warning message to the dialog; the title's
        // plural form and count come from the list size.
        for (Event removeEvent : removeList) {
            multiDeleteWarning |= removeEvent.recurring;
        }
        AlertDialog.Builder confirmDeleteDialog = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getQuantityString(R.plurals.event_delete_multiple_confirm, removeList.size(), removeList.size()))
                .setPositiveButton(R.string.Yes, (dialogInterface, i) -> {
                    deleteConfirmed(removeListCopy, invalidateScheduleRender, start, end, dialogInterface, i);
                })
                .setNegativeButton(R.string.No, null);
        if (multiDeleteWarning) {
            confirmDeleteDialog.setMessage(R.string.event_repeating_delete_warning);
        }
        confirmDeleteDialog.show();
    }

    @Override
    public void shareEvents(List<Event> shareList) {
        // For each shared event the bundle receives the event, its field list and the
        // notifications the scheduler returns for its id, so the sheet can export them together.
        NotificationScheduler notificationScheduler = new NotificationScheduler(getContext());
        BackupData timetableData = new BackupData();
        for (Event shareEvent : shareList) {
            timetableData.addEvent(shareEvent);
            timetableData.addFields(shareEvent.fieldList);
            timetableData.addNotifications(notificationScheduler.getAllFor(shareEvent.id));
        }
        DataExchangeSheet
                .newTimetableSheet(getContext().getApplicationContext(), getResources().getQuantityString(R.plurals.dataExchange_event_multiple_title, shareList.size(), shareList.size()), timetableData)
                .show(getChildFragmentManager(),null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Prefs and repository are created here because onCreateView and reloadEvents both use
        // them.
        prefs = getContext().getSharedPreferences("com.zalririx.app.scheduler", Context.MODE_PRIVATE);
        eventDatabase = new EventRepository(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_events,container,false);

        final TabLayout tabLayout = rootView.findViewById(R.id.events_tab_layout);
        Toolbar toolbar = rootView.findViewById(R.id.events_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        pagerAdapter = new EventsPagerAdapter(getChildFragmentManager(), getContext());
        // Lists are loaded into the adapter before it is attached to the pager, so the first pages
        // it creates already have data.
        reloadEvents();

        final ViewPager viewPager = rootView.findViewById(R.id.events_viewPager);
        viewPager.setAdapter(pagerAdapter);
        // After setupWithViewPager, the tab strip's first child holds one view per tab; the three
        // lines below give the first three the same background, so they assume the adapter
        // supplies at least three pages.
        tabLayout.setupWithViewPager(viewPager);

        ((ViewGroup)tabLayout.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.tab_mid_events);
        ((ViewGroup)tabLayout.getChildAt(0)).getChildAt(1).setBackgroundResource(R.drawable.tab_mid_events);
        ((ViewGroup)tabLayout.getChildAt(0)).getChildAt(2).setBackgroundResource(R.drawable.tab_mid_events);

        // The saved tab is restored before the listener is added, so restoring it neither rewrites
        // the preference nor triggers refreshFragments.
        viewPager.setCurrentItem(prefs.getInt(tabIndexKey,0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change refreshes the pager's fragments and saves the new position with
                // apply, which writes in the background.
                pagerAdapter.refreshFragments();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(tabIndexKey,position);
                editor.apply();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_events_dashboard) {
            new EventsDashboardFragment().show(getChildFragmentManager(),"");
        }
        // True is returned for every item, including ones this fragment does not handle.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made while another screen was shown.
        refreshTabIcons();
    }

    @Override
    public void setPinned(Event event, boolean pinned) {
        eventDatabase.setPinned(event, pinned);
        // Reloading moves the task into or out of the pinned group at the front of the ordered
        // list.
        refreshTabIcons();
    }

    public void reloadEvents() {
        // The four queries differ in date range, sort order and the third constructor argument (-1
        // for the first pair, 0 for the second); the two trailing flags are the same for all four.
        List<Event> tempEventUpcoming = eventDatabase.getEvents(new EventQuery(EventQuery.DateRange.RANGE_FUTURE_INFINITY,0, -1, EventQuery.SortOrder.LOAD_ORDER_ASC),true,false);
        List<Event> tempEventOld = eventDatabase.getEvents(new EventQuery(EventQuery.DateRange.RANGE_PAST_INFINITY,0, -1, EventQuery.SortOrder.LOAD_ORDER_DESC),true,false);
        List<Event> tempTaskUpcoming = eventDatabase.getEvents(new EventQuery(EventQuery.DateRange.RANGE_FUTURE_INFINITY,0, 0, EventQuery.SortOrder.LOAD_ORDER_ASC),true,false);
        List<Event> tempTaskOld = eventDatabase.getEvents(new EventQuery(EventQuery.DateRange.RANGE_PAST_INFINITY,0, 0, EventQuery.SortOrder.LOAD_ORDER_DESC),true,false);

        // temp first gathers the type-0 entries of the first two lists so they can be removed from
        // both, then is cleared and reused for the ordered task list.
        List<Event> temp = new ArrayList<>();

        for(Event event: tempEventUpcoming){
            if(event.type == 0){
                temp.add(event);
            }
        }

        for(Event event: tempEventOld){
            if(event.type == 0){
                temp.add(event);
            }
        }

        tempEventUpcoming.removeAll(temp);
        tempEventOld.removeAll(temp);
        temp.clear();


        // pIter counts pinned entries placed at the front and oIter counts entries with status
        // code 0 placed right after them; all others are appended, so each group keeps its query
        // order. Example: upcoming [A pinned, B status 0, C status 1] gives [A, B, C]; then old [D
        // pinned, E status 0] gives [A, D, B, C] and then [A, D, B, E, C].
        int pIter = 0;
        int oIter = 0;

        for(Event event: tempTaskUpcoming){
            if(event.pinned){
                temp.add(pIter,event);
                pIter++;
            }
            else if(event.getStatusCode() == 0){
                temp.add(pIter+oIter,event);
                oIter++;
            }else {
                temp.add(event);
            }
        }

        // Old tasks follow the same rule with the counters carried over, so within each group they
        // land after the upcoming ones.
        for(Event event: tempTaskOld){
            if(event.pinned) {
                temp.add(pIter,event);
                pIter++;
            }
            else if(event.getStatusCode() == 0){
                temp.add(pIter+oIter,event);
                oIter++;
            }else {
                temp.add(event);
            }
        }

        // The argument order fixes which list goes to which tab: filtered upcoming, ordered tasks,
        // filtered old.
        pagerAdapter.updateEvents(tempEventUpcoming,temp,tempEventOld,EventsFragment.this);
    }

    public void refreshTabIcons() {
        reloadEvents();
        // Requires onCreateView to have run, since rootView is used; the icons on tabs 0 to 2 are
        // set again after every reload.
        final TabLayout tabLayout = rootView.findViewById(R.id.events_tab_layout);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_calendar_event_white);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_double_done_white);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_history_white);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.events_fragment_menu, menu);
    }
}
