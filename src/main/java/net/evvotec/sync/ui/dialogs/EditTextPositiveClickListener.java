/*
 * Relays the positive button to the fragment's result listener with the captured dialog id and the
 * field's text after trimName, e.g. " a.txt. " arrives as "a.txt"; skipped after detach.
 */
package net.evvotec.sync.ui.dialogs;

import android.content.DialogInterface;

class EditTextPositiveClickListener implements DialogInterface.OnClickListener {
    final EditTextDialogFragment fragment;
    final int dialogId;

    EditTextPositiveClickListener(EditTextDialogFragment fragment, int dialogId) {
        this.fragment = fragment;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null)
            fragment.listener.onInputConfirmed(dialogId,
                    EditTextDialogFragment.trimName(fragment.input.getText().toString()));
    }
}
