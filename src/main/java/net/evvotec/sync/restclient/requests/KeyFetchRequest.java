/*
 * Retrieves key material from the key service, with host, protocol and base path taken from
 * RestHelper, and puts SyncCache in front of lookups. The static fetchKey checks the cache first.
 * Only on a miss does it run a KeyFetchRequest with the stored token; it caches the key on code 0
 * and throws RestException on codes 6, 12 and 13. execute2 first fills in a zero key id through
 * loadKeyId, which runs GetCurrentUserRequest and copies session details into SyncCache. parseBody
 * turns the id, version and material fields into a KeyResponse.
 */
package net.evvotec.sync.restclient.requests;

import android.net.Uri;

import java.io.IOException;

import lombok.SneakyThrows;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.exception.RestException;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.KeyResponse;
import net.evvotec.sync.restclient.response.SessionInfoResponse;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.util.session.CredentialPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyFetchRequest extends BaseRequest {
    private static final String TAG = KeyFetchRequest.class.getSimpleName();

    private final String sessionKey;
    /**
     * Not final because execute2 replaces a zero id with the level from the current user's session
     * info.
     */
    private long keyId;

    public KeyFetchRequest(String sessionKey, long keyId) {
        this.sessionKey = sessionKey;
        this.keyId = keyId;
    }

    @SneakyThrows
    static String fetchKey(int keyId) {
        String key;

        SyncCache cache = SyncCache.getInstance();
        key = cache.getString(keyId);

        if (key == null) {
            // The request uses the token stored in CredentialPrefs rather than a caller's session
            // key.
            BaseResponse response = RequestExecutorService.executeRequest2(new KeyFetchRequest(CredentialPrefs.getToken(),  keyId));

            switch (response.getCode()) {
                case 0:
                    key = ((KeyResponse) response).getKey();

                    // Only successful keys are cached, so a later call tries the server again
                    // after a failure.
                    cache.putString(keyId, key);

                    break;

                case 6:
                case 12:
                case 13:
                    // These three codes become a RestException carrying the response's code and
                    // message.
                    throw new RestException(response.getCode(), response.getMessage());

                default:
                    break;
            }
        }

        return key;
    }

    /**
     * On code 0 this copies the username, token, expiry and level into SyncCache and sets keyId to
     * the session level. The same level is also stored as the sync status. On any other code
     * nothing changes and keyId stays 0.
     */
    private void loadKeyId() {
        BaseResponse response = RequestExecutorService.executeRequest2(new GetCurrentUserRequest(sessionKey));

        switch (response.getCode()) {
            case 0:
                SessionInfoResponse sessionInfoResponse = (SessionInfoResponse) response;
                String username = sessionInfoResponse.getUsername();
                SyncCache.getInstance().setUserId(username);
                String token = sessionInfoResponse.getToken();
                SyncCache.getInstance().setCurrentAccount(token);
                keyId = sessionInfoResponse.getLevel();
                long date = sessionInfoResponse.getExpiresAt();
                SyncCache.getInstance().setLastSyncTime(date);
                int status = sessionInfoResponse.getLevel();
                SyncCache.getInstance().setSyncStatus(status);

                break;
        }
    }

    @Override
    @SneakyThrows
    public BaseResponse execute2() {
        // Zero means no id was given, so it is loaded from the session first. If that load fails,
        // the request still goes out with id 0.
        if (keyId == 0) {
            loadKeyId();
        }

        String kmsPath = RestHelper.kmsPath + "/key/" + keyId;
        // The URI has no query; a base path P and key id 5 give the path P/key/5 on the key
        // service host.
        java.net.URI uri = RestHelper.buildUri(RestHelper.kmsProtocol, RestHelper.kmsHost, kmsPath, null);
        okhttp3.Request.Builder request = buildRequest(uri.toString());
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, sessionKey);
        request.addHeader("Content-Type", "application/json; charset=utf-8");

        return performCall(request.build());
    }

    @Override
    protected BaseResponse parseBody(okhttp3.Response response) throws IOException, JSONException {
        BaseResponse result;

        if (response.body() != null) {
            String body = ResponseUtils.readResponseBody(response);
            // An absent or empty body gives code 7, and getString throws JSONException when id,
            // version or material is missing.
            if (body.length() != 0) {
                JSONObject bodyJSON = new JSONObject(body);
                String id = bodyJSON.getString("id");
                String version = bodyJSON.getString("version");
                String material = bodyJSON.getString("material");
                result = new KeyResponse(id, version, material);
            } else {
                result = new BaseResponse(7);
            }
        } else {
            result = new BaseResponse(7);
        }

        return result;
    }

    @Override
    public int getType() {
        return 24;
    }
}
