/*
 * Lists the user's classes, filtered by a spinner whose first entry shows all classes and whose
 * other entries map to the timetables from TimetableRepository. Spinner position p selects
 * schedules[p - 1]. loadClasses turns p - 1, which is -1 for all, into a refill of the shared
 * classes list, and refreshClassList then rebuilds the RecyclerView adapter over it. Row actions
 * arrive through ClassListAdapter.ClassActionListener: viewing starts an activity, editing and
 * adding start one for result under request code 883, and deleting asks first. A BillingManager
 * decides whether the banner ad is shown.
 */
package app.settings;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.zalririx.app.scheduler.Activities.createClassActivity;
import com.zalririx.app.scheduler.Activities.viewClassActivity;
import com.zalririx.app.scheduler.R;

import app.ads.AdLoader;
import app.billing.BillingManager;
import app.model.ClassRecord;
import app.model.Schedule;
import app.prefs.ScheduleRepository;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.timetable.ClassListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ClassesFragment extends Fragment implements ClassListAdapter.ClassActionListener {

    /**
     * Handed to every ClassListAdapter this fragment creates. loadClasses clears and refills this
     * same list object instead of assigning a new one, and onDelete removes from it before
     * notifying the adapter.
     */
    List<ClassRecord> classes = new ArrayList<>();
    /**
     * Timetables in spinner order, shifted by one. Spinner position p corresponds to
     * schedules.get(p - 1), because position 0 is the show-all entry.
     */
    List<Schedule> schedules = new ArrayList<>();

    private ProgressBar progressBar;
    private LinearLayout emptyStateLayout;
    private RecyclerView recyclerView;
    private Spinner spinner;
    private ClassListAdapter classListAdapter;
    private ScheduleRepository classStore;
    private SettingsManager settingsStore;
    private View rootView;
    private TimetableRepository scheduleStore;
    private AdView adView;
    private AdLoader adLoader;
    /**
     * Created once per fragment instance in onCreateView and kept when the view is rebuilt. Its
     * callbacks decide whether the ad is visible.
     */
    private BillingManager billingManager;

    /**
     * Does nothing until billing is ready. When showing the ad, it also asks AdLoader to load a
     * banner into the current adView.
     */
    private void setAdVisible(boolean visible) {
        if (billingManager.isReady()) {
            adView.setVisibility(visible? View.VISIBLE : View.GONE);
            if(visible) adLoader.loadBanner(adView);
        }
    }

    private void setAdVisibleOnUi(boolean visible) {
        // Billing state changes are posted to the UI thread here because they touch views. When
        // the fragment has no activity, the change is dropped.
        if (getActivity() != null) getActivity().runOnUiThread(() -> setAdVisible(visible));
    }


    @Override
    public void onDelete(final int classId, final int position, View view) {
        final String title = getString(R.string.deleteClassTitle);
        final String msg = getString(R.string.deleteClassMessage);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext());
        // The dialog can be closed only through its buttons. No has no listener and just closes
        // it.
        builder.setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(
                        getString(R.string.Yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Deletes from storage first, then removes the row at position
                                // from the in-memory list so the two stay in step.
                                classStore.delete(classId);
                                classes.remove(position);
                                classListAdapter.notifyItemRemoved(position);
                                // Rows after the removed one shift down by one, so every row from
                                // position onward is marked changed and rebound with its shifted
                                // position.
                                classListAdapter.notifyItemRangeChanged(position, classes.size());
                                // When one class or none is left, the adapter is rebuilt. This
                                // also switches to the empty-state layout once the list is empty.
                                if(classes.size() <= 1) refreshClassList();
                                Toast.makeText(getContext(),
                                        getString(R.string.classDeleted),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        })
                .setNegativeButton(getString(R.string.No), null);

        builder.show();
    }


    @Override
    public void onItemClick(final int classId, final int position, View view) {
        Intent viewIntent = new Intent(getContext(), viewClassActivity.class);
        // Opens the class by its id. The tapped view is shared with the new activity under the
        // transition name "class_body".
        viewIntent.putExtra("CLASS_ID", classId);
        ActivityOptions options = ActivityOptions
                .makeSceneTransitionAnimation(
                        this.getActivity(), Pair.create(view, "class_body"));
        startActivity(viewIntent, options.toBundle());
    }

    @Override
    public void onEdit(final int classId, final int position, View view) {
        Intent editIntent = new Intent(getContext(), createClassActivity.class);
        ActivityOptions options = ActivityOptions
                .makeSceneTransitionAnimation(
                        this.getActivity(), Pair.create(view, "class_body"));
        // Edit mode plus the class id tell createClassActivity which class to load. Request 883 is
        // the same code used for creating, so onActivityResult handles both.
        editIntent.putExtra(createClassActivity.EXTRA_EDIT_MODE, true);
        editIntent.putExtra(createClassActivity.EXTRA_EDIT_MODE_ID, classId);
        startActivityForResult(editIntent, 883, options.toBundle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored. Otherwise the list is reloaded for the current spinner
        // filter first, so the search below looks at fresh records.
        if (requestCode == 883 && data != null) {
            loadClasses(spinner.getSelectedItemPosition() - 1);
            // The returned id is looked up in the reloaded list. An id of -1, or one that is not
            // in the current filter, ends here and the adapter is not notified.
            final int classId = data.getIntExtra(createClassActivity.EXTRA_EDIT_MODE_ID, -1);
            if(classId == -1) return;
            int index = -1;
            for(int i=0; i<classes.size(); i++) {
                if(classes.get(i).id == classId) {
                    index = i;
                    break;
                }
            }
            if(index == -1) return;
            // Only result codes 264 and 583 notify the adapter. 264 rebinds the row in place,
            // while 583 inserts it and, when one class or none is listed, rebuilds the whole list
            // so the empty state is cleared.
            switch (resultCode) {
                case 264:
                    classListAdapter.notifyItemChanged(index);
                    break;
                case 583:
                    classListAdapter.notifyItemInserted(index);
                    if(classes.size() <= 1) refreshClassList();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's options menu callbacks are not invoked.
        super.setHasOptionsMenu(true);
        classStore = new ScheduleRepository(getContext());
        settingsStore = new SettingsManager(getContext());
        scheduleStore = new TimetableRepository(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so the menu holds only this fragment's items.
        menu.clear();
        inflater.inflate(R.menu.classes_fragment_menu, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_classes, container, false);

        emptyStateLayout = rootView.findViewById(R.id.classesFragment_emptyState_layout);
        recyclerView = rootView.findViewById(R.id.classesFragment_recyclerView);
        spinner = rootView.findViewById(R.id.classesFragment_scheduleSelector);
        progressBar = rootView.findViewById(R.id.classesFragment_progressbar);
        adView = rootView.findViewById(R.id.classesFragment_banner_ad);

        // The host must be an AppCompatActivity, since the toolbar is installed through a cast to
        // that type.
        Toolbar toolbar = rootView.findViewById(R.id.classesFragment_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        List<String> scheduleNames = new ArrayList<>();
        schedules = scheduleStore.getTimetables();
        for (Schedule sched : schedules) {
            scheduleNames.add(sched.name);
        }
        // The show-all label is inserted at index 0 after the names are added. This shifts every
        // timetable name up by one to match the p - 1 mapping.
        scheduleNames.add(0, getString(R.string.classesFragment_classesFilter_showAll));
        int scheduleId = settingsStore.getSettings().activeScheduleId;
        // Falls back to 0 when the active id matches no timetable, so the spinner then starts on
        // the first timetable rather than on show-all. If ids repeat, the last match wins. For
        // example, timetable ids [4, 7, 9] with active id 7 give scheduleIndex 1 and spinner
        // position 2.
        int scheduleIndex = 0;
        for (int i=0; i<schedules.size(); i++) {
            if (schedules.get(i).id == scheduleId) scheduleIndex = i;
        }

        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<>(
                        container.getContext(),
                        android.R.layout.simple_list_item_1,
                        scheduleNames);
        spinner.setAdapter(dataAdapter);
        // The listener both loads and redraws the list. Every filter change, including the
        // selection set below, goes through it, and nothing else in onCreateView loads the first
        // list.
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        loadClasses(position - 1);
                        refreshClassList();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });

        // Continuing the example, position 2 makes the listener call loadClasses(1). That reads
        // schedules.get(1), the timetable with id 7.
        spinner.setSelection(scheduleIndex + 1);

        adLoader = AdLoader.getInstance(getContext());
        // The ad is shown while billing's ledger is not ready. This is checked both after setup
        // and on every later state change.
        if (billingManager == null) {
            billingManager = new BillingManager(getActivity(), new BillingManager.Callback() {
                @Override
                public void onSetupFinished() {
                    setAdVisibleOnUi(!billingManager.getLedger().isReady());
                }

                @Override
                public void onStateChanged() {
                    setAdVisibleOnUi(!billingManager.getLedger().isReady());
                }
            });
        } else if (billingManager.isReady() && !billingManager.getLedger().isReady()) {
            // On a rebuilt view with billing already set up, the current state is applied at once
            // to the new adView.
            setAdVisibleOnUi(true);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.classes_menu_add) {
            Intent createIntent = new Intent(getActivity(), createClassActivity.class);
            int scheduleIndex = spinner.getSelectedItemPosition();
            // Position 0, show all, sends -1 as the timetable id. Any other position p sends
            // schedules.get(p - 1).id, so the new class can start under the filtered timetable.
            int scheduleId =
                    scheduleIndex == 0 ? -1 : schedules.get(scheduleIndex - 1).id;
            createIntent.putExtra(createClassActivity.EXTRA_SCHEDULE_ID, scheduleId);
            startActivityForResult(createIntent, 883);
        }
        // Reports every item as handled, including items other than add.
        return true;
    }


    /**
     * The same launch as the add menu item, for callers outside the menu. The result comes back
     * through onActivityResult under 883.
     */
    public void openCreateClass() {
        Intent createIntent = new Intent(getActivity(), createClassActivity.class);
        int scheduleIndex = spinner.getSelectedItemPosition();
        int scheduleId =
                scheduleIndex == 0 ? -1 : schedules.get(scheduleIndex - 1).id;
        createIntent.putExtra(createClassActivity.EXTRA_SCHEDULE_ID, scheduleId);
        startActivityForResult(createIntent, 883);
    }
    /**
     * Replaces the adapter with a new one over classes, then sets the empty state from the list
     * size. The progress bar is shown and hidden again within this one call.
     */
    public void refreshClassList() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        recyclerView.setAdapter(null);
        classListAdapter = new ClassListAdapter(getContext(), classes, this);
        recyclerView.setAdapter(classListAdapter);

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(classes.size() == 0 ? View.GONE : View.VISIBLE);
        emptyStateLayout.setVisibility(classes.size() == 0 ? View.VISIBLE : View.GONE);

        Animation animation =
                AnimationUtils.loadAnimation(this.getContext(), R.anim.list_element_in);
        LayoutAnimationController animationController =
                new LayoutAnimationController(animation, 0.5f);
        recyclerView.setLayoutAnimation(animationController);
    }

    /**
     * selected is a timetable index, not a spinner position. A negative value loads every class,
     * and any other value must be below schedules.size().
     */
    public void loadClasses(int selected) {
        classes.clear();
        if (selected < 0) {
            classes.addAll(classStore.getAll());
        } else {
            int scheduleId = schedules.get(selected).id;
            classes.addAll(classStore.getAllFor(scheduleId));
        }
    }
}
