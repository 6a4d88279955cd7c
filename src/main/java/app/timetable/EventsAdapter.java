/*
 * Lists events in a RecyclerView with header and event rows, and adds a multi-select mode driven
 * by a SelectionListener. A long press asks the listener whether selection may start. In selection
 * mode each tap asks the listener for the row's new state and records it in selectedItems by event
 * id; outside it a tap is reported as a plain item tap. setSelectionMode(false) clears the
 * selection and rebinds every row.
 */
package app.timetable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalririx.app.scheduler.R;

import app.model.Event;

import java.util.ArrayList;
import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter<EventListViewHolder> {

    List<EventItem> events;
    Context context;

    /**
     * The constructor always leaves type 0 and title null, so a header row needs type and title
     * set on the fields directly.
     */
    public static class EventItem {
        String title;
        int type = 0;
        Event event;

        public EventItem(Event e){
            event = e;
        }
    }

    public EventsAdapter(List<EventItem> events, Context context) {
        this.events = events;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public int getItemViewType(int position) {
        return events.get(position).type;
    }

    private SelectionListener listener;

    @Override
    public EventListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 1) view = inflater.inflate(
                R.layout.template_events_title_label, parent, false);
        else view = inflater.inflate(R.layout.template_event, parent, false);

        return new EventListViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(EventListViewHolder holder, int position) {
        // Any non-zero type binds as a header, though onCreateViewHolder inflates the title layout
        // only for type 1.
        if (events.get(position).type != 0)
            holder.bindHeader(events.get(position).title);
        else {
            holder.bind(events.get(position).event, context);
            int eventId = events.get(position).event.id;

            // Without a listener, event rows get no click handlers and no selection colour.
            if (listener != null) {
                holder.body.setOnLongClickListener((v) -> onItemLongClicked(position, holder, v));
                holder.body.setOnClickListener((v) -> onItemClicked(holder, position, eventId, v));

                // Selection is keyed by event id rather than position, so a rebound row gets its
                // highlight back from selectedItems.
                if(selectedItems.contains(eventId))
                    holder.body.setBackgroundColor(ContextCompat.getColor(context, selectedColor));
                else
                    holder.body.setBackgroundColor(ContextCompat.getColor(context, R.color.transp));
            }

        }
    }

    public void setSelectionMode(boolean enabled){
        selectionMode = enabled;
        if(!enabled) {
            selectedItems.clear();
            // Rebinding every row lets onBindViewHolder reset each highlight to transparent now
            // that selectedItems is empty.
            notifyItemRangeChanged(0, events.size());
        }
    }

    public void setListener(SelectionListener l) { listener = l; }

    private int selectedColor = R.color.colorPrimaryLighter;
    boolean selectionMode = false;
    List<Integer> selectedItems = new ArrayList<>();

    private boolean onItemLongClicked(int position, EventListViewHolder holder, View v) {
        selectionMode = listener.isSelectionEnabled();
        if(selectionMode){
            notifyItemChanged(position);
            // performClick runs onItemClicked with selectionMode already set, so the pressed row
            // becomes the first toggled item; returning true consumes the long press.
            holder.body.performClick();
        }
        return true;
    }

    private void onItemClicked(EventListViewHolder holder, int position, int eventId, View v) {
        if(selectionMode) {
            boolean selected = listener.onToggleSelection(holder.body, position, events.get(position).event);
            if (selected && !selectedItems.contains(eventId))
                selectedItems.add(eventId);
            if (!selected && selectedItems.contains(eventId))
                selectedItems.remove(Integer.valueOf(eventId));
            holder.body.setBackgroundColor(ContextCompat.getColor(context, selected ? selectedColor : R.color.transp));
        }
        else{
            listener.onItemTapped(holder.body, position, events.get(position).event);
        }
    }

    public interface SelectionListener {

        boolean isSelectionEnabled();

        void onItemTapped(View view, int position, Event event);

        boolean onToggleSelection(View view, int position, Event event);
    }
}
