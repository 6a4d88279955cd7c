/*
 * Background restore that copies the checked parts of an opened backup into the app database.
 * Checked timetables are copied first, and the old-to-new ids of their classes are merged into one
 * map for the event import. Events and settings import in separate try blocks, so a failure in one
 * shows its own toast and does not stop the other. At the end the backup is closed, its temp file
 * deleted, both dialogs dismissed and the success runnable posted, even after an import error.
 */
package app.settings;

import android.app.ProgressDialog;
import android.net.Uri;
import android.util.SparseIntArray;

import app.scheduler2.SchedulerDatabaseHelper;

class RestoreTask implements Runnable {
    final RestoreClickListener clickListener;
    final ProgressDialog progressDialog;

    @Override
    public void run() {
        SparseIntArray timeSlotArray = new SparseIntArray();
        // Index i pairs schedules with checkBoxes, which showRestoreDialog built in the same
        // order.
        for (int i = 0; i < clickListener.schedules.size(); i++) {
            if (clickListener.checkBoxes.get(i).isChecked()) {
                int oldId = clickListener.schedules.get(i).id;
                int newId = clickListener.fragment.database.importTimetableId(clickListener.databases[0], oldId);
                // Maps the backup's ids to new ones. Each checked timetable adds its map, so events
                // import with the mapping of every copied timetable, or an empty map when none was
                // checked.
                SparseIntArray copied = clickListener.fragment.database.copyClasses(clickListener.databases[0], oldId, newId);
                clickListener.fragment.database.copyDays(clickListener.databases[0], oldId, newId, copied);
                for (int k = 0; k < copied.size(); k++) timeSlotArray.put(copied.keyAt(k), copied.valueAt(k));

                // When the backup holds only the default-named timetable, that timetable takes the
                // backup's name, for example "Term1".
                if (clickListener.schedules.get(i).name.equals(SchedulerDatabaseHelper.defaultScheduleName) && clickListener.schedules.size() == 1) {
                    clickListener.timetableRepository.setName(newId, clickListener.backupName);
                }
            }
        }

        try {
            if (clickListener.eventsBox.isChecked()) {
                clickListener.fragment.database.importEvents(clickListener.databases[0], timeSlotArray);
            }
        } catch (Exception e) {
            clickListener.fragment.getActivity().runOnUiThread(new ErrorEventsRunnable(this));
        }

        try {
            if (clickListener.settingsBox.isChecked()) {
                clickListener.fragment.database.importSettings(clickListener.databases[0]);
            }
        } catch (Exception e) {
            clickListener.fragment.getActivity().runOnUiThread(new ErrorSettingsRunnable(this));
        }

        clickListener.databases[0].close();
        clickListener.fragment.database.deleteTempFile(Uri.parse(clickListener.databases[0].getPath()));
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        clickListener.dialog.dismiss();

        clickListener.fragment.getActivity().runOnUiThread(new RestoreSuccessRunnable(this));
    }

    RestoreTask(RestoreClickListener clickListener, ProgressDialog progressDialog) {
        this.clickListener = clickListener;
        this.progressDialog = progressDialog;
    }
}
