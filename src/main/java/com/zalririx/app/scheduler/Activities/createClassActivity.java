/*
 * Form screen for creating a class or editing an existing one; intent extras choose the mode, the
 * class to edit and the target schedule. The ClassRecord in classItem is built or loaded in
 * onCreate, and each widget listener writes straight into it while updating a live preview card.
 * CreateClass, the save handler, checks the name and teacher lengths, then updates or inserts the
 * record, sets a result code with the class id and closes the screen. The icon grid dialog, colour
 * spinner and schedule spinner index into arrays that must stay parallel to their lists.
 */
package com.zalririx.app.scheduler.Activities;

import app.prefs.ScheduleRepository;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler2.AnalyticsLogger;
import app.scheduler2.SubjectResources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.Recievers.ScheduleNotificationServiceStartReceiver;

import app.model.ClassRecord;
import app.model.Schedule;

import java.util.ArrayList;
import java.util.List;

public class createClassActivity extends AppCompatActivity {

    /**
     * Intent extra keys: a boolean for edit mode, the id of the class to edit (also used as the
     * result extra carrying the saved id), and an optional schedule id for new classes.
     */
    public static String EXTRA_EDIT_MODE = "EditMode";
    public static String EXTRA_EDIT_MODE_ID = "EditModeID";
    public static String EXTRA_SCHEDULE_ID = "scheduleID";
    /**
     * Length limits are inclusive: a 3-character name such as "Art" passes, while a 2-character or
     * a 26-character name fails.
     */
    private Integer minClassNameLength = 3, maxClassNameLength = 25;
    /**
     * The teacher limits are copied from the class limits when the fields initialise, so both use
     * 3 to 25.
     */
    private Integer minTeacherNameLength = minClassNameLength, maxTeacherNameLength = maxClassNameLength;
    private View formView;
    private SubjectResources iconCatalog;
    /**
     * Icon ids from the catalog; grid positions and selectedIconIndex are indexes into this array,
     * not ids.
     */
    private Integer[] iconIds;
    private Integer selectedIconIndex = 0;
    /**
     * Display labels built in the same order as the timetable list, so a spinner position maps
     * straight back to a schedule.
     */
    List<String> scheduleNames = new ArrayList<>();
    /**
     * The record being edited or created; the text watchers and spinner listeners write into it,
     * so it must exist before they are attached in onCreate.
     */
    ClassRecord classItem;
    private ScheduleRepository scheduleRepository;
    private TimetableRepository timetableRepository;
    private SettingsManager settingsManager;
    private EditText noteField;
    private boolean editMode = false;
    /**
     * Spinner position of the class's current schedule, found while scheduleNames is built.
     */
    int selectedSchedulePosition = 0;
    private int classId;
    private int scheduleId;

    /**
     * Save button handler. The note has no text watcher and is copied here, while the name and
     * teacher were copied on each keystroke. A failed length check shows a snackbar and returns
     * without saving or closing.
     */
    public void CreateClass(View v) {
        classItem.note = noteField.getText().toString();
        if (classItem.name.length() < minClassNameLength || classItem.name.length() > maxClassNameLength) {
            // Invalid input
            Snackbar.make(formView, R.string.hint_classNameLength, Snackbar.LENGTH_LONG).show();
            return;
        }
        if (classItem.teacher.length() < minTeacherNameLength || classItem.teacher.length() > maxTeacherNameLength) {
            // Invalid input
            Snackbar.make(formView, getResources().getText(R.string.hint_teacherNameLength), Snackbar.LENGTH_LONG).show();
            return;
        }
        // Edit mode updates the stored record in place; create mode inserts it and gets a new id,
        // and also logs analytics and records a conversion.
        if (editMode) {
            scheduleRepository.update(classItem);
            Toast.makeText(getApplicationContext(), R.string.class_update_complete_message, Toast.LENGTH_SHORT).show();
            if (classItem.scheduleId == settingsManager.getSettings().activeScheduleId) {
                // Reschedule only if the class belongs to the active schedule
                Intent iNotificationService = new Intent(this, ScheduleNotificationServiceStartReceiver.class);
                sendBroadcast(iNotificationService);
            }
            // The caller receives 264 with the edited class id after an edit, and 583 with the new
            // id after a create.
            setResult(264, new Intent().putExtra(EXTRA_EDIT_MODE_ID, classId));
        } else {
            int newClassId = scheduleRepository.save(classItem);
            AnalyticsLogger.getInstance(this).logCreateClass(classItem);
            settingsManager.recordMajorConversion();
            Toast.makeText(getApplicationContext(), R.string.class_creation_complete_message, Toast.LENGTH_SHORT).show();
            setResult(583, new Intent().putExtra(EXTRA_EDIT_MODE_ID, newClassId));
        }
        // Closes the form through the superclass back handling once the result is set.
        super.onBackPressed();
    }

    // Used to fill the grid view
    public class IconGridAdapter extends BaseAdapter {

        /**
         * Builds one cell per icon id for the chooser dialog.
         */
        Context context;
        Integer[] iconIds;

