/*
 * Action-mode callback for the file picker's multi-select bar. Creating the mode adds one upload
 * action; tapping it returns the selected paths and closes the picker, and destroying the mode
 * clears the fragment's selection and drops the activity's reference to the mode.
 */
package net.evvotec.sync.ui.filepicker;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import net.intermedia.securisync.ui.R;

final class ActionModeCallback implements ActionMode.Callback {
    final FilePickerActivity activity;

    ActionModeCallback(FilePickerActivity filePickerActivity, ActionModeCallbackTag tag) {
        this.activity = filePickerActivity;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.activity.pickerFragment.clearSelection();
        this.activity.actionMode = null;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        // Paths are read before mode.finish, because finishing the mode runs onDestroyActionMode,
        // which empties the selection.
        FilePickerActivity.finishWithSelection(this.activity);
        mode.finish();
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // 2 is SHOW_AS_ACTION_ALWAYS, keeping the upload action visible in the bar.
        menu.add(R.string.button_upload).setShowAsAction(2);
        return true;
    }
}
