/*
 * Handles taps on the entries of a single-choice list.
 */
package net.evvotec.sync.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

class ChoiceItemClickListener implements DialogInterface.OnClickListener {
    final SingleChoiceDialogFragment dialog;
    final Bundle arguments;
    final int dialogId;

    ChoiceItemClickListener(final SingleChoiceDialogFragment dialog, final Bundle arguments,
            final int dialogId) {
        this.dialog = dialog;
        this.arguments = arguments;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Every tap records the position, which PositiveButtonListener reads later when the
        // positive button is pressed.
        dialog.selectedIndex = which;
        // With no buttons there is nothing to confirm, so the tap itself reports the option id at
        // that position and closes the dialog. With buttons, the tap only moves the selection.
        if (dialog.hasNoButtons && dialog.listener != null) {
            final int[] optionIds = arguments.getIntArray("choice_option_ids");
            dialog.listener.onOptionSelected(dialogId, optionIds[dialog.selectedIndex]);
            dialog.dismiss();
        }
    }
}
