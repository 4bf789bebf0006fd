/*
 * Relays the single button to the fragment's result listener with the captured dialog id and the
 * fragment's whole argument bundle; skipped once detach has cleared the listener.
 */
package net.evvotec.sync.ui.dialogs;

import android.content.DialogInterface;

class MessageBoxClickListener implements DialogInterface.OnClickListener {
    final MessageBoxDialogFragment fragment;
    final int dialogId;

    MessageBoxClickListener(MessageBoxDialogFragment fragment, int dialogId) {
        this.fragment = fragment;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null)
            fragment.listener.onPositiveClicked(dialogId, fragment.getArguments());
    }
}
