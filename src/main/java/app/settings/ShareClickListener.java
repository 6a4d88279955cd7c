package app.settings;

import app.prefs.TimetableRepository;

import android.view.View;

import com.zalririx.app.scheduler.R;

import app.model.BackupData;
import app.dataexchange.DataExchangeSheet;

/**
 * Opens the share sheet for the edited schedule once its timetable has loaded. Only the first
 * click starts a load, since enabled is never set back to true.
 */
class ShareClickListener implements View.OnClickListener {

    final ScheduleEditorDialog d;
    private boolean enabled;
    private TimetableRepository repository;

    ShareClickListener(ScheduleEditorDialog d){
        this.d = d;
        this.enabled = true;
    }

    /**
     * Reached through ShareCallback after loading, and reads the timetable that the load filled.
     */
    public void showShareDialog(){
        d.getDialog().dismiss();

        BackupData data = new BackupData();
        data.addSchedule(repository.timetable);

        DataExchangeSheet.newTimetableSheet(d.getContext(), d.getString(R.string.dataExchange_timetable_title), data)
                .show(d.getParentFragmentManager(), "XUZ");

    }

    @Override
    public void onClick(View view) {
        if(!enabled) return;
        this.repository = new TimetableRepository(d.getContext(), d.schedule.id, new ShareCallback(this));
        this.enabled = false;
    }

}
