/*
 * Runnable posted when the phone search action expands. It focuses the controller's search field,
 * which it reaches through the expand listener, and then asks the input method service to show the
 * soft keyboard for that field.
 */
package net.evvotec.sync.ui.toolbar;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ActionViewFocusRunnable implements Runnable {

    final SearchActionExpandListener listener;

    ActionViewFocusRunnable(SearchActionExpandListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.controller.searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.listener.controller.searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.listener.controller.searchEditText, 0);
    }

}
