/*
 * Consumes the first press of the search key on the progress dialog; repeats and all other keys
 * are left to default handling.
 */
package net.evvotec.sync.ui.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {

    SearchKeyListener(ProgressDialogFragment progressDialogFragment) {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Ignore default 'search' key events:
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
