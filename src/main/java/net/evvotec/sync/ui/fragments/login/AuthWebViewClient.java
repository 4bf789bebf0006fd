package net.evvotec.sync.ui.fragments.login;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import net.evvotec.sync.model.error.ErrorType;

/**
 * Watches navigation for the login redirect and error pages, turns them into WebAuthCallback
 * calls, and drives the progress views.
 */
class AuthWebViewClient extends WebViewClient {

    final WebViewFragment fragment;

    /** Access token redirect URL prefix. */
    private final String redirectPrefix;

    /** Whether we're redirected or not. */
    private boolean redirected;

    /** Flag for showing the first ever page done.*/
    private boolean firstPageDone;

    /** Whether any page has finished loading. */
    private boolean pageFinished;

    /**
     * Creates a new client for requesting access token
     *
     * @param url URL to which redirection should occur in order to give us the
     * access token.
     */
    AuthWebViewClient(WebViewFragment fragment, String url) {
        super();
        this.fragment = fragment;
        // Lower-cased once so that handleRedirectUrl can compare it against the lower-cased URL
        // case-insensitively.
        redirectPrefix = url.toLowerCase();
        redirected = false;
        firstPageDone = false;
    }

    /**
     * Returns true for error pages, which stops the WebView from loading them. A null uri returns
     * false.
     */
    private boolean handleErrorUrl(Uri uri) {
        List<String> pathSegments = null;
        if (uri != null) {
            pathSegments = uri.getPathSegments();
        }
        if (pathSegments != null) {
            if (pathSegments.contains("authError")) {
                // Plain substring test on the whole URL, so this text anywhere in it counts.
                if (uri.toString().contains("type=DeviceLimitExceeded")) {
                    // device limit exceeded
                    reportError(-100);
                } else {
                    reportError(WebViewClient.ERROR_AUTHENTICATION);
                }
                return true;
            } else if (pathSegments.contains("error")) {
                reportError(WebViewClient.ERROR_UNKNOWN);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the given Uri is a redirection request. In case it is, callback
     * is notified with the extracted access code.
     *
     * @param uri URI to be inspected.
     * @return TRUE if url was a login redirect, otherwise FALSE.
     */
    private boolean handleRedirectUrl(Uri uri) {
        if (uri != null && uri.toString().toLowerCase().startsWith(redirectPrefix)) {
            WebAuthCallback authCallback = null;
            // Cast only while the activity exists and isn't finishing. The activity must implement
            // WebAuthCallback, or the cast throws.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                authCallback = (WebAuthCallback) fragment.getActivity();
            }
            if (authCallback != null) {
                // Either value is null when that query parameter is missing from the redirect.
                authCallback.onAccessCodeReceived(uri.getQueryParameter("accesscode"),
                        uri.getQueryParameter("pod_id"));
            }
            // Keeps the progress bar shown from here on, because setLoadingVisible never hides it
            // while redirected is set.
            redirected = true;
            fragment.progressBar.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Notifies host activity with the error type matching the given error code.
     *
     * @param errorCode Error code to report.
     */
    private void reportError(int errorCode) {
        WebAuthCallback authCallback = null;
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            authCallback = (WebAuthCallback) fragment.getActivity();
        }
        if (authCallback != null) {
            switch (errorCode) {
                case -100: // device limit exceeded
                    authCallback.onAuthError(ErrorType.DEVICE_LIMIT);
                    break;
                case WebViewClient.ERROR_AUTHENTICATION:
                    authCallback.onAuthError(ErrorType.AUTH);
                    break;
                case WebViewClient.ERROR_BAD_URL:
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_TIMEOUT:
                case WebViewClient.ERROR_IO:
                case WebViewClient.ERROR_CONNECT:
                    authCallback.onAuthError(ErrorType.NETWORK);
                    break;
                default:
                    authCallback.onAuthError(ErrorType.UNKNOWN);
                    break;
            }
        }
        // Any reported error clears redirected so the progress bar can be hidden again.
        redirected = false;
    }

    /**
     * Updates visibility of progress bar.
     *
     * @param visible   Whether progress bar should be visible or not.
     */
    public void setLoadingVisible(boolean visible) {
        // Hidden only when not redirected and not loading. For example, redirected=true with
        // visible=false still shows it.
        fragment.progressBar.setVisibility(!redirected && !visible ?
                View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageFinished = true;
        setLoadingVisible(false);
        // Only the first finished page reveals the container and reports onPageLoaded.
        if (!firstPageDone) {
            firstPageDone = true;
            fragment.progressContainer.setVisibility(View.VISIBLE);
            WebAuthCallback authCallback = null;
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                authCallback = (WebAuthCallback) fragment.getActivity();
            }
            if (authCallback != null) {
                authCallback.onPageLoaded();
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Once any page has finished, later page starts no longer show the progress bar.
        if (!pageFinished) {
            setLoadingVisible(true);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        reportError(errorCode);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures are reported. The deprecated override is not reached from here.
        if (request != null && !request.isForMainFrame()) {
            return;
        }
        // A null error is reported as unknown.
        reportError(error == null ? WebViewClient.ERROR_UNKNOWN : error.getErrorCode());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
            WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // 403 reports an auth error and 404 is ignored. Any other error status, including one for
        // a subresource, reports unknown.
        switch (errorResponse.getStatusCode()) {
            case 403:
                reportError(WebViewClient.ERROR_AUTHENTICATION);
                break;
            case 404:
                break;
            default:
                reportError(WebViewClient.ERROR_UNKNOWN);
                break;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                   SslError error) {
        // The decision is left to the default implementation.
        super.onReceivedSslError(view, handler, error);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = url == null ? null : Uri.parse(url);

        // The redirect check runs before the error check, and short-circuiting means at most one
        // of them fires. Only URLs matching neither reach the default.
        return handleRedirectUrl(uri) || handleErrorUrl(uri) || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A null request becomes a null uri, which both handlers treat as no match.
        Uri uri = request == null ? null : request.getUrl();
        return handleRedirectUrl(uri) || handleErrorUrl(uri) || super.shouldOverrideUrlLoading(view, request);
    }

}
