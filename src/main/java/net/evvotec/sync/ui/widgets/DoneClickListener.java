/*
 * Click handler for an action mode's done button: it passes the click to the mode's callback as an
 * action item built from the clicked view's id.
 */
package net.evvotec.sync.ui.widgets;

import android.view.View;

class DoneClickListener implements View.OnClickListener {
    final ToolbarActionMode actionMode;

    DoneClickListener(ToolbarActionMode mode, ToolbarContainer container) {
        actionMode = mode;
    }

    public void onClick(View view) {
        // Both checks are needed, because the container may have no bar and the callback may have
        // been cleared through setCallback.
        if (actionMode.container.actionModeBar != null && actionMode.callback != null) {
            actionMode.callback.onActionItemClicked(actionMode.container.actionModeBar, new ActionItem(view.getId()));
        }
    }
}
