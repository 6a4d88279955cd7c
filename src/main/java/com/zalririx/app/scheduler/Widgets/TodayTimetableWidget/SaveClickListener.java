/*
 * Done button handler: a click asks the configuration activity, reached through the load callback,
 * to save and close.
 */
package com.zalririx.app.scheduler.Widgets.TodayTimetableWidget;

import android.view.View;

class SaveClickListener implements View.OnClickListener{

    final LoadCallback callback;

    SaveClickListener(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.activity.saveWidgetConfiguration();
    }

}
