/*
 * Fetches the feed page chosen by pageNumber and pageSize with an authorised GET on /activity and
 * turns the JSON answer into a ListResponse of ActivityItems. execute builds the query and hands
 * it to performCall, and on a 2xx answer the base class calls parseBody. parseBody walks the
 * "items" array and passes each event to parseEvent. parseEvent reads the fields shared by all
 * events once, then picks the item class by the event's "type" string. Every date goes through
 * parseDate, so an unreadable date gives 0 instead of failing the page.
 */
package net.evvotec.sync.restclient.requests;

import net.evvotec.sync.model.IntEnums;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.model.activity.AcceptShareItem;
import net.evvotec.sync.model.activity.ActivityItem;
import net.evvotec.sync.model.activity.AddedFileItem;
import net.evvotec.sync.model.activity.AddedFolderItem;
import net.evvotec.sync.model.activity.RenameItem;
import net.evvotec.sync.model.activity.SetPermissionItem;
import net.evvotec.sync.model.activity.SharedItem;
import net.evvotec.sync.model.activity.StopCollaboratingItem;
import net.evvotec.sync.model.activity.UnsharedItem;
import net.evvotec.sync.model.activity.UpdatedFileMessage;
import net.evvotec.sync.model.activity.WebLinkCreatedMessage;
import net.evvotec.sync.model.activity.WebLinkDeletedMessage;
import net.evvotec.sync.model.activity.WebLinkExpiredMessage;
import net.evvotec.sync.model.activity.WebLinkUpdatedMessage;
import net.evvotec.sync.model.permission.SharePermission;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.exception.RestException;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.ListResponse;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one page of the activity feed into ActivityItems, newest first as the server sends them.
 * Events of an unknown type are skipped.
 */
public class NewsfeedRequest extends BaseRequest {
    private static final String TAG = NewsfeedRequest.class.getSimpleName();

    private final String sessionKey;
    private final int pageNumber;
    private final int pageSize;

    public NewsfeedRequest(String sessionKey, int pageNumber, int pageSize) {
        this.sessionKey = sessionKey;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    @Override
    public BaseResponse execute() throws RestException, IOException {
        // Both numbers travel as decimal text; for example, page 2 with 50 items a page gives
        // page_number "2" and page_size "50".
        Map<String, String> params = new HashMap<>();
        params.put("page_number", String.valueOf(pageNumber));
        params.put("page_size", String.valueOf(pageSize));
        // No method is set on the builder, so OkHttp sends a GET.
        Request.Builder request = buildRequest(RestHelper.buildSyncUriWithQuery("/activity", RestHelper.buildEncodedQuery(params)).toString());
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, sessionKey);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return performCall(request.build());
    }

    @Override
    protected BaseResponse parseBody(Response response) throws IOException, JSONException {
        // A missing or empty body gives code 7, so it is not read as broken JSON, which would give
        // 9.
        if (response.body() == null) {
            return new BaseResponse(7);
        }
        String body = ResponseUtils.readResponseBody(response);
        if (body.length() == 0) {
            return new BaseResponse(7);
        }
        // A body that is not a JSON object, or that has no "items" array, throws JSONException,
        // which performCall turns into code 9 for the whole page.
        JSONArray events = new JSONObject(body).getJSONArray("items");
        List<ActivityItem> items = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            ActivityItem item = parseEvent(events.getJSONObject(i));
            // Events that parseEvent returns null for are dropped, and the rest keep the server's
            // order.
            if (item != null) {
                items.add(item);
            }
        }
        return new ListResponse(items);
    }

    /**
     * "path" is the item's path in its owner's tree, "link_path" where this user sees it.
     */
    private static ActivityItem parseEvent(JSONObject event) throws JSONException {
        // The date, path and type keys are read with get methods, so a missing one throws and
        // fails the whole page. The other keys use opt methods, which give an empty string, 0 or
        // false when absent.
        long date = parseDate(event.getString("date"));
        String actorId = event.optString("actor_identity");
        String actorName = event.optString("actor_display_name");
        String path = event.getString("path");
        // When there is no link_path, the item's own path is used, so both paths are equal.
        String linkPath = event.optString("link_path", path);
        boolean isFile = event.optBoolean("is_file");
        String granteeId = event.optString("grantee_identity");
        String granteeName = event.optString("grantee_display_name");
        switch (event.getString("type")) {
            case "folder_added":
                return new AddedFolderItem(date, actorId, actorName, path, linkPath);
            case "file_added":
                // A missing size gives 0. A missing modification date reaches parseDate as an
                // empty string.
                return new AddedFileItem(date, actorId, actorName, path, linkPath, event.optLong("size"),
                        parseDate(event.optString("modification_date")));
            case "file_updated":
                return new UpdatedFileMessage(date, actorId, actorName, path, linkPath, event.optLong("size"),
                        parseDate(event.optString("modification_date")));
            case "moved":
                // old_path is required here, so a move event without it fails the page.
                return new RenameItem(date, actorId, actorName, path, linkPath, event.getString("old_path"), isFile);
            case "shared":
                return new SharedItem(date, actorId, actorName, path, linkPath, granteeId, granteeName,
                        SharePermission.parsePermission(event.optString("level").toLowerCase()), isFile);
            case "permission_set":
                return new SetPermissionItem(date, actorId, actorName, path, linkPath, granteeId, granteeName,
                        SharePermission.parsePermission(event.optString("level").toLowerCase()), isFile);
            case "unshared":
                return new UnsharedItem(date, actorId, actorName, path, linkPath, granteeId, granteeName, isFile);
            case "collaboration_stopped":
                return new StopCollaboratingItem(date, actorId, actorName, path, linkPath, granteeId, granteeName,
                        granteeName, isFile);
            case "share_accepted":
                return new AcceptShareItem(date, actorId, actorName, path, linkPath);
            case "weblink_created":
                return new WebLinkCreatedMessage(date, actorId, actorName, path, linkPath, isFile,
                        IntEnums.webLinkLevelOf(event.optString("level")));
            case "weblink_deleted":
                return new WebLinkDeletedMessage(date, actorId, actorName, path, linkPath, isFile,
                        IntEnums.webLinkLevelOf(event.optString("level")));
            case "weblink_expired":
                return new WebLinkExpiredMessage(date, actorId, actorName, path, linkPath, isFile,
                        IntEnums.webLinkLevelOf(event.optString("level")));
            // isNull is true both for a JSON null and for a missing key, so either case gives a
            // null password; only a present value is read as text.
            case "weblink_updated":
                // a JSON null expiry reads as "null", which the message shows as "never"
                return new WebLinkUpdatedMessage(date, actorId, actorName, path, linkPath, isFile,
                        event.isNull("password") ? null : event.optString("password"),
                        event.optString("expiration_date"), IntEnums.webLinkLevelOf(event.optString("level")));
            default:
                return null;
        }
    }

    /**
     * An unreadable date counts as 0.
     */
    private static long parseDate(String date) {
        // A failure is only printed, and the item is still built with a date of 0.
        try {
            return ResponseUtils.parseDateTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getType() {
        // This number is the tag that RequestListener receives for this request.
        return 26;
    }
}
