/*
 * Closes the tablet search bar for the dim background, the back item and handleBackPress. It
 * clears the expanded flag and the text, hides the bar, and performs any rebuild deferred by
 * setPendingClose, once.
 */
package net.evvotec.sync.ui.toolbar;

import android.view.View;

class SearchDismissListener implements View.OnClickListener {

    final TabletSearchController controller;

    SearchDismissListener(TabletSearchController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.searchExpanded = false;
        this.controller.searchInput.setText("");
        this.controller.searchBar.setVisibility(View.GONE);
        if (this.controller.pendingClose) {
            this.controller.pendingClose = false;
            this.controller.refreshActivityMenu();
        }
    }

}
