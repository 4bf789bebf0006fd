/*
 * OK-button handler for the rationale dialog. It asks the system for the permission under the code
 * that onRequestPermissionsResult later maps back to that permission.
 */
package net.evvotec.sync.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class PermissionClickListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final String permission;

    PermissionClickListener(PermissionManager manager, Activity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, PermissionManager.permissionRequestCode(permission));
    }
}
