/*
 * Successful response, code 0, carrying an account's numeric user id, name and level; it only
 * holds these values.
 */
package net.evvotec.sync.restclient.response;

public class AccountResponse extends BaseResponse {

    private final long userId;
    private final String name;
    private final int level;

    public AccountResponse(long userId, String name, int level) {
        super(0);
        this.userId = userId;
        this.name = name;
        this.level = level;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }
}
