/*
 * Activity entry for a folder shared with the current user, with type code 8, blank actor fields
 * and not flagged. It carries the sharer's name and permission level, which feed both the message
 * and the icon.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.model.permission.SharePermission;

public class IncomingShareItem extends ActivityItem implements Comparable {
    private final String sharerName;
    private final PermissionLevel permission;

    public IncomingShareItem(
            long timestamp,
            String revision,
            String path,
            String sharerName,
            PermissionLevel permission) {
        super(timestamp, "", "", revision, path, false);
        this.sharerName = sharerName;
        this.permission = permission;
    }

    @Override
    public int compareTo(Object another) {
        // Compares the other item's timestamp with this one's, so sorting puts newer items first;
        // an argument that is not an IncomingShareItem throws ClassCastException.
        return Long.compare(((IncomingShareItem) another).timestamp, this.timestamp);
    }

    @Override
    public CharSequence buildMessage(Context c) {
        return c.getString(R.string.incoming_share_text, sharerName, SharePermission.permissionLabel( permission));
    }

    @Override
    public int getIconResId() {
        // Takes the icon from its own permission instead of looking up SyncCache.
        return permission == PermissionLevel.PERMISSION_READ ? R.drawable.ic_folder_shared_read : R.drawable.ic_folder_shared;
    }

    @Override
    public int getType() {
        return 8;
    }
}
