/*
 * Sets a grantee's permission level on an item with an authenticated PUT of a JSON level to the
 * permission endpoint. execute2 builds the query and body and sends them through performCall. A
 * success is not parsed but answered with a UserResponse carrying the requested level, and
 * existing or inherited permission errors are mapped to code 31.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.UserResponse;

public class SetPermissionTask extends BaseRequest {
    private static final String TAG = SetPermissionTask.class.getSimpleName();

    private final String authToken;
    private final String itemId;
    private final String granteeIdentity;
    private final String granteeEmail;
    private final PermissionLevel permissionLevel;

    public SetPermissionTask(String authToken, String itemId, String granteeIdentity, String granteeEmail, PermissionLevel permissionLevel) {
        this.authToken = authToken;
        this.itemId = itemId;
        this.granteeIdentity = granteeIdentity;
        this.granteeEmail = granteeEmail;
        this.permissionLevel = permissionLevel;
    }

    @Override
    @SneakyThrows
    public BaseResponse execute2() {
        try {
            HashMap query = new HashMap<>();
            // The grantee is named by identity when one is given, else by email; with both empty
            // the query carries neither.
            if (!TextUtils.isEmpty(granteeIdentity)) {
                query.put("grantee_identity", granteeIdentity);
            } else if (!TextUtils.isEmpty(granteeEmail)) {
                query.put("grantee_email", granteeEmail);
            }
            // itemId is appended directly after /permission with no separator added.
            okhttp3.Request.Builder requestBuilder =
                    this.buildRequest(RestHelper.buildSyncUri("/permission" + itemId,
                            RestHelper.buildEncodedQuery(query)).toString());
            JSONObject params = new JSONObject();
            String id;
            // Maps by enum position: 0, 1, 3 and 4 get their level names, while 2 and any other
            // position send an empty level string.
            switch (this.permissionLevel.ordinal()) {
                case 0: {
                    id = "read";
                    break;
                }
                case 1: {
                    id = "write";
                    break;
                }
                case 3: {
                    id = "full_control";
                    break;
                }
                case 4: {
                    id = "owner";
                    break;
                }
                default: {
                    id = "";
                }
            }
            params.put("level", id);
            String body = params.toString();
            requestBuilder.put(okhttp3.RequestBody.create(JSON_MEDIA_TYPE, body));
            RestHelper.addDefaultHeaders(requestBuilder);
            RestHelper.addAuthHeader(requestBuilder, authToken);
            return performCall(requestBuilder.build());
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public int getType() {
        return 45;
    }

    @Override
    protected BaseResponse handleOtherResponse(okhttp3.Response response) {
        String error = response.header("X-Error-Code", null);
        if (error != null) {
            // Matches by substring, so any error code containing either text yields 31; other
            // codes and a missing header take the base handling.
            if (error.contains("AlreadyExists")) {
                return new BaseResponse(31);
            }
            if (error.contains("InheritedPermission")) {
                return new BaseResponse(31);
            }
        }
        return super.handleOtherResponse(response);
    }

    @Override
    protected BaseResponse parseBody(okhttp3.Response response) {
        // The body is ignored; the result reports the level that was requested, not one read from
        // the server.
        return new UserResponse(permissionLevel);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
