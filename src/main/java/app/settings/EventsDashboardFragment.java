/*
 * Bottom sheet that sums up stored events: it counts events through several EventRepository
 * queries, draws the status totals as a donut chart with a completion percentage and labelled
 * counts, and fills text stats for the current month, exams and holidays. Every query runs
 * directly in onCreateView, using the repository that onCreate builds, so onCreate must run first.
 * Layout animations are attached to the two lists, so their rows animate in when first laid out.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalririx.app.scheduler.R;
import com.zalririx.app.scheduler.ViewWidgets.DonutChart;

import app.model.Event;
import app.model.EventQuery;
import app.prefs.EventRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

public class EventsDashboardFragment extends BottomSheetDialogFragment {

    EventRepository eventRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventRepository = new EventRepository(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_events_dashboard, container, false);

        // Queries come in future and past pairs; the totals below add both halves, except pending,
        // which uses only the future half, and overdue, which uses only the past half.
        EventQuery allTasks = new EventQuery(EventQuery.DateRange.RANGE_FUTURE_INFINITY, 0, 0, EventQuery.SortOrder.LOAD_ORDER_ASC);
        EventQuery allTasksPast = new EventQuery(EventQuery.DateRange.RANGE_PAST_INFINITY, 0, 0, EventQuery.SortOrder.LOAD_ORDER_DESC);
        EventQuery completedTasks = new EventQuery(EventQuery.DateRange.RANGE_FUTURE_INFINITY, 0, 0, EventQuery.SortOrder.LOAD_ORDER_ASC, null, 1);
        EventQuery completedTasksPast = new EventQuery(EventQuery.DateRange.RANGE_PAST_INFINITY, 0, 0, EventQuery.SortOrder.LOAD_ORDER_DESC, null, 1);
        EventQuery pendingTasks = new EventQuery(EventQuery.DateRange.RANGE_FUTURE_INFINITY, 0, 0, EventQuery.SortOrder.LOAD_ORDER_ASC, null, 0);
        EventQuery overduePendingTasks = new EventQuery(EventQuery.DateRange.RANGE_PAST_INFINITY, 0, 0, EventQuery.SortOrder.LOAD_ORDER_DESC, null, 0);
        EventQuery cancelledTasks = new EventQuery(EventQuery.DateRange.RANGE_FUTURE_INFINITY, 0, 0, EventQuery.SortOrder.LOAD_ORDER_ASC, null, 3);
        EventQuery cancelledTasksPast = new EventQuery(EventQuery.DateRange.RANGE_PAST_INFINITY, 0, 0, EventQuery.SortOrder.LOAD_ORDER_DESC, null, 3);


        int allTaskCount = eventRepository.countEvents(allTasks) + eventRepository.countEvents(allTasksPast);
        int completedTaskCount = eventRepository.countEvents(completedTasks) + eventRepository.countEvents(completedTasksPast);
        int pendingTaskCount = eventRepository.countEvents(pendingTasks);
        int overdueTaskCount = eventRepository.countEvents(overduePendingTasks);
        int cancelledTaskCount = eventRepository.countEvents(cancelledTasks) + eventRepository.countEvents(cancelledTasksPast);

        DonutChart tasksChart = view.findViewById(R.id.events_dashboard_tasks_chart);
        // Segment order fixes the chart order: completed, pending, overdue, cancelled, each in its
        // status colour.
        tasksChart.setSegments(new ArrayList<DonutChart.Segment>() {
                                   {
                                       add(new DonutChart.Segment(completedTaskCount, R.color.event_status_done));
                                       add(new DonutChart.Segment(pendingTaskCount, R.color.event_status_pending));
                                       add(new DonutChart.Segment(overdueTaskCount, R.color.event_status_overdue));
                                       add(new DonutChart.Segment(cancelledTaskCount, R.color.event_status_cancelled));
                                   }
                               }, DonutChart.DrawStrategy.DRAW_STRATEGY_DISCRETE
        );
        // Integer division truncates before Math.round sees the value, so 2 completed of 3 gives
        // 200 / 3 = 66; a total of 0 is replaced by 1 so there is no division by zero.
        int percentageCompleted = Math.round((completedTaskCount * 100) / (allTaskCount == 0 ? 1 : allTaskCount));
        ((TextView) view.findViewById(R.id.events_dashboard_tasks_chart_text)).setText(percentageCompleted + "%");
        ((TextView) view.findViewById(R.id.events_dashboard_tasks_pending_label)).setText(this.getString(R.string.Pending) + ": " + pendingTaskCount);
        ((TextView) view.findViewById(R.id.events_dashboard_tasks_completed_label)).setText(this.getString(R.string.Completed) + ": " + completedTaskCount);
        ((TextView) view.findViewById(R.id.events_dashboard_tasks_overdue_label)).setText(this.getString(R.string.Overdue) + ": " + overdueTaskCount);
        ((TextView) view.findViewById(R.id.events_dashboard_tasks_cancelled_label)).setText(this.getString(R.string.Cancelled) + ": " + cancelledTaskCount);


        // Each child of the chart's data list enters from the right over 150 ms, each starting 0.5
        // × 150 = 75 ms after the one before.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.list_element_enter_right);
        anim.setDuration(150);
        LayoutAnimationController controller = new LayoutAnimationController(anim, 0.5f);
        ((LinearLayout) view.findViewById(R.id.events_dashboard_tasks_chart_data_list)).setLayoutAnimation(controller);


        // Runs from the first day of the current month to its last: the 1st of next month minus
        // one day.
        EventQuery currentMonthTasks = new EventQuery(new LocalDate().withDayOfMonth(1), new LocalDate().plusMonths(1).withDayOfMonth(1).minusDays(1), 0, 0, EventQuery.SortOrder.LOAD_ORDER_ASC, null, -1);
        EventQuery exams = new EventQuery(EventQuery.DateRange.RANGE_FUTURE_INFINITY, 0, 1, EventQuery.SortOrder.LOAD_ORDER_ASC);
        EventQuery pastExams = new EventQuery(EventQuery.DateRange.RANGE_PAST_INFINITY, 0, 1, EventQuery.SortOrder.LOAD_ORDER_ASC);
        // Runs from the first day of the current year to its last day.
        EventQuery holidayFilter = new EventQuery(new LocalDate().withDayOfYear(1), new LocalDate().plusYears(1).withDayOfYear(1).minusDays(1), 0, 3, EventQuery.SortOrder.LOAD_ORDER_ASC);


        int tasksDone = 0;
        int tasksPending = 0;
        // Only completed and pending events are counted; events with any other status fall in
        // neither total.
        for (Event event : eventRepository.getEvents(currentMonthTasks, false, true)) {
            if (event.status.isCompleted()) {
                tasksDone++;
            } else if (event.status.isPending()) {
                tasksPending++;
            }
        }
        // exams and pastExams differ only in their date range, giving future and past counts for
        // the test stat.
        int futureExamCount = eventRepository.countEvents(exams);
        int pastExamCount = eventRepository.countEvents(pastExams);

        // Holiday OFF EVENTS
        List<Event> holidayEvents = eventRepository.getEvents(holidayFilter, true, false);
        // total counts the map's entries and completed sums their values, one for each day ahead;
        // remaining, the difference, counts the days past.
        HashMap<String, Integer> holidayMap = EventRepository.getReopenedDayStatuses(getContext(), holidayEvents);
        int total = holidayMap.size();
        int completed = 0;
        for (Integer val : holidayMap.values()) {
            completed += val;
        }
        // remaining is used only by the branch test below.
        int remaining = (total - completed);


        // When neither a pending nor a done event fell in this month, the empty message replaces
        // the formatted count.
        if (tasksPending + tasksDone > 0) {
            ((TextView) view.findViewById(R.id.events_dashboard_task_this_month_stat)).setText(this.getString(R.string.event_dashboard_value_taskThisMonth, tasksPending, tasksDone));
        } else {
            ((TextView) view.findViewById(R.id.events_dashboard_task_this_month_stat)).setText(this.getString(R.string.event_dashboard_value_empty_taskThisMonth));
        }

        ((TextView) view.findViewById(R.id.events_dashboard_test_stat)).setText(this.getString(R.string.event_dashboard_value_tests, futureExamCount, pastExamCount));

        // total == remaining holds only when no day is ahead. total is passed both to pick the
        // plural form and as the format argument. The holiday line shows the days ahead.
        if (total == 0) {
            ((TextView) view.findViewById(R.id.events_dashboard_holiday_stat)).setText(this.getString(R.string.event_dashboard_value_empty_holidays));
        } else if (total == remaining) {
            ((TextView) view.findViewById(R.id.events_dashboard_holiday_stat)).setText(getResources().getQuantityString(R.plurals.event_dashboard_value_finished_holidays, total, total));
        } else {
            ((TextView) view.findViewById(R.id.events_dashboard_holiday_stat)).setText(this.getString(R.string.event_dashboard_value_holidays, total, completed));
        }

        // Dashboard Data List Animation
        anim = AnimationUtils.loadAnimation(getContext(), R.anim.list_element_fade_bounce_in);
        // The second list fades and bounces in over 200 ms, each child starting about 0.3 × 200 =
        // 60 ms after the one before.
        anim.setDuration(200);

        controller = new LayoutAnimationController(anim, 0.3f);
        // On the controller the DecelerateInterpolator shapes the stagger, so the start gaps
        // shrink toward the last children.
        controller.setInterpolator(new DecelerateInterpolator());
        ((LinearLayout) view.findViewById(R.id.events_dashboard_data_list)).setLayoutAnimation(controller);

        return view;
    }


}
