/*
 * Keeps the phone controller's searchExpanded flag, the navigator's offline flag and the refresh
 * item's visibility in step with the toolbar's search action view as it opens and closes.
 * Expanding posts a focus runnable so the keyboard comes up. Collapsing clears the typed text and,
 * if setPendingClose deferred a menu rebuild, performs that rebuild then.
 */
package net.evvotec.sync.ui.toolbar;

import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

class SearchActionExpandListener implements MenuItemCompat.OnActionExpandListener {

    final SearchController controller;

    SearchActionExpandListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        this.controller.searchExpanded = false;

        if (controller.currentFragment() != null)
            controller.currentFragment().setOfflineFlag(false);

        if (controller.refreshMenuItem != null) {
            controller.refreshMenuItem.setVisible(true);
        }

        // Clear the search text
        controller.searchEditText.setText("");
        // A menu rebuild requested while search was open runs only at this point, and the flag is
        // reset first so the rebuild happens once.
        if (controller.pendingClose) {
            controller.pendingClose = false;
            controller.refreshActivityMenu();
        }

        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        controller.searchExpanded = true;
        if (controller.currentFragment() != null) {
            controller.currentFragment().setOfflineFlag(true);
        }

        if (controller.refreshMenuItem != null) {
            controller.refreshMenuItem.setVisible(false);
        }
        // Open keyboard
        controller.searchEditText.post(new ActionViewFocusRunnable(this));
        return true;
    }

}
