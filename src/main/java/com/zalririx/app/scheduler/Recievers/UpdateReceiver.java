/*
 * When this broadcast arrives, it only tells ScheduleNotificationServiceStartReceiver to stop the
 * schedule notification service by sending it ACTION_STOP_SERVICE; nothing is restarted here.
 */
package com.zalririx.app.scheduler.Recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stopping schedule notification service
        Intent scheduleNotificationService = new Intent(context, ScheduleNotificationServiceStartReceiver.class);
        scheduleNotificationService.setAction("ACTION_STOP_SERVICE");
        context.sendBroadcast(scheduleNotificationService);
    }
}
