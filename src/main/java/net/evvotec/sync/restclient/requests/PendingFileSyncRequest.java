/*
 * Pops pending SyncItems off a shared stack and runs a FolderSyncRequest for each until one
 * succeeds, falling back to the feed folder once the stack is empty. This request consumes the
 * stack: every popped item is gone whether its sync succeeded or not. On success the result is a
 * KeyedResponse pairing the item, null for the fallback, with the path that was used. Otherwise
 * the fallback's failing response is returned.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import java.util.Stack;

import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.KeyedResponse;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.util.path.PathUtils;

public class PendingFileSyncRequest extends BaseRequest {
    private static final String TAG = PendingFileSyncRequest.class.getSimpleName();

    private final String sessionKey;
    private final Stack pendingItems;
    private final String feedType;

    public PendingFileSyncRequest(String sessionKey, Stack pendingItems, String feedType) {
        this.sessionKey = sessionKey;
        this.pendingItems = pendingItems;
        // A null or empty feed type defaults to filesync.
        this.feedType = TextUtils.isEmpty(feedType) ? "filesync" : feedType;
    }

    @Override
    public BaseResponse execute2() {
        String queryPath;

        SyncItem item;
        BaseResponse syncResult;
        // With a stack [A, B] and B on top, B is synced first. If B fails A is tried, and if A
        // also fails the empty stack leads to the feed folder sync, whose result decides the
        // outcome.
        while (true) {
            if (pendingItems.empty()) {
                item = null;
            } else {
                item = (SyncItem) pendingItems.pop();
            }

            if (null == item) {
                // For the FEED type no request is made; success is reported with the built user
                // path.
                if ("FEED".equals(feedType)) {
                    queryPath = PathUtils.buildUserPath(feedType);
                    syncResult = new BaseResponse(0);
                } else {
                    queryPath = PathUtils.buildUserPath(feedType);

                    syncResult = RequestExecutorService.executeRequest2(
                        new FolderSyncRequest(sessionKey, queryPath, queryPath));
                }
                break;
            } else {
                queryPath = item.getRelativePath();
                String linkPath = item.getLinkPath();
                syncResult = RequestExecutorService.executeRequest2(
                    new FolderSyncRequest(sessionKey, queryPath, linkPath));

                // a failed sync moves on to the next pending item
                if (syncResult.getCode() == 0) {
                    break;
                }
            }
        }
        // Only the fallback branch can reach this with a failure, because the item branch leaves
        // the loop only on success.
        if (0 != syncResult.getCode()) {
            return syncResult;
        }

        return new KeyedResponse(item, queryPath);
    }

    @Override
    public int getType() {
        return 18;
    }
}
