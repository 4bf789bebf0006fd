/*
 * Chrome client for TextWebView that calls the view's page callback, if set, with
 * onUrlDismissed(null) on any progress update.
 */
package net.evvotec.sync.ui.widgets;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class TextWebChromeClient extends WebChromeClient {

    final TextWebView webView;

    TextWebChromeClient(TextWebView textWebView) {
        this.webView = textWebView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Every progress step above zero fires this, so the callback can be called several times
        // during one load.
        if (newProgress > 0) {
            if(webView.pageCallback != null) {
                webView.pageCallback.onUrlDismissed(null);
            }
        }
    }
}
