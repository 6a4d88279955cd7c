/*
 * Foreground service that keeps an ongoing notification listing the active schedule's current and
 * upcoming timetable slots with countdowns, and posts insistent class-start alarms. Requests
 * arrive as intent actions in onStartCommand; the notification buttons, the tile and the alarms
 * set here all target ScheduleNotificationServiceStartReceiver with those same action names.
 * startUpdates enters the foreground, returns early while a hide-until-tomorrow or hide-for-now
 * alarm holds, builds the notification, and then a Handler runnable re-checks the slots at the
 * start of every minute. Hide state lives in AlarmManager PendingIntents (request codes 654 and
 * 656) plus a schedule id in SharedPreferences.
 */
package com.zalririx.app.scheduler.AndroidService;

import app.model.ClassRecord;
import app.model.Timetable2;
import app.model.Schedule;
import app.model.TimetableSlot;
import app.prefs.NotificationScheduler;
import app.prefs.ScheduleRepository;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler2.SubjectResources;
import app.scheduler.PendingIntentCompat;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zalririx.app.scheduler.Activities.Timetable;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.Recievers.ScheduleNotificationServiceStartReceiver;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.base.BaseDateTime;

public class ScheduleNotificationService extends Service {

    /**
     * Static, so it outlives a single instance within the process; set true as startUpdates begins
     * and false in onDestroy, and only ACTION_START_SERVICE consults it.
     */
    public static boolean isRunning = false;

    /**
     * Assigned in startUpdates before any slot row is built, because buildSlotView reads its icon
     * table.
     */
    private SubjectResources subjectResources;
    /**
     * Runs the minute loop; restartUpdates and stopUpdates remove its pending callbacks before
     * starting over or stopping.
     */
    Handler refreshHandler;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so binding returns null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system passes a null intent when it recreates a sticky service; that case and an
        // intent without an action do nothing but return START_STICKY.
        if(intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            // Create notification channels.
            NotificationScheduler.createNotificationChannels(this);

            switch (action) {
                case "ACTION_START_SERVICE":
                    Log.d("TAG", "onStartCommand: START REQUESTED");
                    // Ignored while the flag is set, so repeated start broadcasts do not begin a
                    // second loop.
                    if(!isRunning)
                        startUpdates();
                    break;
                case "ACTION_RESTART_SERVICE":
                    Log.d("TAG", "onStartCommand: RESTART REQUESTED");
                    restartUpdates();
                    break;
                case "ACTION_FORCE_RESTART_SERVICE":
                    Log.d("TAG", "onStartCommand: FORCE RESTART REQUESTED");
                    // Cancelling the hide-for-now alarm and setting the hidden id to -1 means
                    // neither hide check in startUpdates holds the restart back.
                    setForceRestartAlarm(false);
                    saveHideUntilTomorrowId(-1);
                    restartUpdates();
                    break;
                case "ACTION_HIDE_FOR_NOW":
                    Log.d("TAG", "onStartCommand: HIDE FOR NOW REQUESTED");
                    // Hiding only lasts while now is earlier than 30 minutes before the first
                    // upcoming slot; an alarm at that time then force-restarts the service.
                    // Example: next slot at 10:00, request at 09:10, alarm at 09:30. With no such
                    // time left, the indicator is shown again at once.
                    if(isBeforeNextClassStart()) {
                        setForceRestartAlarm(true);
                        stopUpdates();
                    }
                    else {
                        setForceRestartAlarm(false);
                        saveHideUntilTomorrowId(-1);
                        restartUpdates();
                    }
                    break;
                case "ACTION_HIDE_UNTIL_TOMORROW":
                    Log.d("TAG", "onStartCommand: HIDE UNTIL TOMORROW REQUESTED");
                    // The schedule id comes from the notification button's extra, or -1 if the
                    // extra is absent.
                    setHideUntilTomorrow(true, intent.getIntExtra("HIDE_UNTIL_TOMORROW_SCH_ID", -1));
                    stopUpdates();
                    break;
                case "ACTION_STOP_SERVICE":
                    Log.d("TAG", "onStartCommand: STOP REQUESTED");
                    // A service started with startForegroundService must call startForeground even
                    // when it is about to stop, so a placeholder is posted before stopUpdates
                    // removes the notification.
                    startForegroundNotification(new NotificationCompat
                            .Builder(getApplicationContext(), "liveScheduleIndicator.notificationChannel.myClasses")
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .setShowWhen(false)
                            .setContentTitle(getString(R.string.liveTimetableIndicator_dummyNotificationTitle))
                            .setOngoing(true)
                            .setSound(null)
                            .setDeleteIntent(PendingIntentCompat.getBroadcastCompat(this, 2020169, new Intent(this, ScheduleNotificationServiceStartReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT))
                            .setSmallIcon(R.drawable.ic_ongoing_schedule_notification)
                            .build());
                    stopUpdates();
                    break;
                case "ACTION_TURN_ALARM_ON":
                    Log.d("TAG", "onStartCommand: ALARM TURN ON REQUESTED");
                    // Saving the setting does not redraw anything; the restart rebuilds the
                    // notification so its alarm toggle shows the new state.
                    new SettingsManager(this).saveSetting("classes_alarm", "1");
                    restartUpdates();
                    break;
                case "ACTION_TURN_ALARM_OFF":
                    Log.d("TAG", "onStartCommand: ALARM TURN OFF REQUESTED");
                    new SettingsManager(this).saveSetting("classes_alarm", "0");
                    restartUpdates();
                    break;
            }

        }
        // START_STICKY asks the system to recreate the service after it is killed, with the null
        // intent handled above.
        return START_STICKY;
    }

