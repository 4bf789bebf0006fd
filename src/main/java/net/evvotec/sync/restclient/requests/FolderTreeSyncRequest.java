/*
 * Compares a folder's cached children from SyncCache with the current list from SyncAppManager.
 * For each cached child that has a status, is absent from the current list and is a folder, it
 * runs a FolderSyncRequest and then a new FolderTreeSyncRequest on it, so the walk recurses
 * depth-first through RequestExecutorService. The child currently running is kept in
 * pendingRequest so that cancel can reach it.
 */
package net.evvotec.sync.restclient.requests;

import java.util.List;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.services.RequestExecutorService;

/**
 * Walks a folder's cached children and re-syncs each folder child that is no longer listed, then
 * recurses into that child's subtree.
 */
public class FolderTreeSyncRequest extends BaseRequest {
    private static final String TAG = FolderTreeSyncRequest.class.getSimpleName();
    private final String accountId;
    private final String folderId;
    private final String itemId;
    /**
     * Volatile so that a cancel from another thread reads the child that execute most recently
     * started.
     */
    private volatile BaseRequest pendingRequest = null;

    public FolderTreeSyncRequest(String accountId, String itemId, String folderId) {
        this.accountId = accountId;
        this.itemId = itemId;
        this.folderId = folderId;
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public void cancel() {
        // The flag is set before forwarding, so the loop in execute stops at its next check even
        // if the child has already finished.
        this.cancelled = true;
        BaseRequest baseRequest = this.pendingRequest;
        if (baseRequest != null) {
            baseRequest.cancel();
        }
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public BaseResponse execute() {
        if (this.cancelled) {
            return new BaseResponse(18);
        }
        List<SyncItem> previousItems = SyncCache.getInstance().getEntries(this.folderId);
        List<? extends SyncItem> currentItems = SyncAppManager.getInstance().getItems(this.folderId);
        // A null currentItems treats every cached child with a status as missing; containment uses
        // SyncItem.equals.
        if (previousItems != null && previousItems.size() > 0) {
            for (SyncItem current : previousItems) {
                if (current.hasStatus() && (currentItems == null || !currentItems.contains(current))) {
                    BaseResponse response = null;
                    if (current.isFolder()) {
                        // The child gets relativePath as its item id and linkPath as its folder
                        // id, matching the constructor order. A response from either child for
                        // which isRecoverable is true is returned at once and ends the walk.
                        BaseResponse response2 = RequestExecutorService.executeRequest(this.pendingRequest = new FolderSyncRequest(this.accountId, current.getRelativePath(), current.getLinkPath()));
                        if (isRecoverable(response2)) {
                            return response2;
                        }
                        if (this.cancelled) {
                            return new BaseResponse(18);
                        }
                        response = RequestExecutorService.executeRequest(this.pendingRequest = new FolderTreeSyncRequest(this.accountId, current.getRelativePath(), current.getLinkPath()));
                    }
                    if (isRecoverable(response)) {
                        return response;
                    }
                    if (this.cancelled) {
                        return new BaseResponse(18);
                    }
                }
            }
        }
        return new BaseResponse(0);
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public int getType() {
        return 41;
    }
}
