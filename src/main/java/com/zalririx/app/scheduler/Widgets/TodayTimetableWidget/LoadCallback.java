/*
 * Turns the billing manager's state change into UI work on the main thread: it hides the progress
 * bar and shows either the schedule picker or the notice section. The picker path fills the
 * activity's schedules list and spinner, which saveWidgetConfiguration later reads. It then wires
 * the done button to a SaveClickListener, while the notice path wires the ok button to a
 * CloseClickListener. Both listeners reach the activity through this object's activity field.
 */
package com.zalririx.app.scheduler.Widgets.TodayTimetableWidget;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.billing.BillingManager;
import app.prefs.TimetableRepository;

import widgets.WidgetRefresher;

/**
 * Shows either the configuration form or the limit notice once the purchases have loaded.
 */
class LoadCallback implements BillingManager.Callback {

    final ConfigurationActivity activity;
    final ProgressBar progressBar;
    final LinearLayout widgetSection;
    final Button doneButton;
    final LinearLayout nonWidgetSection;
    final Button okButton;

    LoadCallback(ConfigurationActivity activity,
                 ProgressBar progressBar,
                 LinearLayout widgetSection,
                 Button doneButton,
                 LinearLayout nonWidgetSection,
                 Button okButton) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.widgetSection = widgetSection;
        this.doneButton = doneButton;
        this.nonWidgetSection = nonWidgetSection;
        this.okButton = okButton;
    }

    @Override
    public void onStateChanged() {
        // Purchases have loaded (setup resets the ledger first), so premium is known now.
        // Views may only be changed on the UI thread, so the work is posted there.
        activity.runOnUiThread(() -> setupSections(progressBar, widgetSection, doneButton, nonWidgetSection, okButton));
    }

    /**
     * Left empty; the sections are built only in onStateChanged.
     */
    @Override
    public void onSetupFinished() {
    }

    private void setupSections(ProgressBar progressBar, LinearLayout widgetSection, Button doneButton, LinearLayout notWidgetSection, Button okButton) {
        progressBar.setVisibility(View.GONE);
        // The picker is shown when the ledger reports ready or fewer than two widgets of this
        // provider exist. For example, with a count of 1 the picker appears, while with a count of
        // 2 and no ready ledger the notice section appears instead.
        int widgetCount = WidgetRefresher.getWidgetCount(activity, WidgetProvider.class);

        // Without premium only a limited number of widgets can be configured
        if(activity.loader.getLedger().isReady()
                ||  widgetCount < 2)
        {
            widgetSection.setVisibility(View.VISIBLE);

            TimetableRepository repository = new TimetableRepository(activity);

            // Stored on the activity so the save handler can map the spinner position back to a
            // schedule id.
            activity.schedules = repository.getTimetables();

            // Names are copied in list order, so adapter index j always matches schedules index j.
            String[] schedulesStr = new String[activity.schedules.size()];
            for (int j = 0; j < activity.schedules.size(); j++) {
                schedulesStr[j] = activity.schedules.get(j).name;
            }

            ArrayAdapter<String> adapter
                    = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, schedulesStr);
            activity.scheduleSpinner.setAdapter(adapter);

            // With no schedules the done button stays disabled, so saveWidgetConfiguration never
            // indexes an empty list.
            if(activity.schedules.size() == 0)
            {
                doneButton.setEnabled(false);
            }

            doneButton.setOnClickListener(new SaveClickListener(this));
        }
        else
        {
            // The notice offers only closing. The result stays canceled as set in onCreate.
            notWidgetSection.setVisibility(View.VISIBLE);

            okButton.setOnClickListener(new CloseClickListener(this));
        }
    }
}
