/*
 * Relays the negative button to the fragment's listener with the captured dialog id;
 * TwoButtonsCancelListener calls the same onNegativeClick, and nothing is sent once the listener
 * is cleared.
 */
package net.evvotec.sync.ui.dialogs;

import android.content.DialogInterface;

class TwoButtonsNegativeClickListener implements DialogInterface.OnClickListener {
    final TwoButtonsDialogFragment fragment;
    final int dialogId;

    TwoButtonsNegativeClickListener(TwoButtonsDialogFragment fragment, int dialogId) {
        this.fragment = fragment;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null)
            fragment.listener.onNegativeClick(dialogId);
    }
}
