/*
 * Supplies three fixed tabs, upcoming, task and past, each an EventsListFragment fed its own event
 * list. updateEvents stores the lists, builds the fragments on first use or pushes the lists into
 * existing ones, then attaches the action listener and notifies the pager. Because getItemPosition
 * answers POSITION_NONE, each notify makes the pager drop and re-request every page. updateEvents
 * has to run before the pager asks for pages or refreshFragments is called, since the fragment
 * fields stay null until then.
 */
package app.timetable;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.model.Event;
import app.settings.EventsListFragment;

import com.zalririx.app.scheduler.R;

import java.util.List;

public class EventsPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private EventsListFragment upcomingFragment;
    private EventsListFragment taskFragment;
    private EventsListFragment pastFragment;
    private List<Event> upcomingEvents;
    private List<Event> taskEvents;
    private List<Event> pastEvents;

    public EventsPagerAdapter(@NonNull FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Each fragment field is dereferenced without a null check, so setupFragments must have run
     * first.
     */
    public void refreshFragments() {
        upcomingFragment.refresh();
        taskFragment.refresh();
        pastFragment.refresh();
    }

    /**
     * Reads the three list fields, so they must be set first, and calling it again replaces all
     * three fragments with new ones.
     */
    public void setupFragments() {
        upcomingFragment = new EventsListFragment();

        upcomingFragment.setEvents(upcomingEvents);
        upcomingFragment.setTitle(context.getString(R.string.events_tab_title_upcoming));
        // empty-state icons are passed as drawable resource ids
        upcomingFragment.setEmptyState(
                R.drawable.events_empty_upcoming,
                context.getString(R.string.events_emptyState_other_text)
        );
        taskFragment = new EventsListFragment();
        taskFragment.setEvents(taskEvents);
        taskFragment.setTitle(context.getString(R.string.events_tab_title_task));
        taskFragment.setEmptyState(
                R.drawable.events_empty_task,
                context.getString(R.string.events_emptyState_task_text)
        );
        pastFragment = new EventsListFragment();
        pastFragment.setEvents(pastEvents);
        pastFragment.setTitle(context.getString(R.string.events_tab_title_past));
        pastFragment.setEmptyState(
                R.drawable.events_empty_past,
                context.getString(R.string.events_emptyState_past_text)
        );
    }

    public void updateEvents(List<Event> upcomingEvents,
                             List<Event> taskEvents,
                             List<Event> pastEvents,
                             EventsListFragment.EventActionListener eventActionListener) {
        this.upcomingEvents = upcomingEvents;
        this.taskEvents = taskEvents;
        this.pastEvents = pastEvents;
        // The fragments are reused only when all three exist; if any is null, setupFragments
        // rebuilds every tab from the lists just stored.
        if (upcomingFragment != null && taskFragment != null && pastFragment != null) {
            upcomingFragment.setEvents(upcomingEvents);
            taskFragment.setEvents(taskEvents);
            pastFragment.setEvents(pastEvents);
        } else {
            setupFragments();
        }
        // Existing and new fragments alike take the listener.
        upcomingFragment.setEventActionListener(eventActionListener);
        taskFragment.setEventActionListener(eventActionListener);
        pastFragment.setEventActionListener(eventActionListener);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 fall back to the upcoming fragment.
        switch (position) {
            case 0:
                return upcomingFragment;
            case 1:
                return taskFragment;
            case 2:
                return pastFragment;
            default:
                return upcomingFragment;
        }
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Uses the same strings that setupFragments sets as fragment titles, and any position
        // outside 0 to 2 gets an empty title.
        String[] titles = new String[]{
                context.getString(R.string.events_tab_title_upcoming),
                context.getString(R.string.events_tab_title_task),
                context.getString(R.string.events_tab_title_past)
        };
        switch (position) {
            case 0:
                return titles[0];
            case 1:
                return titles[1];
            case 2:
                return titles[2];

            default:
                return "";
        }
    }

    @Override
    public int getCount() {
        // Fixed at three, matching the cases in getItem and getPageTitle.
        return 3;
    }

    @Override
    public int getItemPosition(final @NonNull Object object) {
        // POSITION_NONE tells the pager that no existing page keeps its place, so
        // notifyDataSetChanged rebuilds every page from getItem.
        return POSITION_NONE;
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {
        // Saved fragment state is deliberately not restored.
    }
}
