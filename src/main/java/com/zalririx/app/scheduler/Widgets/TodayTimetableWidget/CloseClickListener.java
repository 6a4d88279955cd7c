/*
 * Button handler for the limit notice: a click closes the configuration activity, reached through
 * the stored load callback.
 */
package com.zalririx.app.scheduler.Widgets.TodayTimetableWidget;

import android.view.View;

class CloseClickListener implements View.OnClickListener{

    final LoadCallback callback;

    CloseClickListener(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.activity.finish();
    }

}
