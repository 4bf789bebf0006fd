/*
 * Reports a cancel, such as back or an outside tap, as a negative click with the captured dialog
 * id, so the host gets the same result as from the negative button; ignored after detach.
 */
package net.evvotec.sync.ui.dialogs;

import android.content.DialogInterface;

class TwoButtonsCancelListener implements DialogInterface.OnCancelListener {
    final TwoButtonsDialogFragment fragment;
    final int dialogId;

    TwoButtonsCancelListener(TwoButtonsDialogFragment fragment, int dialogId) {
        this.fragment = fragment;
        this.dialogId = dialogId;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (fragment.listener != null)
            fragment.listener.onNegativeClick(dialogId);
    }
}
