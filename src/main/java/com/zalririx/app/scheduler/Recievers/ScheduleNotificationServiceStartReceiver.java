/*
 * Forwards a broadcast to ScheduleNotificationService as a start request, after a settings check
 * that reads the saved settings on every broadcast.
 */
package com.zalririx.app.scheduler.Recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.prefs.SettingsManager;

import com.zalririx.app.scheduler.AndroidService.ScheduleNotificationService;

/**
 * Starts ScheduleNotificationService (in the foreground on O+) with the broadcast's action and
 * extras. The service ignores an intent without an action, so a broadcast without one asks for a
 * restart. While the live indicator setting is off, only a stop goes through.
 */
public class ScheduleNotificationServiceStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // new Intent(intent) copies the action, data and extras, and setClass then points the copy
        // at the service.
        Intent service = new Intent(intent).setClass(context, ScheduleNotificationService.class);
        if (intent.getAction() == null)
            service.setAction("ACTION_RESTART_SERVICE");
        // The action is read from the copy, so a broadcast without one counts as a restart and is
        // dropped while the setting is off.
        if (!"ACTION_STOP_SERVICE".equals(service.getAction())
                && !new SettingsManager(context).getSettings().liveTimetableIndicator)
            return;
        ContextCompat.startForegroundService(context, service);
    }
}
