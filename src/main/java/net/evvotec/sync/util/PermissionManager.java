/*
 * Requests runtime permissions and sends each outcome to the PermissionResultListener stored for
 * that permission. requestPermission reports an existing grant at once, shows a rationale dialog
 * that leads to the system request, or requests directly. The activity must pass its results to
 * onRequestPermissionsResult, which maps the request code back to the permission.
 */
package net.evvotec.sync.util;

import android.Manifest;
import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

import net.intermedia.securisync.ui.R;

public class PermissionManager {

    /**
     * Holds one listener per permission name. A later request replaces the earlier listener, and
     * entries are never removed.
     */
    private final HashMap listeners = new HashMap();

    /**
     * Only the contacts and external-storage permissions have codes; any other permission gets -1.
     */
    static int permissionRequestCode(String permission) {
        switch (permission) {
            case Manifest.permission.READ_CONTACTS:
                return 253;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return 254;
        }
        return -1;
    }

    private void notifyResult(String permission, boolean granted) {
        PermissionResultListener listener = (PermissionResultListener) listeners.get(permission);
        if (listener != null) {
            if (granted) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied();
            }
        }
    }

    public boolean onRequestPermissionsResult(
            int requestCode, int[] grantResults
    ) {
        // Only the first result counts, and 0 is PERMISSION_GRANTED, so an empty array is treated
        // as denied. The method returns true only for this class's own codes.
        boolean granted = grantResults.length > 0 && grantResults[0] == 0;
        switch (requestCode) {
            case 253: {
                notifyResult(Manifest.permission.READ_CONTACTS, granted);
                return true;
            }
            case 254: {
                notifyResult(Manifest.permission.READ_EXTERNAL_STORAGE, granted);
                return true;
            }
        }
        return false;
    }

    public void requestPermission(
            Activity activity, String permission, PermissionResultListener listener
    ) {
        // The listener is stored before the checks, so the immediate-grant path below reaches it
        // too.
        listeners.put(permission, listener);
        if (ContextCompat.checkSelfPermission(activity, permission) == 0) {
            notifyResult(permission, true);
            return;
        }
        if (activity.shouldShowRequestPermissionRationale(permission)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.BaseDialogTheme);
            alertDialog.setMessage(permission.equals(Manifest.permission.READ_CONTACTS)
                ? R.string.permission_explanation_contacts
                : permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    ? R.string.permission_explanation_write_sotrage
                    : -1);
            alertDialog.setPositiveButton(android.R.string.ok, new PermissionClickListener(this, activity, permission));
            alertDialog.setOnCancelListener(new PermissionCancelListener(this, activity, permission));
            alertDialog.create().show();
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, permissionRequestCode(permission));
    }

}
