package net.evvotec.sync.ui;

import android.content.Context;

import net.evvotec.sync.util.PermissionDeniedHandler;

class UploadStartTask extends PermissionDeniedHandler {
    final SelectUploadLocationActivity activity;

    UploadStartTask(SelectUploadLocationActivity selectUploadLocationActivity, Context context) {
        super(context);
        this.activity = selectUploadLocationActivity;
    }

    @Override
    public void onPermissionGranted() {
        // While earlier tasks are pending, only a dialog with the pending and item counts is shown
        // and nothing uploads yet. Otherwise all items upload at once.
        if (this.activity.pendingCount > 0) {
            this.activity.pendingDialog = this.activity.showPendingDialog(this.activity.pendingCount, this.activity.items.size());
            return;
        }
        this.activity.uploadItems(this.activity.items);
    }

    @Override
    public void onPermissionDenied() {
        super.onPermissionDenied();
        this.activity.finish();
    }
}
