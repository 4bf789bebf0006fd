/*
 * Exchanges an access token for a session token. execute POSTs a JSON body holding the SyncCache
 * device ID to the auth server's /v3.0/token path. The call carries the given access token as a
 * Bearer header and the customization ID header. parseBody reads access_token and expires_in from
 * the reply into a SessionResponse.
 */
package net.evvotec.sync.restclient.requests;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import lombok.SneakyThrows;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.SessionResponse;
import net.evvotec.sync.encoding.ResponseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRequest extends BaseRequest {
    private static final String TAG = TokenRequest.class.getSimpleName();
    private final String customizationId;
    private final String accessToken;

    /**
     * The arguments come in the order accessToken, then customizationId, the reverse of the field
     * order.
     */
    public TokenRequest(String accessToken, String customizationId) {
        super();
        this.customizationId = customizationId;
        this.accessToken = accessToken;
    }

    @Override
    public int getType() {
        return 58;
    }

    @Override
    @SneakyThrows
    public BaseResponse execute() {
        Request.Builder request;

        // The URL is built from the auth protocol, host and path held by RestHelper, with no
        // query.
        String requestUrl = RestHelper.buildUri(RestHelper.authProtocol,
            RestHelper.authHost,
            RestHelper.authPath + "/v3.0/token",
            null).toString();

        request = buildRequest(requestUrl);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_id", SyncCache.getInstance().getDeviceId());
        } catch (JSONException e) {
            // A JSONException from put is rethrown unwrapped through sneakyThrow.
            throw sneakyThrow(e);
        }
        String tmpData = jsonObject.toString();
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, tmpData);

        request.post(body);
        RestHelper.addDefaultHeaders(request);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        // The supplied token authorizes this call directly; RestHelper.addAuthHeader is not used.
        request.addHeader("Authorization", "Bearer " + this.accessToken);
        request.addHeader("X-Customization-ID", this.customizationId);

        return performCall(request.build());
    }

    @Override
    protected BaseResponse parseBody(Response response) throws IOException, JSONException {
        // A missing or empty body gives code 7.
        if (response.body() == null) {
            return new BaseResponse(7);
        }

        String tmpResult = ResponseUtils.readResponseBody(response);

        if (tmpResult.length() == 0) {
            return new BaseResponse(7);
        }

        // Both keys are required: getString or getLong throws JSONException if either one is
        // missing, and parseBody passes that on. An expires_in of 3600 reaches SessionResponse as
        // the long 3600.
        JSONObject tmpObject = new JSONObject(tmpResult);
        String accessToken = tmpObject.getString("access_token");
        long expiresIn = tmpObject.getLong("expires_in");

        return new SessionResponse(accessToken, expiresIn);
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
