/*
 * Action mode shown while items are selected. It offers one upload button that returns the
 * selection, and on teardown it clears both the selection and the activity's stored mode.
 */
package net.evvotec.sync.ui.mediapicker;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import net.intermedia.securisync.ui.R;

final class MediaPickerActionModeCallback implements ActionMode.Callback {

    final MediaPickerActivity activity;

    MediaPickerActionModeCallback(MediaPickerActivity activity, MediaPickerCallbackArgs args) {
        this.activity = activity;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whether the mode ends through the back key or through the selected count reaching
        // zero, so the selection and the cached mode are reset together.
        activity.adapter.clearSelection();
        activity.actionMode = null;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        MediaPickerActivity.finishWithSelection(activity);
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // This is the only item added, so onActionItemClicked treats any click as upload.
        menu.add(R.string.button_upload).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
}
