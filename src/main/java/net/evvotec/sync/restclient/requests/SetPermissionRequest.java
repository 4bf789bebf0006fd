package net.evvotec.sync.restclient.requests;

import java.io.IOException;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.exception.RestException;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.util.path.ItemJsonParser;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads every share that involves the current user into the cache: the shares granted to the user
 * and the ones the user granted on own items. With notifyNewShares, shares the user was not told
 * about yet become invitations of the activity feed.
 */
public class SetPermissionRequest extends BaseRequest {
    private static final String TAG = SetPermissionRequest.class.getSimpleName();

    private final String sessionKey;
    private final boolean notifyNewShares;

    public SetPermissionRequest(String sessionKey, boolean notifyNewShares) {
        this.sessionKey = sessionKey;
        this.notifyNewShares = notifyNewShares;
    }

    @Override
    public BaseResponse execute() throws RestException {
        Request.Builder request = buildRequest(RestHelper.buildSyncUrl("/permission"));
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, sessionKey);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return performCall(request.build());
    }

    /**
     * The list replaces the cached shares; with notifyNewShares it also replaces the invitations.
     */
    @Override
    protected BaseResponse parseBody(Response response) throws IOException, JSONException {
        if (response.body() == null) {
            return new BaseResponse(7);
        }
        String body = ResponseUtils.readResponseBody(response);
        if (body.length() == 0) {
            return new BaseResponse(7);
        }
        JSONArray items = new JSONObject(body).getJSONArray("items");
        SyncCache.getInstance().clearShares();
        if (notifyNewShares) {
            SyncCache.getInstance().clearInvitations();
        }
        for (int i = 0; i < items.length(); i++) {
            ItemJsonParser.applyPermission(items.getJSONObject(i), null, notifyNewShares);
        }
        return new BaseResponse(0);
    }

    @Override
    public int getType() {
        return 31;
    }
}
