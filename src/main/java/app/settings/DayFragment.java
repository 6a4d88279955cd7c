/*
 * Shows one day's timetable slots in a list and passes slot taps on to a ClassChangeListener.
 * newInstance stores the day in the arguments and also keeps the caller's own object, so the
 * adapter is built over the same slot list the activity edits. The activity changes that list
 * first, then calls onSlotChanged so the rows catch up, and setShowAll switches edit mode. The
 * adapter exists only between onCreateView and onDestroyView, and calls outside that span change
 * stored state only.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalririx.app.scheduler.R;

import app.model.Timetable2;
import app.model.TimetableSlot;
import app.timetable.SlotAdapter;

/**
 * One pager page: the slots of one day, listed through SlotAdapter. The page shares its day's slot
 * list with the activity's loaded schedule, so the activity changes the list and then tells the
 * page which position changed.
 */
public class DayFragment extends Fragment {

    /** Edit-mode flag in the arguments: true shows each slot's edit button. */
    public static final String ARGUMENT_SHOW_ALL = "dayFragment.showAll";
    /**
     * Key of the day in the arguments; onCreate reads it back only when the instance has no direct
     * reference, as after recreation.
     */
    private static final String ARGUMENT_DAY = "dayFragment.day";

    /**
     * The kind of change passed to onSlotChanged, which picks the adapter notifications to send.
     */
    public enum ClassChangeType { ADDED, EDITED, REARRANGED, DELETED }

    public interface ClassChangeListener {
        void editClassAt(TimetableSlot slot, int position);
    }

    private Timetable2 day;
    private boolean showAll = false;
    private ClassChangeListener listener;
    private SlotAdapter adapter;
    private View emptyState;

    public static DayFragment newInstance(Timetable2 day) {
        DayFragment fragment = new DayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_DAY, day);
        args.putBoolean(ARGUMENT_SHOW_ALL, false);
        fragment.setArguments(args);
        // The instance keeps the activity's own day, so changes made there show here.
        fragment.day = day;
        return fragment;
    }

    public void setListener(ClassChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The value is stored for a later view; when the adapter exists, every row is bound again so
     * the edit buttons appear or vanish at once.
     */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        if (adapter != null) {
            adapter.setEditMode(showAll);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The activity has already changed the day's slot list; this updates the rows. Rows keep the
     * position they were bound with, so every row from the change on is bound again.
     */
    public void onSlotChanged(int position, ClassChangeType type) {
        if (adapter == null) return;
        // Read after the activity has already changed the list, so this is the new size. For
        // example, deleting position 2 from five slots gives count 4, and rows 2 and 3 are bound
        // again with their new positions.
        int count = adapter.getItemCount();
        switch (type) {
            case ADDED:
                adapter.notifyItemInserted(position);
                adapter.notifyItemRangeChanged(position, count - position);
                break;
            case EDITED:
                adapter.notifyItemChanged(position);
                break;
            case DELETED:
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, count - position);
                break;
            case REARRANGED:
                // The slot was placed again by its new start time, at a position not reported.
                adapter.notifyDataSetChanged();
                break;
        }
        updateEmptyState();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A fragment made by newInstance already holds the activity's object; only a fragment
            // without it falls back to the day stored in the arguments.
            if (day == null) day = (Timetable2) args.getSerializable(ARGUMENT_DAY);
            showAll = args.getBoolean(ARGUMENT_SHOW_ALL, showAll);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_day, container, false);
        RecyclerView list = root.findViewById(R.id.dayFragment_slots);
        emptyState = root.findViewById(R.id.dayFragment_emptyState);

        // The adapter is given day.slots itself, so the notify calls in onSlotChanged report edits
        // the activity made to this same list.
        adapter = new SlotAdapter(day.slots, new SlotAdapter.OnSlotClickListener() {
            @Override
            public void onSlotClick(TimetableSlot slot, int position) {
                // The listener is read on each tap, so it may be set after the view is built; taps
                // before it is set are dropped.
                if (listener != null) listener.editClassAt(slot, position);
            }
        }, getContext());
        adapter.setEditMode(showAll);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        updateEmptyState();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter gone, onSlotChanged and setShowAll skip their view work until a new
        // view is created.
        adapter = null;
    }

    /**
     * Needs the view from onCreateView; it is reached only during view creation or while the
     * adapter is non-null.
     */
    private void updateEmptyState() {
        emptyState.setVisibility(day.slots.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
