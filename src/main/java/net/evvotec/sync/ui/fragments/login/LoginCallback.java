package net.evvotec.sync.ui.fragments.login;

/**
 * Host activity contract. LoginFragment refuses to attach to a context that doesn't implement it.
 */
public interface LoginCallback {

    /**
     * Called when email has been submitted.
     *
     * @param email            Entered email
     * @param gcmRegistered    Result of the Play Services check.
     */
    public void onEmailSubmitted(String email, boolean gcmRegistered);

    /**
     * Reports an error code to the host activity.
     *
     * @param errorCode      Error code
     */
    public void onErrorCode(int errorCode);

    /**
     * Called when the user is already logged in and a token is stored.
     */
    void onAlreadyLoggedIn();
}
