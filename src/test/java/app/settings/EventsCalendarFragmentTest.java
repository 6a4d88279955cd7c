/*
 * Checks the Calendar tab's month view: events saved through EventRepository appear under week
 * headers for the shown month. The next and previous menu items step the month and retitle the
 * action bar. The rule pins the clock to 16 December 2026, so the tab opens on December. rows
 * binds every adapter position into a fresh holder, so positions off screen are read too, and an
 * invisible list counts as no rows.
 */
package app.settings;

import static com.zalririx.app.scheduler.Activities.CreateEventActivity2Test.openTab;
import static app.scheduler2.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalririx.app.scheduler.Activities.MainActivity;
import com.zalririx.app.scheduler.R;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.model.Event;
import app.prefs.EventRepository;
import app.scheduler2.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class EventsCalendarFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final Fixtures install = new Fixtures(new DateTime(2026, 12, 16, 10, 0));

    private void save(String title, int type, DateTime date) {
        // Start and end are both set to date.
        new EventRepository(context).saveEvent(new Event(-1, title, type, date, date));
    }

    /** The text of each row the list's adapter binds, in order. */
    private static List<String> rows(View root) {
        RecyclerView list = root.findViewById(R.id.eventView_eventsList);
        List<String> rows = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) return rows;
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created for each position's view type and bound directly, without a
            // layout pass, so every item is read whatever the list's size.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    @Test
    public void listsTheMonthsEventsUnderWeekHeadersAndStepsMonths() {
        // December holds three events across two weeks, January holds one, and November holds
        // none.
        save("Maths test", 1, new DateTime(2026, 12, 2, 9, 0));
        save("Essay draft", 0, new DateTime(2026, 12, 14, 17, 0));
        save("Concert", 2, new DateTime(2026, 12, 18, 19, 0));
        save("Ski trip", 3, new DateTime(2027, 1, 5, 8, 0));
        MainActivity host = openTab(R.id.nav_calendar);
        EventsCalendarFragment fragment = (EventsCalendarFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_container);

        assertEquals("Dec 2026", host.getSupportActionBar().getTitle().toString());
        List<String> december = rows(fragment.getView());
        // Five rows: a header for the week holding the 2nd and its event, then a single header for
        // the week of Monday the 14th, which covers both the 14th and the 18th, followed by their
        // two events.
        assertEquals(december.toString(), 5, december.size());
        // The 2nd falls in the week of Monday 30 November, so its header is the 1st.
        assertTrue(december.get(0), december.get(0).startsWith("01 DEC"));
        assertTrue(december.get(1), december.get(1).contains("Maths test"));
        assertTrue(december.get(2), december.get(2).startsWith("14 DEC"));
        assertTrue(december.get(3), december.get(3).contains("Essay draft"));
        assertTrue(december.get(4), december.get(4).contains("Concert"));

        shadowOf(host).clickMenuItem(R.id.events_menu_next);
        ShadowLooper.idleMainLooper();
        assertEquals("Jan 2027", host.getSupportActionBar().getTitle().toString());
        List<String> january = rows(fragment.getView());
        assertEquals(january.toString(), 2, january.size());
        // 1 January 2027 is a Friday, so the 5th falls in the week of Monday the 4th, which heads
        // the only January group.
        assertTrue(january.get(0), january.get(0).startsWith("04 JAN"));
        assertTrue(january.get(1), january.get(1).contains("Ski trip"));

        shadowOf(host).clickMenuItem(R.id.events_menu_prev);
        // Two steps back from January land on November.
        shadowOf(host).clickMenuItem(R.id.events_menu_prev);
        ShadowLooper.idleMainLooper();
        assertEquals("Nov 2026", host.getSupportActionBar().getTitle().toString());
        // November has no events: the list gives no rows and the empty state shows instead.
        assertTrue(rows(fragment.getView()).isEmpty());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.eventsView_emptyState).getVisibility());
    }
}
