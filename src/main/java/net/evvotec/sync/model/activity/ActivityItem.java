/*
 * Base for entries in an activity feed: each subclass supplies a localized message and an integer
 * type code, while this class keeps the timestamp, actor, item id and path. The flagged value
 * picks the handling: flagged entries get a file-type icon and convert to a FileItem, while the
 * others look up sharing data in SyncCache by path for their icon and become a FolderItem. getSize
 * reads the size field of the two file subclasses by their type code.
 */
package net.evvotec.sync.model.activity;

import android.content.Context;

import net.evvotec.sync.model.IntEnums;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.model.permission.SharePermission;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.util.path.PathUtils;

public abstract class ActivityItem {
    protected final long timestamp;
    protected final String actorId;
    protected final String actorName;
    private final String itemId;
    private final String path;
    private final boolean flagged;
    private String relativePath;
    private String fileName;
    private String baseName;

    public ActivityItem(
            long timestamp,
            String actorId,
            String actorName,
            String itemId,
            String path,
            boolean flagged) {
        this.timestamp = timestamp;
        this.actorId = actorId;
        this.actorName = actorName;
        this.itemId = itemId;
        this.path = path;

        this.flagged = flagged;
        // fileName gets PathUtils.getParentPath of the path, relativePath gets its getFileName,
        // and baseName gets getFileName of that parent, which getFileName below shows in messages.
        this.fileName = PathUtils.getParentPath(path);
        this.relativePath = PathUtils.getFileName(path);
        this.baseName = PathUtils.getFileName(fileName);
    }

    public abstract CharSequence buildMessage(Context context);

    public int getIconResId() {
        if (flagged) {
            return FileUtils.iconResourceForFile(this.relativePath, false);
        }

        // With no SyncCache entry for the path, or a count that maps to neither case, the
        // hard-drive icon is returned.
        SharePermission shareItem = SyncCache.getInstance().getTask(path);

        if (shareItem != null) {
            switch (IntEnums.ordinal(shareItem.getCount())) {
                case 0:
                    return R.drawable.ic_folder_shared;
                case 1:
                    return shareItem.getPermission() == PermissionLevel.PERMISSION_READ ?
                            R.drawable.ic_folder_shared_read :
                            R.drawable.ic_folder_shared;
            }

            return R.drawable.ic_hard_drive;
        }

        return R.drawable.ic_hard_drive;
    }

    public String getPath() {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public abstract int getType();

    public String getRelativePath() {
        return relativePath;
    }

    public String getSubtitle() {
        return "";
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Types without a size give null from getSize, so the item is built with size 0.
     */
    public FileItem toLocalItem() {
        return new FileItem(
                itemId,
                path,
                relativePath,
                this.getSize() == null ? 0 : this.getSize(),
                timestamp);
    }

    public FolderItem toSimpleItem() {
        FolderItem item = new FolderItem(
                itemId,
                path,
                relativePath,
                3);

        SharePermission task = SyncCache.getInstance().getTask(path);

        if (task != null) {
            // A zero count from the cache is not copied, so the FolderItem keeps the count it was
            // created with.
            if (task.getCount() != 0) {
                item.setFileCount(task.getCount());
            }
        }

        return item;
    }

    public SyncItem toItem() {
        if (flagged) {
            return toLocalItem();
        }

        return toSimpleItem();
    }

    // Only file activity types (1 and 10) carry a size
    public Long getSize() {
        // Type 1 is read as an UpdatedFileMessage and type 10 as an AddedFileItem, so any subclass
        // returning either code must be that class or the cast throws ClassCastException.
        switch (getType()) {
            case 1:
                return ((UpdatedFileMessage)this).fileSize;
            case 10:
                return ((AddedFileItem)this).fileSize;
        }

        return null;
    }

    protected String getFileName() {
        // One fixed root folder name is replaced by a display label; any other base name is
        // returned as is.
        if ("filesync".equals(baseName)) {
            return "SecuriSync";
        }

        return baseName;
    }

    protected String getActorLabel(Context c) {
        // Shows the localized capitalized "you" word when the actor id equals SyncCache's current
        // account, otherwise the actor's name.
        return SyncCache.getInstance().getCurrentAccount().equals(actorId) ? c.getString(R.string.you_word_with_capital_letter) : actorName;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
