/*
 * WebView client for the agreement viewer that keeps tapped links inside the viewer.
 */
package com.daldevo.gdprlibrary;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class AgreementWebViewClient extends WebViewClient {
    AgreementWebViewClient() {
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Returning false lets the WebView load each tapped URL itself rather than passing it to
        // another app.
        return false;
    }
}
