/*
 * Configuration screen shown when a today-timetable widget is placed. onCreate builds the form and
 * starts a BillingManager. Once purchase state is known, its LoadCallback fills this activity's
 * schedules list and spinner. saveWidgetConfiguration runs from the done button and reads those
 * two fields, so it depends on the callback having run first. The result stays canceled until a
 * schedule is stored and the widget redrawn.
 */
package com.zalririx.app.scheduler.Widgets.TodayTimetableWidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingManager;
import app.model.Schedule;

import com.zalririx.app.scheduler.R;

import widgets.WidgetRefresher;
import widgets.WidgetStore;

import widgetmodels.ClassInfo;

import java.util.List;

public class ConfigurationActivity extends AppCompatActivity {

    BillingManager loader;

    Spinner scheduleSpinner;
    List<Schedule> schedules;

    /**
     * Stores the chosen schedule for the widget id from the launching intent and returns that id
     * to the host with RESULT_OK. With no extras nothing happens and the activity stays open.
     */
    public void saveWidgetConfiguration()
    {
        Bundle extras = this.getIntent().getExtras();
        if(extras != null){
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // There is no widget to configure.
            if(appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID){
                finish();
                return;
            }

            // The spinner position indexes schedules directly, because the adapter was built from
            // this list in the same order. The done button is disabled when the list is empty, so
            // this is not reached with nothing to index.
            int scheduleId = schedules.get(scheduleSpinner.getSelectedItemPosition()).id;

            // Week number starts at 0, the first week tab. The widget is redrawn at once so it
            // already shows the chosen schedule when the host displays it.
            WidgetStore.save(this, new ClassInfo(appWidgetId, scheduleId, 0));
            WidgetRefresher.updateWidgets(this, new int[] {appWidgetId}, WidgetProvider.class);

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_timetable_today_configuration);

        setFinishOnTouchOutside(false);

        // Set before anything else, so leaving by back or by the close button reports canceled to
        // the widget host.
        setResult(RESULT_CANCELED);

        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Button doneBtn = findViewById(R.id.configAct_timetableToday_doneButton);
        Button okBtn = findViewById(R.id.configAct_timetableToday_okButton);
        scheduleSpinner = findViewById(R.id.configAct_timetableToday_spinner);
        LinearLayout widgetSection = findViewById(R.id.configAct_timetableToday_widgetSection);
        LinearLayout notWidgetSection = findViewById(R.id.configAct_timetableToday_nonWidgetSection);
        ProgressBar progressBar = findViewById(R.id.configAct_timetableToday_progressbar);

        // Kept in a field because LoadCallback reads its ledger to choose which section to show.
        loader = new BillingManager(this, new LoadCallback(this, progressBar, widgetSection, doneBtn, notWidgetSection, okBtn));

    }

}
