/*
 * Lists a remote folder and merges the result into the cached entries for localRoot. parseBody
 * first sorts the listing into folders, files and, for paths that pass isPathOfUser for
 * "filesync", link entries built from share data in SyncCache. It drops cached folders the server
 * no longer lists, builds file items and download records, and merges in the items SyncAppManager
 * holds. It then deletes local copies of cached files missing from the merged set. Finally it
 * stores folders first and files after, each group sorted by name.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.filelist.FileListUtils;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.model.ItemRef;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.model.permission.SharePermission;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.util.path.ItemJsonParser;
import net.evvotec.sync.util.path.PathUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderSyncRequest extends BaseRequest {

    private static final String TAG = FolderSyncRequest.class.getSimpleName();

    private final String accountId;
    private final String remotePath;
    private final String localRoot;

    public FolderSyncRequest(String accountId, String remotePath, String localRoot) {
        this.accountId = accountId;
        this.remotePath = remotePath;
        this.localRoot = localRoot;
    }

    @Override
    @SneakyThrows
    public BaseResponse execute() {
        // The folder itself is listed, with no query string, so no include_deleted parameter is
        // sent.
        String uri = RestHelper.buildSyncUrl("/folder" + remotePath);
        okhttp3.Request.Builder requestBuilder = buildRequest(uri);
        RestHelper.addDefaultHeaders(requestBuilder);
        RestHelper.addAuthHeader(requestBuilder, this.accountId);
        requestBuilder.addHeader("Content-Type", "application/json; charset=utf-8");

        return performCall(requestBuilder.build());
    }

    @SuppressWarnings("JavaDoc")
    @Override
    protected BaseResponse parseBody(okhttp3.Response response) throws IOException, JSONException {
        // A missing body or an empty body returns code 7 and leaves the cache untouched.
        if (response.body() == null) return new BaseResponse(7);

        String responseString = ResponseUtils.readResponseBody(response);

        if (responseString.length() == 0) {
            return new BaseResponse(7);
        }

        // The bare JSON array is wrapped under a Result key so that JSONObject can parse it. A
        // reply that is not an array throws JSONException.
        responseString = "{" + "Result:" + responseString + "}";

        JSONObject responseObject = new JSONObject(responseString);

        JSONArray result = responseObject.getJSONArray("Result");

        // Folders are parsed straight into targetItems, while file JSON waits in targetItemsJson
        // until stale folders have been pruned. linkedItems is keyed by name, so a later link with
        // the same name replaces an earlier one.
        List<SyncItem> targetItems = new ArrayList<>();
        List<JSONObject> targetItemsJson = new ArrayList<>();
        HashMap<String, SyncItem> linkedItems = new HashMap<>();

        for (int i = 0; i < result.length(); i++) {
            JSONObject obj = result.getJSONObject(i);
            String type = obj.getString("type");
            switch (type) {
                case "folder":
                    // parseItem may return null, and a folder for which it does is dropped without
                    // notice.
                    SyncItem item = ItemJsonParser.parseItem(obj, localRoot);
                    if (item != null) {
                        targetItems.add(item);
                    }
                    break;
                case "file":
                    targetItemsJson.add(obj);
                    break;
                case "link":
                    // Links are read only when remotePath passes isPathOfUser for "filesync". In
                    // all other cases they are ignored, like unknown types.
                    if (PathUtils.isPathOfUser(this.remotePath, "filesync")) {

                        SyncItem linkedItem = null;

                        try {
                            String contentPath = obj.getString("path");

                            SharePermission sharePermission = SyncCache.getInstance().getTask(contentPath);
                            // A link becomes a FolderItem only when the cached share task for its
                            // path has count 2, a code that does not equal the empty string, and a
                            // non-empty email. Its status is then loaded by email rather than by
                            // path.
                            if (sharePermission != null && sharePermission.getCount() == 2) {
                                if (!"".equals(sharePermission.getCode()) && !TextUtils.isEmpty(sharePermission.getEmail())) {
                                    String name = sharePermission.getUserName();
                                    String email = sharePermission.getEmail();
                                    String pictureUri = sharePermission.getAvatarUrl();
                                    int count = sharePermission.getCount();
                                    OfflineStatus status = ItemJsonParser.loadStatus(sharePermission.getEmail());
                                    linkedItem = new FolderItem(name, email, pictureUri, count, status);

                                }
                            }
                        } catch (JSONException e) {
                            // A link without a "path" is logged and skipped, and the loop goes on
                            // with the next entry.
                            e.printStackTrace();
                        }

                        if (linkedItem != null)
                        linkedItems.put(linkedItem.getName(), linkedItem);
                    }

                    break;
                default:
                    break;
            }
        }

        // Links join the folders before sorting, so they are ordered among the folders by name.
        targetItems.addAll(linkedItems.values());

        FileListUtils.sortByName(targetItems);

        // targetList is copied at this point, so the files appended later always follow every
        // folder and link.
        ArrayList<SyncItem> targetList = new ArrayList<>(targetItems);

        List<SyncItem> entries = SyncCache.getInstance().getEntries(this.localRoot);
        if (entries != null) {
            for (SyncItem cachedItem : entries) {
                // Only cached folder entries are checked. Those the server no longer lists lose
                // their cached children and their database row.
                if (!cachedItem.isFolder()) continue;
                boolean found = false;
                for (SyncItem serverItem : targetItems) {
                    // The match relies on SyncItem.equals against the freshly parsed folders and
                    // links.
                    if (serverItem.equals(cachedItem)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    SyncCache.getInstance().removeEntries(cachedItem.getLinkPath());
                    // The database row is removed under the parent of the cached item's link path.
                    // The file pruning further down removes rows under localRoot instead.
                    SyncDao.removeElement(PathUtils.getParentPath(cachedItem.getLinkPath()), cachedItem);
                    SyncCache.getInstance().removeFromList(cachedItem.getLinkPath(), cachedItem);
                }
            }
        }

        String localPath = localRoot;
        List<SyncItem> items = new ArrayList<>();
        List<FileInfo> fileInfos = new ArrayList<>();
        for (JSONObject obj : (ArrayList<JSONObject>) targetItemsJson) {
            try {
                String path = obj.getString("path");
                String name = PathUtils.getFileName(path);
                // The local file path is localRoot joined with the server entry's name. It keys
                // the cache lookup, the loaded status and the stored download record.
                String filePath = PathUtils.join(null, localPath, name);
                String hash = obj.getString("sha256");
                long size = obj.getLong("size");
                FileItem item;
                SyncItem cachedItem = SyncCache.getInstance().findEntryByPath(filePath);
                // A cached FileItem is reused: only its modified time and its status come from
                // this reply, and its other fields stay as cached. A new FileItem takes its path,
                // name, size and date from the JSON.
                if(cachedItem instanceof FileItem) {
                    item = (FileItem) cachedItem;
                    item.setModifiedTime(ResponseUtils.parseDateTime(obj.getString("modification_date")));
                    item.setStatus(ItemJsonParser.loadStatus(filePath));
                } else {
                    long modification_date = ResponseUtils.parseDateTime(obj.getString("modification_date"));
                    OfflineStatus status = ItemJsonParser.loadStatus(filePath);
                    item = new FileItem(path, filePath, name, size, modification_date, status);
                }
                // When task info exists for the remote path, its end becomes the item's count and
                // its start becomes the item's progress.
                ItemRef itemRef = SyncCache.getInstance().getTaskInfo(path);
                if(itemRef != null) {
                    item.setCount(itemRef.getEnd());
                    item.setProgress(itemRef.getStart());
                }
                items.add(item);
                // Download records are looked up by the lower-cased remote path. When none exists,
                // a new one is built for the current account with a temp storage path for the name
                // and -1L.
                FileInfo fileInfo = SyncCache.getInstance().getDownload(PathUtils.toLowerCasePath(path));
                if (fileInfo == null) {
                    String account = SyncCache.getInstance().getCurrentAccount();
                    String tempPath = FileUtils.tempStoragePath(name);
                    fileInfo = new FileInfo(account, tempPath, path, "", -1L);
                }
                // The server's sha256 and size are recorded as the expected state. The record is
                // stored in the cache under filePath now, and in the database as one batch after
                // the loop.
                fileInfo.setExpectedState(hash, size);
                fileInfos.add(fileInfo);
                SyncCache.getInstance().putDownload(fileInfo, filePath);
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
        SyncDao.saveFileRecords(fileInfos);

        // The SyncAppManager list takes precedence over the server. Each server item equal to one
        // of its entries is removed, then the whole list is appended, including entries the server
        // no longer lists. Its elements are cast to FileItem.
        List cachedList = SyncAppManager.getInstance().getItems(localRoot);
        if (cachedList != null) {
            for (Iterator<SyncItem> iterator = items.iterator(); iterator.hasNext(); ) {
                SyncItem serverItem = iterator.next();
                for (FileItem fileItem : (List<FileItem>) cachedList) {
                    if (fileItem.equals(serverItem)) {
                        iterator.remove();
                        break;
                    }
                }
            }
            items.addAll(cachedList);
        }

        FileListUtils.sortByName(items);

        targetList.addAll(items);

        // The entries are read again here. Only file entries are checked, and this time against
        // the merged items rather than against the raw server listing.
        entries = SyncCache.getInstance().getEntries(localRoot);
        if (entries != null) {
            for (SyncItem cachedItem : entries) {
                if (!cachedItem.isFile()) continue;
                boolean found = false;
                for (SyncItem serverItem : items) {
                    if (serverItem.equals(cachedItem)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // The local copy is deleted only when a download record exists for the
                    // relative path and its file is on disk. The database record is removed even
                    // if delete fails.
                    FileInfo fileInfo = SyncCache.getInstance().getDownload(cachedItem.getRelativePath());
                    if (fileInfo != null) {
                        String filePath = fileInfo.getPath();
                        File localFile = new File(filePath);
                        if (localFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            localFile.delete();
                        }
                        SyncDao.deleteFileRecord(cachedItem.getRelativePath());
                    }
                    // Sync flags are cleared and the row is removed under localRoot whether or not
                    // a download record was found.
                    SyncCache.getInstance().updateSyncFlags(cachedItem.getLinkPath(), false, false, 0);
                    SyncDao.removeElement(this.localRoot, cachedItem);
                }
            }
        }

        // The cached entries for localRoot are replaced in one call: folders and links first, then
        // files, each group sorted by name.
        SyncCache.getInstance().setEntries(localRoot, targetList);

        return new BaseResponse(0);
    }

    @Override
    public int getType() {
        return 7;
    }
}
