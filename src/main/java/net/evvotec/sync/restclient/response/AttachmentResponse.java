/*
 * Response with fixed code 23 carrying a file attachment's name, timestamp, flags and the
 * FileEntry itself.
 */
package net.evvotec.sync.restclient.response;

import net.evvotec.sync.model.FileEntry;

public class AttachmentResponse extends BaseResponse {

    private final long timestamp;
    private final FileEntry attachment;
    private final String name;
    private final int flags;
    private final boolean flagged;

    public AttachmentResponse(
            String name,
            long timestamp,
            int flags,
            FileEntry attachment
    ) {
        super(23);
        // flagged is derived, not passed in: it is true exactly when an attachment was given, so a
        // null FileEntry makes isFlagged() return false.
        this.flagged = attachment != null;
        this.name = name;
        this.timestamp = timestamp;
        this.flags = flags;
        this.attachment = attachment;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public FileEntry getAttachment() {
        return attachment;
    }

    public String getName() {
        return name;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
