/*
 * Resolves a file's id and reads its explicit permissions, which takes two server calls.
 * buildPermissionsPath first runs an OwnerFilesRequest for the stored path and uses the returned
 * id on success; otherwise it uses the URL-encoded path itself. execute2 then sends an
 * authenticated request to files/<id>/explicit_permissions. If there is no matching weblink,
 * parseBody returns FileInfoResponse(0), and a missing or empty body gives code 7.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import net.evvotec.sync.model.IntEnums;

import java.io.IOException;

import lombok.SneakyThrows;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.FileInfoResponse;
import net.evvotec.sync.restclient.response.TextResponse;
import net.evvotec.sync.encoding.ResponseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a file's explicit permissions and returns the first weblink entry at the level given by
 * IntEnums.webLinkLevelName(1).
 */
public class PermissionsRequest extends BaseRequest {
    private static final String TAG = PermissionsRequest.class.getSimpleName();

    /**
     * Passed to OwnerFilesRequest as the owner path, and encoded and used directly as the id
     * segment when that lookup fails.
     */
    private final String fileId;
    private final String sessionKey;

    private final int maxDepth = 1;

    public PermissionsRequest(String sessionKey, String fileId) {
        this.fileId = fileId;
        this.sessionKey = sessionKey;
    }

    @Override
    @SneakyThrows
    public BaseResponse execute2() {
        // Building the path runs the owner lookup directly on this thread before this request is
        // built, so each execute2 makes two server calls.
        okhttp3.Request.Builder request = buildRequest(buildPermissionsPath());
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
                JSONArray links;

                JSONObject bodyJSON = new JSONObject(body);
                links = bodyJSON.optJSONArray("items");

                if (null != links) {
                    // Entries that are not objects, or whose type is not weblink, are skipped; the
                    // loop returns on the first weblink at the wanted level.
                    for (int i = 0, len = links.length(); i < len; ++i) {
                        JSONObject jsonObject = links.optJSONObject(i);
                        if (null == jsonObject) {
                            continue;
                        }

                        String type = jsonObject.optString("type");
                        if (!TextUtils.equals(type, "weblink")) {
                            continue;
                        }

                        String level = jsonObject.optString("level");
                        if (TextUtils.equals(level, IntEnums.webLinkLevelName(1))) {
                            // getString throws JSONException when id is missing, while password
                            // and both dates default to empty strings through optString.
                            return new FileInfoResponse(
                                jsonObject.getString("id"),
                                jsonObject.optString("password"),
                                jsonObject.getString("level"),
                                jsonObject.optString("expiration_date"),
                                jsonObject.optString("creation_date")
                            );
                        }
                    }
                }


                // Reached with no items array or no matching weblink; the result is
                // FileInfoResponse(0) rather than an error code.
                result = new FileInfoResponse(0);
            } else {
                result = new BaseResponse(7);
            }
        } else {
            result = new BaseResponse(7);
        }

        return result;
    }

    @SneakyThrows
    public String buildPermissionsPath() {
        String fileId;
        BaseResponse ownerFiles;

        ownerFiles = new OwnerFilesRequest(sessionKey, this.fileId).execute2();
        // The id is used only when the lookup returned code 0 as a TextResponse; any other result
        // falls back to the encoded path.
        if (ownerFiles.getCode() == 0 && ownerFiles instanceof TextResponse) {
            fileId = ((TextResponse) ownerFiles).getText();
        } else {
            fileId = ResponseUtils.encodeRelativeUrl(this.fileId);
        }

        // For example, the id abc gives the user files URL followed by /abc/explicit_permissions.
        return RestHelper.buildUserUrl("/files", '/',  fileId, "/explicit_permissions");
    }

    @Override
    public int getType() {
        return 52;
    }
}
