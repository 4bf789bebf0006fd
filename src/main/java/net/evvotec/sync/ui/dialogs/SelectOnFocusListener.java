/*
 * When the text field gains focus, asks UiUtils to bring up the keyboard for the fragment's input
 * view; losing focus does nothing.
 */
package net.evvotec.sync.ui.dialogs;

import android.view.View;

import net.evvotec.sync.util.ui.UiUtils;

class SelectOnFocusListener implements View.OnFocusChangeListener {
    final EditTextDialogFragment fragment;

    SelectOnFocusListener(final EditTextDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            UiUtils.scheduleKeyboard(fragment.input, true);
        }
    }
}
