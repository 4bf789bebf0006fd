/*
 * Shows the device's images and videos in a grid and returns the chosen file paths as its result.
 * onCreate builds a MediaGridAdapter and loads the media synchronously. Selecting items starts a
 * support action mode, whose upload button calls finishWithSelection to set RESULT_OK and close
 * the activity.
 */
package net.evvotec.sync.ui.mediapicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;

import androidx.appcompat.view.ActionMode;

import net.evvotec.sync.intent.EmailLinkIntents;
import net.intermedia.securisync.ui.R;
import net.evvotec.sync.util.ActivityHelper;
import net.evvotec.sync.ui.BaseActivity;

/**
 * Activity for picking images and videos from device gallery.
 */
public class MediaPickerActivity extends BaseActivity {

    /**
     * Non-null only while selection mode is active; set by startActionMode and reset to null by
     * the callback's onDestroyActionMode.
     */
    ActionMode actionMode;

    MediaGridAdapter adapter;

    /**
     * Returns cached action mode in case selection started
     *
     * @return action mode
     */
    public ActionMode getActionMode() {
        return actionMode;
    }

    /**
     * Finishes action mode along with cleaning selection state
     *
     * @return true in case action mode cleared
     */
    public boolean finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            return true;
        }

        return false;
    }

    /**
     * Starts action mode for current activity
     */
    public void startActionMode() {
        MediaPickerActionModeCallback actionCallback = new MediaPickerActionModeCallback(this, null);
        actionMode = getDelegate().startSupportActionMode(actionCallback);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back first ends selection mode and consumes the key; the default handling runs only when
        // no action mode is active.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            boolean result = false;

            if (actionMode != null) {
                actionMode.finish();
                result = true;
            }
            if (result) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);
        ActivityHelper.setTitleOrDefault(this, getString(R.string.media_picker_actionbar_title));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        GridView gridView = (GridView) findViewById(R.id.images_grid);
        adapter = new MediaGridAdapter(this);
        adapter.loadMedia();
        gridView.setAdapter(adapter);
    }

    static void finishWithSelection(MediaPickerActivity activity) {
        // The paths are read before finish is called, while the selection is still in place.
        activity.setResult(Activity.RESULT_OK, EmailLinkIntents.createPickResultIntent(activity.adapter.getSelectedPaths()));
        activity.finish();
    }

    @Override
    protected String getFragmentTag() {
        return getClass().getName();
    }
}
