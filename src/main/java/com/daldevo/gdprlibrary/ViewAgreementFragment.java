/*
 * Agreement viewer that ConsentActivity stacks over the consent screen. onViewCreated reads the
 * URL argument and reports a missing one to the host. Otherwise it loads the URL in a WebView and
 * gives the toolbar a back button. The progress bar found here reaches AgreementChromeClient
 * through getProgressView, so it must be assigned before the WebView starts loading.
 */
package com.daldevo.gdprlibrary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Reflection;

import net.intermedia.securisync.ui.R;

public final class ViewAgreementFragment extends Fragment {
    public static final ViewAgreementCompanion Companion = null;
    /**
     * Simple class name obtained through Kotlin reflection; ConsentActivity uses it as the
     * transaction tag.
     */
    private static final String TAG = ((kotlin.jvm.internal.ClassReference) Reflection.getOrCreateKotlinClass(ViewAgreementFragment.class)).getSimpleName();
    /**
     * Null until onViewCreated finds the view; AgreementChromeClient reads it on every progress
     * update.
     */
    private ProgressBar progressView;

    public static final ProgressBar getProgressView(ViewAgreementFragment viewAgreementFragment) {
        return viewAgreementFragment.progressView;
    }

    public static final String getLogTag() {
        return TAG;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_view_agreement, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Bundle arguments = getArguments();
        String str = null;
        if (arguments != null) {
            // With no arguments bundle or no entry under this key, the URL stays null and takes
            // the error path below.
            str = arguments.getString("arg_url_to_show", null);
        }
        boolean z = true;
        // If the URL is null or is blank, onError is called, and ConsentActivity then
        // finishes cancelled.
        if (str != null && !kotlin.text.StringsKt.isBlank(str)) {
            z = false;
        }
        if (z) {
            ((ConsentCallback) requireActivity()).onError("Must provide url to preview");
            return;
        }
        View findViewById = requireView().findViewById(R.id.agreement_progress);
        // Assigned before the chrome client is installed and the load begins, so progress
        // callbacks find the bar already set.
        this.progressView = (ProgressBar) findViewById;
        WebView webView = (WebView) requireView().findViewById(R.id.agreement_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        // AgreementWebViewClient keeps followed links inside this WebView instead of opening
        // another app.
        webView.setWebViewClient(new AgreementWebViewClient());
        webView.setWebChromeClient(new AgreementChromeClient(this));
        // The load starts only after both clients are set, so the first progress report already
        // reaches the bar.
        webView.loadUrl(str);
        ((Toolbar) requireView().findViewById(R.id.agreement_toolbar)).setNavigationOnClickListener(new BackClickListener(this));
    }
}
