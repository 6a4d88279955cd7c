/*
 * Shows one list of events in a RecyclerView, or an empty-state image and text when the list is
 * empty. The host fills it through setEvents, setEmptyState and setEventActionListener, and each
 * setEvents rebuilds the adapter once the view exists. The adapter calls back through
 * SelectionListener: a tap opens the event screen, and a long press asks isSelectionEnabled, which
 * starts an action mode, after which onToggleSelection maintains the selected list. The action
 * mode's callback reads that list for its title and pin item, hands a copy to the action listener,
 * and clears it when the mode ends.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalririx.app.scheduler.Activities.viewEventActivity2;
import com.zalririx.app.scheduler.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Event;
import app.scheduler.DateFormats;
import app.timetable.EventsAdapter;

/**
 * One tab of EventsFragment: a list of events through EventsAdapter, or an empty state. A tap opens
 * the event; a long press starts a selection whose action mode pins, shares or deletes the
 * selected events through the EventActionListener.
 */
public class EventsListFragment extends Fragment implements EventsAdapter.SelectionListener {

    /**
     * Receives the events chosen in the action mode; the fragment itself never deletes, shares or
     * pins anything.
     */
    public interface EventActionListener {
        void confirmDelete(List<Event> events);

        void shareEvents(List<Event> events);

        void setPinned(Event event, boolean pinned);
    }

    /**
     * Holds the list given to setEvents itself, not a copy; null is replaced by an empty list.
     */
    private List<Event> events = new ArrayList<>();
    private String title;
    private int emptyImageRes;
    private String emptyText;
    private EventActionListener actionListener;
    private EventsAdapter adapter;
    private ActionMode actionMode;
    /**
     * The events selected in the current action mode, in the order they were selected; it is
     * emptied whenever the mode ends.
     */
    private final List<Event> selected = new ArrayList<>();
    /**
     * Non-null only between onCreateView and onDestroyView; refresh checks it to know whether a
     * view exists.
     */
    private View rootView;

    public EventsListFragment() {
    }

    public void setEvents(List<Event> events) {
        this.events = events == null ? new ArrayList<>() : events;
        refresh();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Read only in onCreateView, so it must be called before the view is created to take effect;
     * an image id of 0 keeps the layout's own image.
     */
    public void setEmptyState(@DrawableRes int imageRes, String text) {
        emptyImageRes = imageRes;
        emptyText = text;
    }

    public void setEventActionListener(EventActionListener listener) {
        actionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_events_list, container, false);
        ((RecyclerView) rootView.findViewById(R.id.events_list_recycler))
                .setLayoutManager(new LinearLayoutManager(getContext()));
        if (emptyImageRes != 0)
            ((ImageView) rootView.findViewById(R.id.events_list_emptyState_image)).setImageResource(emptyImageRes);
        ((TextView) rootView.findViewById(R.id.events_list_emptyState_text)).setText(emptyText);
        refresh();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    /** Rebinds the list to the current events; does nothing before the view exists. */
    public void refresh() {
        if (rootView == null || getContext() == null) return;
        // Finishing the mode runs onDestroyActionMode, which clears the selection, so no selection
        // outlives the old adapter.
        if (actionMode != null) actionMode.finish();
        List<EventsAdapter.EventItem> items = new ArrayList<>();
        for (Event event : events)
            items.add(new EventsAdapter.EventItem(event));
        // Every refresh builds a new adapter instead of updating the old one.
        adapter = new EventsAdapter(items, getContext());
        adapter.setListener(this);
        ((RecyclerView) rootView.findViewById(R.id.events_list_recycler)).setAdapter(adapter);
        rootView.findViewById(R.id.events_list_recycler).setVisibility(events.isEmpty() ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.events_list_emptyState).setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isSelectionEnabled() {
        // The action mode starts on the first long press and is reused for later ones. Without an
        // action listener no mode starts and false is returned, so selection stays off.
        if (actionMode == null && actionListener != null)
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(selectionCallback);
        return actionMode != null;
    }

    @Override
    public void onItemTapped(View view, int position, Event event) {
        // The event is passed by its id and by this occurrence's date, formatted with
        // isoDateTimeFormat.
        Intent intent = new Intent(getContext(), viewEventActivity2.class);
        intent.putExtra("EVENT_ID", event.id);
        intent.putExtra("EVENT_OCCURRING_DATE", event.date.toString(DateFormats.isoDateTimeFormat));
        startActivity(intent);
    }

    @Override
    public boolean onToggleSelection(View view, int position, Event event) {
        // remove returns true when the event was already selected, so the negation is the new
        // state. For example, toggling a selected event removes it and returns false.
        boolean nowSelected = !selected.remove(event);
        if (nowSelected) selected.add(event);
        if (actionMode != null) {
            // Deselecting the last event ends the mode; otherwise onPrepareActionMode runs again
            // to update the count and the pin item.
            if (selected.isEmpty()) actionMode.finish();
            else actionMode.invalidate();
        }
        return nowSelected;
    }

    private final ActionMode.Callback selectionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.events_list_selection_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The title is the number of selected events.
            mode.setTitle(String.valueOf(selected.size()));
            // Pinning is offered for a single event; the item unpins an event already pinned.
            MenuItem pin = menu.findItem(R.id.events_list_menu_pin);
            pin.setVisible(selected.size() == 1);
            if (selected.size() == 1)
                pin.setTitle(selected.get(0).pinned ? R.string.events_list_unpin : R.string.events_list_pin);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Copied because mode.finish below runs onDestroyActionMode, which clears selected,
            // while the listener may still use the list after this returns.
            List<Event> chosen = new ArrayList<>(selected);
            int itemId = item.getItemId();
            if (itemId == R.id.events_list_menu_delete)
                actionListener.confirmDelete(chosen);
            else if (itemId == R.id.events_list_menu_share)
                actionListener.shareEvents(chosen);
            else if (itemId == R.id.events_list_menu_pin)
                actionListener.setPinned(chosen.get(0), !chosen.get(0).pinned);
            else
                return false;
            // Every handled item ends the selection.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selected.clear();
            // refresh may have replaced or dropped the adapter; selection is turned off on
            // whichever one is current.
            if (adapter != null) adapter.setSelectionMode(false);
        }
    };
}
