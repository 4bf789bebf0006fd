/*
 * Items are handled in list order. Each item's own update is queued first, and only then are its
 * children handed to FolderPropagateRequest, which continues down the tree. items is a raw List
 * cast to SyncItem, so any other element type throws ClassCastException. The method returns code 0
 * whatever the sub-requests report.
 */
package net.evvotec.sync.restclient.requests;

import java.util.List;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.services.RequestExecutorService;

/**
 * Queues an update for every item. Folders that are not paused also propagate their offline
 * state to each cached child.
 */
public class ItemListRequest extends BaseRequest {

    private static final String TAG = ItemListRequest.class.getSimpleName();

    private final List items;

    public ItemListRequest(List items) {
        this.items = items;
    }

    @Override
    public BaseResponse execute() {
        for(SyncItem item : (List<SyncItem>) items) {
            RequestExecutorService.executeRequest(new UpdateOfflineItemRequest(item));
            if(item.isFolder()) {
                OfflineStatus timestamp = item.getTimestamp();
                // A paused folder gets its own update but leaves its children unchanged.
                if(!timestamp.isPaused()) {
                    List<SyncItem> entries = SyncCache.getInstance().getEntries(item.getLinkPath());
                    if (entries != null) {
                        for (SyncItem child : entries) {
                            // The folder's offline state is passed as each child's enabled flag,
                            // and FolderPropagateRequest applies that flag through updatePaused.
                            RequestExecutorService.executeRequest(new FolderPropagateRequest(child.getLinkPath(), timestamp.isOffline()));
                        }
                    }
                }
            }
        }
        return new BaseResponse(0);
    }

    @Override
    public int getType() {
        return 39;
    }
}
