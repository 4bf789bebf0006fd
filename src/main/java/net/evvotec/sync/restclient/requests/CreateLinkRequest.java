/*
 * Creates a link to targetPath inside the user's filesync folder in two steps. First an
 * AvailableNameRequest, run through RequestExecutorService, checks the target's file name and
 * returns a free name. Then a JSON body naming the target is PUT to the /link endpoint at that
 * name. If the name lookup fails, its response is returned unchanged and no PUT is sent.
 */
package net.evvotec.sync.restclient.requests;

import okhttp3.Request;
import okhttp3.RequestBody;

import lombok.SneakyThrows;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.StringResponse;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.util.path.PathUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLinkRequest extends BaseRequest {
    private static final String TAG = CreateLinkRequest.class.getSimpleName();
    private final String customizationId;
    private final String targetPath;


    public CreateLinkRequest(String customizationId, String targetPath) {
        super();
        this.customizationId = customizationId;
        this.targetPath = targetPath;
    }

    @Override
    public int getType() {
        return 35;
    }

    @Override
    @SneakyThrows
    public BaseResponse execute() throws JSONException {
        String shortcutName = PathUtils.getFileName(targetPath);
        String startPath = PathUtils.buildUserPath("filesync");
        // The candidate path is the filesync user path joined with the target's file name; for a
        // target /docs/a.txt the candidate ends in a.txt.
        String requestPath = PathUtils.join(null, new String[]{startPath, shortcutName});

        BaseResponse availableNameResponse = RequestExecutorService.executeRequest(new AvailableNameRequest(
                customizationId, requestPath, "link"));

        // Only code 0 counts as success, and only then is the response cast to StringResponse to
        // read the free name.
        if (availableNameResponse.getCode() == 0) {
            // The name from the server replaces shortcutName, which may have been taken, and /link
            // goes in front so the URL addresses the link endpoint.
            requestPath = "/link" + PathUtils.join(null, new String[]{startPath, ((StringResponse) availableNameResponse)
                .getValue()});

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("target_path", targetPath);
            String tmpData = jsonObject.toString();
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, tmpData);

            Request.Builder request = buildRequest(RestHelper.buildSyncUrl(requestPath));
            request.put(body);
            RestHelper.addDefaultHeaders(request);
            RestHelper.addAuthHeader(request, customizationId);

            return performCall(request.build());
        }

        // On any nonzero code the name lookup's own response becomes this request's result.
        return availableNameResponse;
    }
}
