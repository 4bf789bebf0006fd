package net.evvotec.sync.ui.widgets;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class TextWebViewClient extends WebViewClient {

    final TextWebView webView;

    TextWebViewClient(TextWebView textWebView) {
        this.webView = textWebView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = url != null && !url.startsWith("file://");
        if(handled) {
            try {
                webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return handled;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Both scales reset on each page, so a double tap zooms relative to this page's starting
        // scale.
        webView.initialScale = webView.getScale();
        webView.currentScale = webView.initialScale;
        if(webView.pageCallback != null) {
            webView.pageCallback.onUrlDismissed(url);
        }
    }
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if(webView.pageCallback != null) {
            // Errors are reported through onUrlSelected with the failing URL, the same hook
            // loadUrl uses for a null URL.
            webView.pageCallback.onUrlSelected(failingUrl);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        webView.currentScale = newScale;
    }
}
