/*
 * Binds three settings widgets (a 12-hour time switch, an auto week switch and a theme spinner) to
 * SettingsManager, saving each change as a string value. loadSettings reads all three back on view
 * creation and on every resume. The auto week switch is also gated by billing: BillingManager
 * reports through the Callback methods, and scheduleRefresh moves that work onto the UI thread.
 * Listeners are attached before loadSettings runs, so programmatic updates can reach them, and the
 * theme listener guards against that.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalririx.app.scheduler.R;

import app.billing.BillingManager;
import app.core.AppSettings;
import app.prefs.SettingsManager;

public class SettingsFragment extends Fragment implements BillingManager.Callback {

    private SettingsManager settingsManager;
    private BillingManager billingManager;
    private AppSettings settings;
    private Spinner themeSpinner;
    private Switch timeFormatSwitch;
    private View rootView;
    private Switch autoWeekSwitch;

    /**
     * The switch is enabled only when the ledger is ready; while the billing manager itself is not
     * ready, its enabled state is left unchanged.
     */
    private void refreshAutoWeekSwitch() {
        if (billingManager.isReady())
            autoWeekSwitch.setEnabled(billingManager.getLedger().isReady());
    }

    /**
     * Billing callbacks are posted to the UI thread before touching the view; if the fragment has
     * no activity, the refresh is dropped.
     */
    private void scheduleRefresh() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::refreshAutoWeekSwitch);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsManager = new SettingsManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(R.string.settings_application_title);
        rootView = inflater.inflate(R.layout.fragment_settings_app, container,false);
        timeFormatSwitch = rootView.findViewById(R.id.setting_value_12HTime);
        autoWeekSwitch = rootView.findViewById(R.id.setting_value_AutoSwitchWeek);
        themeSpinner = rootView.findViewById(R.id.setting_value_theme);

        timeFormatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean is12Hr) {
                // Stored as "1" for 12-hour time and "0" for 24-hour time.
                settingsManager.saveSetting("12HOUR_TIME",
                        Integer.toString((is12Hr) ? 1 : 0));
            }
        });

        autoWeekSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settingsManager.saveSetting("auto_switch_week",
                        isChecked ? "1" : "0");
                // The alarm is scheduled or cancelled together with the saved flag, so the stored
                // value and the alarm change in the same step.
                SettingsManager.scheduleAutoSwitchAlarm(isChecked, getContext());
            }
        });



        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // setSelection in loadSettings fires this listener. Without this check, each load
                // would re-save the theme and close the activity. For example, with a stored theme
                // of 2, selecting 2 returns here.
                if (position == settingsManager.getSettings().appTheme) return;

                // Stored as a string, e.g. position 1 is saved as "1". Only positions 0 to 2 show
                // a toast, but any other position is still saved and applied.
                settingsManager.saveSetting("AppTheme", position + "");
                SettingsManager.setNightMode(position);
                switch (position) {
                    case 0:
                        Toast.makeText(getContext(), R.string.settings_toast_theme_default, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(getContext(), R.string.settings_toast_theme_light, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(getContext(), R.string.settings_toast_theme_dark, Toast.LENGTH_SHORT).show();
                        break;
                }

                // Every real theme change ends by finishing the host activity.
                getActivity().finish();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Created on each view creation, after the listeners are attached; this fragment receives
        // its setup and state callbacks.
        billingManager = new BillingManager(getContext(), this);
        loadSettings();

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume shows values changed elsewhere. A switch listener fires only if the
        // stored value differs from what is currently shown.
        loadSettings();
    }

    void loadSettings() {
        boolean is12hr = settingsManager.getSettings().use12HourTime;
        boolean autoSwitch = settingsManager.getSettings().autoSwitchWeek;
        int themeIndex = settingsManager.getSettings().appTheme;

        timeFormatSwitch.setChecked(is12hr);
        autoWeekSwitch.setChecked(autoSwitch);
        themeSpinner.setSelection(themeIndex);
    }



    @Override
    public void onSetupFinished() {
        scheduleRefresh();
    }

    @Override
    public void onStateChanged() {
        scheduleRefresh();
    }

    public void setSettings(AppSettings settings) {
        this.settings = settings;
    }
}
