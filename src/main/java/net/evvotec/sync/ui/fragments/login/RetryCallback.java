package net.evvotec.sync.ui.fragments.login;

/**
 * Implemented by the host activity. ErrorFragment picks it up only if the activity it attaches to
 * implements it.
 */
public interface RetryCallback {

    /**
     * Called when the refresh button is clicked.
     */
    void retry();
}
