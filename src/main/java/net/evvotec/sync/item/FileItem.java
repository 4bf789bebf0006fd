/*
 * Describes one file in the sync listing. SyncItem supplies the key, link path, name and status,
 * and this type adds byte size, modified time, a link string and a count. getType builds the
 * subtitle from size, time and the offline state read through hasStatus and getSubtitle. toItem
 * gives the detached copy that ItemCacheKey keeps.
 */
package net.evvotec.sync.item;

import android.content.res.Resources;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.files.FileUtils;

public class FileItem extends SyncItem {

    private long fileSize;

    private String link;

    private long modifiedTime;

    /**
     * Shown as the progress figure in getType for states 1 and 3; both constructors start it at 0.
     */
    private int count;

    public FileItem(String itemKey, String linkPath, String name, long fileSize, long modifiedTime) {
        super(itemKey, linkPath, name);
        this.fileSize = fileSize;
        this.modifiedTime = modifiedTime;
        this.count = 0;
    }

    public FileItem(String itemKey, String linkPath, String name, long fileSize, long modifiedTime, OfflineStatus status) {
        super(itemKey, linkPath, name, status);
        this.fileSize = fileSize;
        this.modifiedTime = modifiedTime;
        this.count = 0;
    }

    @Override
    public int getItemId() {
        return 1;
    }

    @Override
    public FileItem toItem() {
        // Passes the name field as the linkPath argument and getName as the name, so the copy
        // keeps the same three strings, and the status goes through copy(). count restarts at 0
        // and link stays null, because no constructor sets them.
        return new FileItem(getRelativePath(), name, getName(), fileSize, modifiedTime, getTimestamp().copy());
    }

    public int getCount() {
        return count;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getLink() {
        return link;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setSize(long size) {
        this.fileSize = size;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String getType() {
        // The text always begins with the formatted size and a comma, then either the count or the
        // modified time, then a label.
        StringBuilder type = new StringBuilder(FileUtils.formatSize(fileSize));
        type.append(", ");
        String timestamp = ResponseUtils.formatTimestamp(modifiedTime);
        // Without an offline or paused status only the time follows, so such a file yields just
        // size, comma and time.
        if (hasStatus()) {
            Resources resources = SyncAppManager.getAppContext().getResources();
            switch (getSubtitle()) {
                // states 1 and 3 show the download progress
                case 1:
                case 3:
                    // count is appended with no separator before the label text, so any spacing
                    // must come from the string resource.
                    type.append(count).append(resources.getString(R.string.label_downloading));
                    break;
                case 2:
                    type.append(timestamp).append(resources.getString(R.string.label_file_update_available));
                    break;
                // Any other state, including 0, shows the time with the last-update label.
                default:
                    type.append(timestamp).append(resources.getString(R.string.label_last_update));
                    break;
            }
        }
        else {
            type.append(timestamp);
        }
        return type.toString();
    }
}
