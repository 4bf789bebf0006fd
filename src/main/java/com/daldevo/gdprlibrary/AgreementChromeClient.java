/*
 * Shows or hides the agreement viewer's progress bar as the WebView reports load progress. It
 * reads the bar from the fragment it was built with, which assigns that bar before this client is
 * installed.
 */
package com.daldevo.gdprlibrary;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public final class AgreementChromeClient extends WebChromeClient {
    final ViewAgreementFragment fragment;

    AgreementChromeClient(ViewAgreementFragment viewAgreementFragment) {
        this.fragment = viewAgreementFragment;
    }

    @Override // android.webkit.WebChromeClient
    public void onProgressChanged(WebView webView, int i2) {
        super.onProgressChanged(webView, i2);
        ProgressBar progressBar = ViewAgreementFragment.getProgressView(this.fragment);
        // Progress runs from 0 to 100. The bar is GONE (8) only at 100 and VISIBLE (0) at any
        // lower value, such as 40.
        progressBar.setVisibility(i2 == 100 ? 8 : 0);
    }
}
