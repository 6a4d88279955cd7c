/*
 * After boot, calls scheduleAll on the notification scheduler, then sets up the week auto-switch
 * alarm, the live timetable service start and the incomplete-tasks reminder, each only when its
 * own setting is on.
 */
package com.zalririx.app.scheduler.Recievers;

import app.prefs.NotificationScheduler;
import app.prefs.SettingsManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationScheduler notificationRepository = new NotificationScheduler(context);
        notificationRepository.scheduleAll();
        SettingsManager settingsManager = new SettingsManager(context);
        if(settingsManager.getSettings().autoSwitchWeek) {
            SettingsManager.scheduleAutoSwitchAlarm(true, context);
        }
        if(settingsManager.getSettings().liveTimetableIndicator) {
            Intent service = new Intent(context, ScheduleNotificationServiceStartReceiver.class);
            // This action string tells ScheduleNotificationServiceStartReceiver to start;
            // UpdateReceiver sends ACTION_STOP_SERVICE to the same receiver.
            service.setAction("ACTION_START_SERVICE");
            context.sendBroadcast(service);
        }
        if(settingsManager.getSettings().incompleteTasksReminder) {
            SettingsManager.scheduleIncompleteTasksReminder(context, true);
        }
    }
}
