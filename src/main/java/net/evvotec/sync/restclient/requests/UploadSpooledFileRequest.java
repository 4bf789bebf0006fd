/*
 * Sends a HEAD request to check whether a spooled upload with a given SHA-256 exists on the
 * server. The returned headers become a TimestampResponse only when the echoed hash matches.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.Response;

import lombok.SneakyThrows;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.TimestampResponse;

public class UploadSpooledFileRequest extends BaseRequest {
    private static final String TAG = UploadSpooledFileRequest.class.getSimpleName();
    private final String accountId;
    private final String fileName;
    private final String parentPath;
    private final String sha256;

    public UploadSpooledFileRequest(String accountId, String parentPath, String name, String sha256) {
        this.parentPath = parentPath;
        // Each of \ / : * ? " < > | in the name becomes an underscore; for example, "a:b/c.txt"
        // becomes "a_b_c.txt".
        this.fileName = name.replaceAll("[\\\\\\\\/:*?\\\"<>|]", "_");
        this.accountId = accountId;
        this.sha256 = sha256;
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    @SneakyThrows
    public BaseResponse execute() {
        StringBuilder builder = new StringBuilder("/spooled");
        // An empty parentPath places the file under "/spooled/<current account>/filesync/". Any
        // other parentPath is appended as given directly after "/spooled".
        if ("".equals(this.parentPath)) {
            builder.append('/').append(SyncCache.getInstance().getCurrentAccount()).append('/').append("filesync").append('/').append(this.fileName);
        } else {
            builder.append(this.parentPath).append('/').append(this.fileName);
        }
        String url = RestHelper.buildSyncUrl(builder.toString());
        Request.Builder request = buildRequest(url);
        request.head();
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, this.accountId);
        request.addHeader("X-Upload-SHA256", this.sha256);
        return performCall(request.build());
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    protected BaseResponse parseBody(Response response) {
        String sizeStr = response.header("Content-Length", null);
        // A missing Content-Length counts as 0; a non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        long contentLength = sizeStr == null ? 0L : Long.parseLong(sizeStr);
        String responseSha = response.header("X-Upload-SHA256", null);
        // A missing or different X-Upload-SHA256 header gives code 7, so the length is reported
        // only for a confirmed match.
        boolean res = TextUtils.equals(responseSha, this.sha256);
        return res ? new TimestampResponse(contentLength, responseSha) : new BaseResponse(7);
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public int getType() {
        return 43;
    }
}
