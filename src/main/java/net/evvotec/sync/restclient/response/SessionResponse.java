/*
 * Successful response, code 0, exposing the session token, which LoginSyncTask encrypts before
 * further requests.
 */
package net.evvotec.sync.restclient.response;

public class SessionResponse extends BaseResponse {

    private final String token;

    public SessionResponse(String token, long expiresAt) {
        super(0);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
