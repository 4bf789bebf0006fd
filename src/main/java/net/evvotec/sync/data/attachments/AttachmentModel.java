package net.evvotec.sync.data.attachments;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * Glide model and cache key of a file attachment on the server; the key is its item id.
 */
public class AttachmentModel implements Key {
    private final Attachment attachment;

    public AttachmentModel(Attachment attachment) {
        this.attachment = attachment;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(attachment.getItemId().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AttachmentModel && attachment.getItemId().equals(((AttachmentModel) o).attachment.getItemId());
    }

    @Override
    public int hashCode() {
        return attachment.getItemId().hashCode();
    }

    /**
     * The server item, the token its download takes, its file name and whether it may be
     * downloaded.
     */
    public static class Attachment {
        private final String itemId;
        private final String accessToken;
        private final String fileName;
        private final boolean downloadable;

        public Attachment(String itemId, String accessToken, String fileName, boolean downloadable) {
            this.itemId = itemId;
            this.accessToken = accessToken;
            this.fileName = fileName;
            this.downloadable = downloadable;
        }

        public String getItemId() {
            return itemId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getFileName() {
            return fileName;
        }

        public boolean isDownloadable() {
            return downloadable;
        }
    }
}
