/*
 * Quick Settings tile for the live timetable indicator. A click flips the saved
 * live_timetable_indicator setting, broadcasts a stop or force-restart request to
 * ScheduleNotificationServiceStartReceiver, and redraws the tile. onStartListening creates a
 * BillingManager whose callbacks redraw the tile when setup finishes or its state changes.
 * refreshTile shows the tile unavailable, with the pro-feature text, until that BillingManager's
 * ledger reports ready; otherwise it shows active or inactive from the saved setting.
 */
package com.zalririx.app.scheduler.AndroidService;

import app.billing.BillingManager;
import app.prefs.SettingsManager;

import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.Recievers.ScheduleNotificationServiceStartReceiver;

public class LiveTimetableIndicatorTileService  extends TileService {

    /**
     * Created in onStartListening and read by refreshTile, so refreshTile relies on
     * onStartListening having run first.
     */
    BillingManager observer;

    @Override
    public void onClick() {
        super.onClick();

        SettingsManager settingsManager = new SettingsManager(this);
        boolean checkboxStateOnPreviousClick = settingsManager.getSettings().liveTimetableIndicator;

        /** Toggle the live indicator setting. */
        settingsManager.saveSetting("live_timetable_indicator", checkboxStateOnPreviousClick ? "0" : "1");

        Intent in = new Intent(this, ScheduleNotificationServiceStartReceiver.class);
        // The action follows the value before the toggle: a setting that was on (now off) stops
        // the service, and one that was off (now on) force-restarts it.
        in.setAction(checkboxStateOnPreviousClick ? "ACTION_STOP_SERVICE" : "ACTION_FORCE_RESTART_SERVICE");
        sendBroadcast(in);

        refreshTile();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        observer = new BillingManager(this, new BillingManager.Callback() {
            @Override
            public void onSetupFinished() {
                refreshTile();
            }

            @Override
            public void onStateChanged() {
                refreshTile();
            }
        });
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    void refreshTile() {
        Tile t = getQsTile();

        if(!observer.getLedger().isReady()) {
            t.setState(Tile.STATE_UNAVAILABLE);
            t.setLabel(getString(R.string.live_timetable_tile_label));

            // Tile subtitles exist from Android 10 (Q); older versions replace the label set above
            // with the unavailable wording instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                t.setSubtitle("(" + getString(R.string.pro_feature) + ")");
            else
                t.setLabel(getString(R.string.live_timetable_tile_unavailable_label));
        } else {
            SettingsManager settingsManager = new SettingsManager(this);
            boolean liveTimetableEnabledSetting = settingsManager.getSettings().liveTimetableIndicator;

            /** Refresh the state of tile on each start/refresh. */
            t.setState(liveTimetableEnabledSetting ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            t.setLabel(getString(R.string.live_timetable_tile_label));

            // Clears any subtitle left by an earlier refresh while the ledger was not ready.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                t.setSubtitle("");
        }

        // Changes made to the Tile object are not shown until updateTile is called.
        t.updateTile();
    }
}
