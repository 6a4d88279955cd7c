/*
 * A bottom sheet that creates a new schedule or edits an existing one, depending on whether a
 * schedule was passed in or an id was restored from saved state. onCreate loads the enabled-day
 * flags and week start from the repository, or enables all seven days for a new schedule.
 * onCreateView then builds the form and wires its listeners. When editing, day and start-day
 * changes are written to storage as they happen, and the notification service receiver is
 * signalled if the schedule is the active one. The name is saved only on Done. A new schedule is
 * written only on Done, from the checkboxes and the chosen week start.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.Recievers.ScheduleNotificationServiceStartReceiver;

import app.model.Schedule;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler2.AnalyticsLogger;

import java.util.Arrays;

public class ScheduleEditorDialog extends BottomSheetDialogFragment {

    /**
     * True when an existing schedule is edited rather than a new one created; onCreate also sets
     * it after a restore that carries a saved id.
     */
    private boolean editing;

    private String[] dayNames;
    private String[] shortDayNames;

    private TextView titleView;
    private TextView moreOptionsButton;
    private ImageView doneButton;
    private ImageView deleteButton;
    private ImageView shareButton;

    private EditText nameInput;
    private Spinner typeSpinner;
    private Spinner weekStartSpinner;

    private LinearLayout checkboxContainer;
    private LinearLayout typeContainer;
    private LinearLayout weekStartContainer;
    private MaterialButton activateButton;

    /**
     * One flag per weekday, indices 0 to 6 matching dayNames and the checkbox rows; the checkbox
     * listener keeps it in step with the boxes.
     */
    private boolean[] enabledDays;
    /**
     * Weekday index (not spinner position) of the day the week starts on; 0 for a new schedule.
     */
    private int weekStart = 0;

    private TimetableRepository scheduleStore;
    private SettingsManager preferences;

    /**
     * Package-private so ShareClickListener can read the id of the schedule being edited.
     */
    Schedule schedule;

    /**
     * Passing null opens the sheet in create mode.
     */
    ScheduleEditorDialog(@Nullable Schedule schedule){
        super();
        this.editing = schedule != null;
        this.schedule = schedule;
    }

    /**
     * The framework recreates the sheet through this constructor; onCreate then reloads the
     * schedule it was editing, by the id kept in the saved state.
     */
    public ScheduleEditorDialog(){
        this(null);
    }

    /**
     * Fills the spinner with one entry per enabled day and selects the entry for weekStart.
     * Example: with days 0, 2 and 5 enabled and weekStart 5, the entries are days 0, 2 and 5, and
     * pos becomes 2. If weekStart is not an enabled day, pos stays 0 and the first enabled day is
     * selected.
     */
    private void refreshWeekStartSpinner(){
        int c = 0, pos = 0;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item);
        for(int i=0; i<7; i++){
            if(enabledDays[i]){
                if(i == weekStart) pos = c;
                adapter.add("starts on " + dayNames[i]);
                c++;
            }
        }
        weekStartSpinner.setAdapter(adapter);
        weekStartSpinner.setSelection(pos);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleStore = new TimetableRepository(getContext());
        preferences = new SettingsManager(getContext());

        dayNames = getContext().getResources().getStringArray(R.array.week_days_names);
        shortDayNames = getContext().getResources().getStringArray(R.array.week_days_names_short);

        // A saved id other than -1 means the sheet was editing, so the schedule is reloaded from
        // storage in place of the null set by the no-argument constructor.
        if(savedInstanceState != null && savedInstanceState.getInt("scheduleId", -1) != -1){
            schedule = scheduleStore.getTimetable(savedInstanceState.getInt("scheduleId"));
            editing = true;
        }

        enabledDays = new boolean[7];

        if(editing){
            // Replaces the all-false array with the stored flags for this schedule.
            enabledDays = this.scheduleStore.getDayFlags(schedule.id);
            this.weekStart = schedule.startDay;
        } else {
            Arrays.fill(enabledDays, true);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // -1 marks create mode, so onCreate stays in create mode on restore.
        outState.putInt("scheduleId", editing ? schedule.id : -1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation goes through a copy of the inflater bound to the app theme.
        Context themed = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater layoutInflater = inflater.cloneInContext(themed);
        View v = layoutInflater.inflate(R.layout.dialog_schedule_editor, container);

        titleView = v.findViewById(R.id.dialog_scheduleEditor_title);
        moreOptionsButton = v.findViewById(R.id.dialog_scheduleEditor_moreOptionsBtn);
        doneButton = v.findViewById(R.id.dialog_scheduleEditor_doneBtn);
        deleteButton = v.findViewById(R.id.dialog_scheduleEditor_deleteBtn);
        shareButton = v.findViewById(R.id.dialog_scheduleEditor_shareBtn);

        nameInput = v.findViewById(R.id.dialog_scheduleEditor_ScheduleName);
        typeSpinner = v.findViewById(R.id.dialog_scheduleEditor_typeSpinner);
        weekStartSpinner = v.findViewById(R.id.dialog_scheduleEditor_weekStart_spinner);

        checkboxContainer = v.findViewById(R.id.dialog_scheduleEditor_enableCheckboxes_container);
        typeContainer = v.findViewById(R.id.dialog_scheduleEditor_typeSpinner_container);
        weekStartContainer = v.findViewById(R.id.dialog_scheduleEditor_weekStart_container);

        activateButton = v.findViewById(R.id.dialog_scheduleEditor_activateBtn);

        titleView.setText(editing ? R.string.settings_scheduleEditor_title_edit : R.string.settings_scheduleEditor_title_create);
        if(editing) nameInput.setText(schedule.name);

        // The number of weeks can only be chosen when creating, so editing hides the type spinner.
        if(editing) typeContainer.setVisibility(View.GONE);

        // The delete button is shown only for an edited schedule that is not the active one.
        if(editing && schedule.id != preferences.getSettings().activeScheduleId){
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        weekStartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Map the spinner position back to the index among enabled days
                for(int j=0, c=0; j<7; j++){
                    if(enabledDays[j]) c++;
                    // Position i is the (i+1)th enabled day. Example: with days 1, 3 and 4
                    // enabled, position 2 reaches a count of 3 at j = 4, so weekStart becomes 4.
                    if(enabledDays[j] && c == (i+1)){
                        weekStart = j;
                        // In edit mode the start day is stored at once; for the active schedule
                        // the receiver is also signalled so the notification service picks up the
                        // change.
                        if(editing){
                            scheduleStore.setStartDay(j, schedule.id);
                            if(schedule.id == preferences.getSettings().activeScheduleId){
                                getContext().sendBroadcast(new Intent(getContext(), ScheduleNotificationServiceStartReceiver.class));
                            }
                        }
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // Runs after the listener is set and uses the enabledDays and weekStart loaded in
        // onCreate.
        refreshWeekStartSpinner();

        moreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkboxContainer.setVisibility(View.VISIBLE);
                weekStartContainer.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = nameInput.getText().toString();

                // Names of three characters or fewer are rejected with a toast, and the sheet
                // stays open.
                if(name.length() <= 3){
                    Toast.makeText(getContext(), R.string.settings_scheduleEditor_nameLengthWarning, Toast.LENGTH_SHORT).show();
                } else {

                    // Spinner position 0 means one week, 1 means two, and so on; this value is
                    // used only when creating.
                    int weeks = typeSpinner.getSelectedItemPosition() + 1;

                    // Editing saves only the name here, because its day and start-day changes were
                    // already stored by their listeners.
                    if(editing){
                        scheduleStore.setName(schedule.id, name);
                    } else {

                        AnalyticsLogger logger = AnalyticsLogger.getInstance(getContext());
                        // The logged schedule carries id -1 because it is built before the
                        // timetable exists.
                        logger.logSchedule(new Schedule(-1, name, weeks, weekStart));

                        // The new id is needed before the day flags and start day can be written.
                        // The seven checkbox rows are read by position, which relies on each row
                        // being added at its weekday index below.
                        int id = scheduleStore.createTimetable(name, weeks, true);
                        for(int i=0; i<7; i++){
                            CheckBox check = checkboxContainer.getChildAt(i).findViewById(R.id.checkbox);
                            scheduleStore.setDayEnabled(check.isChecked(), i, id);
                        }
                        scheduleStore.setStartDay(weekStart, id);
                    }
                    if(!editing) preferences.recordMajorConversion();
                    getDialog().dismiss();
                }
            }
        });

        // Deletion is wired only in edit mode and asks for confirmation first.
        if(editing) deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.settings_scheduleEditor_deleteTitle);
                builder.setMessage(R.string.settings_scheduleEditor_deleteMessage);
                builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        scheduleStore.deleteTimetable(schedule.id);
                        Toast.makeText(getContext(),
                                R.string.settings_scheduleEditor_deletedMessage, Toast.LENGTH_SHORT).show();
                        getDialog().dismiss();
                    }
                });
                builder.setNegativeButton(R.string.No, null);
                builder.show();
            }
        });

        if(editing){
            shareButton.setOnClickListener(new ShareClickListener(this));
        } else {
            shareButton.setVisibility(View.GONE);
        }

        // Activation is offered only for an edited schedule that is not already active.
        if(editing && preferences.getSettings().activeScheduleId != schedule.id){
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is stored as a string under this key; the week restarts at the
                    // first, and the service moves to the new schedule.
                    preferences.saveSetting("active_schedule_id", String.valueOf(schedule.id));
                    preferences.saveSetting("active_week_number", "0");
                    getContext().sendBroadcast(new Intent(getContext(), ScheduleNotificationServiceStartReceiver.class));
                    getDialog().dismiss();
                }
            });
        } else {
            activateButton.setVisibility(View.GONE);
        }

        // One checkbox row per weekday; width 0 with weight 1 gives each of the seven an equal
        // share of the container.
        for(int i=0; i<7; i++){
            LinearLayout dayView = (LinearLayout) layoutInflater.inflate(R.layout.template_component_vertical_checkbox, null);
            TextView label = dayView.findViewById(R.id.label);
            CheckBox check = dayView.findViewById(R.id.checkbox);

            dayView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            // The checked state is set before the listener is attached, so this initial setup
            // writes nothing to storage.
            if(editing) {
                check.setChecked(enabledDays[i]);
            } else {
                check.setChecked(true);
            }

            label.setText(shortDayNames[i]);
            final int idx = i;
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // All seven boxes are recounted rather than applying just this change, so
                    // enabledDays mirrors the whole row.
                    int c = 0;
                    for(int i=0; i<7; i++){
                        CheckBox chk = checkboxContainer.getChildAt(i).findViewById(R.id.checkbox);
                        enabledDays[i] = chk.isChecked();
                        if(chk.isChecked()) c++;
                    }
                    // With fewer than four days enabled, the checked ones can no longer be unchecked
                    for(int i=0; i<7; i++){
                        CheckBox chk = checkboxContainer.getChildAt(i).findViewById(R.id.checkbox);
                        if(c < 4 && chk.isChecked()){
                            chk.setEnabled(false);
                        } else {
                            chk.setEnabled(true);
                        }
                    }
                    // Only the toggled day, idx, is stored, with its new state b.
                    if(editing){
                        scheduleStore.setDayEnabled(b, idx, schedule.id);
                        if(schedule.id == preferences.getSettings().activeScheduleId){
                            getContext().sendBroadcast(new Intent(getContext(), ScheduleNotificationServiceStartReceiver.class));
                        }
                    }
                    // The spinner is rebuilt so it lists only the days enabled now.
                    refreshWeekStartSpinner();
                }
            });
            // Added at index i so child position equals weekday index, which every getChildAt
            // lookup in this class relies on.
            checkboxContainer.addView(dayView, i);
        }

        // Applies the same lock as the checkbox listener once for the initial state. For example,
        // an edited schedule with three enabled days opens with those three boxes disabled.
        int c = 0;
        for(int i=0; i<7; i++){
            CheckBox chk = checkboxContainer.getChildAt(i).findViewById(R.id.checkbox);
            if(chk.isChecked()) { c++; }
        }
        for(int i=0; i<7; i++){
            CheckBox chk = checkboxContainer.getChildAt(i).findViewById(R.id.checkbox);
            if(c < 4 && chk.isChecked()){
                chk.setEnabled(false);
            } else {
                chk.setEnabled(true);
            }
        }

        return v;
    }
}
