package net.evvotec.sync.restclient.requests;

import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.SimpleStringResponse;
import net.evvotec.sync.services.RequestExecutorService;

/**
 * LoginRequest2 for a device with Play services: the push id is the stored one, fetched first when
 * none is stored yet.
 */
public class ConnectRequest extends LoginRequest2 {
    private static final String TAG = ConnectRequest.class.getSimpleName();

    public ConnectRequest(String sessionKey, String remotePath, String localPath) {
        super(sessionKey, remotePath, localPath, "");
    }

    @Override
    protected String getDevicePushId() {
        BaseResponse response = RequestExecutorService.executeRequest(new FirebaseTokenRequest());
        return response.getCode() == 0 ? ((SimpleStringResponse) response).getText() : "";
    }

    @Override
    public int getType() {
        return 38;
    }
}
