/*
 * Reads the saved settings before anything else, because both the theme and the first-launch check
 * depend on them. It then either hands over to the welcome flow or inflates the main layout. The
 * tab selections and the initial home screen both go through showScreen, which swaps the
 * container's fragment and sets the add button's visibility. After recreation, the fragment
 * manager brings the fragment back itself, so only the button is set again.
 */
package com.zalririx.app.scheduler.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalririx.app.scheduler.R;

import app.model.Settings;
import app.prefs.NotificationScheduler;
import app.prefs.SettingsManager;
import app.scheduler2.SchedulerDatabaseHelper;
import app.settings.ClassesFragment;
import app.settings.EventsCalendarFragment;
import app.settings.EventsFragment;
import app.settings.HomeFragment;

/**
 * Launcher screen. On first launch it hands over to WelcomeActivity; otherwise it shows the
 * top-level screens, one at a time, switched by the bottom navigation. Each of those fragments
 * sets its own toolbar as the action bar. The Events and Calendar screens show the add-event
 * button. After a database upgrade, it sets the stored reminders' alarms again.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Settings settings = new SettingsManager(this).getSettings();
        // Runs before super.onCreate, so the chosen theme mode is already set when the activity is
        // built.
        SettingsManager.setNightMode(settings.appTheme);
        super.onCreate(savedInstanceState);
        // Alarms are set again before completePostUpgrade is called.
        if (SchedulerDatabaseHelper.upgradePending) {
            new NotificationScheduler(this).scheduleAll();
            SchedulerDatabaseHelper.getInstance(this).completePostUpgrade();
        }
        // This check comes after the upgrade step, so reminders are rescheduled even on a launch
        // that goes to WelcomeActivity. The return keeps the main layout from being inflated.
        if (settings.firstLaunch) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = findViewById(R.id.main_bottomNav);
        navigation.setOnNavigationItemSelectedListener(item -> {
            showScreen(item.getItemId());
            return true;
        });
        findViewById(R.id.main_addEventFab).setOnClickListener(v -> startActivity(new Intent(this, CreateEventActivity2.class)));
        // On recreation the fragment manager restores the shown fragment, so the home screen is
        // only placed on a fresh start.
        if (savedInstanceState == null)
            showScreen(R.id.nav_home);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The selected item comes back with the navigation view, and the button's visibility is
        // derived again from it.
        showAddButton(((BottomNavigationView) findViewById(R.id.main_bottomNav)).getSelectedItemId());
    }

    private void showAddButton(int itemId) {
        boolean events = itemId == R.id.nav_events || itemId == R.id.nav_calendar;
        findViewById(R.id.main_addEventFab).setVisibility(events ? View.VISIBLE : View.GONE);
    }

    private void showScreen(int itemId) {
        showAddButton(itemId);
        Fragment screen;
        if (itemId == R.id.nav_events)
            screen = new EventsFragment();
        else if (itemId == R.id.nav_calendar)
            screen = EventsCalendarFragment.newInstance();
        else if (itemId == R.id.nav_classes)
            screen = new ClassesFragment();
        else
            screen = new HomeFragment();
        // Uses replace without a back-stack entry, so back leaves the activity instead of stepping
        // through earlier tabs.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, screen)
                .commit();
    }
}
