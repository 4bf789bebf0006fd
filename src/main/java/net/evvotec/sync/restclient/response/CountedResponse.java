/*
 * Response with a caller-chosen code and message plus an enabled flag and a count; unlike most
 * responses here it is not fixed to code 0.
 */
package net.evvotec.sync.restclient.response;

public class CountedResponse extends BaseResponse {

    private final boolean enabled;
    private final int count;

    public CountedResponse(int code, String message, boolean enabled, int count) {
        super(code, message);
        this.enabled = enabled;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
