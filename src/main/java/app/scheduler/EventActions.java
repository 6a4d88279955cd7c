/*
 * The callback receives the clicked view, its position and its event.
 */
package app.scheduler;

import android.view.View;

import app.model.Event;

/** Click on an event row of a list. */
public interface EventActions {
    void onEventClick(View view, int position, Event event);
}
