/*
 * Partial PermissionResultListener that answers a denial with a long toast showing the
 * storage-declined message; subclasses supply onPermissionGranted.
 */
package net.evvotec.sync.util;

import android.content.Context;
import android.widget.Toast;

import net.intermedia.securisync.ui.R;

public abstract class PermissionDeniedHandler implements PermissionResultListener {

    private final Context context;

    public PermissionDeniedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onPermissionDenied() {
        Toast.makeText(context, R.string.permission_declined_message_storage, Toast.LENGTH_LONG).show();
    }
}