    /**
     * Builds the ongoing indicator from the two slot lists; the same RemoteViews is used for both
     * the collapsed and the expanded content, and the action buttons depend on the slot counts and
     * the alarm setting.
     */
    public Notification buildCollapsedNotification(Schedule sch, List<TimetableSlot> activeSlots, List<TimetableSlot> upcomingSlots) {

        // Collapsed Notification
        RemoteViews notificationCollapsedView = new RemoteViews(getPackageName(), R.layout.notification_collapsed_schedule);

        // Set schedule name.
        notificationCollapsedView.setTextViewText(R.id.notificationCollapsedSchedule_scheduleName, sch.name);

        // Active slots are added before upcoming ones, so ongoing rows appear first in the
        // container.
        for(int i = 0; i < activeSlots.size(); i++) {
            notificationCollapsedView.addView(R.id.notificationCollapsedSchedule_slotsContainer, buildSlotView(activeSlots.get(i)));
        }

        for(int i = 0; i < upcomingSlots.size(); i++) {
            notificationCollapsedView.addView(R.id.notificationCollapsedSchedule_slotsContainer, buildSlotView(upcomingSlots.get(i)));
        }

        /** Show empty message view if active and upcoming slots are empty. */
        if(activeSlots.size() + upcomingSlots.size() == 0)
            notificationCollapsedView.setViewVisibility(R.id.notificationCollapsedSchedule_emptyState, View.VISIBLE);

        // [Main Ind] - Open app on click.
        Intent i = new Intent(getApplicationContext(), Timetable.class);
        // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent instead of creating a
        // second one.
        PendingIntent pIntent = PendingIntentCompat.getActivityCompat(getApplicationContext(), 12345, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // [Main Ind] - Hide until tomorrow.
        Intent hideUntilTomorrowIntent = new Intent(this, ScheduleNotificationServiceStartReceiver.class);
        hideUntilTomorrowIntent.setAction("ACTION_HIDE_UNTIL_TOMORROW");
        hideUntilTomorrowIntent.putExtra("HIDE_UNTIL_TOMORROW_SCH_ID", sch.id);
        // FLAG_UPDATE_CURRENT matters here: an existing PendingIntent with this request code and
        // action would otherwise keep the schedule id extra from an earlier build.
        PendingIntent hideUntilTomorrowPendingIntent = PendingIntentCompat.getBroadcastCompat(this, 654, hideUntilTomorrowIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // [Main Ind] - Hide for now.
        Intent hideForNowIntent = new Intent(this, ScheduleNotificationServiceStartReceiver.class);
        hideForNowIntent.setAction("ACTION_HIDE_FOR_NOW");
        // Shares request code 656 with the force-restart alarm but has a different action, so the
        // two are separate PendingIntents.
        PendingIntent hideForNowPendingIntent = PendingIntentCompat.getBroadcastCompat(this, 656, hideForNowIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Ongoing and silent, because it is re-posted whenever the slot lists change.
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(getApplicationContext(), "liveScheduleIndicator.notificationChannel.myClasses")
                .setCustomContentView(notificationCollapsedView)
                .setCustomBigContentView(notificationCollapsedView)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setShowWhen(false)
                .setOngoing(true)
                .setSound(null)
                .setDeleteIntent(PendingIntentCompat.getBroadcastCompat(this, 2020169, new Intent(this, ScheduleNotificationServiceStartReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.ic_ongoing_schedule_notification)
                .setContentIntent(pIntent);

        /** Offer hiding until tomorrow if there are no active/upcoming class slots remaining. */
        if(activeSlots.size() + upcomingSlots.size() == 0)
            builder.addAction(R.drawable.ic_history_white, getString(R.string.liveTimetableIndicator_hideUntilTomorrowLabel), hideUntilTomorrowPendingIntent);

        /** Show hide for now option only if: no ongoing class and if schedule has not ended yet */
        if(activeSlots.size() == 0 && upcomingSlots.size() > 0 && isBeforeNextClassStart())
            builder.addAction(R.drawable.ic_close_white, getString(R.string.liveTimetableIndicator_hideForNowLabel), hideForNowPendingIntent);

        // The button offers the opposite of the current alarm state: when on, it sends
        // ACTION_TURN_ALARM_OFF (request 486), and when off, ACTION_TURN_ALARM_ON (request 485).
        SettingsManager settingsManager = new SettingsManager(this);

        /** Show alarm status. */
        if(settingsManager.getSettings().classesAlarm) {
            // RemoteViews calls ImageView.setColorFilter by name, tinting the icon with the
            // primary colour while alarms are on.
            notificationCollapsedView.setInt(R.id.notificationCollapsedSchedule_alarmIcon, "setColorFilter", ContextCompat.getColor(this, R.color.colorPrimary));
            notificationCollapsedView.setImageViewResource(R.id.notificationCollapsedSchedule_alarmIcon, R.drawable.ic_baseline_toggle_on_24);
            notificationCollapsedView.setTextColor(R.id.notificationCollapsedSchedule_alarmStatus, ContextCompat.getColor(this, R.color.colorPrimary));
            notificationCollapsedView.setTextViewText(R.id.notificationCollapsedSchedule_alarmStatus, getString(R.string.liveTimetableIndicator_alarmOnStatus));
            Intent alarmIntent = new Intent(this, ScheduleNotificationServiceStartReceiver.class);
            alarmIntent.setAction("ACTION_TURN_ALARM_OFF");
            PendingIntent alarmPendingIntent = PendingIntentCompat.getBroadcastCompat(this, 486, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_outline_toggle_off_24, getString(R.string.liveTimetableIndicator_alarmOffLabel), alarmPendingIntent);
        } else {
            notificationCollapsedView.setInt(R.id.notificationCollapsedSchedule_alarmIcon, "setColorFilter", ContextCompat.getColor(this, R.color.surface_lv3));
            notificationCollapsedView.setImageViewResource(R.id.notificationCollapsedSchedule_alarmIcon, R.drawable.ic_outline_toggle_off_24);
            notificationCollapsedView.setTextColor(R.id.notificationCollapsedSchedule_alarmStatus, ContextCompat.getColor(this, R.color.surface_lv3));
            notificationCollapsedView.setTextViewText(R.id.notificationCollapsedSchedule_alarmStatus, getString(R.string.liveTimetableIndicator_alarmOffStatus));
            Intent alarmIntent = new Intent(this, ScheduleNotificationServiceStartReceiver.class);
            alarmIntent.setAction("ACTION_TURN_ALARM_ON");
            PendingIntent alarmPendingIntent = PendingIntentCompat.getBroadcastCompat(this, 485, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_baseline_toggle_on_24, getString(R.string.liveTimetableIndicator_alarmOnLabel), alarmPendingIntent);
        }

        return builder.build();
    }

    /**
     * Builds one slot row whose chronometer counts down. Both target times use today's date with
     * the slot's hour and minute, seconds and millis zeroed.
     */
    RemoteViews buildSlotView(TimetableSlot slot) {

        DateTime endtime = DateTime.now()
                .withHourOfDay(slot.endTime.getHourOfDay())
                .withMinuteOfHour(slot.endTime.getMinuteOfHour())
                .withSecondOfMinute(0)
                .withMillisOfSecond(0);

        /** For timer slot upcoming next slots are shown */
        DateTime nextSlotTime = DateTime.now()
                .withHourOfDay(slot.startTime.getHourOfDay())
                .withMinuteOfHour(slot.startTime.getMinuteOfHour())
                .withSecondOfMinute(0)
                .withMillisOfSecond(0);

        DateTime currTime = DateTime.now();

        // A pinned slot counts down to its start and any other slot to its end. Example: at
        // 10:15:30 with an end of 11:00, timerMillis is 2,670,000 (44 min 30 s).
        long timerMillis = (slot.pinned ? nextSlotTime : endtime).getMillis() - currTime.getMillis();

        // Slot type 0 is a class, any other type is shown as a recess.
        int resId = (slot.type == 0) ? subjectResources.subjectIcons.getIconResource(slot.classInfo.icon) : android.R.color.transparent;
        String className = (slot.type == 0) ? slot.classInfo.name : getString(R.string.Recess).toUpperCase();

        // Slot view
        RemoteViews classView = new RemoteViews(getPackageName(), R.layout.notification_collapsed_schedule_slot);

        // Set slot status, class name and teacher.
        classView.setTextViewText(R.id.notificationCollapsedSchedule_slotStatus, slot.checked ? getString(R.string.Ongoing).toUpperCase() : getString(R.string.Upcoming).toUpperCase());
        classView.setTextViewText(R.id.notificationCollapsedSchedule_slotClassName, className);
        // Teacher text is set only for class slots with a non-blank teacher; otherwise the
        // layout's own text stays.
        if(slot.type == 0 && !slot.classInfo.teacher.trim().isEmpty())
            classView.setTextViewText(R.id.notificationCollapsedSchedule_slotClassTeacher, " (" + slot.classInfo.teacher + ")");

        // Set slot icon.
        classView.setImageViewResource(R.id.notificationCollapsedSchedule_slotIcon, resId);

        // The chronometer counts toward its base; the base adds the wall-clock difference to
        // elapsedRealtime, which is the clock Chronometer measures against.
        classView.setChronometerCountDown(R.id.notificationCollapsedSchedule_endtimeCountdown,true);
        classView.setChronometer(R.id.notificationCollapsedSchedule_endtimeCountdown,SystemClock.elapsedRealtime() + timerMillis,null ,true);

        return classView;
    }


    /**
     * Every post uses id 2020169, which the minute loop also uses with notify, so updates replace
     * the foreground notification instead of adding another. From API 33 the special-use
     * foreground type is passed explicitly.
     */
    public void startForegroundNotification(Notification notification) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            startForeground(2020169, notification);
        else
            startForeground(2020169, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    }

    /**
     * Order matters: foreground first, then the schedule, then the two hide checks, which may stop
     * the service before a real notification is built.
     */
    public void startUpdates() {
        try {
            isRunning = true;

            // Enter the foreground right away with a placeholder notification.
            startForegroundNotification(new NotificationCompat
                    .Builder(getApplicationContext(), "liveScheduleIndicator.notificationChannel.myClasses")
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setShowWhen(false)
                    .setContentTitle(getString(R.string.liveTimetableIndicator_dummyNotificationTitle))
                    .setOngoing(true)
                    .setSound(null)
                    .setDeleteIntent(PendingIntentCompat.getBroadcastCompat(this, 2020169, new Intent(this, ScheduleNotificationServiceStartReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(R.drawable.ic_ongoing_schedule_notification)
                    .build());

            // Create a SettingsManager to hold the settings.
            final SettingsManager settingsManager = new SettingsManager(this);

            // Create a repo and load the schedule.
            final TimetableRepository timetableRepository = new TimetableRepository(this);
            // loadSchedule already calls stopUpdates when loading throws, so a null result just
            // ends the start.
            final Schedule schedule = loadSchedule(timetableRepository, settingsManager);
            if(schedule == null)
                return;

            /** Check if service is hidden for "Hide Until Tomorrow", stop the service if it matches the current schedule id. */
            Intent hideLaterIntent = new Intent(this, ScheduleNotificationServiceStartReceiver.class);
            hideLaterIntent.setAction("ACTION_HIDE_FOR_NOW");
            // FLAG_NO_CREATE returns null unless a matching PendingIntent exists. This one matches
            // the midnight alarm from setHideUntilTomorrow (654, ACTION_HIDE_FOR_NOW), not the
            // notification button, whose action differs.
            PendingIntent hideLaterPendingIntent = PendingIntentCompat.getBroadcastCompat(this, 654, hideLaterIntent, PendingIntent.FLAG_NO_CREATE);
            if(hideLaterPendingIntent != null) {
                //There is an active pending intent for hide until tomorrow. If the current schedule has the hidden id, stop the service, otherwise cancel it.
                int hiddenScheduleId = getHiddenUntilTomorrowId();
                if(schedule.id == hiddenScheduleId) {
                    stopUpdates();
                    return;
                } else {
                    setHideUntilTomorrow(false, -1);
                }
            }

            /** Check if service is hidden for "Hide now", stop the service if the next class has not started yet. */
            Intent forceRestart = new Intent(this, ScheduleNotificationServiceStartReceiver.class);
            forceRestart.setAction("ACTION_FORCE_RESTART_SERVICE");
            // Matches the alarm from setForceRestartAlarm (656, ACTION_FORCE_RESTART_SERVICE);
            // setForceRestartAlarm(false) cancels that PendingIntent, after which this lookup
            // returns null.
            PendingIntent restartServiceLaterPendingIntent = PendingIntentCompat.getBroadcastCompat(getApplicationContext(), 656, forceRestart, PendingIntent.FLAG_NO_CREATE);
            if(restartServiceLaterPendingIntent != null) {
                //There is an active pending intent for hide now. If the next class start time is not passed yet, stop the service, otherwise cancel it.
                if(isBeforeNextClassStart()) {
                    stopUpdates();
                    return;
                } else {
                    setForceRestartAlarm(false);
                }
            }

            // Must be set before buildCollapsedNotification, whose slot rows read the icon table.
            subjectResources = SubjectResources.getInstance(this);

            final NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(this);
            final ScheduleRepository scheduleRepository = new ScheduleRepository(this);
            // The day is loaded once; the minute loop passes this same slot list to
            // getCurrentTasks and getUpcomingTasks, and only class details are re-read later.
            Timetable2 timetable = timetableRepository.loadDay(settingsManager.getSettings().activeScheduleId, settingsManager.getSettings().activeWeekNumber);

            // Load the active and upcoming tasks.
            final List<TimetableSlot> activeSlots = timetableRepository.getCurrentTasks(timetable.slots);
            final List<TimetableSlot> upcomingSlots = timetableRepository.getUpcomingTasks(timetable.slots);

            // A disabled day still shows the notification, with its empty state and
            // hide-until-tomorrow button, but no minute loop is started.
            if(!timetable.enabled)
                startForegroundNotification(buildCollapsedNotification(schedule, new ArrayList<>(), new ArrayList<>()));
            else {

                // Display the collapsed notification.
                startForegroundNotification(buildCollapsedNotification(schedule, activeSlots, upcomingSlots));

                // Trigger updates every minute.
                refreshHandler = new Handler();

                // Each run recomputes the lists, re-posts the notification only when they differ
                // from the cached copies, then fires any class-start alarms due. It reschedules
                // itself in finally, so an exception in one run does not end the loop.
                final Runnable updateSaver = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Load the active and upcoming tasks.
                            List<TimetableSlot> activeSlotsUpdated = timetableRepository.getCurrentTasks(timetable.slots);
                            List<TimetableSlot> upcomingSlotsUpdated = timetableRepository.getUpcomingTasks(timetable.slots);

                            //For debugging. Make sure service is working fine.
                            Log.d("TAG", DateTime.now().toString() + " --- Active: " + activeSlotsUpdated.size() + " UPC: " + upcomingSlotsUpdated.size() + " Sch: " + schedule.name);

                            // Check if last values are changed.
                            if(!activeSlots.equals(activeSlotsUpdated) || !upcomingSlots.equals(upcomingSlotsUpdated)) {

                                // Refresh cache.
                                activeSlots.clear();
                                // The cached lists are final locals captured by the runnable, so
                                // they are cleared and refilled instead of reassigned; the next
                                // run compares against them.
                                activeSlots.addAll(activeSlotsUpdated);
                                upcomingSlots.clear();
                                upcomingSlots.addAll(upcomingSlotsUpdated);

                                //Update class information for upcoming and active lists.
                                for(int i = 0; i < activeSlotsUpdated.size(); i++) {
                                    TimetableSlot currSlot = activeSlotsUpdated.get(i);
                                    // Class slots (type 0) get their ClassRecord re-read by
                                    // classId, so the names, teachers and icons shown are current;
                                    // recess rows need none.
                                    if(currSlot.type == 0) {
                                        activeSlotsUpdated.get(i).classInfo = scheduleRepository.getById(currSlot.classId);
                                    }
                                }

                                for(int i = 0; i < upcomingSlotsUpdated.size(); i++) {
                                    TimetableSlot currSlot = upcomingSlotsUpdated.get(i);
                                    if(currSlot.type == 0) {
                                        upcomingSlotsUpdated.get(i).classInfo = scheduleRepository.getById(currSlot.classId);
                                    }
                                }

                                // Update the notification.
                                notificationHelper.notify(2020169, buildCollapsedNotification(schedule, activeSlotsUpdated, upcomingSlotsUpdated));
                            }


                            // classesAlarmOffset is the lead time in minutes before a class start
                            // at which its alarm fires.
                            int alarmLeadTime = settingsManager.getSettings().classesAlarmOffset;
                            boolean alarmEnabled = settingsManager.getSettings().classesAlarm;
                            boolean alarmForcefully = settingsManager.getSettings().classesAlarmInterrupt;
                            // True if any active slot is a class; an alarm is then skipped unless
                            // classesAlarmInterrupt is on.
                            boolean isClassInProgress = false;
                            for(TimetableSlot activeSlot : activeSlotsUpdated)
                                isClassInProgress |= (activeSlot.type == 0);

                            if(alarmEnabled && (!isClassInProgress || alarmForcefully)) {
                                for(TimetableSlot upcomingSlot : upcomingSlotsUpdated) {
                                    if(upcomingSlot.type == 0 ) {
                                        // The start must lie strictly between now plus lead minus
                                        // one minute and now plus lead. Example: lead 10, run at
                                        // 09:50:00.05 gives a window of 09:59:00.05 to
                                        // 10:00:00.05, so a 10:00 class fires; at 09:51 the lower
                                        // bound is past 10:00, so it does not fire again.
                                        if (upcomingSlot.startTime.isBefore(LocalTime.now().plusMinutes(alarmLeadTime))
                                                && upcomingSlot.startTime.isAfter(LocalTime.now().plusMinutes(alarmLeadTime-1))) {
                                            // The tag from currentTimeMillis plus the classId as
                                            // id make each alarm a new notification, replacing
                                            // neither the ongoing one nor an earlier alarm.
                                            notificationHelper.notify(String.valueOf(System.currentTimeMillis()), upcomingSlot.classId, buildClassStartNotification(upcomingSlot.classInfo, alarmLeadTime));
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) { }
                        finally {
                            // Schedule the next run at the start of the next minute, also after an error.
                            long delayTillNextMinute = DateTime.now().plusMinutes(1).withSecondOfMinute(0).getMillis() - DateTime.now().getMillis();
                            // Milliseconds are kept here: a run at 10:16:00.450 targets
                            // 10:17:00.450, a delay of about 60 s.
                            refreshHandler.postDelayed(this, delayTillNextMinute);
                        }
                    }
                };

                // Schedule for the next minute start.
                BaseDateTime nextTime = DateTime.now().plusMinutes(1).withSecondOfMinute(0).withMillisOfSecond(0);
                // Example: at 10:15:42.300 the first run comes 17,700 ms later, at 10:16:00.000.
                refreshHandler.postDelayed(updateSaver, nextTime.getMillis() - DateTime.now().getMillis());
            }
        } catch (Exception ignored) {
            // Setup errors end the start with a toast; isRunning stays true, so a later
            // ACTION_START_SERVICE is ignored until a restart or until the service is destroyed.
            Toast.makeText(getApplicationContext(), "Unable to show notification", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drops the old loop's pending run before startUpdates posts a new one.
     */
    public void restartUpdates() {
        if(refreshHandler != null)
            refreshHandler.removeCallbacksAndMessages(null);
        startUpdates();
    }

    /**
     * Cancels the loop, posts the placeholder to meet the foreground requirement, removes the
     * notification and stops the service; onDestroy then resets isRunning. Any hide alarms stay
     * set.
     */
    public void stopUpdates() {
        if (refreshHandler != null)
            refreshHandler.removeCallbacksAndMessages(null);
        startForegroundNotification(new NotificationCompat
                .Builder(getApplicationContext(), "liveScheduleIndicator.notificationChannel.myClasses")
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setShowWhen(false)
                .setContentTitle(getString(R.string.liveTimetableIndicator_dummyNotificationTitle))
                .setOngoing(true)
                .setSound(null)
                .setDeleteIntent(PendingIntentCompat.getBroadcastCompat(this, 2020169, new Intent(this, ScheduleNotificationServiceStartReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.ic_ongoing_schedule_notification)
                .build());
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        Log.d("TAG", "onDestroy: Destroyed");
        super.onDestroy();
    }

    public Notification buildClassStartNotification(ClassRecord classRecord, int remainingMinutes){
        // remainingMinutes is the configured lead time; it fills the format string together with
        // the class name.
        String title = getString(R.string.notification_class_start, classRecord.name, remainingMinutes);

        // An android.resource URI built from the package name and the raw resource id.
        Uri notifSnd = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.class_notif_sound);

        // [Main Ind] - Open app on click.
        Intent i = new Intent(getApplicationContext(), Timetable.class);
        PendingIntent pIntent = PendingIntentCompat.getActivityCompat(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(getBaseContext(), "scheduler.notificationChannel.class_start")
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentText(title)
                .setAutoCancel(true)
                .setSound(notifSnd)
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.ic_ongoing_schedule_notification)
                .build();
        //Repeat the sound until the notification is handled.
        notification.flags |= Notification.FLAG_INSISTENT;

        return notification;
    }




    /**
     * Returns null after stopping the service when reading the settings or the timetable throws;
     * callers must return at once.
     */
    public Schedule loadSchedule(TimetableRepository timetableRepository, SettingsManager settingsManager) {
        try {
            // Validate schedule in settings.
            int schId = settingsManager.getSettings().activeScheduleId;
            return timetableRepository.getTimetable(schId);
        } catch(Exception ex) {
            stopUpdates();
            return null;
        }
    }


    /**
     * False when there is no upcoming slot, so hiding for now is neither offered nor kept.
     */
    boolean isBeforeNextClassStart() {
        LocalTime upcomingClassTime = getNextClassStartTime();
        if(upcomingClassTime != null)
            return LocalTime.now().isBefore(upcomingClassTime);
        return false;
    }

    public LocalTime getNextClassStartTime() {
        SettingsManager settingsManager = new SettingsManager(this);
        TimetableRepository timetableRepository = new TimetableRepository(this);
        //Load today's upcoming slots; the result is 30 minutes before the first one starts.
        Timetable2 todaySchedule = timetableRepository.loadDay(settingsManager.getSettings().activeScheduleId, settingsManager.getSettings().activeWeekNumber);
        List<TimetableSlot> upcoming = timetableRepository.getUpcomingTasks(todaySchedule.slots);
        // Example: a first upcoming slot at 10:00 gives 09:30; an empty upcoming list gives null.
        return (upcoming.size() == 0) ? null : upcoming.get(0).startTime.minusMinutes(30);
    }

    public int getHiddenUntilTomorrowId() {
        // -1 means nothing is hidden; saveHideUntilTomorrowId(-1) clears it.
        return getSharedPreferences("SHAREDPREF_SCH_NOTIF_SERV", MODE_PRIVATE).getInt("HIDE_UNTIL_TOMORROW_SCH_ID", -1);
    }

    public void saveHideUntilTomorrowId(int scheduleId) {
        SharedPreferences.Editor editor = getSharedPreferences("SHAREDPREF_SCH_NOTIF_SERV", MODE_PRIVATE).edit();
        editor.putInt("HIDE_UNTIL_TOMORROW_SCH_ID", scheduleId);
        editor.apply();
    }

    /**
     * Hides or un-hides by setting or cancelling an exact alarm for the coming midnight and saving
     * the schedule id it applies to. At midnight the alarm delivers ACTION_HIDE_FOR_NOW, so
     * onStartCommand either keeps the indicator hidden until 30 minutes before the first upcoming
     * slot or shows it again.
     */
    public void setHideUntilTomorrow(boolean hide, int scheduleId) {

        AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        //Pending intent to trigger at the start of the next day.
        Intent hideLaterIntent = new Intent(this, ScheduleNotificationServiceStartReceiver.class);
        hideLaterIntent.setAction("ACTION_HIDE_FOR_NOW");
        PendingIntent hideLaterPendingIntent = PendingIntentCompat.getBroadcastCompat(this, 654, hideLaterIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // withMillisOfDay(0) is applied last, so the result is 00:00:00.000 at the start of
        // tomorrow; at 22:40 the alarm is about 80 minutes away.
        BaseDateTime tomorrow = DateTime.now().plusDays(1).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(10).withMillisOfDay(0);

        if(hide) {
            // RTC alarms do not wake the device; a sleeping device receives the broadcast when it
            // next wakes.
            alarmMgr.setExact(AlarmManager.RTC, tomorrow.getMillis(), hideLaterPendingIntent);
            saveHideUntilTomorrowId(scheduleId);
        } else {
            alarmMgr.cancel(hideLaterPendingIntent);
            saveHideUntilTomorrowId(-1);
        }
    }

    /**
     * Sets or clears the exact alarm that force-restarts the service when hiding for now should
     * end.
     */
    public void setForceRestartAlarm(boolean set) {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        //Hide later pending intent to trigger when the next class is started.
        Intent hideLaterIntent = new Intent(this, ScheduleNotificationServiceStartReceiver.class);
        hideLaterIntent.setAction("ACTION_FORCE_RESTART_SERVICE");
        PendingIntent hideLaterPendingIntent = PendingIntentCompat.getBroadcastCompat(this, 656, hideLaterIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if(set) {
            // Only called with true after isBeforeNextClassStart returned true, so the time is
            // non-null; toDateTimeToday places it on today's date.
            alarmMgr.setExact(AlarmManager.RTC, getNextClassStartTime().toDateTimeToday().getMillis(), hideLaterPendingIntent);
        } else {
            // Cancelling the PendingIntent itself, not only the alarm, is what makes the
            // FLAG_NO_CREATE lookup in startUpdates return null.
            hideLaterPendingIntent.cancel();
            alarmMgr.cancel(hideLaterPendingIntent);
        }
    }

}
