/*
 * Activity entry for sharing an item with a user, type code 6, with the flag chosen by the caller.
 * The message names the actor and the target user, then gives the permission label and the time.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.model.permission.SharePermission;
import net.evvotec.sync.encoding.ResponseUtils;

public class SharedItem extends ItemActivityBase {
    private final PermissionLevel permission;

    public SharedItem(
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
        // The target user is shown as the localized "you" word when their id equals SyncCache's
        // current account, the same test the base class uses for the actor.
        return c.getString(R.string.shared_text,
                getActorLabel( c),
                SyncCache.getInstance().getCurrentAccount().equals(userId) ? c.getString(R.string.you_word) : userName,
                SharePermission.permissionLabel(permission),
                ResponseUtils.formatTimestamp(timestamp));
    }

    @Override
    public int getType() {
        return 6;
    }
}
