/*
 * Puts the settings list in the container and opens each sub-screen on top of it. This activity is
 * the navigator and settings object that every screen calls back into, and a fragment-attach
 * listener hands it to each known fragment type, whether newly opened or restored. On a fresh
 * start it commits the list synchronously, then opens at most one sub-screen chosen from the
 * intent. A share code takes priority over the launch-screen extra.
 */
package com.zalririx.app.scheduler.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalririx.app.scheduler.R;

import app.core.AppSettings;
import app.prefs.SettingsManager;
import app.settings.AboutFragment;
import app.settings.DataManagerFragment;
import app.settings.NotificationSettingsFragment;
import app.settings.ScheduleSettingsFragment;
import app.settings.SettingsFragment;
import app.settings.SettingsMainFragment;

/**
 * Settings host: the settings list, and each sub-screen the list opens on top of it (back
 * returns to the list). The "paramLaunchScreen" extra opens a sub-screen at once (2 timetables,
 * 5 notifications); an intent carrying "pre-entered-code" opens the data screen, which reads it.
 * A shared import link hands its code on as that extra.
 */
public class SettingsActivity extends AppCompatActivity implements AppSettings {

    public static final String EXTRA_LAUNCH_SCREEN = "paramLaunchScreen";
    public static final int SCREEN_TIMETABLES = 2;
    /**
     * Package-private, unlike SCREEN_TIMETABLES, so only classes in this package can name the
     * notifications screen through this constant.
     */
    static final int SCREEN_NOTIFICATIONS = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SettingsManager.setNightMode(new SettingsManager(this).getSettings().appTheme);
        // Fragments restored after recreation get the navigator again when they attach.
        getSupportFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> attachNavigator(fragment));
        // super.onCreate is where saved fragments are restored and attached, which is why the
        // attach listener above must already be registered.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // getSupportActionBar can return null, so the up arrow is set only when an action bar
        // exists.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            // commitNow makes the list the container's fragment before any sub-screen replaces it,
            // so the list is what the back stack returns to.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new SettingsMainFragment())
                    .commitNow();
            // The link's query parameter is copied into the same extra, so the check below handles
            // a link and an explicit extra alike. A link without a code parameter still puts the
            // extra, holding null, so the data screen opens anyway.
            if (getIntent().getData() != null)
                getIntent().putExtra("pre-entered-code", getIntent().getData().getQueryParameter("code"));
            // A missing extra gives 0, which matches no screen and leaves the list showing.
            int launchScreen = getIntent().getIntExtra(EXTRA_LAUNCH_SCREEN, 0);
            if (getIntent().hasExtra("pre-entered-code"))
                openDataSettings();
            else if (launchScreen == SCREEN_TIMETABLES)
                openTimetableSettings();
            else if (launchScreen == SCREEN_NOTIFICATIONS)
                openNotificationSettings();
        }
    }

    /**
     * Checks run in this instanceof order, and a fragment of any other type gets nothing. Each
     * setter receives this activity.
     */
    private void attachNavigator(Fragment fragment) {
        if (fragment instanceof SettingsMainFragment)
            ((SettingsMainFragment) fragment).setSettingsNavigator(this);
        else if (fragment instanceof SettingsFragment)
            ((SettingsFragment) fragment).setSettings(this);
        else if (fragment instanceof ScheduleSettingsFragment)
            ((ScheduleSettingsFragment) fragment).setPresenter(this);
        else if (fragment instanceof DataManagerFragment)
            ((DataManagerFragment) fragment).setSettingsNavigator(this);
        else if (fragment instanceof NotificationSettingsFragment)
            ((NotificationSettingsFragment) fragment).setListener(this);
        else if (fragment instanceof AboutFragment)
            ((AboutFragment) fragment).setSettings(this);
    }

    /**
     * Each sub-screen replaces whatever is in the container and is pushed on the back stack, so
     * screens opened from other screens stack up and back pops one level at a time.
     */
    private void openScreen(Fragment screen) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, screen)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back: it pops the top sub-screen, or finishes the activity when only the
        // list is left.
        onBackPressed();
        return true;
    }

    @Override
    public void openApplicationSettings() {
        openScreen(new SettingsFragment());
    }

    @Override
    public void openTimetableSettings() {
        openScreen(new ScheduleSettingsFragment());
    }

    @Override
    public void openDataSettings() {
        openScreen(new DataManagerFragment());
    }

    @Override
    public void openNotificationSettings() {
        openScreen(new NotificationSettingsFragment());
    }

    @Override
    public void openAboutSettings() {
        openScreen(new AboutFragment());
    }
}
