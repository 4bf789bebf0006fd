/*
 * Applies a paused flag to one cached item. For a file, or for an offline folder, it queues an
 * UpdateOfflineItemRequest. For any other folder it queues a new FolderPropagateRequest for each
 * cached child, which walks the flag down the tree. It returns code 0 in every case, including
 * when the path is not cached at all.
 */
package net.evvotec.sync.restclient.requests;

import java.util.List;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.services.RequestExecutorService;

 class FolderPropagateRequest extends BaseRequest {
    private static final String TAG = FolderPropagateRequest.class.getSimpleName();

    private final String  path;
    private final boolean enabled;

    public FolderPropagateRequest(String path, boolean enabled) {
        this.path = path;
        this.enabled = enabled;
    }

    @Override
    public BaseResponse execute() {
        SyncItem syncItem = SyncCache.getInstance().findEntry(path);

        if(syncItem != null) {
            OfflineStatus timestamp = syncItem.getTimestamp();
            // The flag is set on the cached status before the branch, so files and folders alike
            // are changed.
            timestamp.updatePaused(enabled);
            if(syncItem.isFile() || timestamp.isOffline()) {
                RequestExecutorService.executeRequest(new UpdateOfflineItemRequest(syncItem));
            } else {
                List<SyncItem> entries = SyncCache.getInstance().getEntries(path);
                if (entries != null) {
                    for(SyncItem entry : entries) {
                        // Each child gets its own request keyed by its link path. The recursion
                        // ends at files, offline folders, or folders with no cached entries.
                        RequestExecutorService.executeRequest(new FolderPropagateRequest(entry.getLinkPath(), enabled));
                    }
                }
            }
        }
        return new BaseResponse(0);
    }

    @Override
    public int getType() {
        return 40;
    }
}
