/*
 * Describes a folder in the sync listing; it adds a file count to SyncItem and a subtitle that
 * depends only on the offline state.
 */
package net.evvotec.sync.item;

import android.content.res.Resources;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.model.OfflineStatus;

public class FolderItem extends SyncItem {

    /**
     * SyncItem reads this in canShare and getFileName, where the value 2 turns sharing off for the
     * folder.
     */
    private int fileCount;

    public FolderItem(String itemKey, String linkPath, String name, int fileCount) {
        super(itemKey, linkPath, name);
        this.fileCount = fileCount;
    }

    public FolderItem(String itemKey, String linkPath, String name, int fileCount, OfflineStatus status) {
        super(itemKey, linkPath, name, status);
        this.fileCount = fileCount;
    }

    @Override
    public int getItemId() {
        return 2;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int count) {
        fileCount = count;
    }

    @Override
    public SyncItem toItem() {
        // Rebuilds a folder with the same key, link path, name and file count, carrying the status
        // through copy().
        return new FolderItem(getRelativePath(), name, getName(), fileCount, getTimestamp().copy());
    }

    @Override
    public String getType() {
        Resources resources = SyncAppManager.getAppContext().getResources();
        // getSubtitle is 0 without an offline or paused status, so such folders return null.
        // States 1 and 2 pick their labels, and every other state also gives null.
        switch (getSubtitle()) {
            case 1:
                return resources.getString(R.string.label_updating);
            case 2:
                return resources.getString(R.string.label_folder_update_available);
            default:
                return null;
        }
    }
}
