package net.evvotec.sync.filelist;

import java.util.List;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.response.BaseResponse;

/**
 * Searches the cached listings without the server: the items below listPath whose name contains
 * the query become the result list of listPath, sorted by name. The page does not matter here.
 */
public class SortFolderRequest {
    protected final String folderPath;
    protected final String listPath;
    protected final String query;

    public SortFolderRequest(String folderPath, String listPath, String query) {
        this.folderPath = folderPath;
        this.listPath = listPath;
        this.query = query;
    }

    public BaseResponse execute(String page) {
        List<SyncItem> found = SyncCache.getInstance().findEntries(listPath, query);
        FileListUtils.sortByName(found);
        SyncCache.getInstance().putPendingList(listPath, found);
        return new BaseResponse(0);
    }
}
