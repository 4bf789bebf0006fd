/*
 * Activity entry, type code 5, for a collaborator leaving an item, with the flag chosen by the
 * caller.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.encoding.ResponseUtils;

public class StopCollaboratingItem extends ItemActivityBase {
    private final String collaboratorId;

    public StopCollaboratingItem(
            long timestamp,
            String actorId,
            String actorName,
            String revision,
            String path,
            String userId,
            String userName,
            String collaboratorId,
            boolean flagged) {
        super(timestamp, actorId, actorName, revision, path, userId, userName, flagged);
        this.collaboratorId = collaboratorId;
    }

    @Override
    public CharSequence buildMessage(Context c) {
        // Uses the raw actor name rather than the base actor label, and checks the collaborator id
        // against SyncCache's user id rather than the current account; a collaborator that does
        // not match is shown by its id.
        return c.getString(R.string.stop_collaborating_text,
                actorName,
                SyncCache.getInstance().getUserId().equals(collaboratorId) ? c.getString(R.string.you_word) : collaboratorId,
                ResponseUtils.formatTimestamp( timestamp));
    }

    @Override
    public int getType() {
        return 5;
    }
}
