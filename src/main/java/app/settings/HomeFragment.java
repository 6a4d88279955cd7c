/*
 * Builds the home screen for the active timetable: a schedule picker, a week picker, six day
 * buttons, a card of current and upcoming slots, and an optional native ad. loadDayState turns
 * SettingsManager's active schedule and week into dayState. refreshSlots then splits that day's
 * slots into activeSlots and recessSlots, and the two bind methods turn these into views with live
 * countdowns. The countdowns run on the shared TickTimer: each bind method registers one listener
 * per slot view and removes its previous ones, onResume starts ticking and onPause stops it.
 * Within this class, refreshHome first runs only once BillingManager reports ready, through
 * postAdRefresh and refreshAdState, which also decide whether the ad shows.
 */
package app.settings;

import app.billing.BillingManager;
import app.model.Schedule;
import app.model.Timetable2;
import app.model.TimetableSlot;
import app.prefs.ScheduleRepository;
import app.prefs.SettingsManager;
import app.prefs.TimetableRepository;
import app.scheduler.SchedulerEngine;
import app.scheduler.TickTimer;
import app.ads.AdLoader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zalririx.app.scheduler.Activities.SettingsActivity;
import com.zalririx.app.scheduler.Activities.Timetable;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.Recievers.ScheduleNotificationServiceStartReceiver;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;

public class HomeFragment extends Fragment {

    SettingsManager settingsStore;
    TimetableRepository scheduleDao;
    ScheduleRepository slotDao;
    BillingManager billingManager;
    AdLoader adLoader;

    /**
     * Slots in progress and slots still to start, filled by refreshSlots; both lists are cleared
     * and refilled on each call.
     */
    List<TimetableSlot> activeSlots = new ArrayList<>();
    List<TimetableSlot> recessSlots = new ArrayList<>();
    /**
     * Tick listeners registered by bindActiveSlots and bindRecessSlots, kept so the next bind can
     * unregister them before adding new ones and views that were removed stop being updated.
     */
    List<TickTimer.TickListener> activeSlotsTickers = new ArrayList<>();
    List<TickTimer.TickListener> recessSlotsTickers = new ArrayList<>();
    /**
     * Timetable for the active schedule and week, loaded by loadDayState; refreshSlots reads its
     * slots and its enabled flag.
     */
    private Timetable2 dayState;

    GridLayout dayButtons;
    RelativeLayout todayCard;
    RelativeLayout gridButton;
    RelativeLayout onBreakLayout;
    TextView todayDate;
    LinearLayout slotsContainer;
    Spinner scheduleSpinner;
    RadioGroup weekSelector;
    FrameLayout adContainer;
    ImageView settingsButton;

    public HomeFragment() {
    }

    /**
     * Hours appear only when at least one hour remains. Example: 1 h 5 min 3 s gives "01:05:03",
     * while 4 min 9 s gives "04:09".
     */
    private String formatCountdown(Period timePeriod) {
        if(timePeriod.toStandardSeconds().getSeconds() >= 3600) {
            return String.format("%02d:%02d:%02d", timePeriod.getHours(), timePeriod.getMinutes(), timePeriod.getSeconds());
        }else {
            return String.format("%02d:%02d", timePeriod.getMinutes(), timePeriod.getSeconds());
        }
    }

    /**
     * The 150-minute threshold is strict, the hour and minute ones are not. Example: exactly 150
     * minutes gives "2h 30m", while 151 minutes gives "2 hours", with minutes dropped; exactly one
     * hour gives "1h 0m" and exactly one minute "1 mins".
     */
    private String formatDuration(Period duration) {
        int durationInSeconds = duration.toStandardSeconds().getSeconds();
        if(durationInSeconds > 150*60){
            return String.format("%d hours", duration.getHours());
        } else if(durationInSeconds >= 60*60) {
            return String.format("%dh %dm", duration.getHours(), duration.getMinutes());
        } else if(durationInSeconds >= 60) {
            return String.format("%d mins", duration.getMinutes());
        } else {
            // Under a minute only the seconds field is shown; for example, 42 seconds gives "42
            // secs".
            return String.format("%d secs", duration.getSeconds());
        }
    }

