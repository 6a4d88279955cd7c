/*
 * Shows one event or task in detail: a header, its fields, its reminders and, for tasks, a status
 * row with done and cancel buttons. onResume reloads the event, its reminders and recurrences
 * whenever the screen comes back, optionally moves the date to a chosen occurrence, then rebuilds
 * the sections from that state. The fields event, notifications and recurrences are shared by the
 * rebuild methods and by the two reminder listeners, so those methods rely on onResume having run.
 * Status changes are saved through eventRepository, redraw the status row and buttons, and refresh
 * the week widget when the event date is near today. A banner ad is shown or hidden from
 * BillingManager callbacks.
 */
package com.zalririx.app.scheduler.Activities;

import app.model.BackupData;
import app.model.Event;
import app.model.Field;
import app.model.Notification2;
import app.model.Recurrence;
import app.model.Schedule;
import app.model.TaskStatus;

import app.prefs.EventRepository;
import app.prefs.NotificationScheduler;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;

import app.billing.BillingManager;

import app.dataexchange.DataExchangeSheet;

import app.scheduler.DateFormats;
import app.scheduler.RepeatDescriber;
import app.scheduler.ReviewPrompter;

import app.scheduler2.AnalyticsLogger;

import widgets.WidgetRefresher;

import app.ads.AdLoader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.ViewWidgets.EventFieldView;
import com.zalririx.app.scheduler.Widgets.WeekEventsWidget.WeekEventsWidgetProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class viewEventActivity2 extends AppCompatActivity {

    EventRepository eventRepository;
    SettingsManager settingsManager;
    NotificationScheduler notificationScheduler;
    AdLoader adLoader;
    AdView bannerAd;
    BillingManager billingManager;

    /**
     * Loaded fresh in onResume; the rebuild methods and both reminder listeners read it, so none
     * of them may run before the first onResume.
     */
    Event event;
    /**
     * Read from the EVENT_ID extra; -1 means no ID was passed and makes onCreate finish the
     * activity.
     */
    int eventId = -1;
    /**
     * The event's reminders, reloaded in onResume; the reminder listeners change and shrink this
     * same list.
     */
    List<Notification2> notifications;
    /**
     * Stays empty for non-recurring events, so addRecurrenceViews then adds no rows.
     */
    List<Recurrence> recurrences = new ArrayList<>();
    /**
     * Placeholder shown when there are no reminders; rebuildReminderViews saves it from the layout
     * before clearing the container so it can be put back later.
     */
    TextView emptyReminderView;

    /**
     * Does nothing until billing is ready; when the ad is shown, the banner is loaded again
     * through AdLoader on each call.
     */
    private void setAdVisibility(boolean isVisible) {
        if (billingManager.isReady()) {
            bannerAd = findViewById(R.id.viewEventActivity_bannerAd);
            bannerAd.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (isVisible) {
                adLoader.loadBanner(bannerAd);
            }
        }
    }

    /**
     * Plays a one-shot waveform: each array lists off and on times in milliseconds, starting with
     * a delay, and -1 means no repeat. Type 0 is the short undo buzz, 1 the done pattern and 3 the
     * cancel pattern; any other type keeps the single zero entry.
     */
    private void vibrate(int type) {
        long[] pattern = {0};
        switch (type) {
            case 0:
                pattern = new long[]{0, 50, 100, 50};
                break;
            case 1:
                pattern = new long[]{0, 500, 120, 100, 50, 100, 0};
                break;
            case 3:
                pattern = new long[]{0, 200, 200, 200, 200, 800};
                break;
        }
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists from API 26; older releases take the raw pattern directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } else {
            v.vibrate(pattern, -1);
        }
    }

    /**
     * Applies the same enabled state to each reminder through the scheduler, then redraws the list
     * from the updated objects.
     */
    private void setRemindersEnabled(boolean isEnabled) {
        for (Notification2 notification : notifications) {
            notificationScheduler.setEnabled(isEnabled, notification);
        }
        rebuildReminderViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventId = getIntent().getIntExtra("EVENT_ID", -1);
        if (eventId < 0) {
            finish();
        }

        // Transparent status bar
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_view_event2);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Joda needs its Android time-zone data initialised before any DateTime is built. The
        // default zone is set to the device zone so that now(), local dates and header formatting
        // all use it.
        JodaTimeAndroid.init(this);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));

        eventRepository = new EventRepository(this);
        settingsManager = new SettingsManager(this);
        notificationScheduler = new NotificationScheduler(this);
        adLoader = AdLoader.getInstance(this);

        // For warning message opening settings
        findViewById(R.id.viewEventActivity_reminderSettingsWarning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens settings straight at the notifications screen, which the warning points to
                // when event notifications are off.
                Intent intent = new Intent(viewEventActivity2.this, SettingsActivity.class);
                intent.putExtra(SettingsActivity.EXTRA_LAUNCH_SCREEN, SettingsActivity.SCREEN_NOTIFICATIONS);
                startActivity(intent);
            }
        });

        // Init Billing Manager for banner ad
        billingManager = new BillingManager(this, new BillingManager.Callback() {
            @Override
            public void onSetupFinished() {
                // The ad is shown while the ledger is not ready and hidden once it is; both
                // callbacks apply the same rule.
                updateAdVisibility(!billingManager.getLedger().isReady());
            }

            @Override
            public void onStateChanged() {
                updateAdVisibility(!billingManager.getLedger().isReady());
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_event_activity2, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.event_edit_button:
                // The editor gets only the event ID and loads the event itself; onResume reloads
                // the event when this screen returns, so edits show.
                Intent intent = new Intent(this, CreateEventActivity2.class);
                intent.putExtra("CreateEventActivity.EventId", event.id);
                startActivity(intent);
                break;
            case R.id.event_share_button:
                // The shared bundle holds the event, its fields and its reminders, but not its
                // recurrences.
                BackupData backup = new BackupData();
                backup.addEvent(event);
                backup.addFields(event.fieldList);
                backup.addNotifications(notifications);
                DataExchangeSheet evShareSheet = DataExchangeSheet.newTimetableSheet(this, getString(R.string.dataExchange_event_title), backup);
                evShareSheet.show(getSupportFragmentManager(), "");
                break;
            case R.id.event_delete_button:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.event_delete_confirm);
                if (event.recurring) {
                    builder.setMessage(R.string.event_repeating_delete_warning);
                }
                builder.setNegativeButton(R.string.No, null);
                builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion happens only after Yes; the widget is refreshed when the date
                        // falls in the week window, and then the screen closes.
                        eventRepository.deleteEvent(event);

                        // The window is exclusive at both ends. With today the 10th, minDate is
                        // the 3rd and maxDate the 17th, so events dated the 4th to the 16th
                        // trigger a refresh. The same check repeats after each status change.
                        LocalDate minDate = new LocalDate().minusDays(7);
                        LocalDate maxDate = new LocalDate().plusDays(7);
                        if (event.date.toLocalDate().isAfter(minDate) && event.date.toLocalDate().isBefore(maxDate)) {
                            WidgetRefresher.refresh(viewEventActivity2.this, WeekEventsWidgetProvider.class);
                        }

                        finish();
                        Toast.makeText(viewEventActivity2.this, R.string.event_deleted, Toast.LENGTH_SHORT).show();
                    }
                });
                builder.show();
                break;
        }

        // Returns the superclass result, so items not matched here keep their default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any exception from the lookup closes the screen with a toast and a Crashlytics log
        // entry, and the return stops the code below from reading a missing event.
        try {
            event = eventRepository.getEvent(eventId, true);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Event not found!", Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().log("Event not found for ID: " + eventId);
            finish();
            return;
        }

        // Reminders are loaded before any rebuild, since rebuildReminderViews and the toggle
        // listeners all read this list.
        notifications = notificationScheduler.getAllFor(event.id);
        if (event.recurring) {
            recurrences = eventRepository.getRecurrences(eventId);

            // An ISO date-time extra selects one occurrence. It replaces event.date only when the
            // recurrences are active on that day; otherwise the stored date stays.
            String dateStr = getIntent().getStringExtra("EVENT_OCCURRING_DATE");
            if (dateStr != null) {
                DateTime occurrenceDate = DateFormats.isoDateTimeFormat.parseDateTime(dateStr);
                if (eventRepository.isActiveOn(recurrences, occurrenceDate.toLocalDate())) {
                    event.date = occurrenceDate;
                }
            }
        } else {
            recurrences = new ArrayList<>();
        }
        // Status is looked up per date, so this must follow the occurrence override; a repeating
        // task then shows the status of the chosen occurrence.
        event.status = eventRepository.getTaskStatus(eventId, event.date);

        TextView headerDate = findViewById(R.id.viewEventActivity_headerDate);
        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.toolbar_layout);
        findViewById(R.id.viewEventActivity_headerBackground).setBackgroundColor(ContextCompat.getColor(this, event.getColorRes()));
        toolbarLayout.setTitle(event.title);
        headerDate.setText(event.date.toString(settingsManager.getSettings().use12HourTime ? "EEEE, dd MMMM yyyy  -  hh:mm a" : "EEEE, dd MMMM yyyy  -  HH:mm"));

        // Order matters: rebuildFieldViews clears the header container, so the task status row is
        // inserted into it afterwards at the top, and the action buttons depend on the status just
        // loaded.
        rebuildFieldViews();
        rebuildReminderViews();
        // Type 0 is a task
        if (event.type == Event.TYPE_TASK) {
            showTaskStatus(event.status);
        }
        updateActionButtons();
    }

    /**
     * The current status row, kept so showTaskStatus can remove the old one before inserting a
     * fresh one.
     */
    EventFieldView statusView;

    /**
     * Clears the body and header containers and refills them: recurrence rows for tasks, the class
     * field in the header, and all other fields except status in the body. Status fields are
     * skipped because showTaskStatus draws the status separately.
     */
    public void rebuildFieldViews() {
        LinearLayout fieldsContainer = findViewById(R.id.viewEventActivity_fieldsContainer);
        LinearLayout headerFieldsContainer = findViewById(R.id.viewEventActivity_headerFieldsContainer);
        fieldsContainer.removeAllViews();
        headerFieldsContainer.removeAllViews();

        if (event.type == Event.TYPE_TASK) {
            addRecurrenceViews();
        }

        for (Field field : event.fieldList) {
            if (field.type == Field.TYPE_STATUS) {
                continue;
            }
            // Class field is shown in the header
            if (field.type == Field.TYPE_CLASS) {
                // Class fields get no listener. Their title becomes the class name and the
                // schedule name joined by a comma, and it is left as EventFieldView set it when no
                // class record is linked.
                EventFieldView fieldView = new EventFieldView(this, field, null);
                TimetableRepository timetableRepository = new TimetableRepository(this);
                if (field.classRecord != null) {
                    Schedule schedule = timetableRepository.getTimetable(field.classRecord.scheduleId);
                    fieldView.setTitle(field.classRecord.name + ", " + schedule.name);
                }
                headerFieldsContainer.addView(fieldView);
                continue;
            }
            // Body fields share one listener: a checkbox change stores "1" or "0" in the field
            // value and saves it at once.
            fieldsContainer.addView(new EventFieldView(this, field, new EventFieldView.Listener() {
                @Override
                public void onCheckedChange(Boolean isChecked) {
                    field.value = isChecked ? "1" : "0";
                    eventRepository.updateField(field);
                }

                @Override
                public void onLinkClick(String link) {
                    // Ensure the link starts with a lowercase http(s) scheme
                    String url = link;
                    if (!link.toLowerCase().startsWith("http://") && !link.toLowerCase().startsWith("https://")) {
                        url = "http://" + url;
                    } else {
                        url = "http" + url.substring(4, 5).toLowerCase() + url.substring(5);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }

                @Override
                public void onRightIconClick(ImageView view) {

                }
            }));
        }

        // No field to show
        if (fieldsContainer.getChildCount() == 0 && headerFieldsContainer.getChildCount() == 0) {
            // Shown only when neither container got a row; for tasks, recurrence rows in the
            // header also suppress it. Margins are 20dp above and 10dp below, converted with the
            // system density, for example 40px and 20px at density 2.0.
            TextView message = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, (int) (20 * Resources.getSystem().getDisplayMetrics().density), 0, (int) (10 * Resources.getSystem().getDisplayMetrics().density));
            message.setLayoutParams(params);
            message.setTypeface(null, Typeface.ITALIC);
            message.setText(R.string.no_field_message);
            fieldsContainer.addView(message);
        }
    }

    /**
     * Splits recurrences by days: entries with days above zero go into one row and the rest into a
     * second row, so at most two rows are added to the header. For example, days values 0 and 5
     * give one row of each kind.
     */
    public void addRecurrenceViews() {
        LinearLayout recurrencesContainer = findViewById(R.id.viewEventActivity_headerFieldsContainer);
        List<Recurrence> repeating = new ArrayList<>();
        List<Recurrence> once = new ArrayList<>();

        for (Recurrence recurrence : recurrences) {
            if (recurrence.days > 0)
                repeating.add(recurrence);
            else
                once.add(recurrence);
        }

        if (repeating.size() > 0) {
            EventFieldView fieldView = new EventFieldView(this);
            fieldView.setTitle(RepeatDescriber.describeRepeat(this, repeating)).setIconRes(R.drawable.ic_repeat_24);
            recurrencesContainer.addView(fieldView);
        }
        if (once.size() > 0) {
            EventFieldView fieldView = new EventFieldView(this);
            fieldView.setTitle(RepeatDescriber.describeRepeat(this, once)).setIconRes(R.drawable.ic_repeat_24);
            recurrencesContainer.addView(fieldView);
        }
    }

    /**
     * Replaces the status row and inserts the new one at index 0, so it sits above the recurrence
     * and class rows in the header.
     */
    public void showTaskStatus(TaskStatus status) {
        LinearLayout headerFieldsContainer = findViewById(R.id.viewEventActivity_headerFieldsContainer);

        if (statusView != null)
            headerFieldsContainer.removeView(statusView);

        statusView = new EventFieldView(this);

        switch (status.status) {
            case 0: // pending
                statusView.setTitle(getString(R.string.event_task_label_pending))
                        .setText(getString(R.string.since) + " " + status.statusChanged.toString(settingsManager.getSettings().use12HourTime ? DateFormats.dateTimeAmPmFormat : DateFormats.dateTimeFormat));
                // A pending task whose date has already passed is styled as overdue instead of
                // pending.
                if(event.date.isBefore(DateTime.now())) {
                    statusView.setTextColor(R.color.event_status_overdue)
                            .setIconRes(R.drawable.ic_baseline_error_24)
                            .setIconTint(R.color.event_status_overdue);
                }else{
                    statusView.setTextColor(R.color.event_status_pending)
                            .setIconRes(R.drawable.ic_outline_timelapse_24)
                            .setIconTint(R.color.event_status_pending);
                }
                break;
            case 1: // done
                statusView.setTitle(getString(R.string.event_task_label_done))
                        .setText(getString(R.string.on) + " " + status.statusChanged.toString(settingsManager.getSettings().use12HourTime ? DateFormats.dateTimeAmPmFormat : DateFormats.dateTimeFormat))
                        .setTextColor(R.color.event_status_done)
                        .setIconRes(R.drawable.ic_check_circle_black)
                        .setIconTint(R.color.event_status_done);
                break;
            case 3: // cancelled
                statusView.setTitle(getString(R.string.event_task_label_cancelled))
                        .setText(getString(R.string.on) + " " + status.statusChanged.toString(settingsManager.getSettings().use12HourTime ? DateFormats.dateTimeAmPmFormat : DateFormats.dateTimeFormat))
                        .setTextColor(R.color.event_status_cancelled)
                        .setIconRes(R.drawable.ic_round_cancel_24)
                        .setIconTint(R.color.event_status_cancelled);
                break;
        }
        // Any status other than pending gets the undo icon, which is the only control that
        // triggers the listener below.
        if (status.status != 0) {
            statusView.setRightIconRes(R.drawable.ic_baseline_undo_24);
        }
        statusView.setBold(true);
        statusView.setListener(new EventFieldView.Listener() {
            @Override
            public void onCheckedChange(Boolean isChecked) {
            }

            @Override
            public void onLinkClick(String link) {
            }

            @Override
            public void onRightIconClick(ImageView view) {
                // Undo: back to pending
                boolean wasCompleted = event.status.isCompleted();
                event.status.status = 0;
                eventRepository.updateStatus(event.status);
                // Redraws the status row and brings back the done and cancel buttons, which
                // updateActionButtons shows only for pending tasks.
                showTaskStatus(event.status);
                vibrate(0);
                updateActionButtons();

                // Reminders are re-enabled when the undone status was not done, since
                // cancelling turned them all off.
                if (!wasCompleted) {
                    setRemindersEnabled(true);
                    rebuildReminderViews();
                }

                LocalDate minDate = new LocalDate().minusDays(7);
                LocalDate maxDate = new LocalDate().plusDays(7);
                if (event.date.toLocalDate().isAfter(minDate) && event.date.toLocalDate().isBefore(maxDate)) {
                    WidgetRefresher.refresh(viewEventActivity2.this, WeekEventsWidgetProvider.class);
                }

                AnalyticsLogger.getInstance(viewEventActivity2.this).logTaskStatus(event.status);
            }
        });
        headerFieldsContainer.addView(statusView, 0);
    }

    /**
     * Rebuilds one row per reminder from the notifications list. Before clearing, the container's
     * first child is kept as emptyReminderView when it carries a tag, so the placeholder from the
     * layout survives and is re-added whenever the list is empty.
     */
    public void rebuildReminderViews() {
        LinearLayout remindersContainer = findViewById(R.id.viewEventActivity_remindersContainer);

        if (remindersContainer.getChildAt(0).getTag() != null) {
            emptyReminderView = (TextView) remindersContainer.getChildAt(0);
        }

        remindersContainer.removeAllViews();

        // The settings warning appears only when event notifications are off in settings and the
        // event has at least one reminder.
        findViewById(R.id.viewEventActivity_reminderSettingsWarning).setVisibility(
                settingsManager.getSettings().eventNotifications || notifications.size() <= 0 ? View.GONE : View.VISIBLE);

        for (Notification2 notification : notifications) {
            EventFieldView reminder = new EventFieldView(this);

            // The title is the full date and the text is the time in 12- or 24-hour form. Enabled
            // rows are bold with onSurface colours; disabled rows are struck through in
            // surface_lv4, matching ReminderToggleListener's restyling.
            reminder.setTitle(notification.timestamp.toString(DateFormats.fullDateFormat))
                    .setText(notification.timestamp.toString(settingsManager.getSettings().use12HourTime ?
                            DateFormats.time12Format : DateFormats.time24Format))
                    .setRightIconRes(notification.enabled? R.drawable.ic_baseline_toggle_on_24 : R.drawable.ic_outline_toggle_off_24)
                    .setBold(notification.enabled)
                    .setStrikethrough(!notification.enabled)
                    .setIconTint(notification.enabled ? R.color.theme_onSurface : R.color.surface_lv4)
                    .setTextColor(notification.enabled ? R.color.theme_onSurface : R.color.surface_lv4)
                    .setSubtextColor(notification.enabled ? R.color.theme_onSurface_text : R.color.surface_lv4);

            // Type 1 is an alarm
            if (notification.enabled)
                reminder.setIconRes(notification.type == 1 ? R.drawable.ic_outline_alarm_24 : R.drawable.ic_outline_notifications_active_24);
            else
                reminder.setIconRes(notification.type == 1 ? R.drawable.ic_outline_alarm_off_24 : R.drawable.ic_outline_notifications_off_24);

            // The listener holds this row and the container, so a later delete can remove just
            // this row.
            reminder.setListener(new ReminderToggleListener(this, reminder, notification, remindersContainer));
            remindersContainer.addView(reminder);
        }

        // No reminders to show
        if (remindersContainer.getChildCount() == 0) {
            remindersContainer.addView(emptyReminderView);
        }
    }

    /**
     * Shows the done and cancel buttons only for pending tasks and hides the scroller otherwise.
     * Each call resets both buttons to shrunk and clears animations, so no expanded state or
     * earlier exit animation stays on them.
     */
    public void updateActionButtons() {
        ExtendedFloatingActionButton doneBtn = findViewById(R.id.viewEventActivity_doneBtn);
        ExtendedFloatingActionButton cancelBtn = findViewById(R.id.viewEventActivity_cancelBtn);
        LinearLayout buttonsContainer = findViewById(R.id.viewEventActivity_buttonsContainer);
        HorizontalScrollView buttonsScroller = findViewById(R.id.viewEventActivity_buttonsScroller);

        if (event.type != Event.TYPE_TASK || !event.status.isPending()) {
            buttonsScroller.setVisibility(View.GONE);
            return;
        }

        // Animations are loaded anew on each call; exitAnim is the one whose end triggers the
        // status change.
        final Animation expandAnim = AnimationUtils.loadAnimation(this, R.anim.task_button_expand);
        final Animation shrinkAnim = AnimationUtils.loadAnimation(this, R.anim.task_button_shrink);
        final Animation exitAnim = AnimationUtils.loadAnimation(this, R.anim.task_button_exit_bottom);

        if (cancelBtn.isExtended()) {
            cancelBtn.shrink();
        }
        if (doneBtn.isExtended()) {
            doneBtn.shrink();
        }

        buttonsScroller.setVisibility(View.VISIBLE);
        buttonsContainer.clearAnimation();
        cancelBtn.clearAnimation();
        doneBtn.clearAnimation();

        // First tap expands a button, second tap confirms
        doneBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A second tap on the expanded button confirms. The status is written only in
                // onAnimationEnd, after the exit animation finishes, and the listener is attached
                // to the animation just started.
                if (doneBtn.isExtended()) {
                    buttonsContainer.startAnimation(exitAnim);
                    buttonsContainer.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                            vibrate(1);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            buttonsScroller.setVisibility(View.GONE);
                            // Status 1 is done; reminders are left as they are, unlike on cancel.
                            event.status.status = 1;
                            eventRepository.updateStatus(event.status);
                            showTaskStatus(event.status);

                            LocalDate minDate = new LocalDate().minusDays(7);
                            LocalDate maxDate = new LocalDate().plusDays(7);
                            if (event.date.toLocalDate().isAfter(minDate) && event.date.toLocalDate().isBefore(maxDate)) {
                                WidgetRefresher.refresh(viewEventActivity2.this, WeekEventsWidgetProvider.class);
                            }

                            AnalyticsLogger.getInstance(viewEventActivity2.this).logTaskStatus(event.status);
                            ReviewPrompter.promptReviewPeriodically(viewEventActivity2.this, settingsManager.getSettings().majorConversionEvent);
                        }
                    });
                } else {
                    // The first tap expands this button and shrinks the other, so confirming
                    // always takes two taps on the same button.
                    cancelBtn.shrink();
                    doneBtn.extend();
                    cancelBtn.startAnimation(shrinkAnim);
                    doneBtn.startAnimation(expandAnim);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cancelBtn.isExtended()) {
                    buttonsContainer.startAnimation(exitAnim);
                    buttonsContainer.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                            vibrate(3);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            buttonsScroller.setVisibility(View.GONE);
                            // Status 3 is cancelled; all reminders are then turned off, and
                            // ReminderToggleListener refuses to re-enable them while the status
                            // stays 3.
                            event.status.status = 3;
                            eventRepository.updateStatus(event.status);
                            showTaskStatus(event.status);

                            setRemindersEnabled(false);
                            rebuildReminderViews();

                            LocalDate minDate = new LocalDate().minusDays(7);
                            LocalDate maxDate = new LocalDate().plusDays(7);
                            if (event.date.toLocalDate().isAfter(minDate) && event.date.toLocalDate().isBefore(maxDate)) {
                                WidgetRefresher.refresh(viewEventActivity2.this, WeekEventsWidgetProvider.class);
                            }

                            AnalyticsLogger.getInstance(viewEventActivity2.this).logTaskStatus(event.status);
                            ReviewPrompter.promptReviewPeriodically(viewEventActivity2.this, settingsManager.getSettings().majorConversionEvent);
                        }
                    });
                } else {
                    doneBtn.shrink();
                    cancelBtn.extend();
                    doneBtn.startAnimation(shrinkAnim);
                    cancelBtn.startAnimation(expandAnim);
                }
            }
        });

    }

    /**
     * Posts to the UI thread because setAdVisibility touches views; the billing callbacks call
     * this rather than setAdVisibility directly.
     */
    public void updateAdVisibility(boolean isVisible) {
        runOnUiThread(() -> setAdVisibility(isVisible));
    }
}
