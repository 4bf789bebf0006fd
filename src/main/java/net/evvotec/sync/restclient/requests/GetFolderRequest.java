/*
 * Builds an authenticated request for one folder under "/folder" and sends it through performCall.
 * The reply is parsed by the base class, since parseBody is not overridden here.
 */
package net.evvotec.sync.restclient.requests;

import okhttp3.Request;

import lombok.SneakyThrows;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;

public class GetFolderRequest extends BaseRequest {
    private static final String TAG = GetFolderRequest.class.getSimpleName();
    private final String accountId;
    private final String folderId;

    public GetFolderRequest(String accountId, String folderId) {
        this.accountId = accountId;
        this.folderId = folderId;
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    @SneakyThrows
    public BaseResponse execute() {
        // folderId is appended with no separator, so it must carry its own leading slash; for
        // example, "/folder" + "/a" gives "/folder/a".
        String url = RestHelper.buildSyncUrl("/folder" + this.folderId);
        Request.Builder request = buildRequest(url);
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, this.accountId);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return performCall(request.build());
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public int getType() {
        return 1;
    }
}
