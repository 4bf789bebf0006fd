/*
 * Requests the organization's merged client policy and reduces its "rules" array to one
 * InviteResponse for the level named by IntEnums.webLinkLevelName(1). buildMergedPolicyPath
 * assembles the URL from SyncCache values, and execute sends it with the auth headers. parseBody
 * scans the rules in order and falls back to a fixed default when none matches.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import net.evvotec.sync.model.IntEnums;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import lombok.SneakyThrows;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.InviteResponse;
import net.evvotec.sync.encoding.ResponseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMergedPolicyRequest extends BaseRequest {
    private static final String TAG = GetMergedPolicyRequest.class.getSimpleName();
    private final String accountId;
    private final int ruleLevel = 1;

    public GetMergedPolicyRequest(String accountId) {
        this.accountId = accountId;
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    @SneakyThrows
    public BaseResponse execute() {
        String urlString = buildMergedPolicyPath();
        Request.Builder request = buildRequest(urlString);
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, this.accountId);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return performCall(request.build());
    }

    /**
     * Returns the first rule whose level equals IntEnums.webLinkLevelName(1). That rule must have all five fields, or
     * getString, getBoolean or getInt throws JSONException.
     */
    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    protected BaseResponse parseBody(Response response) throws IOException, JSONException {
        // A missing or empty body yields code 7 rather than the default policy.
        if (response.body() == null) {
            return new BaseResponse(7);
        }
        String body = ResponseUtils.readResponseBody(response);
        if (body.length() == 0) {
            return new BaseResponse(7);
        }
        JSONObject jsonResponse = new JSONObject(body);
        // optJSONArray, optJSONObject and optString let a missing array, a non-object entry or a
        // missing level be skipped instead of throwing.
        JSONArray invitePolicies = jsonResponse.optJSONArray("rules");
        if (invitePolicies != null) {
            for (int i = 0; i < invitePolicies.length(); i++) {
                JSONObject invitePolicy = invitePolicies.optJSONObject(i);
                if (invitePolicy != null) {
                    String level = invitePolicy.optString("level");
                    // The comparison is exact and case-sensitive; the first matching rule wins and
                    // later rules with the same level are ignored.
                    if (TextUtils.equals(level, IntEnums.webLinkLevelName(1))) {
                        return new InviteResponse(invitePolicy.getString("level"), invitePolicy.getBoolean("is_enabled"), invitePolicy.getBoolean("password_required"), invitePolicy.getInt("max_expiration_period"), invitePolicy.getString("user_restriction"));
                    }
                }
            }
        }
        // Without a matching rule, the default is enabled, with no password required, an
        // expiration period of 0 and user restriction "none".
        return new InviteResponse(IntEnums.webLinkLevelName(1), true, false, 0, "none");
    }

    @SneakyThrows
    public String buildMergedPolicyPath() {
        String baseUrl = RestHelper.authHost;
        // The segments are passed in this order: "/v4.0", "/organizations/", the cached last sync
        // time, "/clients/", the device id, then "/merged_policy"; both cached values are read on
        // each call.
        return RestHelper.buildMetadataUri("/v4.0", "/organizations/", SyncCache.getInstance().getLastSyncTime(),
                "/clients/", SyncCache.getInstance().getDeviceId(), new Object[]{"/merged_policy"}).toString();
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public int getType() {
        return 51;
    }
}
