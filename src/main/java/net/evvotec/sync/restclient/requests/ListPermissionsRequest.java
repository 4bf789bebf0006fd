/*
 * Lists who holds permissions on a resource. execute GETs /permission3 plus the resource path,
 * with a query for page 1 of 100 entries sorted by grantee display name, descending. parseBody
 * turns each JSON item into a User. If no parsed entry has owner level, the current user from
 * CredentialPrefs is appended as owner, so every list it returns has an owner entry.
 */
package net.evvotec.sync.restclient.requests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import lombok.SneakyThrows;

import net.evvotec.sync.model.User;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.ItemListResponse;
import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.util.path.ItemJsonParser;
import net.evvotec.sync.util.session.CredentialPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPermissionsRequest extends BaseRequest {
    private static final String TAG = ListPermissionsRequest.class.getSimpleName();
    private final String customizationId;
    private final String resourcePath;
    private final int page;

    public ListPermissionsRequest(String customizationId, String resourcePath) {
        super();
        this.customizationId = customizationId;
        this.resourcePath = resourcePath;
        // The only constructor fixes the page at 1, so later pages are never requested.
        this.page = 1;
    }

    @Override
    public int getType() {
        return 44;
    }

    @SneakyThrows
    private String buildQuery() {
        HashMap<String, String> params = new HashMap<>();

        params.put("page_number", String.valueOf(this.page));
        params.put("page_size", String.valueOf(100));
        params.put("sort_by", "grantee_display_name");
        params.put("sort_type", "desc");

        return RestHelper.buildEncodedQuery(params);
    }

    @Override
    @SneakyThrows
    public BaseResponse execute() {
        String query = buildQuery();

        // resourcePath is appended directly after /permission3, so /docs yields /permission3/docs;
        // it needs a leading slash.
        Request.Builder request = buildRequest(RestHelper.buildSyncUri("/permission3" + this.resourcePath, query).toString());

        request.get();

        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, customizationId);
        request.addHeader("Content-Type", "application/json; charset=utf-8");

        return performCall(request.build());
    }

    @Override
    protected BaseResponse parseBody(Response response) throws IOException, JSONException {
        // A missing or empty body gives code 7 instead of a list.
        if (response.body() == null) {
            return new BaseResponse(7);
        }

        String tmpResult = ResponseUtils.readResponseBody(response);

        if (tmpResult.length() == 0) {
            return new BaseResponse(7);
        }

        // The raw text is wrapped as the value of a Result key so it parses as an object, and the
        // items array is then read from inside it.
        JSONObject tmpObject = new JSONObject("{Result:" + tmpResult + "}");
        // hasCurrentUser turns true when any grantee has owner level, not only the current user.
        PermissionLevel userPermission = PermissionLevel.PERMISSION_OWNER;
        boolean hasCurrentUser = false;

        ArrayList<User> items = new ArrayList<>();
        JSONArray array = tmpObject.getJSONObject("Result").getJSONArray("items");

        for (int i = 0; i < array.length(); i++) {
            User grantee = ItemJsonParser.parseGrantee(array.getJSONObject(i));

            // Items that ItemJsonParser turns into null are skipped rather than added.
            if (grantee != null) {
                if (grantee.getPermission() == userPermission) {
                    hasCurrentUser = true;
                }

                items.add(grantee);
            }
        }
        if (!hasCurrentUser) {
            // No owner in the list: add the current user as owner
            User user = new User(CredentialPrefs.getGuid(), CredentialPrefs.getDisplayName());

            user.setPermission(userPermission);
            user.setEmail(CredentialPrefs.getEmail());
            items.add(user);
        }

        return new ItemListResponse(items);
    }

}
