/*
 * Runs one sub-request per path through RequestExecutorService, one after another: a
 * CreateLinkRequest when folderMode is set and a GrantPermissionRequest otherwise. It counts how
 * many of them succeed, and certain codes stop the loop early.
 */
package net.evvotec.sync.restclient.requests;

import java.util.List;

import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.CountedResponse;
import net.evvotec.sync.services.RequestExecutorService;

public class BatchPathRequest extends BaseRequest {

    private static final String TAG = BatchPathRequest.class.getSimpleName();

    private final List paths;
    private final String accountId;
    private final boolean folderMode;

    public BatchPathRequest(String params, List paths, boolean folderMode) {
        this.accountId = params;
        this.paths = paths;
        this.folderMode = folderMode;
    }

    @Override
    public BaseResponse execute() {
        int count = 0;
        for (String path : (List<String>) paths) {
            BaseResponse response;
            if (folderMode) {
                response = RequestExecutorService.executeRequest(new CreateLinkRequest(accountId, path));
            } else {
                response = RequestExecutorService.executeRequest(new GrantPermissionRequest(accountId, path));
            }
            // Code 6 is wrapped together with the success count reached so far. Codes 12 and 13
            // pass the sub-response through unchanged. Any other non-zero code is skipped, so it
            // only leaves count short.
            switch (response.getCode()) {
                case 6:
                    return new CountedResponse(6, response.getMessage(), folderMode, count);
                case 12:
                case 13:
                    return response;
                case 0:
                    count++;
                    break;
            }
        }
        // For example, three paths with two successes give count 2, so result is 30 and the
        // CountedResponse carries 2. An empty list gives 0 == 0, which is a plain success.
        int result = count == paths.size() ? 0 : 30;
        return (result != 0) ? new CountedResponse(result, null, folderMode, count) : new BaseResponse(0);
    }

    @Override
    public int getType() {
        return 36;
    }
}
