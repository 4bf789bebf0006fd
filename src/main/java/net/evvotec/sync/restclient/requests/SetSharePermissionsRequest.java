/*
 * Applies one permission level to a list of users on a remote and local root pair, running a
 * SetPermissionTask for each user in list order. Null entries and the current user are skipped.
 * Codes 0 and 31 count as done and the loop moves on; any other code stops the loop and is
 * returned at once, so later users are left untouched. A null list, or one fully processed, gives
 * code 0.
 */
package net.evvotec.sync.restclient.requests;

import java.util.List;

import net.evvotec.sync.model.User;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.restclient.response.BaseResponse;

public class SetSharePermissionsRequest extends BaseRequest {
    private static final String TAG = SetSharePermissionsRequest.class.getSimpleName();

    private final String remoteRoot;
    private final String localRoot;
    private final List items;
    private final PermissionLevel targetInfo;

    public SetSharePermissionsRequest(String remoteRoot, String localRoot, PermissionLevel targetInfo, List items) {
        this.remoteRoot = remoteRoot;
        this.localRoot = localRoot;
        this.targetInfo = targetInfo;
        this.items = items;
    }

    @Override
    public BaseResponse execute2() {
        if (null != items) {
            for (Object obj : items) {
                // Every item must be a User; any other type throws ClassCastException.
                User user = (User) obj;
                if (null != user && !user.isCurrentUser()) {
                    // The task runs directly on this thread through execute2, not through
                    // RequestExecutorService.
                    BaseResponse response = new SetPermissionTask(
                            remoteRoot,
                            localRoot,
                            user.getUsername(),
                            user.getEmail(),
                            targetInfo
                    ).execute2();

                    switch (response.getCode()) {
                        case 0:
                        case 31:
                            continue;

                        default:
                            return response;
                    }
                }
            }
        }

        return new BaseResponse(0);
    }

    @Override
    public int getType() {
        return 46;
    }
}
