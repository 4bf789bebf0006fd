/*
 * Activity entry for a permission change, type code 2, whose flag from the caller decides between
 * file and folder handling. Its message shows the actor label, the label of the new permission
 * level, the target user's name and the event time, in that order.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.model.permission.SharePermission;
import net.evvotec.sync.encoding.ResponseUtils;

public class SetPermissionItem extends ItemActivityBase {
    private final PermissionLevel permission;

    public SetPermissionItem(
            long timestamp,
            String actorId,
            String actorName,
            String revision,
            String path,
            String userId,
            String userName,
            PermissionLevel permission,
            boolean flagged) {
        super(timestamp, actorId, actorName, revision, path, userId, userName, flagged);
        this.permission = permission;
    }

    @Override
    public CharSequence buildMessage(Context c) {
        return c.getString(R.string.set_permission_text,
                getActorLabel( c),
                SharePermission.permissionLabel(permission),
                userName,
                ResponseUtils.formatTimestamp( timestamp));
    }

    @Override
    public int getType() {
        return 2;
    }
}
