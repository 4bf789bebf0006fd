/*
 * Creates a web link for a file by POSTing JSON to the file's explicit_permissions URL. execute2
 * first resolves that URL through buildPath, which runs an OwnerFilesRequest synchronously, then
 * builds the body, adds default, auth and JSON content headers and hands the request to
 * performCall. A successful reply is turned by parseBody into a FileInfoResponse, and
 * handleOtherResponse maps a disabled-policy error to code 33.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import java.io.IOException;

import lombok.SneakyThrows;

import net.evvotec.sync.model.IntEnums;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.FileInfoResponse;
import net.evvotec.sync.restclient.response.TextResponse;
import net.evvotec.sync.encoding.ResponseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateWeblinkTask extends BaseRequest {
    private static final String TAG = CreateWeblinkTask.class.getSimpleName();
    private final String authToken;
    private final String fileId;
    private final int level;
    private final String password;
    private final long expirationDate;

    public CreateWeblinkTask(String authToken, String fileId, String password, long expirationDate) {
        // The level is fixed here, so every link this class creates asks for the name
        // IntEnums.webLinkLevelName returns for 1.
        this.level = 1;
        this.fileId = fileId;
        this.authToken = authToken;
        this.password = password;
        this.expirationDate = expirationDate;
    }

    private okhttp3.RequestBody buildRequestBody() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "weblink");
            jsonObject.put("level", IntEnums.webLinkLevelName(this.level));
            // An empty or null password and a non-positive expirationDate leave their keys out of
            // the JSON entirely.
            if (!TextUtils.isEmpty(this.password)) {
                jsonObject.put("password", this.password);
            }
            if (this.expirationDate > 0L) {
                jsonObject.put("expiration_date", ResponseUtils.formatIsoDate(this.expirationDate));
            }
            String body = jsonObject.toString();
            return okhttp3.RequestBody.create(BaseRequest.JSON_MEDIA_TYPE, body);
        } catch (JSONException e) {
            // Writing throw sneakyThrow(e) gives the compiler a throw statement, so no return is
            // needed, while the JSONException still reaches the caller unchecked.
            throw sneakyThrow(e);
        }
    }

    @Override
    @SneakyThrows
    public BaseResponse execute2() {
        // buildPath makes a network call of its own, so this request costs two round trips in
        // sequence.
        okhttp3.Request.Builder requestBuilder = this.buildRequest(this.buildPath());
        okhttp3.RequestBody requestBody = this.buildRequestBody();
        requestBuilder.post(requestBody);
        RestHelper.addDefaultHeaders(requestBuilder);
        RestHelper.addAuthHeader(requestBuilder, this.authToken);
        requestBuilder.addHeader("Content-Type", "application/json; charset=utf-8");
        return this.performCall(requestBuilder.build());
    }

    @Override
    public int getType() {
        return 53;
    }

    @Override
    protected BaseResponse handleOtherResponse(okhttp3.Response response) {
        String errorCode = response.header("X-Error-Code", null);
        // Only an exact, case-sensitive PolicyDisabled value is mapped; every other error falls
        // back to the base handling.
        if (errorCode != null && TextUtils.equals(errorCode, "PolicyDisabled")) {
            return new BaseResponse(33);
        }
        return super.handleOtherResponse(response);
    }

    @Override
    protected BaseResponse parseBody(okhttp3.Response response) throws IOException, JSONException {
        // A missing body and a zero-length body both yield code 7 instead of a parse error.
        if (response.body() == null) {
            return new BaseResponse(7);
        }
        String body = ResponseUtils.readResponseBody(response);
        if (body.length() == 0) {
            return new BaseResponse(7);
        }
        JSONObject jsonObject = new JSONObject(body);
        // id and level are required, so getString throws JSONException if either is absent;
        // password, expiration_date and creation_date fall back to empty strings through
        // optString.
        String id = jsonObject.getString("id");
        String linkPassword = jsonObject.optString("password");
        String linkLevel = jsonObject.getString("level");
        String linkExpiration = jsonObject.optString("expiration_date");
        String creationDate = jsonObject.optString("creation_date");
        return new FileInfoResponse(id, linkPassword, linkLevel, linkExpiration, creationDate);
    }

    @SneakyThrows
    public String buildPath() {
        OwnerFilesRequest ownerFilesRequest = new OwnerFilesRequest(this.authToken, this.fileId);
        BaseResponse response = ownerFilesRequest.execute2();
        // The owner lookup's text becomes the path only when it answered code 0 with a
        // TextResponse; otherwise the fileId itself is URL-encoded, giving /files/<encoded
        // id>/explicit_permissions.
        String filePath = response.getCode() == 0 && response instanceof TextResponse ? ((TextResponse) response).getText() : ResponseUtils.encodeRelativeUrl(this.fileId);
        return RestHelper.buildUserUrl(new Object[]{"/files", '/', filePath, "/explicit_permissions"});
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
