/*
 * Shows an error toast when an event import fails; RestoreTask posts it to the UI thread.
 */
package app.settings;

import android.widget.Toast;

class ErrorEventsRunnable implements Runnable {
    final RestoreTask task;

    @Override
    public void run() {
        Toast.makeText(task.clickListener.fragment.getContext(), "Error Importing Events", Toast.LENGTH_SHORT).show();
    }

    ErrorEventsRunnable(RestoreTask task) {
        this.task = task;
    }
}
