/*
 * Fetches the current user from the "/user" endpoint and turns its JSON body into a
 * SessionInfoResponse. storeOrganizationId runs that request synchronously and, on success, hands
 * one of the parsed values to SyncCache.setSyncStatus.
 */
package net.evvotec.sync.restclient.requests;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import lombok.SneakyThrows;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.SessionInfoResponse;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.encoding.ResponseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCurrentUserRequest extends BaseRequest {
    private static final String TAG = GetCurrentUserRequest.class.getSimpleName();
    private final String accessToken;

    public GetCurrentUserRequest(String token) {
        this.accessToken = token;
    }

    static void storeOrganizationId(String accessToken) {
        BaseRequest request = new GetCurrentUserRequest(accessToken);
        BaseResponse response = RequestExecutorService.executeRequest(request);
        // The cast relies on a code-0 reply being the SessionInfoResponse built by parseBody; on
        // any other code the cache is left unchanged.
        if (response.getCode() == 0) {
            int uid = ((SessionInfoResponse) response).getLevel();
            SyncCache.getInstance().setSyncStatus(uid);
        }
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    @SneakyThrows
    public BaseResponse execute() {
        String url = RestHelper.buildSyncUrl("/user");
        Request.Builder request = buildRequest(url);
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, this.accessToken);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return performCall(request.build());
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    protected BaseResponse parseBody(Response response) throws IOException, JSONException {
        // A missing or empty body gives code 7 instead of a JSON parse error.
        if (response.body() == null) {
            return new BaseResponse(7);
        }
        String body = ResponseUtils.readResponseBody(response);
        if (body.length() == 0) {
            return new BaseResponse(7);
        }
        JSONObject jsonResponse = new JSONObject(body);
        // All five keys are required: getString and getLong throw JSONException when one is
        // missing.
        String identity = jsonResponse.getString("identity");
        long level = jsonResponse.getLong("organization_id");
        String userName = jsonResponse.getString("display_name");
        String primary = jsonResponse.getString("email");
        String defaultKeyId = jsonResponse.getString("default_key_id");
        // default_key_id arrives as a string and must hold a decimal int; for example, "42"
        // becomes 42, and any other text makes Integer.parseInt throw NumberFormatException.
        int uid = Integer.parseInt(defaultKeyId);
        return new SessionInfoResponse(identity, level, userName, primary, uid);
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public int getType() {
        return 29;
    }
}
