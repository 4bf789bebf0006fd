/*
 * Click handler for an action mode's close button: it finishes the container's current action mode
 * bar, or does nothing when no bar is set.
 */
package net.evvotec.sync.ui.widgets;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ToolbarActionMode actionMode;

    CloseClickListener(ToolbarActionMode mode, ToolbarContainer container) {
        actionMode = mode;
    }

    public void onClick(View view) {
        if (actionMode.container.actionModeBar != null) {
            actionMode.container.actionModeBar.finish();
        }
    }
}
