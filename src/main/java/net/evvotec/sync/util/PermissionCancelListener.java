/*
 * Cancel handler for the rationale dialog. It still asks the system for the permission, using the
 * code from PermissionManager.permissionRequestCode, so dismissing the dialog does not drop the
 * request.
 */
package net.evvotec.sync.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class PermissionCancelListener implements DialogInterface.OnCancelListener {

    final Activity activity;
    final String permission;

    PermissionCancelListener(PermissionManager manager, Activity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, PermissionManager.permissionRequestCode(permission));
    }
}
