/*
 * Looks up a single item by listing the parent folder of remotePath and picking the entry whose
 * name matches the name taken from localPath. execute sends the listing request with
 * include_deleted=1, the default headers and the account's auth header. parseBody turns the JSON
 * array into a FlagResponse holding the entry's path, its name, whether its type is "folder", and
 * its deleted flag. When no entry matches, parseBody returns code 15.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import lombok.SneakyThrows;

import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.FlagResponse;
import net.evvotec.sync.util.path.PathUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderFetchRequest extends BaseRequest {

    private static final String TAG = FolderFetchRequest.class.getSimpleName();

    private final String accountId;
    private final String remotePath;
    private final String normalizedPath;

    public FolderFetchRequest(String accountId, String remotePath, String localPath) {
        this.accountId = accountId;
        // Only the name part of localPath is kept, so the match ignores which local folder the
        // path came from.
        this.normalizedPath = PathUtils.getFileName(localPath);
        this.remotePath = remotePath;
    }

    @Override
    @SneakyThrows
    public BaseResponse execute() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("include_deleted", "1");
        // The parent of remotePath is listed because the target is found among its siblings rather
        // than fetched directly. include_deleted lets deleted entries appear, and parseBody
        // reports them through the deleted flag.
        okhttp3.Request.Builder requestBuilder = buildRequest(RestHelper.buildSyncUri("/folder" + PathUtils.getParentPath(remotePath), RestHelper.buildEncodedQuery(parameters)).toString());
        RestHelper.addDefaultHeaders(requestBuilder);
        RestHelper.addAuthHeader(requestBuilder, this.accountId);
        requestBuilder.addHeader("Content-Type", "application/json; charset=utf-8");

        return performCall(requestBuilder.build());
    }

    @SuppressWarnings("JavaDoc")
    @Override
    protected BaseResponse parseBody(okhttp3.Response response) throws IOException, JSONException {
        // A missing body or an empty body yields code 7 before any JSON parsing.
        if (response.body() == null) return new BaseResponse(7);

        String responseString = ResponseUtils.readResponseBody(response);

        if (responseString.length() == 0) {
            return new BaseResponse(7);
        }

        BaseResponse baseResponse;

        // The reply is a bare JSON array, so it is wrapped as the value of a Result key for
        // JSONObject to parse. A reply that is not an array makes getJSONArray throw
        // JSONException.
        responseString = "{" + "Result:" + responseString + "}";

        JSONObject responseObject = new JSONObject(responseString);

        JSONArray result = responseObject.getJSONArray("Result");

        for (int i = 0; i < result.length(); i++) {
            JSONObject obj = result.getJSONObject(i);
            String path = obj.getString("path");
            String name = PathUtils.getFileName(path);
            // The first entry whose name matches wins, and the comparison is case-sensitive.
            if (TextUtils.equals(name, normalizedPath)) {
                String type = obj.getString("type");
                // optBoolean falls back to false when "deleted" is absent, whereas a missing
                // "path" or "type" makes getString throw.
                boolean deleted = obj.optBoolean("deleted", false);
                baseResponse = new FlagResponse(path, name, "folder".equals(type), deleted);
                return baseResponse;
            }
        }

        baseResponse = new BaseResponse(15);
        return baseResponse;
    }

    @Override
    public int getType() {
        return 50;
    }
}
