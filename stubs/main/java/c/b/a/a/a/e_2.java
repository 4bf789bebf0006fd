/*
 * Stands for the callback type of an outside helper (shipped minified, no served library found) that
 * gives a ListView the multiple-choice contextual action mode. Own replacement: the action-mode
 * callbacks plus the checked-state change.
 */
package c.b.a.a.a;

import android.view.ActionMode;

public interface e_2 extends ActionMode.Callback {

    /**
     * The item at position (row id) was checked or unchecked while the action mode is active.
     */
    void a(ActionMode mode, int position, long id, boolean checked);
}
