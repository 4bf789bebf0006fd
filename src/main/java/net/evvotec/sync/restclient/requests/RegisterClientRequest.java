/*
 * Registers this device as a client with a PUT to /client/ followed by clientId, sending a JSON
 * description of the device, the app and the OS. execute builds the payload and compares it with
 * the copy saved in CredentialPrefs. When they match, it returns code 0 without calling the
 * server. parseBody stores the payload and push id, so the next registration with the same data is
 * skipped. The payload field links the two methods, so execute must run before parseBody.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import lombok.SneakyThrows;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.util.session.CredentialPrefs;

import org.json.JSONObject;

public class RegisterClientRequest extends BaseRequest {
    private static final String TAG = RegisterClientRequest.class.getSimpleName();
    private final String customizationId;
    private final String clientId;
    private final String deviceType;
    private final String appVersion;
    private final String deviceName;
    private final String deviceModel;
    private final String osType;
    private final String osVersion;
    private final String devicePushId;
    private final int apiLevel;
    /**
     * Set by execute and read by parseBody, which saves it as the cached client info.
     */
    private String payload;

    public RegisterClientRequest(String customizationId, String clientId, String deviceType, String appVersion, String deviceName, String deviceModel, String osType, String osVersion, int apiLevel, String devicePushId) {
        super();
        this.customizationId = customizationId;
        this.clientId = clientId;
        this.deviceType = deviceType;
        this.appVersion = appVersion;
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.osType = osType;
        this.osVersion = osVersion;
        this.apiLevel = apiLevel;
        this.devicePushId = devicePushId;
    }

    @Override
    public int getType() {
        return 27;
    }

    /**
     * The parameters shadow the fields of the same names; only the passed values are used.
     */
    private String buildPayload(String deviceType, String appVersion, String deviceName, String deviceModel, String osType, String osVersion, int apiLevel, String devicePushId) {

        String payload = "";
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("type", deviceType);
            jsonObject.put("version", appVersion);
            jsonObject.put("device_name", deviceName);
            jsonObject.put("device_model", deviceModel);
            jsonObject.put("os_type", osType);
            jsonObject.put("os_version", osVersion);

            JSONObject details = new JSONObject();

            details.put("api_level", apiLevel);
            // The push id key is left out when it is null or empty, so gaining or losing a push id
            // changes the payload and forces a new server call.
            if (!TextUtils.isEmpty(devicePushId)) {
                details.put("device_push_id", devicePushId);
            }

            jsonObject.put("details", details);

            // This one string is both the request body and the value compared with the cache.
            payload = jsonObject.toString();
        } catch (Throwable e) {
            // Any failure, JSONException included, propagates unwrapped. The throw keyword is
            // never reached, because sneakyThrow throws itself.
            throw sneakyThrow(e);
        }

        return payload;
    }

    @Override
    @SneakyThrows
    public BaseResponse execute() {
        payload = buildPayload(deviceType, appVersion, deviceName, deviceModel, osType, osVersion, apiLevel, devicePushId);
        String cachedValue = CredentialPrefs.getClientInfo();

        if (payload.equals(cachedValue)) {
            // Client info not changed since last registration, no need to call server. Just emulate positive response.
            return new BaseResponse(0);
        }

        Request.Builder request = buildRequest(RestHelper.buildSyncUrl("/client/" + clientId));

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, payload);

        request.put(body);
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, customizationId);
        request.addHeader("Content-Type", "application/json; charset=utf-8");

        return performCall(request.build());
    }

    @Override
    protected BaseResponse parseBody(Response response) {
        // The cache is updated here rather than in execute, so it changes only when a response
        // reaches parseBody.
        CredentialPrefs.setClientInfo(payload);
        CredentialPrefs.setDevicePushId(devicePushId);

        // The response body is not read; any response that reaches here is reported as code 0.
        return new BaseResponse(0);
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
