/*
 * Activity entry for an added folder, with type code 0 and not flagged, so it becomes a folder
 * item. Its message shows the actor label, the parent folder name and the event time.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.encoding.ResponseUtils;

public class AddedFolderItem extends ActivityItem {

    public AddedFolderItem(
            long timestamp,
            String actorId,
            String actorName,
            String revision,
            String path) {
        super(timestamp, actorId, actorName, revision, path, false);
    }

    @Override
    public CharSequence buildMessage(Context c) {
        return c.getString(R.string.added_folder_text,
                this.getActorLabel(c),
                getFileName(),
                ResponseUtils.formatTimestamp(timestamp));
    }

    @Override
    public int getType() {
        return 0;
    }
}
