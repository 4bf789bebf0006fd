package net.evvotec.sync.database;

import java.util.List;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.permission.SharePermission;
import net.evvotec.sync.model.permission.ShareInfo;

/**
 * The main screen's view of the local store: the listings, share entries and account that
 * SyncCache holds after SyncDao loaded them.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * The stored listing of the folder, or null when none is loaded.
     */
    public List<SyncItem> getChildren(String path) {
        return SyncCache.getInstance().getEntries(path);
    }

    /**
     * The guid of the signed-in user, "" or null when no account is restored.
     */
    public String getCurrentUserId() {
        return SyncCache.getInstance().getCurrentAccount();
    }

    /**
     * The store is loaded into the cache: marks it initialized, as the document provider does after
     * the same load, so later screens list the cache rather than load the store again.
     */
    public void resetSyncState() {
        SyncCache.getInstance().markInitialized();
    }

    /**
     * The share entry stored for the link path, null when there is none. Its count is the folder's
     * sharing state, which is the share type.
     */
    public ShareInfo getShareInfo(String linkPath) {
        SharePermission task = SyncCache.getInstance().getTask(linkPath);
        return task == null ? null : new ShareInfo(task.getCount());
    }
}
