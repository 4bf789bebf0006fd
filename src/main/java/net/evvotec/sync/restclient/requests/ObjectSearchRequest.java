/*
 * Searches the objects under one folder, 50 results per page, and turns the JSON reply into
 * SyncItem entries. execute2 builds the authenticated search request. parseBody resolves a parent
 * path for each result, applies its permissions, stores the entry in SyncCache and appends the
 * page to the pending list kept under defaultPath. The result code is 0 when nothing is left to
 * load and 14 when more pages remain.
 */
package net.evvotec.sync.restclient.requests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.support.drawer.DrawerConstants;
import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.util.path.ItemJsonParser;
import net.evvotec.sync.util.path.PathUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectSearchRequest extends BaseRequest {
    private static final String TAG = ObjectSearchRequest.class.getSimpleName();

    private final String authToken;
    private final String folderId;
    private final String defaultPath;
    private final String searchQuery;
    private final String pageNumber;

    public ObjectSearchRequest(String authToken, String folderId, String defaultPath, String searchQuery, String pageNumber) {
        this.authToken = authToken;
        this.folderId = folderId;
        this.defaultPath = defaultPath;
        this.searchQuery = searchQuery;
        this.pageNumber = pageNumber;
    }

    @SneakyThrows
    private String buildQueryParams() {
        // page_size is fixed at 50, the same page size parseBody multiplies by pageNumber in its
        // last-page check; trashed items are excluded and obsolete ones filtered out.
        HashMap params = new HashMap();
        params.put("search_string", this.searchQuery);
        params.put("page_number", this.pageNumber);
        params.put("page_size", String.valueOf(50));
        params.put("include_trashed", "0");
        params.put("exclude_obsolete", "1");
        return RestHelper.buildEncodedQuery(params);
    }

    @Override
    @SneakyThrows
    public BaseResponse execute2() {
        StringBuilder sb = new StringBuilder("/objects");
        if (PathUtils.isInUserRoot(this.folderId)) {
            sb.append("/*/");
            sb.append(PathUtils.getFileName(this.folderId));
        } else {
            sb.append(this.folderId);
        }
        sb.append("/**");
        okhttp3.Request.Builder requestBuilder = buildRequest(RestHelper.buildSyncUriWithQuery(sb.toString(), buildQueryParams()).toString());
        RestHelper.addDefaultHeaders(requestBuilder);
        RestHelper.addAuthHeader(requestBuilder, this.authToken);
        return performCall(requestBuilder.build());
    }

    @Override
    protected BaseResponse parseBody(okhttp3.Response httpResponse) throws IOException, JSONException {
        // A missing or empty body yields code 7 instead of a JSON parse error.
        if (httpResponse.body() == null) {
            return new BaseResponse(7);
        }
        String body = ResponseUtils.readResponseBody(httpResponse);
        if (body.length() == 0) {
            return new BaseResponse(7);
        }
        JSONObject json = new JSONObject(body);
        // The server's total is decremented below for each item that parseEntry rejects, so the
        // completion check counts only entries that can be listed.
        int totalCount = json.getInt("total_item_count");
        JSONArray items = json.getJSONArray("items");
        ArrayList results = new ArrayList();
        int index = 0;
        while (index < items.length()) {
            JSONObject item = items.getJSONObject(index);
            String path = item.getString("path");
            String drawer = null;
            // Results outside the user root get a parent built by replacing the first matching
            // folder drawer entry's relative path with its getLinkPath value.
            if (!PathUtils.startsWithUserRoot(path)) {
                SyncCache cache = SyncCache.getInstance();
                SyncItem drawerItem = null;
                // first folder drawer entry whose path is a prefix of the result's path
                search:
                for (String drawerName : DrawerConstants.drawerKeys) {
                    List<SyncItem> children = cache.getEntries(PathUtils.buildUserPath(drawerName));
                    if (children != null) {
                        for (SyncItem child : children) {
                            if (child.isFolder() && PathUtils.startsWithIgnoreCase(path, child.getRelativePath())) {
                                drawerItem = child;
                                break search;
                            }
                        }
                    }
                }
                if (drawerItem != null) {
                    drawer = PathUtils.getParentPath(drawerItem.getLinkPath() + path.substring(drawerItem.getRelativePath().length()));
                }
            } else {
                drawer = PathUtils.getParentPath(path);
            }
            // When no drawer folder matches, the result is filed under the folder the search ran
            // from.
            if (drawer == null) {
                drawer = this.defaultPath;
            }
            // Permissions are recorded against the raw server path before the entry is parsed.
            if (item.has("permissions")) {
                JSONArray permissions = item.getJSONArray("permissions");
                for (int i = 0; i < permissions.length(); i++) {
                    ItemJsonParser.applyPermission(permissions.getJSONObject(i), path, false);
                }
            }
            SyncItem entry = ItemJsonParser.parseEntry(item, drawer);
            if (entry != null) {
                // The status comes from the cache's sync flags for the relative path, and the
                // entry is cached under the parent of its link path.
                entry.setStatus(SyncCache.getInstance().getSyncFlagsFor(entry.getRelativePath()));
                results.add(entry);
                SyncCache.getInstance().addEntry(PathUtils.getParentPath(entry.getLinkPath()), entry);
            } else {
                totalCount--;
            }
            index++;
        }
        // Makes sure a pending list exists, so the list fetched next is never missing.
        if (SyncCache.getInstance().isPendingListMissing(this.defaultPath)) {
            SyncCache.getInstance().putPendingList(this.defaultPath, new ArrayList());
        }
        List<SyncItem> pendingList = SyncCache.getInstance().getPendingList(this.defaultPath);
        // Drops a trailing placeholder item so the new page follows the real items already in the
        // list.
        if (!pendingList.isEmpty() && pendingList.get(pendingList.size() - 1).isPlaceholder()) {
            pendingList.remove(pendingList.size() - 1);
        }
        pendingList.addAll(results);
        // Example with totalCount 120: page "2" gives 2*50=100 < 120 and 100 pending items, so the
        // code is 14. Page "3" gives 150 >= 120, so the code is 0. A non-numeric pageNumber throws
        // NumberFormatException.
        return new BaseResponse((pendingList.size() >= totalCount || Integer.parseInt(this.pageNumber) * 50 >= totalCount) ? 0 : 14);
    }

    @Override
    public int getType() {
        return 12;
    }
}
