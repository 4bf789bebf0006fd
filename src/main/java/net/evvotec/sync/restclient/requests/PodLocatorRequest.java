/*
 * Asks the locator service which pod serves a user or a pod id, then stores the pod id and the
 * service URLs and applies them to RestHelper. execute checks the input and builds a GET.
 * parseBody reads the "pod" object and saves the result before returning a ConfigResponse.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

import net.evvotec.sync.model.ServiceUrls;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.ConfigResponse;
import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.evvotec.sync.util.validation.InputValidator;

public class PodLocatorRequest extends BaseRequest {

    private static final String TAG = PodLocatorRequest.class.toString();

    private final String userId;
    private final String podId;

    private PodLocatorRequest(String userId, String podId) {
        this.userId = userId;
        this.podId = podId;
    }

    /**
     * Builds a lookup by pod id only. The private constructor is called only from here, so userId
     * stays null.
     */
    public static PodLocatorRequest forPodId(String podId) {
        return new PodLocatorRequest(null, podId);
    }

    @Override
    @SneakyThrows
    public BaseResponse execute() {
        // a lookup needs either a pod id or a valid user e-mail
        if ((TextUtils.isEmpty(userId) && TextUtils.isEmpty(podId)) ||
                (!TextUtils.isEmpty(userId) && !InputValidator.isValidEmail(userId))) {
            // The same code 15 is returned for empty input and for a badly formed e-mail.
            return new BaseResponse(15);
        }

        // A non-null userId selects the users path, otherwise the pods path. Either value is
        // normalised before it is appended.
        String podLocatorUrl =
                RestHelper.serverUrl("https://auth.service.example/locator/v1.0/")
                        + (userId != null
                        ? "users/" + RestHelper.normalizeEncoding(userId) : "pods/" + RestHelper.normalizeEncoding(podId));


        okhttp3.Request.Builder builder = buildRequest(podLocatorUrl);

        builder.get();

        RestHelper.addDefaultHeaders(builder);

        builder.addHeader("Content-Type", "application/json; charset=utf-8");

        builder.addHeader("X-Customization-ID", "DemoBrand");

        return performCall(builder.build());
    }

    @Override
    protected BaseResponse parseBody(okhttp3.Response response) throws IOException, JSONException {
        if (response.body() == null) {
            // An empty body, missing or zero-length, gives code 7 instead of a JSON parse error.
            return new BaseResponse(7);
        }
        String jsonBody = ResponseUtils.readResponseBody(response);

        if (jsonBody.length() == 0) {
            return new BaseResponse(7);
        }

        JSONObject json = new JSONObject(jsonBody);
        // getJSONObject and getString throw a JSONException when "pod" or its "id" is missing, so
        // nothing is saved then.
        JSONObject podJson = json.getJSONObject("pod");

        String podId = podJson.getString("id");

        ServiceUrls localServiceUrls = ServiceUrls.fromJson(podJson);

        // The pod id and the URLs are persisted, and the URLs are applied to RestHelper before the
        // response is returned.
        CredentialPrefs.setPodId(podId);
        RestHelper.applyConfiguration(localServiceUrls);
        CredentialPrefs.setServiceUrls(localServiceUrls);

        return new ConfigResponse(podId, localServiceUrls);
    }

    @Override
    public int getType() {
        return 56;
    }
}
