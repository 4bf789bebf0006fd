/*
 * Sends an authenticated DELETE to a file's explicit-permission entry. buildPermissionsPath first
 * resolves the file's identifier through OwnerFilesRequest and falls back to the encoded file id.
 */
package net.evvotec.sync.restclient.requests;

import okhttp3.Request;

import lombok.SneakyThrows;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.TextResponse;
import net.evvotec.sync.encoding.ResponseUtils;

public class GetExplicitPermissionsRequest extends BaseRequest {
    private static final String TAG = GetExplicitPermissionsRequest.class.getSimpleName();
    private final String accountId;
    private final String fileId;
    private final String resourceId;

    /**
     * The permissionId argument is stored as resourceId, which becomes the last path segment.
     */
    public GetExplicitPermissionsRequest(String accountId, String fileId, String permissionId) {
        this.resourceId = permissionId;
        this.fileId = fileId;
        this.accountId = accountId;
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    @SneakyThrows
    public BaseResponse execute() {
        String url = buildPermissionsPath();
        Request.Builder request = buildRequest(url);
        request.delete();
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, this.accountId);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return performCall(request.build());
    }

    @SneakyThrows
    public String buildPermissionsPath() {
        String uuid;
        Object[] objArr = new Object[6];
        objArr[0] = "/files";
        objArr[1] = '/';
        // execute is called directly on the calling thread, not through RequestExecutorService, so
        // every call of buildPermissionsPath repeats this lookup.
        OwnerFilesRequest call = new OwnerFilesRequest(this.accountId, this.fileId);
        BaseResponse response = call.execute();
        // Only a code-0 TextResponse supplies the identifier; any other reply uses the encoded
        // fileId, so the path is still built when the lookup fails.
        if (response.getCode() == 0 && (response instanceof TextResponse)) {
            uuid = ((TextResponse) response).getText();
        } else {
            uuid = ResponseUtils.encodeRelativeUrl(this.fileId);
        }
        objArr[2] = uuid;
        objArr[3] = "/explicit_permissions";
        objArr[4] = '/';
        // The six segments reach buildUserUrl in this order: "/files", '/', the id,
        // "/explicit_permissions", '/', resourceId.
        objArr[5] = this.resourceId;
        return RestHelper.buildUserUrl(objArr);
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public int getType() {
        return 55;
    }
}
