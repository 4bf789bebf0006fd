/*
 * Relays the positive button to the fragment's listener with the captured dialog id and the
 * fragment's argument bundle, so the host can read back what create stored; skipped after detach.
 */
package net.evvotec.sync.ui.dialogs;

import android.content.DialogInterface;

class TwoButtonsPositiveClickListener implements DialogInterface.OnClickListener {
    final TwoButtonsDialogFragment fragment;
    final int dialogId;

    TwoButtonsPositiveClickListener(TwoButtonsDialogFragment fragment, int dialogId) {
        this.fragment = fragment;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null)
            fragment.listener.onPositiveClicked(dialogId, fragment.getArguments());
    }
}
