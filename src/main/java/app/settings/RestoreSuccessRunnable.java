/*
 * Runs on the UI thread after RestoreTask finishes. The ledger state chooses between an ad and a
 * review prompt; then a success toast shows, a major conversion is recorded and an analytics user
 * property marks a restored backup.
 */
package app.settings;

import android.widget.Toast;

import com.zalririx.app.scheduler.R;

import app.scheduler.ReviewPrompter;
import app.scheduler2.AnalyticsLogger;

class RestoreSuccessRunnable implements Runnable {
    final RestoreTask task;

    @Override
    public void run() {
        if (!task.clickListener.fragment.billingManager.getLedger().isReady()) {
            task.clickListener.fragment.showAdUnit("YOUR_AD_UNIT_ID_1");
        } else {
            ReviewPrompter.promptReviewPeriodically(task.clickListener.fragment.getActivity(), task.clickListener.fragment.settingsManager.getSettings().majorConversionEvent);
        }
        Toast.makeText(task.clickListener.fragment.getContext(), R.string.data_manager_restore_successful, Toast.LENGTH_SHORT).show();
        task.clickListener.fragment.settingsManager.recordMajorConversion();
        AnalyticsLogger.getInstance(task.clickListener.fragment.getContext()).setUserProperty(AnalyticsLogger.EventSource.restored_backup, true);
    }

    RestoreSuccessRunnable(RestoreTask task) {
        this.task = task;
    }
}
