/*
 * Successful response, code 0, holding the current user's session: token, expiry time, username,
 * email and level. LoginSyncTask reads it after fetching the current user, stores these values in
 * SyncCache and CredentialPrefs and uses the email as the login name.
 */
package net.evvotec.sync.restclient.response;

public class SessionInfoResponse extends BaseResponse {

    private final String token;
    private final String username;
    private final String email;

    private final int level;
    private final long expiresAt;

    public SessionInfoResponse(String token,
                               long expiresAt,
                               String username,
                               String email,
                               int level) {
        super(0);
        this.token = token;
        this.username = username;
        this.email = email;
        this.level = level;
        this.expiresAt = expiresAt;
    }

    public int getLevel() {
        return level;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}
