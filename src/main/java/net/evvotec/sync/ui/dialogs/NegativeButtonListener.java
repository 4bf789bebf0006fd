/*
 * Tells the single-choice dialog's listener that the negative button was pressed, passing only the
 * dialog id; no option is reported.
 */
package net.evvotec.sync.ui.dialogs;

import android.content.DialogInterface;

class NegativeButtonListener implements DialogInterface.OnClickListener {
    final SingleChoiceDialogFragment dialog;
    final int dialogId;

    NegativeButtonListener(final SingleChoiceDialogFragment dialog, final int dialogId) {
        this.dialog = dialog;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (dialog.listener != null) {
            dialog.listener.onNegativeClick(dialogId);
        }
    }
}
