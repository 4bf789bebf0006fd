/*
 * On click, asks the indicator's cancelListener to retry, then marks the indicator active.
 */
package net.evvotec.sync.ui.widgets;

import android.view.View;

class UploadClickListener implements View.OnClickListener {

    final FilesUploadIndicator indicator;

    UploadClickListener(FilesUploadIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onClick(View v) {
        indicator.cancelListener.onRetry();
        indicator.active = true;
    }
}
