/*
 * Shows one schedule as swipeable day pages with tabs, and lets the user add, edit and delete
 * classes on them. onCreate reads the schedule, week and day from the intent extras and falls back
 * to the active settings and today's weekday. It then loads the schedule, and the repository's
 * onLoaded callback calls setupPages, which rotates each week to the schedule's start day and
 * builds one DayFragment per enabled day. Adding goes through showAddClassDialog, and editing goes
 * through editClassAt, which each DayFragment calls back once onAttachFragment has made this
 * activity its listener. Both open a ClassEditDialog whose listener writes to the repository,
 * updates the pager adapter and, for today's page of the active schedule, broadcasts a
 * notification service restart. dataChanged holds a pending widget refresh until edit mode is left
 * or the activity pauses.
 */
package com.zalririx.app.scheduler.Activities;

import app.dataexchange.DataExchangeSheet;
import app.model.BackupData;
import app.model.Timetable2;
import app.model.TimetableSlot;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler.ReviewPrompter;
import app.scheduler.SchedulerEngine;
import app.settings.ClassEditDialog;
import app.settings.DayFragment;
import app.timetable.TimetablePagerAdapter;
import app.ads.AdLoader;
import app.billing.BillingManager;
import widgets.WidgetRefresher;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.Recievers.ScheduleNotificationServiceStartReceiver;
import com.zalririx.app.scheduler.Widgets.TodayTimetableWidget.WidgetProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Timetable extends AppCompatActivity implements
        DayFragment.ClassChangeListener {

    ViewPager viewPager;
    TabLayout tabLayout;
    FloatingActionButton addClassFab;
    AdView bannerAdView;

    TimetablePagerAdapter pagerAdapter;
    TimetableRepository scheduleManager;
    SettingsManager settingsManager;
    private BillingManager billingManager;
    AdLoader adLoader;

    /**
     * Toggled by the edit menu item; it is pushed to every page through the adapter and shows or
     * hides the add-class button.
     */
    private boolean editMode = false;
    private boolean dataChanged = false; // true: widget needs to be refreshed
    private int todayTabIndex = -1; // index of tab of current day, -1 while today has no tab
    private int scheduleId;
    /**
     * Ids of the enabled days in page order, so pager position i belongs to the day
     * pageDayIds.get(i); disabled days have no entry.
     */
    private List<Integer> pageDayIds = new ArrayList<>();
    /**
     * Index of today's day within the rotated items list, disabled days included, unlike
     * todayTabIndex, which counts pages only.
     */
    private int todayPageIndex = 0;
    /**
     * Week and zero-based weekday of the page to open; dayNo defaults to Joda's getDayOfWeek()
     * minus one, so 0 is Monday and 6 is Sunday.
     */
    private int weekNo;
    private int dayNo;


    /**
     * Opens the add dialog prefilled from neighbouring data. A day with slots continues from the
     * end time of its last slot and reuses the duration of its last type 0 slot. An empty day
     * copies the first slot of the nearest earlier enabled day that has classes. For example, if
     * the last slot ends at 10:30, the new class starts at "10:30".
     */
    private void showAddClassDialog() {
        // Identify current page
        int currentItem = viewPager.getCurrentItem();
        // The page position is mapped through pageDayIds because pages skip disabled days and so
        // don't line up with items indexes.
        int ttId = pageDayIds.get(currentItem);
        Timetable2 day = scheduleManager.timetable.findById(ttId);
        // Identify start time
        String startTime = null;
        int dur = 0;
        int slotCount = day.slots.size();
        // An empty day borrows the first start time of the nearest earlier enabled day that has
        // classes. The search counts back through items from this day's own index there, and
        // falls back to 07:00 when nothing is found.
        if (slotCount == 0) {
            for (int i = scheduleManager.timetable.items.indexOf(day) - 1; i >= 0; i--) {
                Timetable2 td = scheduleManager.timetable.items.get(i);
                if (td.enabled && td.slots.size() != 0) {
                    startTime = td.slots.get(0).formatTime(td.slots.get(0).startTime, false);
                    break;
                }
            }
            if (startTime == null) startTime = "07:00";
        } else {
            // A non-empty day starts the new class where the last slot in its list ends.
            startTime = day.slots.get(slotCount - 1).formatTime(day.slots.get(slotCount - 1).endTime, false);
        }

        // Identify duration
        if (slotCount != 0) {
            // Walks back from the last slot to the nearest slot of type 0; if no slot has type 0,
            // dur stays 0.
            for (int i = slotCount - 1; i >= 0; i--) {
                TimetableSlot tSlot = day.slots.get(i);
                if (tSlot.type == 0) {
                    dur = tSlot.duration;
                    break;
                }
            }
        } else {
            // Same backward search as for the start time, but it takes the first slot's duration
            // whatever its type; with no earlier day found, dur stays 0.
            for (int i = scheduleManager.timetable.items.indexOf(day) - 1; i >= 0; i--) {
                Timetable2 td = scheduleManager.timetable.items.get(i);
                if (td.enabled && td.slots.size() != 0) {
                    dur = td.slots.get(0).duration;
                    break;
                }
            }
        }
        // Show dialog with TimeTableSlot parameteres
        ClassEditDialog fragment = new ClassEditDialog();
        // The new slot carries the current page's day id, the derived duration and the derived
        // start time; the dialog also receives the schedule id.
        fragment.setSlot(new TimetableSlot(
                        -1,
                        0,
                        pageDayIds.get(currentItem),
                        -1,
                        dur,
                        startTime,
                        ""),
                scheduleId);
        fragment.setListener(new ClassEditDialog.Listener() {
            @Override
            public void onNoClassesFound() {
                // The snackbar stays until dismissed, and its Create action opens
                // createClassActivity.
                Snackbar.make(findViewById(R.id.timetable_add_fab),
                        R.string.Timetable_warning_classes_notfound,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction("Create", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(),
                                        createClassActivity.class);
                                // Start activity
                                startActivity(intent);
                            }
                        })
                        .show();
            }

            @Override
            public void onChanged(TimetableSlot slot, DayFragment.ClassChangeType type) {
                if (type == DayFragment.ClassChangeType.ADDED) {
                    // As in editClassAt, only a class added on today's page marks the widget for
                    // refresh.
                    if (viewPager.getCurrentItem() == todayTabIndex) dataChanged = true;
                    // addTask returns the slot's position within the day, which the adapter needs
                    // to insert it on the current page.
                    int position = scheduleManager.addTask(slot);
                    pagerAdapter.notifySlotChanged(viewPager.getCurrentItem(), position, type);
                    if (viewPager.getCurrentItem() == todayTabIndex)
                        scheduleManager.getCurrentTasks(scheduleManager.timetable.items.get(todayPageIndex).slots);
                    // restart notification service
                    if (settingsManager.getSettings().activeScheduleId == scheduleManager.timetable.id && viewPager.getCurrentItem() == todayTabIndex) {
                        Intent intent = new Intent(Timetable.this, ScheduleNotificationServiceStartReceiver.class);
                        intent.setAction("ACTION_FORCE_RESTART_SERVICE");
                        Timetable.this.sendBroadcast(intent);
                    }
                }
            }
        });
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    /**
     * Does nothing until billing is ready; showing the banner also asks AdLoader to load an ad
     * into it.
     */
    private void setBannerVisible(boolean visible) {
        if (billingManager.isReady()) {
            bannerAdView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                adLoader.loadBanner(bannerAdView);
            }
        }
    }

    /**
     * Must run once per loaded schedule: it rotates timetable.items in place, so a second call
     * would shift the days again.
     */
    private void setupPages() {
        tabLayout = findViewById(R.id.timetable_tabLayout);
        viewPager = findViewById(R.id.timetable_viewPager);

        pagerAdapter = new TimetablePagerAdapter(getSupportFragmentManager());

        // Find position of today's day
        int todayIndex = weekNo * 7 + DateTime.now().getDayOfWeek() - 1 - scheduleManager.timetable.startDay;
        int wrappedIndex = weekNo * 7 + DateTime.now().getDayOfWeek() - 1 - scheduleManager.timetable.startDay + 7;
        // When the start day falls after today in the week, today sits in the rotated tail, so 7
        // is added. Example: week 0, startDay 6 and today Monday (0) give 0+0-6 = -6; since 6 > 0
        // the wrapped value 1 is used, and after rotating by -6 the week reads Sun, Mon, … so
        // Monday is at index 1.
        todayPageIndex = scheduleManager.timetable.startDay > DateTime.now().getDayOfWeek() - 1 ? wrappedIndex : todayIndex;
        // Rotate item to match startDay
        for (int i = 0; i < scheduleManager.timetable.weeks; i++) {
            List<Timetable2> items = scheduleManager.timetable.items;
            // Rotating each seven-day sublist left by startDay brings the start day to the front
            // of its week; items must hold weeks × 7 days, or subList throws
            // IndexOutOfBoundsException.
            Collections.rotate(items.subList(i * 7, 7 * (i + 1)), -scheduleManager.timetable.startDay);
        }
        // Find index of the calling page indicated by weekNo, dayNo
        todayIndex = weekNo * 7 + dayNo - scheduleManager.timetable.startDay;
        wrappedIndex = weekNo * 7 + dayNo - scheduleManager.timetable.startDay + 7;
        // The requested weekNo/dayNo is mapped to a rotated items index the same way as today's.
        int index = scheduleManager.timetable.startDay > dayNo ? wrappedIndex : todayIndex;

        // Initialized dayIds
        pageDayIds.clear();
        // Add all pages to the list
        List<Timetable2> items = scheduleManager.timetable.items;
        int itemIndex = 0;
        int pageNo = 0;
        // itemIndex counts every day, while pageNo and todayTabIndex count only enabled days. If
        // the requested day is disabled, a notice is shown and the pager opens on page 0.
        for (Timetable2 item : items) {
            if (itemIndex == index && !item.enabled) {
                Toast.makeText(this, R.string.timetable_notice_day_notenabled, Toast.LENGTH_SHORT).show();
            }
            if (item.enabled) {
                pageDayIds.add(item.id);
                // pageNo stays 0 when the requested day is disabled, so the pager opens on the
                // first page.
                if (itemIndex == index)
                    pageNo = pageDayIds.size() - 1;
                if (itemIndex == todayPageIndex) {
                    todayTabIndex = pageDayIds.size() - 1;
                    // Today's tab is marked by appending a bullet to the day's label in the loaded
                    // data.
                    item.label += " \u25cf";
                    scheduleManager.getCurrentTasks(item.slots);
                }
                DayFragment fragment = DayFragment.newInstance(item);
                pagerAdapter.addFragment(fragment, item.label);
            }
            itemIndex++;
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The page is selected only after the adapter and tabs are attached, so the tab strip
        // follows the selection.
        viewPager.setCurrentItem(pageNo);
    }

    /**
     * Called by a DayFragment with a slot and its position on that page. EDITED and REARRANGED
     * update the slot and DELETED removes it, each notifying the adapter at that position. Any
     * other change type only triggers the refresh and restart steps below.
     */
    @Override
    public void editClassAt(TimetableSlot slot, int position) {
        ClassEditDialog fragment = new ClassEditDialog();
        fragment.setSlot(slot, scheduleId);
        fragment.setListener(new ClassEditDialog.Listener() {
            @Override
            public void onNoClassesFound() {

            }

            @Override
            public void onChanged(TimetableSlot slot, DayFragment.ClassChangeType type) {
                // Any change type on today's page, even one that stores nothing, marks the widget
                // for refresh.
                if (viewPager.getCurrentItem() == todayTabIndex) dataChanged = true;

                if (type == DayFragment.ClassChangeType.EDITED || type == DayFragment.ClassChangeType.REARRANGED) {
                    scheduleManager.updateTask(slot);
                    pagerAdapter.notifySlotChanged(viewPager.getCurrentItem(), position, type);
                } else if (type == DayFragment.ClassChangeType.DELETED) {
                    scheduleManager.removeTask(slot);
                    pagerAdapter.notifySlotChanged(viewPager.getCurrentItem(), position, type);
                }
                if (viewPager.getCurrentItem() == todayTabIndex) {
                    // Today's day is looked up by the slot's ttId here rather than by
                    // todayPageIndex.
                    scheduleManager.getCurrentTasks(scheduleManager.timetable.findById(slot.ttId).slots);
                }
                if (settingsManager.getSettings().activeScheduleId == scheduleManager.timetable.id && viewPager.getCurrentItem() == todayTabIndex) {
                    Intent intent = new Intent(Timetable.this, ScheduleNotificationServiceStartReceiver.class);
                    intent.setAction("ACTION_FORCE_RESTART_SERVICE");
                    Timetable.this.sendBroadcast(intent);
                }
            }
        });
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    /**
     * Each DayFragment the pager attaches gets this activity as its ClassChangeListener, which is
     * how editClassAt is reached.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof DayFragment) {
            DayFragment dayFragment = (DayFragment) fragment;
            dayFragment.setListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode is applied before super.onCreate so the chosen theme is in effect when
        // the layout inflates.
        SettingsManager.setNightMode(new SettingsManager(this).getSettings().appTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable);

        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
            // Inorder to make status bar text dark
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.theme_background));

        // App bar
        Toolbar toolbar = findViewById(R.id.timetable_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Init joda time library and set Joda's default timezone
        JodaTimeAndroid.init(this);
        // Joda's default zone is set to the device zone so DateTime.now() gives the local weekday
        // used for dayNo and today's page.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));

        settingsManager = new SettingsManager(this);
        adLoader = AdLoader.getInstance(this);

        // Fetch arguments
        Bundle args = getIntent().getExtras();
        // Missing extras become an empty Bundle so every getInt below returns its default.
        if (args == null) {
            args = new Bundle();
        }
        scheduleId = args.getInt(
                "activity.timetable.scheduleId",
                settingsManager.getSettings().activeScheduleId);
        weekNo = args.getInt(
                "activity.timetable.weekNo",
                settingsManager.getSettings().activeWeekNumber);
        dayNo = args.getInt(
                "activity.timetable.DayNo",
                DateTime.now().getDayOfWeek() - 1);

        // Load schedule
        scheduleManager = new TimetableRepository(
                this,
                scheduleId,
                new TimetableRepository.Listener() {
                    @Override
                    public void onLoaded() {
                        // Hide progress ring
                        findViewById(R.id.timetable_progress_indicator)
                                .setVisibility(View.GONE);
                        // Set toolbar title
                        toolbar.setTitle(scheduleManager.timetable.name);
                        // Set pages
                        setupPages();
                    }

                    @Override
                    public void onFailed() {
                        // Schedule could not be loaded, close the activity
                        Toast.makeText(Timetable.this,
                                "Schedule not found", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

        addClassFab = findViewById(R.id.timetable_add_fab);
        addClassFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddClassDialog();
            }
        });

        bannerAdView = findViewById(R.id.timetable_banner_ad);

        if (billingManager == null) {
            // Banner visibility is the inverse of the ledger's ready state, and each callback goes
            // through setBannerVisibleAsync, which runs on the UI thread.
            billingManager = new BillingManager(this, new BillingManager.Callback() {
                @Override
                public void onSetupFinished() {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.timetable_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_button_timetable_grid:
                SchedulerEngine.openTimetableGrid(this);
                // The activity closes after opening the grid, so the two views don't stack.
                finish();
                break;

            case R.id.menu_button_timetable_edit:
                editMode = !editMode;
                // setAllArguments passes the new edit mode to every page in the adapter.
                pagerAdapter.setAllArguments(editMode);
                item.setIcon(editMode ? R.drawable.ic_done_black : R.drawable.ic_edit_black);
                if (editMode) addClassFab.show();
                else addClassFab.hide();

                // refresh widget if edit was done
                if (!editMode && dataChanged) {
                    WidgetRefresher.refresh(this, WidgetProvider.class);
                    dataChanged = false;
                }

                // Prompt user to rate the app if it's time
                if (!editMode)
                    ReviewPrompter.promptReviewPeriodically(
                            this,
                            settingsManager.getSettings().majorConversionEvent);
                break;

            case R.id.menu_button_timetable_share:
                // The loaded schedule is wrapped in a BackupData and handed to an exchange sheet
                // for sharing.
                BackupData data = new BackupData();
                data.addSchedule(scheduleManager.timetable);
                DataExchangeSheet sheet = DataExchangeSheet.newTimetableSheet(
                        this,
                        getString(R.string.dataExchange_timetable_title),
                        data);
                sheet.show(getSupportFragmentManager(), "");
                break;

            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        // Every item, including those handled above, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Flushes a pending widget refresh when the activity leaves the foreground, covering changes
     * made without leaving edit mode.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // refresh widget if data was changed
        if (dataChanged) {
            WidgetRefresher.refresh(this, WidgetProvider.class);
            dataChanged = false;
        }
    }

    /**
     * Hops to the UI thread before changing the banner view.
     */
    private void setBannerVisibleAsync(final boolean visible) {
        runOnUiThread(() -> setBannerVisible(visible));
    }
}
