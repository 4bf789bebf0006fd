/*
 * Permission callback for the upload-location screen: when granted it passes the activity to
 * SelectUploadLocationActivity.handleIncomingIntent, and when denied it runs the base denial
 * handling and then finishes the activity.
 */
package net.evvotec.sync.ui;

import android.content.Context;

import net.evvotec.sync.util.PermissionDeniedHandler;

class UploadFinishTask extends PermissionDeniedHandler {
    final SelectUploadLocationActivity activity;

    UploadFinishTask(SelectUploadLocationActivity selectUploadLocationActivity, Context context) {
        super(context);
        this.activity = selectUploadLocationActivity;
    }

    @Override
    public void onPermissionGranted() {
        SelectUploadLocationActivity.handleIncomingIntent(this.activity);
    }

    @Override
    public void onPermissionDenied() {
        super.onPermissionDenied();
        this.activity.finish();
    }
}
