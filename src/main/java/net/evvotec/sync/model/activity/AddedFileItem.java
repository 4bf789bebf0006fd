/*
 * Activity entry for an added file, with type code 10 and always flagged, so it converts to a
 * FileItem carrying fileSize through getSize. Its message fills in the formatted size, the file's
 * modified time, the actor label, the parent folder name and the event time, in that order.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.encoding.ResponseUtils;

public class AddedFileItem extends ActivityItem {
    protected final long fileSize;
    private final long modifiedTime;

    public AddedFileItem(
            long timestamp,
            String actorId,
            String actorName,
            String revision,
            String path,
            long fileSize,
            long modifiedTime) {
        super(timestamp, actorId, actorName, revision, path, true);
        this.fileSize = fileSize;
        this.modifiedTime = modifiedTime;
    }

    @Override
    public CharSequence buildMessage(Context c) {
        return c.getString(R.string.added_file_text,
                FileUtils.formatSize(fileSize),
                ResponseUtils.formatTimestamp( modifiedTime),
                getActorLabel(c),
                getFileName(),
                ResponseUtils.formatTimestamp( timestamp));
    }

    @Override
    public int getType() {
        return 10;
    }
}
