/*
 * Edits a TimetableSlot in place through a form. setSlot and setListener must be called before the
 * fragment is created, because onCreate reads the slot and loads the schedule's classes. hour and
 * minute hold the picked time apart from the slot until done, which lets onDone tell a moved slot
 * from a merely edited one. onDone checks the duration, writes type, class, duration, start time
 * and room into the slot object and reports that same object.
 */
package app.settings;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalririx.app.scheduler.R;

import app.model.ClassRecord;
import app.model.TimetableSlot;
import app.prefs.ScheduleRepository;
import app.prefs.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalTime;

/**
 * Bottom sheet that edits one timetable slot: class or break, the class (from the schedule's
 * classes), start time, duration and room. It saves nothing: done reports the changed slot to the
 * listener, ADDED for a new slot (id -1), else REARRANGED when the start time moved or EDITED;
 * delete reports DELETED.
 */
public class ClassEditDialog extends BottomSheetDialogFragment {

    public interface Listener {
        void onNoClassesFound();
        void onChanged(TimetableSlot slot, DayFragment.ClassChangeType type);
    }

    /**
     * The listener receives this same object, already changed.
     */
    private TimetableSlot slot;
    private int scheduleId;
    private Listener listener;

    private List<ClassRecord> classes = new ArrayList<>();
    /**
     * The picked start time, which stays separate from slot.startTime until done.
     */
    private int hour, minute;

    private RadioGroup typeGroup;
    private Spinner classSpinner;
    private TextView startTimeView;
    private EditText durationInput;
    private EditText roomInput;

    public void setSlot(TimetableSlot slot, int scheduleId) {
        this.slot = slot;
        this.scheduleId = scheduleId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These classes fill the spinner in list order.
        classes = new ScheduleRepository(getContext()).getAllFor(scheduleId);
        hour = slot.startTime.getHourOfDay();
        minute = slot.startTime.getMinuteOfHour();
        // The listener hears about an empty class list for new and existing slots alike.
        if (classes.isEmpty()) {
            if (listener != null) listener.onNoClassesFound();
            // A new slot needs a class to start from; an existing one may still be edited.
            if (slot.id == -1) dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_class_edit, container, false);
        boolean isNew = slot.id == -1;

        TextView title = v.findViewById(R.id.dialog_classEdit_title);
        title.setText(isNew ? R.string.classEdit_title_add : R.string.classEdit_title_edit);

        typeGroup = v.findViewById(R.id.dialog_classEdit_typeGroup);
        classSpinner = v.findViewById(R.id.dialog_classEdit_classSpinner);
        startTimeView = v.findViewById(R.id.dialog_classEdit_startTime);
        durationInput = v.findViewById(R.id.dialog_classEdit_duration);
        roomInput = v.findViewById(R.id.dialog_classEdit_room);

        // Class picker
        ArrayAdapter<String> classAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item);
        // Spinner positions follow the classes list, so position i maps back to classes.get(i) in
        // onDone; when no class matches, the first one is selected.
        int selected = 0;
        for (int i = 0; i < classes.size(); i++) {
            classAdapter.add(classes.get(i).name);
            if (classes.get(i).id == slot.classId) selected = i;
        }
        classSpinner.setAdapter(classAdapter);
        classSpinner.setSelection(selected);

        // Class or break; without classes only a break can be chosen
        v.findViewById(R.id.dialog_classEdit_typeClass).setEnabled(!classes.isEmpty());
        // showClassFields also runs after check below, because check does not call this listener
        // when that button is already the checked one.
        typeGroup.setOnCheckedChangeListener((group, checkedId) -> showClassFields(checkedId == R.id.dialog_classEdit_typeClass));
        // A type 0 slot opens as a class only when classes exist; otherwise it opens as a break.
        typeGroup.check(slot.type == 0 && !classes.isEmpty()
                ? R.id.dialog_classEdit_typeClass : R.id.dialog_classEdit_typeBreak);
        showClassFields(typeGroup.getCheckedRadioButtonId() == R.id.dialog_classEdit_typeClass);

        // Start time
        boolean twelveHour = new SettingsManager(getContext()).getSettings().use12HourTime;
        // The 12-hour setting is read once and used for both the label and the picker, which takes
        // its negation as the 24-hour flag.
        showStartTime(twelveHour);
        startTimeView.setOnClickListener(view -> new TimePickerDialog(getContext(), (picker, h, m) -> {
            hour = h;
            minute = m;
            showStartTime(twelveHour);
        }, hour, minute, !twelveHour).show());

        // A duration of zero or less leaves the field empty.
        if (slot.duration > 0) durationInput.setText(String.valueOf(slot.duration));
        roomInput.setText(slot.room);

        View deleteButton = v.findViewById(R.id.dialog_classEdit_deleteBtn);
        // A new slot (id -1) has nothing to delete, so the button is hidden.
        deleteButton.setVisibility(isNew ? View.GONE : View.VISIBLE);
        deleteButton.setOnClickListener(view -> {
            if (listener != null) listener.onChanged(slot, DayFragment.ClassChangeType.DELETED);
            dismiss();
        });

        v.findViewById(R.id.dialog_classEdit_doneBtn).setOnClickListener(view -> onDone());
        return v;
    }

    private void onDone() {
        int duration;
        try {
            // Empty or non-numeric input becomes 0, so it fails the same check as a negative
            // value; for example, "" or "abc" shows the error and keeps the dialog open.
            duration = Integer.parseInt(durationInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            duration = 0;
        }
        if (duration <= 0) {
            durationInput.setError(getString(R.string.classEdit_duration_invalid));
            return;
        }
        boolean isClass = typeGroup.getCheckedRadioButtonId() == R.id.dialog_classEdit_typeClass;
        // This compares against the slot's old time, so it must run before setStartHourMinute
        // overwrites it.
        boolean moved = hour != slot.startTime.getHourOfDay() || minute != slot.startTime.getMinuteOfHour();

        slot.type = isClass ? 0 : 1;
        if (isClass) {
            // The spinner position indexes classes directly, since both were built in the same
            // order.
            ClassRecord clazz = classes.get(classSpinner.getSelectedItemPosition());
            slot.classId = clazz.id;
            slot.classInfo = clazz;
        } else {
            // A break keeps no class, and below, no room.
            slot.classId = 0;
            slot.classInfo = null;
        }
        slot.duration = duration;
        slot.setStartHourMinute(hour, minute);
        slot.room = isClass ? roomInput.getText().toString().trim() : "";

        // Example: id -1 is always ADDED. An existing slot moved from 9:00 to 9:30 is REARRANGED
        // even if other fields changed too; anything else is EDITED.
        DayFragment.ClassChangeType type = slot.id == -1 ? DayFragment.ClassChangeType.ADDED
                : moved ? DayFragment.ClassChangeType.REARRANGED : DayFragment.ClassChangeType.EDITED;
        if (listener != null) listener.onChanged(slot, type);
        dismiss();
    }

    private void showClassFields(boolean isClass) {
        classSpinner.setVisibility(isClass ? View.VISIBLE : View.GONE);
        roomInput.setVisibility(isClass ? View.VISIBLE : View.GONE);
    }

    private void showStartTime(boolean twelveHour) {
        startTimeView.setText(slot.formatTime(new LocalTime(hour, minute), twelveHour));
    }
}
