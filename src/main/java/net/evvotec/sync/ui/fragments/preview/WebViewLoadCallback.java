/*
 * Turns TextWebView URL events into load outcomes.
 */
package net.evvotec.sync.ui.fragments.preview;

import android.text.TextUtils;

import net.evvotec.sync.ui.widgets.UrlListener;

class WebViewLoadCallback implements UrlListener {

    final TextPreviewFragment fragment;

    WebViewLoadCallback(TextPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUrlSelected(String urlPath) {
        // Only the file's own URL, compared ignoring case, is reported as an error, with a null
        // exception.
        if (!TextUtils.isEmpty(this.fragment.url) && this.fragment.url.equalsIgnoreCase(urlPath)) {
            this.fragment.notifyError(null);
        }
    }

    @Override
    public void onUrlDismissed(String urlPath) {
        // Any dismissed URL reports a finished load.
        this.fragment.notifyLoadFinished();
    }
}
