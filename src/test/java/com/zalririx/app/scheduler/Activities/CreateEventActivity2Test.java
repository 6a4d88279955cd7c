package com.zalririx.app.scheduler.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalririx.app.scheduler.R;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.model.Event;
import app.prefs.EventRepository;

@RunWith(RobolectricTestRunner.class)
public class CreateEventActivity2Test {

    @Test
    public void aTitleUnderThreeCharactersIsRefusedAndALongerOneIsSaved() {
        CreateEventActivity2 activity = Robolectric.buildActivity(CreateEventActivity2.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.event.date = DateTime.now().plusDays(3).withTime(10, 0, 0, 0);

        ((EditText) activity.findViewById(R.id.createEvent_title)).setText("ab");
        activity.findViewById(R.id.createEvent_doneFab).performClick();
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.createEvent_title)).setText("Buy paper");
        activity.findViewById(R.id.createEvent_doneFab).performClick();
        assertTrue(activity.isFinishing());
        Event saved = new EventRepository(activity).getEvent(activity.event.id, true);
        assertEquals("Buy paper", saved.title);
    }
}
