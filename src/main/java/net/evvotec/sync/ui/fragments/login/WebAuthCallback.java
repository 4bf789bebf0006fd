package net.evvotec.sync.ui.fragments.login;

import net.evvotec.sync.model.error.ErrorType;

/**
 * Implemented by the hosting activity. AuthWebViewClient casts to it and calls it only while the
 * activity isn't finishing.
 */
public interface WebAuthCallback {

    /**
     * Called when an error occurs.
     *
     * @param error     Type of the error.
     */
    public void onAuthError(ErrorType error);

    /**
     * Called when a page is loaded in WebView.
     */
    void onPageLoaded();

    /**
     * Called when authorization succeeds and the access code is received from web.
     *
     * @param accessCode Received access code.
     * @param podId ID of the POD where the customer is located.
     */
    void onAccessCodeReceived(String accessCode, String podId);
}
