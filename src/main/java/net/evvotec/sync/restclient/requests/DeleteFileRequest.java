/*
 * Sends an authenticated DELETE for a file under a given prefix, marked with a force-delete
 * header. When the base class parses the reply, it first drops the sync task cached under the
 * folder id.
 */
package net.evvotec.sync.restclient.requests;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import lombok.SneakyThrows;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;

import org.json.JSONException;

public class DeleteFileRequest extends BaseRequest {
    private static final String TAG = DeleteFileRequest.class.getSimpleName();
    private final String accountId;
    private final String fileId;
    private final String folderId;
    private final String parentPrefix;

    public DeleteFileRequest(String accountId, String fileId, String folderId, String parentPrefix) {
        this.accountId = accountId;
        this.fileId = fileId;
        this.folderId = folderId;
        this.parentPrefix = parentPrefix;
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    @SneakyThrows
    public BaseResponse execute() {
        // The prefix and the file id are joined with no separator, so any slash between them must
        // already end parentPrefix; for example, prefix "docs/" and id "a1" give "/docs/a1".
        String url = RestHelper.buildSyncUrl("/" + this.parentPrefix + this.fileId);
        Request.Builder request = buildRequest(url);
        request.delete();
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, this.accountId);
        request.addHeader("X-Force-Delete", "true");
        return performCall(request.build());
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    protected BaseResponse parseBody(Response response) throws IOException, JSONException {
        // This runs before delegating to the base parser, so the task is removed even if
        // super.parseBody then throws.
        SyncCache.getInstance().removeTask(this.folderId);
        return super.parseBody(response);
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public int getType() {
        return 3;
    }
}
