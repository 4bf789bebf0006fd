package net.evvotec.sync.restclient.requests;

import java.util.HashMap;

import f.a1;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;

public class GetPermissionsRequest extends BaseRequest {
    private static final String TAG = GetPermissionsRequest.class.getSimpleName();
    private final String accountId;
    private final String granteeId;
    private final String permissionId;

    public GetPermissionsRequest(String accountId, String permissionId, String granteeId) {
        this.accountId = accountId;
        this.permissionId = permissionId;
        this.granteeId = granteeId;
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public BaseResponse execute() {
        HashMap<String, String> params = new HashMap<>();
        // grantee is added only for a non-null id. With no params, null is passed rather than an
        // empty query string.
        if (this.granteeId != null) {
            params.put("grantee", this.granteeId);
        }
        // permissionId is appended directly after "/permission", so it must carry its own leading
        // slash.
        a1 request = buildRequest(RestHelper.buildSyncUri("/permission" + this.permissionId,
                params.isEmpty() ? null : RestHelper.buildEncodedQuery(params)).toString());
        request.c();
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, this.accountId);
        return performCall(request.b());
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public int getType() {
        return 4;
    }
}