        public IconGridAdapter(Context context, Integer[] iconIds) {
            this.context = context;
            this.iconIds = iconIds;
        }

        @Override
        public int getCount() {
            return iconIds.length;
        }

        @Override
        public Object getItem(int position) {
            return iconIds[position];
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every position; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new cell on each call and maps the icon id at this position to its
            // drawable through the catalog.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView = inflater.inflate(R.layout.template_grid_item, null);

            ImageView imageView = gridView.findViewById(R.id.grid_view_item);
            imageView.setImageResource(iconCatalog.subjectIcons.getIconResource(iconIds[position]));

            return gridView;
        }
    }
    /**
     * Colour spinner adapter: names and colours are parallel arrays, so position i gives both the
     * label and the colour of the same entry.
     */
    public class  IconSpinnerAdapter extends ArrayAdapter {

        private String[] names;
        private Integer[] colours;
        private int itemLayoutRes = R.layout.icon_selector_spinner_item;
        private int collapsedLayoutRes = R.layout.icon_selector_spinner_collapsed;

        /**
         * The layout passed here goes to the superclass; the row layouts actually inflated come
         * from the two fields above.
         */
        public IconSpinnerAdapter(@NonNull Context context, int itemLayoutRes, @NonNull String[] names, @NonNull Integer[] colours) {
            super(context, itemLayoutRes, names);
            this.names = names;
            this.colours = colours;
        }

        /**
         * Drop-down row: the colour name on that colour's background, with the row icon hidden.
         */
        public View getSpinnerView(int position, View convertView, ViewGroup parent) {
            View row = getLayoutInflater().inflate(itemLayoutRes, parent, false);
            TextView label = row.findViewById(R.id.spinner_item_name);
            ImageView icon = row.findViewById(R.id.spinner_item_icon);
            icon.setVisibility(View.GONE);
            label.setText(names[position]);
            row.setBackgroundColor(ContextCompat.getColor(createClassActivity.this, colours[position]));
            return row;
        }

        /**
         * The closed spinner shows only the colour name, without the background colour.
         */
        public View getCollapsedView(int position, View convertView, ViewGroup parent) {
            View row = getLayoutInflater().inflate(collapsedLayoutRes, parent, false);
            TextView label = row.findViewById(R.id.spinner_item_name);
            label.setText(names[position]);
            return row;
        }

        // It gets a row view for drop down
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getSpinnerView(position, convertView, parent);
        }

