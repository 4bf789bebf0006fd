/*
 * Successful response, code 0, exposing a single enabled flag.
 */
package net.evvotec.sync.restclient.response;

public class FlagResponse extends BaseResponse {

    private final boolean enabled;

    public FlagResponse(String secret, String id, boolean status, boolean enabled) {
        super(0);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
