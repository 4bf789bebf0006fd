/*
 * Routes the download dialog's Cancel button into the fragment's onCancel, so a button press and a
 * back-press cancel both reach the download cancel listener.
 */
package net.evvotec.sync.ui.dialogs;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final DownloadProgressDialogFragment dialog;

    CancelClickListener(final DownloadProgressDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.onCancel(dialogInterface);
    }
}