        // It gets a view for initial spinner layout
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCollapsedView(position, convertView, parent);
        }

    }

    /**
     * Updates the preview card icon and the spinner icon from an index into iconIds. It does not
     * change classItem.icon; the grid click sets that itself.
     */
    public void setSelectedIcon(int index) {

        selectedIconIndex = index;
        int iconRes = iconCatalog.subjectIcons.getIconResource(iconIds[index]);
        ImageView previewIcon = findViewById(R.id.template_item_class_icon);
        final ImageView spinnerIcon = findViewById(R.id.spinner_selectedIcon);
        previewIcon.setImageResource(iconRes);
        spinnerIcon.setImageResource(iconRes);
    }

    /**
     * Any options item, including the close icon in the action bar, leaves the form without
     * saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A temporary SettingsManager applies the saved night mode before the theme is set and
        // super.onCreate runs; the field instance is created later.
        SettingsManager tempSettings = new SettingsManager(this);
        SettingsManager.setNightMode(tempSettings.getSettings().appTheme);
        setTheme(R.style.AppTheme_DarkActionBar);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        editMode = intent.getBooleanExtra(EXTRA_EDIT_MODE, false);
        // Both ids default to -1 when the extra is absent.
        classId = getIntent().getIntExtra(EXTRA_EDIT_MODE_ID, -1);
        scheduleId = getIntent().getIntExtra(EXTRA_SCHEDULE_ID, -1);
        setContentView(R.layout.activity_create_class);
        if (editMode) {
            getSupportActionBar().setTitle(R.string.edit_class_label);
        } else {
            getSupportActionBar().setTitle(R.string.create_class_label);
        }
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.theme_titlebar));

        iconCatalog = SubjectResources.getInstance(getApplicationContext());
        scheduleRepository = new ScheduleRepository(this);
        timetableRepository = new TimetableRepository(this);
        settingsManager = new SettingsManager(this);

        iconIds = iconCatalog.subjectIcons.getIds();


        // In edit mode the class is loaded by id. For a new class, a missing schedule extra (-1)
        // falls back to the active schedule id, so launching without the extra adds the class to
        // the active timetable.
        if (editMode) {
            classItem = scheduleRepository.getById(classId);
        } else {
            // Prefill new class item
            classItem = new ClassRecord((scheduleId < 0) ? (settingsManager.getSettings().activeScheduleId):scheduleId, "", "", 0, 1, "");
        }

        List<Schedule> schedules = timetableRepository.getTimetables();
        // The last matching schedule sets the preselected position. The active schedule's label
        // gets an " (Active)" suffix, which changes only the label.
        for(int i=0;i<schedules.size();i++){
            if(classItem.scheduleId==schedules.get(i).id) {
                selectedSchedulePosition = i;
            }
            if(schedules.get(i).id == settingsManager.getSettings().activeScheduleId) {
                scheduleNames.add(schedules.get(i).name + " (Active)");
            } else {
                scheduleNames.add(schedules.get(i).name);
            }
        }

        formView = findViewById(R.id.createClassForm);
        final EditText classNameET = findViewById(R.id.editText_className);
        final TextView classNameLabel = findViewById(R.id.template_item_class_name);
        final EditText classTeacherET = findViewById(R.id.editText_classTeacherName);
        noteField = findViewById(R.id.editText_classNote);
        final TextView classTeacherLabel = findViewById(R.id.template_item_class_teacher);
        final TextView selectedIconTV = findViewById(R.id.select_classIcon);
        final Spinner classColorSpinner = findViewById(R.id.spinner_classColour);
        final Spinner classScheduleSpinner = findViewById(R.id.spinner_classSchedule);
        final LinearLayout classBody = findViewById(R.id.dummy_class_body);
        final LinearLayout scheduleSelector = findViewById(R.id.createClass_scheduleSelectorLayout);

        // Each keystroke copies the name into the preview label and into classItem.
        classNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                classNameLabel.setText(s.toString());
                classItem.name = s.toString();
            }
        });
        // Losing focus with an out-of-range name only shows a hint; saving is blocked later, in
        // CreateClass.
        classNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final String classNameStr = classNameET.getText().toString();
                if(hasFocus) {

                } else {
                    // Verifying length of input
                    if (classNameStr.length() < minClassNameLength || classNameStr.length() > maxClassNameLength) {
                        Snackbar.make(formView, R.string.hint_classNameLength, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
        classTeacherET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                classTeacherLabel.setText(s.toString());
                classItem.teacher = s.toString();
            }
        });
        // Same focus check as the name field, using the teacher limits.
        classTeacherET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final String teacherNameStr = classTeacherET.getText().toString();
                if(hasFocus) {

                } else {
                    // Verifying length of input
                    if (teacherNameStr.length() < minTeacherNameLength || teacherNameStr.length() > maxTeacherNameLength) {
                        Snackbar.make(formView, R.string.hint_teacherNameLength, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });


        // Initializing icon chooser dialog
        final AlertDialog iconChooserDialog = new AlertDialog.Builder(this).create();
        @SuppressLint("InflateParams") View gridViewContainer = getLayoutInflater().inflate(R.layout.dialog_icon_selector, null);
        GridView gridView = gridViewContainer.findViewById(R.id.grid_icon_container);
        gridView.setAdapter(new IconGridAdapter(this, iconIds));
        // A tapped cell sets both the preview icons and classItem.icon from the same position,
        // then closes the dialog.
        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        setSelectedIcon(position);
                        classItem.icon = iconIds[position];
                        iconChooserDialog.dismiss();
                    }
                }
        );
        iconChooserDialog.setView(gridViewContainer);
        // Tapping the icon label opens the dialog, which is built once here and reused.
        selectedIconTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iconChooserDialog.show();
            }
        });
        // Show icon-chooser dialog ends

        // Adding Icon colour spinner
        final IconSpinnerAdapter iconSpinnerAdapter = new IconSpinnerAdapter(
                this,
                R.layout.icon_selector_spinner_item,
                SubjectResources.colourNames,
                SubjectResources.colourResIds
        );
        classColorSpinner.setAdapter(iconSpinnerAdapter);
        classColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position is stored as the class colour, and the same position picks
                // the tint for the preview card.
                int colourRes = SubjectResources.colourResIds[position];
                classBody.setBackgroundTintList(ContextCompat.getColorStateList(
                        createClassActivity.this,
                        colourRes));
                classItem.colour = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Adding schedule spinner
        classScheduleSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, scheduleNames));
        classScheduleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes schedules directly, because scheduleNames was filled in the same
                // order by the loop above.
                classItem.scheduleId = schedules.get(position).id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Preselects the class's current schedule, or position 0 when no schedule matched.
        classScheduleSpinner.setSelection(selectedSchedulePosition);

        // Setting elevation
        classBody.setForeground(null);
        classBody.setElevation(6.0F);

        // Fill the form with the existing class in edit mode
        if (editMode) {
            // Setting the text fires the watchers above, so classItem gets the same name and
            // teacher back and the preview labels update.
            classNameET.setText(classItem.name);
            classTeacherET.setText(classItem.teacher);
            noteField.setText(classItem.note);
            // The stored icon id is turned back into a grid index with indexOfId before the
            // preview is set.
            setSelectedIcon(iconCatalog.subjectIcons.indexOfId(classItem.icon));
            classColorSpinner.setSelection(classItem.colour);
            // The schedule selector is hidden in edit mode, so an edited class stays in its
            // current schedule.
            scheduleSelector.setVisibility(View.GONE);
            classNameLabel.setText(classItem.name);
            classTeacherLabel.setText(classItem.teacher);
        }
    }

    /**
     * These lifecycle overrides only forward to the superclass; no form state is saved or restored
     * here.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
