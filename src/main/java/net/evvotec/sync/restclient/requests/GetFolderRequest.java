package net.evvotec.sync.restclient.requests;

import f.a1;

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
    public BaseResponse execute() {
        // folderId is appended straight after "/folder" with no separator, so it must carry its
        // own slash. For example, "/docs" gives "/folder/docs".
        String url = RestHelper.buildSyncUrl("/folder" + this.folderId);
        a1 request = buildRequest(url);
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, this.accountId);
        request.a("Content-Type", "application/json; charset=utf-8");
        return performCall(request.b());
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public int getType() {
        return 1;
    }
}
