/*
 * Relays the negative button to the fragment's result listener with the dialog id captured at
 * creation, and does nothing once detach has cleared the listener.
 */
package net.evvotec.sync.ui.dialogs;

import android.content.DialogInterface;

class EditTextNegativeClickListener implements DialogInterface.OnClickListener {
    final EditTextDialogFragment fragment;
    final int dialogId;

    EditTextNegativeClickListener(EditTextDialogFragment fragment, int dialogId) {
        this.fragment = fragment;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null)
            fragment.listener.onNegativeClick(dialogId);
    }
}
