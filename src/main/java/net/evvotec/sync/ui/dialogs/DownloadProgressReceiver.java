/*
 * Narrows download broadcasts to the dialog's own file and turns them into progress-bar updates.
 */
package net.evvotec.sync.ui.dialogs;

import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;

class DownloadProgressReceiver extends DownloadBroadcastReceiver {
    final DownloadProgressDialogFragment dialog;

    DownloadProgressReceiver(final DownloadProgressDialogFragment dialog,
            final CancelClickListener cancelListener) {
        this.dialog = dialog;
    }

    @Override
    protected boolean matchesPath(final String filePath) {
        // The comparison ignores case, and a dialog without a path matches nothing.
        return dialog.filePath != null && dialog.filePath.equalsIgnoreCase(filePath);
    }

    @Override
    protected void onFinish(String filePath, BaseResponse response, boolean publicLink) {
        // Completion always sets 100 with the indeterminate flag cleared.
        dialog.setProgress(100, false);
    }

    @Override
    protected void onProgress(String filePath, int percentage, long downloadSpeed) {
        // A percentage of 0 or less gives an indeterminate bar. For example, 0 shows the spinning
        // state and 37 fills the bar to 37.
        dialog.setProgress(percentage,
                percentage <= DownloadProgressDialogFragment.INITIAL_PROGRESS);
    }
}
