/*
 * Activity entry of type 1 for an updated file; it always marks the entry as mobile and fills the
 * updated_file_text string.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.files.FileUtils;

public class UpdatedFileMessage extends ActivityItem {

    protected final long fileSize;
    private final long modifiedTime;

    public UpdatedFileMessage(long timestamp, String userEmail, String userName, String folderName, String fileName, long fileSize, long modifiedTime) {
        super(timestamp, userEmail, userName, folderName, fileName, true);
        this.fileSize = fileSize;
        this.modifiedTime = modifiedTime;
    }

    @Override
    public CharSequence buildMessage(Context context) {
        // Argument order follows the string resource: size, modified time, actor label, file name,
        // then the entry's own timestamp.
        return context.getString(R.string.updated_file_text,
                FileUtils.formatSize(fileSize),
                ResponseUtils.formatTimestamp(modifiedTime),
                getActorLabel(context),
                getFileName(),
                ResponseUtils.formatTimestamp(timestamp));
    }

    @Override
    public int getType() {
        return 1;
    }
}