    /**
     * Creates BillingManager only once; both its setup and its state-change callbacks go through
     * postAdRefresh. If the manager already exists and is ready, the refresh is posted directly.
     */
    private void setupBillingManager() {
        if (billingManager == null) {
            billingManager = new BillingManager(getActivity(), new BillingManager.Callback() {
                @Override
                public void onSetupFinished() {
                    postAdRefresh();
                }

                @Override
                public void onStateChanged() {
                    postAdRefresh();
                }
            });
        } else if (billingManager.isReady()) {
            postAdRefresh();
        }
    }

    private void refreshAdState() {
        // Nothing happens until billing is ready. The ad is shown while the ledger is not ready,
        // and refreshHome then rebuilds the selectors and slot views.
        if (billingManager.isReady()) {
            boolean isAdDirty = !billingManager.getLedger().isReady();
            showAd(isAdDirty);
            refreshHome();
        }
    }

    private void showAd(boolean showAd) {
        if (showAd) {
            boolean isNativeLoaded = false;
            adContainer.setVisibility(View.VISIBLE);

            // The loader is given onAdLoaded, which calls showAd(true) again; if the returned ad
            // is null, the container is hidden for now.
            NativeAd nativeAd = adLoader.loadNativeAd("YOUR_HOME_NATIVE_AD_UNIT_ID", this::onAdLoaded, 5);
            Activity context = getActivity();

            // The view is filled only while the fragment is visible and attached; earlier content
            // in the container is replaced, not stacked.
            if (getUserVisibleHint() && nativeAd != null && context != null && isAdded()) {
                isNativeLoaded = true;
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.template_adview_native, null);
                adLoader.populateAdView(nativeAd, adView);
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }

            if (!isNativeLoaded)
                adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void postAdRefresh() {
        Activity activity = getActivity();
        if (activity != null)
        {
            // refreshAdState touches views, so it is run on the UI thread; if the fragment has no
            // activity, the refresh is dropped.
            activity.runOnUiThread(() -> {
                refreshAdState();
            });
        }
    }

    public void loadDayState() {
        // Both values are read from the current settings on each call, so choices saved by the
        // selectors take effect the next time this runs.
        int activeScheduleId = this.settingsStore.getSettings().activeScheduleId;
        int activeWeekNo = this.settingsStore.getSettings().activeWeekNumber;
        this.dayState = this.scheduleDao.loadDay(activeScheduleId, activeWeekNo);
    }

    public void refreshHome() {
        // Order matters: dayState must be reloaded before refreshSlots reads it, and
        // bindActiveSlots clears the container and sets visibility before bindRecessSlots appends
        // to it. The bind calls run even when refreshSlots found no change, so the views match the
        // lists after every refreshHome.
        this.loadDayState();
        this.setupScheduleSelector();
        this.refreshSlots();
        this.bindActiveSlots();
        this.bindRecessSlots();

        // Six day buttons are enabled from the first six flags of the active schedule, so the
        // array must hold at least six entries and dayButtons must have six Button children.
        boolean[] dayStatuses = scheduleDao.getDayFlags(settingsStore.getSettings().activeScheduleId);
        for (int i = 0; i < 6; i++)
            ((Button) dayButtons.getChildAt(i)).setEnabled(dayStatuses[i]);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ask to inflate menu
        setHasOptionsMenu(true);

        // Repositories are created and the day is loaded here, before any view exists, so later
        // view code can read dayState.
        settingsStore = new SettingsManager(getContext());
        scheduleDao = new TimetableRepository(getContext());
        slotDao = new ScheduleRepository(getContext());
        adLoader = AdLoader.getInstance(getContext());
        loadDayState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu, so only the home menu is shown.
        menu.clear();

        inflater.inflate(R.menu.home_fragment_menu, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        dayButtons = rootView.findViewById(R.id.homeFragment_dayButtons);
        todayCard = rootView.findViewById(R.id.homeFragment_today);
        gridButton = rootView.findViewById(R.id.homeFragment_grid_btn);
        onBreakLayout = rootView.findViewById(R.id.homeFragment_noSlots_layout);
        todayDate = rootView.findViewById(R.id.homeFragment_today_date);
        slotsContainer = rootView.findViewById(R.id.homeFragment_activeSlotsContainer);
        scheduleSpinner = rootView.findViewById(R.id.homeFragment_scheduleSelector_spinner);
        settingsButton = rootView.findViewById(R.id.homeFragment_scheduleSelector_settings);
        weekSelector = rootView.findViewById(R.id.homeFragment_weekSelector_radioGroup);
        adContainer = rootView.findViewById(R.id.homeFragment_adContainer);

        Toolbar toolbar = rootView.findViewById(R.id.homeFragment_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        slotsContainer.setClipToOutline(true);

        // Getting today's Date
        DateTime today = DateTime.now();
        // Formatted with the default locale's full date style, once, when the view is created.
        String dateString = today.toString(DateTimeFormat.fullDate());
        todayDate.setText(dateString);

        todayCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextTimetableActivity = new Intent(getContext(), Timetable.class);
                startActivity(nextTimetableActivity);
                // billingManager is created at the end of onCreateView, before any click can
                // arrive; the interstitial is shown only while the ledger is not ready, the same
                // condition that shows the native ad.
                if (!billingManager.getLedger().isReady())
                    showInterstitial();
                settingsStore.recordMinorConversion();
            }
        });
        gridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchedulerEngine.openTimetableGrid(getContext());
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent scheduleManagerIntent = new Intent(getContext(), SettingsActivity.class);
                scheduleManagerIntent.putExtra(SettingsActivity.EXTRA_LAUNCH_SCREEN, SettingsActivity.SCREEN_TIMETABLES);
                startActivity(scheduleManagerIntent);
            }
        });
        // Each button carries its own index, 0 to 5, as the day; schedule and week are read when
        // it is clicked, so they follow the latest selector change.
        for (int i = 0; i < 6; i++) {
            final int day = i;
            ((Button)dayButtons.getChildAt(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent schedulePageIntent = new Intent(getContext(), Timetable.class);
                    schedulePageIntent.putExtra("activity.timetable.DayNo", day);
                    schedulePageIntent.putExtra("activity.timetable.scheduleId", settingsStore.getSettings().activeScheduleId);
                    schedulePageIntent.putExtra("activity.timetable.weekNo", settingsStore.getSettings().activeWeekNumber);
                    settingsStore.recordMinorConversion();
                    startActivity(schedulePageIntent);
                }
            });
        }

        // Set up last, after every view field is assigned, since its callbacks lead to
        // refreshHome, which uses them.
        setupBillingManager();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_home_settings) {
            Intent settingsIntent = new Intent(getContext(), SettingsActivity.class);
            startActivity(settingsIntent);

        }
        // True is returned for every item, handled or not.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        TickTimer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners init
        TickTimer.startTicking(1000);

        // The second-of-minute check limits refreshSlots to ticks that fall in the first second of
        // a minute.
        TickTimer.addListener(new TickTimer.TickListener() {
            @Override
            public void tick() {
                // Refresh Active Slots List every minute
                if (LocalTime.now().getSecondOfMinute() == 0) {
                    refreshSlots();
                }
            }
        });

        // On return to the screen, ad state and home content are refreshed again if billing is
        // already ready; otherwise the callbacks set up in setupBillingManager lead there.
        if (billingManager != null && billingManager.isReady()) {
            postAdRefresh();
        }

        // The fade-in layout animation starts each slot row 0.3 of the animation's duration after
        // the one before, in child order.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.list_element_fade_in_up);
        LayoutAnimationController controller = new LayoutAnimationController(anim, 0.3f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        slotsContainer.setLayoutAnimation(controller);
    }

    public void bindActiveSlots() {
        // Cleanup Previous Tick Listeners
        for (TickTimer.TickListener listener : activeSlotsTickers) {
            TickTimer.removeListener(listener);
        }
        activeSlotsTickers.clear();

        // View Refresh
        this.onBreakLayout.setVisibility(((activeSlots.size() == 0 && recessSlots.size() == 0) ? View.VISIBLE : View.GONE));
        // The empty-day layout shows only when both lists are empty, and the container is hidden
        // in exactly that case; removing all views here also clears the recess rows that
        // bindRecessSlots appended earlier.
        this.slotsContainer.setVisibility(((activeSlots.size() == 0 && recessSlots.size() == 0) ? View.GONE : View.VISIBLE));
        slotsContainer.removeAllViews();

        for (final TimetableSlot slot : activeSlots) {
            final LinearLayout slotView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.template_item_homefragment_active_slot, slotsContainer, false);
            final View timebarView = (slotView.findViewById(R.id.activeSlot_timebar));
            final TextView slotName = slotView.findViewById(R.id.activeSlot_name);
            final TextView slotTeacher = slotView.findViewById(R.id.activeSlot_bottom_text);
            final TextView slotTime = slotView.findViewById(R.id.activeSlot_time);
            // Type 0 is a class slot with name, teacher and an optional room suffix; any other
            // type shows the recess text in the primary colour and hides the bottom line.
            if (slot.type == 0) {
                slotName.setText(slot.classInfo.name);
                String roomText = ((slot.room == null || slot.room.isEmpty())? "" : ("  •  " + slot.room));
                slotTeacher.setText(String.format("%s%s", slot.classInfo.teacher, roomText));
            }else {
                slotName.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                slotName.setText(R.string.schedule_recess_text);
                slotTeacher.setVisibility(View.GONE);
            }

            // Setup LiveBinding to give life to the views
            final Period endPeriod = new Period(LocalTime.now(), slot.endTime);
            slotTime.setText(formatCountdown(endPeriod));
            // The time bar fills by elapsed fraction, with duration taken in minutes. Example: a
            // 50-minute slot with 10 minutes left gives 600/3000 = 0.2, so the scale is 0.8. The
            // float cast keeps the division from truncating to zero.
            timebarView.setScaleX(1.0f - ((float)endPeriod.toStandardSeconds().getSeconds()/(slot.duration*60)));

            TickTimer.TickListener tickListener = new TickTimer.TickListener() {
                @Override
                public void tick() {
                    final Period endPeriod = new Period(LocalTime.now(), slot.endTime);
                    slotTime.setText(formatCountdown(endPeriod));
                    timebarView.setScaleX(1.0f - ((float)endPeriod.toStandardSeconds().getSeconds()/(slot.duration*60)));
                }
            };
            TickTimer.addListener(tickListener);
            // Tracked so the next bindActiveSlots unregisters it.
            activeSlotsTickers.add(tickListener);
            // View Ready! Insert it.
            slotsContainer.addView(slotView);
        }
    }

    public void setupScheduleSelector() {
        // Get list of Timetables
        final List<Schedule> all = scheduleDao.getTimetables();
        List<String> namesList = new ArrayList<>();
        // Stays 0 when no schedule matches the active id, so the first schedule is selected in
        // that case.
        int activeScheduleIndex = 0;
        for (int i = 0; i < all.size(); i++) {
            final Schedule schedule = all.get(i);
            namesList.add(schedule.name);
            if (schedule.id == this.settingsStore.getSettings().activeScheduleId)
                activeScheduleIndex = i;
        }
        // Set by a touch and checked in onItemSelected, so selections the spinner fires on its own
        // after setAdapter or setSelection save nothing and send no broadcast; each call makes a
        // fresh flag.
        final boolean[] wasScheduleUserSelected = {false};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, namesList);
        this.scheduleSpinner.setAdapter(adapter);
        this.scheduleSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                wasScheduleUserSelected[0] = true;
                return false;
            }
        });
        this.scheduleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (wasScheduleUserSelected[0]) {
                    final Schedule selectedSchedule = all.get(i);
                    // A newly picked schedule always starts at week 0. The flag is cleared before
                    // refreshHome, which rebuilds this selector, and the force-restart action is
                    // then sent to ScheduleNotificationServiceStartReceiver.
                    settingsStore.saveSetting("active_schedule_id", Integer.toString(selectedSchedule.id));
                    wasScheduleUserSelected[0] = false;
                    settingsStore.saveSetting("active_week_number", "0");
                    refreshHome();

                    Intent activityIntent = new Intent(getContext(), ScheduleNotificationServiceStartReceiver.class);
                    activityIntent.setAction("ACTION_FORCE_RESTART_SERVICE");
                    getContext().sendBroadcast(activityIntent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        this.scheduleSpinner.setSelection(activeScheduleIndex);

        // Making Weeks Selector
        this.weekSelector.removeAllViews();
        // Adds one radio button per week of the selected schedule; this needs a non-empty schedule
        // list, and the saved week number must be below the week count for the check after the
        // loop.
        for (int i = 0; i < all.get(activeScheduleIndex).weeks; i++) {
            final RadioButton weekSwitcher = new RadioButton(new ContextThemeWrapper(getContext(), R.style.HomeFragment_radioButton), null, 0);
            weekSwitcher.setText("Week " + (i + 1));
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
            );
            // Margins are in pixels, and weight 1 shares the group's spare width evenly among the
            // buttons.
            params.setMargins(5, 0, 5, 5);
            params.weight = 1;
            weekSwitcher.setLayoutParams(params);
            weekSelector.addView(weekSwitcher);
            weekSwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked button's index is found by matching ids; the buttons get no
                    // explicit id, so this relies on RadioGroup giving one to each child it
                    // receives.
                    for (int i = 0; i < weekSelector.getChildCount(); i++) {
                        if (((weekSelector.getChildAt(i)).getId() == view.getId())) {
                            settingsStore.saveSetting("active_week_number", Integer.toString(i));
                            refreshHome();// Update the entire layout to new week.

                            Intent activityIntent = new Intent(getContext(), ScheduleNotificationServiceStartReceiver.class);
                            activityIntent.setAction("ACTION_FORCE_RESTART_SERVICE");
                            getContext().sendBroadcast(activityIntent);
                        }
                    }
                }
            });
        }
        // Default week number saved
        this.weekSelector.check(this.weekSelector.getChildAt(settingsStore.getSettings().activeWeekNumber).getId());

        // Visibility Checking
        this.weekSelector.setVisibility((all.get(activeScheduleIndex).weeks == 1) ? View.GONE : View.VISIBLE);
    }

    public void bindRecessSlots() {
        // Cleanup Previous Tick Listeners
        for (TickTimer.TickListener listener : recessSlotsTickers) {
            TickTimer.removeListener(listener);
        }
        recessSlotsTickers.clear();

        // View Refresh
        for (final TimetableSlot slot : recessSlots) {
            final LinearLayout slotView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.template_item_homefragment_active_slot, slotsContainer, false);
            final View timebarView = (slotView.findViewById(R.id.activeSlot_timebar));
            final TextView name = slotView.findViewById(R.id.activeSlot_name);
            final TextView slotTeacher = slotView.findViewById(R.id.activeSlot_bottom_text);
            final TextView slotTime = slotView.findViewById(R.id.activeSlot_time);
            if (slot.type == 0) {
                name.setText(slot.classInfo.name);
                String roomText = ((slot.room == null || slot.room.isEmpty())? "" : ("  •  " + slot.room));
                slotTeacher.setText(String.format("%s%s", slot.classInfo.teacher, roomText));
            } else {
                name.setText(R.string.schedule_recess_text);
                slotTeacher.setVisibility(View.GONE);
            }
            // Rows of every type are recoloured with surface_lv4 and lose the time bar, which sets
            // them apart from running slots.
            name.setTextColor(ContextCompat.getColor(getContext(), R.color.surface_lv4));
            timebarView.setVisibility(View.GONE);

            // Setup LiveBinding to give life to the views
            final Period startPeriod = new Period(LocalTime.now(), slot.startTime);
            // Example: a slot starting in 1 h 20 min shows "Starting in 1h 20m"; under a minute it
            // counts seconds.
            slotTime.setText("Starting in " + formatDuration(startPeriod));

            TickTimer.TickListener tickListener = new TickTimer.TickListener() {
                @Override
                public void tick() {
                    final Period startPeriod = new Period(LocalTime.now(), slot.startTime);
                    slotTime.setText("Starting in " + formatDuration(startPeriod));
                }
            };
            TickTimer.addListener(tickListener);
            // Tracked so the next bindRecessSlots unregisters it.
            recessSlotsTickers.add(tickListener);
            // View Ready! Insert it.
            slotsContainer.addView(slotView);
        }
    }

    public void refreshSlots() {
        // Clear previous Records
        int oldActiveHashcode = activeSlots.hashCode();
        int oldRecessHashcode = recessSlots.hashCode();
        activeSlots.clear();
        recessSlots.clear();

        List<TimetableSlot> timeline = this.dayState.slots;
        // On a disabled day both lists stay empty and nothing is rebound here; the bind calls in
        // refreshHome then show the empty-day layout.
        if (!this.dayState.enabled) {
            return;
        }

        activeSlots.addAll(this.scheduleDao.getCurrentTasks(timeline));
        recessSlots.addAll(this.scheduleDao.getUpcomingTasks(timeline));

        if (oldActiveHashcode != activeSlots.hashCode() || oldRecessHashcode != recessSlots.hashCode()) {
            bindActiveSlots();
            bindRecessSlots();
        }
    }

    // Callbacks
    private void onAdLoaded(NativeAd nativeAd) {
        // Runs showAd again so a native ad that has finished loading can now be placed.
        showAd(true);
    }

    // Interstitial Ad
    private void showInterstitial(){
        adLoader.showInterstitial("YOUR_INTERSTITIAL_AD_UNIT_ID", getActivity());
    }
}
