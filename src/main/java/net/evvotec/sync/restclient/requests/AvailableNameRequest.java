/*
 * Asks the sync server for an available name, sending initial_path and type as query parameters to
 * /available_name with the session key as auth. execute2 builds the URI and headers and hands the
 * finished request to performCall. parseBody turns the reply into the result: the JSON body's name
 * field becomes a StringResponse, and an absent or empty body gives a plain BaseResponse with code
 * 7.
 */
package net.evvotec.sync.restclient.requests;

import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.StringResponse;
import net.evvotec.sync.encoding.ResponseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AvailableNameRequest extends BaseRequest {
    private static final String TAG = AvailableNameRequest.class.getSimpleName();

    private final String sessionKey;

    private final String initialPath;
    private final String type;

    public AvailableNameRequest(String sessionKey, String initialPath, String type) {
        this.sessionKey = sessionKey;

        this.initialPath = initialPath;
        this.type = type;
    }

    @Override
    @SneakyThrows
    public BaseResponse execute2() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("initial_path", initialPath);
        params.put("type", type);

        // Both parameters are encoded into one query string and attached to the /available_name
        // sync path, so no request body is sent.
        String encodedQuery = RestHelper.buildEncodedQuery(params);
        java.net.URI uri = RestHelper.buildSyncUriWithQuery("/available_name", encodedQuery);

        okhttp3.Request.Builder request = buildRequest(uri.toString());
        RestHelper.addDefaultHeaders(request);
        // Default headers go on first, then the auth header carrying the session key.
        RestHelper.addAuthHeader(request, sessionKey);

        return performCall(request.build());
    }

    @Override
    protected BaseResponse parseBody(okhttp3.Response response) throws IOException, JSONException {
        BaseResponse result;

        if (response.body() != null) {
            String body = ResponseUtils.readResponseBody(response);
            // An empty body gets the same code 7 as a missing one, because new JSONObject("")
            // would throw instead of giving a usable result.
            if (body.length() != 0) {
                JSONObject bodyJSON = new JSONObject(body);
                // getString throws JSONException when name is absent; parseBody declares that
                // exception rather than turning it into code 7.
                result = new StringResponse(bodyJSON.getString("name"));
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
        return 34;
    }
}
