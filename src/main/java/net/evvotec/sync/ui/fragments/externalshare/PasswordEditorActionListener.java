package net.evvotec.sync.ui.fragments.externalshare;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Submits the password when the user presses Done or Enter in the password field, the same as
 * the Save menu item.
 */
class PasswordEditorActionListener implements TextView.OnEditorActionListener {

    final SharePasswordFragment fragment;

    PasswordEditorActionListener(SharePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                fragment.submitPassword();
            }
            return true;
        }
        return false;
    }
}
