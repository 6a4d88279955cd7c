/*
 * Shows and edits the notification preferences: the event notification switch and time, the live
 * timetable indicator with its class alarm, interrupt and offset options, and the incomplete-tasks
 * reminder. onCreateView binds the views, fills the offset spinner from Settings.reminderOffsets,
 * loads stored values through updateViews, and only then attaches the listeners. Each listener
 * writes a string value under a fixed key through SettingsManager and updates the visibility of
 * dependent rows. The timetable options also send a start, stop or restart action to
 * ScheduleNotificationServiceStartReceiver. Turning on anything that posts notifications first
 * goes through the Permissions checks, and onResume calls updateViews again to redraw from stored
 * settings.
 */
package app.settings;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.Recievers.ScheduleNotificationServiceStartReceiver;

import java.util.Arrays;

import org.joda.time.LocalTime;

import app.core.AppSettings;
import app.model.Settings;
import app.prefs.SettingsManager;
import app.scheduler.DateFormats;
import app.scheduler.Permissions;

public class NotificationSettingsFragment extends Fragment {
    private Switch enableEventNotificationsSwitch;
    private Switch liveTimetableIndicatorSwitch;
    private Switch liveTimetableAlarmSwitch;
    private Switch liveTimetableAlarmInterruptSwitch;
    private Spinner liveTimetableAlarmOffsetSpinner;

    private LinearLayout liveTimetableAlarmRow;
    private LinearLayout liveTimetableAlarmInterruptRow;
    private LinearLayout liveTimetableAlarmOffsetRow;

    private LinearLayout preferredTimeRow;
    private TextView preferredTimeValue;

    private LinearLayout tasksReminderRow;
    private TextView tasksReminderValue;


    /**
     * Cached by updateViews and read by every time display and by the pickers, which get
     * !use12HourFormat as their 24-hour flag.
     */
    private boolean use12HourFormat;
    private View rootView;
    /**
     * Only assigned through setListener.
     */
    private AppSettings listener;

