/*
 * Offers a bottom sheet for adding a reminder to one event. Three preset times are shown already
 * formatted: the event's day, one day before and one week before. A fourth option lets the user
 * pick any date and time. Every preset comes from the event's date combined with the notification
 * time of day in the settings, formatted in 12- or 24-hour style as the settings say. Choosing any
 * option fills the single pending Notification2 with a timestamp and an enabled flag, passes it to
 * the listener, records a minor conversion and closes the sheet, and the radio group can change
 * the notification type before that.
 */
package app.settings;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.ViewWidgets.EventFieldView;

import app.model.Event;
import app.model.Notification2;
import app.prefs.SettingsManager;
import app.scheduler.DateFormats;

import java.util.Calendar;

import org.joda.time.DateTime;

public class AddNotificationDialog extends BottomSheetDialogFragment {
    Event event;
    /**
     * The one notification this sheet builds; each option's handler writes into it before passing
     * it on, so a type picked earlier in the radio group is kept.
     */
    Notification2 notification;
    /**
     * Created in onCreate, so it is available by the time onCreateView reads the settings.
     */
    SettingsManager preferenceStore;
    OnNotificationSaveListener listener;

    public interface OnNotificationSaveListener {
        void onNotificationSaved(Notification2 notification);
    }

    public AddNotificationDialog(Event event, OnNotificationSaveListener listener) {
        this.event = event;
        this.listener = listener;
        this.notification = new Notification2(-1, 2, null, event.id, null, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceStore = new SettingsManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_notification, container, false);

        RadioGroup typeSelector = view.findViewById(R.id.notificationEditor_type);
        EventFieldView manualDateField = view.findViewById(R.id.notificationEditor_date_manual);

        EventFieldView eventDayField = view.findViewById(R.id.notificationEditor_date_eventDay);
        EventFieldView dayBeforeField = view.findViewById(R.id.notificationEditor_date_1DayBefore);
        EventFieldView weekBeforeField = view.findViewById(R.id.notificationEditor_date_1WeekBefore);

        notification.entityId = event.id;
        // Event date with its clock time replaced by the configured notification time of day;
        // every preset and the time picker's starting time come from this value.
        final DateTime eventTime = event.date.withTime(preferenceStore.getSettings().eventNotificationsTime);

        // The three labels show the exact moments their options will save, in 12-hour format when
        // use12HourTime is set.
        eventDayField.setText(eventTime.toString(preferenceStore.getSettings().use12HourTime ? DateFormats.dateTimeAmPmFormat : DateFormats.dateTimeFormat));
        dayBeforeField.setText(eventTime.minusDays(1).toString(preferenceStore.getSettings().use12HourTime ? DateFormats.dateTimeAmPmFormat : DateFormats.dateTimeFormat));
        weekBeforeField.setText(eventTime.minusWeeks(1).toString(preferenceStore.getSettings().use12HourTime ? DateFormats.dateTimeAmPmFormat : DateFormats.dateTimeFormat));


        typeSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known buttons change the type; any other checked id, such as -1
                // when the group is cleared, leaves it as it was.
                switch (checkedId) {
                    case R.id.notificationEditor_type_primary: notification.type = 1; break;
                    case R.id.notificationEditor_type_secondary: notification.type = 2; break;
                }
            }
        });

        eventDayField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTime datetime = eventTime;
                // A moment already past is still saved but disabled; for example, with a 09:00
                // notification time, tapping this at 10:00 on the event's day yields a disabled
                // entry.
                notification.enabled = datetime.isAfter(DateTime.now());
                notification.timestamp = datetime;
                listener.onNotificationSaved(notification);
                preferenceStore.recordMinorConversion();
                dismiss();
            }
        });

        dayBeforeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // minusDays and minusWeeks keep the clock time, so for an event on the 10th at
                // 09:00 this option saves the 9th at 09:00 and the week option the 3rd at 09:00.
                DateTime datetime = eventTime.minusDays(1);
                notification.enabled = datetime.isAfter(DateTime.now());
                notification.timestamp = datetime;
                listener.onNotificationSaved(notification);
                preferenceStore.recordMinorConversion();
                dismiss();
            }
        });

        weekBeforeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTime datetime = eventTime.minusWeeks(1);
                notification.enabled = datetime.isAfter(DateTime.now());
                notification.timestamp = datetime;
                listener.onNotificationSaved(notification);
                preferenceStore.recordMinorConversion();
                dismiss();
            }
        });

        manualDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker opens on today; Calendar and DatePicker both count months from
                // zero, so the month passes through unchanged.
                final Calendar c = Calendar.getInstance();

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, final int year,
                                                  final int monthOfYear, final int dayOfMonth) {
                                // The time picker opens only after a date is set, starting at the
                                // configured notification time, in 24-hour mode unless the 12-hour
                                // setting is on.
                                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                                        new TimePickerDialog.OnTimeSetListener() {

                                            @Override
                                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                                // DatePicker months run 0 to 11 while Joda-Time's
                                                // run 1 to 12, hence the +1: a date picked in March
                                                // arrives as 2 and is stored as 3. Seconds and
                                                // milliseconds are zeroed, and the zone is the
                                                // device default from new DateTime().
                                                DateTime datetime = new DateTime().withDate(year, monthOfYear+1, dayOfMonth)
                                                        .withTime(hourOfDay, minute, 0,0);

                                                // The same past-time rule as the presets applies to
                                                // a manual pick.
                                                notification.enabled = datetime.isAfter(DateTime.now());
                                                notification.timestamp = datetime;
                                                listener.onNotificationSaved(notification);
                                                preferenceStore.recordMinorConversion();
                                                dismiss();
                                            }
                                        }, eventTime.getHourOfDay(), eventTime.getMinuteOfHour(), !(preferenceStore.getSettings().use12HourTime));
                                timePickerDialog.show();
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        return view;
    }
}
