/*
 * Draws a whole schedule as one table row: an hour-label column followed by a column for each
 * enabled day across all weeks, plus blank filler columns when there are too few days to fill the
 * screen. onCreate reads the schedule id from the extras, defaulting to the active schedule, and
 * the repository's onLoaded callback sets the toolbar title and calls buildGrid. The banner ad's
 * visibility follows the billing ledger's state, set on the UI thread.
 */
package com.zalririx.app.scheduler.Activities;

import app.ads.AdLoader;
import app.billing.BillingManager;
import app.model.Schedule;
import app.model.Timetable2;
import app.model.TimetableSlot;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.zalririx.app.scheduler.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TimetableGrid extends AppCompatActivity {

    /**
     * Short weekday names from resources; the fixed-size list from Arrays.asList still permits
     * Collections.rotate, which only swaps elements.
     */
    private List<String> weekDayNames;
    private int scheduleId;

    private TimetableRepository scheduleManager;
    private SettingsManager settingsManager;
    private BillingManager billingManager;
    private AdLoader adLoader;
    private AdView bannerAdView;

    private void setBannerVisible(boolean visible) {
        if (billingManager.isReady()) {
            bannerAdView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                adLoader.loadBanner(bannerAdView);
            }
        }
    }

    /**
     * Must run once per load, because it rotates both the schedule's days and weekDayNames in
     * place.
     */
    private void buildGrid() {
        final TableLayout timetableGrid = findViewById(R.id.timetableGrid_table);

        // Rotate data set by scheduleManager.timetable.startDay
        Schedule schedule = scheduleManager.timetable;
        for (int i = 0; i < schedule.weeks; i++) {
            List<Timetable2> items = schedule.items;
            // Each week's seven days are rotated left by startDay so the start day comes first,
            // and items must hold weeks × 7 entries.
            Collections.rotate(items.subList(i * 7, 7 * (i + 1)), -schedule.startDay);
        }
        // The names are rotated the same way so each column's label matches its day.
        Collections.rotate(weekDayNames, -schedule.startDay);

        // Find earliest and latest classes
        TimetableSlot earliest = scheduleManager.getEarliestTask(scheduleManager.timetable.items);
        TimetableSlot latest = scheduleManager.getLatestTask(scheduleManager.timetable.items);

        // This evaluates to 100.
        final int unitHeight = (int) (60.0F / 60 * 100.0F);

        // Count enabled days of the week
        int nDays = 0;
        // Counts the true entries among the first seven day flags; nDays is used only to size the
        // filler columns.
        boolean[] dayFlags = scheduleManager.getDayFlags(scheduleManager.timetable.id).clone();
        for (int i = 0; i < 7; i++) {
            if (dayFlags[i]) nDays++;
        }

        // The fully qualified name is needed because this activity has the same simple name.
        app.timetable.TimetableGrid grid = new app.timetable.TimetableGrid(this, unitHeight, earliest, latest);

        // Create a column for showing hours
        TableRow hourRow = new TableRow(this);
        hourRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
        hourRow.addView(grid.buildHourLabels(settingsManager.getSettings().use12HourTime),
                new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));

        // Create columns for each day
        for (int i = 0; i < schedule.items.size(); i++) {
            // Days after the first week get a week-number suffix; for example, i = 9 gives
            // weekDayNames[2] + " 2".
            String dayName = weekDayNames.get(i % 7) + (i > 6 ? " " + ((i / 7) + 1) : "");
            // Disabled days add no column, but they still use up an index, so the names stay
            // aligned.
            if (schedule.items.get(i).enabled) {
                hourRow.addView(grid.buildColumn(dayName, schedule.items.get(i).slots),
                        new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT));
            }
        }

        // Fill the screen with empty columns if there are too few days
        int colsOnScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 5 : 7;
        if (schedule.weeks * nDays < colsOnScreen) {
            int fillerColumns = colsOnScreen - (schedule.weeks * nDays);
            for (int i = 0; i < fillerColumns; i++) {
                hourRow.addView(grid.buildColumn(" ", new ArrayList<>()),
                        new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT));
            }
        }
        // The hour column and every day column share this single row.
        timetableGrid.addView(hourRow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SettingsManager.setNightMode(new SettingsManager(this).getSettings().appTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable_grid);

        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
            // Inorder to make status bar text dark
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.theme_background));

        Toolbar toolbar = findViewById(R.id.timetableGrid_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        settingsManager = new SettingsManager(this);
        adLoader = AdLoader.getInstance(this);

        // Loaded before the schedule, since buildGrid rotates and reads these names.
        weekDayNames = Arrays.asList(getResources().getStringArray(R.array.week_days_names_short));

        Bundle args = getIntent().getExtras();
        // Missing extras become an empty Bundle so the schedule id falls back to the active
        // schedule.
        if (args == null) {
            args = new Bundle();
        }

        scheduleId = args.getInt(
                "activity.timetable_grid.scheduleId",
                settingsManager.getSettings().activeScheduleId);
        scheduleManager = new TimetableRepository(
                this,
                scheduleId,
                new TimetableRepository.Listener() {
                    @Override
                    public void onLoaded() {
                        // Toolbar title
                        toolbar.setTitle(scheduleManager.timetable.name);
                        // The grid is built only after loading, once timetable is set.
                        buildGrid();
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(TimetableGrid.this, "Schedule not found", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

        bannerAdView = findViewById(R.id.timetable_grid_banner_ad);

        if (billingManager == null) {
            billingManager = new BillingManager(this, new BillingManager.Callback() {
                @Override
                public void onSetupFinished() {
                    // The banner shows while the ledger is not ready and hides once it is.
                    setBannerVisibleAsync(!billingManager.getLedger().isReady());
                }

                @Override
                public void onStateChanged() {
                    setBannerVisibleAsync(!billingManager.getLedger().isReady());
                }
            });
        } else if (billingManager.isReady()) {
            setBannerVisibleAsync(!billingManager.getLedger().isReady());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button only closes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hops to the UI thread before changing the banner view.
     */
    private void setBannerVisibleAsync(final boolean visible) {
        runOnUiThread(() -> setBannerVisible(visible));
    }
}
