/*
 * Reports the confirmed choice when the single-choice dialog's positive button is pressed.
 */
package net.evvotec.sync.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

class PositiveButtonListener implements DialogInterface.OnClickListener {
    final SingleChoiceDialogFragment dialog;
    final Bundle arguments;
    final int dialogId;

    PositiveButtonListener(final SingleChoiceDialogFragment dialog, final Bundle arguments,
            final int dialogId) {
        this.dialog = dialog;
        this.arguments = arguments;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (dialog.listener != null) {
            final int[] optionIds = arguments.getIntArray("choice_option_ids");
            // The id comes from the position last tapped, or from current_option if nothing was
            // tapped. For example, a sort dialog opened at index 0 and then tapped at index 1
            // reports the second id.
            dialog.listener.onOptionSelected(dialogId, optionIds[dialog.selectedIndex]);
        }
    }
}
