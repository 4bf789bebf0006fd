/*
 * Creates one remote folder with a PUT to the sync URL built from the folder path, authorised with
 * the token, and maps failures to result codes. The answer body is never read, so a 2xx answer
 * gives code 0 through the default parseBody.
 */
package net.evvotec.sync.restclient.requests;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import lombok.SneakyThrows;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;

public class CreateFolderRequest extends BaseRequest {
    private static final String TAG = CreateFolderRequest.class.getSimpleName();
    private final String token;
    private final String folderPath;

    public CreateFolderRequest(String token, String folderPath) {
        this.token = token;
        this.folderPath = folderPath;
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    @SneakyThrows
    public BaseResponse execute() {
        // folderPath is appended directly after "/folder", so it must carry its own leading slash.
        String url = RestHelper.buildSyncUrl("/folder" + this.folderPath);
        Request.Builder request = buildRequest(url);
        // OkHttp's put needs a body, so an empty one with the JSON media type is sent.
        request.put(RequestBody.create(BaseRequest.JSON_MEDIA_TYPE, ""));
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, this.token);
        return performCall(request.build());
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    protected BaseResponse handleOtherResponse(Response response) {
        // Server error names are matched by substring and InvalidName is tested first, so a header
        // holding both gives 11. Without the header or a match, the HTTP status decides; for
        // example, 404 gives 15.
        String errorCode = response.header("X-Error-Code", null);
        if (errorCode != null) {
            if (errorCode.contains("InvalidName")) {
                return new BaseResponse(11);
            }
            if (errorCode.contains("MissingParentFolder")) {
                return new BaseResponse(15);
            }
        }
        return super.handleOtherResponse(response);
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public int getType() {
        return 2;
    }
}
