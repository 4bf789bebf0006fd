/*
 * Screen for choosing local files to upload, hosting PickerListFragment and, while anything is
 * checked, a contextual action mode. The fragment starts and ends the action mode as its selection
 * changes, and the mode's upload action calls finishWithSelection, which returns the selected
 * paths as the activity result. Back navigation first climbs folders in the fragment; only at the
 * storage root does it close the action mode or, when none is open, the screen.
 */
package net.evvotec.sync.ui.filepicker;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import net.evvotec.sync.intent.EmailLinkIntents;
import net.intermedia.securisync.ui.R;
import net.evvotec.sync.ui.BaseActivity;
import net.evvotec.sync.util.ActivityHelper;

public class FilePickerActivity extends BaseActivity {
    ActionMode actionMode;
    PickerListFragment pickerFragment;

    static void finishWithSelection(FilePickerActivity filePickerActivity) {
        // The result is RESULT_OK with an intent built by EmailLinkIntents from the checked
        // relative paths.
        filePickerActivity.setResult(RESULT_OK, EmailLinkIntents.createPickResultIntent(filePickerActivity.pickerFragment.getSelectedPaths()));
        filePickerActivity.finish();
    }

    private void handleBackPress() {
        PickerListFragment pickerListFragment = this.pickerFragment;
        // navigateUp returns false only at the storage root; if the fragment is not found, back
        // does nothing at all.
        if (pickerListFragment != null && !pickerListFragment.navigateUp()) {
            if (this.actionMode != null) {
                this.actionMode.finish();
            } else {
                finish();
            }
        }
    }

    public ActionMode getActionMode() {
        return this.actionMode;
    }

    public void finishActionMode() {
        // Callers must make sure a mode is active; updateSelection checks getActionMode before
        // calling this.
        this.actionMode.finish();
    }

    public void startActionMode() {
        this.actionMode = getDelegate().startSupportActionMode(new ActionModeCallback(this, (ActionModeCallbackTag) null));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With an action mode open, a back key release (key code 4 is KEYCODE_BACK, action 1 is
        // ACTION_UP) goes to handleBackPress instead of default handling, so back still climbs
        // folders before the mode closes.
        if (this.actionMode == null || event.getKeyCode() != 4 || event.getAction() != 1) {
            return super.dispatchKeyEvent(event);
        }
        handleBackPress();
        return true;
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_file_picker);
        ActivityHelper.setTitleOrDefault(this, getString(R.string.file_picker_root_actionbar_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.pickerFragment = (PickerListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_picker_list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow closes the picker outright, unlike back, which climbs folders first.
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        finish();
        return true;
    }
}
