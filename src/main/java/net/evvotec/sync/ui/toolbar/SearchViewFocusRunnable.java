/*
 * Posted when the tablet search item opens the bar, so on a later pass of the UI thread the input
 * field takes focus and the input method service is asked to show the keyboard.
 */
package net.evvotec.sync.ui.toolbar;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class SearchViewFocusRunnable implements Runnable {

    final TabletSearchController controller;

    SearchViewFocusRunnable(TabletSearchController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) (this.controller.searchInput.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.controller.searchInput, 0);
    }
}
