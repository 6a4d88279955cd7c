/*
 * Applies a class picked in the chooser to a class field: the record is kept, its id is stored as
 * the value text, and the rows are rebuilt.
 */
package com.zalririx.app.scheduler.Activities;

import app.model.ClassRecord;
import app.model.Schedule;
import app.settings.ClassChooserFragment;

class OptionPickListener implements ClassChooserFragment.SelectionListener {

    final FieldRowListener parent;

    OptionPickListener(FieldRowListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSelected(ClassRecord selectedClass, Schedule selectedSchedule) {
        // Picking the class that is already set changes nothing and leaves hasChanges alone.
        if (parent.field.classRecord != null && parent.field.classRecord.id == selectedClass.id)
            return;

        parent.activity.hasChanges = true;
        parent.field.classRecord = selectedClass;
        parent.field.value = String.valueOf(selectedClass.id);
        parent.field.saved = false;
        parent.fields.set(parent.index, parent.field);
        parent.activity.rebuildFieldViews();
    }
}
