/*
 * Shows an error toast when a settings import fails; RestoreTask posts it to the UI thread.
 */
package app.settings;

import android.widget.Toast;

class ErrorSettingsRunnable implements Runnable {
    final RestoreTask task;

    @Override
    public void run() {
        Toast.makeText(task.clickListener.fragment.getContext(), "Error Importing Settings", Toast.LENGTH_SHORT).show();
    }

    ErrorSettingsRunnable(RestoreTask task) {
        this.task = task;
    }
}
