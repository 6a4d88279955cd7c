/*
 * Restore button handler for the sheet built by DataManagerFragment.showRestoreDialog. It keeps
 * that sheet's state: the schedules and their matching checkboxes, the shared one-element database
 * array, the backup name, the option boxes and the sheet itself. Each tap shows a progress dialog
 * and starts RestoreTask on a new thread, which reads these fields.
 */
package app.settings;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import app.model.Schedule;
import app.prefs.TimetableRepository;

class RestoreClickListener implements View.OnClickListener {
    final DataManagerFragment fragment;
    final List<Schedule> schedules;
    final List<CheckBox> checkBoxes;
    final SQLiteDatabase[] databases;
    final TimetableRepository timetableRepository;
    final String backupName;
    final CheckBox eventsBox, settingsBox;
    final BottomSheetDialog dialog;

    @Override
    public void onClick(View v) {
        // Indeterminate and not cancelable, so the user waits until RestoreTask dismisses it.
        ProgressDialog dialog = ProgressDialog.show(fragment.getContext(), "", "Restoring Data...", true, false);

        Thread thread = new Thread(new RestoreTask(this, dialog));
        thread.start();
    }

    RestoreClickListener(DataManagerFragment fragment, List<Schedule> schedules, List<CheckBox> checkBoxes,
                         SQLiteDatabase[] databases, TimetableRepository timetableRepository,
                         String backupName, CheckBox eventsBox, CheckBox settingsBox,
                         BottomSheetDialog dialog) {
        this.fragment = fragment;
        this.schedules = schedules;
        this.checkBoxes = checkBoxes;
        this.databases = databases;
        this.timetableRepository = timetableRepository;
        this.backupName = backupName;
        this.eventsBox = eventsBox;
        this.settingsBox = settingsBox;
        this.dialog = dialog;
    }
}
