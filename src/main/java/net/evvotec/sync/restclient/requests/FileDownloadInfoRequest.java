/*
 * Fetches metadata for a remote file with an authenticated HEAD request to /file plus the given
 * suffix, and builds the result from response headers only. parseBody reads Content-Length, ETag
 * and X-Key-ID. When both ETag and X-Key-ID are present it returns an AccountResponse holding the
 * length, the ETag as key and the parsed key version; otherwise it returns code 7.
 */
package net.evvotec.sync.restclient.requests;

import lombok.SneakyThrows;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.AccountResponse;
import net.evvotec.sync.restclient.response.BaseResponse;

public class FileDownloadInfoRequest extends BaseRequest {
    private static final String TAG = FileDownloadInfoRequest.class.getSimpleName();

    private final String sessionKey;
    private final String fileSuffix;

    public FileDownloadInfoRequest(String sessionKey, String fileSuffix) {
        this.sessionKey = sessionKey;
        this.fileSuffix = fileSuffix;
    }

    @Override
    @SneakyThrows
    public BaseResponse execute2() {
        // The suffix is appended with no separator, so for example "/docs/a.txt" gives the path
        // "/file/docs/a.txt".
        String url = RestHelper.buildSyncUrl("/file" + fileSuffix);
        okhttp3.Request.Builder request = buildRequest(url);
        request.head();

        RestHelper.addDefaultHeaders(request);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        request.addHeader("X-Encryption-Supported", "true");
        RestHelper.addAuthHeader(request, sessionKey);

        return performCall(request.build());
    }

    @Override
    protected BaseResponse parseBody(okhttp3.Response response) {
        BaseResponse result;

        String contentLengthStr = response.header("Content-Length", null);
        // A missing Content-Length counts as 0. A value that is not a number makes Long.parseLong
        // throw NumberFormatException, which leaves parseBody.
        long contentLength = contentLengthStr == null ? 0 : Long.parseLong(contentLengthStr);
        String key = response.header("ETag", null);
        String keyVersionStr = response.header("X-Key-ID", null);
        // Either header missing gives code 7, even when Content-Length is present.
        if (key == null || keyVersionStr == null) {
            result = new BaseResponse(7);
        } else {
            // X-Key-ID must be a decimal int, for example "3" gives keyVersion 3; anything else
            // throws NumberFormatException.
            int keyVersion = Integer.parseInt(keyVersionStr);
            result = new AccountResponse(contentLength, key, keyVersion);
        }

        return result;
    }

    @Override
    public int getType() {
        return 19;
    }
}
