/*
 * Stands for the running multiple-choice mode of an outside ListView action-mode helper (shipped
 * minified, no served library found). Own replacement: the ListView's modal choice listener that
 * hands every event to the callback and can finish the mode.
 */
package c.b.a.a.a;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

public final class d_2 implements AbsListView.MultiChoiceModeListener {
    private final e_2 callback;
    private ActionMode mode;

    d_2(e_2 callback) {
        this.callback = callback;
    }

    /**
     * Finishes the action mode if one is running; the ListView then clears its checked items.
     */
    public void k() {
        if (mode != null) {
            mode.finish();
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        callback.a(mode, position, id, checked);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean created = callback.onCreateActionMode(mode, menu);
        if (created) {
            this.mode = mode;
        }
        return created;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return callback.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.mode = null;
        callback.onDestroyActionMode(mode);
    }
}
