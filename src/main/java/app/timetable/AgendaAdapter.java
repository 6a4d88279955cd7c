/*
 * Shows a RecyclerView list that mixes header rows and event rows held as AgendaItem entries.
 * getItemViewType returns each entry's type, onCreateViewHolder inflates the divider layout for
 * type 1 and the event layout for any other type, and onBindViewHolder hands the entry, context
 * and listener to EventViewHolder.bind.
 */
package app.timetable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalririx.app.scheduler.R;

import app.model.Event;
import app.scheduler.EventActions;

import java.util.List;

public class AgendaAdapter extends RecyclerView.Adapter<EventViewHolder> {

    EventActions listener;

    List<AgendaItem> events;
    Context context;

    /**
     * The constructor chosen sets the row kind: a title gives a header row of type 1, an Event
     * gives an event row of type 0, and the other field stays null.
     */
    public static class AgendaItem {
        public String header;
        public int type;
        public Event event;

        public AgendaItem(String title){
            header = title;
            type = 1;
        }

        public AgendaItem(Event e){
            event = e;
            type = 0;
        }
    }

    public AgendaAdapter(Context context, List<AgendaItem> events) {
        this.events = events;
        this.context = context;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 1) view = inflater.inflate(
                R.layout.template_item_eventsview_divider, parent, false);
        else view = inflater.inflate(R.layout.template_item_eventsview_event, parent, false);

        return new EventViewHolder(view);
    }

    public void setListener(EventActions l){
        listener = l;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public int getItemViewType(int position) { return events.get(position).type; }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        // The listener is passed at bind time, so one set through setListener reaches only rows
        // bound after that call.
        holder.bind(events.get(position), context, listener);
    }
}
