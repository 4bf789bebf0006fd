package net.evvotec.sync.filelist;

import java.util.ArrayList;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.PlaceholderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.requests.ObjectSearchRequest;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.util.session.CredentialPrefs;

/**
 * The server search of folderPath, one page at a time. Page 1 starts a new result list; while more
 * pages remain (code 14) the list ends with a placeholder, the item that loads the next page.
 */
public class NetworkRequest extends SortFolderRequest {

    public NetworkRequest(String folderPath, String listPath, String query) {
        super(folderPath, listPath, query);
    }

    @Override
    public BaseResponse execute(String page) {
        if ("1".equals(page)) {
            SyncCache.getInstance().putPendingList(listPath, new ArrayList<SyncItem>());
        }
        BaseResponse response = RequestExecutorService.executeRequest(
                new ObjectSearchRequest(CredentialPrefs.getToken(), folderPath, listPath, query, page));
        if (response.getCode() == 14) {
            SyncCache.getInstance().getPendingList(listPath).add(new PlaceholderItem());
        }
        return response;
    }
}
