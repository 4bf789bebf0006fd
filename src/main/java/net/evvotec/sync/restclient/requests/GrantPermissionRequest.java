/*
 * Sends an authorised PATCH to the permission endpoint for one resource path, marking the current
 * account as the grantee and asking for the grantee to be notified.
 */
package net.evvotec.sync.restclient.requests;

import java.util.HashMap;

import org.json.JSONObject;

import lombok.SneakyThrows;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;

public class GrantPermissionRequest extends BaseRequest {

    private static final String TAG = GrantPermissionRequest.class.getSimpleName();

    private final String authToken;
    private final String resourcePath;

    public GrantPermissionRequest(String token, String path) {
        this.authToken = token;
        this.resourcePath = path;
    }

    /**
     * SneakyThrows lets a JSONException from building the body leave execute without being
     * declared.
     */
    @SneakyThrows
    @Override
    public BaseResponse execute() {
        HashMap<String, String> query = new HashMap<>();
        String grantee = SyncCache.getInstance().getCurrentAccount();
        // The grantee is always the current cached account, sent as a query parameter and not in
        // the body.
        query.put("grantee", grantee);

        okhttp3.Request.Builder builder = buildRequest(
                RestHelper.buildSyncUri("/permission" + resourcePath, RestHelper.buildEncodedQuery(query)).toString());

        JSONObject requestBody = new JSONObject();
        requestBody.put("is_grantee_notified", true);

        builder.patch(okhttp3.RequestBody.create(JSON_MEDIA_TYPE, requestBody.toString()));

        RestHelper.addDefaultHeaders(builder);
        // The token passed to the constructor is used, not the stored session token.
        RestHelper.addAuthHeader(builder, authToken);

        return performCall(builder.build());
    }

    @Override
    public int getType() {
        return 33;
    }
}
