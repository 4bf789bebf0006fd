/*
 * Fetches newsfeed items in two steps run through RequestExecutorService. A SetPermissionRequest
 * with true runs first. Only when it returns code 0 does a NewsfeedRequest follow, with the same
 * customization id, source id and limit. Otherwise the permission response is returned as it is.
 */
package net.evvotec.sync.restclient.requests;

import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.services.RequestExecutorService;

public class FetchItemsRequest extends BaseRequest {
    private static final String TAG = FetchItemsRequest.class.getSimpleName();
    private final String customizationId;
    private final int sourceId;
    private final int limit;

    public FetchItemsRequest(String customizationId, int sourceId) {
        super();
        this.customizationId = customizationId;
        this.sourceId = sourceId;
        // The two-argument constructor fixes the limit at 1000.
        this.limit = 1000;
    }

    public FetchItemsRequest(String customizationId, int sourceId, int limit) {
        super();
        this.customizationId = customizationId;
        this.sourceId = sourceId;
        this.limit = limit;
    }

    @Override
    public int getType() {
        return 32;
    }

    @Override
    public BaseResponse execute() {
        BaseResponse permissionResponse = RequestExecutorService.executeRequest(new SetPermissionRequest(customizationId, true));
        BaseResponse response = permissionResponse;

        if (permissionResponse.getCode() == 0) {
            // The newsfeed response replaces the permission response only on this success path.
            response = RequestExecutorService.executeRequest(new NewsfeedRequest(customizationId, sourceId, limit));
        }

        return response;
    }
}
