/*
 * Shows a welcome step where the user picks a timetable type from a spinner and a notification
 * time, then hands both to a Listener when Done is pressed. A tutorial button is forwarded to the
 * same Listener. The chosen time lives in a one-element array shared by the Done handler and
 * TimeClickListener. The picker's TimeSetListener writes the new time into that array and
 * refreshes the label. setLoading relies on views found in onCreateView, so it must only be called
 * after the view exists.
 */
package app.settings;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.zalririx.app.scheduler.R;

import org.joda.time.LocalTime;

import app.scheduler.DateFormats;

public final class WelcomeSettingFragment extends Fragment {

    private Button doneButton;
    private ProgressBar progressBar;
    private int layoutRes;

    Listener listener;

    public WelcomeSettingFragment() {
        // The layout resource is fixed at construction and inflated in onCreateView.
        layoutRes = R.layout.fragment_welcome_setting_slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, container, false);

        doneButton = view.findViewById(R.id.welcome_setting_slide_doneButton);
        Button tutorialButton = view.findViewById(R.id.welcome_setting_slide_tutorialButton);
        final Spinner spinner = view.findViewById(R.id.welcome_setting_slide_timetable_type_spinner);
        final TextView timeText = view.findViewById(R.id.welcome_setting_slide_notif_time_chooser);
        progressBar = view.findViewById(R.id.welcome_setting_slide_progressBar);

        // One-element array so the listeners can share and update the chosen time
        final LocalTime[] notifTimes = {new LocalTime().withHourOfDay(7).withMinuteOfHour(0).withSecondOfMinute(0)};
        // The label starts at 07:00, formatted with the same pattern the picker callback uses.
        timeText.setText(notifTimes[0].toString(DateFormats.time12Format));

        timeText.setOnClickListener(new TimeClickListener(this, notifTimes, timeText));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner position and notifTimes[0] are read at click time, so the latest
                // pick is sent. With no listener set, the click is ignored.
                if (listener != null)
                    listener.onDoneClick(spinner.getSelectedItemPosition(), notifTimes[0]);
            }
        });

        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTutorialClick();
            }
        });

        return view;
    }

    public void setLoading(boolean loading) {
        // Done and the progress bar are never visible together: loading hides Done and shows the
        // bar, and the reverse restores Done.
        doneButton.setVisibility(loading ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public static WelcomeSettingFragment newInstance() {
        return new WelcomeSettingFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onDoneClick(int timetableType, LocalTime notificationTime);
        void onTutorialClick();
    }

    /**
     * The listener keeps the shared array and the label, so a pick made in the dialog updates both
     * the value Done sends and the text shown.
     */
    class TimeClickListener implements View.OnClickListener{

        final LocalTime[] times;
        final TextView timeView;
        final WelcomeSettingFragment fragment;

        TimeClickListener(WelcomeSettingFragment fragment, final LocalTime[] times, TextView timeView) {
            this.fragment = fragment;
            this.times = times;
            this.timeView = timeView;
        }
        @Override
        public void onClick(View view) {
            // The dialog opens at the currently chosen hour and minute. The final false requests a
            // 12-hour picker rather than a 24-hour one.
            TimePickerDialog tpd = new TimePickerDialog(fragment.getContext(),
                    new TimeSetListener(this),
                    times[0].getHourOfDay(),
                    times[0].getMinuteOfHour(),
                    false);
            tpd.show();
        }

        class TimeSetListener implements TimePickerDialog.OnTimeSetListener{

            final TimeClickListener clickListener;

            TimeSetListener(TimeClickListener clickListener) {
                this.clickListener = clickListener;
            }
            @Override
            public void onTimeSet(TimePicker timePicker, int h, int m) {
                // The array slot is replaced rather than the time being mutated, because LocalTime
                // is immutable. Picking hour 21 and minute 30 stores 21:30 with seconds set to 0.
                clickListener.times[0] = new LocalTime().withHourOfDay(h).withMinuteOfHour(m).withSecondOfMinute(0);
                clickListener.timeView.setText(clickListener.times[0].toString(DateFormats.time12Format));
            }
        }
    }
}
