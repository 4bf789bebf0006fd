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
        // When some items already exist in the folder, only the replace dialog with the existing and
        // item counts is shown and nothing uploads yet. Otherwise all items upload at once.
        if (this.activity.selectedCount > 0) {
            this.activity.dialog = this.activity.showReplaceFilesDialog(this.activity.selectedCount, this.activity.allPaths.size());
            return;
        }
        this.activity.startUploadService(this.activity.allPaths);
    }

    @Override
    public void onPermissionDenied() {
        super.onPermissionDenied();
        this.activity.finish();
    }
}
