/*
 * Screen for creating a new event or editing a stored one; which of the two depends on whether an
 * event id arrives in the intent. Input is gathered into the shared event object and several
 * lists. The type spinner fills typeFields with preset rows, the add-field dialog fills
 * addedFields, and deleted rows move to removedFields. The date picker chain sets event.date,
 * which then drives the repeat spinner and the automatic reminders. Field and reminder rows are
 * rebuilt from these lists after each change. saveEvent checks the input, writes the event, its
 * recurrences, fields and reminders through the stores, refreshes the week widget when needed and
 * closes the screen.
 */
package com.zalririx.app.scheduler.Activities;

import static app.scheduler.DateFormats.fullDateFormat;
import static app.scheduler.DateFormats.time12Format;
import static app.scheduler.DateFormats.time24Format;

import app.model.Event;
import app.model.Field;
import app.model.Notification2;
import app.model.Recurrence;
import app.prefs.EventRepository;
import app.prefs.NotificationScheduler;
import app.prefs.SettingsManager;
import app.scheduler.RepeatDescriber;
import app.scheduler2.AnalyticsLogger;
import app.settings.AddNotificationDialog;
import app.timetable.SpinnerAdapter;
import app.ui.eventfield.EventFieldEditView;
import widgets.WidgetRefresher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.ViewWidgets.EventFieldView;
import com.zalririx.app.scheduler.Widgets.WeekEventsWidget.WeekEventsWidgetProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class CreateEventActivity2 extends AppCompatActivity {

    /**
     * Id read from the intent, or -1 for a new event; -1 is also what makes editing false.
     */
    int eventId;
    Event event;
    /**
     * Every edit callback sets hasChanges, and only onBackPressed reads it, to decide whether to
     * ask before leaving; editing is fixed once onCreate has run.
     */
    boolean editing = false, hasChanges = false;
    EventRepository eventStore;
    NotificationScheduler reminderStore;
    SettingsManager settingsStore;

    /**
     * Preset rows for the chosen type; they are replaced on every type change and are never built
     * when editing.
     */
    List<Field> typeFields = new ArrayList<>();
    /**
     * Fields already stored with the edited event; saveEvent writes them back with updateField.
     */
    List<Field> existingFields = new ArrayList<>();
    /**
     * Rows added through the add-field dialog, inserted as new rows on save.
     */
    List<Field> addedFields = new ArrayList<>();
    /**
     * Rows deleted on screen; saveEvent deletes them from the store unless undo takes them back
     * out first.
     */
    List<Field> removedFields = new ArrayList<>();

    /**
     * Reminders generated from the event type and date, for new events only.
     */
    List<Notification2> autoReminders = new ArrayList<>();
    /**
     * Reminders the user added, plus, when editing, those already stored for the event.
     */
    List<Notification2> notifications = new ArrayList<>();

    /**
     * Items shown by the repeat spinner; refreshRepeatOptions rebuilds this same list in place, so
     * the adapter holding it shows the new text.
     */
    List<SpinnerAdapter.SpinnerItem> repeatOptions = new ArrayList<>();
    /**
     * Recurrence objects for the current repeat choice; saveEvent stores them only for a new
     * recurring event.
     */
    List<Recurrence> repeatRules = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Adding or deleting a field does not set hasChanges itself, so those lists are counted as
        // changes here.
        hasChanges = hasChanges || addedFields.size() > 0 || removedFields.size() > 0;

        if (hasChanges) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.event_save_changes_warning)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // For a new event, Yes only dismisses the dialog and the screen stays
                            // open. As with the save button, a save that saveEvent refuses leaves
                            // the screen open with the missing entries marked.
                            if (editing) {
                                saveEvent();
                                // saveEvent calls finish only when the save succeeds, so
                                // isFinishing tells whether to complete the back navigation.
                                if (isFinishing()) CreateEventActivity2.super.onBackPressed();
                            }
                        }
                    })
                    .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CreateEventActivity2.super.onBackPressed();
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Initialize activity and the views
     *
     * @param savedInstanceState Instance Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode comes from settings and is applied before super.onCreate, so the first
        // layout pass already uses the chosen theme.
        SettingsManager tempStore = new SettingsManager(this);
        SettingsManager.setNightMode(tempStore.getSettings().appTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event2);

        // With no id extra the screen creates a new event; with no type extra the type defaults to
        // 4, which selects the reminder row further down.
        eventId = getIntent().getIntExtra("CreateEventActivity.EventId", -1);
        int preSelectedType = getIntent().getIntExtra("CreateEventActivity.PreSelectedEventType", 4);
        editing = eventId != -1;

        // Dark status bar icons are requested only outside night mode, so they stay readable on a
        // light background.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                != Configuration.UI_MODE_NIGHT_YES) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.theme_background));

        Toolbar toolbar = findViewById(R.id.create_event_toolbar);
        Drawable closeIcon = getDrawable(R.drawable.ic_close_black);
        closeIcon.setTint(ContextCompat.getColor(this, R.color.theme_onSurface));
        toolbar.setNavigationIcon(closeIcon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The close icon runs the same unsaved-changes check as the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (editing)
            getSupportActionBar().setTitle(R.string.event_edit_label);

        // Joda time zone data is set up and its default zone is matched to the device before this
        // screen creates any DateTime.
        JodaTimeAndroid.init(this);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));

        eventStore = new EventRepository(this);
        settingsStore = new SettingsManager(this);
        reminderStore = new NotificationScheduler(this);

        // When editing, the stored event is loaded and its notifications and fields are copied
        // into the working lists. Changes on screen go to these lists until saveEvent writes them.
        event = editing ? this.eventStore.getEvent(eventId, true) : new Event();

        if (editing) {
            notifications.addAll(reminderStore.getAllFor(event.id));
            existingFields.addAll(event.fieldList);
        }

        EditText titleInput = findViewById(R.id.createEvent_title);
        Spinner typeSelect = findViewById(R.id.createEvent_typeSpinner);
        Spinner repeatTypeSelect = findViewById(R.id.createEvent_repeatTypeSpinner);
        LinearLayout repeatLayout = findViewById(R.id.createClass_repeatTaskSection);
        EventFieldView datePickerSelect = findViewById(R.id.createEvent_datePicker);
        TextView addFieldButton = findViewById(R.id.createEvent_addFieldButton);
        TextView addNotificationsButton = findViewById(R.id.createEvent_addNotificationsButton);
        ExtendedFloatingActionButton doneButton = findViewById(R.id.createEvent_doneFab);

        // A loaded event's values fill the inputs; for a new event they stay null and the hints
        // show instead.
        if (event.title != null) titleInput.setText(event.title);
        if (event.date != null) {
            datePickerSelect
                    .setTitle(event.date.toString(fullDateFormat))
                    .setText(event.date.toString(time12Format))
                    .setItalic(false)
                    .setTextColor(R.color.colorPrimary)
                    .setSubtextColor(R.color.colorPrimary)
                    .setIconTint(R.color.colorPrimary)
                    .bindViews();
        }
        if (editing) {
            doneButton.setText(R.string.Update);
            doneButton.setIconResource(R.drawable.ic_edit_black);
        }
        // Every keystroke copies the text into event.title. The error shows under 3 characters,
        // the same length saveEvent checks after trimming.
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                event.title = s.toString();
                if (s.length() < 3)
                    titleInput.setError(getString(R.string.event_name_length_warning));
                hasChanges = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The done button and the Yes answer of the back dialog both go through saveEvent.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEvent();
            }
        });

        // The type spinner is offered only for new events; its rows 0 to 4 map to the switch cases
        // below.
        if (!editing) {

            List<SpinnerAdapter.SpinnerItem> typeOptions = new ArrayList<>();
            typeOptions.add(new SpinnerAdapter.SpinnerItem(getString(R.string.event_type_reminder_title), getString(R.string.event_type_reminder_description), R.drawable.ic_outline_notifications_active_24, -1));
            typeOptions.add(new SpinnerAdapter.SpinnerItem(getString(R.string.event_type_task_title), getString(R.string.event_type_task_description), R.drawable.ic_double_done_white, -1));
            typeOptions.add(new SpinnerAdapter.SpinnerItem(getString(R.string.event_type_test_title), getString(R.string.event_type_test_description), R.drawable.ic_book_outline_black, -1));
            typeOptions.add(new SpinnerAdapter.SpinnerItem(getString(R.string.event_type_function_title), getString(R.string.event_type_function_description), R.drawable.ic_calendar_event_white, -1));
            typeOptions.add(new SpinnerAdapter.SpinnerItem(getString(R.string.event_type_holiday_title), getString(R.string.event_type_holiday_description), R.drawable.ic_outline_beach_access_24, -1));
            typeSelect.setAdapter(new SpinnerAdapter(this, typeOptions));

            typeSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each selection starts over: the preset rows, the recurring flag and the
                    // repeat section are reset, then set up again for the new type.
                    typeFields.clear();
                    event.recurring = false;
                    repeatLayout.setVisibility(View.GONE);
                    switch (position) {
                        case 1: {
                            event.type = Event.TYPE_TASK;
                            titleInput.setHint(R.string.event_type_task_titleHint);
                            // The date row title works as a hint only while no date is picked, so
                            // a chosen date is never overwritten here.
                            if (event.date == null)
                                datePickerSelect.setTitle(getString(R.string.event_type_task_dateHint)).bindViews();

                            Field classField = new Field(
                                    -1,
                                    -1,
                                    getString(R.string.event_field_subject),
                                    "",
                                    Field.TYPE_CLASS,
                                    DateTime.now(),
                                    true
                            );

                            typeFields.add(classField);
                            // Of all the types, only task shows the repeat section.
                            repeatLayout.setVisibility(View.VISIBLE);

                            break;
                        }
                        case 2: {
                            event.type = Event.TYPE_EXAM;
                            titleInput.setHint(R.string.event_type_test_titleHint);
                            if (event.date == null)
                                datePickerSelect.setTitle(getString(R.string.event_type_test_dateHint)).bindViews();

                            Field classField = new Field(
                                    -1,
                                    -1,
                                    getString(R.string.event_field_subject),
                                    "",
                                    Field.TYPE_CLASS,
                                    DateTime.now(),
                                    true
                            );

                            // Topics uses field type 0, the same type the add-field dialog gives
                            // to text fields.
                            Field topicsField = new Field(
                                    -1,
                                    -1,
                                    getString(R.string.event_field_topics),
                                    "",
                                    0,
                                    DateTime.now(),
                                    true
                            );

                            typeFields.add(classField);
                            typeFields.add(topicsField);
                            break;
                        }
                        case 3: {
                            event.type = Event.TYPE_FUNCTION;
                            titleInput.setHint(R.string.event_type_function_titleHint);
                            if (event.date == null)
                                datePickerSelect.setTitle(getString(R.string.event_type_function_dateHint)).bindViews();

                            Field descriptionField = new Field(
                                    -1,
                                    -1,
                                    getString(R.string.event_field_desc),
                                    "",
                                    0,
                                    DateTime.now(),
                                    true
                            );

                            typeFields.add(descriptionField);
                            break;
                        }
                        case 4: {
                            event.type = Event.TYPE_HOLIDAY;
                            titleInput.setHint(R.string.event_type_holiday_titleHint);
                            if (event.date == null)
                                datePickerSelect.setTitle(getString(R.string.event_type_holiday_dateHint)).bindViews();

                            // The reopen field uses type 2, the same type the add-field dialog
                            // gives to date fields, so its row opens a date picker.
                            Field reopenField = new Field(
                                    -1,
                                    -1,
                                    getString(R.string.event_field_reopen),
                                    "",
                                    2,
                                    DateTime.now(),
                                    true
                            );
                            typeFields.add(reopenField);
                            break;
                        }
                        case 0: {
                            // Type 4 means reminder both here and in rebuildAutoReminders.
                            event.type = 4; // reminder
                            titleInput.setHint(R.string.event_type_reminder_titleHint);
                            if (event.date == null)
                                datePickerSelect.setTitle(getString(R.string.event_type_reminder_dateHint)).bindViews();
                            break;
                        }
                    }
                    // Rows and automatic reminders both depend on the type, so all three views are
                    // rebuilt after each change.
                    rebuildFieldViews();
                    rebuildAutoReminders();
                    rebuildReminderViews();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Maps the requested event type to its spinner row. Any other value leaves the
            // selection as the spinner set it.
            switch (preSelectedType) {
                case 4:
                    typeSelect.setSelection(0);
                    break;
                case Event.TYPE_TASK:
                    typeSelect.setSelection(1);
                    break;
                case Event.TYPE_EXAM:
                    typeSelect.setSelection(2);
                    break;
            }
        } else typeSelect.setVisibility(View.GONE);

        // The repeat spinner is built only for new events. refreshRepeatOptions runs first, while
        // the spinner still has no adapter, to fill repeatOptions.
        if (!editing) {
            refreshRepeatOptions();
            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, repeatOptions);
            spinnerAdapter.setShowArrow(false);
            repeatTypeSelect.setAdapter(spinnerAdapter);
            repeatTypeSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    applyRepeatChoice(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Until a date exists, the spinner is dimmed and this listener handles its touches;
            // RepeatTimeSetListener restores full opacity and removes the listener once a date is
            // picked.
            repeatTypeSelect.setAlpha(0.4f);
            repeatTypeSelect.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On a press with a date set, the click goes through and returning false lets
                    // the spinner open. Without a date, only a hint shows and the touch is
                    // consumed. The activity's event is named in full because the MotionEvent
                    // parameter is also called event.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (CreateEventActivity2.this.event.date != null) {
                            v.performClick();
                            return false;
                        }
                        Snackbar.make(v, "Please select recurrence start date first", Snackbar.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
        } else repeatLayout.setVisibility(View.GONE);

        // The date and time are picked in a chain: RepeatDateClickListener, then
        // RepeatDateSetListener, then RepeatTimeSetListener, which writes event.date and updates
        // this row and the repeat spinner.
        datePickerSelect.setOnClickListener(new RepeatDateClickListener(
                this,
                datePickerSelect,
                repeatTypeSelect));

        addFieldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddFieldDialog();
            }
        });

        addNotificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A saved reminder joins notifications and is only stored later, by saveEvent.
                if (event.date != null) {
                    AddNotificationDialog addNotificationDialog = new AddNotificationDialog(
                            event,
                            new AddNotificationDialog.OnNotificationSaveListener() {
                                @Override
                                public void onNotificationSaved(Notification2 notification) {
                                    hasChanges = true;
                                    notifications.add(notification);
                                    Snackbar.make(view, R.string.event_notification_added, Snackbar.LENGTH_SHORT).show();
                                    rebuildReminderViews();
                                }
                            }
                    );
                    addNotificationDialog.show(getSupportFragmentManager(), "");
                } else {
                    Snackbar.make(view, R.string.event_date_empty_warning, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // Shows loaded fields and reminders; for a new event the type listener rebuilds these
        // again.
        rebuildFieldViews();
        rebuildReminderViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard opens on the title only for a new event.
        if (!editing) {
            EditText eventTitleInput = findViewById(R.id.createEvent_title);
            eventTitleInput.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(eventTitleInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Turns a repeat spinner position into repeatRules and the recurring flag. Positions 1 to 3
     * read event.date. Each rule starts one step after the event. For a date on the 10th, daily
     * starts on the 11th with 1 in the day slot, weekly on the 17th with 7, and monthly one month
     * later with 1 in the month slot.
     */
    final void applyRepeatChoice(int position) {
        repeatRules.clear();
        event.recurring = position != 0;

        switch (position) {
            case 0: // No repeat
                break;
            case 1: // Repeat daily
                repeatRules.add(new Recurrence(-1, -1, event.date.plusDays(1), 1, 0));
                break;
            case 2: // Repeat weekly
                repeatRules.add(new Recurrence(-1, -1, event.date.plusDays(7), 7, 0));
                break;
            case 3: // Repeat monthly
                repeatRules.add(new Recurrence(-1, -1, event.date.plusMonths(1), 0, 1));
                break;
            case 4: // Repeat for custom dates
                // The custom dialog finishes this choice: OK fills repeatRules, and cancel resets
                // the spinner to no repeat.
                showCustomRecurrenceDialog();
                break;
        }
        // Custom skips the refresh here because its label depends on rules not made yet;
        // applyCustomRecurrence refreshes after OK.
        if (position != 4) refreshRepeatOptions();
    }

    /**
     * Rebuilds the five repeat items from event.date, in the positions applyRepeatChoice uses.
     * Without a date the subtitles are blank. The weekly subtitle indexes week_days_names with
     * getDayOfWeek() - 1, so Monday (1) reads entry 0. The custom subtitle describes repeatRules
     * only while position 4 is selected.
     */
    void refreshRepeatOptions() {
        Spinner repeatTypeSelect = findViewById(R.id.createEvent_repeatTypeSpinner);

        repeatOptions.clear();
        repeatOptions.add(new SpinnerAdapter.SpinnerItem(
                "No repeat",
                "",
                R.drawable.ic_repeat_off,
                -1));
        repeatOptions.add(new SpinnerAdapter.SpinnerItem(
                "Repeat Daily",
                event.date != null ? "From " + event.date.toString(fullDateFormat) : "",
                R.drawable.ic_repeat_daily,
                -1));
        repeatOptions.add(new SpinnerAdapter.SpinnerItem(
                "Repeat Weekly",
                event.date != null ? "Every " + getResources().getStringArray(R.array.week_days_names)[event.date.getDayOfWeek() - 1] : "",
                R.drawable.ic_repeat_weekly,
                -1));
        repeatOptions.add(new SpinnerAdapter.SpinnerItem(
                "Repeat Monthly",
                event.date != null ? event.date.getDayOfMonth() + RepeatDescriber.ordinalSuffix(event.date.getDayOfMonth()) + " of every month" : "",
                R.drawable.ic_repeat_monthly,
                -1));
        repeatOptions.add(new SpinnerAdapter.SpinnerItem(
                "Repeat Custom",
                repeatTypeSelect.getSelectedItemPosition() == 4 ?
                        RepeatDescriber.describeRepeat(this, repeatRules) : "",
                R.drawable.ic_repeat_custom,
                -1));

        // On the first call from onCreate the spinner has no adapter yet.
        if (repeatTypeSelect.getAdapter() != null)
            ((SpinnerAdapter) repeatTypeSelect.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Builds the rules from the custom dialog once OK is pressed. The amount is parsed with a
     * leading 0, so empty input gives 0 instead of throwing: "" becomes 0 and "3" becomes 3. Daily
     * and monthly each make one rule. Yearly makes one rule that steps amount * 12 months, so 2
     * years gives 24.
     */
    private void applyCustomRecurrence(
            EditText amountEditText,
            Spinner typeSpinner,
            LinearLayout weekdaysLayout,
            DialogInterface dialog, int which) {
        repeatRules.clear();
        event.recurring = true;
        int amount = Integer.parseInt("0" + amountEditText.getText().toString());
        switch (typeSpinner.getSelectedItemPosition()) {
            case 0: // Daily
                repeatRules.add(new Recurrence(-1, -1, event.date.plusDays(amount), amount, 0));
                break;
            case 1: // Weekly
                // Weekly makes one rule per ticked box, each stepping amount * 7 days. Box i
                // stands for Monday plus i, and its first date is the next such day, 1 to 7 days
                // after event.date. For a Wednesday (day 3), firstDayDiff runs from -3 to 3 and
                // weekDay gives 5, 6, 7, 1, 2, 3, 4. So box 0 lands on the next Monday, box 2 on
                // the Wednesday a week later and box 3 on the next day, Thursday.
                int firstDayDiff = -event.date.getDayOfWeek();

                for (int i = 0; i < DateTimeConstants.DAYS_PER_WEEK; i += 1, firstDayDiff += 1) {
                    int weekDay = (firstDayDiff >= 0 ? 1 : 8) + firstDayDiff;
                    if (((CheckBox) weekdaysLayout.getChildAt(i)).isChecked())
                        repeatRules.add(new Recurrence(
                                -1, -1,
                                event.date.plusDays(weekDay),
                                amount * 7,
                                0));
                }
                break;
            case 2: // Monthly
                repeatRules.add(new Recurrence(-1, -1, event.date.plusMonths(amount), 0, amount));
                break;
            case 3: // Yearly
                repeatRules.add(new Recurrence(-1, -1, event.date.plusYears(amount), 0, amount * 12));
                break;
        }
        refreshRepeatOptions();
    }

    /**
     * Runs when the custom dialog is cancelled: the spinner goes back to no repeat and
     * applyRepeatChoice(0) clears the rules.
     */
    private void resetRepeatSpinner(Spinner typeSpinner, DialogInterface dialog) {
        typeSpinner.setSelection(0);
        applyRepeatChoice(0);
    }

    /**
     * Shows the custom recurrence dialog and sets up its checks. The OK button is enabled by the
     * amount watcher when the amount is above 0, and by the weekday boxes according to their
     * count. The dialog is shown before the watchers are added, because getButton only returns
     * buttons once the dialog is shown.
     */
    private void showCustomRecurrenceDialog() {
        Spinner repeatTypeSelect = findViewById(R.id.createEvent_repeatTypeSpinner);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView =
                inflater.inflate(R.layout.dialog_recurrence_picker, null, false);

        Spinner recurrenceTypeSpinner = dialogView.findViewById(R.id.dialog_recurrence_spinner_type);
        EditText recurrenceAmountEditText = dialogView.findViewById(R.id.dialog_recurrence_edittext_amount);
        LinearLayout recurrenceWeekdaysLayout = dialogView.findViewById(R.id.dialog_recurrence_weekdays_container);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("Custom Recurrence")
                .setView(dialogView)
                .setPositiveButton(R.string.OK, ((dialog, which) -> applyCustomRecurrence(
                        recurrenceAmountEditText,
                        recurrenceTypeSpinner,
                        recurrenceWeekdaysLayout,
                        dialog,
                        which))).setOnCancelListener((dialog) -> resetRepeatSpinner(repeatTypeSelect, dialog));

        final AlertDialog dialog = builder.show();
        recurrenceAmountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Integer amount = Integer.parseInt("0" + s.toString());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(amount != null && amount > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        recurrenceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The weekday row shows only for position 1, the weekly type in
                // applyCustomRecurrence.
                dialogView.findViewById(R.id.dialog_recurrence_weekdays_layout).setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A one-element array lets the anonymous listeners change the count; OK stays enabled
        // while the count is 1 or more. The layout's first seven children are taken as the weekday
        // boxes, the same ones applyCustomRecurrence reads by index.
        final int[] checkedDays = {1};
        for (int i = 0; i < DateTimeConstants.DAYS_PER_WEEK; i++) {
            ((CheckBox) recurrenceWeekdaysLayout.getChildAt(i)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedDays[0]++;
                    } else {
                        checkedDays[0]--;
                    }
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(checkedDays[0] >= 1);
                }
            });
        }
    }

    /**
     * Generates the automatic reminders for a new event from its type and date. With no date, or
     * when editing, the list stays empty and the views are not rebuilt here. Each reminder's
     * enabled flag says whether a moment tied to the event is still ahead.
     */
    public void rebuildAutoReminders() {
        autoReminders.clear();
        LocalTime autoRemindersTime = settingsStore.getSettings().eventNotificationsTime;

        if (event.date != null && !editing) {
            switch (event.type) {
                // A reminder event gets one type 1 reminder at the event time. It stays enabled
                // until the event is 5 minutes past.
                case 4: // reminder
                    Notification2 eventReminder = new Notification2(
                            2362,
                            1,
                            event.date,
                            -1,
                            null,
                            event.date.plusMinutes(5).isAfter(DateTime.now()));
                    autoReminders.add(eventReminder);
                    break;
                // Exam and function get one reminder at the configured time on the event day,
                // enabled while the event is more than two hours away.
                case Event.TYPE_EXAM:
                case Event.TYPE_FUNCTION:
                    Notification2 firstReminder = new Notification2(
                            2362,
                            2,
                            event.date.withTime(autoRemindersTime),
                            -1,
                            null,
                            event.date.minusHours(2).isAfter(DateTime.now()));
                    autoReminders.add(firstReminder);
                    break;
                // Holiday gets the same time of day, enabled while 8:00 on the event day is still
                // ahead.
                case Event.TYPE_HOLIDAY:
                    Notification2 holidayReminder = new Notification2(
                            2362,
                            2,
                            event.date.withTime(autoRemindersTime),
                            -1,
                            null,
                            event.date.withHourOfDay(8).withMinuteOfHour(0).isAfter(DateTime.now()));
                    autoReminders.add(holidayReminder);
                    break;
                // Task gets two reminders: one an hour before the event, and one the day before at
                // the configured time. For an event at 14:00 with a 19:00 setting, that is 13:00
                // the same day and 19:00 the previous day.
                case Event.TYPE_TASK:
                    Notification2 hourBeforeReminder = new Notification2(
                            2362,
                            2,
                            event.date.minusHours(1),
                            -1,
                            null,
                            event.date.minusHours(1).isAfter(DateTime.now()));
                    Notification2 dayBeforeReminder = new Notification2(
                            2362,
                            2,
                            event.date.minusDays(1).withTime(autoRemindersTime),
                            -1,
                            null,
                            event.date.minusDays(1).withTime(autoRemindersTime).isAfter(DateTime.now()));
                    autoReminders.add(hourBeforeReminder);
                    autoReminders.add(dayBeforeReminder);
                    break;
            }
            rebuildReminderViews();
        }
    }

    /**
     * Clears and refills the field rows in a fixed order: stored fields, then type presets, then
     * added fields.
     */
    public void rebuildFieldViews() {
        LinearLayout fieldsContainer = findViewById(R.id.createEvent_fieldsContainer);
        fieldsContainer.removeAllViews();
        addFieldViews(existingFields);
        addFieldViews(typeFields);
        addFieldViews(addedFields);
    }

    /**
     * Adds one row per field; status fields (TYPE_STATUS) get no row. Each row's FieldRowListener
     * keeps the source list and the index, so edits, deletes and undo write back to the list the
     * row came from.
     */
    public void addFieldViews(List<Field> fieldList) {
        LinearLayout fieldsContainer = findViewById(R.id.createEvent_fieldsContainer);
        for (int i = 0; i < fieldList.size(); i++) {
            final Field field = fieldList.get(i);
            if (field.type == Field.TYPE_STATUS) continue;

            EventFieldEditView fieldView = new EventFieldEditView(this, field, new FieldRowListener(this, field, fieldList, i));
            // Only class fields keep their default title colour; every row gets the same tint.
            if (field.type != Field.TYPE_CLASS)
                fieldView.setTitleColor(R.color.surface_lv4);
            fieldView.setTintColor(R.color.surface_lv4);
            fieldsContainer.addView(fieldView);
        }
    }

    /**
     * Offers the field types in a dialog and creates the chosen field in addedFields. The four
     * lists run in parallel and are indexed by the picked row: row 0 is text (type 0), 1 date (2),
     * 2 time (3), 3 checkbox (6), 4 link (4) and 5 class. The title and message lists hold empty
     * entries for the types that get no title dialog.
     */
    public void showAddFieldDialog() {
        List<String> fieldNames = new ArrayList<String>() {{
            add(getString(R.string.event_field_type_text));
            add(getString(R.string.event_field_type_date));
            add(getString(R.string.event_field_type_time));
            add(getString(R.string.event_field_type_checkbox));
            add(getString(R.string.event_field_type_link));
            add(getString(R.string.event_field_type_class));
        }};
        final List<Integer> fieldTypes = new ArrayList<Integer>() {{
            add(0);
            add(2);
            add(3);
            add(6);
            add(4);
            add(Field.TYPE_CLASS);
        }};
        final List<String> fieldTitles = new ArrayList<String>() {{
            add(getString(R.string.event_field_dialog_text_title_input_hint));
            add(getString(R.string.event_field_dialog_date_title_input_hint));
            add(getString(R.string.event_field_dialog_time_title_input_hint));
            add("");
            add(getString(R.string.event_field_dialog_link_title_input_hint));
            add("");
        }};
        final List<String> fieldMessages = new ArrayList<String>() {{
            add(getString(R.string.event_field_type_text));
            add(getString(R.string.event_field_dialog_date_title_input_hint));
            add(getString(R.string.event_field_dialog_time_title_input_hint));
            add("");
            add(getString(R.string.event_field_dialog_link_title_dialog));
            add("");
        }};
        final String[] fieldNamesArray = fieldNames.toArray(new String[0]);

        AlertDialog.Builder fieldTypeChooseDialog = new AlertDialog.Builder(this);
        fieldTypeChooseDialog.setTitle(R.string.event_field_dialog_field_type);
        fieldTypeChooseDialog.setItems(fieldNamesArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int type = fieldTypes.get(which);
                // text, date, time and link fields ask for a title first
                if (type == 0
                        || type == 2
                        || type == 3
                        || type == 4) {

                    final EditText inputText = new EditText(CreateEventActivity2.this);
                    LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // These margins are in pixels.
                    params.setMargins(40, 0, 40, 0);
                    inputText.setLayoutParams(params);
                    inputText.setHint(fieldTitles.get(which));

                    RelativeLayout container = new RelativeLayout(CreateEventActivity2.this);
                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    container.setLayoutParams(relativeLayoutParams);
                    container.addView(inputText);

                    AlertDialog.Builder fieldCreateDialog = new AlertDialog.Builder(CreateEventActivity2.this);
                    fieldCreateDialog.setView(container);
                    // The message list supplies the dialog title, and the title list the input
                    // hint.
                    fieldCreateDialog.setTitle(fieldMessages.get(which));
                    fieldCreateDialog.setNegativeButton(R.string.Cancel, null);
                    fieldCreateDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            // The typed title becomes the name; the value starts empty and is
                            // filled in through the row.
                            Field field = new Field(
                                    -1,
                                    -1,
                                    inputText.getText().toString(),
                                    "",
                                    fieldTypes.get(which),
                                    DateTime.now(),
                                    true
                            );
                            addedFields.add(field);
                            rebuildFieldViews();
                        }
                    });
                    final AlertDialog alertDialog = fieldCreateDialog.create();
                    alertDialog.show();
                    inputText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // OK needs at least 3 characters after trimming.
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.toString().trim().length() >= 3);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    // OK starts disabled because the input is empty. getButton is called after
                    // show, when the button exists.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                } else if (type == Field.TYPE_CLASS) {
                    // A class field needs no title dialog; its value is set later through the
                    // class chooser on its row.
                    Field field = new Field(
                            -1,
                            -1,
                            "Class",
                            "",
                            Field.TYPE_CLASS,
                            DateTime.now(),
                            true
                    );
                    addedFields.add(field);
                    rebuildFieldViews();
                } else if (type == 6) {
                    // A checkbox field starts unchecked ("0"). Its label is typed into the row,
                    // because onTextChanged writes the name for type 6.
                    Field field = new Field(
                            -1,
                            -1,
                            "",
                            "0",
                            6,
                            DateTime.now(),
                            true
                    );
                    addedFields.add(field);
                    rebuildFieldViews();
                }
            }
        });
        fieldTypeChooseDialog.show();
    }

    /**
     * Clears and refills the reminder rows: automatic ones first, then the user's.
     */
    public void rebuildReminderViews() {
        LinearLayout reminderViewContainer = findViewById(R.id.createEvent_remindersContainer);
        reminderViewContainer.removeAllViews();
        addReminderViews(autoReminders);
        addReminderViews(notifications);
    }

    /**
     * Adds one row per reminder. Type 1 reminders get alarm icons and others get notification
     * icons. Disabled ones use the off icon, grey text and strikethrough. The row listener gets
     * the list the reminder came from, so a delete removes it from the right list.
     */
    public void addReminderViews(List<Notification2> reminderList) {
        LinearLayout reminderViewContainer = findViewById(R.id.createEvent_remindersContainer);
        for (Notification2 reminder : reminderList) {

            EventFieldView eventFieldView = new EventFieldView(this);
            // The time text follows the 12- or 24-hour setting.
            eventFieldView.setTitle(reminder.timestamp.toString(fullDateFormat))
                    .setText(reminder.timestamp.toString(settingsStore.getSettings().use12HourTime ? time12Format : time24Format))
                    .setIconRes(reminder.type == 1 ?
                            reminder.enabled ?
                                    R.drawable.ic_outline_alarm_24 :
                                    R.drawable.ic_outline_alarm_off_24 :
                            reminder.enabled ?
                                    R.drawable.ic_outline_notifications_active_24 :
                                    R.drawable.ic_outline_notifications_off_24)
                    .setRightIconRes(R.drawable.ic_round_cancel_24)
                    .setIconTint(reminder.enabled ?
                            R.color.theme_onSurface :
                            R.color.surface_lv4)
                    .setTextColor(reminder.enabled ?
                            R.color.theme_onSurface :
                            R.color.surface_lv4)
                    .setSubtextColor(reminder.enabled ?
                            R.color.theme_onSurface :
                            R.color.surface_lv4)
                    .setStrikethrough(!reminder.enabled)
                    .setListener(new ReminderRowListener(this, reminderList, reminder, reminderViewContainer, eventFieldView));

            reminderViewContainer.addView(eventFieldView);
        }
    }

    /**
     * Checks and stores the event, then closes the screen. Title and date are checked first; if
     * either is missing, those inputs turn the error colour and nothing else runs. Next, empty
     * preset rows are dropped, and any remaining field with a blank name or value stops the save
     * and shows the rows again. finish runs only after all writes, which onBackPressed relies on
     * through isFinishing.
     */
    public void saveEvent() {
        int totalIncomplete = 0;

        if (event.title == null || event.title.trim().length() < 3) {
            totalIncomplete += 1;
            ((EditText) findViewById(R.id.createEvent_title)).setHintTextColor(ContextCompat.getColor(this, R.color.theme_error));
        }

        if (event.date == null) {
            totalIncomplete += 1;
            ((EventFieldView) findViewById(R.id.createEvent_datePicker))
                    .setIconTint(R.color.theme_error)
                    .setTextColor(R.color.theme_error)
                    .bindViews();
        }

        if (totalIncomplete > 0) return;

        // Blank preset rows are removed from typeFields itself, so they are neither counted nor
        // saved and disappear from the rows. They are collected first because removing from the
        // list being iterated would throw.
        List<Field> toRemove = new ArrayList<>();

        for (Field field : typeFields) {
            if (field.name.isEmpty() || field.value.isEmpty())
                toRemove.add(field);
        }
        for (Field field : toRemove)
            typeFields.remove(field);

        totalIncomplete += countIncompleteFields(typeFields);
        totalIncomplete += countIncompleteFields(existingFields);
        totalIncomplete += countIncompleteFields(addedFields);

        if (totalIncomplete > 0) {
            rebuildFieldViews();
            return;
        }

        // A new event is saved first because its returned id is needed by the recurrences, fields
        // and reminders below. Recurrences are stored only for new events.
        if (editing) eventStore.updateEvent(event);
        else {
            event.id = eventStore.saveEvent(event);
            // Fields are attached before logging, so the logger receives the event with them.
            event.fieldList.addAll(typeFields);
            event.fieldList.addAll(addedFields);

            AnalyticsLogger.getInstance(this).logEvent(event);
            settingsStore.recordMajorConversion();

            if (event.recurring) {
                for (Recurrence r : repeatRules) {
                    r.eventId = event.id;
                    eventStore.saveRecurrence(r);
                }
            }
        }

        // Stored fields are updated, deleted rows are removed, and preset and added fields are
        // inserted with the event id.
        for (Field f : existingFields) eventStore.updateField(f);
        for (Field f : removedFields) eventStore.deleteField(f);
        for (Field f : typeFields) {
            f.eventId = event.id;
            eventStore.saveField(f);
        }
        for (Field f : addedFields) {
            f.eventId = event.id;
            eventStore.saveField(f);
        }

        for (Notification2 notif : autoReminders) {
            notif.entityId = event.id;
            reminderStore.saveNotification(notif);
        }
        // A notification with id -1 has not been stored yet and is inserted; stored ones are saved
        // and rescheduled.
        for (Notification2 notif : notifications) {
            notif.entityId = event.id;
            if (notif.id == -1)
                reminderStore.saveNotification(notif);
            else
                reminderStore.saveAndReschedule(notif);
        }

        Toast.makeText(this, editing ? R.string.event_updated_message : R.string.event_added_message, Toast.LENGTH_SHORT).show();

        // The week widget refreshes when the date falls strictly between a week ago and a week
        // ahead, or for any recurring event. If today is the 10th, dates from the 4th to the 16th
        // qualify.
        LocalDate startWeek = new LocalDate().minusDays(7);
        LocalDate endWeek = new LocalDate().plusDays(7);
        if ((event.date.toLocalDate().isAfter(startWeek) && event.date.toLocalDate().isBefore(endWeek)) || event.recurring) {
            WidgetRefresher.refresh(this, WeekEventsWidgetProvider.class);
        }
        finish();
    }

    /**
     * Counts the fields whose name or value is blank after trimming, and writes the same result
     * into each field's saved flag. saveEvent runs it on all three lists, so every field's flag is
     * refreshed, even after an earlier list has already failed.
     */
    public int countIncompleteFields(List<Field> fields) {
        int total = 0;
        for (Field field : fields) {
            field.saved = field.name.trim().isEmpty() || field.value.trim().isEmpty();
            if (field.saved) total += 1;
        }
        return total;
    }

}
