/*
 * Undo action of the field delete snackbar: it puts the field back at its old index and takes it
 * off removedFields, so saving no longer deletes it.
 */
package com.zalririx.app.scheduler.Activities;

import android.view.View;

class FieldUndoListener implements View.OnClickListener {

    final FieldDeleteListener parent;

    FieldUndoListener(FieldDeleteListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.parent.activity.removedFields.remove(parent.parent.field);
        parent.parent.fields.add(parent.parent.index, parent.parent.field);
        parent.parent.activity.rebuildFieldViews();
    }
}
