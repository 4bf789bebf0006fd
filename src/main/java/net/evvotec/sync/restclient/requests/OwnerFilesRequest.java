/*
 * Looks up the id of the first file listed for an owner path. execute2 sends an authenticated
 * request to the user files URL with owner_path as the only query parameter, and parseBody reads
 * the items array from the JSON body. The first item's id comes back as a TextResponse. An empty
 * or absent list gives a TextResponse built with 15 and no text, and an absent or empty body gives
 * code 7. buildOwnerQuery is public and also gives the URL execute2 uses.
 */
package net.evvotec.sync.restclient.requests;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.TextResponse;
import net.evvotec.sync.encoding.ResponseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerFilesRequest extends BaseRequest {
    private static final String TAG = OwnerFilesRequest.class.getSimpleName();

    private final String ownerPath;
    private final String sessionKey;

    public OwnerFilesRequest(String sessionKey, String ownerPath) {
        this.ownerPath = ownerPath;
        this.sessionKey = sessionKey;
    }

    @Override
    @SneakyThrows
    public BaseResponse execute2() {
        okhttp3.Request.Builder request = buildRequest(buildOwnerQuery());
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
            if (body.length() != 0) {
                JSONObject bodyJSON = new JSONObject(body);
                JSONArray jsonArray = bodyJSON.optJSONArray("items");

                // Only index 0 is read; any further items are ignored.
                if (null != jsonArray && jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.optJSONObject(0);

                    if (null != jsonObject) {
                        // optString returns an empty string when the first item has no id, so the
                        // result is still a TextResponse, with empty text.
                        return new TextResponse(jsonObject.optString("id"));
                    }
                }

                // Reached when items is missing or empty or its first element is not an object.
                result = new TextResponse(15, null);
            } else {
                result = new BaseResponse(7);
            }
        } else {
            result = new BaseResponse(7);
        }

        return result;
    }

    @SneakyThrows
    public String buildOwnerQuery() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("owner_path", ownerPath);

        String encodedQuery = RestHelper.buildEncodedQuery(params);

        // The encoded query is joined with a plain '?', so the user files URL carries just the
        // owner_path parameter.
        String path = RestHelper.buildUserUrl("/files") + "?" + encodedQuery;

        return path;
    }

    @Override
    public int getType() {
        return 59;
    }
}
