/*
 * Sends an authenticated DELETE for a permission, optionally narrowed to one grantee through an
 * encoded query string.
 */
package net.evvotec.sync.restclient.requests;

import java.util.HashMap;

import okhttp3.Request;

import lombok.SneakyThrows;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;

public class UnshareRequest extends BaseRequest {
    private static final String TAG = UnshareRequest.class.getSimpleName();
    private final String accountId;
    private final String granteeId;
    private final String permissionId;

    public UnshareRequest(String accountId, String permissionId, String granteeId) {
        this.accountId = accountId;
        this.permissionId = permissionId;
        this.granteeId = granteeId;
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    @SneakyThrows
    public BaseResponse execute() {
        HashMap<String, String> params = new HashMap<>();
        // With a null granteeId the map stays empty and null is passed as the query, so no grantee
        // query is built.
        if (this.granteeId != null) {
            params.put("grantee", this.granteeId);
        }
        // permissionId is appended directly after "/permission", so it must bring its own leading
        // slash.
        Request.Builder request = buildRequest(RestHelper.buildSyncUri("/permission" + this.permissionId,
                params.isEmpty() ? null : RestHelper.buildEncodedQuery(params)).toString());
        request.delete();
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, this.accountId);
        return performCall(request.build());
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public int getType() {
        return 4;
    }
}
