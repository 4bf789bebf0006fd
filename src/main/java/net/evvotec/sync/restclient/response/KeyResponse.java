/*
 * Successful response, code 0, whose getKey returns the rawKey constructor argument.
 */
package net.evvotec.sync.restclient.response;

public class KeyResponse extends BaseResponse {

    final String key;

    public KeyResponse(String key, String secret, String rawKey) {
        super(0);
        this.key = rawKey;
    }

    public String getKey() {
        return key;
    }
}
