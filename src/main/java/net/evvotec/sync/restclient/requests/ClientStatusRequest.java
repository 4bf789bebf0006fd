/*
 * Probes the sync server's /client_status endpoint with a HEAD request that has no auth header.
 * Only the status and headers can come back, and performCall builds the result because there is no
 * parseBody override here.
 */
package net.evvotec.sync.restclient.requests;

import lombok.SneakyThrows;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;

public class ClientStatusRequest extends BaseRequest {
    private static final String TAG = ClientStatusRequest.class.getSimpleName();

    @Override
    @SneakyThrows
    public BaseResponse execute2() {
        String url = RestHelper.buildSyncUrl("/client_status");
        okhttp3.Request.Builder request = buildRequest(url);
        request.head();
        RestHelper.addDefaultHeaders(request);
        request.addHeader("Content-Type", "application/json; charset=utf-8");

        return performCall(request.build());
    }

    @Override
    public int getType() {
        return 5;
    }
}
