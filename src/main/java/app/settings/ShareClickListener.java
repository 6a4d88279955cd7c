/*
 * Handles the share button of the schedule editor. A click starts loading the edited schedule
 * through a new repository, whose ShareCallback calls back here once the load finishes. The loaded
 * timetable is then wrapped in backup data and shown in a data exchange sheet after the editor is
 * dismissed.
 */
package app.settings;

import app.prefs.TimetableRepository;

import android.view.View;

import com.zalririx.app.scheduler.R;

import app.model.BackupData;
import app.dataexchange.DataExchangeSheet;

class ShareClickListener implements View.OnClickListener {

    final ScheduleEditorDialog editor;
    private boolean enabled;
    private TimetableRepository repository;

    ShareClickListener(ScheduleEditorDialog editor){
        this.editor = editor;
        this.enabled = true;
    }

    public void showShareDialog(){
        editor.getDialog().dismiss();

        BackupData data = new BackupData();
        // repository.timetable is read here, so this runs only after the load completes, as
        // ShareCallback arranges.
        data.addSchedule(repository.timetable);

        DataExchangeSheet.newTimetableSheet(editor.getContext(), editor.getString(R.string.dataExchange_timetable_title), data)
                .show(editor.getParentFragmentManager(), "XUZ");

    }

    @Override
    public void onClick(View view) {
        // Only the first click starts a load; nothing here sets the flag back, so later clicks are
        // ignored.
        if(!enabled) return;
        this.repository = new TimetableRepository(editor.getContext(), editor.schedule.id, new ShareCallback(this));
        this.enabled = false;
    }

}
