/*
 * Activity entry for removing a user's access to an item, type code 3, with the flag chosen by the
 * caller. The message shows the actor label, the user's name and the event time.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.encoding.ResponseUtils;

public class UnsharedItem extends ItemActivityBase {

    public UnsharedItem(
            long timestamp,
            String actorId,
            String actorName,
            String revision,
            String path,
            String userId,
            String userName,
            boolean flagged) {
        super(timestamp, actorId, actorName, revision, path, userId, userName, flagged);
    }

    @Override
    public CharSequence buildMessage(Context c) {
        return c.getString(R.string.unshared_text,
                getActorLabel( c),
                userName,
                ResponseUtils.formatTimestamp(timestamp));
    }

    @Override
    public int getType() {
        return 3;
    }
}
