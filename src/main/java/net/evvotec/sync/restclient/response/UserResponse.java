/*
 * Successful response, code 0, wrapping a PermissionLevel object returned through getUser.
 */
package net.evvotec.sync.restclient.response;

import net.evvotec.sync.model.permission.PermissionLevel;

public class UserResponse extends BaseResponse {

    private PermissionLevel user;

    public UserResponse(PermissionLevel user) {
        super(0);
        this.user = user;
    }

    public PermissionLevel getUser() {
        return user;
    }
}
