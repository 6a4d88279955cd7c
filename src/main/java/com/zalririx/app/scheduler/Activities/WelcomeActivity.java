/*
 * Runs the first-launch onboarding: three picture slides followed by a settings slide whose done
 * callback starts a background SetupTask. The task seeds a default timetable with five sample
 * classes, four sample events with their fields and five notifications. It then stores the chosen
 * reminder time and marks the first launch as done. MainActivity opens from onPostExecute, after
 * seeding has finished. Back presses are swallowed, so the settings slide's done button is the way
 * out of onboarding.
 */
package com.zalririx.app.scheduler.Activities;

import app.prefs.EventRepository;
import app.prefs.NotificationScheduler;
import app.prefs.ScheduleRepository;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler.DateFormats;
import app.scheduler2.SchedulerDatabaseHelper;
import app.settings.WelcomeSettingFragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.zalririx.app.scheduler.R;

import app.model.ClassRecord;
import app.model.Event;
import app.model.Field;
import app.model.Notification2;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class WelcomeActivity extends AppIntro2 {

    /**
     * Kept as a field because SetupTask's onPreExecute switches this slide into its loading state.
     */
    private WelcomeSettingFragment welcomeSettingFragment;
    /**
     * The repositories and the settings manager are created in onCreate and then used from
     * seedSampleData on the AsyncTask's worker thread.
     */
    SettingsManager settingsManager;
    TimetableRepository timetableRepository;
    ScheduleRepository scheduleRepository;
    EventRepository eventRepository;
    NotificationScheduler notificationScheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A temporary SettingsManager reads the saved theme here because the settingsManager field
        // is only assigned after super.onCreate.
        SettingsManager tempSettings = new SettingsManager(this);
        SettingsManager.setNightMode(tempSettings.getSettings().appTheme);
        super.onCreate(savedInstanceState);
        timetableRepository = new TimetableRepository(this);
        settingsManager = new SettingsManager(this);
        scheduleRepository = new ScheduleRepository(this);
        eventRepository = new EventRepository(this);
        notificationScheduler = new NotificationScheduler(this);
        getSupportActionBar().hide();
        // Light status bar icons are requested unless the current configuration is in night mode,
        // so the icons stay readable on the theme_background status bar colour.
        int flags = getResources().getConfiguration().uiMode;
        if ((flags & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.theme_background));

        // Every info slide uses the same background colour, and the onSurface colour for both its
        // title and its description text.
        int bg = ContextCompat.getColor(getApplicationContext(), R.color.theme_background);
        int txt = ContextCompat.getColor(getApplicationContext(), R.color.theme_onSurface);

        String title, desc;
        title = getString(R.string.welcome_slide_1_title);
        desc = getString(R.string.welcome_slide_1_desc);
        addSlide(AppIntroFragment.newInstance(title, null, desc, null, R.drawable.im_onboarding_1, bg, txt, txt));
        title = getString(R.string.welcome_slide_2_title);
        desc = getString(R.string.welcome_slide_2_desc);
        addSlide(AppIntroFragment.newInstance(title, null, desc, null, R.drawable.im_onboarding_2, bg, txt, txt));
        title = getString(R.string.welcome_slide_3_title);
        desc = getString(R.string.welcome_slide_3_desc);
        addSlide(AppIntroFragment.newInstance(title, null, desc, null, R.drawable.im_onboarding_3, bg, txt, txt));

        welcomeSettingFragment = WelcomeSettingFragment.newInstance();
        // Tutorial clicks are ignored; only the done click starts setup.
        welcomeSettingFragment.setListener(new WelcomeSettingFragment.Listener() {
            @Override
            public void onTutorialClick() {
            }

            @Override
            public void onDoneClick(int choice, LocalTime timeForNotifications) {
                // The chosen time is split into hour and minute because SetupTask takes only
                // Integer parameters; seedSampleData reads them back in the order choice, hours,
                // minutes.
                new SetupTask().execute(choice, timeForNotifications.getHourOfDay(), timeForNotifications.getMinuteOfHour());
            }
        });
        addSlide(welcomeSettingFragment);
        // The library's progress button is disabled, so its own next/done control does not end the
        // intro; completion goes through the settings slide's listener.
        setIndicatorColor(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimary));
        setProgressButtonEnabled(false);

        showStatusBar(true);
        showSkipButton(false);
    }

    /**
     * Left empty so that back does nothing while onboarding is shown.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Runs off the main thread inside SetupTask. Inserts happen in dependency order: the timetable
     * first, because every class needs its id. Classes come next, because their ids are stored as
     * field values. Events follow, because their ids link fields and notifications. Settings are
     * written last.
     */
    void seedSampleData(int choice, Integer hours, Integer minutes) {
        // Current local time with the chosen hour and minute and the seconds cleared; it is saved
        // as a setting and reused as the time of day for the assignment reminders below.
        LocalTime eventsNotificationTime = new LocalTime()
                .withHourOfDay(hours)
                .withMinuteOfHour(minutes)
                .withSecondOfMinute(0);
        settingsManager.saveSetting("event_notifications_time", eventsNotificationTime.toString(DateFormats.time24Format));

        // The choice from the settings slide is passed shifted by one, so a choice of 0 is stored
        // as 1; the returned id becomes the active schedule at the end.
        int scheduleId = timetableRepository.createTimetable(SchedulerDatabaseHelper.defaultScheduleName, choice + 1, true);
        // Only the second and fourth class ids are kept, because the sample events refer to just
        // those two classes.
        int fourthClassId;
        int secondClassId;

        ClassRecord cls;
        cls = new ClassRecord(scheduleId, getString(R.string.prefill_class_1_title), getString(R.string.prefill_class_1_teacher), 3, 201, getString(R.string.prefill_class_note));
        scheduleRepository.save(cls);
        cls = new ClassRecord(scheduleId, getString(R.string.prefill_class_2_title), getString(R.string.prefill_class_2_teacher), 5, 309, getString(R.string.prefill_class_note));
        secondClassId = scheduleRepository.save(cls);
        cls = new ClassRecord(scheduleId, getString(R.string.prefill_class_3_title), getString(R.string.prefill_class_3_teacher), 4, 301, getString(R.string.prefill_class_note));
        scheduleRepository.save(cls);
        cls = new ClassRecord(scheduleId, getString(R.string.prefill_class_4_title), getString(R.string.prefill_class_4_teacher), 2, 110, getString(R.string.prefill_class_note));
        fourthClassId = scheduleRepository.save(cls);
        cls = new ClassRecord(scheduleId, getString(R.string.prefill_class_5_title), getString(R.string.prefill_class_5_teacher), 11, 404, getString(R.string.prefill_class_note));
        scheduleRepository.save(cls);

        // Event with fields
        Event event;
        // Event dates are relative to today: the first task is due in 3 days at 11:30, the second
        // was due 3 days ago at 13:00, the exam is in 6 days at 14:00 and the fourth event is
        // tomorrow at 19:30.
        event = new Event(-1, getString(R.string.prefill_event_1_title), Event.TYPE_TASK, DateTime.now().plusDays(3).withTime(11, 30, 0, 0), DateTime.now());
        int assignmentId1 = eventRepository.saveEvent(event);
        event = new Event(-1, getString(R.string.prefill_event_2_title), Event.TYPE_TASK, DateTime.now().minusDays(3).withTime(13, 0, 0, 0), DateTime.now());
        int assignmentId2 = eventRepository.saveEvent(event);
        event = new Event(-1, getString(R.string.prefill_event_3_title), Event.TYPE_EXAM, DateTime.now().plusDays(6).withTime(14, 0, 0, 0), DateTime.now());
        int examId = eventRepository.saveEvent(event);
        event = new Event(-1, getString(R.string.prefill_event_4_title), 4, DateTime.now().plusDays(1).withTime(19, 30, 0, 0), DateTime.now());
        int miscEventId = eventRepository.saveEvent(event);

        Field eventField;
        // Subject fields hold a class id as text with type Field.TYPE_CLASS, which links this task
        // to the fourth sample class.
        eventField = new Field(-1, assignmentId1, getString(R.string.event_field_subject), String.valueOf(fourthClassId), Field.TYPE_CLASS, DateTime.now(), false);
        eventRepository.saveField(eventField);
        eventField = new Field(-1, assignmentId1, getString(R.string.prefill_event_1_field_1_title), getString(R.string.prefill_event_1_field_1_value), 0, DateTime.now(), false);
        eventRepository.saveField(eventField);
        eventField = new Field(-1, assignmentId1, getString(R.string.prefill_event_1_field_2_title), getString(R.string.prefill_event_1_field_2_value), 0, DateTime.now(), false);
        eventRepository.saveField(eventField);
        eventField = new Field(-1, assignmentId1, getString(R.string.prefill_event_1_field_3_title), getString(R.string.prefill_event_1_field_3_value), 0, DateTime.now(), false);
        eventRepository.saveField(eventField);
        eventField = new Field(-1, assignmentId1, getString(R.string.prefill_event_1_field_4_title), getString(R.string.prefill_event_1_field_4_value), 0, DateTime.now(), false);
        eventRepository.saveField(eventField);
        eventField = new Field(-1, assignmentId1, getString(R.string.prefill_event_1_field_5_title), getString(R.string.prefill_event_1_field_5_value), 6, DateTime.now(), false);
        eventRepository.saveField(eventField);
        eventField = new Field(-1, assignmentId1, getString(R.string.prefill_event_1_field_6_title), getString(R.string.prefill_event_1_field_6_value), 6, DateTime.now(), false);
        eventRepository.saveField(eventField);
        eventField = new Field(-1, assignmentId1, getString(R.string.prefill_event_1_field_7_title), getString(R.string.prefill_event_1_field_7_value), 6, DateTime.now(), false);
        eventRepository.saveField(eventField);
        eventField = new Field(-1, assignmentId1, getString(R.string.prefill_event_1_field_8_title), getString(R.string.prefill_event_1_field_8_value), 6, DateTime.now(), false);
        eventRepository.saveField(eventField);
        eventField = new Field(-1, assignmentId1, getString(R.string.prefill_event_1_field_9_title), getString(R.string.prefill_event_1_field_9_value), 4, DateTime.now(), false);
        eventRepository.saveField(eventField);
        eventField = new Field(-1, assignmentId1, getString(R.string.prefill_event_1_field_10_title), getString(R.string.prefill_event_1_field_10_value), 0, DateTime.now(), false);
        eventRepository.saveField(eventField);

        // The past task is linked to the second sample class.
        eventField = new Field(-1, assignmentId2, getString(R.string.event_field_subject), String.valueOf(secondClassId), Field.TYPE_CLASS, DateTime.now(), false);
        eventRepository.saveField(eventField);
        eventField = new Field(-1, assignmentId2, getString(R.string.prefill_event_2_field_1_title), getString(R.string.prefill_event_2_field_1_value), 0, DateTime.now(), false);
        eventRepository.saveField(eventField);

        // The exam shares the fourth class with the first task; its test time is stored as text in
        // the same 24-hour format as the notification setting.
        eventField = new Field(-1, examId, getString(R.string.event_field_subject), String.valueOf(fourthClassId), Field.TYPE_CLASS, DateTime.now(), false);
        eventRepository.saveField(eventField);
        eventField = new Field(-1, examId, getString(R.string.event_field_test_time), new LocalTime(8, 30, 0, 0).toString(DateFormats.time24Format), 3, DateTime.now(), false);
        eventRepository.saveField(eventField);
        eventField = new Field(-1, examId, getString(R.string.event_field_roll), "B12964", 0, DateTime.now(), false);
        eventRepository.saveField(eventField);

        eventField = new Field(-1, miscEventId, getString(R.string.prefill_event_4_field_1_title), getString(R.string.prefill_event_4_field_1_value), 0, DateTime.now(), false);
        eventRepository.saveField(eventField);
        eventField = new Field(-1, miscEventId, getString(R.string.prefill_event_4_field_2_title), getString(R.string.prefill_event_4_field_2_value), 0, DateTime.now(), false);
        eventRepository.saveField(eventField);


        // Schedule Pre-filled events notifications
        Notification2 notification;
        // Traced from the dates above: the first task gets reminders 2 days and 1 day from now at
        // the user's chosen time, which is one and two days before its due date.
        notification = new Notification2(-1, 2, DateTime.now().plusDays(2).withTime(eventsNotificationTime), assignmentId1, null, true);
        notificationScheduler.saveNotification(notification);
        notification = new Notification2(-1, 2, DateTime.now().plusDays(1).withTime(eventsNotificationTime), assignmentId1, null, true);
        notificationScheduler.saveNotification(notification);
        // The past task's reminder lies 4 days back, a day before its due date, and is the only
        // one saved with false as the last argument.
        notification = new Notification2(-1, 2, DateTime.now().minusDays(4).withTime(eventsNotificationTime), assignmentId2, null, false);
        notificationScheduler.saveNotification(notification);
        // The exam reminder is set 15 minutes before its 14:00 start, and the fourth event's
        // reminder matches its own 19:30 time.
        notification = new Notification2(-1, 2, DateTime.now().plusDays(6).withTime(13, 45, 0, 0), examId, null, true);
        notificationScheduler.saveNotification(notification);
        notification = new Notification2(-1, 1, DateTime.now().plusDays(1).withTime(19, 30, 0, 0), miscEventId, null, true);
        notificationScheduler.saveNotification(notification);


        // Written after all inserts, so if an earlier step throws, isFirstLaunch keeps its
        // previous value; the new timetable becomes active, starting at week 0.
        settingsManager.saveSetting("active_schedule_id", Integer.toString(scheduleId));
        settingsManager.saveSetting("active_week_number", Integer.toString(0));
        settingsManager.saveSetting("isFirstLaunch", "0");

    }

    /**
     * Parameters are passed as choice, hour, minute; the Long result is not used.
     */
    private class SetupTask extends AsyncTask<Integer, Integer, Long> {

        @Override
        protected Long doInBackground(Integer... options) {
            // Only the first three varargs are read, and execute is called with exactly three
            // values.
            seedSampleData(options[0], options[1], options[2]);
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Runs on the main thread after seeding, so MainActivity starts with the sample data
            // already stored; finish removes onboarding from the back stack.
            Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(mainActivityIntent);
            Toast.makeText(getApplicationContext(), R.string.intro_complete_message, Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        protected void onPreExecute() {
            // Puts the settings slide into its loading state before the background seeding begins.
            welcomeSettingFragment.setLoading(true);
        }
    }
}
