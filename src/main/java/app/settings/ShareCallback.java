/*
 * Passes the repository's load result to the share click handler: a finished load opens the share
 * sheet, and a failed load does nothing.
 */
package app.settings;

import app.prefs.TimetableRepository;

class ShareCallback implements TimetableRepository.Listener {

    final ShareClickListener listener;

    ShareCallback(ShareClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onLoaded() {
        listener.showShareDialog();
    }

    @Override
    public void onFailed() { }

}
