/*
 * Handles a removal by re-checking the path against the server and clearing local records when the
 * check reports the item as gone. execute returns code 0 at once for offline paths. Otherwise it
 * runs SetPermissionRequest, then FolderSyncRequest on the same paths. Codes 15 and 17 from the
 * sync trigger removeFromDatabase. Each sub-request is stored in current as it starts, so cancel
 * can reach the one in flight.
 */
package net.evvotec.sync.restclient.requests;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.util.path.PathUtils;

public class RemoveItemRequest extends BaseRequest {

    private static final String TAG = RemoveItemRequest.class.getSimpleName();

    private final String localPath;
    private final String remotePath;
    private final String accountId;
    /**
     * The field is volatile because cancel may read it on a different thread from the one running
     * execute.
     */
    private volatile BaseRequest current = null;

    /**
     * This form uses the same string as both the remote and the local path.
     */
    public RemoveItemRequest(String accountId, String path) {
        this.accountId = accountId;
        this.remotePath = path;
        this.localPath = path;

    }

    public RemoveItemRequest(String accountId, String remotePath, String localPath) {
        this.accountId = accountId;
        this.remotePath = remotePath;
        this.localPath = localPath;
    }

    /**
     * Removes the item from its parent's entries, the root list and the database, then clears its
     * sync flags. Files also lose cached copies, and folders lose cached children.
     */
    private void removeFromDatabase() {

        SyncItem entry = SyncCache.getInstance().findEntry(localPath);
        if(entry != null) {
            if(entry.isFile()) {
                // Cached copies are removed by remotePath for files, and cached children are
                // removed by localPath for folders.
                FileUtils.deleteAllCachedFor(remotePath);
            } else if(entry.isFolder()) {
                SyncCache.getInstance().removeEntries(this.localPath);
            }

            SyncCache.getInstance().removeFromList(PathUtils.getParentPath(this.localPath), entry);
            SyncCache.getInstance().removeFromRoot(entry);
            SyncDao.removeElement(PathUtils.getParentPath(this.localPath), entry);
            SyncCache.getInstance().updateSyncFlags(this.localPath, false, false, 0);
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        // The field is read once into a local, so the null check and the cancel call act on the
        // same request even if execute replaces the field in between.
        BaseRequest current = this.current;
        if (current != null) current.cancel();
    }

    @Override
    public BaseResponse execute() {
        BaseResponse baseResponse;
        // Offline paths return code 0 without any server call and without any local cleanup.
        if (PathUtils.isOfflinePath(remotePath)) return new BaseResponse(0);
        // recursive is true when remotePath is in the user root, and it is passed on to
        // SetPermissionRequest.
        boolean recursive = PathUtils.isInUserRoot(this.remotePath);
        baseResponse = RequestExecutorService.executeRequest(current = new SetPermissionRequest(accountId, recursive));
        // A non-zero code from the permission step ends the removal before the folder sync runs.
        if (baseResponse.getCode() != 0) {
            return baseResponse;
        }
        baseResponse = RequestExecutorService.executeRequest(current = new FolderSyncRequest(accountId, remotePath, localPath));
        // Only codes 15 and 17 clear local records. Every code, including 0, is returned to the
        // caller.
        switch (baseResponse.getCode()) {
            case 15:
            case 17:
                removeFromDatabase();
                break;
            default:
                break;
        }
        return baseResponse;
    }

    @Override
    public int getType() {
        return 8;
    }
}
