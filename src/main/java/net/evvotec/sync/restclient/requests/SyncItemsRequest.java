/*
 * Deletes a list of files and folders on the server, one DeleteFileRequest per item, and updates
 * the sync cache for each delete that succeeds. The first code 12 or 13 stops the loop and is
 * returned. Any other failure is counted, and the count comes back in an IntResponse.
 */
package net.evvotec.sync.restclient.requests;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.IntResponse;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.util.path.PathUtils;

public class SyncItemsRequest extends BaseRequest {
    private static final String TAG = SyncItemsRequest.class.getSimpleName();

    private final String baseUrl;
    private final List items;

    /**
     * Wraps a single path as a FileItem or a FolderItem, so both constructors feed the same loop.
     */
    public SyncItemsRequest(
        String baseUrl,
        String path,
        String name,
        boolean isFile
    ) {
        this.baseUrl = baseUrl;
        this.items = new ArrayList();

        if (isFile) {
            items.add(new FileItem(
                    path,
                    name,
                    "",
                    0,
                    0
            ));
        }
        else {
            items.add(new FolderItem(
                    path,
                    name,
                    "",
                    3
            ));
        }
    }

    /**
     * The list is used as given and not copied. Every element must be a SyncItem, or execute fails
     * on the cast.
     */
    public SyncItemsRequest(String base, List list) {
        this.baseUrl = base;
        this.items = list;
    }

    @Override
    public BaseResponse execute() {
        int count = 0;

        for (Object o : items) {
            SyncItem syncItem = (SyncItem) o;
            String itemType = "folder";
            if (syncItem.isFile()) {
                itemType = "file";
                // A file's cached copies are deleted before the server call, whatever its result.
                FileUtils.deleteAllCachedFor(syncItem.getRelativePath());
            }

            DeleteFileRequest request = new DeleteFileRequest(
                baseUrl, syncItem.getRelativePath(),
                syncItem.getLinkPath(),
                itemType
            );

            BaseResponse rez = RequestExecutorService.executeRequest(request);
            switch (rez.getCode()) {
                // On success a folder's cached child entries are removed, and the item's flags are
                // cleared before it is filed again under its parent path.
                case 0:
                    if (syncItem.isFolder()) {
                        SyncCache.getInstance().removeEntries(syncItem.getLinkPath());
                    }

                    SyncCache.getInstance().updateSyncFlags(
                            syncItem.getLinkPath(),
                            false,
                            false,
                            0
                    );

                    // After its flags are cleared, the item is filed again under the parent path
                    // of its getLinkPath key.
                    SyncCache.getInstance().addEntry(
                            PathUtils.getParentPath(syncItem.getLinkPath()),
                            syncItem
                    );

                    break;
                case 12:
                case 13:
                    // Codes 12 and 13 end the whole batch. Items after this one are not tried, and
                    // the count so far is lost.
                    return rez;
                default:
                    // Every other non-zero code counts as a failed item and the loop continues.
                    // With three items where one fails, the result is 1.
                    count++;
            }
        }

        return new IntResponse(count);
    }

    @Override
    public int getType() {
        return 17;
    }
}
