/*
 * Moves or renames a remote item with a PATCH to the objects endpoint, after first settling a name
 * at the destination. checkTargetExists asks AvailableNameRequest for a name. When the returned
 * name differs from the requested one, FolderFetchRequest inspects the existing entry, and the
 * requested name is kept if that entry's flag is set. execute then rewrites newPath and
 * newFullPath with the settled name before sending, and parseBody renames the cache entry using
 * those rewritten paths. A non-zero code from the name check is returned without any PATCH being
 * sent.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import java.io.IOException;

import lombok.SneakyThrows;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.FlagResponse;
import net.evvotec.sync.restclient.response.StringResponse;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.util.path.PathUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MoveRequest extends BaseRequest {
    private static final String TAG = MoveRequest.class.getSimpleName();

    private final String accountId;
    private final String sourcePath;
    private final String parentPath;
    /**
     * These fields are not final because execute replaces them with the settled name, and
     * parseBody later reads the replaced values.
     */
    private String newPath;
    private String newFullPath;
    private boolean isFolder;

    public MoveRequest(String accountId, String  sourcePath,
                       String parentPath, String newPath,
                       String newFullPath, boolean isFolder) {
        this.accountId = accountId;
        this.sourcePath = sourcePath;
        this.parentPath = parentPath;
        this.newPath = newPath;
        this.newFullPath = newFullPath;
        this.isFolder = isFolder;
    }

    private BaseResponse checkTargetExists() {
        BaseResponse response = RequestExecutorService.executeRequest(
                new AvailableNameRequest(accountId, newFullPath, isFolder
                ? "folder"
                : "file"));
        String targetName;
        BaseResponse result = response;
        if (response.getCode() == 0) {
            targetName = ((StringResponse) response).getValue();
            String initialName = PathUtils.getFileName(newFullPath);
            // For example, if "Doc" is requested and any other name comes back, the fetch runs. An
            // enabled FlagResponse restores "Doc", while otherwise the returned name is kept. A
            // non-zero code from the fetch replaces the result unchanged.
            if (!TextUtils.equals(targetName, initialName)) {
                result = RequestExecutorService.executeRequest(
                        new FolderFetchRequest(accountId, newPath, newFullPath));
                if (result.getCode() == 0) {
                    if (((FlagResponse) result).isEnabled()) {
                        targetName = initialName;
                    }
                    result = new StringResponse(targetName);
                }
            }
        }

        return result;
    }

    private boolean isSyncable() {
        // A move counts as syncable when sourcePath is not under the user root and the parent of
        // parentPath passes isPathOfUser for "filesync". This choice selects both the URL path and
        // the body path in execute.
        return !PathUtils.startsWithUserRoot(sourcePath)
                && PathUtils.isPathOfUser(PathUtils.getParentPath(parentPath), "filesync");
    }

    @SneakyThrows
    @Override
    public BaseResponse execute() {
        BaseResponse response = checkTargetExists();
        switch (response.getCode()) {
            case 0:
                // Only the last segment changes: each path keeps its parent and is joined with the
                // settled name. For example, a path under "/a" keeps "/a" as its parent, and only
                // its name becomes the value from the StringResponse.
                newPath = PathUtils.join(null,
                        PathUtils.getParentPath(newPath),
                        ((StringResponse) response).getValue());

                newFullPath = PathUtils.join(null,
                        PathUtils.getParentPath(newFullPath),
                        ((StringResponse) response).getValue());

                // A syncable move patches parentPath with newFullPath. Any other move patches
                // sourcePath with newPath.
                String uri = RestHelper.buildSyncUrl("/objects" + (isSyncable() ? parentPath : sourcePath));
                okhttp3.Request.Builder requestBuilder = buildRequest(uri);
                JSONObject object = new JSONObject();
                object.put("path", isSyncable() ? newFullPath : newPath);

                requestBuilder.patch(okhttp3.RequestBody.create(JSON_MEDIA_TYPE, object.toString()));
                RestHelper.addDefaultHeaders(requestBuilder);
                RestHelper.addAuthHeader(requestBuilder, accountId);
                response = performCall(requestBuilder.build());
                break;
            // Any non-zero code from checkTargetExists falls through here and is returned as it
            // is.
            default :
        }
        return response;
    }

    @Override
    protected BaseResponse parseBody(okhttp3.Response response) throws IOException, JSONException {
        // The cache rename runs before the base parsing, using the paths already rewritten in
        // execute.
        SyncCache.getInstance().renameEntry(sourcePath, parentPath, newPath, newFullPath);
        return super.parseBody(response);
    }

    @Override
    public int getType() {
        return 49;
    }
}
