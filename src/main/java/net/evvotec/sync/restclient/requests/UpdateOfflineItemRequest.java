/*
 * Copies an item's offline status into SyncCache without any network call. execute2 reads the
 * OfflineStatus from the item and passes its offline, paused and state values to updateSyncFlags,
 * keyed by the item's link path, then reports code 0.
 */
package net.evvotec.sync.restclient.requests;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.response.BaseResponse;

public class UpdateOfflineItemRequest extends BaseRequest {
    private static final String TAG = UpdateOfflineItemRequest.class.getSimpleName();

    private final SyncItem fileEntry;

    public UpdateOfflineItemRequest(SyncItem fileEntry) {
        this.fileEntry = fileEntry;
    }

    @Override
    public BaseResponse execute2() {
        // fileEntry and the status it returns must both be non-null, or execute2 throws
        // NullPointerException.
        OfflineStatus localStore = fileEntry.getTimestamp();
        boolean isOffline = localStore.isOffline();
        String relativePath = fileEntry.getRelativePath();

        String linkPath = fileEntry.getLinkPath();
        SyncCache.getInstance().updateSyncFlags(linkPath, localStore.isOffline(), localStore.isPaused(),
                localStore.getState());

        return new BaseResponse(0);
    }

    @Override
    public int getType() {
        return 25;
    }
}
