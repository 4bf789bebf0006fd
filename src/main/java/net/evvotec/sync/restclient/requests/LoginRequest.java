/*
 * Builds the login page address without sending anything. execute encodes the client, device and
 * locale parameters into the login URL. It returns that URL in a FileResponse, together with
 * form-style data holding the user's email and a redirect address. A null email or locale becomes
 * an empty string in the constructor.
 */
package net.evvotec.sync.restclient.requests;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import lombok.SneakyThrows;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.FileResponse;

public class LoginRequest extends BaseRequest {
    private static final String TAG = LoginRequest.class.getSimpleName();
    private final String locale;
    private String userEmail;

    public LoginRequest(String email, String locale) {
        super();
        this.userEmail = email == null ? "" : email;
        this.locale = locale == null ? "" : locale;
    }

    @Override
    public int getType() {
        return 61;
    }

    private Map buildLoginParams() {
        Map tmpParams = new HashMap();

        tmpParams.put("client_id", "YOUR_CLIENT_ID");
        tmpParams.put("client_type", "Sync-AndroidApp");
        tmpParams.put("client_version", "2.31.0");
        // application_client_id is the device ID held by SyncCache.
        tmpParams.put("application_client_id", SyncCache.getInstance().getDeviceId());
        tmpParams.put("redirect_uri", "https://sync.example");
        tmpParams.put("locale", locale);

        return tmpParams;
    }

    @Override
    @SneakyThrows
    public BaseResponse execute() {
        String tmpQuery = RestHelper.buildEncodedQuery(buildLoginParams());

        String requestUrl = RestHelper.serverUrl("https://account.sync.example/login/v1.1") + "?" + tmpQuery;
        Request.Builder request = buildRequest(requestUrl);

        request.get();

        // The URL is read back from the built OkHttp request rather than from requestUrl. The
        // email goes through normalizeEncoding before it is appended after UserEmail=.
        FileResponse response = new FileResponse(request.build().url().toString(), "IsUserLocated=false&UserEmail=" + RestHelper
            .normalizeEncoding(this.userEmail), "https://sync.example");

        return response;
    }
}
