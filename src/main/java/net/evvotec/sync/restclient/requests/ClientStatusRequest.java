package net.evvotec.sync.restclient.requests;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;

public class ClientStatusRequest extends BaseRequest {
    private static final String TAG = ClientStatusRequest.class.getSimpleName();

    @Override
    public BaseResponse execute2() {
        // Sends only the default headers and a JSON content type; no auth header is added.
        String url = RestHelper.buildSyncUrl("/client_status");
        f.a1 request = buildRequest(url);
        request.e();
        RestHelper.addDefaultHeaders(request);
        request.a("Content-Type", "application/json; charset=utf-8");

        return performCall(request.b());
    }

    @Override
    public int getType() {
        return 5;
    }
}