    /**
     * Created in onCreateView; every read and write of a preference in this class goes through it.
     */
    private SettingsManager settingsManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings_notification, container, false);
        // Must exist before updateViews and the listeners below, since they all read or save
        // through it.
        settingsManager = new SettingsManager(getContext());

        getActivity().setTitle(R.string.settings_notifications_title);

        enableEventNotificationsSwitch = rootView.findViewById(R.id.setting_value_enableEventNotifications);
        liveTimetableIndicatorSwitch = rootView.findViewById(R.id.setting_value_liveTimetableIndicator);
        liveTimetableAlarmSwitch = rootView.findViewById(R.id.setting_value_liveTimetableAlarm);
        liveTimetableAlarmInterruptSwitch = rootView.findViewById(R.id.setting_value_liveTimetableAlarmInterrupt);
        liveTimetableAlarmOffsetSpinner = rootView.findViewById(R.id.setting_value_liveTimetableAlarmOffset);
        liveTimetableAlarmRow = rootView.findViewById(R.id.setting_row_liveTimetableAlarm);
        liveTimetableAlarmOffsetRow = rootView.findViewById(R.id.setting_row_liveTimetableAlarmOffset);
        liveTimetableAlarmInterruptRow = rootView.findViewById(R.id.setting_row_liveTimetableAlarmInterrupt);

        preferredTimeRow = rootView.findViewById(R.id.setting_row_preferredTime);
        preferredTimeValue = rootView.findViewById(R.id.setting_value_preferredTime);

        tasksReminderRow = rootView.findViewById(R.id.setting_row_tasksReminder);
        tasksReminderValue = rootView.findViewById(R.id.setting_value_tasksReminder);

        // Builds one label per offset, in the same order as the array, so a spinner position is
        // also an index into Settings.reminderOffsets; an entry of 10 becomes "10 " followed by
        // the Minutes string.
        String[] offsetTexts = new String[Settings.reminderOffsets.length];
        for(int i = 0; i < Settings.reminderOffsets.length; i++)
            offsetTexts[i] = Settings.reminderOffsets[i] + " " + getString(R.string.Minutes);

        ArrayAdapter<String> offsetAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item,offsetTexts);
        liveTimetableAlarmOffsetSpinner.setAdapter(offsetAdapter);

        // Runs before any listener is attached, so the setChecked and setSelection calls inside it
        // save nothing and send no broadcasts on first display.
        updateViews();

        enableEventNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only switching on needs a permission; switching off always falls through to the
                // save below.
                if(b && !Permissions.hasNotificationPermission(getContext())){
                    // When a rationale is due it is shown and nothing is requested here; the
                    // switch is still reset below.
                    if(Permissions.shouldShowNotificationRationale(getActivity())) Permissions.showNotificationRationale(getContext(), getActivity());
                    else{
                        Permissions.requestNotificationPermission(getActivity(), new ActivityResultCallback<Boolean>() {
                            @Override
                            public void onActivityResult(Boolean granted) {
                                // This callback runs after the request completes, so it writes the
                                // final value: "0" and the rationale on denial, "1" and the
                                // enabled snackbar on grant.
                                if(!granted) {
                                    settingsManager.saveSetting("enable_event_notifications", "0");
                                    Permissions.showNotificationRationale(getContext(), getActivity());
                                } else {
                                    settingsManager.saveSetting("enable_event_notifications", "1");
                                    Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.settings_warning_notificationEnable, Snackbar.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    // The request is asynchronous, so this runs first. Because the switch was just
                    // checked, unchecking it is a state change that runs this listener again with
                    // b false: it stores "0" and shows the disable snackbar. A later grant then
                    // stores "1", but the switch stays off until updateViews runs.
                    compoundButton.setChecked(false);
                    return;
                }
                // Stored as "1" or "0"; the snackbar tells the user which way the setting went.
                settingsManager.saveSetting("enable_event_notifications", String.valueOf(b?1:0));
                if(!b) Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.settings_warning_notificationDisable, Snackbar.LENGTH_LONG).show();
                else Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.settings_warning_notificationEnable, Snackbar.LENGTH_LONG).show();
            }
        });
        
        preferredTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker,int hour,int minute) {
                        // Starts from the current clock time with hour and minute replaced, so
                        // seconds come from now. Only the string produced by time24Format is
                        // saved.
                        LocalTime time=new LocalTime().withHourOfDay(hour).withMinuteOfHour(minute);
                        settingsManager.saveSetting("event_notifications_time",time.toString(DateFormats.time24Format));
                        preferredTimeValue.setText(time.toString(use12HourFormat ? DateFormats.time12Format: DateFormats.time24Format));
                    }
                },settingsManager.getSettings().eventNotificationsTime.getHourOfDay(),settingsManager.getSettings().eventNotificationsTime.getMinuteOfHour(),!use12HourFormat).show();
            }
        });

        liveTimetableIndicatorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b && !Permissions.hasNotificationPermission(getContext())){
                    if(Permissions.shouldShowNotificationRationale(getActivity())) Permissions.showNotificationRationale(getContext(), getActivity());
                    else{
                        Permissions.requestNotificationPermission(getActivity(), new ActivityResultCallback<Boolean>() {
                            @Override
                            public void onActivityResult(Boolean granted) {
                                // On denial the setting is stored off and the notification service
                                // is told to stop, in addition to showing the rationale.
                                if(!granted) {
                                    settingsManager.saveSetting("live_timetable_indicator", "0");
                                    Intent onSettings = new Intent(getActivity(), ScheduleNotificationServiceStartReceiver.class);
                                    onSettings.setAction("ACTION_STOP_SERVICE");
                                    getActivity().sendBroadcast(onSettings);

                                    Permissions.showNotificationRationale(getContext(), getActivity());
                                } else {
                                    // b is the value captured when the switch was turned on, so it
                                    // is true here: this stores "1", shows the alarm row and sends
                                    // ACTION_FORCE_RESTART_SERVICE.
                                    settingsManager.saveSetting("live_timetable_indicator", b?"1":"0");
                                    liveTimetableAlarmRow.setVisibility(b?View.VISIBLE:View.GONE);
                                    // The offset and interrupt rows need both the indicator and
                                    // the stored class alarm; with the indicator on but
                                    // classesAlarm false, only the alarm row appears.
                                    liveTimetableAlarmOffsetRow.setVisibility(b && settingsManager.getSettings().classesAlarm?View.VISIBLE:View.GONE);
                                    liveTimetableAlarmInterruptRow.setVisibility(b && settingsManager.getSettings().classesAlarm?View.VISIBLE: View.GONE);
                                    Intent onSettings = new Intent(getContext(), ScheduleNotificationServiceStartReceiver.class);
                                    onSettings.setAction(b ? "ACTION_FORCE_RESTART_SERVICE" : "ACTION_STOP_SERVICE");
                                    getContext().sendBroadcast(onSettings);
                                }
                            }
                        });
                    }
                    // As with event notifications, this reverts the switch and runs the listener
                    // again with b false, which stores "0", hides all three alarm rows and sends
                    // ACTION_STOP_SERVICE before any permission result arrives.
                    compoundButton.setChecked(false);
                    return;
                }
                // Row visibility mirrors updateViews: the alarm row follows the indicator, and the
                // offset and interrupt rows also require classesAlarm.
                settingsManager.saveSetting("live_timetable_indicator", b?"1":"0");
                liveTimetableAlarmRow.setVisibility(b?View.VISIBLE:View.GONE);
                liveTimetableAlarmOffsetRow.setVisibility(b && settingsManager.getSettings().classesAlarm ?View.VISIBLE:View.GONE);
                liveTimetableAlarmInterruptRow.setVisibility(b && settingsManager.getSettings().classesAlarm ?View.VISIBLE: View.GONE);

                // Enabling asks the receiver for a forced restart and disabling asks it to stop,
                // both by action string on an explicit intent.
                Intent onSettings = new Intent(getContext(), ScheduleNotificationServiceStartReceiver.class);
                onSettings.setAction(b ? "ACTION_FORCE_RESTART_SERVICE" : "ACTION_STOP_SERVICE");
                getContext().sendBroadcast(onSettings);
            }
        });

        liveTimetableAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the alarm on or off only affects its own two sub-rows; the indicator
                // value is not checked here.
                settingsManager.saveSetting("classes_alarm", b?"1":"0");
                liveTimetableAlarmOffsetRow.setVisibility(b?View.VISIBLE:View.GONE);
                liveTimetableAlarmInterruptRow.setVisibility(b?View.VISIBLE: View.GONE);
                Intent onSettings = new Intent(getContext(), ScheduleNotificationServiceStartReceiver.class);
                // Every alarm-related change sends ACTION_FORCE_RESTART_SERVICE, whatever the new
                // value is.
                onSettings.setAction("ACTION_FORCE_RESTART_SERVICE");
                getContext().sendBroadcast(onSettings);
            }
        });

        liveTimetableAlarmInterruptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The interrupt flag is saved as "1" or "0" and then followed by the same forced
                // restart as the other alarm options.
                settingsManager.saveSetting("classes_alarm_interrupt", b?"1":"0");
                Intent onSettings = new Intent(getContext(), ScheduleNotificationServiceStartReceiver.class);
                onSettings.setAction("ACTION_FORCE_RESTART_SERVICE");
                getContext().sendBroadcast(onSettings);
            }
        });

        liveTimetableAlarmOffsetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight to Settings.reminderOffsets because the adapter labels
                // were built from that array in the same order; the minute value is stored, not
                // the label.
                settingsManager.saveSetting("classes_alarm_offset",String.valueOf(Settings.reminderOffsets[i]));
                Intent onSettings = new Intent(getContext(), ScheduleNotificationServiceStartReceiver.class);
                onSettings.setAction("ACTION_FORCE_RESTART_SERVICE");
                getContext().sendBroadcast(onSettings);
            }

            // With nothing selected, the stored offset is left unchanged.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // One row acts as both toggle and editor. While the reminder is off, a tap tries to turn
        // it on. While it is on, a tap opens a menu offering a time change or switching it off.
        tasksReminderRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!settingsManager.getSettings().incompleteTasksReminder) {
                    if (!Permissions.hasNotificationPermission(getContext())) {
                        // When a rationale is due, it is shown and the reminder stays off; nothing
                        // is requested.
                        if (Permissions.shouldShowNotificationRationale(getActivity())) Permissions.showNotificationRationale(getContext(), getActivity());
                        else
                            Permissions.requestNotificationPermission(getActivity(), new ActivityResultCallback<Boolean>() {
                                @Override
                                public void onActivityResult(Boolean granted) {
                                    if(!granted) Permissions.showNotificationRationale(getContext(), getActivity());
                                    else {
                                        // A null time keeps the stored reminder time and only
                                        // flips the reminder on and schedules it.
                                        updateTasksReminder(true, null, false);
                                        Toast.makeText(getContext(), "Turned on", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    } else {
                        // With the permission already held, the reminder is turned on directly,
                        // with the same effect as a granted request.
                        updateTasksReminder(true, null, false);
                        Toast.makeText(getContext(), "Turned on", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    PopupMenu tasksReminderMenu = new PopupMenu(getContext(), tasksReminderValue);
                    tasksReminderMenu.getMenuInflater().inflate(R.menu.setting_change_toggle_menu, tasksReminderMenu.getMenu());

                    tasksReminderMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        // Unlike the event-time picker, seconds are zeroed here before the time is
                        // passed on to be saved and scheduled.
                        private void onTimeChosen(TimePicker timePicker, int hour, int minute) {
                            LocalTime time = new LocalTime().withHourOfDay(hour).withMinuteOfHour(minute).withSecondOfMinute(0);
                            updateTasksReminder(true, time, false);
                        }
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getItemId() == R.id.menu_setting_toggle_change_time) {
                                // The picker opens at the stored reminder time; any menu item
                                // other than the time change is treated as switching the reminder
                                // off.
                                new TimePickerDialog(getContext(), (timePicker, hour, minute) -> onTimeChosen(timePicker, hour, minute), settingsManager.getSettings().incompleteTasksReminderTime.getHourOfDay(), settingsManager.getSettings().incompleteTasksReminderTime.getMinuteOfHour(), !use12HourFormat).show();
                            } else {
                                updateTasksReminder(false, null, false);
                            }
                            // Returning true marks the click as handled for either item.
                            return true;
                        }
                    });
                    tasksReminderMenu.show();
                }

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // Redraws from stored settings each time the fragment resumes, so the controls match
        // whatever the latest saved values are. Listeners are attached by now, so setChecked runs
        // a listener whenever it changes a switch's state.
        super.onResume();
        updateViews();
    }

    // When silent, only the displayed value is refreshed and nothing is saved or scheduled
    void updateTasksReminder(boolean reminderState, LocalTime time, boolean silent) {
        // The time is saved before scheduling is requested, and it is saved only when one is
        // given. Switching off stores "0" and cancels through the same static call with false.
        if(!silent) {
            if (reminderState) {
                settingsManager.saveSetting("incomplete_tasks_reminder", "1");
                if (time != null) settingsManager.saveSetting("incomplete_tasks_reminder_time", time.toString(DateFormats.time24Format));
                SettingsManager.scheduleIncompleteTasksReminder(getContext(), true);
            } else {
                settingsManager.saveSetting("incomplete_tasks_reminder", "0");
                SettingsManager.scheduleIncompleteTasksReminder(getContext(), false);
            }
        }
        if (reminderState) {
            // Without an explicit time, the stored reminder time is shown; e.g. turning on from
            // the row shows the previously saved time.
            LocalTime remindTime = time == null ? settingsManager.getSettings().incompleteTasksReminderTime : time;
            tasksReminderValue.setText(remindTime.toString(use12HourFormat ? DateFormats.time12Format : DateFormats.time24Format));
            // The on state uses the surface text color and the off state the error color, so the
            // row shows which state it is in.
            tasksReminderValue.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_onSurface));
        } else {
            tasksReminderValue.setText(R.string.Off);
            tasksReminderValue.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_error));
        }
    }

    public void updateViews() {
        // Must be read before any time is formatted below, because the event and reminder times
        // both depend on it.
        use12HourFormat = settingsManager.getSettings().use12HourTime;

        Settings settings = settingsManager.getSettings();
        boolean useLiveTimetableIndicator = settingsManager.getSettings().liveTimetableIndicator;
        String eventNotificationsTime = settingsManager.getSettings().eventNotificationsTimeText;
        int classesAlarmOffset = settingsManager.getSettings().classesAlarmOffset;
        // binarySearch needs reminderOffsets sorted ascending. A stored offset not in the array
        // gives a negative result, which is clamped to 0, so the spinner falls back to the first
        // entry.
        int classesAlarmOffsetPos = Math.max(Arrays.binarySearch(Settings.reminderOffsets, classesAlarmOffset), 0);
        boolean classesAlarm = settingsManager.getSettings().classesAlarm;
        boolean classesAlarmInterrupt = settingsManager.getSettings().classesAlarmInterrupt;

        enableEventNotificationsSwitch.setChecked(settings.eventNotifications);
        liveTimetableIndicatorSwitch.setChecked(useLiveTimetableIndicator);
        liveTimetableAlarmSwitch.setChecked(classesAlarm);
        liveTimetableAlarmInterruptSwitch.setChecked(classesAlarmInterrupt);
        liveTimetableAlarmOffsetSpinner.setSelection(classesAlarmOffsetPos);

        preferredTimeValue.setText(settingsManager.getSettings().eventNotificationsTime.toString(use12HourFormat ? DateFormats.time12Format: DateFormats.time24Format));

        // Visibility is only ever set to GONE here; showing the rows is left to the switch
        // listeners.
        if(!useLiveTimetableIndicator) {
            liveTimetableAlarmRow.setVisibility(View.GONE);
            liveTimetableAlarmInterruptRow.setVisibility(View.GONE);
            liveTimetableAlarmOffsetRow.setVisibility(View.GONE);
        }

        // The offset and interrupt rows also depend on the class alarm, even when the indicator is
        // on.
        if(!classesAlarm) {
            liveTimetableAlarmOffsetRow.setVisibility(View.GONE);
            liveTimetableAlarmInterruptRow.setVisibility(View.GONE);
        }

        // Silent, so redrawing on each resume neither saves nor reschedules the reminder; the
        // stored time is passed so it is displayed.
        updateTasksReminder(settings.incompleteTasksReminder, settings.incompleteTasksReminderTime, true);
    }

    /**
     * Adds nothing to the Fragment default; all view setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Replaces any previously set listener.
     */
    public void setListener(AppSettings listener) {
        this.listener = listener;
    }
}
