/*
 * Runs a paged contact search and turns the reply into a RangeResponse of users. execute builds
 * the query parameters with a fixed page size of 50, sorted by display name. parseBody parses each
 * item through ItemJsonParser and works out from total_item_count whether more pages follow.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import lombok.SneakyThrows;

import net.evvotec.sync.model.User;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.RangeResponse;
import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.util.path.ItemJsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchContactsRequest extends BaseRequest {
    private static final String TAG = SearchContactsRequest.class.getSimpleName();
    private final String accountFilter;
    private final String accountId;
    private final int pageNumber;
    private final String searchQuery;

    public SearchContactsRequest(String accountId, String searchQuery, String accountFilter, int pageNumber) {
        this.accountId = accountId;
        this.searchQuery = searchQuery;
        this.accountFilter = accountFilter;
        this.pageNumber = pageNumber;
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    @SneakyThrows
    public BaseResponse execute() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sort_by", "display_name");
        params.put("sort_type", "asc");
        params.put("type", "regular_user,group");
        params.put("page_size", String.valueOf(50));
        params.put("page_number", String.valueOf(this.pageNumber));
        // accountFilter is sent, normalized, as the search text; null becomes an empty
        // search_string, so the parameter is always present.
        String str = this.accountFilter;
        params.put("search_string", str == null ? "" : RestHelper.normalizeEncoding(str));
        // include_explicit_permissions_for is added only for a non-empty searchQuery, so an empty
        // or null value leaves it out.
        if (!TextUtils.isEmpty(this.searchQuery)) {
            params.put("include_explicit_permissions_for", RestHelper.normalizeEncoding(this.searchQuery));
        }
        Request.Builder request = buildRequest(RestHelper.buildSyncUri("/contact/*", RestHelper.buildQueryString(params)).toString());
        request.get();
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, this.accountId);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return performCall(request.build());
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    protected BaseResponse parseBody(Response response) throws IOException, JSONException {
        if (response.body() == null) {
            return new BaseResponse(7);
        }
        String body = ResponseUtils.readResponseBody(response);
        if (body.length() == 0) {
            return new BaseResponse(7);
        }
        // Wrapping the body as the value of a Result key means the body must itself be a JSON
        // object; otherwise getJSONObject throws JSONException.
        JSONObject jsonResponse = new JSONObject("{Result:" + body + "}");
        ArrayList<User> grantees = new ArrayList<>();
        JSONObject result = jsonResponse.getJSONObject("Result");
        int totalItemCount = result.optInt("total_item_count", 0);
        JSONArray itemsJson = result.optJSONArray("items");
        int granteesSize = 0;
        if (itemsJson != null) {
            // granteesSize counts every item in the array, including ones parseGrantee rejected,
            // so the more-pages test below follows the server's item count.
            granteesSize = itemsJson.length();
            for (int i = 0; i < granteesSize; i++) {
                JSONObject item = itemsJson.getJSONObject(i);
                User grantee = ItemJsonParser.parseGrantee(item);
                if (grantee != null) {
                    grantees.add(grantee);
                }
            }
        }
        RangeResponse rangeResponse = new RangeResponse(this.accountFilter, this.pageNumber, 50, grantees);
        // The formula treats pageNumber as 1-based. Page 2 with 50 items and a total of 120 gives
        // 120 > 100, so more pages follow; page 3 with 20 items gives 120 > 120, which is false.
        rangeResponse.setSelected(totalItemCount > (this.pageNumber - 1) * 50 + granteesSize);
        return rangeResponse;
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public int getType() {
        return 47;
    }
}
