/*
 * Shows a bottom sheet that lets the user pick a class in two steps. It first lists the timetables
 * from TimetableRepository, and after one is tapped it lists the classes ScheduleRepository
 * returns for that timetable's id. Both lists are ListFragments swapped inside one container by
 * the child fragment manager, and the back button is visible only while the class list is up.
 * Picking a class hands the class and its timetable to the SelectionListener and then dismisses
 * the sheet.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalririx.app.scheduler.R;

import app.model.ClassRecord;
import app.model.Schedule;
import app.prefs.ScheduleRepository;
import app.prefs.TimetableRepository;
import app.scheduler2.SubjectResources;
import app.timetable.IconListAdapter;

import java.util.List;

public class ClassChooserFragment extends BottomSheetDialogFragment {

    /**
     * Receives the pick. It is read only when a class row is tapped, so it has to be set through
     * setListener before then.
     */
    SelectionListener listener;
    /**
     * Both repositories are created in onCreate because onCreateView reads from them.
     * scheduleStore supplies the timetable list and classStore the classes for one timetable id.
     */
    TimetableRepository scheduleStore;
    ScheduleRepository classStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleStore = new TimetableRepository(getContext());
        classStore = new ScheduleRepository(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View root =  inflater.inflate(R.layout.fragment_class_chooser, container, true);

        ImageView backBtn = root.findViewById(R.id.classChooserFragment_backBtn);

        // Read once per view. Row positions in both click callbacks index into this same list, so
        // its order must hold while the sheet is open.
        final List<Schedule> schedules = scheduleStore.getTimetables();
        final FragmentManager fragmentManager = getChildFragmentManager();
        // The outer fragment is kept so the back button can put it back. The inner one is reused
        // for every timetable tapped and only receives a new adapter.
        final ListFragment listFragment = new ListFragment();
        final ListFragment innerListFragment = new ListFragment();
        IconListAdapter listAdapter = new IconListAdapter(getContext(),
                new IconListAdapter.ItemCallback() {
                    @Override
                    public void onItemClick(View v, IconListAdapter.IconListItem item, final int itemPos) {
                        backBtn.setVisibility(View.VISIBLE);
                        // itemPos is the tapped timetable's row, so schedules.get(itemPos) is the
                        // timetable whose id selects the classes. The inner callback captures
                        // itemPos too, to report the same timetable.
                        int scheduleId = schedules.get(itemPos).id;
                        final List<ClassRecord> classes = classStore.getAllFor(scheduleId);
                        IconListAdapter innerAdapter = new IconListAdapter(
                                getContext(),
                                new IconListAdapter.ItemCallback() {
                                    @Override
                                    public void onItemClick(
                                            View v,
                                            IconListAdapter.IconListItem item,
                                            int classPos) {
                                        // Reports the chosen class together with the timetable it
                                        // was listed under, then closes the whole sheet.
                                        listener.onSelected(classes.get(classPos), schedules.get(itemPos));
                                        ClassChooserFragment.this.dismiss();
                                    }

                                    @Override
                                    public IconListAdapter.IconListItem getItemAt(int index) {
                                        // Each class row is labelled as "name (teacher)" and takes
                                        // its icon resource from the record's icon value through
                                        // SubjectResources.
                                        ClassRecord record = classes.get(index);
                                        int icon =
                                                SubjectResources.getInstance(getContext())
                                                        .subjectIcons.getIconResource(record.icon);
                                        return new IconListAdapter.IconListItem(
                                                record.name + " (" + record.teacher + ")",
                                                icon,
                                                -1,
                                                false);
                                    }
                                },
                                classes.size());
                        innerListFragment.setListAdapter(innerAdapter);
                        // Slides the class list in over the timetable list and pushes the swap on
                        // the back stack, so system back returns to the timetable list. The last
                        // two animations play on that return.
                        fragmentManager
                                .beginTransaction()
                                .setCustomAnimations(
                                        R.anim.fragment_enter_right,
                                        R.anim.fragment_exit_left,
                                        R.anim.fragment_enter_left,
                                        R.anim.fragment_exit_right)
                                .replace(R.id.class_chooser_fragment_container, innerListFragment)
                                .addToBackStack(null)
                                .commit();
                    }

                    @Override
                    public IconListAdapter.IconListItem getItemAt(int index) {
                        Schedule schedule = schedules.get(index);
                        return new IconListAdapter.IconListItem(schedule.name, -1, -1, true);
                    }
                },
                schedules.size());

        listFragment.setListAdapter(listAdapter);
        // The timetable list is added, not replaced, under the tag "ScheduleListFragment", and it
        // is the container's first content.
        fragmentManager
                .beginTransaction()
                .add(R.id.class_chooser_fragment_container, listFragment, "ScheduleListFragment")
                .commit();

        backBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the button again and swaps the timetable list back in with a
                        // separate transaction, using the forward animations in reversed pairs.
                        // This transaction is not added to the back stack.
                        backBtn.setVisibility(View.GONE);
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(
                                        R.anim.fragment_enter_left,
                                        R.anim.fragment_exit_right,
                                        R.anim.fragment_enter_right,
                                        R.anim.fragment_exit_left)
                                .replace(R.id.class_chooser_fragment_container, listFragment, "ScheduleListFragment")
                                .commit();
                    }
                });

        return root;
    }

    /**
     * Sets the receiver of the picked class. Call it before a class row can be tapped.
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }


    /**
     * Callback for the picked class. schedule is the timetable whose list the class was chosen
     * from.
     */
    public interface SelectionListener {
        void onSelected(ClassRecord clazz, Schedule schedule);
    }
}
