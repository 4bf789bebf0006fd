/*
 * Successful response, code 0, for an invitation's enabled flag, level and status.
 */
package net.evvotec.sync.restclient.response;

import net.evvotec.sync.model.IntEnums;

public class InviteResponse extends BaseResponse {

    private final boolean enabled;
    private final int level;
    private final int status;

    public InviteResponse(String token, boolean expired, boolean enabled,
                          int level, String status) {
        super(0);
        IntEnums.webLinkLevelOf(token);
        this.enabled = enabled;
        this.level = level;
        // Maps the status text to an int: "registered" gives 3, "same_organization" gives 1, and
        // any other text or null gives 2.
        this.status = status != null ? status.equals("registered") ? 3 : status.equals("same_organization") ? 1 : 2 : 2;
    }

    public int getLevel() {
        return level;
    }

    public int getStatus() {
        return status;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
