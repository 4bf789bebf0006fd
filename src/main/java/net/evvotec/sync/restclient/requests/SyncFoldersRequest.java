/*
 * Walks the entries cached under the offline path. Each folder entry is refreshed with
 * GetFolderRequest; code 15 drops the entry from the cache, and any other result lets a
 * FolderTreeSyncRequest walk its subtree. After the loop, a RemoveItemRequest for the offline path
 * runs and its response is the result. The child running at any moment is kept in pendingRequest
 * so cancel can forward to it.
 */
package net.evvotec.sync.restclient.requests;

import java.util.List;
import java.util.Objects;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;

public class SyncFoldersRequest extends BaseRequest {
    private static final String TAG = SyncFoldersRequest.class.getSimpleName();
    private volatile BaseRequest pendingRequest = null;

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public void cancel() {
        this.cancelled = true;
        BaseRequest baseRequest = this.pendingRequest;
        if (baseRequest != null) {
            baseRequest.cancel();
        }
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public BaseResponse execute() {
        BaseResponse response = new BaseResponse(0);
        if (this.cancelled) {
            return new BaseResponse(18);
        }
        SyncCache syncCache = SyncCache.getInstance();
        // Throws NullPointerException at once if SyncCache.getInstance() returns null, rather than
        // failing later in getEntries.
        Objects.requireNonNull(syncCache);
        List<SyncItem> offlineFolders = syncCache.getEntries(PathUtils.getOfflinePath());
        if (offlineFolders != null) {
            for (SyncItem folder : offlineFolders) {
                // The response is reset on each pass, so a non-folder entry, which sends no
                // request, never inherits the previous folder's code and is neither removed nor
                // walked.
                response = new BaseResponse(0);
                if (folder.isFolder()) {
                    BaseRequest request = new GetFolderRequest(CredentialPrefs.getToken(), folder.getRelativePath());
                    this.pendingRequest = request;
                    response = RequestExecutorService.executeRequest(request);
                }
                // A response for which isRecoverable is true ends the whole pass immediately,
                // skipping the remaining entries and the final removal.
                if (isRecoverable(response)) {
                    return response;
                }
                if (this.cancelled) {
                    return new BaseResponse(18);
                }
                // On code 15 the folder is not walked. Instead it is dropped from the root, its
                // entries are removed when it is a folder, and its parent's entry is updated.
                if (response.getCode() == 15) {
                    SyncCache.getInstance().removeFromRoot(folder);
                    if (folder.isFolder()) {
                        SyncCache.getInstance().removeEntries(folder.getLinkPath());
                    }
                    SyncCache.getInstance().removeFromList(PathUtils.getParentPath(folder.getLinkPath()), folder);
                } else {
                    if (folder.isFolder()) {
                        BaseRequest request2 = new FolderTreeSyncRequest(CredentialPrefs.getToken(), folder.getRelativePath(), folder.getLinkPath());
                        this.pendingRequest = request2;
                        response = RequestExecutorService.executeRequest(request2);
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
        // Reached after every entry has been handled, and also when the offline path has no cached
        // list; its response replaces the code of the last step.
        BaseRequest request3 = new RemoveItemRequest(CredentialPrefs.getToken(), PathUtils.getOfflinePath());
        this.pendingRequest = request3;
        BaseResponse response2 = RequestExecutorService.executeRequest(request3);
        return response2;
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public int getType() {
        return 42;
    }
}
