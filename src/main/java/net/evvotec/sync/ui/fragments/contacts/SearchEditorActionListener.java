/*
 * Hides the soft keyboard when the user presses Done or Enter in the search field and consumes
 * that action; the search itself already runs from the text watcher as the user types.
 */
package net.evvotec.sync.ui.fragments.contacts;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

    SearchEditorActionListener(BaseContactsSearchFragment fragment) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL covers an Enter key press; any other action returns false so the default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL) {
            InputMethodManager imm = (InputMethodManager)v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }
}
