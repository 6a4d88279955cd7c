/*
 * Handles the Yes answer of the field delete dialog. It removes the field from its list, records
 * it in removedFields for deletion on save, offers undo in a snackbar and rebuilds the rows.
 */
package com.zalririx.app.scheduler.Activities;

import android.content.DialogInterface;

import com.google.android.material.snackbar.Snackbar;
import com.zalririx.app.scheduler.R;

class FieldDeleteListener implements DialogInterface.OnClickListener {

    final FieldRowListener parent;

    FieldDeleteListener(FieldRowListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The field is removed by object, and the row's index is kept so undo can put it back in
        // the same place.
        parent.fields.remove(parent.field);
        parent.activity.removedFields.add(parent.field);
        Snackbar.make(parent.activity.findViewById(android.R.id.content), R.string.event_field_deleted_message, Snackbar.LENGTH_LONG)
                .setAction(R.string.Undo, new FieldUndoListener(this)).show();
        parent.activity.rebuildFieldViews();
    }
}
