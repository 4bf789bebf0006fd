/*
 * Activity entry for an accepted share, with type code 7 and not flagged, so it converts to a
 * folder item. Its message fills only the formatted timestamp into the accept-share string.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.encoding.ResponseUtils;

public class AcceptShareItem extends ActivityItem {

    public AcceptShareItem(
            long timestamp,
            String actorId,
            String actorName,
            String revision,
            String path) {
        super(timestamp, actorId, actorName, revision, path, false);
    }

    @Override
    public CharSequence buildMessage(Context c) {
        return c.getString(R.string.accept_share_text, ResponseUtils.formatTimestamp( timestamp));
    }

    @Override
    public int getType() {
        return 7;
    }
}
