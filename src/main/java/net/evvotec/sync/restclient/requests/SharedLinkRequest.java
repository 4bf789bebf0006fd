/*
 * Updates one explicit permission of a file with a PATCH whose JSON body carries a password, an
 * expiration date or both. Before execute2 sends its own call, buildUrl runs OwnerFilesRequest
 * synchronously to get the file's path segment. If that lookup fails, it uses the URL-encoded
 * fileId instead. A successful reply becomes a FileInfoResponse, and an X-Error-Code of
 * PolicyDisabled becomes code 33. setAccessLevel must be called before execute2 to take effect.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import java.io.IOException;

import lombok.SneakyThrows;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.FileInfoResponse;
import net.evvotec.sync.restclient.response.TextResponse;
import net.evvotec.sync.encoding.ResponseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedLinkRequest extends BaseRequest {
    private static final String TAG = SharedLinkRequest.class.getSimpleName();

    private final String authToken;
    private final String password;
    private final long expirationMillis;
    private final String fileId;
    private final String permissionId;

    // fields sent in the body: 1 password, 2 expiration date, 3 both
    private int accessLevel = 3;

    public SharedLinkRequest(String authToken, String fileId, String permissionId, String password, long expirationMillis) {
        this.permissionId = permissionId;
        this.fileId = fileId;
        this.authToken = authToken;
        this.password = password;
        this.expirationMillis = expirationMillis;
    }

    private okhttp3.RequestBody buildRequestBody() {
        // When expirationMillis is zero or negative, expiration_date is sent as an explicit JSON
        // null rather than left out.
        Object expiration = JSONObject.NULL;
        try {
            JSONObject json = new JSONObject();
            if (this.accessLevel == 1 || this.accessLevel == 3) {
                String password = this.password;
                // A null password is sent as an empty string.
                if (password == null) {
                    password = "";
                }
                json.put("password", password);
            }
            if (this.accessLevel == 2 || this.accessLevel == 3) {
                if (this.expirationMillis > 0) {
                    expiration = ResponseUtils.formatIsoDate(this.expirationMillis);
                }
                json.put("expiration_date", expiration);
            }
            return okhttp3.RequestBody.create(BaseRequest.JSON_MEDIA_TYPE, json.toString());
        } catch (JSONException e) {
            // JSONException is checked, so it is wrapped to let buildRequestBody be used without a
            // throws clause.
            throw new RuntimeException(e);
        }
    }

    @Override
    @SneakyThrows
    public BaseResponse execute2() {
        // buildUrl makes a blocking network call of its own before this request is built.
        okhttp3.Request.Builder requestBuilder = buildRequest(buildUrl());
        requestBuilder.patch(buildRequestBody());
        RestHelper.addDefaultHeaders(requestBuilder);
        RestHelper.addAuthHeader(requestBuilder, this.authToken);
        requestBuilder.addHeader("Content-Type", "application/json; charset=utf-8");
        return performCall(requestBuilder.build());
    }

    @Override
    protected BaseResponse handleOtherResponse(okhttp3.Response httpResponse) {
        String errorCode = httpResponse.header("X-Error-Code", null);
        // Only the PolicyDisabled error code gets special handling; every other failure goes to
        // the base handling.
        if (errorCode == null || !TextUtils.equals(errorCode, "PolicyDisabled")) {
            return super.handleOtherResponse(httpResponse);
        }
        return new BaseResponse(33);
    }

    @Override
    protected BaseResponse parseBody(okhttp3.Response httpResponse) throws IOException, JSONException {
        if (httpResponse.body() == null) {
            return new BaseResponse(7);
        }
        String body = ResponseUtils.readResponseBody(httpResponse);
        if (body.length() == 0) {
            return new BaseResponse(7);
        }
        JSONObject json = new JSONObject(body);
        // id and level are required, and getString throws if either is missing. The optional
        // fields become empty strings when absent.
        return new FileInfoResponse(json.getString("id"), json.optString("password"), json.getString("level"), json.optString("expiration_date"), json.optString("creation_date"));
    }

    @SneakyThrows
    public String buildUrl() {
        BaseResponse lookup = new OwnerFilesRequest(this.authToken, this.fileId).execute2();
        // Example: a successful TextResponse with text T gives
        // "/files/T/explicit_permissions/<permissionId>". Any other lookup result puts the encoded
        // fileId in T's place.
        return RestHelper.buildUserUrl("/files", '/', lookup.getCode() == 0 && lookup instanceof TextResponse ? ((TextResponse) lookup).getText() : ResponseUtils.encodeRelativeUrl(this.fileId), "/explicit_permissions", '/', this.permissionId);
    }

    /**
     * Returns this for chaining. Any value other than 1, 2 or 3 sends an empty JSON object.
     */
    public SharedLinkRequest setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        return this;
    }

    @Override
    public int getType() {
        return 54;
    }
}
