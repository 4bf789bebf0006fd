/*
 * Base type for listed items. It holds an item key, a link path, a display name and an offline
 * status, and it answers permission questions by looking up share entries in SyncCache by path.
 * Subclasses fix the kind through getItemId, which the is-methods and getSize test, and supply
 * toItem for copies. Online state from NetworkUtils gates the share and edit checks.
 */
package net.evvotec.sync.item;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.model.permission.SharePermission;
import net.evvotec.sync.support.network.NetworkUtils;
import net.evvotec.sync.util.path.PathUtils;

import java.io.Serializable;

public abstract class SyncItem<T> implements Serializable {

    /**
     * The relative path; equals and hashCode use it, and root checks such as isExternal and
     * hasPermission test it.
     */
    private String itemKey;

    private String parentId;

    private OfflineStatus status;

    /**
     * Holds the linkPath constructor argument, which getLinkPath returns; the name argument is
     * kept in parentId and returned by getName.
     */
    protected String name;

    protected SyncItem(String itemKey, String linkPath, String name) {
        // This constructor always creates a fresh status, so status is non-null. The four-argument
        // one stores what it gets, and a null there makes hasStatus, getSubtitle and setProgress
        // throw.
        this.status = new OfflineStatus(false, false);
        this.itemKey = itemKey;
        this.name = linkPath;
        this.parentId = name;
    }

    protected SyncItem(String itemKey, String linkPath, String name, OfflineStatus status) {
        this.itemKey = itemKey;
        this.name = linkPath;
        this.parentId = name;
        this.status = status;
    }

    /**
     * Items under the user root always pass. Elsewhere, the nearest share entry for linkPath must
     * match one of the given levels, and with no entry the item passes. With an entry found, an
     * empty level list fails.
     */
    public static boolean hasPermission(String itemKey, String linkPath, PermissionLevel... targetPermissions) {
        if (!PathUtils.startsWithUserRoot(itemKey)) {
            SyncCache syncCache = SyncCache.getInstance();
            SharePermission task = syncCache.findNearestTask(linkPath);
            if (task != null) {
                PermissionLevel itemPermission = task.getPermission();
                for (PermissionLevel p : targetPermissions) {
                    if (p == itemPermission) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissionFor(SyncItem item, PermissionLevel... targetPermissions) {
        // Passes the name field, which holds the link path, for the nearest-entry lookup.
        return hasPermission(item.itemKey, item.name, targetPermissions);
    }

    public static boolean isReadOnly(String itemKey) {
        SyncCache syncCache = SyncCache.getInstance();
        // Uses getTask on the exact key rather than the nearest entry, so only an entry on that
        // key itself counts; no entry, or any level other than read, gives false.
        SharePermission task = syncCache.getTask(itemKey);
        return task != null && task.getPermission() == PermissionLevel.PERMISSION_READ;
    }

    public static boolean isLinkItem(SyncItem item) {
        return item != null && item.isLink();
    }

    public abstract SyncItem toItem();

    public String getType() {
        return null;
    }

    public String getLinkPath() {
        return name;
    }

    public void setStatus(OfflineStatus status) {
        this.status = status;
    }

    public String getName() {
        return parentId;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    public OfflineStatus getTimestamp() {
        return status;
    }

    public void setProgress(int progress) {
        // Writes only when the state differs, leaving an equal state untouched.
        if(status.getState() != progress) {
            status.setState(progress);
        }
    }

    public long getSize() {
        // Only files report a size; folders, links and placeholders give 0.
        if (getItemId() == 1) {
            return ((FileItem) this).getFileSize();
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SyncItem)) {
            return false;
        }
        SyncItem syncItem = (SyncItem) o;
        // Only itemKey is compared, so items of different kinds with the same key are equal.
        return PathUtils.equalsIgnoreCasePath(itemKey, syncItem.itemKey);
    }

    @Override
    public int hashCode() {
        // Lowercases itemKey so keys differing only in letter case hash alike; a null itemKey
        // throws here.
        return itemKey.toLowerCase().hashCode();
    }

    public String getRelativePath() {
        return itemKey;
    }

    public int getSubtitle() {
        // Gives 0 whenever the item is neither offline nor paused, whatever state the status
        // holds.
        return hasStatus() ? status.getState() : 0;
    }

    public boolean getFileName() {
        // Same result as canShare. isFolder is checked first, so the FolderItem cast runs only on
        // folders. Offline, or a folder with file count 2, gives false. Otherwise it is true only
        // with no share entry, or a nearest entry granting write or full control.
        if (NetworkUtils.isOnline() && !(isFolder() && ((FolderItem) this).getFileCount() == 2)) {
            SharePermission task = SyncCache.getInstance().findNearestTask(name);
            return task == null ||
                    task.getPermission() == PermissionLevel.PERMISSION_WRITE ||
                    task.getPermission() == PermissionLevel.PERMISSION_FULL_CONTROL;
        }
        return false;
    }

    // 1 file, 2 folder, 3 link, 4 placeholder
    public abstract int getItemId();

    public boolean isFile() {
        return getItemId() == 1;
    }

    public boolean isFolder() {
        return getItemId() == 2;
    }

    public boolean isPlaceholder() {
        return getItemId() == 4;
    }

    public boolean canShare() {
        // isFolder guards the FolderItem cast. Offline, or a folder with file count 2, cannot
        // share. Otherwise sharing needs no share entry, or write or full control.
        if (NetworkUtils.isOnline() && !(isFolder() && ((FolderItem) this).getFileCount() == 2)) {
            SharePermission task = SyncCache.getInstance().findNearestTask(name);
            return task == null ||
                    task.getPermission() == PermissionLevel.PERMISSION_WRITE ||
                    task.getPermission() == PermissionLevel.PERMISSION_FULL_CONTROL;
        }
        return false;
    }

    public boolean hasStatus() {
        return status.isOffline() || status.isPaused();
    }

    public boolean canEditRemote() {
        if (NetworkUtils.isOnline()) {
            SyncCache syncCache = SyncCache.getInstance();
            // Looks up the entry nearest the parent of the link path rather than the path itself,
            // so a remote edit depends on the containing location's level. Online with no entry
            // allows it.
            SharePermission task = syncCache.findNearestTask(PathUtils.getParentPath(name));
            return task == null ||
                    task.getPermission() == PermissionLevel.PERMISSION_WRITE ||
                    task.getPermission() == PermissionLevel.PERMISSION_FULL_CONTROL;
        }
        return false;
    }

    public boolean isRootFolder() {
        return PathUtils.isInUserRoot(itemKey);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " - " + itemKey + " : " + name;
    }

    public boolean isLink() {
        return getItemId() == 3;
    }

    public boolean isExternal() {
        // Same test as the root bypass in hasPermission.
        return PathUtils.startsWithUserRoot(itemKey);
    }

    public boolean canShareOut() {
        if (NetworkUtils.isOnline()) {
            // Online items under the user root can always share out. Elsewhere write is not
            // enough: only full control or no entry passes.
            if (PathUtils.startsWithUserRoot(itemKey)) {
                return true;
            } else {
                SharePermission task = SyncCache.getInstance().findNearestTask(name);
                return task == null ||
                        task.getPermission() == PermissionLevel.PERMISSION_FULL_CONTROL;
            }
        }
        return false;
    }

    public void setLinkPath(String linkPath) {
        this.name = linkPath;
    }

    public void setName(String name) {
        this.parentId = name;
    }

    /**
     * A location the user may not write to: see isReadOnly.
     */
    public static boolean isSpecialLocation(String linkPath) {
        return isReadOnly(linkPath);
    }
}
